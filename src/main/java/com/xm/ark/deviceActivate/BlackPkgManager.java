/*
 * Works out which package from a configured blacklist is installed, reports it to waiting callers
 * and uploads the hits. requestHitPackage queues each callback, then takes the list from the cache
 * store or, when the cache holds nothing parseable, from the network. checkPackages scans the
 * installed apps and, on a device not yet activated, either resolves at once or waits for the hit
 * to be uploaded first. finishWith marks the result ready, flushes the queued callbacks and starts
 * a background upload of any installed test packages. These steps share the resultReady and
 * fetching flags, the hitPackage field and the callback list, so once resultReady is set, later
 * callers get the stored result without a new scan.
 */
package com.xm.ark.deviceActivate;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.device.DeviceUtils;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.deviceActivate.controller.BlackPkgNetController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import unnamed.AsyncRunner;
import unnamed.CacheStore;

/**
 * 说明: 包黑名单监测的管理类
 *
 */
public class BlackPkgManager {

    public static final String LOG_TAG = "xmscenesdk_USER_PKG";

    /**
     * 是否在发起网络请求获取名单
     */
    private final AtomicBoolean fetching = new AtomicBoolean(false);
    /**
     * 是否有结果了
     */
    private final AtomicBoolean resultReady = new AtomicBoolean(false);
    /**
     * 监听器
     */
    private final List<ResultCallback> pendingCallbacks = new CopyOnWriteArrayList<>();
    /**
     * 检测到的包名结果
     */
    private String hitPackage = null;
    /**
     * AppStore 检测到的包名
     */
    private final Set<String> hitStorePackages = new CopyOnWriteArraySet<>();

    private BlackPkgManager() {
    }

    /**
     * 回调所有等待中的监听器
     *
     * @param hitPackageName
     */
    private void notifyCallbacks(String hitPackageName) {
        // The loop reads a snapshot of the copy-on-write list, and the list is then emptied, so a
        // callback that has already been delivered is not called again by a later resolution.
        for (ResultCallback callback : this.pendingCallbacks) {
            callback.onResult(hitPackageName);
        }
        pendingCallbacks.clear();
        LogUtils.logi(LOG_TAG, "BP-回调：" + hitPackageName);
    }

    /**
     * 配置完成
     *
     * @param hitPackageName
     * @param context
     * @param config
     * @param controller
     */
    private void finishWith(String hitPackageName,
                            Context context,
                            BlackPkgBean config,
                            BlackPkgNetController controller) {
        // The flag is set before the callbacks run, so a request made from inside a callback gets
        // the result directly instead of being queued.
        resultReady.set(true);
        // 回调
        notifyCallbacks(hitPackageName);
        // 异步上传
        runInBackground(context, config, controller);
    }

    /**
     * AppStore检测
     *
     * @param config
     */
    private void collectStorePackages(BlackPkgBean config) {
        // The set is cleared first so that it reflects only the latest scan. It is the same object
        // that getHitStorePackages returns, so callers holding it see it change.
        hitStorePackages.clear();
        if (config.pkgNamesStore != null && config.pkgNamesStore.size() > 0) {
            for (String pakg : config.pkgNamesStore) {
                final boolean installed = DeviceUtils.isInstalled(SceneAdSdk.getApplication(), pakg);
                if (installed) {
                    hitStorePackages.add(pakg);
                }
            }
        }
        if (SceneAdSdk.isDebug()) {
            LogUtils.logi(LOG_TAG, "BP-AppStore命中: " + JSON.toJSONString(hitStorePackages));
        }
    }

    /**
     * 检测包名
     *
     * @param context    应用上下文
     * @param config     名单配置
     * @param controller 网络控制器
     */
    private void checkPackages(Context context,
                               BlackPkgBean config,
                               BlackPkgNetController controller) {
        LogUtils.logi(LOG_TAG, "BP-开始检查");
        // 检测已经安装的应用名
        hitPackage = null;
        // The loop stops at the first installed name, so hitPackage holds at most one package,
        // chosen by list order; it stays null when pkgNames is null or empty.
        if (config.pkgNames != null && config.pkgNames.size() > 0) {
            for (String pakg : config.pkgNames) {
                if (DeviceUtils.isInstalled(SceneAdSdk.getApplication(), pakg)) {
                    hitPackage = pakg;
                    break;
                }
            }
        }
        // 日志
        LogUtils.logi(LOG_TAG, "BP-命中：" + hitPackage);
        // AppStore数据
        collectStorePackages(config);
        // On an activated device nothing is uploaded and resultReady stays false, so each later
        // request runs the check again.
        if (SceneAdSdk.isDeviceActivated()) {
            // 已激活，不上传，直接回调
            notifyCallbacks(hitPackage);
            return;
        }
        // With no hit, only test packages are uploaded, in the background. With a hit, callers
        // wait until the upload of hitPackage finishes, and both success and failure resolve with
        // that hit.
        if (TextUtils.isEmpty(hitPackage)) {
            // 无正式包名，则直接收集测试包名
            // 发起异步回调即可
            finishWith(null, context, config, controller);
        } else {
            // 上传正式结果
            uploadPackages(context, null, controller, "上传正式",
                    resp -> onUploadSuccess(context, config, controller, resp),
                    error -> onUploadError(context, config, controller, error));
        }
    }

