/*
 * Sends the purchase and global-user requests of the in-app buying feature. Each public method
 * builds a JSON body and resolves its path through the inherited getUrl. It then hands body, URL
 * and the caller's Volley listeners to RequestBuilder and fires the request. Nothing is returned;
 * results arrive only through the listeners. getHost and getFunName supply the service host and
 * name to the base class. A JSONException while filling the body is swallowed, so the request is
 * still sent with whatever fields were set.
 */
package com.xm.ark.support.functions.innerbuy;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class InnerBuyModel extends BaseNetService {

    /**
     * 添加订单
     */
    private static final String PATH_ADD_ORDER = "/api/purchase/addOrder";

    /**
     * 获取商品列表
     */
    private static final String PATH_GOODS_LIST = "/api/purchase/goodsList";

    /**
     * 获取订单列表
     */
    private static final String PATH_ORDER_LIST = "/api/purchase/orderList";

    /**
     * 查询支付订单状态
     */
    private static final String PATH_ORDER_QUERY = "/api/purchase/orderquery";

    /**
     * 添加签约订单
     */
    private static final String PATH_SIGN_ORDER = "/api/purchase/signOrder";

    /**
     * 查询全局用户
     */
    private static final String PATH_GLOBAL_USER_GET = "/api/globalUser/get";

    /**
     * 绑定全局用户手机号
     */
    private static final String PATH_GLOBAL_USER_BIND_PHONE = "/api/globalUser/bindPhone";

    /**
     * Protected, so it is created within this package or by subclasses; the context goes to
     * BaseNetService, whose mContext the requests use.
     */
    protected InnerBuyModel(Context context) {
        super(context);
    }

    /**
     * 绑定手机到全局用户
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void bindPhoneToGlobalUser(String phone, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = getUrl(PATH_GLOBAL_USER_BIND_PHONE);
        JSONObject jsonObject = new JSONObject();
        try {
            // Not validated here; InnerBuyPresenter rejects an empty phone before calling.
            jsonObject.put("phone", phone);
        } catch (JSONException e) {
        }
        RequestBuilder builder = (RequestBuilder) RequestBuilder.builder(mContext)
                .url(url)
                .requestData(jsonObject)
                .success(listener)
                .fail(errorListener)
                .method(1)
                .build();
        builder.request();
    }

    /**
     * 获取全局用户
     *
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void getGlobalUser(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = getUrl(PATH_GLOBAL_USER_GET);
        // An empty object is sent as the body, unlike queryCommodityList and queryOrderStatus,
        // which send null when their argument is empty.
        JSONObject jsonObject = new JSONObject();
        RequestBuilder builder = (RequestBuilder) RequestBuilder.builder(mContext)
                .url(url)
                .requestData(jsonObject)
                .success(listener)
                .fail(errorListener)
                .method(1)
                .build();
        builder.request();
    }

    /**
     * Service name handed to BaseNetService.
     */
    @Override
    protected String getFunName() {
        return "commerce_pay_service";
    }

    /**
     * The host is read from NetParams on each call, so it follows the current NetParams setting.
     */
    @Override
    protected String getHost() {
        return NetParams.getCommerceShareUrl();
    }

    /**
     * 用商品下单
     *
     * @param identifier    用户自身业务中的唯一识别码
     * @param commodityId   商品序列号
     * @param commoditNum   商品购买数量
     * @param listener      response listener
     * @param errorListener error listener
     */
    public void orderWithCommodity(String identifier, String commodityId, int commoditNum, int type, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = getUrl(PATH_ADD_ORDER);
        JSONObject jsonObject = new JSONObject();
        try {
            // identifier is omitted when empty, so the server receives no key rather than an empty
            // string.
            if (!TextUtils.isEmpty(identifier)) {
                jsonObject.put("identifier", identifier);
            }
            jsonObject.put("commodityId", commodityId);
            jsonObject.put("commoditNum", commoditNum);
            // type carries the pay type; InnerBuyPresenter passes 1 or 2 after mapping 0 to 1.
            jsonObject.put("type", type);
        } catch (JSONException e) {
            //ignore
        }
        RequestBuilder builder = (RequestBuilder) RequestBuilder.builder(mContext)
                .url(url)
                .requestData(jsonObject)
                .success(listener)
                .fail(errorListener)
                .method(1)
                .build();
        builder.request();

    }


    public void queryCommodityList(String commodityProperty, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = getUrl(PATH_GOODS_LIST);
        // The body stays null when no property is given; for example, queryCommodityList(null,
        // ...) posts no filter at all.
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(commodityProperty)) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("commodityProperty", commodityProperty);
            } catch (JSONException e) {
                //ignore
            }
        }
        RequestBuilder builder = (RequestBuilder) RequestBuilder.builder(mContext)
                .url(url)
                .requestData(jsonObject)
                .success(listener)
                .fail(errorListener)
                .method(1)
                .build();
        builder.request();
    }

    /**
     * identifier is the caller-side user id; when it is empty the body is an empty object.
     */
    public void queryOrderHistoryList(String identifier, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = getUrl(PATH_ORDER_LIST);
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(identifier)) {
                jsonObject.put("identifier", identifier);
            }
        } catch (JSONException e) {
            //ignore
        }
        RequestBuilder builder = (RequestBuilder) RequestBuilder.builder(mContext)
                .url(url)
                .requestData(jsonObject)
                .success(listener)
                .fail(errorListener)
                .method(1)
                .build();
        builder.request();

    }

    public void queryOrderStatus(String orderId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = getUrl(PATH_ORDER_QUERY);
        // An empty orderId leaves the body null, so the query still goes out without an order id.
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(orderId)) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("orderId", orderId);
            } catch (JSONException e) {
                //ignore
            }
        }
        RequestBuilder builder = (RequestBuilder) RequestBuilder.builder(mContext)
                .url(url)
                .requestData(jsonObject)
                .success(listener)
                .fail(errorListener)
                .method(1)
                .build();
        builder.request();
    }


    public void subscribeWithCommodity(String identifier, String commodityId, int signType, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = getUrl(PATH_SIGN_ORDER);
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(identifier)) {
                jsonObject.put("identifier", identifier);
            }
            jsonObject.put("commodityId", commodityId);
            // The signType argument is sent as type, while the signType field is fixed to 1; for
            // example, subscribeWithCommodity(id, c, 2, ...) posts type 2 and signType 1.
            jsonObject.put("type", signType);
            jsonObject.put("signType", 1);

        } catch (JSONException e) {
            //ignore
        }
        RequestBuilder builder = (RequestBuilder) RequestBuilder.builder(mContext)
                .url(url)
                .requestData(jsonObject)
                .success(listener)
                .fail(errorListener)
                .method(1)
                .build();
        builder.request();
    }
}
