package com.wellario.seattleclouds;

import android.app.Activity;

/**
 * The blank tab shown while the app has no configuration.
 */
public class EmptyActivity extends Activity {
}
