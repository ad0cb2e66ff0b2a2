/*
 * Hands cached, unshown high-price ads to listeners registered by other scenes. Before
 * startMonitoring sets the config flag, registrations are only buffered in cacheListeners and are
 * replayed later; after that, a listener is kept only when highPriceUnshowRecycleStatus is 1.
 * Registering and unregistering post BackFrontEvent, and checkStartEvent starts the 60-second
 * timer only when both flags are set. Each onRemaining dispatches caches in the background; the
 * caches it finds reach onCachesReady, which notifies every listener on the main thread.
 */
package com.xm.ark.adcore.ad.cacheNoty;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.xm.ark.adcore.ad.loader.cache.CachedAdEntry;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.adcore.core.managers.ProcessLifecycleObserver;
import com.xm.ark.adcore.global.AdPositionType;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdStatisticsReporter;
import unnamed.AsyncRunner;
import unnamed.BackFrontSwitchListener;

/**
 * 广告缓存监控/通知发放 核心实现
 */
public class AdCacheMonitor implements BackFrontSwitchListener, CacheNotifyCallback {

  /**
   * Timer span: 60 × 1000 = 60000 ms, with a tick every 1000 ms, so about 60 ticks per run.
   */
  private static final int finishDurationMs = 60 * 1000;
  private static final int tickIntervalMs = 1 * 1000;
  /**
   * Created lazily with no callback and used only by dispatchCacheListener, so queries it runs
   * never reach onCachesReady.
   */
  private static volatile AdCacheNotifier helperInstance;
  // 其他场景的 回调，这里为了方便多场景接入
  private static final List<CacheNotifyListener> extraSceneListeners = new ArrayList<>();
  private static volatile boolean isGlobalCfgCallback = false; // 全局配置是否获取完毕后在回调广告通知事件
  private static volatile boolean isRegisteredListener = false; // 有其他场景注册监听事件

  /**
   * Registrations made before the config returned; entries are added and marked destroyed under
   * the class lock.
   */
  private static List<PendingRegistration> cacheListeners = new ArrayList<>();



  private final AdCacheNotifier notifier = new AdCacheNotifier(this);
  private final LimitedTickTimer countDownTimer = new LimitedTickTimer(finishDurationMs, tickIntervalMs) {

    @Override
    public void onTick(long msUntilFinished) {
      LogUtils.logd("xmscenesdk_AD_CACHE_NOTIFY", "onTick " + msUntilFinished / 1000 + "s");
    }

    @Override
    protected void onRemaining(int remainingTimes) {
      LogUtils.logd("xmscenesdk_AD_CACHE_NOTIFY", "onFinishInTime " + (remainingTimes == Integer.MAX_VALUE? "INFINITY" : remainingTimes) + ", thread: " + Thread.currentThread().getName()) ;

      // Dispatching runs off the calling thread, so the cache scan does not block the timer
      // callback.
      AsyncRunner.runInBackground(notifier::dispatchCaches);
    }
  };

  /**
   * One-off query for a single position type; a null callback returns at once. The shared notifier
   * is built once by double-checked locking on the volatile field, and the query then runs in the
   * background.
   */
  public static void dispatchCacheListener(@AdPositionType final int positionType,
                                           AdCacheCallback callback) {
    if (callback == null) {
      return;
    }
    if (helperInstance == null) {
      synchronized (AdCacheMonitor.class) {
        if (helperInstance == null) {
          helperInstance = new AdCacheNotifier(null);
        }
      }
    }
    AsyncRunner.runInBackground(() -> {
      helperInstance.queryCachedAd(positionType, callback);
    });
  }

