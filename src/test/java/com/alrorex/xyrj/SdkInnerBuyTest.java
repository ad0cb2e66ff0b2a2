package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.services.function.FunctionInnerBuy;
import com.xm.ark.base.services.function.common.CommonResp;
import com.xm.ark.support.functions.innerbuy.InnerBuyService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.backend.BackEnd;

/** The inner buy service (goods, orders, order query, pay) against the back end's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkInnerBuyTest extends BackEndTest {

    /**
     * Returns the "data" object of the latest request to the path. It throws
     * IndexOutOfBoundsException if nothing was sent there.
     */
    static JSONObject data(String pathSuffix) throws Exception {
        List<BackEnd.Received> sent = backEnd.to(pathSuffix);
        return new JSONObject(sent.get(sent.size() - 1).text()).getJSONObject("data");
    }

    @Test
    public void goodsComeFromTheBackEnd() throws Exception {
        AppTest.launch();
        FunctionInnerBuy innerBuy = SceneAdSdk.getInnerBuyService();
        assertTrue(innerBuy instanceof InnerBuyService);
        // The callbacks may run on other threads, so the lists are CopyOnWriteArrayList.
        List<JSONArray> goods = new CopyOnWriteArrayList<>();
        List<CommonResp> errors = new CopyOnWriteArrayList<>();

        innerBuy.queryCommodityList("vip", goods::add, errors::add);
        AppTest.idleUntil(() -> goods.size() == 1);
        assertEquals("vip-month", goods.get(0).getJSONObject(0).getString("commodityId"));
        assertEquals("vip", data("/commerce_pay_service/api/purchase/goodsList").getString("commodityProperty"));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void anAddedOrderIsListedAndAnsweredUnpaidAndPaidOnlyWhenThePayResultSaysSo() throws Exception {
        AppCompatActivity main = AppTest.launch();
        FunctionInnerBuy innerBuy = SceneAdSdk.getInnerBuyService();
        // The user id goes out as "identifier" in the orderList request.
        innerBuy.setUserId("user-18");
        List<Object> results = new CopyOnWriteArrayList<>();
        List<FunctionInnerBuy.OrderResult> paid = new CopyOnWriteArrayList<>();
        List<CommonResp> errors = new CopyOnWriteArrayList<>();
        FunctionInnerBuy.OrderConfig vip = new FunctionInnerBuy.OrderConfig("vip-month", 1);

        // The order is placed, the decrypted pay info goes to Alipay, which here answers unpaid.
        innerBuy.orderWithCommodity(main, 2, vip, paid::add, errors::add);
        // With no answer queued, Alipay here reports the order unpaid: error 4000 with this
        // message, and nothing reaches the paid callback.
        AppTest.idleUntil(() -> !errors.isEmpty());
        assertEquals(4000, errors.get(0).getCode());
        assertEquals("支付宝不可用", errors.get(0).getMsg());
        assertTrue(paid.isEmpty());
        JSONObject order = data("/commerce_pay_service/api/purchase/addOrder");
        assertEquals("vip-month", order.getString("commodityId"));
        // The key is spelled "commoditNum" in the request.
        assertEquals(1, order.getInt("commoditNum"));
        assertEquals(2, order.getInt("type"));

        // The order is listed for its user and answered by its id, unpaid.
        innerBuy.queryOrderHistoryList(results::add, errors::add);
        AppTest.idleUntil(() -> results.size() == 1);
        JSONArray orders = (JSONArray) results.get(0);
        assertEquals(1, orders.length());
        assertEquals("user-18", data("/commerce_pay_service/api/purchase/orderList").getString("identifier"));
        String orderId = orders.getJSONObject(0).getString("orderId");
        innerBuy.queryOrderStatus(orderId, results::add, errors::add);
        AppTest.idleUntil(() -> results.size() == 2);
        FunctionInnerBuy.OrderStatus state = (FunctionInnerBuy.OrderStatus) results.get(1);
        assertEquals(orderId, state.getOrderId());
        // Status 0 is unpaid.
        assertEquals(0, state.getStatus());

        // A pay type other than 0, 1 and 2 is refused before any order is placed.
        innerBuy.orderWithCommodity(main, 3, vip, paid::add, errors::add);
        // This is checked without idling: an unknown pay type is refused synchronously, and no
        // addOrder is sent.
        assertEquals("支付方式不对", errors.get(1).getMsg());
        assertEquals(1, backEnd.to("/commerce_pay_service/api/purchase/addOrder").size());

        // Queues a resultStatus of 9000 for the next pay, which the service takes as paid.
        PayTask.answerNextWith(Map.of("resultStatus", "9000", "memo", "", "result", ""));
        innerBuy.orderWithCommodity(main, 2, vip, paid::add, errors::add);
        AppTest.idleUntil(() -> !paid.isEmpty());
        // The refused type 3 added no order, so this is the back end's second order.
        assertEquals("o-2", paid.get(0).getOrderId()); // the second order the back end added
        // A paid order adds no error, so the count stays at the two from before.
        assertEquals(2, errors.size());
        assertEquals(2, backEnd.to("/commerce_pay_service/api/purchase/addOrder").size());

        // A WeChat order (type 1, and type 0 as 1) reaches WeChat pay, which finds no WeChat here; both stay listed, unpaid.
        innerBuy.orderWithCommodity(main, 1, vip, paid::add, errors::add);
        innerBuy.orderWithCommodity(main, 0, vip, paid::add, errors::add);
        AppTest.idleUntil(() -> errors.size() == 4);
        for (CommonResp error : errors.subList(2, 4)) {
            assertEquals(2, error.getCode());
            assertEquals("支付失败，没有安装微信", error.getMsg());
        }
        // The last order was placed with type 0 and sent as type 1.
        assertEquals(1, data("/commerce_pay_service/api/purchase/addOrder").getInt("type"));
        innerBuy.queryOrderHistoryList(results::add, errors::add);
        AppTest.idleUntil(() -> results.size() == 3);
        orders = (JSONArray) results.get(2);
        // The list holds four orders: the unpaid Alipay one, the paid one and the two WeChat ones.
        // The last is unpaid.
        assertEquals(4, orders.length());
        assertEquals(0, orders.getJSONObject(3).getInt("status"));
        assertEquals(1, paid.size());
    }
}
