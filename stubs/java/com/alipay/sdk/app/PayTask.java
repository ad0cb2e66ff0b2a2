/*
 * Stand-in for the Alipay SDK's payment task (the Alipay SDK is not served by any registry reached
 * here). payV2 blocks like the real call and answers the result map (resultStatus, memo, result).
 * There is no Alipay client here to pay with, so it answers unpaid ("4000") unless a test's own
 * call of answerNextWith gave the answer for the next call.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

  private static Map<String, String> nextAnswer;

  public PayTask(Activity activity) {
  }

  /** Test seam: the answer of the next payV2 call (used once). */
  public static synchronized void answerNextWith(Map<String, String> answer) {
    nextAnswer = answer == null ? null : new HashMap<>(answer);
  }

  private static synchronized Map<String, String> takeNextAnswer() {
    Map<String, String> answer = nextAnswer;
    nextAnswer = null;
    return answer;
  }

  /**
   * Returns at once here; the real payV2 waits until the payment flow ends.
   */
  public Map<String, String> payV2(String orderInfo, boolean showLoading) {
    Map<String, String> answer = takeNextAnswer();
    if (answer != null) {
      return answer;
    }
    Map<String, String> result = new HashMap<>();
    result.put("resultStatus", "4000");
    result.put("memo", TextUtils.isEmpty(orderInfo) ? "订单参数为空" : "支付宝不可用");
    result.put("result", "");
    return result;
  }
}
