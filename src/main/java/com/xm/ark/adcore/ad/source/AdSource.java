package com.xm.ark.adcore.ad.source;

import android.app.Activity;
import android.content.Context;

import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.base.utils.log.LogUtils;

/**
 * 广告源：每个广告平台一个实现（com.xm.ark.<type>core.<type>Source），由 AdSourceManager 反射创建。
 * 平台 SDK 在第一次加载该平台广告时才初始化，初始化成功后实现类调用 initSucceed()。
 */
public abstract class AdSource {

    /**
     * Volatile so a value set by initSucceed on one thread is seen by isReady on another. Nothing
     * here resets it to false.
     */
    private volatile boolean initSucceed;

    /**
     * 广告源类型，例如 "GDT"、"KuaiShou"
     */
    public abstract String getSourceType();

    /**
     * 实际的广告源类型，默认与 getSourceType() 相同
     */
    public String getRealSourceType() {
        return getSourceType();
    }

    /**
     * 初始化平台 SDK，成功后须调用 initSucceed()
     */
    public abstract void init(Context context, SceneAdParams params);

    /**
     * 标记平台 SDK 已初始化成功
     */
    protected void initSucceed() {
        initSucceed = true;
        LogUtils.logi(null, getSourceType() + " 广告源初始化成功");
    }

    /**
     * 平台 SDK 是否已初始化成功
     */
    public boolean isReady() {
        return initSucceed;
    }

    /**
     * 每个 Activity 启动时调用，供需要 Activity 的平台做初始化工作
     */
    public void initWhenActivityStart(Activity activity) {
        // The default only logs. A null activity is allowed and is logged as null.
        LogUtils.logv(null, getSourceType() + " initWhenActivityStart " + (activity != null ? activity.getClass().getSimpleName() : null));
    }

    /**
     * 是否开启个性化推荐
     */
    public void personalEnable(boolean enable) {
        LogUtils.logw(null, getSourceType() + " 个性化推荐: " + enable);
    }

    /**
     * 该广告类型是否为视频广告
     */
    public boolean isVideoAd(int adType) {
        // Defaults to false for every ad type. Platforms override this and canCache to opt in.
        return false;
    }

    /**
     * 该广告类型是否可以缓存
     */
    public boolean canCache(int adType) {
        return false;
    }

    /**
     * 平台 SDK 版本号，0 表示未知（由 AdVersionRegistry 查询）
     */
    public int getVersionCode() {
        return 0;
    }

    /**
     * 平台 SDK 版本名，为空表示未知（由 AdVersionRegistry 查询）
     */
    public String getVersionName() {
        return null;
    }
}
