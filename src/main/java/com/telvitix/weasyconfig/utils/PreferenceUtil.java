/*
 * Persists and reads values in named private SharedPreferences files obtained through
 * App.getContext(). putData picks the editor method from the value's runtime type, and getData
 * picks the getter from a requested Class, so a value must be read back with the class that
 * matches how it was written. Any other object is Java-serialized, Base64-encoded and stored as a
 * string. Writes use commit, so each call finishes before returning and reports whether it
 * succeeded.
 */
package com.telvitix.weasyconfig.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telvitix.weasyconfig.App;

import net.iharder.Base64;

import java.io.IOException;
import java.io.Serializable;
import java.util.Set;

public class PreferenceUtil {

    /**
     * Returns false for null data, for an object outside the handled types that is not
     * Serializable, or when serialization throws IOException; otherwise it returns the result of
     * commit.
     */
    public static boolean putData(String spName, String key, Object data) {
        if (data == null) {
            return false;
        }
        SharedPreferences sp = App.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Example: putData("cfg", "port", 8080) autoboxes to Integer and takes the putInt branch,
        // so it must be read with getData("cfg", "port", Integer.class, 0), which returns 8080.
        if (data instanceof String) {
            edit.putString(key, (String) data);
        } else if (data instanceof Integer) {
            edit.putInt(key, (int) data);
        } else if (data instanceof Float) {
            edit.putFloat(key, (float) data);
        } else if (data instanceof Boolean) {
            edit.putBoolean(key, (boolean) data);
        } else if (data instanceof Set) {
            edit.putStringSet(key, (Set<String>) data);
        } else if (data instanceof Long) {
            edit.putLong(key, (long) data);
        } else {
            try {
                edit.putString(key, Base64.encodeObject((Serializable) data));
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (ClassCastException e) {
                return false;
            }
        }
        return edit.commit();
    }

    /**
     * Reads with the getter chosen by t. For any class not listed, the stored string is
     * Base64-decoded and deserialized, and null is returned when the key is missing or empty or
     * when decoding fails.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getData(String spName, String key, Class<T> t, T defaultValue) {
        SharedPreferences sp = App.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (String.class.equals(t)) {
            return (T) sp.getString(key, defaultValue == null ? null : ((String)defaultValue));
        } else if (Integer.class.equals(t)) {
            return (T) (Integer) sp.getInt(key, defaultValue == null ? null : ((Integer)defaultValue));
        } else if (Float.class.equals(t)) {
            return (T) (Float) sp.getFloat(key, defaultValue == null ? null : ((Float)defaultValue));
        } else if (Boolean.class.equals(t)) {
            return (T) (Boolean) sp.getBoolean(key, defaultValue == null ? null : ((Boolean)defaultValue));
        } else if (Set.class.equals(t)) {
            return (T) sp.getStringSet(key, defaultValue == null ? null : ((Set<String>)defaultValue));
        } else if (Long.class.equals(t)) {
            return (T) (Long) sp.getLong(key, defaultValue == null ? null : ((Long)defaultValue));
        } else {
            try {
                String data = sp.getString(key, "");
                if (TextUtils.isEmpty(data)) {
                    return null;
                }
                return (T) Base64.decodeToObject(data);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
    }


    public static void clearData(final String spName) {
        SharedPreferences sp = App.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        // Removes every key in the named file and commits synchronously.
        sp.edit().clear().commit();
    }
}
