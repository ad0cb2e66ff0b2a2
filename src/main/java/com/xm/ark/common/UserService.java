package com.xm.ark.common;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.base.beans.wx.WxLoginResult;
import com.xm.ark.base.beans.wx.WxUserLoginResult;
import com.xm.ark.base.common.account.AccountCodes;
import com.xm.ark.base.common.account.AccountResult;
import com.xm.ark.base.common.account.UserInfoBean;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.net.ServiceNames;
import com.xm.ark.base.net.StarbabaServerError;
import com.xm.ark.base.services.IUserService;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.base.wx.WxBindManager;
import com.xm.ark.base.wx.WxBindResult;
import com.xm.ark.base.wx.WxUserInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ArkBaseService;
import unnamed.PrefsStore;
import unnamed.ShuMengIdManager;

/**
 * 账号服务: the SDK account created from the ad head (the signed common header every request
 * carries), its WeChat / Alipay binding and its coins. The account is kept in memory and in a
 * prefs file, so it survives a restart; coin changes are posted on EventBus as AccountResult for
 * UserCoinEventHandler.
 * <p>
 * Every request goes to the commerce share host and is answered {code, data, msg}; code 0 is the
 * only success, any other code reaches the error listener as a StarbabaServerError carrying it.
 */
@Keep
public class UserService extends ArkBaseService implements IUserService {

    private static final String TAG = "xmscenesdk_USER";

    private static final String SP_NAME = "scenesdk_user_service";
    private static final String KEY_USER_INFO = "key_user_info";
    private static final String KEY_USER_CTIME = "key_user_ctime";
    private static final String KEY_SECOND_ATTRIBUTION_TIME = "key_second_attribution_time";
    private static final String KEY_BIND_INTEGRAL_WALL = "key_bind_integral_wall";

    private static final String PATH_LOGIN_BY_AD_HEAD = "/api/account/loginByAdHead";
    private static final String PATH_USER_INFO = "/api/account/userInfo";
    private static final String PATH_BIND_UUID_FROM_AID = "/api/account/bindUuidFromAid";
    private static final String PATH_UPDATE_CDID = "/api/account/updateCdid";
    private static final String PATH_BIND_WEIXIN = "/api/account/bindWeixin";
    private static final String PATH_ADD_COIN = "/api/coin/add";
    private static final String PATH_SUBTRACT_COIN = "/api/coin/subtract";
    private static final String PATH_COIN_INFO = "/api/coin/userInfo";

    private UserNetController netController;
    private PrefsStore prefsStore;

    private volatile WxUserLoginResult userInfo;
    private long userInfoCTime;
    private long secondAttributionTime;
    private boolean bindIntegralWall;

    @Override
    public void init(Application context) {
        // The account and its times are restored here before any request, so they are available
        // right after a restart.
        super.init(context);
        netController = new UserNetController(context);
        prefsStore = new PrefsStore(context, SP_NAME);
        String userJson = prefsStore.getString(KEY_USER_INFO);
        if (!TextUtils.isEmpty(userJson)) {
            try {
                userInfo = JSON.parseObject(userJson, WxUserLoginResult.class);
            } catch (Exception e) {
                LogUtils.loge(TAG, e);
            }
        }
        userInfoCTime = prefsStore.getLong(KEY_USER_CTIME);
        secondAttributionTime = prefsStore.getLong(KEY_SECOND_ATTRIBUTION_TIME);
        bindIntegralWall = prefsStore.getBoolean(KEY_BIND_INTEGRAL_WALL, false);
    }

    // ---------------------------------------------------------------- account

