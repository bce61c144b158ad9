/*
 * Reads and writes named host registry values with one Jsoup request each, which call builds from
 * G.HOST_REGISTRY_URL plus the name and an optional body. put logs any failure and turns it into
 * false. The PIN read turns a failure into null, so a 404 for an unset name also reads as null.
 */
package com.mirino.api;

import android.content.Context;
import android.util.Log;

import com.mirino.setup.G;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Reads and writes named values of the desktop host's registry through the host's agent, over
 * HTTPS at G.HOST_REGISTRY_URL: GET name reads a value, PUT name with the value as body writes it.
 */
public class HDA {
	static String TAG = G.TAG + "HDA";

	static Connection.Response call(String name, Connection.Method method, String value)
			throws Exception {
		Connection conn = Jsoup.connect(G.HOST_REGISTRY_URL + name)
				.ignoreContentType(true).method(method);
		if (value != null)
			conn.requestBody(value);
		return conn.execute();
	}

	static boolean put(String name, String value) {
		try {
			call(name, Connection.Method.PUT, value);
			return true;
		} catch (Exception e) {
			Log.d(TAG, name + ": " + e.toString());
			return false;
		}
	}

	public static boolean saveEmailToRegistry(Context context, String email) {
		return put("CCEmail", email);
	}

	public static boolean saveCCKeysPinToRegistry(Context context, String key, String secret,
			String pin) {
		// && stops at the first failed write, and values written before it stay in the registry.
		return put("CCKey", key) && put("CCSecret", secret) && put("CCPin", pin);
	}

	public static String getCCPinFromRegistry(Context context) {
		try {
			return call("CCPin", Connection.Method.GET, null).body();
		} catch (Exception e) {
			Log.d(TAG, "CCPin: " + e.toString());
			return null;
		}
	}
}