    /**
     * 收集已安装的测试包名
     *
     * @param config
     */
    private List<String> collectTestPackages(BlackPkgBean config) {
        // Returns null when there is no test list and an empty list when none of the test names
        // are installed; the caller skips the upload in both cases.
        List<String> result = null;
        if (config.pkgNamesTest != null && config.pkgNamesTest.size() > 0) {
            result = new ArrayList<>();
            for (String pakg : config.pkgNamesTest) {
                if (DeviceUtils.isInstalled(SceneAdSdk.getApplication(), pakg)) {
                    result.add(pakg);
                }
            }
        }
        return result;
    }

    /**
     * 异步发起上传
     *
     * @param config
     * @param context
     * @param controller
     */
    private void runInBackground(Context context,
                                 BlackPkgBean config,
                                 BlackPkgNetController controller) {
        // Keeps the test-package scan and its upload off the calling thread, after the callbacks
        // have already been notified.
        AsyncRunner.execute(() -> {
            uploadTestPackages(config, context, controller);
        });
    }

    /**
     * 上传成功处理
     *
     * @param c
     * @param config
     * @param resp
     */
    private void onUploadSuccess(Context c,
                                 BlackPkgBean config,
                                 BlackPkgNetController controller,
                                 JSONObject resp) {
        LogUtils.logi(LOG_TAG, "BP-上传成功：" + hitPackage);
        finishWith(hitPackage, c, config, controller);
    }

    /**
     * 上传失败处理
     *
     * @param c
     * @param config
     * @param error
     */
    private void onUploadError(Context c,
                               BlackPkgBean config,
                               BlackPkgNetController controller,
                               VolleyError error) {
        // A failed upload is handled the same way as a successful one: the hit is still delivered
        // and test packages are still uploaded.
        LogUtils.logi(LOG_TAG, "BP-上传失败：" + hitPackage);
        finishWith(hitPackage, c, config, controller);
    }

    /**
     * 上传测试包名
     *
     * @param config
     * @param context
     * @param controller
     */
    private void uploadTestPackages(BlackPkgBean config,
                                    Context context,
                                    BlackPkgNetController controller
    ) {
        // 测试结果
        final List<String> testHits = collectTestPackages(config);
        if (SceneAdSdk.isDebug()) {
            LogUtils.logi(LOG_TAG, "BP-test结果：" + JSON.toJSONString(testHits));
        }
        if (testHits != null && testHits.size() > 0) {
            // No listeners are passed, so the outcome of this upload is not observed;
            // uploadPackages also sends the current hitPackage alongside the test hits.
            uploadPackages(context, testHits, controller, "上传测试", null, null);
        }
    }

    /**
     * 获取名单成功
     *
     * @param c
     * @param controller
     * @param content
     */
    private void onListLoaded(Context c, BlackPkgNetController controller, String content) {
        final BlackPkgBean config = parseBean(content);
        if (config == null
                || (config.pkgNames == null
                && config.pkgNamesTest == null
                && config.pkgNamesStore == null)) {
            // 无配置
            resultReady.set(true);
            notifyCallbacks(null);
            // The cached "{}" parses to a bean whose three lists are all null, so the next request
            // takes the cache path and resolves with null without a network call.
            CacheStore.write("{}");
        } else {
            checkPackages(c, config, controller);
            // The content is cached only after the scan, so the scan started here works from the
            // freshly fetched config.
            CacheStore.write(content);
        }
    }

    /**
     * 获取名单失败
     *
     * @param error
     */
    private void onListError(VolleyError error) {
        // 无配置
        resultReady.set(true);
        notifyCallbacks(null);
        // A failed fetch is cached like an empty config, so later requests resolve with null from
        // the cache instead of fetching again.
        CacheStore.write("{}");
    }

