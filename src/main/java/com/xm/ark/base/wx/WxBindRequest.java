/*
 * Sends the WeChat binding call to the account service. bindWeixin packs the user fields into a
 * JSON body and sends it with the request builder from BaseNetService, while the overrides choose
 * the base URL and the function name.
 */
package com.xm.ark.base.wx;

import android.content.Context;

import com.android.volley.Response;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;

import org.json.JSONObject;

public class WxBindRequest extends BaseNetService {

    private static final String bindWeixinPath = "/api/account/bindWeixin";

    protected WxBindRequest(Context context) {
        super(context);
    }

    public void bindWeixin(String iconUrl, String nickName, String openId, String unionId, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        // If putting a field fails, the exception is printed and the request is still sent with
        // whatever params holds at that point.
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("headImgUrl", iconUrl);

            params.put("nickName", nickName);

            params.put("openId", openId);
            params.put("unionId", unionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = getUrl(bindWeixinPath);
        // Method 1 is POST in Volley's Request.Method numbering; success receives the raw
        // JSONObject and fail receives the error.
        requestBuilder()
                .url(url)
                .requestData(params)
                .success(response)
                .fail(errorListener)
                .method(1)
                .build()
                .request();
    }

    @Override
    protected String getUrl(String path, String queryStr) {
        return NetParams.buildUrl(NetParams.getCommerceShareUrl(), path, queryStr);
    }

    @Override
    protected String getFunName() {
        return "commerce_distributed_service";
    }
}