    /**
     * Creates the account for this device or returns the existing one; the server knows the device
     * from the ad head, so the body is empty.
     */
    @Override
    public void loginByAdHead(Response.Listener<WxUserLoginResult> response, Response.ErrorListener error) {
        // The account is saved before the listener runs, so getWxUserInfo() already returns it
        // inside the callback.
        netController.post(ServiceNames.ACCOUNT_SERVICE, PATH_LOGIN_BY_AD_HEAD, new JSONObject(), data -> {
            WxUserLoginResult result = saveAccount(data);
            if (result == null) {
                // An answer with code 0 but no account data reaches the error listener with code
                // -1.
                notifyError(error, -1, "账号数据为空");
                return;
            }
            // 登录时带回的金币
            if (data.optJSONObject("userCoin") != null) {
                // The coin info is parsed from the whole data object, not only from userCoin.
                UserInfoBean coinInfo = JSON.parseObject(data.toString(), UserInfoBean.class);
                EventBus.getDefault().post(new AccountResult(AccountCodes.CODE_TWENTY_TWO, coinInfo));
            }
            // 有了用户之后才能更新等待中的数盟ID
            ShuMengIdManager.getInstance().flushPendingCdid();
            if (response != null) {
                response.onResponse(result);
            }
        }, error);
    }

    @Override
    public void queryUserInfo(Response.Listener<WxUserLoginResult> response, Response.ErrorListener error) {
        netController.post(ServiceNames.ACCOUNT_SERVICE, PATH_USER_INFO, new JSONObject(), data -> {
            WxUserLoginResult result = saveAccount(data);
            if (result == null) {
                notifyError(error, -1, "账号数据为空");
                return;
            }
            if (response != null) {
                response.onResponse(result);
            }
        }, error);
    }

    @Override
    public WxUserLoginResult getWxUserInfo() {
        return userInfo;
    }

