/*
 * Shared constants: the setup preferences file name and the keys stored in it, the log tag prefix
 * that classes extend with their simple name, a cache directory, and the base addresses of the
 * remote services.
 */
package com.mirino.setup;

public class G {
	public static String PREFS = "setup";
	public static String PREFS_CC_EMAIL_ID = "ccEmailId";
	public static String PREFS_CC_PHONE_NO = "ccPhoneNo";
	public static String PREFS_CC_PIN = "ccPin";

	public static String TAG = "Blue.Setup.";

	public static String CACHE_DIR = "/blue/";
	
	public static String DEFAULT_BUNDLED_APPS_URL = "http://cdn.example/public/appsettings/bundledapps.txt";
	public static String BUNDLED_APPS_URL_PREFIX = "http://cdn.example/public/appsettings/bundledapps_";

	public static String CC_URL = "https://cc.example/api/";
	public static String HOST_REGISTRY_URL = "https://host.example/registry/";
	public static String MARKET_URL = "https://market.android.com";

}
