/*
 * Checks that HomeSvcClient reaches a bound service only between bind and unbind. The shadow
 * package manager gets a service for the action com.mirino.home.svc in package com.mirino.home.
 * Binding that intent hands back a HomeSvcStub binder, so ping gives pong and downloadUpdates
 * reports both bundles. Before bind, ping gives null. The looper is idled after bind because the
 * connection callback arrives on the main looper.
 */
package com.mirino.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.mirino.stubs.HomeSvcStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeSvcClientTest {
	@Test
	public void callsReachTheBoundServiceOnlyWhileConnected() throws Exception {
		ComponentName home = new ComponentName("com.mirino.home", "com.mirino.home.Svc");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(home);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(home, new IntentFilter("com.mirino.home.svc"));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.mirino.home.svc").setPackage("com.mirino.home"), home, new HomeSvcStub());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HomeSvcClient client = new HomeSvcClient(activity, true);
		assertNull(client.ping());

		client.bind();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("pong", client.ping());
		assertEquals("queued 2: maps,mail", client.downloadUpdates(new String[] { "maps", "mail" }));

		client.unbind();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}
}