    @Override
    public void bindUuidFormAid(String aidPkg, Response.Listener<JSONObject> response, Response.ErrorListener error) {
        JSONObject params = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null aidPkg sends no aidPkg field.
            params.put("aidPkg", aidPkg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netController.post(ServiceNames.ACCOUNT_SERVICE, PATH_BIND_UUID_FROM_AID, params, data -> {
            // 绑定后账号可能变化
            if (!TextUtils.isEmpty(data.optString("userId"))) {
                saveAccount(data);
            }
            if (response != null) {
                response.onResponse(data);
            }
        }, error);
    }

    @Override
    public void updateUserCdid(String cdid, Response.Listener<JSONObject> response, Response.ErrorListener error) {
        JSONObject params = new JSONObject();
        try {
            params.put("cdid", cdid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netController.post(ServiceNames.ACCOUNT_SERVICE, PATH_UPDATE_CDID, params, data -> {
            if (response != null) {
                response.onResponse(data);
            }
        }, error);
    }

    // ---------------------------------------------------------------- attribution

    /**
     * The time the user is attributed from: the secondary attribution time once one is saved,
     * else the account's registration time.
     */
    @Override
    public long getUserAttributionTime() {
        // 0 means no secondary time was saved. For example, with ctime 1000 and a secondary time
        // of 5000, the result is 5000.
        if (secondAttributionTime > 0) {
            return secondAttributionTime;
        }
        return userInfoCTime;
    }

    @Override
    public long getUserInfoCTime() {
        return userInfoCTime;
    }

    @Override
    public void saveUserSecondAttributionTime(long time) {
        // Saving 0 or a negative time makes getUserAttributionTime fall back to the registration
        // time.
        secondAttributionTime = time;
        prefsStore.putLong(KEY_SECOND_ATTRIBUTION_TIME, time);
    }

    // ---------------------------------------------------------------- WeChat / Alipay

    @Override
    public boolean hasBindWxInfo() {
        WxUserLoginResult user = userInfo;
        // Either the openId or the unionId is enough to count as bound.
        return user != null && (!TextUtils.isEmpty(user.getWeixinOpenId()) || !TextUtils.isEmpty(user.getWeixinUnionId()));
    }

    @Override
    public boolean hasBindAliInfo() {
        WxUserLoginResult user = userInfo;
        return user != null && !TextUtils.isEmpty(user.getAliUserId());
    }

    @Override
    public boolean hasBindIntegralWallInfo() {
        return bindIntegralWall;
    }

    /**
     * Binds the authorised WeChat user to the account; the listener gets the account as it stands
     * after the bind.
     */
    @Override
    public void bindWeChatInfoToAccount(WxLoginResult wxLoginResult, Response.Listener<WxUserLoginResult> response, Response.ErrorListener error) {
        if (wxLoginResult == null) {
            // Nothing is sent; the error listener gets code -1.
            notifyError(error, -1, "接口请求参数为空");
            return;
        }
        WxLoginResult.UserInfo wxInfo = wxLoginResult.getUserInfo();
        String headUrl = wxInfo != null ? wxInfo.getIconUrl() : null;
        String nickName = wxInfo != null ? wxInfo.getNickName() : null;
        // Sex is 0 when the WeChat answer carries no user info.
        int sex = wxInfo != null ? wxInfo.getSex() : 0;
        requestBindWeixin(headUrl, nickName, wxLoginResult.getOpenId(), wxLoginResult.getUnionId(), sex, response, error);
    }

    /**
     * Goes through WxBindManager, which answers in the WxBindResult shape the web side reads; a
     * successful bind is also written into the account.
     */
    @Override
    public void bindWeChatInfoToAccount(WxUserInfo weChatLoginResult, Response.Listener<WxBindResult> response) {
        WxBindManager.getInstance().bindWeChat(weChatLoginResult, result -> {
            // A failed or null result leaves the account unchanged, but the listener still gets
            // it.
            if (result != null && result.isSuccess()) {
                JSONObject data = toJSONObject(result.getData());
                // A full account in the answer replaces the stored one. Otherwise only the WeChat
                // fields are patched in, with sex 0.
                if (data != null && !TextUtils.isEmpty(data.optString("userId"))) {
                    saveAccount(data);
                } else {
                    saveWeixin(weChatLoginResult.getIconUrl(), weChatLoginResult.getNickName(),
                            weChatLoginResult.getOpenId(), weChatLoginResult.getUnionId(), 0);
                }
            }
            if (response != null) {
                response.onResponse(result);
            }
        });
    }

    @Override
    public void bindWeChat(String headUrl, String nickName, String openid, String unionid) {
        // Fire-and-forget: the outcome is only logged.
        requestBindWeixin(headUrl, nickName, openid, unionid, 0,
                result -> LogUtils.logi(TAG, "bindWeChat success : " + result),
                error -> LogUtils.loge(TAG, "bindWeChat fail : " + error.getMessage()));
    }

    /**
     * Called once the server has bound the Alipay account. Takes the Alipay user id, or a JSON
     * answer carrying it under aliUserId.
     */
    @Override
    public void saveAliInfoToAccount(String responseJson) {
        if (TextUtils.isEmpty(responseJson)) {
            return;
        }
        String aliUserId = responseJson;
        // The argument is either the bare Alipay user id or JSON. In JSON, aliUserId is read from
        // the data object when there is one, else from the top level. Malformed JSON is dropped.
        if (responseJson.trim().startsWith("{")) {
            try {
                JSONObject json = new JSONObject(responseJson);
                JSONObject data = json.optJSONObject("data");
                aliUserId = (data != null ? data : json).optString("aliUserId");
            } catch (JSONException e) {
                LogUtils.loge(TAG, e);
                return;
            }
        }
        if (TextUtils.isEmpty(aliUserId)) {
            return;
        }
        // Same monitor as saveAccount and saveWeixin, so concurrent updates to the account don't
        // overwrite one another.
        synchronized (this) {
            // With no account yet, an account holding only the Alipay id is stored.
            WxUserLoginResult user = userInfo != null ? userInfo : new WxUserLoginResult();
            user.setAliUserId(aliUserId);
            storeAccount(user);
        }
    }

    private void requestBindWeixin(String headUrl, String nickName, String openId, String unionId, int sex,
                                   Response.Listener<WxUserLoginResult> response, Response.ErrorListener error) {
        JSONObject params = new JSONObject();
        // sex is not sent; it is used only in the local copy written by saveWeixin.
        try {
            // 服务端头像字段名为 headImgUrl
            params.put("headImgUrl", headUrl);
            params.put("nickName", nickName);
            params.put("openId", openId);
            params.put("unionId", unionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netController.post(ServiceNames.DISTRIBUTED_SERVICE, PATH_BIND_WEIXIN, params, data -> {
            WxUserLoginResult result;
            // A returned account replaces the stored one. Otherwise the WeChat fields are written
            // into the current account.
            if (!TextUtils.isEmpty(data.optString("userId"))) {
                result = saveAccount(data);
            } else {
                result = saveWeixin(headUrl, nickName, openId, unionId, sex);
            }
            if (response != null) {
                response.onResponse(result);
            }
        }, error);
    }

    // ---------------------------------------------------------------- coins

    @Override
    public void addCoin(int coin, int type, String eventType, IAddCoinCallback callback) {
        netController.post(ServiceNames.COIN_SERVICE, PATH_ADD_COIN, coinParams(coin, type, eventType), data -> {
            UserInfoBean result = JSON.parseObject(data.toString(), UserInfoBean.class);
            // EventBus is posted before the caller's callback, on success with CODE_TWELVE and on
            // failure with CODE_THIRTEEN.
            EventBus.getDefault().post(new AccountResult(AccountCodes.CODE_TWELVE, result));
            if (callback != null) {
                callback.onSuccess(result);
            }
        }, error -> {
            String message = messageOf(error);
            LogUtils.loge(TAG, "addCoin fail : " + message);
            EventBus.getDefault().post(new AccountResult(AccountCodes.CODE_THIRTEEN, message));
            if (callback != null) {
                callback.onFail(message);
            }
        });
    }

    @Override
    public void subtractCoin(int coin, int type, String eventType) {
        // There is no caller callback; the outcome reaches listeners only through EventBus.
        netController.post(ServiceNames.COIN_SERVICE, PATH_SUBTRACT_COIN, coinParams(coin, type, eventType), data -> {
            UserInfoBean result = JSON.parseObject(data.toString(), UserInfoBean.class);
            EventBus.getDefault().post(new AccountResult(AccountCodes.CODE_SECOND, result));
        }, error -> {
            String message = messageOf(error);
            LogUtils.loge(TAG, "subtractCoin fail : " + message);
            EventBus.getDefault().post(new AccountResult(AccountCodes.CODE_THIRTEEN, message));
        });
    }

    @Override
    public void getUserInfoFromNet(ResultCallback<UserInfoBean> callback) {
        netController.post(ServiceNames.COIN_SERVICE, PATH_COIN_INFO, new JSONObject(), data -> {
            UserInfoBean result = JSON.parseObject(data.toString(), UserInfoBean.class);
            // Posts the same CODE_SECOND as subtractCoin, so balance listeners refresh the same
            // way.
            EventBus.getDefault().post(new AccountResult(AccountCodes.CODE_SECOND, result));
            if (callback != null) {
                callback.onSuccess(result);
            }
        }, error -> {
            String message = messageOf(error);
            LogUtils.loge(TAG, "getUserInfoFromNet fail : " + message);
            if (callback != null) {
                callback.onFail(message);
            }
        });
    }

    private static JSONObject coinParams(int coin, int type, String eventType) {
        JSONObject params = new JSONObject();
        try {
            params.put("coin", coin);
            params.put("type", type);
            // A null eventType leaves the field out of the request.
            params.put("eventType", eventType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    // ---------------------------------------------------------------- storage

    /**
     * Takes the account answered by the server as the current one, with its registration time and
     * integral wall binding.
     */
    private synchronized WxUserLoginResult saveAccount(JSONObject data) {
        // Empty data returns null and leaves the stored account as it was.
        if (data == null || data.length() == 0) {
            return null;
        }
        // The parsed object replaces the whole account, so fields missing from this answer, such
        // as aliUserId, are not carried over.
        WxUserLoginResult result = JSON.parseObject(data.toString(), WxUserLoginResult.class);
        if (result == null) {
            return null;
        }
        // Only present keys are written, so an answer without ctime or bindIntegralWall keeps the
        // stored values instead of resetting them to 0 or false.
        if (data.has("ctime")) {
            userInfoCTime = data.optLong("ctime");
            prefsStore.putLong(KEY_USER_CTIME, userInfoCTime);
        }
        if (data.has("bindIntegralWall")) {
            bindIntegralWall = data.optBoolean("bindIntegralWall");
            prefsStore.putBoolean(KEY_BIND_INTEGRAL_WALL, bindIntegralWall);
        }
        storeAccount(result);
        return result;
    }

    /**
     * Writes a bound WeChat user into the current account.
     */
    private synchronized WxUserLoginResult saveWeixin(String headUrl, String nickName, String openId, String unionId, int sex) {
        // Changes the current account object in place, the same one earlier getWxUserInfo()
        // callers hold; it creates one if there is none.
        WxUserLoginResult user = userInfo != null ? userInfo : new WxUserLoginResult();
        user.setHeadImgUrl(headUrl);
        user.setWeixinName(nickName);
        user.setWeixinOpenId(openId);
        user.setWeixinUnionId(unionId);
        user.setSex(sex);
        storeAccount(user);
        return user;
    }

    /**
     * Callers hold the lock on this. Memory is updated first, so readers see the new account even
     * before the prefs write.
     */
    private void storeAccount(WxUserLoginResult user) {
        userInfo = user;
        prefsStore.putString(KEY_USER_INFO, JSON.toJSONString(user));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject toJSONObject(Object data) {
        if (data == null) {
            return null;
        }
        try {
            // A string is parsed as it is; any other object goes through fastjson first. Content
            // that doesn't parse as an object gives null.
            return new JSONObject(data instanceof String ? (String) data : JSON.toJSONString(data));
        } catch (JSONException e) {
            return null;
        }
    }

    private static String messageOf(VolleyError error) {
        if (error == null) {
            return null;
        }
        // Falls back to toString when the error has no message, so logs and callbacks get a
        // non-null text.
        return error.getMessage() != null ? error.getMessage() : error.toString();
    }

    private static void notifyError(Response.ErrorListener error, int code, String msg) {
        if (error != null) {
            error.onErrorResponse(serverError(code, msg));
        }
    }

    private static StarbabaServerError serverError(int code, String msg) {
        // Code and message are set so that CommonResp.dealByVolleyError reads them back as the
        // server's.
        StarbabaServerError serverError = new StarbabaServerError(msg);
        serverError.setErrorCode(code);
        serverError.setMessage(msg);
        return serverError;
    }

    /**
     * Sends the account requests and unwraps the {code, data, msg} answer: the listener gets the
     * data object (an empty one when data is absent or not an object).
     */
    private static final class UserNetController extends BaseNetService {

        UserNetController(Context context) {
            super(context);
        }

        @Override
        protected String getFunName() {
            // Each post names its own service through funName; this value is only the controller's
            // default.
            return ServiceNames.ACCOUNT_SERVICE;
        }

        @Override
        protected String getHost() {
            return NetParams.getCommerceShareUrl();
        }

        void post(String funName, String path, JSONObject params, Response.Listener<JSONObject> listener,
                  Response.ErrorListener errorListener) {
            requestBuilder()
                    .url(getUrl(funName, path))
                    .data(params)
                    .method(1)
                    .success(response -> {
                        // An answer without a code reads as -1 and fails like any other non-zero
                        // code.
                        int code = response.optInt("code", -1);
                        if (code != 0) {
                            notifyError(errorListener, code, response.optString("msg"));
                            return;
                        }
                        JSONObject data = response.optJSONObject("data");
                        // The listener always gets an object, even when data is absent or not an
                        // object.
                        listener.onResponse(data != null ? data : new JSONObject());
                    })
                    .fail(error -> {
                        // Network failures are passed on unchanged; only answers with a non-zero
                        // code become StarbabaServerError here.
                        LogUtils.loge(TAG, path + " fail : " + error.getMessage());
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                    })
                    .build()
                    .request();
        }
    }
}
