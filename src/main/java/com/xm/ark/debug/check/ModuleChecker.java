package com.xm.ark.debug.check;

import android.content.Context;
import android.text.TextUtils;

import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdSourceManager;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.deviceActivate.PrivacyAgreementManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 接入检查：已接入的广告源及版本（接入信息），以及参数配置与模块评价（模块信息）
 */
public class ModuleChecker {

    private static volatile ModuleChecker instance;

    private final List<CheckItem> integrationInfo = new ArrayList<>();
    private final List<CheckItem> moduleInfo = new ArrayList<>();

    public static ModuleChecker getInstance() {
        if (instance == null) {
            synchronized (ModuleChecker.class) {
                if (instance == null) {
                    instance = new ModuleChecker();
                }
            }
        }
        return instance;
    }

    private ModuleChecker() {
    }

    /**
     * Runs every check again and replaces the previous results.
     */
    public synchronized void check(Context context) {
        // Both lists are cleared first so repeated runs do not pile up. Being synchronized keeps
        // the getters from copying a half-filled list.
        integrationInfo.clear();
        moduleInfo.clear();

        if (!SceneAdSdk.isInitialized()) {
            integrationInfo.add(new CheckItem(null, "SDK未初始化"));
        } else {
            for (AdSource adSource : AdSourceManager.getInstance().getAdSources()) {
                integrationInfo.add(new CheckItem(adSource.getSourceType(), adSource.getVersionName()));
            }
            // Still empty here means the SDK is initialised but no source is registered, so a
            // placeholder line takes their place.
            if (integrationInfo.isEmpty()) {
                integrationInfo.add(new CheckItem(null, "没有接入任何广告源"));
            }
        }

        SceneAdParams params = SceneAdSdk.getSceneAdParams();
        // Without params only one zero-rated line is recorded. integrationInfo keeps what was
        // already filled.
        if (params == null) {
            moduleInfo.add(new CheckItem("SDK参数", "未设置", 0));
            return;
        }
        // These four are unrated info lines, and a missing value shows as 未配置 rather than blank.
        moduleInfo.add(new CheckItem("产品ID", valueOrMissing(params.getPrdid())));
        moduleInfo.add(new CheckItem("渠道号", valueOrMissing(SceneAdSdk.getDefaultChannel())));
        moduleInfo.add(new CheckItem("微信AppId", valueOrMissing(params.getWxAppId())));
        moduleInfo.add(new CheckItem("数盟AppKey", valueOrMissing(params.getShuMengAppKey())));

        moduleInfo.add(new CheckItem("SDK初始化", SceneAdSdk.isInitialized() ? "已初始化" : "未初始化",
                SceneAdSdk.isInitialized() ? 100 : 0));
        boolean hasPrdid = !TextUtils.isEmpty(params.getPrdid());
        moduleInfo.add(new CheckItem("产品ID配置", hasPrdid ? "正常" : "缺少产品ID", hasPrdid ? 100 : 0));
        boolean agreed = PrivacyAgreementManager.getInstance().hasAgreed();
        // Missing consent is rated 60, not 0. It is still below 100, so it warns.
        moduleInfo.add(new CheckItem("隐私协议", agreed ? "已同意" : "未同意", agreed ? 100 : 60));
    }

    private static String valueOrMissing(String value) {
        return TextUtils.isEmpty(value) ? "未配置" : value;
    }

    public synchronized List<CheckItem> getIntegrationInfo() {
        // It returns a copy, so callers can iterate while check runs again on another thread.
        return new ArrayList<>(integrationInfo);
    }

    public synchronized List<CheckItem> getModuleInfo() {
        return new ArrayList<>(moduleInfo);
    }
}
