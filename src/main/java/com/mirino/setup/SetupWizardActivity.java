/*
 * Runs a multi-screen setup flow inside one ViewSwitcher, where child index 0 is always the
 * visible screen and moving between screens means removing child 0 and adding the target there.
 * onCreate inflates the phone-select, show-PIN, email-only and email-plus-phone screens once,
 * keeps them in fields for reuse, and picks the first screen from the stored "lastStep"
 * preference. The language screen opens the system locale picker, and its result brings up phone
 * select. Both registration screens check input, store it in Prefs, call CC.ccRegisterUser, and
 * then either open a password dialog or hand the result to savePinKeys, which stores the PIN and
 * shows the PIN screen. The m_email, m_phone and m_pin fields are shared: click handlers write
 * them, and updateShowPin and savePinKeys read them.
 */
package com.mirino.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.mirino.api.CC;
import com.mirino.api.HDA;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

public class SetupWizardActivity extends Activity {

	/**
	 * Current email, PIN and phone; registration handlers set these and updateShowPin reloads them
	 * from Prefs.
	 */
	String m_email;
	String m_pin;
	String m_phone;

	View m_PhoneSelect;
	ViewSwitcher m_switcher;
	Activity m_activity;
	View m_EmailPhone;
	Prefs m_prefs;
	/**
	 * Email-only form; it is a field because its click listener looks up the email box through it
	 * at click time.
	 */
	View form_re;
	LayoutInflater m_lif;
	View m_RegisterEmail;
	Resources m_res;
	View m_ShowPin;

