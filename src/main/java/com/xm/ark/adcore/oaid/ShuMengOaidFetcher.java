/*
 * Wraps the ShuMeng SDK to fetch an OAID with a 3-second deadline. start() arms a main-thread
 * timeout, initialises the SDK with the app key and asks for the ID after 200 ms. The listener
 * cancels the timeout, maps empty or sentinel values to CODE_FAILURE and passes others to
 * onSuccess. onTimeout reports CODE_TIMEOUT and clears the callback, so a late answer is not
 * delivered.
 */
package com.xm.ark.adcore.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.shuzilm.core.Listener;
import cn.shuzilm.core.Main;

import com.xm.ark.base.utils.log.LogUtils;

import unnamed.AsyncRunner;

public class ShuMengOaidFetcher {

    public static final int CODE_SUCCESS = 200;

    /**
     * 超时
     */
    public static final int CODE_TIMEOUT = 500;

    /**
     * 表示其他错误
     */
    public static final int CODE_FAILURE = -1;

    /**
     * 超时时长
     */
    private static final long TIMEOUT_MS = 3000;

    /**
     * Set to null after a timeout, which makes every later delivery a no-op.
     */
    private OaidCallback callback;
    private Handler timeoutHandler;
    private Runnable timeoutTask;

    public interface OaidCallback {
        void onSuccess(@NonNull String oaid);

        void onFailure(int code);
    }

    public ShuMengOaidFetcher(OaidCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on the main looper, and the null check keeps it from reporting twice.
     */
    private void onTimeout() {
        if (callback == null) {
            return;
        }

        callback.onFailure(CODE_TIMEOUT);
        LogUtils.loge(null, "获取OAID超时");
        callback = null;
    }

    public void start(final Context context, String shuMengAppKey) {

        //超时回调
        timeoutHandler = new Handler(Looper.getMainLooper());
        // The task is kept so the listener can remove it when an answer arrives in time.
        timeoutHandler.postDelayed(timeoutTask = () -> onTimeout(), TIMEOUT_MS);

        Main.init(context, shuMengAppKey);
        Main.setConfig("pkglist", "1");
        Main.setConfig("cdlmt", "1");
        // 延迟 200ms 后获取 OAID
        AsyncRunner.executeDelayed(new Runnable() {
            @Override
            public void run() {
                Main.getOpenAnmsID(context, new Listener() {
                    @Override
                    public void handler(String oaid) {
                        // Only the first listener call cancels the timeout, because the handler is
                        // cleared afterwards.
                        if (timeoutHandler != null) {
                            timeoutHandler.removeCallbacks(timeoutTask);
                            timeoutTask = null;
                            timeoutHandler = null;
                        }

                        // Empty, "NA", "null" and "KsZ" are all treated as failure rather than as
                        // an ID.
                        if (TextUtils.isEmpty(oaid) || "NA".equals(oaid) ||
                                "null".equals(oaid) || "KsZ".equals(oaid)) {
                            LogUtils.loge(null, "获取OAID失败(shumeng)：" + oaid);
                            // After a timeout the callback is null, so a late result, whether
                            // success or failure, is dropped.
                            if (callback != null) {
                                callback.onFailure(CODE_FAILURE);
                            }

                        } else {
                            LogUtils.loge(null, "获取OAID成功(shumeng)：" + oaid);
                            if (callback != null) {
                                callback.onSuccess(oaid);
                            }
                        }
                    }
                });
            }
        }, 200);
    }
}
