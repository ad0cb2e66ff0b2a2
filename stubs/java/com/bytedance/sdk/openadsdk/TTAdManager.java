/*
 * Stand-in for the CSJ (Pangle) ad SDK's ad manager (the CSJ SDK is not served by any registry
 * reached here). createAdNative makes a loader for a context; getBiddingToken builds the token of
 * a server-side bid from the request (code id, ad type, express or not, a nonce), or null for a
 * request without a code id.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public class TTAdManager {

  TTAdManager() {
  }

  public TTAdNative createAdNative(Context context) {
    return new TTAdNative(context);
  }

  public String getBiddingToken(AdSlot adSlot, boolean isExpress, int adType) {
    if (adSlot == null || TextUtils.isEmpty(adSlot.getCodeId())) {
      return null;
    }
    JSONObject token = new JSONObject();
    try {
      token.put("codeId", adSlot.getCodeId());
      token.put("adType", adType);
      token.put("express", isExpress);
      token.put("nonce", UUID.randomUUID().toString());
    } catch (JSONException e) {
      return null;
    }
    return Base64.getUrlEncoder().withoutPadding()
        .encodeToString(token.toString().getBytes(StandardCharsets.UTF_8));
  }
}
