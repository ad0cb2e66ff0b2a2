/*
 * Maps ad-source name strings to AdVersion constants and resolves version data for each source in
 * two ways. getVersionInfo returns the target code and name declared on the constant.
 * reflectVersionInfo instead reads the static VERSION_CODE and VERSION_NAME fields of that
 * source's build-config class by reflection, and caches the result per source. loadAllVersions
 * fills that cache for every registered name. Both maps are plain HashMaps, filled in the static
 * block.
 */
package com.xm.ark.adcore.ad.loader;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xm.ark.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AdVersionRegistry {
    /**
     * Lookups use the exact, case-sensitive key strings below; any other name yields null from
     * get.
     */
    public final static Map<String, AdVersion> versionByName = new HashMap<>();
    /**
     * Holds one entry per source that reached the reflection step, whether the reflection worked
     * or not.
     */
    public final static Map<String, VersionInfo> versionInfoCache = new HashMap<>();

    public final static String VERSION_CODE_FIELD = "VERSION_CODE";
    public final static String VERSION_NAME_FIELD = "VERSION_NAME";

    static {
        versionByName.put("CSJ", AdVersion.CSJ);
        versionByName.put("GDT", AdVersion.GDT);
        versionByName.put("KuaiShou", AdVersion.KuaiShou);
        versionByName.put("mobvista", AdVersion.MOBVISTA);
        versionByName.put("AdTalk", AdVersion.AdTalk);
        versionByName.put("baidu", AdVersion.BAIDU);
        versionByName.put("HongYi", AdVersion.HongYi);
        versionByName.put("oneway", AdVersion.OneWay);
        versionByName.put("Plb", AdVersion.Plb);
        versionByName.put("Sigmob", AdVersion.Sigmob);
        versionByName.put("TongWan", AdVersion.TongWan);
        versionByName.put("tuia", AdVersion.Tuia);
        versionByName.put("TuiaFox", AdVersion.TuiaFox);
        versionByName.put("Vloveplay", AdVersion.Vloveplay);
        versionByName.put("WangMai", AdVersion.WangMai);
        versionByName.put("YiXuan", AdVersion.YiXuan);
        versionByName.put("Mustang", AdVersion.MUSTANG);
        versionByName.put("CSJMediation", AdVersion.CSJMediation);
        versionByName.put("TopOn", AdVersion.TopOn);
        versionByName.put("bingomobi", AdVersion.Bingomobi);
        versionByName.put("inmobi", AdVersion.Inmobi);
        versionByName.put("mobtech", AdVersion.MobTech);
        versionByName.put("Qihoo360", AdVersion.Qiooh);
        versionByName.put("OPPO", AdVersion.OPPO);
        versionByName.put("VIVO", AdVersion.VIVO);

    }

    @NonNull
    public static VersionInfo getVersionInfo(String adSource) {
        // Never returns null: an unknown source gets an empty object with code 0 and a null name.
        VersionInfo versionInfo = new VersionInfo();
        AdVersion adVersion = versionByName.get(adSource);
        if (adVersion == null) {
            return versionInfo;
        }
        versionInfo.versionCode = adVersion.getTargetCode();
        versionInfo.versionName = adVersion.getTargetName();
        return versionInfo;
    }


    public static void loadAllVersions() {
        Set<String> adSources = versionByName.keySet();
        for (String adSource : adSources) {
            reflectVersionInfo(adSource);
        }
    }


    /**
     * Returns null when the source is unknown, when its build-config class name is empty, or when
     * the first reflection attempt fails. A later call for a source that failed returns the cached
     * object, whose code is Integer.MAX_VALUE and whose name is null.
     */
    public static VersionInfo reflectVersionInfo(String adSource) {
        AdVersion adVersion = versionByName.get(adSource);
        if (adVersion == null) {
            return null;
        }
        if (versionInfoCache.containsKey(adSource)) {
            return versionInfoCache.get(adSource);
        }
        String buildConfigClsName = adVersion.getBuildConfigName();
        if (TextUtils.isEmpty(buildConfigClsName)) {
            return null;
        }
        VersionInfo versionInfo = new VersionInfo();
        try {
            // A missing class, a missing field, or a VERSION_CODE value that is not an Integer all
            // throw here and are caught below.
            Class<?> cls = Class.forName(buildConfigClsName);
            Field versionCodeField = cls.getDeclaredField(VERSION_CODE_FIELD);
            Field versionNameField = cls.getDeclaredField(VERSION_NAME_FIELD);
            versionCodeField.setAccessible(true);
            versionNameField.setAccessible(true);
            // Passing null as the target works because both fields are static.
            Object versionCodeObj = versionCodeField.get(null);
            Object versionNameObj = versionNameField.get(null);
            versionInfo.versionCode = (Integer) versionCodeObj;
            versionInfo.versionName = (String) versionNameObj;
        } catch (Exception e) {
            // On failure, the object that goes into the cache has a code of Integer.MAX_VALUE.
            versionInfo.versionCode = Integer.MAX_VALUE;
            LogUtils.loge("ad_version", "reflectVersionInfoByAdSource " + adSource + "fail :" + e.getMessage());
            return null;
        } finally {
            // Runs on both the success path and the failing return, so each source is reflected at
            // most once.
            versionInfoCache.put(adSource, versionInfo);
        }
        return versionInfo;
    }

    /**
     * A plain mutable holder; code 0 and a null name mean nothing was set.
     */
    public static final class VersionInfo {
        public String versionName;
        public int versionCode;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }
    }
}
