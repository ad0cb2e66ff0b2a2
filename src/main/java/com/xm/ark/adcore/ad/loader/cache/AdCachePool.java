/*
 * Keeps ad loaders cached in named pools, each a ConcurrentSkipListSet of CachedAdEntry stored in
 * a ConcurrentHashMap keyed by group id, and decides which cached ad is handed out next. putLoader
 * wraps a loader and adds it, then trims surplus bidding entries and renumbers impression order.
 * The lookup and count methods call evictStale first, which drops timed-out and already-shown
 * entries, reports each removal and, through evictExpired, sends a bidding loss report. Lookups
 * walk each set in its own order and prefer, among equal-ecpm entries, the one whose scene or
 * vaPosId matches the query. The onPoolEmpty hook is called when removals leave a pool empty, and
 * four shared subclass instances are reached through static getters.
 */
package com.xm.ark.adcore.ad.loader.cache;

import android.os.SystemClock;
import android.text.TextUtils;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.ad.loader.AdShowIntervalInterceptor;
import com.xm.ark.adcore.ad.loader.BiddingRecallControl;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.log.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import unnamed.AdStatisticsReporter;

/**
 * 广告缓存池
 */
public abstract class AdCachePool {

    /**
     * Log tag for this pool; the String constructor appends "$flat$" and the tag, so each pool
     * instance logs under its own name.
     */
    protected String poolTag = "xmscenesdk_AD_LOAD_AD_CACHE_POOL";

    /**
     * Only enforceCountLimit reads this flag, and it returns early when the flag is true; no code
     * shown here sets it.
     */
    protected boolean disabled = false;

    /**
     * Initialization-on-demand holder: the JVM builds these instances the first time PoolHolder is
     * touched, so creation is lazy and class initialization keeps it thread-safe. Touching any one
     * field creates all four.
     */
    private static class PoolHolder {
        private static final HighEcpmPoolOperate highEcpmPool = new HighEcpmPool();
        private static final MainPoolOperate defaultPool = new NormalCachePool();
        private static final CodeSharePoolOperate plainPool = new CodeSharePool();

        private static final BottomPoolOperate bottomPool = new BottomPool();
    }

    /**
     * 按广告组 key 存放的缓存集合。
     */
    protected final Map<String, NavigableSet<CachedAdEntry>> pools = new ConcurrentHashMap<>();

    // 检查分组中是否有非 Bidding（priorityS > 0）的缓存广告
    private boolean hasPriorityLoader(String poolId) {
        // A null id, or an id not in the map, gives false at once.
        if (poolId == null) {
            return false;
        }
        if (pools.containsKey(poolId)) {
            // Stale entries are evicted before the scan, so a timed-out or already-shown
            // non-bidding ad does not count as available.
            NavigableSet<CachedAdEntry> entries = pools.get(poolId);
            if (entries != null && !entries.isEmpty()) {
                //过滤掉过期缓存，过期缓存不能被展示
                evictStale(entries);
            }
            // The list is only collected to test whether it is empty. One entry with priorityS
            // above 0 is enough for true.
            List<CachedAdEntry> priorityEntries = new ArrayList<>();
            if (entries != null) {
                for (CachedAdEntry entry : entries) {
                    AdLoader loader = entry.loader;
                    if (loader != null && loader.getPriorityS() > 0) {
                        priorityEntries.add(entry);
                    }
                }
            }
            return !priorityEntries.isEmpty();
        }
        return false;
    }


    /**
     * Runs when a cached ad leaves a pool, as a loss callback. When full-bidding mode is off it
     * only logs and returns. Otherwise, for a bidding entry (priorityS 0) that still has a target
     * worker, it calls BiddingRecallControl.recallBeforeShow with target2 as the other loader.
     * Callers pass the pool's head entry, the best entry across related pools, or null. Waterfall
     * entries are only logged.
     */
    private void evictExpired(AdLoader cache, AdLoader target2) {
        if (!AdConfigManager.getInstance().shouldForceBidding()) {//不是完全使用Bidding
            LogUtils.logd("xmscenesdk_AD_LOAD_xmscenesdk_AD_CACHE_POOL", "缓存广告 [" + cache.getSource().getSourceType()
                    + "],[" + cache.getSceneAdId() + " " + cache.getPositionId() + " "
                    + cache.getEcpmByProperty() + "]过期，出池");

            LogUtils.logd("xmscenesdk_AD_CACHE_POOL","缓存广告 ["+cache.getSceneAdId() + " "
                    + cache.getPositionId() + "]未启用全部Bidding放缓存池，不需要出池回传竞败");
            return;
        }

        LogUtils.logd("xmscenesdk_AD_CACHE_POOL",  "开始检查上报：出池竞败回传");
        // Throughout this class, priorityS equal to 0 marks a bidding loader and any value above 0
        // marks a waterfall or priority loader.
        if (cache != null && cache.getPriorityS() == 0) {
            LogUtils.logd("xmscenesdk_AD_LOAD_xmscenesdk_AD_CACHE_POOL",
                    "Bidding [" + cache.getSource().getSourceType()
                            + "]缓存广告[" + cache.getSceneAdId()
                            + " " + cache.getPositionId() + " "
                            + cache.getEcpmByProperty() + "]过期，出池，并触发回传一阶");
            // Without a target worker there is nothing to run the recall through, so only a
            // warning is logged.
            if (cache.getTargetWorker() != null) {
                //Bidding出池回传一阶
                BiddingRecallControl.recallBeforeShow(cache, target2);
            } else {
                //targetWorker 为空，无法回传一阶
                LogUtils.logw("xmscenesdk_AD_LOAD_xmscenesdk_AD_CACHE_POOL", "Bidding 广告过期，出池回传一阶失败：targetWorker 为空");
            }
            LogUtils.logd("xmscenesdk_AD_LOAD_xmscenesdk_AD_CACHE_POOL",
                    "Bidding [" + cache.getSource().getSourceType()
                            + "]缓存广告[" + cache.getSceneAdId() + " "
                            + cache.getPositionId() + " "
                            + cache.getEcpmByProperty() + "]，回传一阶结束");
        } else {
            //瀑布流广告，不触发回传一阶
            LogUtils.logd("xmscenesdk_AD_LOAD_xmscenesdk_AD_CACHE_POOL",
                    "瀑布流 [" + cache.getSource().getSourceType()
                            + "]缓存广告[" + cache.getSceneAdId() + " "
                            + cache.getPositionId() + " "
                            + cache.getEcpmByProperty() + "]过期，出池，非Bidding类型，不触发回传一阶");
        }
    }

