/*
 * Lists the known ad platforms, each paired with the fully qualified name of a BuildConfig class,
 * an integer target code and a target version name.
 */
package com.xm.ark.adcore.ad.loader;

/**
 * Each constant fixes its three values at declaration, and no setters exist, so the values cannot
 * change at runtime.
 */
public enum AdVersion {

    CSJ("com.xm.ark.csjcore.BuildConfig", 250, "2.5.0.2"),
    GDT("com.xm.ark.gdtcore.BuildConfig", 250, "2.5.0.2"),
    KuaiShou("com.xm.ark.kuaishoucore.BuildConfig", 204, "2.0.4.1"),
    MOBVISTA("com.xm.ark.mobvistacore.BuildConfig", 250, "2.0.0.2"),


    AdTalk("com.xm.ark.adtalkcore.BuildConfig", 200, "2.0.0"),
    BAIDU("com.xm.ark.baiducore.BuildConfig", 200, "2.0.0"),


    HongYi("com.xm.ark.hongyicore.BuildConfig", 200, "2.0.0"),
    OneWay("com.xm.ark.onewaycore.BuildConfig", 200, "2.0.0"),
    Plb("com.xm.ark.plbcore.BuildConfig", 200, "2.0.0"),


    Sigmob("com.xm.ark.sigmobcore.BuildConfig", 250, "2.5.0.2"),
    TongWan("com.xm.ark.tongwancore.BuildConfig", 200, "2.0.0"),
    Tuia("com.xm.ark.tuiacore.BuildConfig", 200, "2.0.0"),
    /**
     * TuiaFox shares Tuia's BuildConfig class name, so a lookup by that name reaches the same
     * class for both.
     */
    TuiaFox("com.xm.ark.tuiacore.BuildConfig", 200, "2.0.0"),
    Vloveplay("com.xm.ark.vloveplaycore.BuildConfig", 200, "2.0.0"),
    WangMai("com.xm.ark.wangmaicore.BuildConfig", 200, "2.0.0"),
    YiXuan("com.xm.ark.yixuancore.BuildConfig", 200, "2.0.0"),
    MUSTANG("com.xm.ark.mustangcore.BuildConfig", 200, "2.0.0"),

    CSJMediation("com.xm.ark.csjmediationcore.BuildConfig", 200, "2.0.0"),
    CSJGame("com.xm.ark.csjgame.BuildConfig", 200, "2.0.0"),
    KLEIN("com.xm.ark.kleincore.BuildConfig", 200, "2.0.0"),

    TopOn("com.xm.ark.toponcore.BuildConfig", 200, "2.0.0"),
    Inmobi("com.xm.ark.inmobi.BuildConfig", 200, "2.0.0"),
    Bingomobi("com.xm.ark.bingomobicore.BuildConfig", 200, "2.0.0"),
    IQiYi("com.xm.ark.iqiyicore.BuildConfig", 200, "2.0.0"),
    Qiooh("com.xm.ark.qihoo360.BuildConfig", 200, "2.0.0"),

    MobTech("com.xm.ark.mobtech.BuildConfig", 200, "2.0.0"),

    OPPO("com.xm.ark.oppocore.BuildConfig", 200, "2.0.0"),
    VIVO("com.xm.ark.vivocore.BuildConfig", 200, "2.0.0"),

    /**
     * This semicolon closes the constant list; new platforms go above it with all three arguments.
     */
    ;


    //广告sdk版本号types 常量类
    private final int mTargetCode;
    private final String mTargetName;
    /**
     * Fully qualified class name, held as a string so this enum does not depend on the platform
     * modules at compile time.
     */
    private final String mBuildConfigName;

    /**
     * Arguments come in the order class name, code, name; the fields are assigned in a different
     * order, so keep the argument order when adding constants.
     */
    AdVersion(String buildConfigName, int targetCode, String targetName) {
        this.mBuildConfigName = buildConfigName;
        this.mTargetCode = targetCode;
        this.mTargetName = targetName;
    }

    public String getBuildConfigName() {
        return mBuildConfigName;
    }

    public int getTargetCode() {
        return mTargetCode;
    }

    public String getTargetName() {
        return mTargetName;
    }
}
