package com.xm.ark.base.services.function;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xm.ark.base.services.function.common.CallBackErrorListener;
import com.xm.ark.base.services.function.common.CallBackListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONArray;

/**
 * In-app purchase functions: goods, orders (WeChat / Alipay pay), order state, and the global
 * user the orders belong to.
 */
public interface FunctionInnerBuy {

    /**
     * The commodity property a goods query is filtered by, as the server names it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface CommodityType {
    }

    /**
     * type filters the goods by one commodity property. The overload below queries without a
     * filter.
     */
    void queryCommodityList(@CommodityType String type, @NonNull CallBackListener<JSONArray> successListener, @Nullable CallBackErrorListener errorListener);

    void queryCommodityList(@NonNull CallBackListener<JSONArray> successListener, @Nullable CallBackErrorListener errorListener);

    void queryOrderHistoryList(@NonNull CallBackListener<JSONArray> successListener, @Nullable CallBackErrorListener errorListener);

    /**
     * orderTraceId picks the order to look up, and the answer arrives as OrderStatus.
     */
    void queryOrderStatus(String orderTraceId, @NonNull CallBackListener<OrderStatus> successListener, @Nullable CallBackErrorListener errorListener);

    /**
     * @param type 1 WeChat pay, 2 Alipay (0 means WeChat)
     */
    void orderWithCommodity(@NonNull Activity activity, int type, @NonNull OrderConfig orderConfig, @NonNull CallBackListener<OrderResult> successListener, @Nullable CallBackErrorListener errorListener);

    /**
     * Takes no Activity and no pay type, unlike the overload above.
     */
    void orderWithCommodity(@NonNull OrderConfig orderConfig, @NonNull CallBackListener<OrderResult> successListener, @Nullable CallBackErrorListener errorListener);

    /**
     * Uses an Alipay subscription instead of a one-off order. The result also arrives as
     * OrderResult.
     */
    void subscribeCommodityByAlipay(@NonNull OrderConfig orderConfig, @NonNull CallBackListener<OrderResult> successListener, @Nullable CallBackErrorListener errorListener);

    /**
     * Holds the user id as a String, while GlobalUser keeps its id as a long.
     */
    void setUserId(String userId);

    String getUserId();

    /**
     * Takes only a success listener; no error callback can be given.
     */
    void getGlobalUser(@NonNull CallBackListener<GlobalUser> callBackListener);

    /**
     * phone must be non-null, and the answer is delivered as a String.
     */
    void bindPhoneToGlobalUser(@NonNull String phone, @NonNull CallBackListener<String> callBackListener, @Nullable CallBackErrorListener errorListener);

    /**
     * What to order: the commodity's id and how many.
     */
    class OrderConfig {
        /**
         * Null when built with the no-argument constructor.
         */
        private String commodityID;
        /**
         * The quantity to order. It is 0 when built with the no-argument constructor.
         */
        private int commodityNum;

        public OrderConfig() {
        }

        public OrderConfig(String commodityID, int commodityNum) {
            this.commodityID = commodityID;
            this.commodityNum = commodityNum;
        }

        public String getCommodityID() {
            return commodityID;
        }

        public void setCommodityID(String commodityID) {
            this.commodityID = commodityID;
        }

        public int getCommodityNum() {
            return commodityNum;
        }

        public void setCommodityNum(int commodityNum) {
            this.commodityNum = commodityNum;
        }
    }

    /**
     * A paid order.
     */
    class OrderResult {
        private String orderId;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }
    }

    /**
     * The state of an order as /api/purchase/orderquery answers it.
     */
    class OrderStatus {
        private String orderId;
        /**
         * The status value is kept as the server gives it, and this class gives its values no
         * names.
         */
        private int status;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * The account orders are made for, with its bound phone ("" when none).
     */
    class GlobalUser {
        /**
         * A long here, while FunctionInnerBuy.setUserId takes a String.
         */
        private long userId;
        /**
         * An empty string, not null, means no phone is bound, so test with isEmpty.
         */
        private String phone;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
