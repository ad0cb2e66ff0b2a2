package com.xm.ark.adcore.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.xm.ark.adcore.core.SceneAdSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名称分开的本地键值存储（SharedPreferences）
 */
public class SharedStorage {

    private static final Map<String, SharedStorage> STORAGES = new ConcurrentHashMap<>();

    private final SharedPreferences preferences;

    private SharedStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * 取名称对应的存储
     */
    public static SharedStorage get(String name) {
        // name must not be null, because ConcurrentHashMap rejects null keys.
        SharedStorage storage = STORAGES.get(name);
        if (storage == null) {
            // The second check under the lock keeps one instance per name when threads race.
            synchronized (STORAGES) {
                storage = STORAGES.get(name);
                if (storage == null) {
                    storage = new SharedStorage(getPreferences(name));
                    STORAGES.put(name, storage);
                }
            }
        }
        return storage;
    }

    /**
     * 同 get
     */
    public static SharedStorage getStorage(String name) {
        return get(name);
    }

    /**
     * 同 get
     */
    public static SharedStorage getInstance(String name) {
        return get(name);
    }

    public static SharedPreferences getPreferences(String name) {
        // Reads the SDK's application, so this works only after the SDK is initialised.
        return SceneAdSdk.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void encode(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public String decodeString(String key) {
        // Returns null when the key is absent.
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
