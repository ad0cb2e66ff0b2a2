/*
 * Builds and stores, before consent, a sentence about the app's required personal-information
 * scope for one privacy category. privacyconfig.json is read from assets and parsed on
 * TaskExecutor. The first entry whose categoryIn equals the category supplies categoryOut and
 * content, and the sentence goes into SharedStorage "scenesdkother" under PRIVACY_CATEGORY_CONFIG.
 */
package com.xm.ark.privacyAgreement;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ResourceUtils;
import com.xm.ark.adcore.utils.common.SharedStorage;
import com.xm.ark.deviceActivate.PrivacyAgreementManager;
import com.xm.ark.privacyAgreement.bean.PrivacyConfigBean;

import java.util.List;

import unnamed.TaskExecutor;

/**
 * 根据隐私分类缓存必要个人信息范围说明
 */
public class PrivacyConfigCacher {

    public static void cachePrivacyCategory(String privacyCategory) {
        // Once the user has agreed, or when no category is given, nothing is read or written.
        if (PrivacyAgreementManager.getInstance().hasAgreed() || TextUtils.isEmpty(privacyCategory)) {
            return;
        }
        // The work runs asynchronously, so the stored value is not ready when this method returns.
        TaskExecutor.execute(() -> {
            String privacyconfigStr = ResourceUtils.readAssets2String("privacyconfig.json");
            if (privacyconfigStr != null) {
                try {
                    List<PrivacyConfigBean> privacyConfigBeans = JSON.parseArray(privacyconfigStr, PrivacyConfigBean.class);
                    for (PrivacyConfigBean privacyConfigBean : privacyConfigBeans) {
                        // If nothing matches, nothing is written and any earlier value stays.
                        if (privacyConfigBean != null && privacyCategory.equals(privacyConfigBean.categoryIn)) {
                            String categoryConfig = "根据《常见类型移动互联网应用程序必要个人信息范围规定》，" +
                                    "本APP属于“" + privacyConfigBean.categoryOut + "”类型，" + privacyConfigBean.content;
                            SharedStorage.get("scenesdkother").encode("PRIVACY_CATEGORY_CONFIG", categoryConfig);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
