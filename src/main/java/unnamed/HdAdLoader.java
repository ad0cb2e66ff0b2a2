package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.xm.ark.adcore.ad.adsources.hudong_ad.data.HdAdData;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.StringRequest;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.common.HdAdBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the interactive (hudong) ad of a position from the ad service and requests an ad's
 * click-callback url. The ad answer is the envelope's data object: {image, label, jumpProtocol,
 * clickCallbackUrl}; no data, a failed request or an ad without image means no ad and no callback.
 */
public final class HdAdLoader extends BaseNetService {

    private static final String TAG = "xmscenesdk_HD_AD";

    private static volatile HdAdLoader instance;

    private HdAdLoader(Context context) {
        super(context);
    }

    /**
     * Double-checked locking on a volatile field. The first context given is kept, and later
     * contexts are ignored.
     */
    public static HdAdLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (HdAdLoader.class) {
                if (instance == null) {
                    instance = new HdAdLoader(context);
                }
            }
        }
        return instance;
    }

    public void loadAd(String position, HdAdListener listener) {
        JSONObject data = new JSONObject();
        // If the body cannot be built, nothing is requested and the listener is never called.
        try {
            data.put("position", position);
        } catch (JSONException e) {
            LogUtils.loge(TAG, e);
            return;
        }
        requestBuilder()
                .url(NetParams.buildUrl(NetParams.getAdpUrl(), getFunName(), "/api/hdAd/get"))
                .method(Request.Method.POST)
                .data(data)
                .success(response -> {
                    // No data object means the position has no ad; the listener is not called.
                    JSONObject result = NetParams.getDataObject(response);
                    if (result == null) {
                        LogUtils.logw(TAG, "位置[" + position + "] 没有互动广告");
                        return;
                    }
                    HdAdBean bean = JSON.parseObject(result.toString(), HdAdBean.class);
                    // An ad without an image is dropped as if none came.
                    if (bean == null || TextUtils.isEmpty(bean.getImage())) {
                        LogUtils.logw(TAG, "位置[" + position + "] 互动广告没有图片");
                        return;
                    }
                    if (listener != null) {
                        // The events are only logged here; no click callback is sent from this
                        // listener.
                        listener.onAdLoaded(new HdAdData(bean, new HdAdEventListener() {
                            @Override
                            public void onAdClick() {
                                LogUtils.logi(TAG, "位置[" + position + "] 互动广告点击");
                            }

                            @Override
                            public void onClose() {
                                LogUtils.logi(TAG, "位置[" + position + "] 互动广告页面关闭");
                            }
                        }));
                    }
                })
                .fail(error -> LogUtils.logw(TAG, "位置[" + position + "] 互动广告请求失败：" + (error != null ? error.getMessage() : null)))
                .build()
                .request();
    }

    /**
     * GETs the url (a click report); the answer is only logged.
     */
    public void requestUrl(String url) {
        // An empty url is skipped without logging.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        StringRequest request = (StringRequest) StringRequest.newBuilder(mContext).url(url)
                .success(body -> LogUtils.logd(TAG, "互动广告点击回传成功"))
                .fail(error -> LogUtils.logw(TAG, "互动广告点击回传失败：" + (error != null ? error.getMessage() : null)))
                .build();
        // Fire and forget: the result reaches only the log.
        request.execute();
    }

    @Override
    protected String getFunName() {
        // Used as the service part of the request url.
        return "commerce_adp_service";
    }
}
