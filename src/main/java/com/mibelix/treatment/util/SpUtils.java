/*
 * Keeps key-value pairs in one private SharedPreferences file. putObject picks the matching typed
 * editor call for strings, booleans, ints, longs and floats, and stores any other value as a
 * prefixed Base64 string made by serialize. getObject reads the raw value through getAll and
 * passes prefixed strings to deserialize, so each value comes back as the type it was put as.
 * putString and putBoolean only forward to putObject.
 */
package com.mibelix.treatment.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SharedPreferences 存储。所有写法（putObject、putString、putBoolean）写入同一个文件，
 * 所有读法（getObject、getString）读回任何一种写法存下的值：
 * String、Boolean、Integer、Long、Float 按原类型保存，其它对象（如 RegisterEntity）须为 Serializable，
 * 序列化后以带前缀的 Base64 文本保存。
 */
public class SpUtils {
    private static final String NAME = "treatment";
    private static final String OBJECT_PREFIX = "serializable:";

    /**
     * Opened on each call; the platform keeps one instance per file name, so repeated calls are
     * cheap.
     */
    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    public static void putObject(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // Putting null removes the key, so getObject and getString then return null.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type must be Serializable: otherwise this cast throws ClassCastException,
            // and a Serializable object with a field that cannot be serialized fails in serialize
            // with IllegalArgumentException.
            editor.putString(key, OBJECT_PREFIX + serialize((Serializable) value));
        }
        // apply updates memory at once and writes to disk in the background, so a getObject right
        // after this already sees the new value.
        editor.apply();
    }

    public static void putString(String key, String value) {
        putObject(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        putObject(key, value);
    }

    /**
     * The stored value as it was put, or null if the key is absent.
     */
    public static Object getObject(String key) {
        // getAll avoids the typed getters, which throw ClassCastException when the stored type
        // differs from the one asked for.
        Object value = prefs().getAll().get(key);
        if (value instanceof String && ((String) value).startsWith(OBJECT_PREFIX)) {
            return deserialize(((String) value).substring(OBJECT_PREFIX.length()));
        }
        return value;
    }

    /**
     * The stored value as text (a number or boolean through String.valueOf), or null if absent.
     */
    public static String getString(String key) {
        Object value = getObject(key);
        // Example: a stored Integer 5 gives "5", Boolean true gives "true", and a stored object
        // gives its toString.
        return value == null ? null : String.valueOf(value);
    }

    private static String serialize(Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // NO_WRAP keeps the Base64 text on one line; deserialize decodes it with the same
            // flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // The IOException is wrapped unchecked, so putObject fails at once and nothing is
            // written for the key.
            throw new IllegalArgumentException("cannot store " + value.getClass().getName(), e);
        }
    }

    private static Object deserialize(String text) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                // Closed in finally, so the stream is released even when readObject throws.
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            LogUtils.e("SpUtils: cannot read stored object: " + e);
            // Unreadable data, for example after a stored class's serialVersionUID changed, comes
            // back as null, the same as an absent key.
            return null;
        }
    }
}
