/*
 * Stand-in for the GDT ad SDK's manager returned by GDTAdSdk.getGDTAdManger() (the GDT SDK is not
 * served by any registry reached here). showOpenOrInstallAppDialog looks for downloaded app
 * packages (.apk in the app's external Download folder) whose app is not installed yet; for the
 * first one it asks the user, in a dialog over the front activity, whether to install it, and
 * tells the listener the button pressed (1 = install, 0 = not now).
 * Returns 0 when there is no such package (or no activity to ask in), 1 when it asked.
 * For server-side bidding it gives the buyer id (a token built from the app id, the request's
 * parameters and a nonce; null before init) and the SDK info for a position (JSON: sdk version,
 * app id, position id, privacy agreement).
 */
package com.qq.e.comm.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.qq.e.ads.dfa.GDTAppDialogClickListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.qq.e.comm.managers.setting.GlobalSetting;

public class GDTAdManager {

  /** Version of this stand-in, given in the SDK info. */
  public static final String SDK_VERSION = "standin-1.0";

  GDTAdManager() {
  }

  public String getBuyerId(Map<String, Object> params) {
    if (!GDTAdSdk.isInitialized()) {
      return null;
    }
    JSONObject buyer = new JSONObject();
    try {
      buyer.put("appId", GDTAdSdk.getAppId());
      if (params != null) {
        for (Map.Entry<String, Object> e : params.entrySet()) {
          buyer.put(e.getKey(), e.getValue());
        }
      }
      buyer.put("nonce", UUID.randomUUID().toString());
    } catch (JSONException e) {
      return null;
    }
    return Base64.getUrlEncoder().withoutPadding()
        .encodeToString(buyer.toString().getBytes(StandardCharsets.UTF_8));
  }

  public String getSDKInfo(String posId) {
    JSONObject info = new JSONObject();
    try {
      info.put("sdk_version", SDK_VERSION);
      info.put("app_id", GDTAdSdk.getAppId());
      info.put("pos_id", posId);
      info.put("personalized_state", GlobalSetting.getPersonalizedState());
    } catch (JSONException e) {
      return null;
    }
    return info.toString();
  }

  public int showOpenOrInstallAppDialog(final GDTAppDialogClickListener listener) {
    Context context = GDTAdSdk.getContext();
    Activity activity = GDTAdSdk.getResumedActivity();
    if (context == null || activity == null || activity.isFinishing()) {
      return 0;
    }
    final File apk = findUninstalledApk(context);
    if (apk == null) {
      return 0;
    }
    PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
    String name = info != null ? info.packageName : apk.getName();
    new AlertDialog.Builder(activity)
        .setTitle("安装应用")
        .setMessage("已下载 " + name + "，是否现在安装？")
        .setCancelable(false)
        .setPositiveButton("安装", (dialog, which) -> {
          Intent install = new Intent(Intent.ACTION_VIEW)
              .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
              .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          try {
            activity.startActivity(install);
          } catch (RuntimeException e) {
            // No installer to hand the package to: the choice is still reported.
          }
          if (listener != null) {
            listener.onButtonClick(1);
          }
        })
        .setNegativeButton("以后再说", (dialog, which) -> {
          if (listener != null) {
            listener.onButtonClick(0);
          }
        })
        .show();
    return 1;
  }

  private static File findUninstalledApk(Context context) {
    File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    File[] files = dir != null ? dir.listFiles() : null;
    if (files == null) {
      return null;
    }
    PackageManager pm = context.getPackageManager();
    for (File file : files) {
      if (!file.isFile() || !file.getName().endsWith(".apk")) {
        continue;
      }
      PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
      if (info == null) {
        continue;
      }
      try {
        pm.getPackageInfo(info.packageName, 0);
      } catch (PackageManager.NameNotFoundException notInstalled) {
        return file;
      }
    }
    return null;
  }
}
