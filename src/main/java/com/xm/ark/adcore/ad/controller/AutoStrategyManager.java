/*
 * Fetches the ECPM segment strategy through AutoStrategyNetController, in protobuf or JSON form,
 * and keeps a three-value state that other code can wait on. Each request's own callback gets the
 * parsed EcpmSegmentSet or the error message. After that, every callback queued through
 * addResultListener is posted through AsyncRunner with true or false, and the queue is emptied.
 * While the state is idle, new listeners are queued; once any result has arrived they are answered
 * at once. A later success replaces a failure, but a later error never replaces a success.
 */
package com.xm.ark.adcore.ad.controller;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.xm.ark.adcore.ad.data.EcpmSegmentSet;
import com.xm.ark.adcore.ad.data.pb.AdAutoStrategyProto;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.AsyncRunner;

public class AutoStrategyManager {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILED = 2;
    private static final String TAG = "AutoStrategy";
    private final AutoStrategyNetController netController;

    private final List<com.xm.ark.adcore.core.ResultCallback<Boolean>> resultListeners = new ArrayList<>();

    /**
     * Leaves STATE_IDLE on the first response and no code here sets it back to idle, so it only
     * moves between STATE_SUCCESS and STATE_FAILED after that.
     */
    private int state = STATE_IDLE;

    public AutoStrategyManager() {
        this.netController = new AutoStrategyNetController(SceneAdSdk.getApplication());
    }

    public static AutoStrategyManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Sets the state before notifying, so a listener added during notification sees the new state
     * and is answered directly instead of being queued into a list that is about to be cleared.
     */
    private void onPbSuccess(ResultCallback<EcpmSegmentSet> success, AdAutoStrategyProto.AdAutoStrategyResponse response) {
        state = STATE_SUCCESS;
        success.onSuccess(EcpmSegmentSet.parseFromProtoBuf(response));
        notifyResultListeners(true);
    }

    private void onPbError(ResultCallback<EcpmSegmentSet> success, VolleyError error) {
        success.onFail(error.getMessage());
        // Only an idle state becomes failed, so an error after an earlier success keeps
        // STATE_SUCCESS, though queued listeners are still told false.
        if (state == STATE_IDLE) {
            state = STATE_FAILED;
        }
        notifyResultListeners(false);
    }

    private void onJsonSuccess(ResultCallback<EcpmSegmentSet> success, JSONObject response) {
        state = STATE_SUCCESS;
        success.onSuccess(JSON.parseObject(response.toString(), EcpmSegmentSet.class));
        notifyResultListeners(true);
    }

    private void onJsonError(ResultCallback<EcpmSegmentSet> success, VolleyError error) {
        success.onFail(error.getMessage());
        if (state == STATE_IDLE) {
            state = STATE_FAILED;
        }
        notifyResultListeners(false);
    }

    /**
     * Each listener is posted through AsyncRunner rather than run while the lock is held, and the
     * list is cleared afterwards, so a listener added once gets at most one result.
     */
    private void notifyResultListeners(boolean success) {
        synchronized (resultListeners) {
            if(resultListeners.size()>0){
                LogUtils.logw(null,"Ecpm分段配置已返回，继续执行");
            }
            for (com.xm.ark.adcore.core.ResultCallback<Boolean> item : resultListeners) {
                AsyncRunner.post(() -> item.onResult(success));
            }
            resultListeners.clear();
        }
    }

    public void addResultListener(com.xm.ark.adcore.core.ResultCallback<Boolean> resultCallback) {
        int currentState;
        synchronized (resultListeners) {
            // The state is read under the same lock notifyResultListeners uses, so a listener
            // queued while idle is drained by the next notification.
            currentState = state;
            if (currentState == STATE_IDLE) {
                LogUtils.logw(null,"等待Ecpm分段配置返回，再继续执行");
                resultListeners.add(resultCallback);
                return;
            }
        }
        // Runs on the calling thread outside the lock: true for STATE_SUCCESS, false for
        // STATE_FAILED.
        resultCallback.onResult(currentState == STATE_SUCCESS);
    }

    public void requestAutoStrategyPb(ResultCallback<EcpmSegmentSet> resultCallback) {
        netController.fetchStrategyPb(
                response -> onPbSuccess(resultCallback, response),
                error -> onPbError(resultCallback, error));
    }

    public void requestAutoStrategy(ResultCallback<EcpmSegmentSet> resultCallback) {
        netController.fetchStrategyJson(
                response -> onJsonSuccess(resultCallback, response),
                error -> onJsonError(resultCallback, error));
    }

    /**
     * True after either outcome, so ready means a response arrived, not that it succeeded.
     */
    public boolean isStrategyReady() {
        return state != STATE_IDLE;
    }


    public void removeResultListener(com.xm.ark.adcore.core.ResultCallback<Boolean> resultCallback) {
        synchronized (resultListeners) {
            resultListeners.remove(resultCallback);
        }
    }

    /**
     * Holder is only loaded on the first getInstance call, which gives lazy, thread-safe creation
     * of the single instance.
     */
    private static final class Holder {
        private final static AutoStrategyManager INSTANCE = new AutoStrategyManager();
    }
}
