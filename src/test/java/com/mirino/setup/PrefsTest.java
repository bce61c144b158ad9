/*
 * Checks that a component needs an update unless its last update was today. x, set now, doesn't
 * need one. y, never set, does. z, written directly as a GMT date string 40 days old, also does.
 */
package com.mirino.setup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
	@Test
	public void updateIsRequiredOnlyForComponentsNotUpdatedToday() {
		Prefs prefs = new Prefs(RuntimeEnvironment.getApplication(), G.PREFS);
		prefs.setLastUpdate("x");
		assertFalse(prefs.isUpdateRequired("x"));
		assertTrue(prefs.isUpdateRequired("y"));
		prefs.add("lastAppUpdatez", new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000).toGMTString());
		assertTrue(prefs.isUpdateRequired("z"));
	}
}
