/*
 * Stand-in for MMKV, the key-value store (com.tencent:mmkv resolves but its native library can't
 * run on the JVM). Each store id keeps its values in the app's SharedPreferences file
 * "mmkv_<id>", so values last across restarts as with MMKV. initialize must come first (as with
 * MMKV: a store asked for before it throws). At LevelDebug every write is logged.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MMKV {

  private static final String TAG = "MMKVStandIn";
  private static final Map<String, MMKV> STORES = new HashMap<>();
  private static volatile Context appContext;
  private static volatile MMKVLogLevel logLevel = MMKVLogLevel.LevelInfo;

  private final String id;
  private final SharedPreferences prefs;

  private MMKV(String id, SharedPreferences prefs) {
    this.id = id;
    this.prefs = prefs;
  }

  /** Starts the store; returns the folder the stores live in. */
  public static String initialize(Context context) {
    appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    // This gives the SharedPreferences folder. MMKV returns its own root, "mmkv" under the app's
    // files folder.
    return new File(appContext.getApplicationInfo().dataDir, "shared_prefs").getPath();
  }

  public static void setLogLevel(MMKVLogLevel level) {
    logLevel = level == null ? MMKVLogLevel.LevelInfo : level;
  }

  public static MMKV mmkvWithID(String id) {
    if (appContext == null) {
      throw new IllegalStateException("You should Call MMKV.initialize() first.");
    }
    synchronized (STORES) {
      MMKV store = STORES.get(id);
      if (store == null) {
        store = new MMKV(id, appContext.getSharedPreferences("mmkv_" + id, Context.MODE_PRIVATE));
        STORES.put(id, store);
      }
      return store;
    }
  }

  public boolean encode(String key, String value) {
    log(key, value);
    if (value == null) {
      return prefs.edit().remove(key).commit();
    }
    return prefs.edit().putString(key, value).commit();
  }

  public boolean encode(String key, long value) {
    log(key, value);
    return prefs.edit().putLong(key, value).commit();
  }

  public String decodeString(String key) {
    return decodeString(key, null);
  }

  public String decodeString(String key, String defaultValue) {
    try {
      return prefs.getString(key, defaultValue);
    } catch (ClassCastException e) {
      return defaultValue;
    }
  }

  public long decodeLong(String key) {
    return decodeLong(key, 0L);
  }

  public long decodeLong(String key, long defaultValue) {
    try {
      return prefs.getLong(key, defaultValue);
    } catch (ClassCastException e) {
      return defaultValue;
    }
  }

  /** Removes every value of this store. */
  public void clearAll() {
    if (logLevel == MMKVLogLevel.LevelDebug) {
      Log.d(TAG, id + ": clear all");
    }
    prefs.edit().clear().commit();
  }

  private void log(String key, Object value) {
    if (logLevel == MMKVLogLevel.LevelDebug) {
      Log.d(TAG, id + ": " + key + " = " + value);
    }
  }
}