    /**
     * 检查 Bidding 缓存数量，超出限制且未被使用的移除。
     *
     * @param entries 某个广告组
     * @param target2 用于判断缓存是否正在使用的 AdLoader，为空时取集合中的第一个
     */
    private void enforceCountLimit(NavigableSet<CachedAdEntry> entries, AdLoader target2) {
        // When the pool is disabled, no trimming is done and the set is left as it is.
        if (disabled) {
            return;
        }
        if (entries == null || entries.size() < 1) {
            return;
        }
        // When no reference loader is given, the set's first entry stands in. Its target worker is
        // used later to check whether a surplus entry is still in use.
        if (target2 == null) {
            target2 = entries.first().loader;
        }
        final AdLoader target2Final = target2;
        // The limit comes from the config on every call. Work starts only when the whole set is
        // larger than the limit. For example, with a limit of 3 and a set of 5, the scan below
        // runs.
        int limit = AdConfigManager.getInstance().getBidCacheLimit();
        if (entries.size() > limit) {
            // Collects every entry that survives: non-cache loaders, busy entries, non-bidding
            // entries, and the highest-ranked bidding entries.
            ConcurrentSkipListSet<CachedAdEntry> correctEntries = new ConcurrentSkipListSet<>();
            LogUtils.logd("xmscenesdk_AD_CACHE_POOL", "bid缓存数量检查-开始：数量限制" + limit + ", 当前缓存池数量" + entries.size());
            // The head entry's loader is passed to evictExpired as the other loader for each
            // bidding entry removed in this pass.
            CachedAdEntry target = entries.first();
            List<CachedAdEntry> biddingEntries = new ArrayList<>();

            // Each entry falls into exactly one branch, in this order. Non-cache loaders are kept.
            // Timed-out entries are removed straight away with a loss report. Unshown bidding
            // entries become trim candidates. Anything else is kept.
            for (CachedAdEntry e : entries) {
                AdLoader cache = e.loader;

                //计算Bidding广告缓存数量限制
                if (!cache.isCache()) {
                    correctEntries.add(e);
                } else if (e.isTimedOut()) {
                    // Removing from a ConcurrentSkipListSet while iterating it is allowed, because
                    // its iterators are weakly consistent and do not throw.
                    boolean remove = entries.remove(e);
                    LogUtils.logd("xmscenesdk_AD_CACHE_POOL", "bid缓存数量检查-超时移除：缓存广告["
                            + cache.getSceneAdId() + "]，代码位["
                            + cache.getPositionId()
                            + "],ecpm：" + cache.getEcpmByProperty()
                            + "，清除 : " + remove + ", @" + Integer.toHexString(e.hashCode()));
                    evictExpired(cache, target.loader);//遇到失效的缓存广告移除时，回传出池竞败
                } else if (cache.getPriorityS() == 0 && !cache.isHasTransferShow()) {
                    // Only bidding loaders that have not yet been shown are ranked against the
                    // limit. Shown or non-bidding entries never count toward it.
                    biddingEntries.add(e);
                } else {
                    correctEntries.add(e);
                }
            }

            // 按 ecpm 从高到低排序，ecpm 相同时后入池的排在前面
            Collections.sort(biddingEntries, (p0, p1) -> {
                // Sorts by ecpm, highest first. On equal ecpm the entry with the later
                // cacheStartTime comes first. For example, two ecpm 10 entries cached at 100 and
                // 200 sort as 200 then 100.
                if (p0.loader.getEcpm() > p1.loader.getEcpm()) {
                    return -1;
                } else {
                    if (p0.loader.getEcpm() < p1.loader.getEcpm()) {
                        return 1;
                    } else {
                        return p0.getCacheStartTime() <= p1.getCacheStartTime() ? 1 : -1;
                    }
                }
            });

            LogUtils.logd("xmscenesdk_AD_CACHE_POOL", "bid缓存数量检查-准备移除：bid缓存广告数量" + biddingEntries.size());

            int count = 0;
            // Trimming happens only when the bidding candidates alone exceed the limit. With a
            // limit of 3 and 2 non-bidding plus 3 bidding entries, nothing is trimmed, even though
            // the set holds 5.
            if (biddingEntries.size() > limit) {
                for (CachedAdEntry e : biddingEntries) {
                    // The first `limit` candidates in sorted order are kept. With a limit of 2 and
                    // bidding ecpms of 30, 20 and 10, the ecpm 10 entry goes on to the busy check.
                    if (++count <= limit) {
                        correctEntries.add(e);
                    } else {
                        AdLoader bidCache = e.loader;

                        //判断当前Bidding广告是否正在使用
                        boolean testIsBusy = false;

                        // An entry counts as busy in three cases: the reference loader's worker
                        // can still swap it in, its own show worker can, or its quote count is
                        // above 0. takeFirstAvailable and takeTwoAvailable raise the quote count
                        // when they hand a loader out without deleting it.
                        boolean usedByMGet = target2Final.getTargetWorker() != null && target2Final.getTargetWorker().canReplaceLoader(bidCache);
                        boolean usedByMShow = bidCache.getShowCacheAdWorker() != null && bidCache.getShowCacheAdWorker().canReplaceLoader(bidCache);
                        if (usedByMGet || usedByMShow || bidCache.getCacheQuoteCount() > 0) {
                            testIsBusy = true;
                        }

                        if (!testIsBusy) {
                            // A free surplus entry is removed from the live set and reported as a
                            // bidding loss against the head loader.
                            boolean remove = entries.remove(e);//如果没有其他缓存引用它，则可以清除
                            LogUtils.logd("xmscenesdk_AD_CACHE_POOL", "bid缓存数量检查-超量移除：缓存广告["
                                    + bidCache.getSceneAdId() + "]，代码位["
                                    + bidCache.getPositionId()
                                    + "],ecpm：" + bidCache.getEcpmByProperty() + "，清除 : " + remove
                                    + ", @" + Integer.toHexString(e.hashCode()));
                            evictExpired(bidCache, target.loader);
                        } else {
                            // A busy surplus entry is kept, so the pool can stay above the limit
                            // until that use ends.
                            correctEntries.add(e);
                            LogUtils.logd("xmscenesdk_AD_CACHE_POOL", "bid缓存数量检查-正在使用：缓存广告["
                                    + bidCache.getSceneAdId() + "]，代码位["
                                    + bidCache.getPositionId()
                                    + "],ecpm：" + bidCache.getEcpmByProperty()
                                    + ", @" + Integer.toHexString(e.hashCode()));
                        }
                    }
                }
            } else {
                correctEntries.addAll(biddingEntries);
            }

            //用筛选后的集合替换原缓存池
            if (correctEntries.size() > 0 && correctEntries.size() != entries.size()) {
                entries.clear();
                entries.addAll(correctEntries);
            }

            // The debug dump shows each remaining entry's bidding flag, its age in seconds since
            // caching, and its ecpm.
            if (SceneAdSdk.isDebug()) {
                for (CachedAdEntry e : entries) {
                    AdLoader cache = e.loader;
                    LogUtils.logd("xmscenesdk_AD_CACHE_POOL", "bid缓存数量检查-完成["
                            + cache.getSceneAdId() + ", " + cache.getPositionId()
                            + ", @" + Integer.toHexString(e.hashCode()) + "], 是否Bidding广告："
                            + (cache.getPriorityS() == 0)
                            + ", 已入池："
                            + ((SystemClock.elapsedRealtime() - e.getCacheStartTime()) / 1000) + "秒, ecpm:" + cache.getEcpm());
                }
            }
        }
    }

    /**
     * 设置广告的位置编号
     *
     * @param position 起始编号
     * @param entries  广告缓存池
     */
    private void assignImpressionOrder(NavigableSet<CachedAdEntry> entries, int position) {
        // Numbers entries in set order, starting at the given position. With a start of 1 and
        // three entries, they get 1, 2 and 3. Callers run this after trimming, so the numbers
        // reflect the surviving order.
        if (entries == null) {
            return;
        }
        for (CachedAdEntry entry : entries) {
            entry.loader.setImpressionOrder(position);
            position++;
        }
    }


    /**
     * 获取共享缓存池
     */
    public static CodeSharePoolOperate getPlainPool() {
        // Each of these getters returns the shared instance from PoolHolder; every call returns
        // the same object.
        return PoolHolder.plainPool;
    }

    /**
     * 获取Bottom缓存池。
     */
    public static BottomPoolOperate getBottomPool() {
        return PoolHolder.bottomPool;
    }

    /**
     * 获取默认缓存池。
     */
    public static MainPoolOperate getDefaultPool() {
        return PoolHolder.defaultPool;
    }

    /**
     * 获取[高价值]缓存池。
     */
    public static HighEcpmPoolOperate getHighEcpmPool() {
        return PoolHolder.highEcpmPool;
    }