	/**
	 * Log tag made of G.TAG and the runtime class's simple name.
	 */
	String TAG = G.TAG
			+ this.getClass().getSimpleName();
	/**
	 * Request code for the locale picker; onActivityResult reacts only to this code.
	 */
	private static final int LANG_SCREEN_CODE = 2;

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);
		// Permitting every thread-policy operation lets the click handlers below run their
		// synchronous CC and HDA calls directly on the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
		StrictMode.setThreadPolicy(policy);
		m_activity = this;

		m_prefs = new Prefs(this, G.PREFS);
		m_res = getResources();

		m_lif = (LayoutInflater) m_activity
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		m_switcher = (ViewSwitcher) findViewById(R.id.VS1);

		// Phone select is built first because the other three screens take it as their back
		// target.
		m_PhoneSelect = wireUpPhoneSelect(null, null, null);
		m_ShowPin = wireUpShowPin(null, null, m_PhoneSelect);
		m_RegisterEmail = wireUpRegisterEmail(null, null, m_PhoneSelect);
		m_EmailPhone = wireUpEmailPhone(null, null, m_PhoneSelect);

		// This opens on the appropriate screen as per the last user interaction
		String lastStep = m_prefs.get("lastStep");
		// No stored step means a first run, which starts at the language screen.
		if (lastStep == null) {
			Log.d(TAG, "No lastStep, Opening LangSelect");
			m_switcher.addView(wireUpLangSelect(null, null, null), 0);
		} else if (lastStep.contains("ShowPin")) {
			// When HDA.getCCPinFromRegistry returns "unauthorized", the stored PIN screen is
			// skipped, lastStep is reset to "LangSelect" and the user restarts at phone select.
			if ("unauthorized".equals(HDA.getCCPinFromRegistry(
					getApplicationContext()))) {
				Log.d(TAG, "Pin = unauthorized, Opening PhoneSelect");
				m_prefs.add("lastStep", "LangSelect");
				m_switcher.addView(m_PhoneSelect, 0);
			} else {
				Log.d(TAG, "Laststep = ShowPin, Opening ShowPin");
				m_switcher.addView(m_ShowPin, 0);
			}
		} else if (lastStep.contains("LangSelect")) {
			Log.d(TAG, "Laststep = LanSelect, Opening PhoneSelect");
			m_switcher.addView(m_PhoneSelect, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any result code from the locale picker, including cancel, replaces the language screen
		// with phone select.
		if (requestCode == LANG_SCREEN_CODE) {
			m_switcher.removeViewAt(0);
			m_switcher.addView(m_PhoneSelect);
		}
	}

	/**
	 * Fills the PIN screen's five text views from Prefs, which also overwrites the m_email,
	 * m_phone and m_pin fields. The two branches differ only in textView2: a stored phone selects
	 * phone_reg_instr_6, and no phone selects phone_reg_instr_no_12.
	 */
	public void updateShowPin(View form) {
		TextView tv1 = (TextView) form.findViewById(R.id.textView1);
		TextView tv12 = (TextView) form.findViewById(R.id.textView12);
		TextView tv2 = (TextView) form.findViewById(R.id.textView2);
		TextView tv3 = (TextView) form.findViewById(R.id.textView3);
		TextView tv4 = (TextView) form.findViewById(R.id.textView4);

		m_email = m_prefs.get(G.PREFS_CC_EMAIL_ID);
		m_phone = m_prefs.get(G.PREFS_CC_PHONE_NO);
		m_pin = m_prefs.get(G.PREFS_CC_PIN);

		if (m_phone != null) {
			tv1.setText(String
					.format(m_activity.getResources().getString(
							R.string.phone_reg_instr_no_1), m_email));
			tv12.setText(m_res.getString(R.string.phone_reg_instr_3));
			tv2.setText(m_res.getString(R.string.phone_reg_instr_6));
			tv3.setText(Html.fromHtml(m_res
					.getString(R.string.phone_reg_instr_2)
					+ spacifyHtmlPin(m_pin)));
			tv4.setText(m_res.getString(R.string.phone_reg_instr_5));
		} else {
			tv1.setText(String
					.format(m_activity.getResources().getString(
							R.string.phone_reg_instr_no_1), m_email));
			tv12.setText(m_res.getString(R.string.phone_reg_instr_3));
			tv2.setText(m_res.getString(R.string.phone_reg_instr_no_12));
			tv3.setText(Html.fromHtml(m_res
					.getString(R.string.phone_reg_instr_2)
					+ spacifyHtmlPin(m_pin)));
			tv4.setText(m_res.getString(R.string.phone_reg_instr_5));
		}

	}

	/**
	 * Splits a nine-character PIN into bold groups of three, e.g. "123456789" becomes " <b>123 456
	 * 789</b>". A PIN of any other length, or null, is returned unchanged.
	 */
	private String spacifyHtmlPin(String pin) {
		if (pin != null && pin.length() == 9) {
			String pin1 = pin.substring(0, 3);
			String pin2 = pin.substring(3, 6);
			String pin3 = pin.substring(6, 9);

			pin = " <b>" + pin1 + " " + pin2 + " " + pin3 + "</b>";
		}

		return pin;
	}

	/**
	 * Done finishes the whole activity. Back, when a back screen is given, swaps that screen in
	 * through OCL.
	 */
	public View wireUpShowPin(View self, View nextScreen, View backScreen) {
		View form;

		// A null self inflates and fills a new screen. A given self is only rewired.
		if (self == null) {
			form = m_lif.inflate(R.layout.show_pin, null);
			updateShowPin(form);
		} else {
			form = self;
		}

		Button done = (Button) form.findViewById(R.id.button1);

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Finish from PinView");
				m_activity.finish();
			}
		});

		if (backScreen != null) {
			Button back = (Button) form.findViewById(R.id.button2);
			back.setOnClickListener(new OCL(backScreen));
		}

		return form;
	}

	/**
	 * Expects the map to hold "pin", "key" and "secret". With no "pin" only a failure toast shows
	 * and the current screen stays. Otherwise the PIN goes to Prefs, and lastStep becomes
	 * "ShowPin" so the next launch opens the PIN screen directly.
	 */
	private void savePinKeys(Map<String, String> registerResult) {
		m_pin = registerResult.get("pin");
		if (m_pin == null) {
			Toast.makeText(
					m_activity,
					m_activity.getResources().getText(R.string.phone_reg_failed),
					Toast.LENGTH_SHORT).show();
		} else {
			boolean saved = HDA.saveCCKeysPinToRegistry(m_activity,
					registerResult.get("key"), registerResult.get("secret"),
					registerResult.get("pin"));
			if (!saved) {
				Log.w(TAG, "Error saving PIN and keys to windows registry.");
			}
			m_prefs.add(G.PREFS_CC_PIN, m_pin);
			m_prefs.add("lastStep", "ShowPin");
			// The SMS is sent only for a non-empty phone; the email-only path sets m_phone to
			// null, so it sends none.
			if (!(m_phone == null || m_phone.matches(""))) {
				CC.ccSendSMS(m_phone, m_pin);
			}
			// The PIN screen is refreshed before it is added, so it shows the PIN just saved
			// rather than the values from when it was inflated.
			m_switcher.removeViewAt(0);
			updateShowPin(m_ShowPin);
			m_switcher.addView(m_ShowPin, 0);
		}
	}

	// Get password screen
	public void getPasswordScreen(final String email, final String phone) {

		AlertDialog.Builder alert = new AlertDialog.Builder(SetupWizardActivity.this);
		alert.setTitle(m_activity.getResources().getString(R.string.password));
		String text = String.format(m_activity.getResources().getString(
				R.string.email_already_reg), email);
		alert.setMessage(text);

		// Set an EditText view to get user input
		final EditText input = new EditText(SetupWizardActivity.this);
		input.setTransformationMethod(new PasswordTransformationMethod());
	    alert.setView(input);

		alert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						String password = input.getText()
								.toString();

						Map<String, String> registerResult = CC
								.ccLoginUser(email, password, phone);
						// A "success" value of "false" shows the returned "reason", clears the
						// field and closes the dialog. Any other value is treated as success and
						// passed to savePinKeys.
						if (registerResult.get("success").equals(
								"false")) {
							Toast.makeText(m_activity,
									registerResult.get("reason"),
									Toast.LENGTH_LONG).show();
							input.setText("");
							input.requestFocus();
							dialog.cancel();
						} else {
							savePinKeys(registerResult);
						}
					}
				});

		alert.setNeutralButton("Forgot Password?",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						boolean done = CC
								.ccForgotPassword(email);
						// The toast appears only when ccForgotPassword returns true; on false
						// nothing is shown.
						if (done)
							Toast.makeText(
									m_activity,
									"A link to reset your password has been mailed to " + email, 
									Toast.LENGTH_LONG).show();
					}
				});
		alert.show();
	}

	private View wireUpEmailPhone(View self, View nextScreen, View backScreen) {
		View form;

		if (self == null) {
			form = m_lif.inflate(R.layout.email_phone, null);

			ArrayList<String> values = new ArrayList<String>();

			// Each line of the raw country_info resource becomes one dropdown entry. On any read
			// error the list stays partial or empty and the form is still built.
			try {
				InputStream stream = getResources().openRawResource(
						R.raw.country_info);

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(stream, "UTF-8"));
				String line;

				while ((line = reader.readLine()) != null) {
					values.add(line);
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			final AutoCompleteTextView countryCode = (AutoCompleteTextView) form
					.findViewById(R.id.autocompleteCountryCode);

			final CountryDropDownAdapter adapter = new CountryDropDownAdapter(
					SetupWizardActivity.this, R.layout.country_item, values, countryCode);

			countryCode.setAdapter(adapter);
			// Android applies a threshold of 1 to values of 0 or less, so focus opens the full
			// list through showDropDown below instead.
			countryCode.setThreshold(0);
			countryCode
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							Log.e(TAG, "hasFocus: " + hasFocus);
							if (hasFocus) {
								countryCode.showDropDown();
							}
						}
					});

			countryCode
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent,
								View view, int pos, long id) {

							CountryDropDownAdapter selection = (CountryDropDownAdapter) parent
									.getAdapter();
							String code = selection.getCountryCode(pos);
							// Keeps the text after the first "+", e.g. "+44" gives "44". With no
							// "+", indexOf returns -1, the start becomes 0 and the whole string is
							// kept.
							code = code.substring(code.indexOf("+") + 1);
							// An empty adapter is swapped in during setText so the new text is not
							// filtered against the country list and does not reopen the dropdown;
							// the real adapter is restored right after.
							countryCode
									.setAdapter(new ArrayAdapter<String>(
											getApplicationContext(),
											R.layout.country_item));
							countryCode.setText(code);
							countryCode.setAdapter(adapter);
						}

					});

			final EditText phoneBox = (EditText) form.findViewById(R.id.editText1);
			final EditText emailBox = (EditText) form.findViewById(R.id.editText2);
			emailBox.setText(m_email);

			final Button registerButton = (Button) form
					.findViewById(R.id.button1);
			final Button button = (Button) form.findViewById(R.id.button2);

			// Register listener
			registerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_email = emailBox.getText().toString();
					if (Patterns.EMAIL_ADDRESS.matcher(m_email).matches()) {
						// Valid email
						m_prefs.add(G.PREFS_CC_EMAIL_ID, m_email);
						boolean saved = HDA.saveEmailToRegistry(
								getApplicationContext(), m_email);
						if (!saved) {
							Log.w(TAG,
									"Failed to save email to windows registry");
						}
						
						// Store phone number
						m_phone = countryCode.getText().toString() + phoneBox.getText().toString();
						if (Patterns.PHONE.matcher(m_phone).matches()) {
							// Valid Phone
							m_phone = m_phone.replace(" ", "");
							m_phone = m_phone.replace("+", "");
							m_phone = m_phone.replace("-", "");
							m_phone = m_phone.replace(".", "");
							m_prefs.add(G.PREFS_CC_PHONE_NO,
									m_phone);
			
							Map<String, String> registerResult = CC
									.ccRegisterUser(m_email, m_phone);

							// A null result or one without "need_password" is reported as a
							// network problem. "true" opens the password dialog, and any other
							// value goes straight to savePinKeys.
							if (registerResult == null
									|| !registerResult.containsKey("need_password")) {
								Toast.makeText(
										m_activity,
										m_activity.getResources().getText(
												R.string.check_network),
										Toast.LENGTH_SHORT).show();
							} else {
								if (registerResult.get("need_password").equals(
										"true")) {
									getPasswordScreen(m_email, m_phone);
								} else {
									savePinKeys(registerResult);
								}
							}
						} else {
							// Invalid phone
							Toast.makeText(
									m_activity,
									m_activity.getResources().getText(
											R.string.invalid_phone),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// Invalid email
						Toast.makeText(
								m_activity,
								m_activity.getResources().getText(
										R.string.invalid_email),
								Toast.LENGTH_SHORT).show();
						emailBox.setText("");
					}
				}

			});
		} else {
			form = self;
		}

		if (backScreen != null) {
			Button back = (Button) form.findViewById(R.id.button2);
			back.setOnClickListener(new OCL(backScreen));
		}
		return form;
	}

	private View wireUpPhoneSelect(View self, View nextScreen, View backScreen) {
		View form;
		if (self == null) {
			form = m_lif.inflate(R.layout.phone_select, null);
			Button next = (Button) form.findViewById(R.id.button1);
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads through m_PhoneSelect, which onCreate sets to this same form before
					// any click can happen.
					RadioGroup radioGroup = (RadioGroup) m_PhoneSelect
							.findViewById(R.id.radioGroup1);
					int checkedRadioButton = radioGroup
							.getCheckedRadioButtonId();
					// m_EmailPhone is the default, so no selection (id -1) also leads to the
					// email-and-phone screen.
					View next = m_EmailPhone;

					switch (checkedRadioButton) {
					case R.id.radio0: {
						next = m_EmailPhone;
					}
						break;
					case R.id.radio1: {
						next = m_RegisterEmail;
					}
						break;
					}
					m_switcher.removeViewAt(0);
					m_switcher.addView(next, 0);
				}
			});

		} else {
			form = self;
		}

		return form;
	}

	/**
	 * Besides swapping in its target screen, starts MarketLogin with request code 0, which
	 * onActivityResult ignores. If the start throws, the trace is printed and the swap still
	 * happens.
	 */
	public class OCL2 implements View.OnClickListener {
		OCL2(View v) {
			m_v = v;
		}

		View m_v;

		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent();
				intent.setClass(m_activity, MarketLogin.class);
				m_activity.startActivityForResult(intent, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			m_switcher.removeViewAt(0);
			m_switcher.addView(m_v, 0);
		}
	}

	/**
	 * Replaces the visible screen with the view given at construction; every back button here uses
	 * it.
	 */
	public class OCL implements View.OnClickListener {
		OCL(View v) {
			m_v = v;
		}

		View m_v;

		@Override
		public void onClick(View v) {
			m_switcher.removeViewAt(0);
			m_switcher.addView(m_v, 0);
		}
	}

	/**
	 * Reuses the form_re field instead of a local, so the listener always reads the email box from
	 * the most recently wired form.
	 */
	private View wireUpRegisterEmail(View self, View nextScreen, View backScreen) {
		if (self == null) {
			form_re = m_lif.inflate(R.layout.email_reg, null);
		} else {
			form_re = self;
		}
		Button next = (Button) form_re.findViewById(R.id.button1);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get email
				EditText emailBox = (EditText) form_re
						.findViewById(R.id.editText1);
				m_email = emailBox.getText().toString();

				if (Patterns.EMAIL_ADDRESS.matcher(m_email).matches()) {
					// Valid email
					m_prefs.add(G.PREFS_CC_EMAIL_ID, m_email);
					// Removing the stored and the entered phone makes ShowPin use the email-only
					// text and stops the SMS in savePinKeys.
					m_prefs.remove(G.PREFS_CC_PHONE_NO);
					m_phone = null;

					boolean saved = HDA.saveEmailToRegistry(
							m_activity, m_email);
					if (!saved) {
						Log.w(TAG, "Failed to save email to windows registry");
					}
					
					// Registers with an empty phone string. The result is handled in the same way
					// as on the email-and-phone screen.
					Map<String, String> registerResult = CC
							.ccRegisterUser(m_email, "");

					if (registerResult == null
							|| !registerResult.containsKey("need_password")) {
						Toast.makeText(
								m_activity,
								m_activity.getResources().getText(
										R.string.check_network),
								Toast.LENGTH_SHORT).show();
					} else {
						if (registerResult.get("need_password").equals("true")) {
							getPasswordScreen(m_email, m_phone);
						} else {
							savePinKeys(registerResult);
						}
					}
				} else {
					// Invalid email
					Toast.makeText(
							m_activity,
							m_activity.getResources().getText(
									R.string.invalid_email), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		if (backScreen != null) {
			Button back = (Button) form_re.findViewById(R.id.button2);
			back.setOnClickListener(new OCL(backScreen));
		}

		return form_re;
	}

	private View wireUpLangSelect(View self, View nextScreen, View backScreen) {
		View form = m_lif.inflate(R.layout.lang_select, null);
		TextView tv;

		// Resolves textView1 through textView10 by name; tapping any of them, or button1, opens
		// the locale picker.
		for (int i = 1; i < 11; i++) {
			int resID = getResources().getIdentifier("textView" + i, "id",
					m_activity.getPackageName());
			tv = (TextView) form.findViewById(resID);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLangScreen();
				}
			});
		}

		Button next = (Button) form.findViewById(R.id.button1);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLangScreen();
			}
		});

		return form;
	}

	/**
	 * lastStep is set before the launch, so a later start opens phone select even if the picker
	 * never returns or cannot be started. A launch failure is only logged and the language screen
	 * stays.
	 */
	private void showLangScreen() {
		m_prefs.add("lastStep", "LangSelect");
		try {
			Intent intent = new Intent();
			// package com.android.settings, class
			// com.android.settings.LocalePicker
			intent.setClassName("com.android.settings",
					"com.android.settings.LocalePicker");
			m_activity.startActivityForResult(intent, LANG_SCREEN_CODE);
		} catch (Exception e) {
			Log.e(TAG, "Error while opening LocalePicker", e);
		}
	}

	/**
	 * Key handling is left entirely to the default Activity behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
