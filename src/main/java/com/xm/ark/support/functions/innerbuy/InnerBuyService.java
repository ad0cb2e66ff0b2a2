/*
 * Exposes in-app purchase operations (binding a phone to the global user, reading and setting the
 * user id, listing commodities, placing and subscribing orders, and querying order status and
 * history) by forwarding every call unchanged to an InnerBuyPresenter. The presenter is only
 * created in init, so init must run before any other method, or the forwarding calls dereference a
 * null field. Results and errors reach callers only through the callbacks they pass in; nothing
 * here returns data except getUserId.
 */
package com.xm.ark.support.functions.innerbuy;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.Keep;

import com.xm.ark.base.services.IInnerBuyService;
import com.xm.ark.base.services.function.FunctionInnerBuy;
import com.xm.ark.base.services.function.common.CallBackErrorListener;
import com.xm.ark.base.services.function.common.CallBackListener;

import org.json.JSONArray;

import unnamed.ArkBaseService;

/**
 * 内部购买服务类
 */
@Keep
public final class InnerBuyService extends ArkBaseService implements IInnerBuyService {
    /**
     * Created once in init from the Application. It stays null until then, and every delegating
     * method below reads it.
     */
    private InnerBuyPresenter innerBuyPresenter;

    @Override
    public void bindPhoneToGlobalUser(String phone, CallBackListener<String> callBackListener, CallBackErrorListener errorListener) {
        innerBuyPresenter.bindPhoneToGlobalUser(phone, callBackListener, errorListener);
    }

    @Override
    public void getGlobalUser(CallBackListener<FunctionInnerBuy.GlobalUser> callBackListener) {
        innerBuyPresenter.getGlobalUser(callBackListener);
    }

    @Override
    public String getUserId() {
        return innerBuyPresenter.getUserId();
    }

    @Override
    public void init(Application application) {
        // The base service is initialised first, and the presenter is built afterwards from the
        // same Application.
        super.init(application);
        innerBuyPresenter = new InnerBuyPresenter(application);
    }

    @Override
    public void orderWithCommodity(FunctionInnerBuy.OrderConfig config, CallBackListener<FunctionInnerBuy.OrderResult> callBackListener, CallBackErrorListener errorListener) {
        innerBuyPresenter.orderWithCommodity(config, callBackListener, errorListener);
    }

    @Override
    public void queryCommodityList(@FunctionInnerBuy.CommodityType String targetCommodityType, CallBackListener<JSONArray> callBackListener, CallBackErrorListener errorListener) {
        innerBuyPresenter.queryCommodityList(targetCommodityType, callBackListener, errorListener);
    }

    @Override
    public void queryOrderHistoryList(CallBackListener<JSONArray> callBackListener, CallBackErrorListener errorListener) {
        innerBuyPresenter.queryOrderHistoryList(callBackListener, errorListener);
    }

    @Override
    public void queryOrderStatus(String orderId, CallBackListener<FunctionInnerBuy.OrderStatus> callBackListener, CallBackErrorListener errorListener) {
        innerBuyPresenter.queryOrderStatus(orderId, callBackListener, errorListener);
    }

    @Override
    public void setUserId(String idStr) {
        innerBuyPresenter.setUserId(idStr);
    }

    @Override
    public void subscribeCommodityByAlipay(FunctionInnerBuy.OrderConfig config, CallBackListener<FunctionInnerBuy.OrderResult> callBackListener, CallBackErrorListener errorListener) {
        innerBuyPresenter.subscribeCommodityByAlipay(config, callBackListener, errorListener);
    }

    /**
     * This overload also passes an Activity and an int type straight through. What the type
     * selects is decided by the presenter, not here.
     */
    @Override
    public void orderWithCommodity(Activity activity,int type, FunctionInnerBuy.OrderConfig config, CallBackListener<FunctionInnerBuy.OrderResult> callBackListener, CallBackErrorListener errorListener) {
        innerBuyPresenter.orderWithCommodity(activity,type, config, callBackListener, errorListener);
    }

    /**
     * This overload takes no commodity type, unlike the one above. Filtering, if any, is left to
     * the presenter.
     */
    @Override
    public void queryCommodityList(CallBackListener<JSONArray> callBackListener, CallBackErrorListener errorListener) {
        innerBuyPresenter.queryCommodityList(callBackListener, errorListener);
    }
}