    /**
     * 在与该缓存相关的缓存池中查找 ecpm 最高的缓存
     */
    private CachedAdEntry findBestSharedEntry(CachedAdEntry target) {
        // Builds three candidate pool ids from the target's worker: the code-share prefix plus its
        // position type string, the high-ecpm prefix plus its position type key, and its effective
        // pos id. Without a worker, the ids stay empty.
        String poolIdCodeShare = "";
        if (target.loader.getTargetWorker() != null) {
            poolIdCodeShare = "AD_CODE_SHARE_POOL_" + target.loader.getTargetWorker().getPositionTypeString();
        }
        String poolIdHighEcpm = "";
        if (target.loader.getTargetWorker() != null) {
            poolIdHighEcpm = "AD_POOL_HIGH_ECPM_" + target.loader.getTargetWorker().getPositionTypeKey();
        }
        String poolIdNormal = "";
        if (target.loader.getTargetWorker() != null) {
            poolIdNormal = target.loader.getTargetWorker().getEffectivePosId();
        }
        // Only the first entry of each matching pool is compared. The best is the highest getEcpm,
        // and on a tie the pool found first in the keySet order wins. The result is null when
        // nothing matches.
        CachedAdEntry e = null;
        // NavigableSet.first() throws NoSuchElementException on an empty set. A set can be emptied
        // by another thread between the size check and first(), so that case is swallowed and the
        // best found so far is returned.
        try {
            for (String poolId : pools.keySet()) {
                if (poolId.equals(poolIdCodeShare) || poolId.equals(poolIdHighEcpm) || poolId.equals(poolIdNormal)) {
                    NavigableSet<CachedAdEntry> entries = pools.get(poolId);
                    if (entries != null && entries.size() != 0) {
                        if (e == null) {
                            e = entries.first();
                        } else if (e.loader.getEcpm() < entries.first().loader.getEcpm()) {
                            e = entries.first();
                        }
                    }
                }
            }
        } catch (NoSuchElementException ignored) {
            //捕获异常：java.util.NoSuchElementException
        }
        return e;
    }

    // mode 为 1 时匹配 Bidding 或多阶模式，否则匹配其他模式
    private boolean matchesMode(AdLoader loader, int mode) {
        // Mode 1 matches loaders in bidding or multilevel mode. Any other value matches only
        // loaders in neither mode.
        if (mode == 1) {
            return loader.isBiddingMode() || loader.isMultilevelMode();
        }
        return !loader.isBiddingMode() && !loader.isMultilevelMode();
    }

    /**
     * Returns whichever loader is not null. When both are present, the higher getEcpm wins, and on
     * equal ecpm s1 is returned.
     */
    private AdLoader higherEcpm(AdLoader s1, AdLoader s2) {
        if (s1 == null) {
            return s2;
        }
        if (s2 == null) {
            return s1;
        }
        return s1.getEcpm() >= s2.getEcpm() ? s1 : s2;
    }

    /**
     * Bottom pools created here are named with the "AD_POOL_BOTTOM_" prefix plus the given tag.
     */
    public static BottomPoolOperate createBottomPool(String tag) {
        return new BottomPool("AD_POOL_BOTTOM_" + tag);
    }


    public static MainPoolOperate createSharePool(String poolId) {
        return new NormalCachePool(poolId, true);
    }


    /**
     * 创建[高价值]混合位的缓存池
     *
     * @param positionGroup 广告位分组
     */
    public static HighEcpmPoolOperate createHighEcpmPool(String positionGroup) {
        // This prefix is the same one findBestSharedEntry and the two dump methods use to
        // recognise high-ecpm pools.
        String position = "AD_POOL_HIGH_ECPM_" + positionGroup;
        return new HighEcpmPool(position);
    }

    /**
     * 上报缓存池事件
     *
     * @param target 被移除的缓存广告
     * @param event  1：过期移除，2：已展示移除
     */
    private void reportPoolEvent(AdLoader target, int event) {
        // Event 1 marks an expired removal and event 2 a removal after showing. Both callers,
        // evictStale and takeFirstAvailable, use these codes. A null loader reports nothing.
        if (target == null) {
            return;
        }
        StatisticsAdBean adBean = target.getStatisticsAdBean();
        String poolKey = null;
        if (target.getTargetWorker() != null) {
            poolKey = target.getTargetWorker().getCachePoolKey();
        }
        // The pool key comes from the loader's target worker. When it is present, the bean also
        // gets this instance's describe() of that pool, so the report shows which ads were in the
        // pool.
        if (!TextUtils.isEmpty(poolKey)) {
            adBean.setCachePoolStrWhenAdShow(describe(poolKey));
        }
        // The report is still sent when there is no worker; it then carries a null pool key.
        AdStatisticsReporter.reportAdCacheEvent(adBean, poolKey, event, target.getPositionId());
    }


    /**
     * 打印相同 ecpm 缓存广告的出池排序结果。
     */
    private void logSortedResult(List<CachedAdEntry> lst, String groupId, String sceneId, String poolKey) {
        StringBuilder sb = new StringBuilder();
        sb.append("[缓存池]，广告组[");
        sb.append(groupId);
        sb.append("]，");
        sb.append("搜索 sceneId=" + sceneId + "&&vaPoaId=" + poolKey + "最符合的广告，");
        sb.append("出池排序为：[");

        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
        for (CachedAdEntry item : lst) {
            sb.append("{");
            sb.append("sceneId=");
            sb.append(item.loader.getSceneAdId());
            sb.append(",vaPosId=");
            sb.append(item.loader.getAdPosId());
            sb.append(",positionId=");
            sb.append(item.loader.getPositionId());
            sb.append(",adSource=");
            sb.append(item.loader.getSource().getSourceType());
            sb.append(",ecpm=");
            sb.append(item.loader.getEcpm());
            sb.append("入池时间为=");
            sb.append(item.getCacheStartTime());
            sb.append("毫秒");
            sb.append("}");
        }
        sb.append("]");
        LogUtils.logi(poolTag, sb.toString());
    }

    /**
     * 重建去掉指定项的新缓存池
     */
    private void rebuildWithoutEntry(String poolKey, NavigableSet<CachedAdEntry> entries, CachedAdEntry e) {
        // Fallback used when removeLoader2 fails. A ConcurrentSkipListSet finds elements through
        // its ordering, so a freshly wrapped entry can miss the stored one. This pass matches by
        // loader identity instead.
        if (e == null) {
            return;
        }
        LogUtils.logw(poolTag, "普通移除广告失败，开始尝试再次移除缓存：" + e.loader.getPositionId());
        List<CachedAdEntry> lst = new ArrayList<>(entries);
        CachedAdEntry item2remove = null;
        for (CachedAdEntry item : lst) {
            // Only the first entry holding the same loader object is dropped.
            if (item.loader == e.loader) {
                item2remove = item;
                break;
            }
        }
        if (item2remove != null) {
            lst.remove(item2remove);
        }
        // The new set is built from the same entries minus the match, so the remaining order is
        // preserved.
        ConcurrentSkipListSet<CachedAdEntry> newEntries = new ConcurrentSkipListSet<>(lst);
        // The map value is replaced with the new set rather than edited in place. Any reference to
        // the old set, such as the one removeLoader2 holds, no longer reflects the pool, which is
        // why its debug log reads the map again.
        pools.put(poolKey, newEntries);
    }

