/*
 * Checks that ExternalIntegrator.getResourcePackageName, given the Robolectric test application as
 * its context, returns the app's package name.
 */
package org.apache.cordova.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExternalIntegratorTest {

	@Test
	public void resourcePackageNameIsTheContextsPackage() {
		assertEquals("com.wellario.seattleclouds",
				new ExternalIntegrator().getResourcePackageName(RuntimeEnvironment.getApplication()));
	}
}
