/*
 * Wraps SharedPreferences in two lazily created instances: one over a fixed common file, and one
 * over a caller-named user file. The user instance is replaced whenever a different name is
 * requested. Each instance keeps a single Editor, and every setter commits synchronously, so a
 * successful write is persisted before the setter returns. Getters fall back to an empty string, 0
 * or false when the key is empty or the preferences were cleared.
 */
package com.sellelor.base.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class PreferenceMgr {
	private static final String TAG = PreferenceMgr.class.getSimpleName();

	private static final String COMMON_PREF_NAME = "common_preferences";

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private static volatile PreferenceMgr commonInstance;
	private static volatile PreferenceMgr userInstance;
	private boolean isUserInstance;
	private String prefName;

	private PreferenceMgr(Context context, String name, boolean isUserInstance) {
		this.isUserInstance = isUserInstance;
		this.prefName = name;
		createPreference(context, name);
	}

	/**
	 * Double-checked locking on the volatile field creates the common instance once. The context
	 * is used only on that first call.
	 */
	public static PreferenceMgr getInstance(Context context) {
		if (commonInstance == null) {
			synchronized (PreferenceMgr.class) {
				if (commonInstance == null) {
					commonInstance = new PreferenceMgr(context, COMMON_PREF_NAME, false);
				}
			}
		}
		return commonInstance;
	}

	private void createPreference(Context context, String name) {
		pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = pref.edit();
	}

	public SharedPreferences getPref() {
		return pref;
	}

	public static PreferenceMgr getUserInstance(Context context, String name) {
		// String.valueOf turns a null name into "null", so a null name maps to a file of that
		// name. Asking for any other name drops the previous user instance and builds a new one.
		if ((userInstance == null) || (!String.valueOf(name).equals(userInstance.prefName))) {
			synchronized (PreferenceMgr.class) {
				if ((userInstance == null) || (!String.valueOf(name).equals(userInstance.prefName))) {
					userInstance = new PreferenceMgr(context, name, true);
				}
			}
		}
		return userInstance;
	}

	public String getString(String key) {
		String value = "";
		if (!TextUtils.isEmpty(key) && getPref() != null) {
			value = getPref().getString(key, "");
		}
		return value;
	}

	private void setStringSet(String key, Set<String> set) {
		if (set != null && set.size() > 0) {
			editor.putStringSet(key, set);
		}
	}

	public int getInt(String key) {
		int value = 0;
		if (!TextUtils.isEmpty(key) && getPref() != null) {
			value = getPref().getInt(key, 0);
		}
		return value;
	}

	public long getLong(String key) {
		long value = 0;
		if (!TextUtils.isEmpty(key) && getPref() != null) {
			value = getPref().getLong(key, 0);
		}
		return value;
	}

	public boolean getBoolean(String key) {
		boolean value = false;
		if (!TextUtils.isEmpty(key) && getPref() != null) {
			value = getPref().getBoolean(key, false);
		}
		return value;
	}

	public void setString(String key, String value) {
		if (!TextUtils.isEmpty(key)) {
			editor.putString(key, value);
			// commit returns false when the write fails, and only setString and remove log that
			// result.
			final boolean set = editor.commit();
			if (!set) {
				Log.e(TAG, "setString-> set failed!key=" + key);
			}
		}
	}

	public void setInt(String key, int value) {
		if (!TextUtils.isEmpty(key)) {
			editor.putInt(key, value);
			editor.commit();
		}
	}

	public void setLong(String key, long value) {
		if (!TextUtils.isEmpty(key)) {
			editor.putLong(key, value);
			editor.commit();
		}
	}

	public void setBoolean(String key, boolean value) {
		if (!TextUtils.isEmpty(key)) {
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	public Set<String> getStringSet(String key) {
		return getPref().getStringSet(key, new HashSet<String>(0));
	}

	public void remove(String key) {
		if (!TextUtils.isEmpty(key)) {
			editor.remove(key);
			final boolean remove = editor.commit();
			if (!remove)
				Log.e(TAG, "remove-> remove failed!key = " + key);
		}
	}

	public void clear() {
		editor.clear();
		editor.commit();
	}

	/**
	 * Nulls pref and editor on the old user instance, so anyone still holding it gets default
	 * values from its getters. The next getUserInstance call builds a fresh instance.
	 */
	synchronized public static void clearUserInstance() {
		Log.i(TAG, "clearUserInstance");
		if (PreferenceMgr.userInstance != null) {
			PreferenceMgr.userInstance.pref = null;
			PreferenceMgr.userInstance.editor = null;
			PreferenceMgr.userInstance = null;
		}
	}
}
