/*
 * Routes WeChat login and response results to one of two listener groups, picked by a numeric
 * origin code. The selector wraps the two lists it is given in an SDK path and a web path; the web
 * path also calls one fixed callback first on every event. On a successful authorization that is
 * not yet bound, either path asks IUserService to bind it and reports only when that asynchronous
 * call answers. Each login result goes once to every listener in the list and then empties that
 * list, so a listener must be added again before the next login; onResp never empties it.
 */
package com.xm.ark.support.commonsdk.wxapi;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.xm.ark.base.beans.wx.IWxCallback;
import com.xm.ark.base.beans.wx.WxLoginResult;
import com.xm.ark.base.beans.wx.WxUserLoginResult;
import com.xm.ark.base.net.StarbabaServerError;
import com.xm.ark.base.services.IUserService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.List;

class CallbackSelector {

    /**
     * Both paths keep the list objects passed to the constructor, not copies, so listeners the
     * owner adds to those lists are seen here and are removed here after a login result.
     */
    private final IWxCallback sdkCallback;
    private final IWxCallback webCallback;


    CallbackSelector(List<IWxCallback> webCallbacks, List<IWxCallback> loginCallbacks, IWxCallback webCallback) {
        sdkCallback = new SDKCallback(loginCallbacks);
        this.webCallback = new WebCallback(webCallback, webCallbacks);
    }

    /**
     * Origin 1 picks the SDK path and 2 the web path; any other value, such as 0 or 3, falls back
     * to the SDK path.
     */
    IWxCallback select(int from) {
        if (from == 1) {
            return sdkCallback;
        } else if (from == 2) {
            return webCallback;
        }
        return sdkCallback;
    }


    private static final class WebCallback implements IWxCallback {

        /**
         * Called before the list on every response and every login result, and never cleared,
         * unlike the list; a null value is skipped.
         */
        private IWxCallback iWxCallback;
        private final List<IWxCallback> callbacks;

        public WebCallback(IWxCallback webCallback, List<IWxCallback> callbacks) {
            this.callbacks = callbacks;
            this.iWxCallback = webCallback;
        }

        @Override
        public void onResp(BaseResp resp) {
            if (iWxCallback != null) {
                iWxCallback.onResp(resp);
            }
            // Null entries are skipped, and a listener added twice is called twice.
            for (IWxCallback callback : callbacks) {
                if (callback == null) {
                    continue;
                }
                callback.onResp(resp);
            }
        }


        @Override
        public void loginCallback(WxUserLoginResult result) {

        }


        /**
         * Emptying the list after delivery makes each login result one-shot: a listener added for
         * the next login never receives this result, while the fixed callback stays in place.
         */
        private void dispatch(WxLoginResult result) {
            if (iWxCallback != null) {
                iWxCallback.onWxLoginAuthorizeResult(result);
            }
            for (IWxCallback callback : callbacks) {
                if (callback == null) {
                    continue;
                }
                callback.onWxLoginAuthorizeResult(result);
            }
            callbacks.clear();
        }

        /**
         * The server's bind response is only logged; listeners receive the original authorization
         * result, which still carries the open id and tokens from WeChat.
         */
        private void onBindResult(WxLoginResult loginResult, WxUserLoginResult result) {
            LogUtils.logi(null, "bindWeChatInfoToAccount " + result);
            dispatch(loginResult);
        }

        /**
         * A StarbabaServerError keeps its server error code, and any other Volley error, such as a
         * timeout, is reported as -1; in both cases the error's message is copied.
         */
        private void onBindError(VolleyError error) {
            WxLoginResult errLoginResult = new WxLoginResult();
            if (error instanceof StarbabaServerError) {
                errLoginResult.setResultCode(((StarbabaServerError) error).getErrorCode());
            } else {
                errLoginResult.setResultCode(-1);
            }
            errLoginResult.setErrMsg(error.getMessage());
            dispatch(errLoginResult);
        }


        /**
         * Three outcomes: an already bound success is delivered at once, an unbound success is
         * delivered only after the bind request answers, and a failure or null is delivered at
         * once, with null replaced by code -1 and message "unknown".
         */
        @Override
        public void onWxLoginAuthorizeResult(final WxLoginResult result) {
            if (result != null && result.isSuccess()) {
                if (result.isHasBindBefore()) {
                    //获取到了所有相关用户信息，通知业务端结果
                    dispatch(result);
                } else {
                    //将获取到的OpenId，UnionId等有效信息与当前用户进行绑定
                    ServiceRegistry.getService(IUserService.class).bindWeChatInfoToAccount(result, new Response.Listener<WxUserLoginResult>() {
                        @Override
                        public void onResponse(WxUserLoginResult response) {
                            onBindResult(result, response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            onBindError(error);
                        }
                    });
                }
            } else {
                WxLoginResult errLoginResult;
                if (result == null) {
                    errLoginResult = new WxLoginResult();
                    errLoginResult.setResultCode(-1);
                    errLoginResult.setErrMsg("unknown");
                } else {
                    errLoginResult = result;
                }
                dispatch(errLoginResult);
            }
        }
    }

    /**
     * Same flow as the web path but with no fixed callback, so only listeners in the list receive
     * results.
     */
    private static final class SDKCallback implements IWxCallback {

        private final List<IWxCallback> callbacks;

        public SDKCallback(List<IWxCallback> callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void onResp(BaseResp resp) {
            for (IWxCallback callback : callbacks) {
                if (callback == null) {
                    continue;
                }
                callback.onResp(resp);
            }
        }

        @Override
        public void loginCallback(WxUserLoginResult result) {

        }


        /**
         * Like the web dispatch, empties the list after one delivery, so a listener must be
         * registered again to hear the next login result.
         */
        private void dispatch(WxLoginResult result) {
            for (IWxCallback callback : callbacks) {
                if (callback == null) {
                    continue;
                }
                callback.onWxLoginAuthorizeResult(result);
            }
            callbacks.clear();
        }

        private void onBindResult(WxLoginResult loginResult, WxUserLoginResult result) {
            LogUtils.logi(null, "bindWeChatInfoToAccount " + result);
            dispatch(loginResult);
        }

        private void onBindError(VolleyError error) {
            WxLoginResult errLoginResult = new WxLoginResult();
            if (error instanceof StarbabaServerError) {
                errLoginResult.setResultCode(((StarbabaServerError) error).getErrorCode());
            } else {
                errLoginResult.setResultCode(-1);
            }
            errLoginResult.setErrMsg(error.getMessage());
            dispatch(errLoginResult);
        }


        @Override
        public void onWxLoginAuthorizeResult(final WxLoginResult result) {
            if (result != null && result.isSuccess()) {
                if (result.isHasBindBefore()) {
                    //获取到了所有相关用户信息，通知业务端结果
                    dispatch(result);
                } else {
                    //将获取到的OpenId，UnionId等有效信息与当前用户进行绑定
                    ServiceRegistry.getService(IUserService.class).bindWeChatInfoToAccount(result, new Response.Listener<WxUserLoginResult>() {
                        @Override
                        public void onResponse(WxUserLoginResult response) {
                            onBindResult(result, response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            onBindError(error);
                        }
                    });
                }
            } else {
                WxLoginResult errLoginResult;
                if (result == null) {
                    errLoginResult = new WxLoginResult();
                    errLoginResult.setResultCode(-1);
                    errLoginResult.setErrMsg("unknown");
                } else {
                    errLoginResult = result;
                }
                dispatch(errLoginResult);
            }
        }
    }


}
