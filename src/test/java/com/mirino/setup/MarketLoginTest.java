/*
 * Drives the MarketLogin activity against a local MarketStub server whose URL is put in
 * G.MARKET_URL before each test. signIn checks the first page the WebView loads, then reports a
 * page start on a sign-in address containing auth=, which the server answers with a session
 * cookie. It then idles the main looper so posted results take effect. pick presses button1 and
 * selects a spinner row. The tests then read prefs, the adapter and the server's device list.
 */
package com.mirino.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.mirino.stubs.MarketStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MarketLoginTest {
	MarketStub market;
	MarketLogin m;

	@Before
	public void startMarket() throws Exception {
		market = new MarketStub(0, "me@example.com", "Phone|Acme|A1|Vodafone", "Tablet|Acme|T2|Orange");
		G.MARKET_URL = market.url();
		// Runs each AsyncTask's background work at once, as its thread would.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopMarket() {
		market.stop();
	}

	/** Opens MarketLogin and has its WebView reach the market's sign-in address. */
	void signIn() {
		m = Robolectric.buildActivity(MarketLogin.class).setup().get();
		assertEquals(G.MARKET_URL + "/details?id=com.mirino.appsyncer", shadowOf(m.m_wv).getLastLoadedUrl());
		shadowOf(m.m_wv).getWebViewClient().onPageStarted(m.m_wv, G.MARKET_URL + "/ServiceLogin?auth=token", null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void pick(int position) {
		m.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, m.m_spinner.getVisibility());
		m.m_spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signInListsDevicesAndNamesThePickedOne() {
		signIn();
		Prefs setup = new Prefs(m, G.PREFS);
		assertEquals("success", setup.get("market_login"));
		assertEquals("me@example.com", setup.get(G.PREFS_CC_EMAIL_ID));
		assertEquals(3, m.m_adapter.getCount());
		// The adapter joins maker, model and carrier with three spaces and ends with a skip row
		// after the two devices.
		assertEquals("Acme   T2   Orange", m.m_adapter.getItem(1));
		assertEquals("Skip This Step", m.m_adapter.getItem(2));
		pick(1);
		assertEquals("Nimbus+Tablet", market.devices.get(1)[0]);
		assertEquals("Phone", market.devices.get(0)[0]);
		assertTrue(m.isFinishing());
	}

	@Test
	public void skipFinishesWithoutNaming() {
		signIn();
		pick(2);
		assertEquals("Tablet", market.devices.get(1)[0]);
		assertTrue(m.isFinishing());
	}

	@Test
	public void doneWithoutDevicesFinishes() throws Exception {
		market.stop();
		// market is reassigned so stopMarket shuts down this second server; the first one was
		// stopped just above.
		market = new MarketStub(0, "me@example.com");
		G.MARKET_URL = market.url();
		signIn();
		assertFalse(m.isFinishing());
		m.findViewById(R.id.button1).performClick();
		assertTrue(m.isFinishing());
	}

	@Test
	public void unreachableOrEmailLessAccountPageStoresFail() throws Exception {
		market.stop();
		// G.MARKET_URL still names the stopped server's port, so the account page can't be
		// fetched.
		signIn();
		assertEquals("fail", new Prefs(m, G.PREFS).get("market_login"));
		market = new MarketStub(0, "");
		G.MARKET_URL = market.url();
		signIn();
		assertEquals("fail", new Prefs(m, G.PREFS).get("market_login"));
	}
}
