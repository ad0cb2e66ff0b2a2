/*
 * WeChat entry screen that receives requests and responses from the WeChat app and turns an
 * authorization code into a login result. onResp checks the returned state against the one stored
 * by WeChatService and, when it matches, starts a background HTTPS thread for the access token.
 * That thread posts the JSON body to MyHandler on the main thread, which requests user info the
 * same way and finally reports through IWeChatService.notifyResult. The static tempFrom and
 * authState are written by the service before the request and consumed here, and the mapped origin
 * is copied into the handler with an MSG_FROM message. The activity finishes right after each
 * callback, while the handler keeps only a weak reference and goes on handling the network
 * results.
 */
package com.xm.ark.support.commonsdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.beans.wx.WxLoginResult;
import com.xm.ark.base.services.IWeChatService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.utils.device.DeviceUtils;
import com.xm.ark.base.utils.log.LogUtils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To use weixin sdk , activity 's class should be WXEntryActivity and package should be wxapi under your packagenamne,otherwise can't receive weixin intent. <br/>
 *
 * 微信权限回调，处理微信返回结果流程在onResp();
 * 处理流程如下:
 * 1、收到微信请求登录onResp();
 * 2、根据protal.weixin.qq.com 获取到的appid,secret，和收到的code，请求accessToken;
 * 3、根据openId，accessToken 请求用户详细信息；
 * 4、以上信息处理完毕后，返回业务端WxLoginResult 结果，包含了用户基本信息 WxLoginResult.UserInfo；
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String TAG = "MicroMsg.WXEntryActivity";

    /**
     * These codes double as the request type given to HttpsThread, so the response it posts back
     * carries the same what value that chose the request.
     */
    private static final int MSG_ACCESS_TOKEN = 1;
    private static final int MSG_RESERVED_2 = 2;
    private static final int MSG_RESERVED_3 = 3;
    private static final int MSG_USER_INFO = 4;
    private static final int MSG_IMAGE = 5;
    private static final int MSG_FROM = 11;

    private IWXAPI api;
    private MyHandler handler;
    /**
     * Origin of the current response: taken from tempFrom when that is non-zero, and set to 0 for
     * non-auth responses, which toFrom maps to 2, the web path.
     */
    private int from;
    /**
     * Set by WeChatService after sending an auth request and reset to 0 once a response reads it,
     * so it only tells the next auth response where the request came from.
     */
    public static int tempFrom;
    /**
     * State of the auth request in flight; volatile so the write made in WeChatService is visible
     * to onResp, which clears it after a match so one state is accepted only once.
     */
    static volatile String authState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, SceneAdSdk.getSceneAdParams().getWxAppId(), false);

        // Created here on the main thread, so handleMessage runs on that thread even though
        // HttpsThread posts results from a background thread.
        handler = new MyHandler(this);

        // A failure while handling the launch intent is only printed; no result is reported to
        // listeners for it.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PushAutoTrackHelper.onNewIntent(this, intent);
        super.onNewIntent(intent);

        // setIntent keeps getIntent consistent with the intent handled next.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Every request type ends in finish(); a message-fetch request first relaunches the host
        // app by its package name.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:

                break;
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                returnToApp();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                logShowMessage((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }
        finish();
    }

    /**
     * 用户微信登录结果回调入口，处理微信返回结果流程在此处.
     */
    @Override
    public void onResp(BaseResp resp) {

        String result = "";
        // The text is used for the log line and as the error message of a failed auth.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "返回成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "用户取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "用户拒绝";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = "不支持的操作";
                break;
            default:
                result = "未知错误";
                break;
        }

        LogUtils.logi(TAG, result + "code : " + resp.errCode);


        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            String code = ((SendAuth.Resp) resp).code;
            // The stored state is read once into a local; the response counts only if its state
            // equals it, and clearing it on a match means a second response with the same state is
            // rejected.
            String expectedState = authState;
            boolean stateMatches = expectedState != null && expectedState.equals(((SendAuth.Resp) resp).state);
            if (stateMatches) {
                authState = null;
            }

            // tempFrom is consumed here: a non-zero value becomes this activity's origin and is
            // reset so a later response cannot reuse it.
            if (tempFrom != 0) {
                from = tempFrom;
            }
            tempFrom = 0;


            // The token request runs only for a non-empty code, errCode 0 and a matching state; it
            // goes through HttpsThread and comes back to the handler as MSG_ACCESS_TOKEN.
            if (!TextUtils.isEmpty(code) && resp.errCode == 0 && stateMatches) {
                LogUtils.logw(TAG, "start request access token");
                String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                        SceneAdSdk.getSceneAdParams().getWxAppId(), SceneAdSdk.getSceneAdParams().getWxSecret(), code);
                sendWxAPI(handler, url,
                           MSG_ACCESS_TOKEN);
            } else {
                //返回code为空，可能是用户取消或拒绝授权，則跳过后续的获取access_token 的请求
                LogUtils.loge(TAG, "返回 code 为空，可能是用户取消或拒绝授权，则跳过后续的获取access_token 的请求");
                WxLoginResult errLoginResult = new WxLoginResult();
                // Trace: a cancel keeps WeChat's own errCode, while errCode 0 with a missing or
                // mismatched state is reported as -1 with the success text as its message.
                errLoginResult.setResultCode(resp.errCode == 0 && !stateMatches ? -1 : resp.errCode);
                errLoginResult.setErrMsg(result);
                // Notify
                int localFrom = sendFromMessage();
                ServiceRegistry.getService(IWeChatService.class).notifyResult(localFrom, errLoginResult);
            }
        } else {
            from = 0;
        }
        // Every response is also handed to notifyOnResp; for a non-auth response from was set to 0
        // above, so toFrom gives 2 here.
        int localFrom = sendFromMessage();
        ServiceRegistry.getService(IWeChatService.class).notifyOnResp(localFrom, resp);
        finish();
    }

    /**
     * Maps the origin with toFrom and posts it as MSG_FROM, so the handler reports later network
     * results under the same origin; the return value serves the immediate notify call.
     */
    private int sendFromMessage() {
        int localFrom = WeChatService.toFrom(from);
        Message message = Message.obtain();
        message.what = MSG_FROM;

        Bundle bundle = new Bundle();
        bundle.putInt("from", localFrom);

        message.setData(bundle);
        handler.sendMessage(message);
        return localFrom;
    }

    /**
     * Static and holding only a weak activity reference, so pending network work does not keep a
     * finished activity alive; the reference is used only for logging, so results are still
     * reported after finish().
     */
    private static class MyHandler extends Handler {
        private final WeakReference<WXEntryActivity> activityRef;
        /**
         * Token result kept between the two network steps; the user-info step adds UserInfo to it
         * and reports it.
         */
        private WxLoginResult result;
        /**
         * Origin copied from MSG_FROM; until that message arrives it is 0, which toFrom maps to
         * the web path.
         */
        private int from;

        public MyHandler(WXEntryActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            int what = msg.what;
            LogUtils.logi(TAG, "handleMessage " + what);
            Bundle bundle = msg.getData();
            switch (what) {
                case MSG_ACCESS_TOKEN:
                    LogUtils.logi(TAG, "开始解析token ");
                    if (activityRef.get() != null) {
                        activityRef.get().logBundle(bundle);
                    }
                    try {
                        // An empty body from a failed request makes this constructor throw
                        // JSONException, so that failure is reported as -1 with the parser's
                        // message below.
                        JSONObject json = new JSONObject(bundle.getString("result"));

                        // Missing fields fall back to defaults: errcode 0, empty strings, and
                        // expires_in 7200.
                        int resultCode = json.optInt("errcode", 0);
                        String errMsg = json.optString("errmsg");
                        String openId = json.optString("openid");
                        String accessToken = json.optString("access_token");
                        String refreshToken = json.optString("refresh_token");
                        String scope = json.optString("scope");
                        String unionId = json.optString("unionid");
                        int expireIn = json.optInt("expires_in", 7200);

                        LogUtils.logi(TAG, "WXEntryActivity : openId " + openId + ", scope : " + scope);

                        result = new WxLoginResult();
                        result.setResultCode(resultCode);
                        result.setErrMsg(errMsg);
                        result.setOpenId(openId);
                        result.setAccessToken(accessToken);
                        result.setRefreshToken(refreshToken);
                        result.setScope(scope);
                        result.setExpireIn(expireIn);
                        result.setUnionId(unionId);


                        // User info is requested only on errcode 0. With any other errcode, or a
                        // JSON parse error, the failure is reported directly from this handler.
                        if (resultCode == 0) {
                            String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                                    accessToken, openId);
                            sendWxAPI(this, url,
                                       MSG_USER_INFO);
                        } else {
                            ServiceRegistry.getService(IWeChatService.class).notifyResult(WeChatService.toFrom(from), result);
                        }
                    } catch (JSONException e) {
                        WxLoginResult errLoginResult = new WxLoginResult();
                        errLoginResult.setResultCode(-1);
                        errLoginResult.setErrMsg(e.getMessage());
                        ServiceRegistry.getService(IWeChatService.class).notifyResult(WeChatService.toFrom(from), errLoginResult);
                    }
                    break;
                case MSG_USER_INFO: {
                    try {
                        // This String shadows the field only inside the try block; the finally
                        // block reports the field, the token result.
                        String result = bundle.getString("result");
                        // An empty body skips the user info, and the token result is still
                        // reported without it by the finally block; JSON and encoding errors are
                        // handled the same way.
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject json = new JSONObject(result);
                            String headImgUrl = json.getString("headimgurl");
                            // HttpsThread decodes the body as ISO-8859-1, one char per byte, so
                            // re-encoding the nickname with a charset that round-trips it and
                            // decoding as UTF-8 rebuilds the text; an all-ASCII name such as "abc"
                            // already round-trips in GB2312, the first charset tried, and comes
                            // back unchanged.
                            String charset = detectCharset(json.getString("nickname"));
                            String nickName = new String(json.getString("nickname").getBytes(charset), "utf-8");
                            int sex = json.optInt("sex");
                            String province = json.getString("province");
                            String city = json.getString("city");
                            String country = json.getString("country");
                            String language = json.getString("language");

                            WxLoginResult.UserInfo userInfo = new WxLoginResult.UserInfo();
                            userInfo.setCity(city);
                            userInfo.setCountry(country);
                            userInfo.setNickName(nickName);
                            userInfo.setProvince(province);
                            userInfo.setSex(sex);
                            userInfo.setIconUrl(headImgUrl);
                            userInfo.setLanguage(language);

                            this.result.setUserInfo(userInfo);
                        }
                    } catch (JSONException | UnsupportedEncodingException ignored) {
                    } finally {
                        // Runs on success and on any caught error, so each user-info message
                        // produces one notifyResult call.
                        int localFrom = WeChatService.toFrom(from);
                        ServiceRegistry.getService(IWeChatService.class).notifyResult(localFrom, result);
                    }
                    break;
                }
                // MSG_FROM sets the origin used for later MSG_ACCESS_TOKEN and MSG_USER_INFO
                // messages, then falls through to the empty default.
                case MSG_FROM:
                    try {
                        from = bundle.getInt("from");
                    } catch (Exception ignored) {
                    }
                default:
                    break;

            }
        }

    }

    /**
     * Runs one GET per thread and posts the outcome back to the given handler with the request
     * type as what; for an image request that throws, nothing is posted.
     */
    static class HttpsThread extends Thread {

        private String url;
        private Handler handler;
        private int requestType;


        public HttpsThread(Handler handler, String url, int requestType) {
            this.handler = handler;
            this.url = url;
            this.requestType = requestType;

        }

        @Override
        public void run() {
            try {
                if (requestType == MSG_IMAGE) {
                    byte[] picByte = fetchImage(url);
                    Message message = Message.obtain();
                    message.what = requestType;
                    Bundle bundle = new Bundle();

                    bundle.putByteArray("imgdata", picByte);
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {
                    URL url_obj = new URL(url);
                    HttpsURLConnection httpsConn = (HttpsURLConnection) url_obj.openConnection();
                    httpsConn.setAllowUserInteraction(false);
                    httpsConn.setInstanceFollowRedirects(true);
                    httpsConn.setRequestMethod("GET");
                    httpsConn.connect();
                    int resCode = httpsConn.getResponseCode();
                    // A non-200 status or an exception posts an empty result, so the handler
                    // still reports a result.
                    if (resCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = httpsConn.getInputStream();
                        // ISO-8859-1 maps each byte to one char, so the nickname code can recover
                        // the raw bytes; readLine drops line breaks, and each line gets "\n"
                        // appended.
                        BufferedReader bf = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);

                        StringBuilder builder = new StringBuilder();

                        String line = null;
                        while ((line = bf.readLine()) != null) {
                            builder.append(line);
                            builder.append("\n");
                        }
                        is.close();


                        String result = builder.toString();

                        // message通知主线程
                        sendResult(result);

                    } else {
                        sendResult("");
                    }
                }
            } catch (Exception ignored) {
                if (requestType != MSG_IMAGE) {
                    sendResult("");
                }
            }
        }

        /**
         * The body goes under the key "result", the key MyHandler reads.
         */
        private void sendResult(String result) {
            Message message = Message.obtain();
            message.what = requestType;
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            message.setData(bundle);
            handler.sendMessage(message);
        }

        /**
         * A status of 300 or more returns null, which run() then posts as the image data.
         */
        private static byte[] fetchImage(String url) throws Exception {
            URL url_imge = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url_imge.openConnection();
            if (conn == null) {
                Log.i(TAG, "open connection failed.");
            }
            int resCode = conn.getResponseCode();
            if (resCode >= 300) {
                conn.disconnect();
                return null;
            }
            InputStream is = conn.getInputStream();
            byte[] buffer = readStream(is);
            conn.disconnect();
            return buffer;
        }

        /**
         * Copies the stream in 1024-byte chunks until read returns -1, then closes it; an empty
         * stream gives an empty array.
         */
        private static byte[] readStream(InputStream is) throws IOException {
            byte[] tmp_buffer = new byte[1024];
            int read_len = -1;
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            while ((read_len = is.read(tmp_buffer)) != -1) {
                byteBuffer.write(tmp_buffer, 0, read_len);
            }
            byte[] buffer = byteBuffer.toByteArray();
            byteBuffer.close();
            is.close();
            return buffer;
        }
    }

    /**
     * Each call starts a new thread; calls are neither queued nor limited.
     */
    public static void sendWxAPI(Handler handler, String complete_url, int requesttype) {
        HttpsThread th = new HttpsThread(handler, complete_url, requesttype);
        th.start();
    }

    private void returnToApp() {
        DeviceUtils.launchApp(getApplicationContext(), getPackageName());
        finish();
    }

    /**
     * Returns the first listed charset whose encode-then-decode gives back the same string; a
     * charset the platform does not support throws and is skipped.
     */
    private static String detectCharset(String elem) {
        final String[] charsets = {"GB2312", "ISO-8859-1", "UTF-8", "GBK", "Big5", "UTF-16LE", "Shift_JIS", "EUC-JP"};
        for (int i = 0; i < charsets.length; i++) {
            try {
                String code = charsets[i];
                if (elem.equals(new String(elem.getBytes(code), code))) {
                    return code;
                }
            } catch (Exception ignored) {
            }
        }

        return "";
    }

    private void logShowMessage(ShowMessageFromWX.Req req) {
        WXMediaMessage msg = req.message;
        WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;

        StringBuffer msgBuf = new StringBuffer();
        msgBuf.append("description: ").append(msg.description).append("\n");
        msgBuf.append("extInfo: ").append(obj.extInfo).append("\n");
        msgBuf.append("filePath: ").append(obj.filePath);

    }

    /**
     * Logs only the bundle keys, not their values, so the response body does not reach the log.
     */
    private void logBundle(Bundle bundle) {
        Set<String> keySet = bundle.keySet();

        for (String key : keySet) {
            LogUtils.logi("MicroMsg", "key : " + key);
        }
    }
}
