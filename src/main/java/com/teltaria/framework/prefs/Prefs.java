/*
 * Wraps one SharedPreferences file with typed getters and setters. Instances come from
 * PrefsManager through the package-private constructor. Each setter opens its own editor and
 * commits one value; each getter returns a default when the key is absent.
 */
package com.teltaria.framework.prefs;

import android.content.SharedPreferences;

public class Prefs {
	protected SharedPreferences prefs;

	Prefs(SharedPreferences sp) {
		prefs = sp;
	}

	public boolean contains(String key) {
		return prefs.contains(key);
	}

	public void setBoolean(String key, boolean value) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(key, value);
		// commit writes synchronously, so the value is stored before the method returns; setting
		// two keys means two separate writes.
		ed.commit();
	}

	public void setInt(String key, int value) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(key, value);
		ed.commit();
	}

	public void setLong(String key, long value) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong(key, value);
		ed.commit();
	}

	public void setString(String key, String value) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(key, value);
		ed.commit();
	}

	/**
	 * SharedPreferences throws ClassCastException if the key holds a value of another type.
	 */
	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	/**
	 * An absent key gives 0, as the boolean, long and string forms below give false, 0L and null.
	 */
	public int getInt(String key) {
		return getInt(key, 0);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public long getLong(String key) {
		return getLong(key, 0L);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public String getString(String key) {
		return getString(key, null);
	}
}
