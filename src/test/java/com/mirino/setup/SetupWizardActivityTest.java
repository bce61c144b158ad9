/*
 * Steps SetupWizardActivity through its screens with Robolectric. CloudStub and RegistryStub
 * servers run on free local ports, and their URLs are written to G.CC_URL and G.HOST_REGISTRY_URL
 * before each test. launch seeds the lastStep pref to pick the starting screen. screen, click,
 * type and text work on the views of the screen currently shown. Tests check screens, prefs,
 * toasts, and what the servers recorded or hold.
 */
package com.mirino.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirino.stubs.CloudStub;
import com.mirino.stubs.RegistryStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardActivityTest {
	CloudStub cloud;
	RegistryStub registry;
	SetupWizardActivity a;

	@Before
	public void startStandIns() throws Exception {
		// One account is created up front with password secret. The path suffixes match what the
		// servers strip, so a registry write of CCPin is stored under the name CCPin.
		cloud = new CloudStub(0, "known@example.com=secret");
		registry = new RegistryStub(0);
		G.CC_URL = cloud.url() + "/api/";
		G.HOST_REGISTRY_URL = registry.url() + "/registry/";
	}

	@After
	public void stopStandIns() {
		cloud.stop();
		registry.stop();
	}

	/**
	 * A null step leaves prefs untouched. Prefs of the test application persist across launches
	 * within one test.
	 */
	SetupWizardActivity launch(String lastStep) {
		if (lastStep != null)
			new Prefs(org.robolectric.RuntimeEnvironment.getApplication(), G.PREFS).add("lastStep", lastStep);
		return a = Robolectric.buildActivity(SetupWizardActivity.class).setup().get();
	}

	View screen() {
		// The shown screen is expected to be the switcher's first child, so tests compare it by
		// identity with the screen fields.
		return a.m_switcher.getChildAt(0);
	}

	void click(int id) {
		screen().findViewById(id).performClick();
		// Idling runs the work the click posted to the main looper before the test asserts
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void type(int id, String text) {
		((TextView) screen().findViewById(id)).setText(text);
	}

	String text(int id) {
		return ((TextView) screen().findViewById(id)).getText().toString();
	}

	@Test
	public void firstLaunchShowsLanguagesThenPhoneSelect() {
		launch(null);
		click(R.id.textView7);
		assertEquals("LangSelect", a.m_prefs.get("lastStep"));
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.settings.LocalePicker", started.intent.getComponent().getClassName());
		assertEquals(2, started.requestCode);
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertSame(a.m_PhoneSelect, screen());
		// A second launch with no seeded step still lands on phone selection, because lastStep was
		// kept from the first launch.
		launch(null);
		assertSame(a.m_PhoneSelect, screen());
	}

	@Test
	public void phoneSelectLeadsToEachFormAndBack() {
		launch("LangSelect");
		click(R.id.radio1);
		click(R.id.button1);
		assertSame(a.m_RegisterEmail, screen());
		click(R.id.button2);
		assertSame(a.m_PhoneSelect, screen());
		click(R.id.radio0);
		click(R.id.button1);
		assertSame(a.m_EmailPhone, screen());
		click(R.id.button2);
		assertSame(a.m_PhoneSelect, screen());
	}

	/** Robolectric filters and publishes the results within the call. */
	int filter(CountryDropDownAdapter adapter, String constraint) {
		adapter.getFilter().filter(constraint);
		return adapter.getCount();
	}

	@Test
	public void countryBoxFiltersByNameOrCodeAndPicksTheCode() {
		launch("LangSelect");
		click(R.id.button1);
		AutoCompleteTextView box = (AutoCompleteTextView) screen().findViewById(R.id.autocompleteCountryCode);
		CountryDropDownAdapter adapter = (CountryDropDownAdapter) box.getAdapter();
		// Android filters on a worker thread: the list the UI reads changes only when results are published.
		ReflectionHelpers.callInstanceMethod(adapter.getFilter(), "performFiltering", ClassParameter.from(CharSequence.class, "kingdom"));
		// Calling performFiltering alone computes results without publishing them, so the count
		// stays at the full 200.
		assertEquals(200, adapter.getCount());
		assertEquals(1, filter(adapter, "kingdom"));
		assertEquals("United Kingdom", adapter.getCountryName(0));
		assertEquals(1, filter(adapter, "380"));
		assertEquals("Ukraine", adapter.getCountryName(0));
		ListView list = new ListView(a);
		list.setAdapter(adapter);
		// The click goes through a list backed by the filtered adapter, so position 0 is Ukraine
		// and its code 380 is written into the box.
		box.getOnItemClickListener().onItemClick(list, null, 0, 0);
		assertEquals("380", box.getText().toString());
		assertSame(adapter, box.getAdapter());
	}

	/** Checks the PIN screen and the stand-ins after a registration of a new account, and returns its PIN. */
	String assertRegistered(String email) {
		String[] account = cloud.accounts.get(email);
		assertSame(a.m_ShowPin, screen());
		assertEquals("ShowPin", a.m_prefs.get("lastStep"));
		String pin = account[1];
		// The PIN is shown in groups of three, for example 123456789 as 123 456 789.
		assertEquals("Your PIN is " + pin.substring(0, 3) + " " + pin.substring(3, 6) + " " + pin.substring(6), text(R.id.textView3));
		// Registration also writes the email, key, secret and PIN to the registry, and they are
		// checked here against the account CloudStub created.
		assertEquals(email, registry.values.get("CCEmail"));
		assertEquals(account[2], registry.values.get("CCKey"));
		assertEquals(account[3], registry.values.get("CCSecret"));
		assertEquals(pin, registry.values.get("CCPin"));
		return pin;
	}

	void emailOnlyForm(String email) {
		launch("LangSelect");
		click(R.id.radio1);
		click(R.id.button1);
		type(R.id.editText1, email);
	}

	@Test
	public void emailOnlyRegistrationShowsThePinWithoutSms() {
		// A phone number is already stored, yet the email-only path must not text the PIN.
		new Prefs(org.robolectric.RuntimeEnvironment.getApplication(), G.PREFS).add(G.PREFS_CC_PHONE_NO, "15550100");
		emailOnlyForm("new@example.com");
		click(R.id.button1);
		assertRegistered("new@example.com");
		assertEquals(a.getString(R.string.phone_reg_instr_no_12), text(R.id.textView2));
		assertTrue(cloud.sms.isEmpty());
		click(R.id.button1);
		assertTrue(a.isFinishing());
	}

	@Test
	public void emailAndPhoneRegistrationTextsThePin() {
		launch("LangSelect");
		click(R.id.button1);
		type(R.id.autocompleteCountryCode, "44");
		// Spaces and the dash are dropped and the country code goes first: 44 and 7700 900-123
		// give 447700900123. That is also the number CloudStub records with the PIN.
		type(R.id.editText1, "7700 900-123");
		type(R.id.editText2, "phone@example.com");
		click(R.id.button1);
		String pin = assertRegistered("phone@example.com");
		assertEquals("447700900123", a.m_prefs.get(G.PREFS_CC_PHONE_NO));
		assertEquals(List.of("447700900123 " + pin), cloud.sms);
		assertEquals(a.getString(R.string.phone_reg_instr_6), text(R.id.textView2));
		click(R.id.button2);
		assertSame(a.m_PhoneSelect, screen());
	}

	AlertDialog passwordDialog(String password) {
		click(R.id.button1);
		// For an address that is already registered, the register call answers need_password, so a
		// dialog appears whose view is the password field.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		return dialog;
	}

	@Test
	public void registeredAddressAsksForItsPassword() {
		emailOnlyForm("known@example.com");
		AlertDialog dialog = passwordDialog("wrong");
		EditText input = (EditText) shadowOf(dialog).getView();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The toast shows the reason CloudStub sent with its failed login answer.
		assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
		assertEquals("", input.getText().toString());
		assertSame(a.m_RegisterEmail, screen());

		// The neutral button asks for a password reminder, and CloudStub answers success for a
		// known address.
		passwordDialog("").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("mailed to known@example.com"));

		passwordDialog("secret").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(a.m_ShowPin, screen());
		assertEquals(cloud.accounts.get("known@example.com")[1], a.m_prefs.get(G.PREFS_CC_PIN));
	}

	@Test
	public void badInputAndNoServiceGiveToasts() {
		launch("LangSelect");
		click(R.id.button1);
		type(R.id.editText2, "not an email");
		click(R.id.button1);
		assertEquals(a.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(R.id.editText2));
		type(R.id.editText2, "new@example.com");
		// A valid email with an empty phone field fails on the phone.
		click(R.id.button1);
		assertEquals(a.getString(R.string.invalid_phone), ShadowToast.getTextOfLatestToast());
		// With the cloud server stopped, the posts fail, so a network toast is shown and the
		// screen stays where it was.
		cloud.stop();
		type(R.id.editText1, "5550100");
		click(R.id.button1);
		assertEquals(a.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
		assertSame(a.m_EmailPhone, screen());
	}

	@Test
	public void relaunchAfterPinFollowsTheRegistry() {
		Prefs prefs = new Prefs(org.robolectric.RuntimeEnvironment.getApplication(), G.PREFS);
		prefs.add(G.PREFS_CC_EMAIL_ID, "me@example.com");
		prefs.add(G.PREFS_CC_PIN, "123456789");
		registry.values.put("CCPin", "123456789");
		launch("ShowPin");
		assertSame(a.m_ShowPin, screen());
		assertEquals("Your PIN is 123 456 789", text(R.id.textView3));
		assertEquals("Registered as me@example.com.", text(R.id.textView1));

		// The registry's PIN no longer matches the stored one. The wizard starts over at phone
		// selection, and lastStep goes back to LangSelect.
		registry.values.put("CCPin", "unauthorized");
		launch("ShowPin");
		assertSame(a.m_PhoneSelect, screen());
		assertEquals("LangSelect", a.m_prefs.get("lastStep"));
	}

	@Test
	public void ocl2StartsMarketLoginAndSwitches() {
		launch("LangSelect");
		// OCL2 is built with the screen to show next. Its click starts MarketLogin with request
		// code 0 and switches to that screen.
		a.new OCL2(a.m_RegisterEmail).onClick(null);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MarketLogin.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(0, started.requestCode);
		assertSame(a.m_RegisterEmail, screen());
	}
}
