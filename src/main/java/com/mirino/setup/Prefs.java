/*
 * Wraps one named, private SharedPreferences file. Every add or remove commits at once through a
 * single editor made in the constructor, and get returns null for a missing key. The update
 * helpers store a GMT date string per component under "lastAppUpdate" plus the component name,
 * then later parse it back to decide whether another update is due.
 */
package com.mirino.setup;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.Map;

/**
 * This class handles read/write/update to the preferences file. It also offers
 * some utilities like checking update status etc.
 * 
 */
public class Prefs {
	Context m_context;
	SharedPreferences m_prefs;
	SharedPreferences.Editor m_prefsEditor;

	String TAG = G.TAG + this.getClass().getSimpleName();

	public Prefs(Context context, String type) {
		m_context = context;
		m_prefs = m_context.getSharedPreferences(type, Context.MODE_PRIVATE);
		m_prefsEditor = m_prefs.edit();
	}

	public void add(String key, String value) {
		m_prefsEditor.putString(key, value);
		m_prefsEditor.commit();
	}

	public String get(String key) {
		return m_prefs.getString(key, null);
	}

	public Map<String, ?> getAll() {
		return m_prefs.getAll();
	}

	public void remove(String key){
		m_prefsEditor.remove(key);
		m_prefsEditor.commit();
	}
	
	/**
	 * Function to set last app update time to current time for certain
	 * component.
	 * 
	 * @param comp
	 *            component name
	 * 
	 */
	public void setLastUpdate(String comp) {
		add("lastAppUpdate" + comp, new Date().toGMTString());
	}

	/**
	 * Function to find out whether last app update time is > 1 day for a
	 * particular component
	 * 
	 * @param comp
	 *            component name
	 * @return boolean
	 * 
	 */
	public boolean isUpdateRequired(String comp) {
		// A component that setLastUpdate has never stamped always needs an update.
		boolean appUpdateRequired = true;
		// Initializing the time objects.
		Date today = new Date();
		String lastDownloadDateStr = get("lastAppUpdate" + comp);
		if (lastDownloadDateStr != null) {
			Date d1 = new Date(lastDownloadDateStr);
			// Counts as recent only within the same year and month and at most one day of the
			// month apart. A stamp on the 10th checked on the 11th gives 1, so no update is
			// needed; checked on the 12th it gives 2, so one is.
			if (d1.getYear() == today.getYear() && d1.getMonth() == today.getMonth() && (today.getDate() - d1.getDate()) <= 1)
				appUpdateRequired = false;
		}
		return appUpdateRequired;
	}

}
