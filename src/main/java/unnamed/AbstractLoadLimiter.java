/*
 * Tracks the ad loaders that are loading on one channel and caps how many may run at once. tryLoad
 * compares the set's size with maxConcurrency, adds the loader under the write lock, starts its
 * load on another thread and logs the outcome. release removes the loader by identity, or else the
 * first entry with the same session and position ids. The set is shared through a read-write lock:
 * getLoadingCount reads it under the read lock, while getCurrentCount reads it without one.
 * Subclasses supply getChannelName for the log text.
 */
package unnamed;

import android.text.TextUtils;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

abstract class AbstractLoadLimiter implements LoadLimiter {
    /**
     * Loaders admitted by tryLoad and not yet released; its size is the current concurrency.
     */
    protected Set<AdLoader> loaders = new HashSet<>();
    /**
     * Built on the first log call from that loader's scene ad id, then reused for every later
     * loader.
     */
    protected String logTag;
    /**
     * Stays 0 until setMaxConcurrency is called, and with 0 tryLoad rejects every loader because
     * any count is >= 0.
     */
    protected int maxConcurrency;
    protected final ReadWriteLock lock = new ReentrantReadWriteLock();

    // 按会话和代码位匹配，移除第一个相同的加载器
    private void removeSameSession(AdLoader loader) {
        Iterator<AdLoader> iterator = loaders.iterator();
        while (iterator.hasNext()) {
            AdLoader l = iterator.next();
            if (l.getSessionId().equals(loader.getSessionId())
                    && l.getPositionId().equals(loader.getPositionId())) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public void setMaxConcurrency(int maxConcurrency) {
        this.maxConcurrency = maxConcurrency;
    }

    @Override
    public int getLoadingCount() {
        lock.readLock().lock();
        try {
            return loaders.size();
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void release(AdLoader adLoader, boolean loadChain) {
        lock.writeLock().lock();
        try {
            // When this exact instance is not in the set, for example another loader object for
            // the same session and position, the matching path removes at most one entry.
            if (!loaders.remove(adLoader)) {
                removeSameSession(adLoader);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    protected int getCurrentCount() {
        return loaders.size();
    }

    protected void logLoad(AdLoader adLoader, String message) {
        if (TextUtils.isEmpty(logTag)) {
            logTag = "xmscenesdk_AD_LOAD_" + adLoader.getSceneAdId();
        }
        LogUtils.logd(logTag, message);
    }

    @Override
    public boolean tryLoad(final AdLoader adLoader) {
        final int currCount = getCurrentCount();
        // Example: with maxConcurrency 3 and three loaders held, 3 >= 3 rejects the new one; with
        // two held it is admitted, and the log reports 2, the count before adding.
        if (currCount >= maxConcurrency) {
            logLoad(adLoader, "通道[" + getChannelName() + "] " +
                    "当前并发数为：" + currCount + ", 已达到并发数上限[" + maxConcurrency + "]，不接受新的代码位[" + adLoader.getPositionId() + "]");
            return false;
        } else {
            // The loader joins the set before its load starts, so a release arriving that fast
            // finds it.
            lock.writeLock().lock();
            try {
                loaders.add(adLoader);
            } finally {
                lock.writeLock().unlock();
            }
            // The load runs off the caller's thread, so tryLoad returns true before loading
            // finishes.
            AsyncRunner.runAsync(adLoader::load);
            logLoad(adLoader, "通道[" + getChannelName() + "] " +
                    "当前并发数为：" + currCount + ", 未达到并发数上限[" + maxConcurrency + "]，开始加载代码位[" + adLoader.getPositionId() + "]");
            return true;
        }
    }
}
