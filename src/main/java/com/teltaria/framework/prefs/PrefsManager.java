/*
 * Opens private SharedPreferences files by name through the app context and wraps each one in a
 * new Prefs; getSettings opens the file named "Setting".
 */
package com.teltaria.framework.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltaria.framework.common.AppContext;

public class PrefsManager {
	public static Prefs getSettings() {
		return getPrefs("Setting");
	}

	public static Prefs getPrefs(String name) {
		return openPrefs(AppContext.getContext(), name, Context.MODE_PRIVATE);
	}

	private static Prefs openPrefs(Context context, String name, int mode) {
		SharedPreferences sp = context.getSharedPreferences(name, mode);
		// A null SharedPreferences yields null rather than a Prefs around it.
		if (null != sp)
			return new Prefs(sp);
		else
			return null;
	}
}
