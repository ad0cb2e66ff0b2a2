/*
 * Exposes the coin and withdrawal features as static calls that hand every request, with its
 * success and error listeners, to the shared CoinProvider instance, and builds web-page requests
 * for the withdrawal screens. Results come back only through the listeners, never as return
 * values. The add and subtract calls turn a zero amount into null before forwarding. The two
 * launch methods assemble a nested JSON request, pass its text to SceneAdSdk.openWebPage, and
 * print and swallow any exception.
 */
package com.xm.ark.support.functions;

import android.content.Context;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.services.function.common.CallBackErrorListener;
import com.xm.ark.base.services.function.common.CallBackListener;
import com.xm.ark.base.services.function.common.CommonResp;
import com.xm.ark.support.functions.coin.CoinProvider;
import com.xm.ark.support.functions.coin.bean.CoinConfig;
import com.xm.ark.support.functions.coin.bean.OperateCoinInfo;
import com.xm.ark.support.functions.coin.bean.UserCoinInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunctionCoin {
    /**
     * The credit type list string is forwarded unchanged; the request itself is made by
     * CoinProvider, and the detail data arrives as a JSONArray on the success listener.
     */
    public static void getUserCoinDetailInfo(String creditTypeList, final CallBackListener<JSONArray> callBackListener,
            final CallBackErrorListener callBackErrorListener) {
        CoinProvider.getInstance().getUserCoinDetailInfo(creditTypeList,
                callBackListener, callBackErrorListener);
    }

    public static void addCoin(String action, int coinType, final double coinAmount,
            final CallBackListener<OperateCoinInfo> callBackListener,
            final CallBackErrorListener callBackErrorListener) {
        // An exact zero becomes null, so CoinProvider receives no amount rather than 0.0: for
        // example 0 forwards null while 2.5 forwards 2.5. Only exact equality counts, so a tiny
        // value such as 0.0001 is forwarded as given.
        if (coinAmount == 0) {
            CoinProvider.getInstance().addCoin(action, coinType, null, null,
                    callBackListener, callBackErrorListener);
        } else {
            CoinProvider.getInstance().addCoin(action, coinType, coinAmount, null,
                    callBackListener, callBackErrorListener);
        }
    }

    /**
     * Same zero-to-null rule as the overload above, but the remark is forwarded as given instead
     * of null.
     */
    public static void addCoin(String action, int coinType, final double coinAmount,String remark,
            final CallBackListener<OperateCoinInfo> callBackListener,
            final CallBackErrorListener callBackErrorListener) {
        if (coinAmount == 0) {
            CoinProvider.getInstance().addCoin(action, coinType, null, remark,
                    callBackListener, callBackErrorListener);
        } else {
            CoinProvider.getInstance().addCoin(action, coinType, coinAmount, remark,
                    callBackListener, callBackErrorListener);
        }
    }

    /**
     * Mirrors addCoin's zero-to-null rule; CoinProvider's subtractCoin takes no remark argument.
     */
    public static void subtractCoin(String action, int coinType, final double coinAmount,
            final CallBackListener<OperateCoinInfo> callBackListener,
            final CallBackErrorListener callBackErrorListener) {
        if (coinAmount == 0) {
            CoinProvider.getInstance().subtractCoin(action, coinType, null,
                    callBackListener, callBackErrorListener);
        } else {
            CoinProvider.getInstance().subtractCoin(action, coinType, coinAmount,
                    callBackListener, callBackErrorListener);
        }
    }

    public static void getUserCoinInfo(String creditTypeList, final CallBackListener<UserCoinInfo> callBackListener,
            final CallBackErrorListener callBackErrorListener) {
        CoinProvider.getInstance().getUserCoinInfo(creditTypeList,
                callBackListener, callBackErrorListener);
    }

    /**
     * Fetches the configuration for one credit type, while getCoinConfigList below takes no credit
     * type and yields a list.
     */
    public static void getCoinConfig(String creditType, final CallBackListener<CoinConfig> callBackListener,
            final CallBackErrorListener callBackErrorListener) {
        CoinProvider.getInstance().getCoinConfig(creditType, callBackListener, callBackErrorListener);
    }

    public static void getCoinConfigList(final CallBackListener<List<CoinConfig>> callBackListener,
            final CallBackErrorListener callBackErrorListener) {
        CoinProvider.getInstance().getCoinConfigList(callBackListener, callBackErrorListener);
    }

    public static void getWithdrawList(final String creditType, final CallBackListener<JSONArray> callBackListener,
            final CallBackErrorListener callBackErrorListener) {
        CoinProvider.getInstance().getWithdrawList(creditType, callBackListener, callBackErrorListener);
    }

    public static void getAllWithdrawList(final String creditType, final CallBackListener<JSONArray> callBackListener,
            final CallBackErrorListener callBackErrorListener) {
        CoinProvider.getInstance().getAllWithdrawList(creditType, callBackListener, callBackErrorListener);
    }

    /**
     * This overload names a concrete withdrawId plus an extra parameter string, while the next one
     * identifies the withdrawal by a type code instead.
     */
    public static void withdrawApplyWithdrawId(final int withdrawId, final String creditType, final String extraParam,
            final CallBackListener<CommonResp> callBackListener, final CallBackErrorListener callBackErrorListener) {
        CoinProvider.getInstance().withdrawApplyWithdrawId(withdrawId, creditType, extraParam,
                callBackListener, callBackErrorListener);
    }

    public static void withdrawApplyWithdrawId(final String creditType, final String withdrawTypeCode,
            final CallBackListener<CommonResp> callBackListener, final CallBackErrorListener callBackErrorListener) {
        CoinProvider.getInstance().withdrawApplyWithdrawId(creditType,
                withdrawTypeCode, callBackListener, callBackErrorListener);
    }

    public static void generateCoin(String creditType, int sourceId, final CallBackListener<JSONObject> callBackListener,
            final CallBackErrorListener callBackErrorListener) {
        CoinProvider.getInstance().generateCoin(creditType, sourceId, callBackListener, callBackErrorListener);
    }

    /**
     * Builds {"type":"webview","param":{"htmlUrl":...,"withHead":true}} and hands its text to the
     * SDK's web page opener.
     */
    public static void launchWithDrawActivity(Context context, String sysCode) {
        try {
            JSONObject param = new JSONObject();
            JSONObject param2 = new JSONObject();
            param.put("type", "webview");
            // The inner object is attached before it is filled; this works because org.json keeps
            // the object reference, so the puts below still appear in param.toString().
            param.put("param", param2);

            // sysCode is appended as given, so with sysCode abc the address ends in
            // point-system/withdraw?sysCode=abc after the commerce base URL.
            String url = NetParams.getCommerceUrl() + "scenead-frontend/point-system/withdraw?sysCode=" + sysCode;
            param2.put("htmlUrl", url);
            param2.put("withHead", true);
            SceneAdSdk.openWebPage(context, param.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as launchWithDrawActivity, but it targets the withdraw-modal page and
     * sets style 1 in place of withHead.
     */
    public static void launchWithDrawDialog(Context context, String sysCode) {
        try {
            JSONObject param = new JSONObject();
            JSONObject param2 = new JSONObject();
            param.put("type", "webview");
            param.put("param", param2);
            String url = NetParams.getCommerceUrl() + "scenead-frontend/point-system/withdraw-modal?sysCode=" + sysCode;
            param2.put("htmlUrl", url);
            param2.put("style", 1);
            SceneAdSdk.openWebPage(context, param.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