    /**
     * 把命中的包名上传
     *
     * @param context
     * @param testHits   测试包名
     * @param controller 网络控制器
     */
    private void uploadPackages(Context context,
                                List<String> testHits,
                                BlackPkgNetController controller,
                                String flag,
                                Response.Listener<JSONObject> onSuccess,
                                Response.ErrorListener onError) {
        // The cache path passes no controller, so one is built here. hitPackage is read from the
        // field, so checkPackages must set it before this runs.
        if (controller == null) {
            controller = new BlackPkgNetController(context);
        }
        controller.uploadPkgName(hitPackage, testHits,
                onSuccess, onError);
        if (SceneAdSdk.isDebug()) {
            LogUtils.logi(LOG_TAG, "BP-" + flag + "：" +
                    "target=" + hitPackage + ", test=" + JSON.toJSONString(testHits));
        }
    }

    /**
     * 从响应体拿到pkg
     *
     * @param content
     * @return
     */
    private BlackPkgBean parseBean(String content) {
        BlackPkgBean config = null;
        // Empty content or any parse exception yields null, which requestHitPackage treats as no
        // cache, and it then goes to the network.
        if (!TextUtils.isEmpty(content)) {
            try {
                config = JSON.parseObject(content, BlackPkgBean.class);
            } catch (Exception ignore) {
            }
        }
        return config;
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static BlackPkgManager getInstance() {
        // InstanceHolder is initialized on the first getInstance call, and JVM class
        // initialization creates the instance exactly once, even when several threads call at the
        // same time.
        return InstanceHolder.instance;
    }

    /**
     * 获取检测到的包名
     *
     * @return
     */
    public String getHitPackage() {
        // Null until a scan finds a listed package, and also when none of the listed packages is
        // installed.
        return hitPackage;
    }

    /**
     * 获取应用商店包命中
     *
     * @return
     */
    public Set<String> getHitStorePackages() {
        return hitStorePackages;
    }

    /**
     * 请求应用包名
     *
     * @param context
     * @param callback
     */
    public void requestHitPackage(Context context,
                                  ResultCallback callback) {
        LogUtils.logi(LOG_TAG, "BP-开始...");
        // Once the result is ready, each caller gets the stored hitPackage synchronously on its
        // own thread.
        if (resultReady.get()) {
            // 已返回结果，直接回调
            LogUtils.logi(LOG_TAG, "BP-回调：" + hitPackage + " (已有结果) ");
            callback.onResult(hitPackage);
            return;
        }

        // 记录监听器
        pendingCallbacks.add(callback);

        // A request that arrives while a fetch or upload is under way only waits in the queue.
        if (fetching.get()) {
            // 已有正在异步过程，直接返回，等待结果
            return;
        }

        // Activated devices never set fetching, so each of their requests runs the
        // cache-or-network lookup itself.
        if (!SceneAdSdk.isDeviceActivated()) {
            // 未激活时标记为正在获取
            fetching.set(true);
        }

        // A usable cached config skips the network entirely, and the scan then runs on the calling
        // thread.
        BlackPkgBean config = parseBean(CacheStore.read());
        if (config != null) {
            // 有缓存的结果，直接判断
            if (SceneAdSdk.isDebug()) {
                LogUtils.logi(LOG_TAG, "BP-有缓存列表 : " + CacheStore.read());
            }
            if (config.pkgNames == null
                    && config.pkgNamesTest == null
                    && config.pkgNamesStore == null) {
                resultReady.set(true);
                notifyCallbacks(null);
            } else {
                checkPackages(context, config, null);
            }
        } else {
            // 从网络拿结果
            LogUtils.logi(LOG_TAG, "BP-网络获取列表");
            // 控制器
            BlackPkgNetController controller = new BlackPkgNetController(context);
            // The same controller is handed to onListLoaded so that the later upload reuses it.
            controller.fetchPkgNames(
                    content -> onListLoaded(context, controller, content),
                    error -> onListError(error));
        }
    }

    /**
     * 列表请求回调监听
     */
    public interface ResultCallback {
        /**
         * Receives null when no listed package is installed, when there is no usable config, or
         * when the list fetch fails.
         */
        void onResult(String hitPackage);
    }

    private static final class InstanceHolder {
        private static final BlackPkgManager instance;

        static {
            instance = new BlackPkgManager();
        }
    }
}