    /**
     * 返回相同 ecpm 中优先的一个缓存广告.
     *
     * @param query   缓存池查询条件
     * @param e       当前缓存广告，需要和新的缓存广告比较
     * @param entries 按 ecpm 从高到低排序的广告缓存集合
     */
    private CachedAdEntry pickPreferredEntry(CacheQuery query, CachedAdEntry e, NavigableSet<CachedAdEntry> entries) {
        // Among entries with the same getEcpmByProperty as e, picks the one that best matches the
        // query's scene and vaPosId. If neither is given, or no peer is found, e is returned
        // unchanged.
        final String adGroupId = query.getKey();
        final String sceneId = query.getSceneId();
        final String adPosId = query.getPositionId();
        // The query flags are reused under local names. isAllowExpired keeps bidding peers
        // eligible in full-bidding mode, and isForceFill turns on the minimum show interval check
        // for peers.
        final boolean ignorePriorityLoader = query.isAllowExpired();
        final boolean intervalProtect = query.isForceFill();
        if (!(TextUtils.isEmpty(sceneId) && TextUtils.isEmpty(adPosId))) {
            List<CachedAdEntry> lst = new ArrayList<>();
            final double ecpmOffset = e.loader.getEcpmByProperty();
            // The scan starts at the beginning of the set, not at e, and stops at the first kept
            // entry whose ecpm differs from e's. So only the run of equal-ecpm entries met before
            // that point is gathered. For example, with entries e(10), A(10), B(8), the list
            // becomes [e, A].
            for (CachedAdEntry p : entries) {
                AdLoader tmp = p.loader;
                if (p.isTimedOut()) {
                    //过期的不应该展示
                    continue;
                }
                if (tmp != null && tmp.isHasTransferShow()) {
                    //被展示过的，也不应展示
                    continue;
                }
                // e itself is skipped here and added once, as the first element, when the first
                // peer is found.
                if (p == e) {
                    continue;
                }
                // In full-bidding mode, bidding entries are not offered as peers unless the query
                // allows them.
                if (!ignorePriorityLoader && isAllBiddingMode() && tmp != null && tmp.getPriorityS() == 0) {
                    //所有Bidding放缓存池的模式下，不使用 Bidding 类型的缓存广告
                    String poolStr = "";
                    if (tmp.getTargetWorker() != null) {
                        poolStr = tmp.getTargetWorker().getEffectivePosId();
                    }
                    LogUtils.logi(poolTag, "[缓存池]，广告组["
                            + adGroupId + "]，从缓存池查询，" + tmp.getPositionId() + "「缓存源于："
                            + poolStr + "」, 所有Bidding放缓存池的模式下，不使用该Bidding广告");
                    continue;
                }
                //处于最小展示间隔限制内的广告跳过
                if (intervalProtect && AdShowIntervalInterceptor.isIntervalLimited(tmp)) {
                    continue;
                }
                // A null loader is compared as ecpm 0.
                double ecpm0 = tmp != null ? tmp.getEcpmByProperty() : 0;
                if (ecpmOffset != ecpm0) {
                    break;
                }
                // Because e is added only alongside a peer, the list is either empty or holds e
                // plus at least one peer.
                if (lst.size() == 0) {
                    lst.add(e);
                }
                lst.add(p);
            }

            // Sort order: a matching sceneAdId comes first, then a matching vaPosId, then the
            // earlier cacheStartTime. Example: with query scene "s", e has scene "t" and was
            // cached at 100, and A has scene "s" and was cached at 200; A is returned.
            if (lst.size() > 0) {
                //排序原则：1.sceneAdId 相同的优先；2.vaPosId 相同的其次；3.先入池的优先
                Collections.sort(lst, (o1, o2) -> {
                    //比较：sceneId相等的，最优先
                    boolean isEqSceneId0 = o1.loader.getSceneAdId().equals(sceneId);
                    boolean isEqSceneId1 = o2.loader.getSceneAdId().equals(sceneId);
                    //比较：vaPosidId相等的，次优先
                    boolean isEqVPosId0 =
                            o1.loader.getAdPosId() != null && o1.loader.getAdPosId().equals(adPosId);
                    boolean isEqVPosId1 =
                            o2.loader.getAdPosId() != null && o2.loader.getAdPosId().equals(adPosId);

                    if (isEqSceneId0 && isEqSceneId1) {
                        //都等于：谁先加入，优先使用谁
                        return o1.getCacheStartTime() < o2.getCacheStartTime() ? -1 : 1;
                    }

                    //只有一个命中
                    if (isEqSceneId0) {
                        return -1;
                    }
                    if (isEqSceneId1) {
                        return 1;
                    }
                    if (isEqVPosId0 && isEqVPosId1) {
                        return o1.getCacheStartTime() < o2.getCacheStartTime() ? -1 : 1;
                    }

                    if (isEqVPosId0) {
                        return -1;
                    } else if (isEqVPosId1) {
                        return 1;
                    } else {
                        //按加载时间先后
                        return o1.getCacheStartTime() < o2.getCacheStartTime() ? -1 : 1;
                    }
                });
                logSortedResult(lst, adGroupId, sceneId, adPosId);
                e = lst.get(0);
                LogUtils.logi(poolTag, "[缓存池]，广告组[" + adGroupId
                        + "]，有相同ecpm的AdLoader, 优先使用 " + e.loader.getSceneAdId() + " 的缓存："
                        + e.loader.getPositionId());
                return e;
            } else {
                LogUtils.logi(poolTag, "[缓存池]，广告组[" + adGroupId + "]，"
                        + "无相同ecpm的AdLoader,按原缓存池的顺序展示：" + e.loader.getPositionId());
                return e;
            }

        }
        return e;
    }

    /**
     * 缓存池指定位是否有可用的缓存.
     */
    protected boolean hasAvailable(String adGroupId, boolean checkExpire) {
        // Checks availability without scene or position filtering. checkExpire is passed on as
        // hasMatchingLoader's includeExpired flag.
        return hasMatchingLoader(adGroupId, null, null, checkExpire);
    }

    protected AdCachePool() {
    }

    /**
     * The tag is appended to the default log tag, for example giving the default tag followed by
     * "$flat$" and the tag.
     */
    protected AdCachePool(String tag) {
        poolTag += "$flat$" + tag;
    }

    /**
     * 放入缓存池.
     */
    protected void putLoader(String key, AdLoader cache) {
        // Steps, in order: reject the loader if null, not cacheable or already shown; mark it
        // according to its worker's pool flags; store the loader returned by toCache() rather than
        // the original; trim if limited; renumber the set; and write the set back to the map.
        if (cache == null) {
            return;
        }
        // Nothing is stored for loaders that report no cache support; the call only logs in debug
        // builds.
        if (!cache.isSupportCache()) {
            if (SceneAdSdk.isDebug()) {
                LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，"
                        + "此广告类型不支持缓存，" + cache.getPositionId()
                        + "「缓存源于：" + (cache.getTargetWorker() != null ?
                        cache.getTargetWorker().getEffectivePosId() : "") + "」");
            }
            return;
        }
        //已被展示过的广告，不应该再被复用
        if (cache.isHasTransferShow()) {
            if (SceneAdSdk.isDebug()) {
                LogUtils.logi(poolTag, "[缓存池]，" + "广告组[" + key + "]，"
                      + "此广告类型已经展示过了，" + cache.getPositionId()
                        + "「缓存源于：" + (cache.getTargetWorker() != null ?
                        cache.getTargetWorker().getEffectivePosId() : "") + "」");
            }
            return;
        }

        // Only the high-ecpm and fallback branches turn off the count limit. Every other loader,
        // including those without a worker, is trimmed by enforceCountLimit.
        boolean needLimited = true;

        AdWorker worker = cache.getTargetWorker();
        if (worker != null) {
            // The first matching worker flag wins. Overflow or mGet takes precedence over
            // high-ecpm, and high-ecpm takes precedence over fallback.
            if (worker.isOverflowPool() || worker.isMGetFlagSet()) {
                cache.setVADPosIdRequest();
            } else if (worker.isHighEcpmPool()) {
                // 高价值缓存池
                needLimited = false;
                cache.setHighEcpmPoolCache();
            }else if (worker.isFallbackPoolFlagSet()) {
                //兜底广告
                needLimited = false;
                cache.setBottomAdPoolCache();
            }
        }
        // The marks above are set on the incoming loader before toCache() is called. What goes
        // into the pool is whatever toCache() returns.
        AdLoader cacheCopy = cache.toCache();
        NavigableSet<CachedAdEntry> entries = null;
        // ConcurrentHashMap cannot hold null values, so get returns null here only if the key was
        // removed by another thread after containsKey. A fresh set is then used, and the put at
        // the end maps it.
        if (pools.containsKey(key)) {
            entries = pools.get(key);
            if (entries == null) {
                entries = new ConcurrentSkipListSet<>();
            }
        } else {
            entries = new ConcurrentSkipListSet<>();
            pools.put(key, entries);
        }

