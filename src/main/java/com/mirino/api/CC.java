/*
 * Sends form posts to G.CC_URL plus a call name and turns the JSON object in the answer into a map
 * of strings. post does all the network and parsing work. The public methods name the call and its
 * fields, then shape the result: register passes the map or null straight back, login never
 * returns null, forgot reduces the answer to a boolean, and sms drops it.
 */
package com.mirino.api;

import android.util.Log;

import com.mirino.setup.G;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Client of the cloud account service: form posts to G.CC_URL, answered in JSON.
 */
public class CC {
	static String TAG = G.TAG + "CC";

	/**
	 * Posts the name/value pairs to the call and returns the JSON answer as a map, or null when
	 * the service can't be reached or its answer can't be read.
	 */
	static Map<String, String> post(String call, String... data) {
		try {
			// data takes the varargs as alternating names and values. ignoreContentType is needed
			// because Jsoup refuses answers that aren't HTML, such as JSON. A non-2xx status also
			// throws, so both end up in the catch below, which returns null and never a partial
			// map.
			String body = Jsoup.connect(G.CC_URL + call).data(data)
					.ignoreContentType(true).method(Connection.Method.POST)
					.execute().body();
			JSONObject json = new JSONObject(body);
			Map<String, String> result = new HashMap<String, String>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				result.put(key, json.getString(key));
			}
			return result;
		} catch (Exception e) {
			Log.d(TAG, call + ": " + e.toString());
			return null;
		}
	}

	public static Map<String, String> ccRegisterUser(String email, String phone) {
		return post("register", "email", email, "phone", phone);
	}

	public static Map<String, String> ccLoginUser(String email, String password, String phone) {
		Map<String, String> result = post("login", "email", email, "password", password,
				"phone", phone == null ? "" : phone);
		// A null answer becomes the same failure shape the service sends, so callers can always
		// read success and reason.
		if (result == null) {
			result = new HashMap<String, String>();
			result.put("success", "false");
			result.put("reason", "Could not reach the cloud service");
		}
		return result;
	}

	public static boolean ccForgotPassword(String email) {
		Map<String, String> result = post("forgot", "email", email);
		return result != null && "true".equals(result.get("success"));
	}

	public static void ccSendSMS(String phone, String pin) {
		post("sms", "phone", phone, "pin", pin);
	}
}
