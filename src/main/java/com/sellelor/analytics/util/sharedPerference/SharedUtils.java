package com.sellelor.analytics.util.sharedPerference;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * shared preference utils
 */
public class SharedUtils {

	/**
	 * Every method here reads and writes this one private preferences file, which is separate from
	 * the "SharedPref" file.
	 */
	public static final String FILE_NAME = "QsAnalytics";

	/**
	 * save key value
	 * @param context context
	 * @param key key
	 * @param value value
	 */
	public static void put(Context context, String key, Object value){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sp.edit();
		// The value's runtime type picks the typed setter. Any other non-null type is stored as
		// its toString() text, so it can only be read back with a String default.
		if(value instanceof String) {
			mEditor.putString(key, (String)value);
		} else if(value instanceof Integer) {
			mEditor.putInt(key, (Integer)value);
		} else if(value instanceof Boolean) {
			mEditor.putBoolean(key, (Boolean)value);
		} else if(value instanceof Float) {
			mEditor.putFloat(key, (Float)value);
		} else if(value instanceof Long) {
			mEditor.putLong(key, (Long)value);
		} else if(value != null) {
			mEditor.putString(key, value.toString());
		} else {
			mEditor.putString(key, "");
		}
		SharedPreferencesCompat.apply(mEditor);
	}

	/**
	 * get key value
	 * @param context  context
	 * @param key key
	 * @param defaultObject default value
	 * @return object
     */
	public static Object get(Context context, String key, Object defaultObject){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
         // The default's type chooses the typed getter and the return type. A default of any other
         // type, including null, returns null without reading. A stored value of a different type
         // makes the typed getter throw ClassCastException.
         if(defaultObject instanceof String) {
        	 return sp.getString(key, (String)defaultObject);
         } else if(defaultObject instanceof Integer){
        	 return sp.getInt(key, (Integer)defaultObject);
         } else if(defaultObject instanceof Boolean){
        	 return sp.getBoolean(key, (Boolean)defaultObject);
         } else if(defaultObject instanceof Float){
        	 return sp.getFloat(key, (Float)defaultObject);
         } else if(defaultObject instanceof Long){
        	 return sp.getLong(key, (Long)defaultObject);
         } else {
             return null;
         }
	}

	/**
	 * remove key value
	 * @param context context
	 * @param key key
	 */
	public static void remove(Context context, String key){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sp.edit();
		mEditor.remove(key);
		SharedPreferencesCompat.apply(mEditor);
	}

	/**
	 * clear record in the preference
	 * @param context context
	 */
	public static void clear(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sp.edit();
		mEditor.clear();
		SharedPreferencesCompat.apply(mEditor);
	}

	/**
	 * whether has the key value
	 * @param context context
	 * @param key key
	 * @return  boolean
	 */
	public static boolean contains(Context context, String key){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.contains(key);
	}

	/**
	 * get all map object
	 * @param context context
	 * @return result
	 */
	public static Map<String, ?> getAll(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getAll();
	}

	/**
	 * Calls Editor.apply() when it exists and falls back to commit() when it does not.
	 */
	private static class SharedPreferencesCompat {
		/**
		 * Looked up reflectively once, when the class is loaded. It is null when the method is
		 * absent.
		 */
		private static final Method sApplyMethod = findApplyMethod();

		@SuppressWarnings({ "unchecked", "rawtypes" })
		private static Method findApplyMethod(){
			try {
				Class clz = SharedPreferences.Editor.class;
				return clz.getMethod("apply");
			} catch (NoSuchMethodException e) {
				return null;
			}
		}

		// Uses apply() when available, otherwise falls back to commit()
		public static void apply(SharedPreferences.Editor editor){
			// If any of the three reflective exceptions occurs, control falls through to commit(),
			// so the edit is still written.
			try {
				if(null != sApplyMethod){
					sApplyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}

			// commit() writes synchronously on the calling thread.
			editor.commit();
		}
	}
}
