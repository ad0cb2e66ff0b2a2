/*
 * Declares the account service contract: coin changes, user info queries through Volley listeners
 * or ResultCallback, WeChat and Ali binding state, attribution times and identifier updates.
 * ServiceRegistry maps it to the account module's UserService class and falls back to the nested
 * EmptyService when that class cannot be loaded. In the fallback, addCoin, getUserInfoFromNet,
 * queryUserInfo, loginByAdHead and both bindWeChatInfoToAccount variants report failure to a
 * supplied callback, which releases a waiting caller. bindUuidFormAid and updateUserCdid only log
 * and never call their listeners. State queries answer false, zero or null.
 */
package com.xm.ark.base.services;

import androidx.annotation.Keep;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.base.beans.wx.WxLoginResult;
import com.xm.ark.base.beans.wx.WxUserLoginResult;
import com.xm.ark.base.common.account.UserInfoBean;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.base.wx.WxBindResult;
import com.xm.ark.base.wx.WxUserInfo;

import org.json.JSONObject;

import unnamed.ArkBaseService;
import unnamed.ArkService;

@Keep
public interface IUserService extends ArkService {

    void addCoin(int coin, int type, String eventType, IAddCoinCallback callback);

    void queryUserInfo(Response.Listener<WxUserLoginResult> response, Response.ErrorListener error);

    void bindWeChatInfoToAccount(WxLoginResult wxLoginResult, Response.Listener<WxUserLoginResult> response, Response.ErrorListener error);
    void bindWeChatInfoToAccount(WxUserInfo weChatLoginResult, Response.Listener<WxBindResult> response);

    void loginByAdHead(Response.Listener<WxUserLoginResult> response, Response.ErrorListener error);

    void subtractCoin(int coin, int type, String eventType);

    /**
     * 是否已绑定微信
     */
    boolean hasBindWxInfo();
    /**
     * 是否已绑定支付宝
     */
    boolean hasBindAliInfo();

    /**
     * 是否绑定了激励墙
     */
    boolean hasBindIntegralWallInfo();

    /**
     * 获取用户第一次注册时间
     */
    long getUserAttributionTime();

    /**
     * 用户注册接口返回的ctime
     */
    long getUserInfoCTime();

    void bindWeChat(String headUrl, String nickName, String openid, String unionid);

    void bindUuidFormAid(String aidPkg, Response.Listener<JSONObject> response, Response.ErrorListener error);

    void updateUserCdid(String cdid, Response.Listener<JSONObject> response, Response.ErrorListener error);

    void saveAliInfoToAccount(String responseJson);

    WxUserLoginResult getWxUserInfo();

    void saveUserSecondAttributionTime(long time);

    void getUserInfoFromNet(ResultCallback<UserInfoBean> callback);

    @Keep
    final class EmptyService extends ArkBaseService implements IUserService{

        /**
         * Failure text passed to every callback this fallback calls and logged with a null tag.
         */
        private static final String COMMON_ERROR = "未集成 account 模块";

        @Override
        public void addCoin(int coin, int type, String eventType, IAddCoinCallback callback) {
            // A null callback is tolerated; otherwise onFail receives COMMON_ERROR directly on the
            // calling thread, before the warning is logged.
            if (callback != null) {
                callback.onFail(COMMON_ERROR);
            }
            LogUtils.logw(null, COMMON_ERROR);
        }

        @Override
        public void queryUserInfo(Response.Listener<WxUserLoginResult> response, Response.ErrorListener error) {
            LogUtils.logw(null, COMMON_ERROR);
            // Only the error listener is called, with a VolleyError carrying COMMON_ERROR; the
            // success listener is never invoked, and the two Volley-style methods below follow the
            // same pattern.
            if (error != null) {
                error.onErrorResponse(new VolleyError(COMMON_ERROR));
            }
        }

        @Override
        public void bindWeChatInfoToAccount(WxLoginResult wxLoginResult, Response.Listener<WxUserLoginResult> response, Response.ErrorListener error) {
            LogUtils.logw(null, COMMON_ERROR);
            if (error != null) {
                error.onErrorResponse(new VolleyError(COMMON_ERROR));
            }
        }

        @Override
        public void bindWeChatInfoToAccount(WxUserInfo weChatLoginResult, Response.Listener<WxBindResult> response) {
            LogUtils.logw(null, COMMON_ERROR);
            // This variant has no error listener, so the failure goes through the success listener
            // as a WxBindResult with success false and code -1.
            if (response != null) {
                WxBindResult result = new WxBindResult();
                result.setSuccess(false);
                result.setCode(-1);
                result.setMsg("未找到微信账号绑定服务，请检查app混淆配置");
                response.onResponse(result);
            }
        }

        @Override
        public void loginByAdHead(Response.Listener<WxUserLoginResult> response, Response.ErrorListener error) {
            LogUtils.logw(null, COMMON_ERROR);
            if (error != null) {
                error.onErrorResponse(new VolleyError(COMMON_ERROR));
            }
        }

        @Override
        public void getUserInfoFromNet(ResultCallback<UserInfoBean> cb) {
            // Same pattern as addCoin: onFail gets COMMON_ERROR when cb is non-null, then the
            // warning is logged.
            if (cb != null){
                cb.onFail(COMMON_ERROR);
            }
            LogUtils.logw(null, COMMON_ERROR);
        }

        @Override
        public void subtractCoin(int coin, int type, String eventType) {
            LogUtils.logw(null, COMMON_ERROR);
        }

        /**
         * The binding checks answer false and both time getters answer 0, so callers see an
         * unbound user with no recorded attribution or creation time.
         */
        @Override
        public boolean hasBindWxInfo() {
            return false;
        }

        @Override
        public boolean hasBindAliInfo() {
            return false;
        }

        @Override
        public boolean hasBindIntegralWallInfo() {
            return false;
        }

        @Override
        public long getUserAttributionTime() {
            return 0;
        }

        @Override
        public long getUserInfoCTime() {
            return 0;
        }

        @Override
        public void bindWeChat(String headUrl, String nickName, String openid, String unionid) {
            LogUtils.logw(null, COMMON_ERROR);
        }

        /**
         * This method and updateUserCdid only log; neither listener is called, so a caller waiting
         * on response or error gets no reply.
         */
        @Override
        public void bindUuidFormAid(String aidPkg, Response.Listener<JSONObject> response, Response.ErrorListener error) {
            LogUtils.logw(null, COMMON_ERROR);
        }

        @Override
        public void updateUserCdid(String cdid, Response.Listener<JSONObject> response, Response.ErrorListener error) {
            LogUtils.logw(null, COMMON_ERROR);
        }

        @Override
        public void saveAliInfoToAccount(String responseJson) {

        }

        /**
         * Returns null, so callers must check before reading any user field.
         */
        @Override
        public WxUserLoginResult getWxUserInfo(){
            return null;
        }

        @Override
        public void saveUserSecondAttributionTime(long time) {

        }
    }

    /**
     * Result contract for addCoin; the fallback above only ever calls onFail.
     */
    interface IAddCoinCallback {
        void onSuccess(UserInfoBean userInfo);
        void onFail(String message);
    }
}
