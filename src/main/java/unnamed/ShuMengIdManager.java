/*
 * Gets a device ID from the cn.shuzilm.core SDK and passes it on as the CDID. init restores a
 * previously saved CDID from preferences, starts the SDK and queries the ID. onQueryIdResult
 * checks the answer, retries once on failure and reports the outcome to the ShuMengInitListener
 * from SceneAdSdk's params. A valid new ID is set on SceneAdSdk and sent to the user service, or
 * held in pendingCdid until flushPendingCdid sends it; the ID is saved to preferences only once
 * the server accepts it.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.shuzilm.core.Main;

import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.services.IUserService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.base.utils.toast.ToastUtils2;

import org.json.JSONObject;

/**
 * 数盟id 管理类
 *
 */
public class ShuMengIdManager {

    private static final String TAG = "xmscenesdk_USER";

    private static volatile ShuMengIdManager instance = null;
    /**
     * Set only by init, so queries and saving need init to have run with an app key.
     */
    private Context context;


    private String pendingCdid;
    /**
     * Counts failed queries and is never reset, so once the single retry is used any later failure
     * goes straight to the listener.
     */
    private int retryCount = 0;

    /**
     *      向数盟获取数盟ID
     */
    private void requestQueryId() {
        Main.getQueryID(context, SceneAdSdk.getActivityChannel(), null, 1, result -> onQueryIdResult(result));
    }

    public static ShuMengIdManager getInstance() {
        // Double-checked locking with the volatile field, so callers on any thread see one fully
        // built instance.
        if (instance == null) {
            synchronized (ShuMengIdManager.class) {
                if (instance == null) {
                    instance = new ShuMengIdManager();
                }
            }
        }
        return instance;
    }

    private void onQueryIdResult(String result) {
        // 全为 '0' 的 ID 视为无效
        boolean shumengOk = false;
        // Example: "0000" or "  " counts as invalid, while "00a0" counts as valid.
        if (!TextUtils.isEmpty(result)) {
            for (char ch : result.trim().toCharArray()) {
                if (ch != '0') {
                    shumengOk = true;
                    break;
                }
            }
        }
        LogUtils.logi(TAG, "获取数盟ID：" + result);
        if (!shumengOk) {
            LogUtils.loge(TAG, "获取数盟ID失败，请检查1、网络是否可用；2、打包是否压缩so；3、是否在数盟平台配置该应用");
            if (SceneAdSdk.isDebug()) {
                if (Machine.isNetworkOK(context)) {
                    ToastUtils2.showToastWithDuration(context, "获取数盟ID失败，请检查1、网络是否可用；2、打包是否压缩so；3、是否在数盟平台配置该应用", true);
                }
            }
            retryCount++;
            // First failure: retryCount becomes 1 and one more query is made. Second: it becomes
            // 2, and the listener gets false with whatever CDID SceneAdSdk holds, possibly one
            // restored from preferences.
            if (retryCount <= 1) {
                requestQueryId();
            } else {
                ShuMengInitListener shumengInitListener = SceneAdSdk.getSceneAdParams().getShumengInitListener();
                if (shumengInitListener != null) {
                    shumengInitListener.onInitResult(shumengOk, SceneAdSdk.getMdidInfo().getCdid());
                }
            }
        } else {
            LogUtils.logi(TAG, "获取数盟ID成功");
            applyCdid(result);
            ShuMengInitListener shumengInitListener = SceneAdSdk.getSceneAdParams().getShumengInitListener();
            if (shumengInitListener != null) {
                shumengInitListener.onInitResult(shumengOk, SceneAdSdk.getMdidInfo().getCdid());
            }
        }
    }

    private void saveCdidRecord(String cdid, JSONObject jsonObject) {
        // Saved under the same file and key that init reads, so the next launch starts with this
        // ID.
        PrefsStore prefsStore = new PrefsStore(context, "scenesdkother");//SP数据持久化
        prefsStore.putString("key_cdid_record", cdid);
        LogUtils.logi(TAG, "更新用户数盟ID成功");


    }

    private void applyCdid(String cdid) {
        // An unchanged ID skips both SceneAdSdk and the server update; result is non-empty here,
        // so cdid is never null.
        if (!cdid.equals(SceneAdSdk.getMdidInfo().getCdid())) {
            SceneAdSdk.setCdid(cdid);
            IUserService userService = ServiceRegistry.getService(IUserService.class);
            if (userService.getWxUserInfo() == null) {
                // Only the latest pending ID is kept, and each new one overwrites the last.
                pendingCdid = cdid;
                LogUtils.logw(TAG, "数盟ID 等待user");
            } else {
                updateUserCdid2(cdid);
            }
        } else {
            LogUtils.logw(TAG, "数盟ID 没有发生变化，不更新用户字段");
        }
    }

    private void updateUserCdid2(String cdid) {
        // On failure only the error is logged; preferences keep the old record and no retry
        // happens.
        ServiceRegistry.getService(IUserService.class).updateUserCdid(cdid, jsonObject -> saveCdidRecord(cdid, jsonObject), error -> {
            LogUtils.logi(TAG, "更新用户数盟ID失败：" + error.networkResponse);
        });

    }

    public void flushPendingCdid() {
        // pendingCdid is cleared as soon as the update is sent, whatever its outcome, so a second
        // call does nothing.
        if (!TextUtils.isEmpty(pendingCdid)) {
            updateUserCdid2(pendingCdid);
            pendingCdid = null;
        }
    }

    /**
     * 初始化数盟sdk
     */
    public void init(Application application, SceneAdParams sceneAdParams) {
        String shumengAppKey = sceneAdParams.getShuMengAppKey();
        // Without an app key the listener is told false with a null ID, and context stays unset.
        if (TextUtils.isEmpty(shumengAppKey)) {
            ShuMengInitListener shumengInitListener = sceneAdParams.getShumengInitListener();
            if (shumengInitListener != null) {
                shumengInitListener.onInitResult(false, null);
            }
            LogUtils.logw(null, "未配置数盟AppKey，不初始化数盟SDK");
            return;
        }
        context = application;
        PrefsStore prefsStore = new PrefsStore(application, "scenesdkother");
        String cdidRecord = prefsStore.getString("key_cdid_record");
        // A restored ID is set before the query, so SceneAdSdk has it while the query runs and as
        // the fallback if every query fails.
        if (!TextUtils.isEmpty(cdidRecord)) {
            SceneAdSdk.setCdid(cdidRecord);
        }
        Main.init(application, shumengAppKey);
        Main.setConfig("pkglist", "1");
        Main.setConfig("cdlmt", "1");
        requestQueryId();
    }



}
