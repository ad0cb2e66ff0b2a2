/*
 * Stand-in for the SDK's back end (config, attribution, statistics, sign-in, withdraw, purchase):
 * a small HTTP server on a free loopback port. The SDK reaches it through its dev net mode (plain
 * http hosts) and the JVM's http.proxyHost/http.proxyPort, which start() points here. Each path is
 * answered from the data file stubs/backend/data/<path with '/' as '_'>.json, or {} where there is
 * none; protobuf paths (/api/pb/...) get the NetProtobuf.Response envelope around the message the
 * caller parses, filled from that data file. A rule list request is answered from the file named
 * for its position (<path>_<position>.json) when there is one. Coins, points, the points withdraw
 * apply and orders are answered from what the stand-in keeps: a balance per user (the userId of the
 * phead header; points per credit type) that add and subtract change and that a subtract or withdraw
 * larger than it leaves as it is (refused), and the orders as added (unpaid), answered by the id asked,
 * each with the pay info of its type (WeChat pay parameters for type 1, an Alipay order string else).
 * Every request is kept so that a run can read it, and a run may set its own answer for a path
 * (answers).
 */
package standin.backend;

import com.google.protobuf.Message;
import com.googlecode.protobuf.format.JsonFormat;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xm.ark.adcore.ad.data.pb.AdAutoStrategyProto;
import com.xm.ark.adcore.ad.data.pb.AdConfigProto;
import com.xm.ark.adcore.ad.data.pb.GlobalConfigBeanPb;
import com.xm.ark.base.net.proto.bean.NetProtobuf;
import com.xm.ark.encode.AESUtils;
import com.xm.ark.gdtcore.bidding.pb.GDTS2SBiddingBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackEnd {

    /** One request as the stand-in received it. */
    public static class Received {
        public final String method;
        public final String path;
        public final String header;
        public final byte[] body;

        Received(String method, String path, String header, byte[] body) {
            this.method = method;
            this.path = path;
            this.header = header;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static final Path DATA = Paths.get("stubs", "backend", "data");

    public final List<Received> received = new CopyOnWriteArrayList<>();
    /** Answers a run sets for a path suffix; they come before the data files. */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    /** Coins and points: {balance, all ever gained} by "coin/user" or "points/user/credit type". */
    private final Map<String, double[]> balances = new HashMap<>();
    /** The orders as added, by id. */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private HttpServer server;

    /** Starts on a free loopback port and points the JVM's http proxy at it. */
    public BackEnd start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** The requests received so far whose path ends with the given suffix. */
    public List<Received> to(String pathSuffix) {
        List<Received> found = new CopyOnWriteArrayList<>();
        for (Received r : received) {
            if (r.path.endsWith(pathSuffix)) {
                found.add(r);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null) {
            header = exchange.getRequestHeaders().getFirst("phead");
        }
        received.add(new Received(exchange.getRequestMethod(), path, header, body));
        byte[] answer;
        String type;
        int status = 200;
        Message.Builder message = protobufAnswer(path);
        if (message != null) {
            String data = read(path, body);
            if (data != null) {
                new JsonFormat().merge(data, com.google.protobuf.ExtensionRegistry.getEmptyRegistry(), message);
            }
            answer = NetProtobuf.Response.newBuilder().setCode(0).setMsg("")
                    .setData(message.build().toByteString()).build().toByteArray();
            type = "application/x-protobuf";
        } else {
            JSONObject kept = keep(path, header, body);
            String data = kept != null ? kept.toString() : read(path);
            answer = (data != null ? data : "{}").getBytes(StandardCharsets.UTF_8);
            type = "application/json;charset=UTF-8";
            // CoinProvider takes any points answer as the bean: a refusal reaches it as an http error.
            if (path.contains("/api/points/") && kept != null && kept.has("code")) {
                status = 400;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The answer of a path whose state the stand-in keeps, or null for the other paths. */
    private JSONObject keep(String path, String header, byte[] body) throws IOException {
        String action = path.substring(path.indexOf("/api/") + 5);
        if (!action.matches("(coin|points)/(add|subtract|userInfo)|pointsWithdraw/withdrawApply"
                + "|purchase/(addOrder|orderquery|orderList)")) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("data");
            String user = new JSONObject(header).optString("userId");
            double amount = action.endsWith("subtract") ? -data.optDouble("coin", 0) : data.optDouble("coin", 0);
            switch (action) {
                case "coin/add":
                case "coin/subtract":
                case "coin/userInfo": {
                    double[] coin = move("coin/" + user, amount);
                    if (coin == null) {
                        return new JSONObject().put("code", 1001).put("msg", "金币不足");
                    }
                    JSONObject userCoin = new JSONObject().put("coin", (int) coin[0]).put("totalCoin", (int) coin[1]);
                    return new JSONObject().put("code", 0).put("msg", "").put("data", new JSONObject()
                            .put("userCoin", userCoin).put("awardCoin", action.endsWith("add") ? (int) amount : 0));
                }
                case "points/add":
                case "points/subtract":
                case "points/userInfo": {
                    String creditType = data.optString("creditType", data.optString("creditTypeList"));
                    double[] points = move("points/" + user + "/" + creditType, amount);
                    if (points == null) {
                        return new JSONObject().put("code", 1001).put("msg", "积分不足");
                    }
                    return new JSONObject().put("userId", user).put("creditType", creditType)
                            .put("coin", Math.abs(amount)).put("balance", points[0]).put("totalCoin", points[1]);
                }
                case "pointsWithdraw/withdrawApply": {
                    double cost = Double.MAX_VALUE;
                    JSONArray list = new JSONObject(read("/commerce_pay_service/api/pointsWithdraw/page"))
                            .getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        if (list.getJSONObject(i).getString("id").equals(data.getString("pointsWithdrawId"))) {
                            cost = list.getJSONObject(i).getDouble("coin");
                        }
                    }
                    return move("points/" + user + "/" + data.getString("sysCode"), -cost) != null
                            ? new JSONObject().put("code", 0).put("msg", "申请成功")
                            : new JSONObject().put("code", 1001).put("msg", "积分不足");
                }
                case "purchase/addOrder": {
                    String id = "o-" + (orders.size() + 1);
                    orders.put(id, data.put("orderId", id).put("status", 0));
                    String payInfo = data.optInt("type") == 1 ? new JSONObject().put("appid", "wx0000000000000000")
                            .put("partnerId", "1900000000").put("prepayId", "wx-prepay-" + id).put("package", "Sign=WXPay")
                            .put("nonceStr", id).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                            .put("sign", Integer.toHexString(id.hashCode())).toString()
                            : "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=" + id;
                    return new JSONObject().put("orderId", id).put("signs", AESUtils.encrypt(payInfo));
                }
                case "purchase/orderquery":
                    return orders.get(data.optString("orderId"));
                default: { // purchase/orderList
                    JSONArray list = new JSONArray();
                    for (JSONObject order : orders.values()) {
                        if (order.optString("identifier").equals(data.optString("identifier"))) {
                            list.put(order);
                        }
                    }
                    return new JSONObject().put("purchaseOrders", list);
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** The balance moved by amount, or null (left as it is) when it holds less than a negative amount takes. */
    private double[] move(String key, double amount) {
        double[] balance = balances.computeIfAbsent(key, k -> new double[2]);
        if (balance[0] + amount < 0) {
            return null;
        }
        balance[0] += amount;
        balance[1] += Math.max(amount, 0);
        return balance;
    }

    /** The message a protobuf path's caller parses, or null for a JSON path. */
    private static Message.Builder protobufAnswer(String path) {
        if (path.endsWith("/api/pb/globalConfig")) {
            return GlobalConfigBeanPb.Resp.newBuilder();
        } else if (path.endsWith("/api/pb/autoStrategyList")) {
            return AdAutoStrategyProto.AdAutoStrategyResponse.newBuilder();
        } else if (path.endsWith("/api/pb/ruleList") || path.endsWith("/api/pb/groupRuleList")) {
            return AdConfigProto.AdConfigResp.newBuilder();
        } else if (path.endsWith("/api/pb/gdt")) {
            return GDTS2SBiddingBean.Resp.newBuilder();
        }
        return null;
    }

    /** The data file for the request's position where the path has one, else the path's file. */
    private String read(String path, byte[] body) throws IOException {
        if (path.endsWith("/api/pb/ruleList") || path.endsWith("/api/pb/groupRuleList")) {
            String data = read(path + "_" + AdConfigProto.AdConfigRequest.parseFrom(body).getPosition());
            if (data != null) {
                return data;
            }
        }
        return read(path);
    }

    private String read(String path) throws IOException {
        for (Map.Entry<String, String> answer : answers.entrySet()) {
            if (path.endsWith(answer.getKey())) {
                return answer.getValue();
            }
        }
        Path file = DATA.resolve(path.replaceAll("^/+", "").replace('/', '_') + ".json");
        return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
    }
}
