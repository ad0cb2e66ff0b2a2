/*
 * Not outside code: a helper shared by the GDT ad stand-ins in stubs/java (interstitial, express,
 * reward video, splash, banner). One ad request: checks it can be answered (SDK initialised, position id given), gives
 * the loaded ad's extra facts and logs the bidding notices sent for it.
 */
package standin.ads;

import android.text.TextUtils;
import android.util.Log;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GdtAdRequest {

  private static final String TAG = "GDTStandIn";
  private static final int ERROR_NOT_INITIALIZED = 2001;
  private static final int ERROR_NO_POS_ID = 4001;

  private final String posId;
  private final String token;
  private String requestId;

  public GdtAdRequest(String posId, String token) {
    this.posId = posId;
    this.token = token;
  }

  /** Null when the request can be answered, else the error to answer. */
  public AdError check() {
    if (!GDTAdSdk.isInitialized()) {
      return new AdError(ERROR_NOT_INITIALIZED, "SDK not initialized");
    }
    if (TextUtils.isEmpty(posId)) {
      return new AdError(ERROR_NO_POS_ID, "posId is empty");
    }
    return null;
  }

  /** Marks the request answered with an ad (a new request id). */
  public void answered() {
    requestId = UUID.randomUUID().toString();
  }

  public boolean isAnswered() {
    return requestId != null;
  }

  public boolean isBidding() {
    return !TextUtils.isEmpty(token);
  }

  /** What the placeholder shows of the request. */
  public String describe() {
    return "广告位 " + posId + (isBidding() ? "（竞价）" : "");
  }

  /** The loaded ad's request id, position id and whether it was a bid load; empty before. */
  public Map<String, Object> extraInfo() {
    Map<String, Object> info = new HashMap<>();
    if (requestId != null) {
      info.put("request_id", requestId);
      info.put("pos_id", posId);
      info.put("bidding", isBidding());
    }
    return info;
  }

  public void logWin(int price) {
    Log.i(TAG, "win notification, pos " + posId + ", price " + price);
  }

  public void logLoss(int price, int reason, String adnId) {
    Log.i(TAG, "loss notification, pos " + posId + ", price " + price + ", reason " + reason
        + ", adn " + adnId);
  }
}
