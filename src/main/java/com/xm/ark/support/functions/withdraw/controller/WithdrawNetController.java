/*
 * Builds small JSON bodies for the withdrawal endpoints and sends each through the request builder
 * inherited from BaseNetService, passing the caller's listeners straight through. withDraw
 * resolves its URL with getUrl. The page and apply calls build theirs from the commerce share URL
 * with the "commerce_pay_service" service name and an INetPath path. Any exception while building
 * or sending is caught and printed, and withDraw also logs it, so in that case the caller's
 * listeners may never be called.
 */
package com.xm.ark.support.functions.withdraw.controller;

import android.content.Context;

import com.android.volley.Response;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.support.functions.withdraw.data.IWithdrawConstants.INetPath;

import org.json.JSONObject;

public class WithdrawNetController extends BaseNetService {

    private static final String TAG = "WithdrawNetController";

    @Override
    protected String getFunName() {
        // The name the base service works with. The commerce calls below pass their own service
        // name to buildUrl rather than this one.
        return "scenead_core_service";
    }

    public WithdrawNetController(Context mContext) {
        super(mContext);
    }


    /**
     * 积分提现接口 V2
     * <p>
     * /api/pointsWithdraw/pageV2
     * <p>
     * 查看所有的提现列表
     */
    public void pointsAllWithdrawPage(String sysCode, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        // Identical to pointsWithdrawPage except for the path: POINTS_WITHDRAW_PAGE2 here,
        // POINTS_WITHDRAW_PAGE there.
        String url = NetParams.buildUrl(NetParams.getCommerceShareUrl(), "commerce_pay_service", INetPath.POINTS_WITHDRAW_PAGE2);

        try {
            JSONObject json = new JSONObject();
            // sysCode is the only body field. With a null sysCode, org.json's put leaves the key
            // out, so the body is "{}".
            json.put("sysCode", sysCode);

            requestBuilder()
                    .setUrl(url)
                    .setData(json)
                    .setResponseListener(responseListener)
                    .setErrorListener(errorListener)
                    .setMethod(1)
                    .build()
                    .send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 积分提现接口
     * <p>
     * /api/pointsWithdraw/page
     * <p>
     * 查看所有提现列表
     */
    public void pointsWithdrawPage(String sysCode, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        String url = NetParams.buildUrl(NetParams.getCommerceShareUrl(), "commerce_pay_service", INetPath.POINTS_WITHDRAW_PAGE);
        try {
            JSONObject json = new JSONObject();
            json.put("sysCode", sysCode);

            requestBuilder()
                    .setUrl(url)
                    .setData(json)
                    .setResponseListener(responseListener)
                    .setErrorListener(errorListener)
                    .setMethod(1)
                    .build()
                    .send();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The body carries only the access token. This is the only request here that calls setFlags(1)
     * and the only one that resolves its URL through getUrl.
     */
    public void withDraw(String accessToken, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        String url = getUrl(INetPath.WITHDRAW);
        try {
            JSONObject json = new JSONObject();
            json.put("accessToken", accessToken);

            requestBuilder()
                    .setUrl(url)
                    .setData(json)
                    .setResponseListener(responseListener)
                    .setErrorListener(errorListener)
                    .setMethod(1)
                    .setFlags(1)
                    .build()
                    .send();
        } catch (Exception e) {
            // Unlike the other methods, a failure here is also written through LogUtils under TAG.
            LogUtils.loge(TAG, e);
            e.printStackTrace();
        }
    }

    /**
     * @param pointsWithdrawId  积分提现id
     */
    public void withdrawApplyWithdrawId(String sysCode, String pointsWithdrawId,
                                        Response.Listener<JSONObject> responseListener,
                                        Response.ErrorListener errorListener) {
        // This overload sends the same endpoint and body as the accountType overload below, minus
        // the accountType field.
        String url = NetParams.buildUrl(NetParams.getCommerceShareUrl(), "commerce_pay_service", INetPath.POINTS_WITHDRAW_WITH_DRAW_APPLY);
        try {
            JSONObject json = new JSONObject();
            json.put("sysCode", sysCode);
            json.put("pointsWithdrawId", pointsWithdrawId);

            requestBuilder()
                    .setUrl(url)
                    .setData(json)
                    .setResponseListener(responseListener)
                    .setErrorListener(errorListener)
                    .setMethod(1)
                    .build()
                    .send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提现申请接口
     *
     * @param pointsWithdrawId 积分提现id
     */
    public void withdrawApplyWithdrawId(int accountType, String sysCode, String pointsWithdrawId,
                                        Response.Listener<JSONObject> responseListener,
                                        Response.ErrorListener errorListener) {
        String url = NetParams.buildUrl(NetParams.getCommerceShareUrl(), "commerce_pay_service",
                INetPath.POINTS_WITHDRAW_WITH_DRAW_APPLY);
        try {
            JSONObject json = new JSONObject();
            json.put("sysCode", sysCode);
            json.put("pointsWithdrawId", pointsWithdrawId);
            // accountType goes into the body as a JSON number, next to the two string fields.
            json.put("accountType", accountType);

            requestBuilder()
                    .setUrl(url)
                    .setData(json)
                    .setResponseListener(responseListener)
                    .setErrorListener(errorListener)
                    .setMethod(1)
                    .build()
                    .send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
