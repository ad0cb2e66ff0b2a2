/*
 * Sends a server-to-server bid request for one ad slot and reports the bid response through a
 * ResultCallback. requestBid picks one of two paths from a shared-pool flag in AdConfigManager.
 * One path builds a protobuf request and posts it through ProtoNetRequest to the platform's own
 * service. The other path fills a GdtBidRequest object, serializes it to JSON, posts it on a
 * Volley queue straight to the bidding endpoint, and rebuilds a protobuf Resp from the JSON reply.
 * Both paths therefore hand callers the same GDTS2SBiddingBean.Resp type. The class is a
 * process-wide singleton bound to the SDK's application context.
 */
package unnamed;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.googlecode.protobuf.format.JsonFormat;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.RequestQueues;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.utils.StringUtils;
import com.xm.ark.base.utils.device.DeviceIdDigest;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.gdtcore.bidding.pb.GDTS2SBiddingBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BiddingAdRequester extends BaseNetService {

    /**
     * The holder class is only loaded on first access, so the instance is created lazily, and JVM
     * class initialization makes that creation happen once even across threads.
     */
    public static BiddingAdRequester getInstance() {
        return BiddingAdRequester.InstanceHolder.INSTANCE;
    }

    public void requestBid(final String appId, final String slotId, final String cache, final String clientInfo,
                           final ResultCallback<GDTS2SBiddingBean.Resp> callback) {
        AdConfigManager adConfigManager = AdConfigManager.getInstance();
        // The flag is read on every call, so the path can change between requests. clientInfo is
        // only forwarded when the shared pool is enabled, because the protobuf path never sends
        // it.
        if (adConfigManager.isSharedPoolEnabled()){
            requestBidFromServer(appId, slotId, cache, clientInfo, callback);
        } else {
            buildAndSendBid(appId, slotId, cache, callback);
        }
    }

    /**
     * Assembles the whole protobuf request in one builder chain and posts it. Every string from a
     * device or app lookup goes through nullToEmpty, because protobuf builder setters reject null.
     * Without it, a missing IMEI or OAID would throw here instead of sending an empty field.
     */
    private void buildAndSendBid(String appId, String slotId, String cache, ResultCallback<GDTS2SBiddingBean.Resp> callback){
        // 构建请求参数
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
        // Connection codes are ethernet 1, wifi 2, 2G 4, 3G 5 and 4G 6. Any other type keeps 0.
        // For example, a phone on wifi sends connectiontype 2.
        int localNetworkType = 0;
        if (networkType == NetworkUtils.NetworkType.NETWORK_ETHERNET) {
            localNetworkType = 1;
        } else if (networkType == NetworkUtils.NetworkType.NETWORK_WIFI) {
            localNetworkType = 2;
        } else if (networkType == NetworkUtils.NetworkType.NETWORK_2G) {
            localNetworkType = 4;
        } else if (networkType == NetworkUtils.NetworkType.NETWORK_3G) {
            localNetworkType = 5;
        } else if (networkType == NetworkUtils.NetworkType.NETWORK_4G) {
            localNetworkType = 6;
        }
        GDTS2SBiddingBean.Req req = GDTS2SBiddingBean.Req.newBuilder()
                .setExt(GDTS2SBiddingBean.Ext.newBuilder()
                        .setBuyerId(StringUtils.nullToEmpty(cache))
                        .build())
                .setApp(GDTS2SBiddingBean.App.newBuilder()
                        .setId(StringUtils.nullToEmpty(appId))
                        .setBundle(StringUtils.nullToEmpty(AppUtils.getAppPackageName()))
                        .setName(StringUtils.nullToEmpty(AppUtils.getAppName())).build())
                .addImp(GDTS2SBiddingBean.Imp.newBuilder()
                        .setBidfloorcur("CNY")
                        .setTagid(StringUtils.nullToEmpty(slotId))
                        .setVideo(GDTS2SBiddingBean.Video.newBuilder()
                                .setH(ScreenUtils.getAppScreenHeight())
                                .setW(ScreenUtils.getAppScreenWidth())
                                .build())
                        .build())
                .setDevice(GDTS2SBiddingBean.Device.newBuilder()
                        .setUa(StringUtils.nullToEmpty(Machine.getUserAgentWeb()))
                        .setH(ScreenUtils.getScreenHeight())
                        .setW(ScreenUtils.getAppScreenWidth())
                        .setConnectiontype(localNetworkType)
                        .setIfa(StringUtils.nullToEmpty(Machine.getIMEI(SceneAdSdk.getApplication())))
                        .setMake(StringUtils.nullToEmpty(Build.MANUFACTURER))
                        .setModel(StringUtils.nullToEmpty(Build.MODEL))
                        .setOsv(StringUtils.nullToEmpty(Build.VERSION.RELEASE))
                        .setOs("Android")
                        .setDevicetype("1")
                        .setLanguage("zh")
                        .setGeo(GDTS2SBiddingBean.Geo.newBuilder().setCountry("CN").build())
                        .setExt(GDTS2SBiddingBean.DeviceExt.newBuilder()
                                .setOaid(StringUtils.nullToEmpty((SceneAdSdk.getMdidInfo().getOaid())))
                                .setAndroidId(StringUtils.nullToEmpty(NetParams.getDeviceId(SceneAdSdk.getApplication())))
                                .build())
                        .build())
                .build();

        // The request posts to the "/api/pb/gdt" path of the service URL built by NetParams and
        // parses the reply against the default Resp instance. On failure, only the throwable's
        // message reaches the caller.
        ProtoNetRequest.create(mContext, GDTS2SBiddingBean.Resp.getDefaultInstance())
                .setRequestBody(req)
                .setRequestUrl(NetParams.buildUrl(NetParams.getAdpUrl(), "commerce_xmustang_service", "/api/pb/gdt"))
                .setRequestMethod(Request.Method.POST)
                .setResponseListener(resp -> {

                    // Converting the protobuf response to JSON text is only done when logging is
                    // on, so the formatting cost is skipped in normal runs.
                    if (LogUtils.isLogEnable()) {
                        LogUtils.logi("xmscenesdk_NET_REQUEST", "【/api/pb/gdt】proto : " + new JsonFormat().printToString(resp));
                    }
                    callback.onSuccess(resp);
                })
                .setErrorListener(throwable -> {
                    callback.onFail(throwable.getMessage());
                }).build()
                .start();
    }

    /**
     * Fills plain request objects field by field, then converts them to JSON. Fields are not
     * null-guarded here, so an unavailable value is simply left null in the object before
     * serialization. The nested objects must all be attached to bidRequest before the JSON
     * conversion, because only what hangs off bidRequest gets sent.
     */
    private void requestBidFromServer(String appId, String positionID, String cache, String clientInfo, ResultCallback<GDTS2SBiddingBean.Resp> callback){
        GdtBidRequest bidRequest = new GdtBidRequest();
        bidRequest.id = AdStatisticsReporter.getSdkIdentifier();

        GdtBidRequest.Imp imp = new GdtBidRequest.Imp();
        imp.id = AdStatisticsReporter.getSdkIdentifier();
        imp.bidfloorcur = "CNY";

        GdtBidRequest.Imp.Video size = new GdtBidRequest.Imp.Video();
        size.h = ScreenUtils.getAppScreenHeight();
        size.w = ScreenUtils.getAppScreenWidth();
        imp.video = size;
        imp.tagid = positionID;

        List<GdtBidRequest.Imp> imps = new ArrayList<>();
        imps.add(imp);
        bidRequest.imp = imps;

        GdtBidRequest.App app = new GdtBidRequest.App();
        app.id = appId;
        app.bundle = AppUtils.getAppPackageName();
        app.name = AppUtils.getAppName();
        bidRequest.app = app;

        GdtBidRequest.Device device = new GdtBidRequest.Device();
        device.ua = Machine.getUserAgentWeb();//浏览器标识
        device.h = ScreenUtils.getScreenHeight();// 屏幕高
        device.w = ScreenUtils.getAppScreenWidth();

        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
        if (networkType == NetworkUtils.NetworkType.NETWORK_ETHERNET) {
            device.connectiontype = 1;
        } else if (networkType == NetworkUtils.NetworkType.NETWORK_WIFI) {
            device.connectiontype = 2;
        } else if (networkType == NetworkUtils.NetworkType.NETWORK_2G) {
            device.connectiontype = 4;
        } else if (networkType == NetworkUtils.NetworkType.NETWORK_3G) {
            device.connectiontype = 5;
        } else if (networkType == NetworkUtils.NetworkType.NETWORK_4G) {
            device.connectiontype = 6;
        }else {
            // Unlike the protobuf path, which relies on the initial value, this path sets 0
            // explicitly for unknown or 5G-era types.
            device.connectiontype = 0;
        }
        device.imei = Machine.getIMEI(SceneAdSdk.getApplication());//IMEI
        // The digest is computed from the IMEI just read, so this line must stay after the IMEI
        // assignment.
        device.imeiDigest = DeviceIdDigest.digest(device.imei); // IMEI 摘要
        device.clientInfo = clientInfo;

        GdtBidRequest.Device.Geo geo = new GdtBidRequest.Device.Geo();
        geo.country = "CN";
        device.geo = geo;
        device.make = Build.MANUFACTURER;
        device.model = Build.MODEL; // 机型
        device.os = "Android"; // 操作系统
        device.osv = Build.VERSION.RELEASE;
        device.devicetype = "1"; // 设备类型
        device.language = "zh"; //语言

        GdtBidRequest.Device.Ext deviceExt = new GdtBidRequest.Device.Ext();
        deviceExt.oaid = SceneAdSdk.getMdidInfo().getOaid();
        deviceExt.androidId = NetParams.getDeviceId(SceneAdSdk.getApplication());
        device.ext = deviceExt;
        bidRequest.device = device;
        GdtBidRequest.User user = new GdtBidRequest.User();
        // The cache argument becomes the buyer id on both paths: here under user, and in the
        // protobuf path under ext.
        user.buyerId = cache;
        bidRequest.user = user;

        try {
            String serverPath = "https://mi.gdt.qq.com/server_bidding";

            // fastjson turns the object graph into a string, and org.json parses it again because
            // JsonObjectRequest takes an org.json body. Any failure in this step, or in queuing,
            // ends in the outer catch, which calls onFail with the exception message.
            JSONObject jsonObject=new JSONObject(JSON.toJSONString(bidRequest));
            LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
            LogUtils.logi("xmscenesdk_NET_REQUEST", "发起请求：" + serverPath);
            LogUtils.logi("xmscenesdk_NET_REQUEST", "请求参数：" + jsonObject.toString());
            LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
            RequestQueues.getQueue(SceneAdSdk.getApplication()).add(new JsonObjectRequest(Request.Method.POST, serverPath, jsonObject,
                    jsonObject1 -> {
                        LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
                        LogUtils.logi("xmscenesdk_NET_REQUEST", "拿到结果：" + serverPath);
                        LogUtils.logi("xmscenesdk_NET_REQUEST", "拿到结果：" + jsonObject1.toString());
                        LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
                        try {
                            // The JSON reply is copied into a protobuf Resp, so callers see one
                            // type whichever path ran. Missing top-level fields become empty
                            // strings.
                            GDTS2SBiddingBean.Resp.Builder respBuilder = GDTS2SBiddingBean.Resp.newBuilder()
                                    .setId(jsonObject1.optString("id", ""))
                                    .setBidid(jsonObject1.optString("bidid", ""))
                                    .setCur(jsonObject1.optString("cur", ""))
                                    .setToken(jsonObject1.optString("token", ""))
                                    .setNbr(jsonObject1.optString("nbr", ""));

                            JSONArray seatbidArr = jsonObject1.optJSONArray("seatbid");
                            // Null entries in seatbid or bid are skipped rather than failing the
                            // whole response.
                            if (seatbidArr != null && seatbidArr.length() > 0) {
                                for (int i = 0; i < seatbidArr.length(); i++) {
                                    JSONObject seatbidObj = seatbidArr.optJSONObject(i);
                                    if (seatbidObj != null) {
                                        GDTS2SBiddingBean.SeatBid.Builder seatBuilder = GDTS2SBiddingBean.SeatBid.newBuilder()
                                                .setSeat(seatbidObj.optString("seat", ""));

                                        JSONArray bidArr = seatbidObj.optJSONArray("bid");
                                        if (bidArr != null && bidArr.length() > 0) {
                                            for (int j = 0; j < bidArr.length(); j++) {
                                                JSONObject bidObj = bidArr.optJSONObject(j);
                                                if (bidObj != null) {
                                                    seatBuilder.addBid(GDTS2SBiddingBean.Bid.newBuilder()
                                                            .setPrice(Double.parseDouble(bidObj.optString("price", "0")))
                                                            .setLurl(bidObj.optString("lurl", ""))
                                                            .setNurl(bidObj.optString("nurl", ""))
                                                            .setId(bidObj.optString("id", ""))
                                                            .setImpid(bidObj.optString("impid", ""))
                                                            .setCid(bidObj.optString("cid", ""))
                                                            .setCrid(bidObj.optString("crid", ""))
                                                            .setBundle(bidObj.optString("bundle", ""))
                                                            .setH(bidObj.optInt("h", bidRequest.device.h))
                                                            .setW(bidObj.optInt("w", bidRequest.device.w))
                                                            .build());
                                                }
                                            }
                                        }
                                        // A seat is added even when it has no bids, so the caller
                                        // can receive seats with empty bid lists.
                                        respBuilder.addSeatbid(seatBuilder.build());
                                    }
                                }
                            }
                            GDTS2SBiddingBean.Resp resp = respBuilder.build();
                            callback.onSuccess(resp);
                        } catch (Exception e) {
                            callback.onFail(e.getMessage());
                        }
                    },
                    volleyError -> {
                        // A null error from Volley would otherwise give the caller no message, so
                        // a fixed fallback text is used.
                        String msg = "未知异常";
                        if (null != volleyError) {
                            msg = volleyError.getMessage();
                        }
                        LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
                        LogUtils.logi("xmscenesdk_NET_REQUEST", "拿到结果：" + serverPath);
                        LogUtils.logi("xmscenesdk_NET_REQUEST", "拿到结果：" + msg);
                        LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
                        callback.onFail(msg);
                    }));
        } catch (Exception e){
            callback.onFail(e.getMessage());
        }
    }

    
    @Override
    protected String getFunName() {
        // Neither request path in this class builds its URL from this value. One uses an explicit
        // service name, and the other uses a fixed endpoint.
        return null;
    }

    /**
     * Binding to the application context means the long-lived singleton never keeps an Activity
     * alive.
     */
    private BiddingAdRequester() {
        super(SceneAdSdk.getApplication());
    }


    private static class InstanceHolder {
        private static final BiddingAdRequester INSTANCE = new BiddingAdRequester();
    }
}
