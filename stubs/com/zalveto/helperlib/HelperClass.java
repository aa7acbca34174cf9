/*
 * Stand-in for the maker's helper library (com.zalveto.helperlib), which is not served: a working
 * replacement with only the members the app calls. Every value is kept in SharedPreferences under
 * the text of the string resource whose id the caller passes.
 */
package com.zalveto.helperlib;

import android.content.Context;
import android.content.SharedPreferences;

public class HelperClass {

    private static final String PREFERENCES = "HelperClass";
    private static Context mContext;
    private static SharedPreferences mPreferences;

    public static void initClass(Context context) {
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String key(int stringId) {
        return mContext.getString(stringId);
    }

    public static boolean isFileContainsValue(int stringId) {
        return mPreferences.contains(key(stringId));
    }

    public static boolean readBooleanFromFile(int stringId) {
        return mPreferences.getBoolean(key(stringId), false);
    }

    public static void writeBooleanToFile(int stringId, boolean value) {
        mPreferences.edit().putBoolean(key(stringId), value).commit();
    }

    public static int readIntFromFile(int stringId) {
        return mPreferences.getInt(key(stringId), 0);
    }

    public static void writeIntToFile(int stringId, int value) {
        mPreferences.edit().putInt(key(stringId), value).commit();
    }

    /**
     * An absent or empty value reads as the literal "", which callers compare with != "".
     */
    public static String readStringFromFile(int stringId) {
        String value = mPreferences.getString(key(stringId), "");
        return value.isEmpty() ? "" : value;
    }

    public static void writeStringToFile(int stringId, String value) {
        mPreferences.edit().putString(key(stringId), value).commit();
    }

    public static void deleteStringFromFile(int stringId) {
        mPreferences.edit().remove(key(stringId)).commit();
    }
}
