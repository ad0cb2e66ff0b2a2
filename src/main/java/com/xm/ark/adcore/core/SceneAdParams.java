package com.xm.ark.adcore.core;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.xm.ark.base.common.statistics.IThirdPartyStatistics;
import com.xm.ark.base.log.LogConfigE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import unnamed.ShuMengInitListener;

/**
 * SDK 初始化参数，由业务层通过 SceneAdParams.builder() 构建后传给 SceneAdSdk.initSdk / initSdkInternal
 */
@Keep
@Getter
@Builder
public class SceneAdParams {

    /**
     * 调试模式：开启日志、调试页面等，渠道号必须为数字
     */
    private boolean debug;

    /**
     * 网络环境：0 测试环境，2、3 各自的环境，其它为正式环境
     */
    @Builder.Default
    private int netMode = 1;

    // ---------------- 产品信息 ----------------

    private String prdid;

    private String appName;

    private String appVersion;

    private int appVersionCode;

    /**
     * 产品版本号，随公共参数上报为 pversion
     */
    private int appPversionCode;

    private String channel;

    /**
     * Only activityChannel, userIdentify and enableMTrack can change after build(). All other
     * fields are fixed by the builder.
     */
    @Setter
    private String activityChannel;

    @Setter
    private String userIdentify;

    /**
     * 启动来源，随公共参数上报
     */
    private String startFrom;

    private String wxAppId;

    private String wxSecret;

    /**
     * 商业化平台的 AppKey 与 SecurityKey
     */
    private String appKey;

    private String securityKey;

    // ---------------- 广告源 ----------------

    private String gdtAppId;

    private String csjAppId;

    private String csjGameAppId;

    private String kuaiShouAppId;

    /**
     * The Lombok getter is suppressed. getkuaiShouAppKey, with a lowercase k, is the accessor.
     */
    @Getter(AccessLevel.NONE)
    private String kuaiShouAppKey;

    /**
     * The Lombok getter is suppressed. getkuaiShouAppWebKey is the accessor.
     */
    @Getter(AccessLevel.NONE)
    private String kuaiShouAppWebKey;

    private String bingomobiAppId;

    private String mobvistaAppId;

    private String mobvistaAppKey;

    /**
     * 按广告源登记的 key 列表，广告源初始化时在专用 id 为空时取用
     */
    @Getter(AccessLevel.NONE)
    private final Map<String, List<String>> keysByAdSource = new HashMap<>();

    /**
     * 广告缓存的最长分钟数，负数表示沿用默认值
     */
    @Builder.Default
    private int maxAdCacheMinute = -1;

    // ---------------- 功能开关 ----------------

    private boolean needInitOaid;

    private boolean needRequestIMEI;

    private boolean enableInnerTrack;

    private boolean enableInnerAttribution;

    private boolean enableLocationAttribution;

    private boolean existsLoginModule;

    private boolean supportGroupPackages;

    private boolean enableProductId;

    @Setter
    private boolean enableMTrack;

    /**
     * SceneAdModuleService reports this field as isDisableAndroidId, and isUseLocalAndroid reports
     * its inverse.
     */
    private boolean disableAndroidId;

    /**
     * 设备标记位，初始化时交给 DeviceFlagManager
     */
    private int flags;

    /**
     * 不打印的日志 tag，为空时使用调试默认配置
     */
    private LogConfigE[] logConfig;

    // ---------------- 隐私协议 ----------------

    private String privacyCategory;

    private int privacyMode;

    private int privacyDialogStyle;

    private List<String> privacyActivityChannel;

    private List<String> privacyDelayCallbackChannels;

    private PrivacyPolicyListener privacyPolicyListener;

    private String companyName;

    private String agreementPageUrl;

    private String policyPageUrl;

    private String xiaomiChannel;

    private String yingyongbaoChannel;

    // ---------------- 业务回调 ----------------

    private RequestHeaderProvider requestHeaderHandler;

    private SceneAdSdk.Callback gotoLoginHandler;

    private ResultCallback<Boolean> auditModeHandler;

    private ValueSupplier<String> currentStepHandle;

    private AdParamFormatter extraRewardParamCreator;

    /**
     * 注销提示前执行的类，需实现 IBeforeLogoutHint 且有无参构造
     */
    private Class<?> beforeLogoutHint;

    /**
     * 启动页检查类，需实现 LaunchPageChecker 且有无参构造
     */
    private Class<?> launchPageChecker;

    private Class<? extends IThirdPartyStatistics> thirdPartyStatisticsClass;

    /**
     * 需要统计使用时长的 Activity 全类名
     */
    private String listenUsageTimeActivityFullName;

    private String rewardUnit;

    // ---------------- 数盟 ----------------

    private String shuMengAppKey;

    private ShuMengInitListener shumengInitListener;

    private String shumeiDeviceId;

    /**
     * This is named with a lowercase k after "get" and replaces the suppressed Lombok getter.
     */
    public String getkuaiShouAppKey() {
        return kuaiShouAppKey;
    }

    public String getkuaiShouAppWebKey() {
        return kuaiShouAppWebKey;
    }

    /**
     * 为广告源登记 key，按传入顺序保存；同一广告源再次登记时覆盖之前的列表
     */
    public void setAppKeysByAdSource(String adSource, String... keys) {
        // An empty source name or a null array is ignored. An empty varargs call registers an
        // empty list, which still counts as registered, so refreshAdSources will not fill it.
        if (TextUtils.isEmpty(adSource) || keys == null) {
            return;
        }
        // The keys are copied, so later changes to the caller's array do not affect the stored
        // list.
        List<String> list = new ArrayList<>(Arrays.asList(keys));
        // The map is guarded by its own lock because AdSourceManager registers keys while others
        // read them.
        synchronized (keysByAdSource) {
            keysByAdSource.put(adSource, list);
        }
    }

    /**
     * 广告源登记的 key 列表，未登记时为 null
     */
    public List<String> getKeysByAdSource(String adSource) {
        synchronized (keysByAdSource) {
            List<String> keys = keysByAdSource.get(adSource);
            // Callers get a read-only copy. Later registrations do not change a list already
            // returned.
            return keys == null ? null : Collections.unmodifiableList(new ArrayList<>(keys));
        }
    }

    /**
     * 隐私协议弹框中用户选择退出应用时回调
     */
    @Keep
    public interface PrivacyPolicyListener {
        void onQuit();
    }
}
