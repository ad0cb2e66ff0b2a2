/*
 * Maps a loader's source type string and numeric ad type code to one of the AdSourceType
 * categories. A static block fills a two-level table: the outer key is the source type string, the
 * inner key is the ad type code, and each supported source has one inner map. resolveSourceType
 * reads the loader's source and ad type and looks both up. It falls back to OTHER whenever either
 * lookup misses, so it never returns null.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.ad.source.PlaceholderAdSource;
import com.xm.ark.adcore.global.AdSourceType;

import java.util.HashMap;
import java.util.Map;

/**
 * SOURCE_TYPE_MAP is public and mutable, so entries added or changed elsewhere after class loading
 * are also seen by resolveSourceType. Outer keys must equal the value of getSourceType exactly,
 * case included.
 */
public class AdSourceTypeMapper {
    /** 用于保存每个广告的来源类型与具体的大类型的映射 */
    public static final Map<String /* sourceType */, Map<Integer /* adType */, AdSourceType>> SOURCE_TYPE_MAP = new HashMap<>();

    static {
        // GDT
        Map<Integer, AdSourceType> gdtMap = new HashMap<>();
        // Each inner map is registered before it is filled; because the same map object is shared,
        // the later puts are still visible through SOURCE_TYPE_MAP.
        SOURCE_TYPE_MAP.put("GDT", gdtMap);
        // Several codes in this map give the same category, for example 3, 5 and 7 all give FEED,
        // so the result of resolveSourceType can't tell them apart.
        gdtMap.put(3, AdSourceType.FEED);//FEED
        gdtMap.put(5, AdSourceType.FEED);//FEED_PIC
        gdtMap.put(6, AdSourceType.REWARD_VIDEO);//REWARD_VIDEO
        gdtMap.put(7, AdSourceType.FEED);//BANNER
        gdtMap.put(8, AdSourceType.SPLASH);//SPLASH
        gdtMap.put(9, AdSourceType.INTERACTION);//FEED_VIDEO
        gdtMap.put(10, AdSourceType.BANNER);//Banner2
        gdtMap.put(11, AdSourceType.INTERACTION);//Interaction2
        gdtMap.put(12, AdSourceType.FULL_VIDEO);//FULL_SCREEN_VIDEO

        // CSJ
        Map<Integer, AdSourceType> csjMap = new HashMap<>();
        // Codes missing from this map, such as 3, resolve to OTHER; 20, 21 and 23 all give BANNER.
        SOURCE_TYPE_MAP.put("CSJ", csjMap);
        csjMap.put(1, AdSourceType.INTERACTION);
        csjMap.put(2, AdSourceType.REWARD_VIDEO);
        csjMap.put(4, AdSourceType.FEED);
        csjMap.put(5, AdSourceType.FULL_VIDEO);
        csjMap.put(6, AdSourceType.INTERACTION);
        csjMap.put(7, AdSourceType.SPLASH);
        csjMap.put(8, AdSourceType.FEED);
        csjMap.put(12, AdSourceType.INTERACTION);
        csjMap.put(15, AdSourceType.INTERACTION);//全屏互动
        csjMap.put(16, AdSourceType.FEED);
        csjMap.put(17, AdSourceType.FEED);
        csjMap.put(20, AdSourceType.BANNER);//bannerV2
        csjMap.put(21, AdSourceType.BANNER);//bannerV2
        csjMap.put(23, AdSourceType.BANNER);//bannerV2

        // baidu
        Map<Integer, AdSourceType> baiduMap = new HashMap<>();
        SOURCE_TYPE_MAP.put("baidu", baiduMap);
        // Code 1 has no entry here, so a loader with ad type 1 for this source resolves to OTHER.
        baiduMap.put(2, AdSourceType.SPLASH);//开屏广告
        baiduMap.put(3, AdSourceType.FEED);//原生广告
        baiduMap.put(9, AdSourceType.FEED);//原生自渲染广告
        baiduMap.put(4, AdSourceType.FEED);//返回自渲染的广告类型
        baiduMap.put(5, AdSourceType.FEED);//返回自渲染的列表信息流（单图）广告类型
        baiduMap.put(6, AdSourceType.REWARD_VIDEO);//激励视频：暂只支持模版样式渲染类型
        baiduMap.put(7, AdSourceType.BANNER);//自渲染横幅广告类型
        baiduMap.put(8, AdSourceType.INTERACTION);//插屏广告
        baiduMap.put(10, AdSourceType.INTERACTION);//模板插屏广告

        // mobvista
        Map<Integer, AdSourceType> mobvistaMap = new HashMap<>();
        SOURCE_TYPE_MAP.put("mobvista", mobvistaMap);
        mobvistaMap.put(1, AdSourceType.REWARD_VIDEO);//激励
        mobvistaMap.put(2, AdSourceType.FEED);//信息流
        mobvistaMap.put(3, AdSourceType.INTERACTION);//插屏
        mobvistaMap.put(4, AdSourceType.BANNER);//Banner 广告
        mobvistaMap.put(5, AdSourceType.FULL_VIDEO);//全屏视频
        mobvistaMap.put(6, AdSourceType.SPLASH);//开屏广告
        mobvistaMap.put(7, AdSourceType.INTERACTION);//半插屏

        // HuDong 应用互动广告
        Map<Integer, AdSourceType> hudongMap = new HashMap<>();
        SOURCE_TYPE_MAP.put("HuDong", hudongMap);
        // This source has a single code; any other ad type for it resolves to OTHER.
        hudongMap.put(1, AdSourceType.FEED);

        // tuia
        Map<Integer, AdSourceType> tuiaMap = new HashMap<>();
        SOURCE_TYPE_MAP.put("tuia", tuiaMap);
        tuiaMap.put(1, AdSourceType.SPLASH);//开屏
        tuiaMap.put(2, AdSourceType.FEED);//原生
        tuiaMap.put(3, AdSourceType.INTERACTION);//插屏
        tuiaMap.put(4, AdSourceType.REWARD_VIDEO);//激励视频
        tuiaMap.put(5, AdSourceType.FULL_VIDEO);//全屏视频

        // TuiaFox
        Map<Integer, AdSourceType> tuiaFoxMap = new HashMap<>();
        SOURCE_TYPE_MAP.put("TuiaFox", tuiaFoxMap);
        tuiaFoxMap.put(1, AdSourceType.BANNER);//Banner广告-自渲染
        tuiaFoxMap.put(2, AdSourceType.FEED);//信息流广告(Feed广告)-自渲染


        // Jinlin
        Map<Integer, AdSourceType> jinlinJia = new HashMap<>();
        SOURCE_TYPE_MAP.put("Jinlin", jinlinJia);
        jinlinJia.put(1, AdSourceType.REWARD_VIDEO);//激励
        // An explicit OTHER entry gives the same result as a missing code, since resolveSourceType
        // also falls back to OTHER on a miss.
        jinlinJia.put(2, AdSourceType.OTHER);//全屏
        jinlinJia.put(3, AdSourceType.FEED);//信息流(暂不支持)

        // TongWan
        Map<Integer, AdSourceType> tongWanMap = new HashMap<>();
        SOURCE_TYPE_MAP.put("TongWan", tongWanMap);
        tongWanMap.put(1, AdSourceType.REWARD_VIDEO);//激励
        tongWanMap.put(2, AdSourceType.OTHER);//全屏
        tongWanMap.put(3, AdSourceType.FEED);//信息流
        tongWanMap.put(4, AdSourceType.INTERACTION);//插屏
        tongWanMap.put(5, AdSourceType.OTHER);//浮标广告 - 暂不支持
        // 直接作为视频贴装来进行渲染
        tongWanMap.put(6, AdSourceType.REWARD_VIDEO);//视频贴装

        // commonAd
        Map<Integer, AdSourceType> commonMap = new HashMap<>();
        // This key is all lower-case; a source type that differs only in case finds no map and
        // resolves to OTHER.
        SOURCE_TYPE_MAP.put("commonad", commonMap);
        commonMap.put(1, AdSourceType.FEED);
        commonMap.put(2, AdSourceType.INTERACTION);
        commonMap.put(3, AdSourceType.FEED);
        commonMap.put(4, AdSourceType.SPLASH);
        commonMap.put(5, AdSourceType.REWARD_VIDEO);
        commonMap.put(6, AdSourceType.FULL_VIDEO);

        // HongYi
        Map<Integer, AdSourceType> hongYiMap = new HashMap<>();
        SOURCE_TYPE_MAP.put("HongYi", hongYiMap);
        hongYiMap.put(1, AdSourceType.REWARD_VIDEO);//激励
        hongYiMap.put(2, AdSourceType.FEED);//信息流
        hongYiMap.put(3, AdSourceType.INTERACTION);//插屏
        // Codes 1 and 4 both yield REWARD_VIDEO, and codes 2 and 5 both yield FEED.
        hongYiMap.put(4, AdSourceType.REWARD_VIDEO);//应用墙
        hongYiMap.put(5, AdSourceType.FEED);//浮标
        hongYiMap.put(7, AdSourceType.BANNER);//Banner
        hongYiMap.put(6, AdSourceType.SPLASH);//开屏

        Map<Integer, AdSourceType> kuaishouMap = new HashMap<>();
        SOURCE_TYPE_MAP.put("KuaiShou", kuaishouMap);
        kuaishouMap.put(1, AdSourceType.REWARD_VIDEO);//激励
        kuaishouMap.put(2, AdSourceType.FULL_VIDEO);//全屏
        kuaishouMap.put(3, AdSourceType.FEED);//信息流横版
        kuaishouMap.put(4, AdSourceType.FEED);//信息流竖版
        kuaishouMap.put(5, AdSourceType.FEED);//互动流
        kuaishouMap.put(6, AdSourceType.OTHER);//浮标
        kuaishouMap.put(7, AdSourceType.SPLASH);//开屏

        // vloveplay
        Map<Integer, AdSourceType> vloveplay = new HashMap<>();
        SOURCE_TYPE_MAP.put("Vloveplay", vloveplay);
        vloveplay.put(1, AdSourceType.REWARD_VIDEO);//激励
        vloveplay.put(2, AdSourceType.INTERACTION);//插屏
        vloveplay.put(3, AdSourceType.FEED);//信息流
        vloveplay.put(4, AdSourceType.INTERACTION);//半屏

        // yixuan
        Map<Integer, AdSourceType> yixuan = new HashMap<>();
        SOURCE_TYPE_MAP.put("YiXuan", yixuan);
        yixuan.put(1, AdSourceType.BANNER);//banner
        yixuan.put(2, AdSourceType.SPLASH);//开屏
        yixuan.put(3, AdSourceType.INTERACTION);//互动
        yixuan.put(4, AdSourceType.FEED);//信息流
        yixuan.put(5, AdSourceType.REWARD_VIDEO);//激励视频
        yixuan.put(6, AdSourceType.FULL_VIDEO);//全屏视频

        // OneWay
        Map<Integer, AdSourceType> oneway = new HashMap<>();
        SOURCE_TYPE_MAP.put("oneway", oneway);
        oneway.put(1, AdSourceType.SPLASH);//Splash
        oneway.put(2, AdSourceType.REWARD_VIDEO);//Rv
        oneway.put(4, AdSourceType.INTERACTION);//Interaction
        oneway.put(3, AdSourceType.FEED);//Banner

        // Sigmob
        Map<Integer, AdSourceType> sigmob = new HashMap<>();
        SOURCE_TYPE_MAP.put("Sigmob", sigmob);
        sigmob.put(1, AdSourceType.SPLASH);//Splash
        sigmob.put(2, AdSourceType.REWARD_VIDEO);//Rv
        sigmob.put(3, AdSourceType.FULL_VIDEO);//Interaction

        // Plb
        Map<Integer, AdSourceType> plb = new HashMap<>();
        SOURCE_TYPE_MAP.put("Plb", plb);
        plb.put(1, AdSourceType.FEED);//自渲染信息流
        plb.put(2, AdSourceType.REWARD_VIDEO);//自渲染激励视频
        plb.put(3, AdSourceType.INTERACTION);//模板插屏
        plb.put(4, AdSourceType.SPLASH);//模板开屏

        // AdTalk
        Map<Integer, AdSourceType> adTalk = new HashMap<>();
        SOURCE_TYPE_MAP.put("AdTalk", adTalk);
        // This map and the next hold one code each; every other ad type for these sources resolves
        // to OTHER.
        adTalk.put(1, AdSourceType.REWARD_VIDEO);// 激励

        // WangMai
        Map<Integer, AdSourceType> wangMai = new HashMap<>();
        SOURCE_TYPE_MAP.put("WangMai", wangMai);
        wangMai.put(1, AdSourceType.SPLASH);// 开屏

        // CSJMediation
        Map<Integer, AdSourceType> mtcsj = new HashMap<>();
        SOURCE_TYPE_MAP.put("CSJMediation", mtcsj);
        mtcsj.put(1, AdSourceType.SPLASH);//Splash
        mtcsj.put(2, AdSourceType.REWARD_VIDEO);//Rv
        mtcsj.put(3, AdSourceType.FULL_VIDEO);//全屏
        mtcsj.put(4, AdSourceType.INTERACTION);//插屏
        mtcsj.put(5, AdSourceType.BANNER);//banner
        mtcsj.put(6, AdSourceType.FEED);//信息流
        mtcsj.put(7, AdSourceType.INTERACTION);//半插屏

        // Codes 6 and 8 both resolve to FEED; any code other than 1, 6 and 8 resolves to OTHER.
        Map<Integer, AdSourceType> inmobi = new HashMap<>();
        SOURCE_TYPE_MAP.put("inmobi", inmobi);
        inmobi.put(1, AdSourceType.REWARD_VIDEO);
        inmobi.put(8, AdSourceType.FEED);//信息流
        inmobi.put(6, AdSourceType.FEED);//信息流

        Map<Integer, AdSourceType> bingoMap = new HashMap<>();
        // The source type string registered here is the same literal that
        // AdShowCountManager.recordShow leaves out of its filtered per-type count.
        SOURCE_TYPE_MAP.put("bingomobi", bingoMap);
        bingoMap.put(1, AdSourceType.SPLASH);//Splash
        bingoMap.put(2, AdSourceType.REWARD_VIDEO);//Rv
        bingoMap.put(4, AdSourceType.INTERACTION);//Interaction
        bingoMap.put(5, AdSourceType.BANNER);//banner
        bingoMap.put(8, AdSourceType.FEED);//信息流

        Map<Integer, AdSourceType> qihooMap = new HashMap<>();
        SOURCE_TYPE_MAP.put("Qihoo360", qihooMap);
        qihooMap.put(1, AdSourceType.SPLASH);
        qihooMap.put(2, AdSourceType.REWARD_VIDEO);
        qihooMap.put(4, AdSourceType.INTERACTION);
        qihooMap.put(8, AdSourceType.FEED);
        qihooMap.put(9, AdSourceType.FEED);
        qihooMap.put(12, AdSourceType.INTERACTION);

        Map<Integer, AdSourceType> mobtech = new HashMap<>();
        SOURCE_TYPE_MAP.put("mobtech", mobtech);
        mobtech.put(2, AdSourceType.REWARD_VIDEO);
        mobtech.put(4, AdSourceType.INTERACTION);
        mobtech.put(1, AdSourceType.SPLASH);

        // 用于当前逻辑不处理任何逻辑
        Map<Integer, AdSourceType> empty = new HashMap<>();
        // With an empty inner map every ad type misses, so this source type resolves to OTHER just
        // like an unregistered one, although its key is present in SOURCE_TYPE_MAP.
        SOURCE_TYPE_MAP.put("EMPTY", empty);
    }

    /**
     * Example: for a source whose map holds 2 → REWARD_VIDEO, a loader with getAdType() 2 gets
     * REWARD_VIDEO, while the same source with ad type 99 misses and gets OTHER.
     */
    public static AdSourceType resolveSourceType(AdLoader adLoader) {
        AdSourceType adSourceType = null;

        final AdSource source = adLoader.getSource();
        // A null source or a PlaceholderAdSource skips both lookups and ends up as OTHER.
        if (source != null && !(source instanceof PlaceholderAdSource)) {

            final String sourcesType = adLoader.getSource().getSourceType();
            // A source type with no registered map leaves adSourceType null, which the fallback
            // below turns into OTHER.
            final Map<Integer, AdSourceType> adSourceTypeMap = SOURCE_TYPE_MAP.get(sourcesType);
            if (adSourceTypeMap != null) {
                // The int ad type is boxed for the lookup, so it matches the Integer keys by
                // numeric value.
                final int adType = adLoader.getAdType();
                adSourceType = adSourceTypeMap.get(adType);
            }
        }

        if (adSourceType == null) {
            // 未匹配到时返回 OTHER
            adSourceType = AdSourceType.OTHER;
        }

        return adSourceType;
    }

}
