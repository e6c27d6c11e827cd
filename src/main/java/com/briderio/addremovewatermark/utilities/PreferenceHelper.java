/*
 * A thin static pass-through that reads and writes preferences by key through PreferenceStore; get
 * takes a default value.
 */
package com.briderio.addremovewatermark.utilities;

public class PreferenceHelper {

    public static Object get(String key, Object defaultValue) {
        return PreferenceStore.getPreference(key, defaultValue);
    }

    public static void put(String key, Object value) {
        PreferenceStore.putPreference(key, value);
    }
}