        // The set orders the new entry according to CachedAdEntry's own ordering. An entry the set
        // already considers equal is not added again.
        CachedAdEntry e = CachedAdEntry.wrap(cacheCopy);
        //添加到缓存池
        entries.add(e);
        if (SceneAdSdk.isDebug()) {
            LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，添加到缓存池，" + cacheCopy.getPositionId()
                    + "「缓存源于：" + (cacheCopy.getTargetWorker() != null ?
                    cacheCopy.getTargetWorker().getEffectivePosId() : "") + "」");
        }

        //设置广告的位置编号
        int position = worker != null && worker.isLoadFlagSet()
                && cache.getSucceedLoader() != null ? 1 : 0;
        // position starts at 1 when the worker has its load flag set and the loader has a
        // succeeded loader, and at 0 otherwise. Trimming uses the original loader, not the stored
        // copy, as the reference for its busy check.
        if (needLimited) {
            enforceCountLimit(entries, cache);
        }
        assignImpressionOrder(entries, position);
        if (SceneAdSdk.isDebug()) {
            LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，添加到缓存池，" + cacheCopy.getPositionId()
                    + "「缓存源于：" + (cacheCopy.getTargetWorker() != null ?
                    cacheCopy.getTargetWorker().getEffectivePosId() : "") + "」");
        }

        // The put is repeated even for an existing set, so that a set created in the null-value
        // branch above ends up in the map.
        pools.put(key, entries);
        if (SceneAdSdk.isDebug()) {
            LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，" + entries.toString());
        }
    }

    /**
     * 从缓存池移除指定广告
     *
     * @param adGroupId 广告组
     * @param loader    要移除的广告
     */
    protected void removeLoader2(String adGroupId, AdLoader loader) {
        // Wraps the loader in a new entry and tries a normal removal. If that fails, the pool is
        // rebuilt without the matching loader. An unknown group id does nothing.
        LogUtils.logi(poolTag, "underStratumRemoveCache key : " + adGroupId);
        if (adGroupId == null) {
            return;
        }

        if (pools.containsKey(adGroupId)) {
            NavigableSet<CachedAdEntry> entries = pools.get(adGroupId);
            if (SceneAdSdk.isDebug()) {
                LogUtils.logi(poolTag, "出池前，[缓存池]，广告组[" + adGroupId + "]，" + entries.toString());
            }

            if (!entries.isEmpty()) {
                // The removal relies on the set's ordering matching this new wrapper against the
                // stored entry.
                CachedAdEntry target = CachedAdEntry.wrap(loader); //包装为缓存对象
                boolean remove = entries.remove(target);
                LogUtils.logi(poolTag, "underStratumRemoveCache remove : " + remove);
                if (!remove) {
                    //移除失败，重构一下缓存池
                    rebuildWithoutEntry(adGroupId, entries, target);
                    if (SceneAdSdk.isDebug()) {
                        LogUtils.logi(poolTag, "出池后，[缓存池]，广告组[" + adGroupId + "]，" + pools.get(adGroupId).toString());
                    }
                } else {
                    LogUtils.logi(poolTag, "[缓存池]，广告组[" + adGroupId + "]，从缓存池移除，" + loader.getPositionId()
                            + "「缓存源于：" + (loader.getTargetWorker() != null ?
                            loader.getTargetWorker().getEffectivePosId() : "") + "」");
                    if (SceneAdSdk.isDebug()) {
                        LogUtils.logi(poolTag, "出池后，[缓存池]，广告组[" + adGroupId + "]，" + entries.toString());
                    }
                }
            }
        }
    }

    /**
     * Builds a text of the form "缓存池key:<id>," followed by each entry's position id and a comma.
     * For pool "A" holding p1 and p2, the result is "缓存池key:A,p1,p2,". A missing pool gives just
     * "缓存池".
     */
    public String describe(String poolId) {
        StringBuilder builder = new StringBuilder();
        //描述缓存池
        NavigableSet<CachedAdEntry> entries = pools.get(poolId);
        builder.append("缓存池");
        if (null != entries) {
            //描述缓存池中的广告
            builder.append("key:").append(poolId).append(",");
            for (CachedAdEntry e : entries) {
                builder.append(e.loader.getPositionId()).append(",");
            }
        }
        return builder.toString();
    }


    /**
     * 清除过期和已展示过的缓存
     */
    protected void evictStale(NavigableSet<CachedAdEntry> entries) {
        // Removes two kinds of entries. Timed-out ones are reported as event 1 and get a bidding
        // loss report. Already-shown ones are reported as event 2. onPoolEmpty is called only if
        // this pass removed something and left the set empty.
        if (null == entries) {
            return;
        }

        boolean changed = false;
        // posType ends up holding the position type of the last entry iterated, and that value is
        // passed to onPoolEmpty.
        int posType = -1;
        for (CachedAdEntry e : entries) {
            AdLoader adLoader = e.loader;
            posType = adLoader.getPositionType();
            // The expiry check comes before the shown check, so an entry that is both is reported
            // only as expired.
            if (e.isTimedOut()) {
                boolean remove = entries.remove(e);
                LogUtils.logd("xmscenesdk_AD_LOAD", "缓存广告["
                        + adLoader.getSceneAdId() + "]，代码位["
                        + adLoader.getPositionId() + "],"
                        + "ecpm：" + adLoader.getEcpmByProperty() + ", 已过期，清除: " + remove);
                // Follow-up work runs only when this call actually removed the entry, so an entry
                // removed concurrently is not reported twice.
                if (remove) {
                    changed = true;

                    //备选择最优展示广告
                    CachedAdEntry temp = findBestSharedEntry(e);
                    // The best entry across the related code-share, high-ecpm and normal pools
                    // becomes the other loader in the loss report. Because the expired entry has
                    // already been removed, it cannot pick itself from this set.
                    AdLoader target = null;
                    if (temp != null) {
                        target = temp.loader;
                    }
                    //遇到失效的缓存广告移除时，回传出池竞败
                    evictExpired(e.loader, target);

                    reportPoolEvent(adLoader, 1);
                }
                continue;
            }

            // Shown entries get an event report but no bidding loss report.
            if (adLoader.isHasTransferShow()) {
                boolean remove = entries.remove(e);
                if (remove) {
                    changed = true;
                    reportPoolEvent(adLoader, 2);
                }
                continue;
            }
        }
        if (changed &&
                entries.size() == 0) {
            //缓存池空了，需要补充
            onPoolEmpty(posType);
        }
    }

    /**
     * Does nothing here; subclasses can override it to refill a pool. It is called from evictStale
     * and at the end of a takeFirstAvailable scan.
     */
    protected void onPoolEmpty(int posType) {

    }

    /**
     * 按 sessionId 查找缓存池条目
     */
    protected AdLoader findLoaderBySession(String poolId, String sessionId, int adMode) {
        // Returns the first entry in set order that is not timed out, has a loader, has not been
        // shown, matches the session id and matches the mode. Unlike the other lookups, it neither
        // evicts stale entries nor changes quote counts.
        if (sessionId == null) {
            return null;
        }
        if (!pools.containsKey(poolId)) {
            return null;
        }
        NavigableSet<CachedAdEntry> entries = pools.get(poolId);
        if (entries == null) {
            return null;
        }

        for (CachedAdEntry entry : entries) {
            if (entry.isTimedOut()) {
                continue;
            }
            AdLoader loader = entry.loader;
            if (loader == null) {
                continue;
            }
            if (loader.isHasTransferShow()) {
                continue;
            }
            if (sessionId.equals(loader.getSessionId())
                    && matchesMode(loader, adMode)) {
                return loader;
            }
        }
        return null;
    }

    /**
     * 完全Bidding模式标记
     */
    protected boolean isAllBiddingMode() {
        // Read from the config on each call, so a config change takes effect on the next lookup.
        return AdConfigManager.getInstance().shouldForceBidding();
    }

    /**
     * Lists only pools whose key has the high-ecpm prefix. dumpNormalPools lists every other key,
     * so between them every pool is shown once.
     */
    public String dumpHighEcpmPools() {
        StringBuffer sb = new StringBuffer();
        sb.append("高价值广告池\n");
        for (String poolId : pools.keySet()) {
            if (!poolId.startsWith("AD_POOL_HIGH_ECPM_")) {
                continue;
            }
            NavigableSet<CachedAdEntry> items = pools.get(poolId);
            if (items != null) {
                sb.append(poolId).append("：")
                        .append(items.toString())
                        .append("\n")
                        .append("\n");
            }
        }
        return sb.toString();
    }

    public String dumpNormalPools() {
        StringBuffer sb = new StringBuffer();
        sb.append("普通广告池\n");
        for (String poolId : pools.keySet()) {
            if (poolId.startsWith("AD_POOL_HIGH_ECPM_")) {
                continue;
            }
            NavigableSet<CachedAdEntry> items = pools.get(poolId);
            if (items != null) {
                sb.append(poolId).append("：")
                        .append(items.toString())
                        .append("\n")
                        .append("\n");
            }
        }
        return sb.toString();
    }


    /**
     * Returns the live set without cleanup, so a caller's changes to it change the pool.
     * getEntriesChecked can evict stale entries first.
     */
    protected Set<CachedAdEntry> getEntries2(String poolId) {
        return getEntriesChecked(poolId, false);
    }

    protected Set<CachedAdEntry> getEntriesChecked(String poolId, boolean clearExpire) {
        if (poolId == null) {
            return null;
        }
        if (!pools.containsKey(poolId)) {
            return null;
        }
        NavigableSet<CachedAdEntry> entries = pools.get(poolId);
        // Eviction runs only on request and only on a non-empty set. An unknown or null id gives
        // null, not an empty set.
        if (clearExpire && entries != null && entries.size() > 0) {
            evictStale(entries);
        }
        return entries;
    }

    /**
     * Returns the map's live values view, which reflects later additions and removals of pools.
     */
    protected Collection<? extends SortedSet<CachedAdEntry>> getAllPools2() {
        return pools.values();
    }

    /**
     * Same as transferTemporary with no entries excluded.
     */
    protected void transferToPool(String poolId, final Set<CachedAdEntry> tempPool) {
        transferTemporary(poolId, tempPool, null);
    }

    /**
     * 将临时缓存池中的广告转移到公用缓存池
     *
     * @param poolId   广告组
     * @param tempPool 临时缓存池
     * @param success  需要跳过转移的广告
     */
    protected void transferTemporary(String poolId, final Set<CachedAdEntry> tempPool, final Set<CachedAdEntry> success) {
        // Moves entries from a temporary set into the group's pool, creating the pool if it is
        // absent. It then trims the pool and finally empties the caller's temporary set. An empty
        // or null temporary set does nothing.
        LogUtils.logi(poolTag, "广告组[" + poolId + "]执行 [临时缓存池] 广告位转移 [公用缓存池]");
        if (tempPool == null || tempPool.isEmpty()) {
            LogUtils.logi(poolTag, "广告组[" + poolId + "] [临时缓存池] 空空如也，不用转移");
            return;
        }

        LogUtils.logi(poolTag, "[临时缓存池]，广告组[" + poolId + "]，" + tempPool.toString());
        //获取缓存池
        NavigableSet<CachedAdEntry> publicPool = pools.get(poolId);
        if (publicPool == null) {
            //缓存池为null，创建新的
            publicPool = new ConcurrentSkipListSet<CachedAdEntry>();
            pools.put(poolId, publicPool);
        }

        // Without an exclusion set, everything is added at once. Otherwise, each entry the
        // exclusion set contains is skipped, using that set's own contains check.
        if (success == null || success.size() == 0) {
            //直接对池进行装载
            publicPool.addAll(tempPool);
        } else {
            //跳过需要排除的广告，其余的转移到公用缓存池
            for (CachedAdEntry item : tempPool) {
                if (!success.contains(item)) {
                    publicPool.add(item);
                } else {
                    LogUtils.logw(poolTag, "广告组[" + poolId + "]执行 [临时缓存池] 广告位转移时，发现一个没有移除成功的Item: "
                            + item.loader.getPositionId() + "，本条跳过转移操作");
                }
            }
        }
        //对缓存池执行一次数量检查
        CachedAdEntry loader = tempPool.iterator().next();
        // The first temporary entry's loader is the reference for the busy check; the earlier
        // empty check guarantees it exists. Unlike putLoader, no impression order renumbering is
        // done after a transfer.
        enforceCountLimit(publicPool, loader.loader);
        LogUtils.logi(poolTag, "[缓存池]，广告组[" + poolId + "]，" + publicPool.toString());
        // The caller's temporary set is cleared even for entries that were skipped, so skipped
        // entries leave both sets.
        tempPool.clear();
        LogUtils.logi(poolTag, "[临时缓存池]，广告组[" + poolId + "]，" + tempPool.toString());
    }


    protected void clearPool2(String adGroupId) {
        if (adGroupId == null) {
            return;
        }
        LogUtils.logi(poolTag, "[缓存池]，广告组[" + adGroupId + "]，清除缓存池");
        if (pools.containsKey(adGroupId)) {
            NavigableSet<CachedAdEntry> entries = pools.get(adGroupId);
            if (entries != null) {
                // The set is emptied but the key stays mapped, so later lookups find an empty pool
                // rather than a missing one, and onPoolEmpty is not called.
                entries.clear();
                if (SceneAdSdk.isDebug()) {
                    LogUtils.logi(poolTag, "[缓存池]，广告组[" + adGroupId + "]，" + entries.toString());
                }
            }
        }
    }

    /**
     * Returns the first usable loader in set order, possibly swapped for a better-matching
     * equal-ecpm peer, or null. The returned entry stays in the set. When isEnabled is false, its
     * quote count is raised, which makes enforceCountLimit treat it as busy.
     */
    protected AdLoader takeFirstAvailable(CacheQuery query) {
        final String key = query.getKey();
        final boolean delete = query.isEnabled();
        final String sceneId = query.getSceneId();
        final String adPosId = query.getPositionId();
        final AdLoader exception = query.getLoader();
        final boolean bidForLimitInterval = query.isForceFill();
        final boolean ignorePriorityLoader = query.isAllowExpired();
        // An unknown key, or an empty set, returns null before any eviction or event reporting.
        if (!pools.containsKey(key)) {
            return null;
        }
        NavigableSet<CachedAdEntry> entries = pools.get(key);
        if (entries == null || entries.isEmpty()) {
            return null;
        }
        // The size is compared before and after evictStale. If it shrank, handled is set, so a
        // pool emptied later in the scan still gets onPoolEmpty.
        int oldSize = entries.size();

        //遍历清理缓存池（失效的清理掉）
        evictStale(entries);

        if (entries.isEmpty()) {
            return null;
        }
        boolean handled = false;
        int posType = -1;
        boolean foundException = false;

        // 共享池且该场景不使用共享池时，只取 sceneId 或 vaPosId 匹配的缓存
        boolean onlyOtherWrite = false;
        // For code-share pools whose scene is configured not to use the shared pool, only entries
        // whose sceneAdId equals the query scene, or whose vaPosId equals the query position, are
        // considered.
        if (key.startsWith("AD_CODE_SHARE_POOL_") &&
                AdConfigManager.getInstance().isPosNotUsingSharedPool(sceneId)) {
            onlyOtherWrite = true;
        }

        int newSize = entries.size();
        if (newSize < oldSize) {
            // 已有缓存被清除
            handled = true;
        }

        Iterator<CachedAdEntry> it = entries.iterator();
        while (it.hasNext()) {
            CachedAdEntry p = it.next();
            AdLoader loader = p.loader;

            if (onlyOtherWrite) {
                boolean searchVapos =
                        (!TextUtils.isEmpty(loader.getSceneAdId())
                                && loader.getSceneAdId().equals(sceneId))
                                || (!TextUtils.isEmpty(loader.getAdPosId()) &&
                                loader.getAdPosId().equals(adPosId));
                // 两个都不匹配就跳过
                if (!searchVapos) {
                    continue;
                }
            }

            // posType tracks the last entry examined; onPoolEmpty receives it if the scan empties
            // the set.
            posType = loader.getPositionType();

            // Entries can time out between evictStale and this scan, so expiry is checked again.
            // The entry is removed through the iterator, reported as event 1, and given a loss
            // report with no other loader.
            if (p.isTimedOut()) {//过期了，不能使用，直接移除
                String caches = "";
                if (SceneAdSdk.isDebug()) {
                    if (delete) {
                        LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，"
                                + "从缓存池查询，缓存已过期，" + loader.getPositionId()
                                + "「缓存源于：" + (loader.getTargetWorker() != null ?
                                loader.getTargetWorker().getEffectivePosId() : caches) + "」");
                    } else {
                        LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，从缓存池获取，缓存已过期，" + loader.getPositionId()
                                + "「缓存源于：" + (loader.getTargetWorker() != null ?
                                loader.getTargetWorker().getEffectivePosId() : caches) + "」");
                    }
                }

                reportPoolEvent(loader, 1);

                it.remove();
                evictExpired(loader, null);
                handled = true;

            } else {
                if (!loader.isHasTransferShow()) {
                    LogUtils.logi(poolTag, "searchHighPriorityAdLoader sceneId " + sceneId
                            + ", vaPosId " + adPosId);
                    // In full-bidding mode, bidding entries are skipped here unless the query
                    // allows them. They stay in the pool.
                    if (!ignorePriorityLoader && isAllBiddingMode() && loader.getPriorityS() == 0) {
                        //所有Bidding放缓存池的模式下，不使用 Bidding 类型的缓存广告
                        String caches = "";
                        LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，从缓存池查询，" + loader.getPositionId()
                                + "「缓存源于："
                                + (loader.getTargetWorker() != null ?
                                loader.getTargetWorker().getEffectivePosId() : caches)
                                + "」, 所有Bidding放缓存池的模式下，不使用该Bidding广告");
                        continue;
                    }
                    // pickPreferredEntry may replace p with an equal-ecpm peer that better matches
                    // the scene or vaPosId. The interval check and the return then apply to that
                    // peer.
                    AdLoader target = pickPreferredEntry(query, p, entries).loader;
                    //处于最小展示间隔限制内，不使用该缓存
                    if (bidForLimitInterval && AdShowIntervalInterceptor.isIntervalLimited(target)) {
                        LogUtils.logd(poolTag, "[缓存池]，广告组[" + key + "]，[代码位："
                                + target.getPositionId() + "], [广告大类型："
                                + target.getPositionType()
                                + "],[sessionId：" + target.getSessionId()
                                + "]展示时间，小于最小展示间隔限制, 本次展示不使用该缓存");
                        // If the limited loader is the requester's own one, its limit report is
                        // held back. It is sent only when a different loader is returned later in
                        // this scan.
                        if (exception != null && target == exception) {
                            //请求方自己的缓存，暂不上报限制，改用其他缓存时再上报
                            foundException = true;
                        } else {
                            AdStatisticsReporter.reportCacheLimit(target.getStatisticsAdBean(), 1);
                        }
                        continue;
                    }
                    // Reached once some other loader is about to be returned, so the held-back
                    // limit report for the requester's own loader is sent now.
                    if (foundException && target != exception) {
                        AdStatisticsReporter.reportCacheLimit(exception.getStatisticsAdBean(), 1);
                    }
                    //仅在调试模式下追加日志
                    if (SceneAdSdk.isDebug()) {
                        String caches = "";
                        if (delete) {
                            LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，从缓存池查询，" + target.getPositionId()
                                    + "「缓存源于：" + (target.getTargetWorker() != null ?
                                    target.getTargetWorker().getEffectivePosId() : caches) + "」");

                        } else {
                            LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，从缓存池获取，" + target.getPositionId()
                                    + "「缓存源于：" + (target.getTargetWorker() != null ?
                                    target.getTargetWorker().getEffectivePosId() : caches) + "」");

                        }
                    }
                    if (SceneAdSdk.isDebug()) {
                        LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，" + entries.toString());
                    }

                    // Without delete, the loader is marked as quoted, so count trimming will not
                    // remove it while it is in use.
                    if (!delete) {
                        target.addCacheQuoteCount();
                    }
                    // Placement ecpm -1 is written to the statistics bean of every loader handed
                    // out from the pool.
                    target.getStatisticsAdBean().setAdPoolCachePlacementEcpm(-1);
                    return target;
                } else {
                    //已展示过的缓存需要移除
                    String towsmWorkerId = "";

                    if (SceneAdSdk.isDebug()) {
                        if (delete) {
                            LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，"
                                    + "从缓存池查询，该广告已经展示，" + loader.getPositionId()
                                    + "「缓存源于：" + (loader.getTargetWorker() != null ?
                                    loader.getTargetWorker().getEffectivePosId() : towsmWorkerId) + "」");
                        } else {
                            LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，"
                                    + "从缓存池获取，该广告已经展示，" + loader.getPositionId()
                                    + "「缓存源于：" + (loader.getTargetWorker() != null ?
                                    loader.getTargetWorker().getEffectivePosId() : towsmWorkerId) + "」");
                        }
                    }
                    reportPoolEvent(loader, 2);

                    // Shown entries found during the scan are removed and reported as event 2,
                    // with no loss report.
                    it.remove();
                    handled = true;
                }
            }
        } //end while
        // Reaching here means no loader was returned. onPoolEmpty is called only if this call
        // removed entries and the set is now empty.
        if (handled && entries.size() == 0) {
            //缓存池空了，需要补充
            onPoolEmpty(posType);
        }
        return null;
    }

    /**
     * 从缓存池获取两个广告
     *
     * @param query 缓存池查询条件
     * @return 返回AdLoader的数组，大小为2，元素可能为null
     */
    protected AdLoader[] takeTwoAvailable(CacheQuery query) {
        // Collects up to two usable loaders in set order, then may reorder them using
        // pickPreferredEntry. Unlike takeFirstAvailable, it applies neither the shared-pool
        // restriction nor the full-bidding skip.
        final String key = query.getKey();
        final boolean delete = query.isEnabled();
        final String sceneId = query.getSceneId();
        final String adPosId = query.getPositionId();
        final AdLoader exception = query.getLoader();
        final boolean bidForLimitInterval = query.isForceFill();
        // Always returns a two-slot array; an unused slot stays null.
        AdLoader[] all = new AdLoader[2];
        if (!pools.containsKey(key)) {
            return all;
        }

        NavigableSet<CachedAdEntry> entries = pools.get(key);
        if (entries == null || entries.isEmpty()) {
            return all;
        }

        //清除过期和已展示的缓存
        evictStale(entries);
        if (entries.isEmpty()) {
            return all;
        }

        CachedAdEntry head = null;
        Iterator<CachedAdEntry> it = entries.iterator();
        int count = 0;
        LogUtils.logi(poolTag, "underStratumGetCache2");
        // The loop stops after two loaders are accepted. Entries removed or skipped along the way
        // do not count toward the two.
        while (it.hasNext() && count < 2) {
            LogUtils.logi(poolTag, "underStratumGetCache2 while index : " + count);
            CachedAdEntry p = it.next();
            AdLoader loader = p.loader;
            String caches = "";

            // A second expiry check, as in takeFirstAvailable. The entry is removed and given a
            // loss report with no other loader, but no event-1 report is sent here.
            if (p.isTimedOut()) {//过期的清理掉
                if (SceneAdSdk.isDebug()) {
                    if (delete) {
                        LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，从缓存池查询，"
                                + "缓存已过期，" + loader.getPositionId()
                                + "「缓存源于：" + (loader.getTargetWorker() != null ?
                                loader.getTargetWorker().getEffectivePosId() : caches) + "」");
                    } else {
                        LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，从缓存池获取，"
                                + "缓存已过期，" + loader.getPositionId()
                                + "「缓存源于：" + (loader.getTargetWorker() != null ?
                                loader.getTargetWorker().getEffectivePosId() : caches) + "」");
                    }
                }
                it.remove();
                evictExpired(loader, null);


            } else { //没过期的广告判断是否已经展示过
                // Shown entries are removed through the iterator without any event report.
                if (loader.isHasTransferShow()) {//是展示过的广告
                    if (SceneAdSdk.isDebug()) {
                        if (delete) {
                            LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，从缓存池查询，"
                                    + "该广告已经展示，" + loader.getPositionId()
                                    + "「缓存源于：" + (loader.getTargetWorker() != null ?
                                    loader.getTargetWorker().getEffectivePosId() : caches) + "」");
                        } else {
                            LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，从缓存池获取，"
                                    + "该广告已经展示，" + loader.getPositionId()
                                    + "「缓存源于：" + (loader.getTargetWorker() != null
                                    ? loader.getTargetWorker().getEffectivePosId() : caches) + "」");
                        }
                    }
                    it.remove();
                } else { //缓存广告没有展示过
                    //最小展示间隔检测
                    if (bidForLimitInterval
                            && AdShowIntervalInterceptor.isIntervalLimited(loader)) {
                        // Interval-limited loaders are skipped but stay in the pool. For the
                        // requester's own loader, only a log line is written; other loaders get a
                        // limit report.
                        LogUtils.logd(poolTag, "[缓存池]，广告组[" + key + "]，[代码位："
                                + loader.getPositionId() + "], [广告大类型："
                                + loader.getPositionType()
                                + "],[sessionId：" + loader.getSessionId()
                                + "]展示时间，小于最小展示间隔限制, 本次展示不使用该缓存");
                        if (exception != null && loader == exception) {
                            LogUtils.logd("xmscenesdk_AD_LOADER_INTERCEPT", "出池时，扫描到自己：" + loader.getSceneAdId()
                                    + "，代码位：" + loader.getPositionId() + ", 先不上报限制埋点，遍历结束时统一上报");
                        } else {
                            AdStatisticsReporter.reportCacheLimit(loader.getStatisticsAdBean(), 1);
                        }
                    } else { //检查完了，不是过期的也不是展示过的，不在展示间隔限制内
                        if (SceneAdSdk.isDebug()) {
                            if (delete) {
                                LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，从缓存池查询，" + loader.getPositionId()
                                        + "「缓存源于：" + (loader.getTargetWorker() != null ?
                                        loader.getTargetWorker().getEffectivePosId() : caches) + "」");
                            } else {
                                LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，从缓存池获取，" + loader.getPositionId()
                                        + "「缓存源于：" + (loader.getTargetWorker() != null ?
                                        loader.getTargetWorker().getEffectivePosId() : caches) + "」");
                            }
                        }
                        if (SceneAdSdk.isDebug()) {
                            LogUtils.logi(poolTag, "[缓存池]，广告组[" + key + "]，" + entries.toString());
                        }
                        loader.getStatisticsAdBean().setAdPoolCachePlacementEcpm(-1);
                        // head tracks the last accepted entry, so with two picks it is the second
                        // one. pickPreferredEntry starts from it.
                        all[count++] = loader;
                        head = p;
                    }
                }
            }
        } // end while
        // Reordering happens only when something was picked and the query names a scene or a
        // position.
        if (count > 0 && (!TextUtils.isEmpty(sceneId) || !TextUtils.isEmpty(adPosId))) {
            AdLoader newHead = pickPreferredEntry(query, head, entries).loader;
            if (count == 2) {
                AdLoader first = all[0];
                AdLoader second = all[1];
                // A preferred peer outside the pair is placed as follows. If the two picks share
                // an ecpm, the peer goes first and the second pick is dropped; otherwise the peer
                // replaces the second pick. Example: A, B and C all have ecpm 10 and only C
                // matches the scene. head is B, the gathered list is [B, A, C], C wins, and the
                // result is [C, A].
                if (newHead != first && newHead != second) {
                    if (first.getEcpmByProperty() == second.getEcpmByProperty()) {
                        all[0] = newHead;
                        all[1] = first;
                    } else {
                        all[1] = newHead;
                    }
                } else if (first.getEcpmByProperty() == second.getEcpmByProperty() && second == newHead) {//互换
                    // If the preferred entry is the second pick and both share an ecpm, the pair
                    // is swapped so the preferred one comes first.
                    AdLoader tmp = all[0];
                    all[0] = all[1];
                    all[1] = tmp;
                }
            } else {
                // With only one pick, that slot is replaced by the preferred equal-ecpm peer, or
                // by itself if there is none.
                all[0] = newHead;
            }
        }

        // The quote count is raised on the final pair, after reordering, so it is the loaders
        // actually returned that are marked busy.
        if (!delete) {
            for (int i = 0; i < 2; i++) {
                if (all[i] != null) {
                    all[i].addCacheQuoteCount();
                }
            }
        }
        return all;
    }

    /**
     * Counts the entries remaining after evictStale. When includeAllTypeFlag is false, only
     * loaders whose priorityS is not 0 are counted, so bidding entries are left out. Null loaders
     * never count.
     */
    protected int countLoaders2(String adGroupId, boolean includeAllTypeFlag) {// 统计池内缓存数量
        if (adGroupId == null) {
            return 0;
        }
        if (pools.containsKey(adGroupId)) {
            NavigableSet<CachedAdEntry> entries = pools.get(adGroupId);
            if (entries != null && !entries.isEmpty()) {
                //清理无效的缓存
                evictStale(entries);
            }
            List<CachedAdEntry> available = new ArrayList<>();
            if (entries != null) {
                for (CachedAdEntry entry : entries) {
                    AdLoader loader = entry.loader;
                    if (loader != null) {
                        if (includeAllTypeFlag) {
                            available.add(entry);
                        } else {
                            boolean highPriority = loader.getPriorityS() == 0;
                            //只统计非 Bidding 广告
                            if (!highPriority) {
                                available.add(entry);
                            }
                        }

                    }
                }
            }
            return available.size();
        }
        return 0;
    }


    /**
     * 缓存池中是否有可用的缓存
     *
     * @return boolean
     */

    protected boolean hasLoaders(String poolId) {
        // Both wrappers pass !isAllBiddingMode() as includeExpired. In full-bidding mode, bidding
        // entries do not count as available.
        return hasMatchingLoader(poolId, null, null, !isAllBiddingMode());
    }

    protected boolean hasLoaderFor(String adGroupId, String sceneId, String posId) {
        return hasMatchingLoader(adGroupId, sceneId, posId, !isAllBiddingMode());
    }

    /**
     * Evicts stale entries first. When includeExpired is false, entries with priorityS 0 are left
     * out. On a restricted code-share pool, an entry must also match the scene or vaPosId. On any
     * other pool, includeExpired true makes any remaining entry enough, and false requires an
     * entry with priorityS above 0.
     */
    protected boolean hasMatchingLoader(String adGroupId,
                                        String sceneId,
                                        String posId,
                                        boolean includeExpired) {
        boolean available = false;
        if (adGroupId == null) {
            return false;
        }
        if (pools.containsKey(adGroupId)) {
            NavigableSet<CachedAdEntry> entries = pools.get(adGroupId);
            if (entries != null && !entries.isEmpty()) {
                evictStale(entries);
            }

            if (entries != null && !entries.isEmpty()) {
                // Same restriction test as in takeFirstAvailable: a code-share key plus a scene
                // configured not to use the shared pool.
                boolean onlyOtherWrite = false;
                if (adGroupId.startsWith("AD_CODE_SHARE_POOL_") &&
                        AdConfigManager.getInstance().isPosNotUsingSharedPool(sceneId)) {
                    onlyOtherWrite = true;
                }
                if (onlyOtherWrite) {
                    for (CachedAdEntry entry : entries) {
                        AdLoader loader = entry.loader;
                        if (!includeExpired && loader.getPriorityS() == 0) {
                            continue;
                        }
                        boolean exist = (!TextUtils.isEmpty(loader.getSceneAdId())
                                && loader.getSceneAdId().equals(sceneId))
                                || (!TextUtils.isEmpty(loader.getAdPosId()) &&
                                loader.getAdPosId().equals(posId));
                        if (exist) {
                            return true;
                        }
                    }
                } else {
                    // Reached with a non-empty set after eviction, so any remaining entry counts
                    // when includeExpired is set.
                    if (includeExpired) {
                        return true;
                    }
                    for (CachedAdEntry entry : entries) {
                        AdLoader loader = entry.loader;
                        boolean priority = loader.getPriorityS() > 0;
                        if (priority) {
                            return true;
                        }
                    }

                }
            }
        }
        // Nothing assigns available, so every path that reaches here returns false.
        return available;
    }

}
