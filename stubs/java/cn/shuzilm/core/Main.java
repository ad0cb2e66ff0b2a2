/*
 * Stand-in for the ShuMeng (cn.shuzilm) device-id SDK (ShuMeng is not served by any registry
 * reached here, and its native part can't run on the JVM). init records the app key; the settings
 * of setConfig change no answer here. Answers come on a worker thread, as from the real SDK:
 * - getQueryID: this device's id, a SHA-256 hex of the app key and a device key (the Android id,
 *   or, without one, a random key kept in the app's preferences so it stays the same); "" when
 *   init was not called with an app key.
 * - getOpenAnmsID: the device's OAID, a name-based UUID of the same device key.
 */
package cn.shuzilm.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Main {

  private static final String PREFS = "shuzilm_standin";
  private static final String KEY_DEVICE = "device_key";
  private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "shuzilm-standin");
    t.setDaemon(true);
    return t;
  });
  private static volatile String appKey;
  private static volatile Context appContext;

  public static void init(Context context, String key) {
    appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    appKey = key;
  }

  public static void setConfig(String key, String value) {
  }

  public static void getQueryID(final Context context, String channel, String message, int flag,
      final Listener listener) {
    WORKER.execute(() -> {
      String key = appKey;
      Context ctx = appContext != null ? appContext : context;
      String id = TextUtils.isEmpty(key) || ctx == null ? "" : sha256Hex(key + "|" + deviceKey(ctx));
      if (listener != null) {
        listener.handler(id);
      }
    });
  }

  public static void getOpenAnmsID(final Context context, final Listener listener) {
    WORKER.execute(() -> {
      if (listener != null) {
        listener.handler(UUID.nameUUIDFromBytes(deviceKey(context).getBytes(StandardCharsets.UTF_8)).toString());
      }
    });
  }

  private static synchronized String deviceKey(Context context) {
    String androidId = Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID);
    if (!TextUtils.isEmpty(androidId)) {
      return androidId;
    }
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    String kept = prefs.getString(KEY_DEVICE, null);
    if (kept == null) {
      kept = UUID.randomUUID().toString();
      prefs.edit().putString(KEY_DEVICE, kept).apply();
    }
    return kept;
  }

  private static String sha256Hex(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256")
          .digest(text.getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder();
      for (byte b : digest) {
        sb.append(String.format("%02x", b));
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
