/*
 * Wraps the private preferences file named SharedPref, storing long, String and Boolean values
 * under keys and reading them back with a caller-supplied default. One editor is made per instance
 * and every write commits synchronously.
 */
package com.sellelor.analytics.util.sharepref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences Service
 */
public class SharedPrefUtil {

    private SharedPreferences sp = null;
    /**
     * Created once in the constructor and shared by every setter; each setter commits right after
     * its put.
     */
    private SharedPreferences.Editor edit = null;


    public SharedPrefUtil(Context context) {
        sp = context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        edit = sp.edit();
    }

    public void setValue(String key, long value) {
        edit.putLong(key, value);
        edit.commit();
    }

    public void removeKey(String key) {
        edit.remove(key);
        edit.commit();
    }

    public void setValue(String key, String value) {
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * The Boolean is unboxed for putBoolean, so a null value throws NullPointerException.
     */
    public void setValue(String key, Boolean value) {
        edit.putBoolean(key, value);
        edit.commit();
    }



    public long getValue(String key, long value) {
        return sp.getLong(key, value);
    }

    public String getValue(String key, String value) {
        return sp.getString(key, value);
    }

    /**
     * The default is unboxed for getBoolean, so a null default throws NullPointerException.
     */
    public Boolean getValue(String key, Boolean value) {
        return sp.getBoolean(key, value);
    }




}
