/*
 * Returns the package name of any supplied Android Context, unchanged.
 */
package org.apache.cordova.api;

import android.content.Context;

public class ExternalIntegrator {
    public String getResourcePackageName(Context ctx){
        return ctx.getPackageName();
    }
}