  /**
   * 其他场景的注册
   * @param lifecycleOwner 生命周期
   */
  public static void registerListener(@Nullable LifecycleOwner lifecycleOwner,
                                      @NonNull CacheNotifyListener listener) {
    if (!isGlobalCfgCallback) { // 全局配置未返回 则等待全局配置返回在触发！
      LogUtils.logw("xmscenesdk_AD_CACHE_NOTIFY", "全局配置还未返回，缓存监听设置");
      deferRegistration(lifecycleOwner, listener);
      return;
    }

    // Set before the switch check, so the timer gate sees a registered listener even when this
    // registration is then refused.
    AdCacheMonitor.isRegisteredListener = true;
    if (!isNotifyEnabled()) {
      LogUtils.logw("xmscenesdk_AD_CACHE_NOTIFY",
          "后台【未开启】 高价广告未展示通知开关,不接收相关监听");
      return;
    }

    extraSceneListeners.add(listener);
    LogUtils.logd("xmscenesdk_AD_CACHE_NOTIFY", "添加高价广告未展示通知监听：" + listener);
    // With an owner, the listener is removed on ON_DESTROY; without one, the caller must call
    // unregisterListener itself.
    if (lifecycleOwner != null) {
      lifecycleOwner.getLifecycle()
          .addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
              // 使用生命周期销毁自动移除
              LogUtils.logd("xmscenesdk_AD_CACHE_NOTIFY", "生命周期结束，自动移除监听：" + listener);
              unregisterListener(listener);
            }
          });
    } else {
      LogUtils.logw("xmscenesdk_AD_CACHE_NOTIFY", "注意及时移除监听，防止内存泄漏：" + listener);
    }

    // Posts a front event so that checkStartEvent can start the timer now that a listener exists.
    postBackFrontEvent(true);
  }

  /**
   * 若此时全局配置未返回，先缓冲注册请求，待全局配置返回后再触发。
   */
  private static void deferRegistration(@Nullable LifecycleOwner lifecycleOwner,
                                        @NonNull CacheNotifyListener listener) {
    synchronized (AdCacheMonitor.class) {
      cacheListeners.add(new PendingRegistration(lifecycleOwner, listener));
    }
    if (lifecycleOwner != null) {
      lifecycleOwner.getLifecycle()
          .addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
              if (event == Lifecycle.Event.ON_DESTROY) {
                markPendingDestroyed(lifecycleOwner, listener);
                lifecycleOwner.getLifecycle()
                    .removeObserver(this);
              }
            }
          });
    }
  }

  /**
   * Matches the first entry by identity on both owner and listener; clear then drops both
   * references.
   */
  private static synchronized void markPendingDestroyed(@Nullable  LifecycleOwner lifecycleOwner,
                                 @NonNull CacheNotifyListener listener) {
    for (PendingRegistration r : cacheListeners) {
      if (r.owner != lifecycleOwner) {
        continue;
      }
      if (r.listener == listener) {
        r.destroyed = true;
        r.clear();
        break;
      }
    }

  }

  /**
   * Removes one occurrence; once the list is empty, a background event stops the timer through
   * checkStartEvent.
   */
  public static void unregisterListener(@NonNull CacheNotifyListener listener) {
    extraSceneListeners.remove(listener);
    // 移除后，检测是否还有其他动静态监听，没有将暂停倒计时
    if (extraSceneListeners.size() == 0) {
      postBackFrontEvent(false);
    }
  }

  /**
   * 前后台切换，暂停广告倒计时，
   * 后台发送广告缓存相关通知
   */
  @Override
  public void onBackFrontSwitch(boolean isFFront) {
    boolean isSwitchOpen = false;
    GlobalConfigBean globalCfg = ConfigCache.getGlobalConfig();
    if (globalCfg != null && globalCfg.adFrequencyConfig != null) {
      isSwitchOpen = globalCfg.adFrequencyConfig.highPriceBackendNotify == 1;
    }
    LogUtils.logd("xmscenesdk_AD_CACHE_NOTIFY", "onBackFrontSwitch " + isFFront + ", switch: " + isSwitchOpen);
    if (isSwitchOpen) {
      return;
    }
    if (isFFront) { // 前台，启动定时器
      startIfEnabled();
    } else { // 后台 暂停
      stopTimer();
    }
  }

  /**
   * 缓存通知
   */
  @Override
  public void onCachesReady(HashMap<Integer, CachedAdEntry> cachedAdList) {
    // An empty map returns without notifying or reporting anything.
    if (cachedAdList.size() == 0) {
      return;
    }
    for (Map.Entry<Integer, CachedAdEntry> entry : cachedAdList.entrySet()) {
      CachedAdEntry cachedAdEntry = entry.getValue();

      // Each entry is marked occupied before listeners are told about it.
      cachedAdEntry.setOccupied(true);
      LogUtils.logd("xmscenesdk_AD_CACHE_NOTIFY",
          "找到一个应该通知外部的高价广告：类型为：" + cachedAdEntry.loader.getPositionType() + " - " + cachedAdEntry.loader.getPositionId() + ", ecpm: " + cachedAdEntry.loader.getEcpm());
      notifyExtraScenes(cachedAdEntry.loader.getPositionType(), cachedAdEntry.loader.getEcpm(), cachedAdEntry.getRemainingTime());
      AdStatisticsReporter.reportAdNotice(cachedAdEntry.loader.getStatisticsAdBean());
    }
  }

  /**
   * 后台不开启定时器，
   * 前台检测 关闭或暂停 倒计时。
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void checkStartEvent(BackFrontEvent event) {
    if (event.isFront()) {
      if (isGlobalCfgCallback && isRegisteredListener) {
        countDownTimer.start();
      } else {
        if (!isGlobalCfgCallback) {
          LogUtils.logw("xmscenesdk_AD_CACHE_NOTIFY", "全局配置还未返回，等待服务器配置");
        } else {
          LogUtils.logd("xmscenesdk_AD_CACHE_NOTIFY", "还没有任何增加额外场景的业务接入，暂不需要启动计时器");
        }
      }
    } else {
      stopTimer();
      LogUtils.logw("xmscenesdk_AD_CACHE_NOTIFY", "没有任何增加额外场景的业务接入，停止计时器");
    }
  }

  /**
   * Every stop path in this class comes through here, and it delegates to the timer's resumeTimer.
   */
  public void stopTimer() {
    countDownTimer.resumeTimer();
  }

  private static boolean isNotifyEnabled() {
    // 获取全局配置，判断是否开启了未展示广告通知开关，未开启将不会接收额外场景的业务注册。
    GlobalConfigBean globalConfig = ConfigCache.getGlobalConfig();
    // Missing config or missing frequency config counts as off.
    boolean isHighPriceNotifyEnabled =
      globalConfig != null && globalConfig.adFrequencyConfig != null &&
      globalConfig.adFrequencyConfig.highPriceUnshowRecycleStatus == 1;
    return isHighPriceNotifyEnabled;
  }

  /**
   * @param pType    广告位标识
   * @param waterfall ecpm
   * @param remaining 剩余内存时间
   */
  static void notifyExtraScenes(@AdPositionType int pType, double waterfall, long remaining) {
    final List<CacheNotifyListener> list = extraSceneListeners;
    if (list.size() == 0) {
      LogUtils.logw("xmscenesdk_AD_CACHE_NOTIFY", "没有任何增加额外场景的 业务接入，不触发回调");
      return;
    }
    // Each listener gets its own main-thread post carrying the same position type, ecpm and
    // remaining time.
    for (CacheNotifyListener l : list) {
      AsyncRunner.runOnMainThread(() -> l.onCacheNotify(pType, waterfall, remaining));
    }
  }


  public void startMonitoring() {
    // The flag is set before the flush, so replayed registrations pass straight through
    // registerListener instead of being buffered again. The EventBus registration comes before the
    // flush so that their front events reach checkStartEvent.
    isGlobalCfgCallback = true;
    ProcessLifecycleObserver.getInstance().addListener(this); // 前后台通知监听
    EventBus.getDefault().register(this); // 监听定时器计数事件管理
    flushPendingRegistrations();
  }

  /**
   * registerListener does not touch cacheListeners once the flag is set, so iterating here is not
   * disturbed; destroyed entries are skipped, and the buffer is then cleared.
   */
  private synchronized void flushPendingRegistrations() {
    if (cacheListeners.size() == 0) {
      return;
    }
    LogUtils.logd("xmscenesdk_AD_CACHE_NOTIFY", "全局配置获取成功，开始处理缓存监听");
    for (PendingRegistration r : cacheListeners) {
      if (r.destroyed) {
        continue;
      }
      registerListener(r.owner, r.listener);
    }
    cacheListeners.clear();
  }

  /**
   * Detaches from process switches and from EventBus; the config flag and the timer keep their
   * state.
   */
  public void stopMonitoring() {
    ProcessLifecycleObserver.getInstance().removeListener(this);
    EventBus.getDefault().unregister(this); // 监听定时器计数事件管理
  }

  public void startIfEnabled() {
    // 获取全局配置，判断是否开启了未展示广告通知开关
    if (isNotifyEnabled()) {
      startTimer();
    } else {
      LogUtils.logd("xmscenesdk_AD_CACHE_NOTIFY", "后台【未开启】 高价广告未展示通知开关");
    }
  }

  /**
   * Goes through checkStartEvent with a synthetic front event, so the timer also needs both flags
   * to be set.
   */
  public void startTimer() {
    // 获取全局配置，判断是否开启了未展示广告通知开关
    if (isNotifyEnabled()) {
      checkStartEvent(new BackFrontEvent(true));
    } else {
      LogUtils.logd("xmscenesdk_AD_CACHE_NOTIFY", "后台【未开启】 高价广告未展示通知开关");
    }
  }

  private static void postBackFrontEvent(boolean isForeground) {
    EventBus.getDefault()
        .post(new BackFrontEvent(isForeground));
  }

  /**
   * A buffered registration; clear drops the owner and listener once the owner is destroyed, so
   * they are not held until the flush.
   */
  private static final class PendingRegistration{
    private LifecycleOwner owner;
    private CacheNotifyListener listener;
    private boolean destroyed;

    public PendingRegistration(LifecycleOwner owner, CacheNotifyListener listener) {
      this.owner = owner;
      this.listener = listener;
    }

    private void clear() {
      this.owner = null;
      this.listener = null;
    }
  }


}
