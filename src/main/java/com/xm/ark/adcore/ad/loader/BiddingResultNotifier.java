package com.xm.ark.adcore.ad.loader;

import androidx.annotation.Nullable;

/**
 * 竞价组展示时，上报本次竞胜/竞败结果
 */
final class BiddingResultNotifier {

    private BiddingResultNotifier() {
    }

    /**
     * @param winner   最终展示的广告
     * @param realtime 本次实时请求的最优广告
     * @param beaten   缓存池中被比下去的广告，可能为空
     */
    static void notifyResult(@Nullable AdLoader winner, @Nullable AdLoader realtime, @Nullable AdLoader beaten) {
        // Without a winner nothing is reported, not even losses.
        if (winner == null) {
            return;
        }
        // 二价：缓存池中被比下去的广告，没有时为被替换的实时广告
        AdLoader second = beaten != null && beaten != winner ? beaten : (realtime != winner ? realtime : null);
        winner.biddingECPMWin(second);
        if (beaten != null && beaten != winner) {
            beaten.biddingECPMLoss(winner);
        }
        // realtime equal to beaten is excluded so one loader is not told it lost twice.
        if (realtime != null && realtime != winner && realtime != beaten) {
            realtime.biddingECPMLoss(winner);
        }
    }
}
