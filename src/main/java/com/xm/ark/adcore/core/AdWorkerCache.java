/*
 * Merges ad loads per virtual position key. The first worker enqueued for a key becomes the host
 * and starts the real request, while later workers wait in the same list. When the host succeeds,
 * its loader is handed to each waiter; on failure or timeout, each waiter gets onAdFailed. The map
 * and its copy-on-write lists are shared across threads, and canBeDestroyed keeps a worker alive
 * while its loader is cached or shared this way.
 */
package com.xm.ark.adcore.core;

import android.text.TextUtils;

import com.xm.ark.adcore.ad.listener.EmptyAdListener;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class AdWorkerCache {
    /**
     * Maps each key to its waiting workers, host included; a non-empty list is what isLoading
     * reports as an active request.
     */
    private final Map<String, CopyOnWriteArrayList<PendingWorker>> workersByKey = new ConcurrentHashMap<>();

    /**
     * Holder-class idiom: the instance is built the first time getInstance runs, and JVM
     * class-initialization locking makes that thread-safe.
     */
    public static AdWorkerCache getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * @return true -- 外层直接调load加载
     * false -- 当前不再自发调用load()，外层无需处理
     */
    public boolean enqueue(String key, AdWorker worker) {
        // An empty key is never cached and returns false.
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        // 根据VirtualPosId,获取当前缓存的队列
        CopyOnWriteArrayList<PendingWorker> eligibleWorkerList;
        if (workersByKey.containsKey(key)) {
            eligibleWorkerList = workersByKey.get(key);
            if (eligibleWorkerList == null) {
                eligibleWorkerList = new CopyOnWriteArrayList<>();
            }
        } else {
            eligibleWorkerList = new CopyOnWriteArrayList<>();
            workersByKey.put(key, eligibleWorkerList);
        }

        // 往缓存队列中加入本次AdWorker
        var worker2Add = new PendingWorker();
        worker2Add.worker = worker;
        if (!eligibleWorkerList.isEmpty()) {
            // The lookup uses worker equality only, so this probe matches any stored entry for the
            // same worker whatever its host flag.
            if (eligibleWorkerList.contains(worker2Add)) {
                PendingWorker workerAdded = eligibleWorkerList.get(eligibleWorkerList.indexOf(worker2Add));
                // The very same instance is already queued, so nothing is added.
                if (workerAdded.worker == worker) {
                    return false;
                } else {
                    if (workerAdded.isHost) {
                        // 重复添加，忽略
                        LogUtils.logd("xmscenesdk_AD_LOAD",
                                "虚拟位已经有宿主AdWorker加载，重复添加，忽略");
                        return false;
                    }
                }
            }

            // Appended behind the host; this worker is served by the host's listener instead of by
            // a request of its own.
            eligibleWorkerList.add(worker2Add);
            return true;

        } else { // 缓存队列为空，当前AdWorker是宿主类，当前AdWorker进入请求状态，集合大小为1，新的AdWorker会进入缓存
            // Flagged as host so that a later worker equal to it but a distinct instance is
            // rejected instead of queued.
            worker2Add.isHost = true;
            worker.request(new WorkerLoadListener(worker) {
                @Override
                public void onAdLoaded() {
                    // Removes the host from the list and returns the rest; this is the live list
                    // from the map, iterated as a copy-on-write snapshot.
                    List<PendingWorker> pendingWorkers = takePendingWorkers(worker);
                    if (pendingWorkers == null) {
                        return;
                    }
                    // 加载成功，各worker复用
                    AdLoader adLoader = worker.getCurrentLoader();
                    if (adLoader != null) {
                        // 设置VAD_POS_ID请求标记
                        adLoader.setVADPosIdRequest();

                        // 非宿主类依次默认加载成功
                        for (PendingWorker pendingWorker : pendingWorkers) {
                            // Each waiter raises the loader's shared-use count before reusing it;
                            // for example, two waiters raise it by two.
                            adLoader.addCacheQuoteCount();
                            pendingWorker.worker.loadWithLoader(adLoader);
                        }
                        // Removing the key lets the next enqueue start a fresh host request.
                        workersByKey.remove(worker.getVirtualPosId());
                    } else {
                        // A success with no loader is treated as a failure; the host is already
                        // out of the list, so this second take returns the waiters, or null if
                        // none remain.
                        onAdFailed("加载失败");
                    }
                }

                @Override
                public void onAdFailed(String message) {
                    List<PendingWorker> pendingWorkers = takePendingWorkers(worker);
                    if (pendingWorkers == null) {
                        return;
                    }
                    // 加载失败，各worker同时加载失败
                    for (PendingWorker pendingWorker : pendingWorkers) {
                        pendingWorker.worker.getAdListener().onAdFailed(message);
                    }
                    workersByKey.remove(worker.getVirtualPosId());
                }
            });

            worker.markMGetFlag();
            eligibleWorkerList.add(worker2Add); // 初始化空队列eligibleWorkerList，添加当前AdWorker
        }
        return false;
    }

    /**
     * 该虚拟位是否有宿主 AdWorker 正在请求
     */
    public boolean isLoading(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // Stays true from the host's enqueue until the key is removed; the list includes the host,
        // so a host with no waiters still counts.
        List<PendingWorker> workers = workersByKey.get(key);
        return workers != null && !workers.isEmpty();
    }

    /**
     * 何时条件满足才允许真正销毁AdWorker
     */
    public boolean canBeDestroyed(final AdWorker worker) {
        LogUtils.logd("xmscenesdk_StratifyGroup_", this + " canItBeDestroyed");

        String virtualPosId = worker == null ? null : worker.getVirtualPosId();
        if (virtualPosId == null) {
            return true;
        }

        AdLoader adLoader = worker.getCurrentLoader();
        // With no loader, or a loader already marked as transferred to a show, the worker may be
        // destroyed.
        if (adLoader == null || adLoader.isHasTransferShow()) {
            return true;
        }

        if (adLoader.isCache()) {
            LogUtils.logd("xmscenesdk_StratifyGroup_", adLoader + " isCache");
            return false;
        }

        // Set on the host's success path, so a host whose loader was shared with waiters is kept.
        if (adLoader.isVADPosIdRequest()) {
            LogUtils.logd("xmscenesdk_StratifyGroup_", adLoader + " isVADPosIdRequest");
            return false;
        }
        return true;
    }

    public void notifyTimeout(AdWorker worker) {
        String virtualPosId = worker != null ? worker.getVirtualPosId() : null;
        if (virtualPosId == null) {
            return;
        }

        // Fails every waiter except the given worker, then removes the key even when no waiters
        // remain.
        List<PendingWorker> pendingWorkers = takePendingWorkers(worker);
        if (pendingWorkers != null) {
            for (PendingWorker pendingWorker : pendingWorkers) {
                pendingWorker.worker.getAdListener().onAdFailed("加载超时");
            }
        }
        workersByKey.remove(virtualPosId);
    }

    private List<PendingWorker> takePendingWorkers(AdWorker worker) {
        String virtualPosId = worker.getVirtualPosId();
        if (virtualPosId == null) {
            return null;
        }

        if (!workersByKey.containsKey(virtualPosId)) {
            return null;
        }
        List<PendingWorker> pendingWorkers = workersByKey.get(virtualPosId);
        // An empty list gives null; a non-empty one may come back empty once the worker itself is
        // removed.
        if (pendingWorkers == null || pendingWorkers.isEmpty()) {
            return null;
        }

        // A probe with only the worker set is enough, because equality ignores isHost.
        PendingWorker pendingWorker = new PendingWorker();
        pendingWorker.worker = worker;
        pendingWorkers.remove(pendingWorker); // 宿主类自身不需要加载成功
        return pendingWorkers;
    }


    private static class SingletonHolder {
        private static final AdWorkerCache instance = new AdWorkerCache();
    }

    /**
     * Equality and hash delegate to the wrapped worker alone, so entries are matched by worker and
     * the host flag is extra data.
     */
    private static class PendingWorker {
        private AdWorker worker;
        private boolean isHost;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof PendingWorker)) {
                return false;
            }
            PendingWorker that = (PendingWorker) o;
            return worker.equals(that.worker);
        }

        @Override
        public int hashCode() {
            return worker.hashCode();
        }
    }

    /**
     * Base for the host's anonymous listener; it keeps the worker that listener belongs to.
     */
    private static class WorkerLoadListener extends EmptyAdListener {
        final AdWorker worker;

        public WorkerLoadListener(AdWorker worker) {
            this.worker = worker;
        }
    }
}
