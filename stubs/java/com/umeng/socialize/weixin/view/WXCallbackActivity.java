/*
 * Stand-in for umeng's WeChat callback activity (umeng is not served by any registry reached
 * here): takes the intent WeChat sends to <appId>.wxapi.WXEntryActivity, keeps it and closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handleIntent(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    handleIntent(intent);
  }

  protected void handleIntent(Intent intent) {
    // Only finishes; umeng's first passes the intent to WeChat.
    finish();
  }
}
