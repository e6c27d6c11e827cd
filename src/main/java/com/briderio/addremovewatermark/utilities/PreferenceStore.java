/*
 * Reads and writes values in the application's default SharedPreferences through static methods.
 * Single values are dispatched on their runtime class, covering String, Integer, Float, Boolean
 * and Long. Lists are serialized with ObjectCodec into a string stored under the key and
 * deserialized on read, so their elements must be Serializable for a write to succeed.
 */
package com.briderio.addremovewatermark.utilities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.briderio.addremovewatermark.WATERMARKManagerApplication;

import java.io.IOException;
import java.util.ArrayList;

public class PreferenceStore {

    /**
     * The type of defaultValue picks the getter. Any other type, or null,
     * yields an empty string rather than null.
     */
    public static Object getPreference(String key, Object defaultValue) {
        Object val = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WATERMARKManagerApplication.getInstance());
        // If the value stored under key has a different type than defaultValue, SharedPreferences
        // throws ClassCastException.
        if (defaultValue instanceof String)
            val = prefs.getString(key, defaultValue.toString());
        else if (defaultValue instanceof Integer)
            val = prefs.getInt(key, (Integer) defaultValue);
        else if (defaultValue instanceof Float)
            val = prefs.getFloat(key, (Float) defaultValue);
        else if (defaultValue instanceof Boolean)
            val = prefs.getBoolean(key, (Boolean) defaultValue);
        else if (defaultValue instanceof Long)
            val = prefs.getLong(key, (Long) defaultValue);
        else
            val = "";

        return val;

    }


    public static ArrayList getList(String key) {
        ArrayList cached = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WATERMARKManagerApplication.getInstance());
        try {
            // A missing key falls back to an encoded empty list, so it yields an empty ArrayList
            // rather than null.
            String token = prefs.getString(key, ObjectCodec.encodeObject(new ArrayList()));
            // A stored empty string, as written by putList(key, null), decodes to null.
            cached = (ArrayList) ObjectCodec.decodeObject(token);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Null here can also mean decoding failed, since the exception is only printed.
        return cached;
    }

    public static void putList(String key, ArrayList list) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WATERMARKManagerApplication.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        try {
            // On IOException, such as an element that is not Serializable, nothing is put and the
            // key keeps its old value.
            editor.putString(key, ObjectCodec.encodeObject(list));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    public static void putPreference(String key, Object val) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WATERMARKManagerApplication.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        // Only these five types are written. For any other value, apply() runs with no change.
        if (val instanceof String)
            editor.putString(key, val.toString());
        else if (val instanceof Integer)
            editor.putInt(key, (Integer) val);
        else if (val instanceof Float)
            editor.putFloat(key, (Float) val);
        else if (val instanceof Boolean)
            editor.putBoolean(key, (Boolean) val);
        else if (val instanceof Long)
            editor.putLong(key, (Long) val);
        editor.apply();

    }


}
