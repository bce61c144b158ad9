package com.mirino.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.mirino.stubs.HomeSvcStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeSvcClientTest.ImplicitServiceIntents.class)
public class HomeSvcClientTest {
	/** Lets an implicit service intent pass, as Android does for the manifest's target (below 21). */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class ImplicitServiceIntents extends ShadowContextImpl {
		@Implementation
		protected void validateServiceIntent(Intent intent) {
		}
	}

	@Test
	public void callsReachTheBoundServiceOnlyWhileConnected() {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.mirino.home.svc"), new ComponentName("com.mirino.home", "Svc"), new HomeSvcStub());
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
