/*
 * Keeps a list of package names that survives restarts by storing it comma-joined in a preferences
 * store, and reports the first of them that is installed on the device. The shared instance loads
 * the saved list once when it is built. setPackageNames replaces the list in memory, rewrites the
 * stored copy only when the contents changed, and tells the caller whether they did.
 */
package com.xm.ark.deviceActivate;

import android.text.TextUtils;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.device.DeviceUtils;

import java.util.Arrays;
import java.util.List;

import unnamed.PrefsStore;

public class AttributionPackageStore {

    private PrefsStore storage;

    /**
     * Volatile so that the double-checked lock in getInstance does not hand another thread a
     * reference to a half-built instance.
     */
    private volatile static AttributionPackageStore instance;

    public static AttributionPackageStore getInstance() {
        if (instance == null) {
            synchronized (AttributionPackageStore.class) {
                if (instance == null) {
                    instance = new AttributionPackageStore();
                }
            }
        }
        return instance;
    }

    public AttributionPackageStore() {
        storage = new PrefsStore(SceneAdSdk.getApplication(), "scenesdkother");
        String localPackages = storage.getString("key_attribution_package_list");
        if (!TextUtils.isEmpty(localPackages)) {
            // Arrays.asList gives a fixed-size list, so the stored "a,b" becomes [a, b]; an empty
            // or absent saved value leaves packageNames null.
            packageNames = Arrays.asList(localPackages.split(","));
        }
    }

    private List<String> packageNames;

    public String findInstalledPackage() {
        if (packageNames != null && packageNames.size() > 0) {
            // Entries are checked in list order, so the earliest installed one wins; the result is
            // null when the list is null or empty, or when nothing in it is installed.
            for (String packageName : packageNames) {
                if (DeviceUtils.isInstalled(SceneAdSdk.getApplication(), packageName)) {
                    return packageName;
                }
            }
        }
        return null;
    }

    /**
     * @param packageNames
     * @return true: 列表不是最新，需要尝试去更新， false: 列表最新，无需更新
     */
    public boolean setPackageNames(List<String> packageNames) {
        // Null counts as empty on both sides, so null against an empty list is treated as the same
        // list and nothing is written.
        int oldSize = this.packageNames != null ? this.packageNames.size() : 0;
        int newSize = packageNames != null ? packageNames.size() : 0;
        boolean sameList = true;
        if (oldSize == newSize) {
            if (oldSize > 0) {
                // 内容是否相同
                sameList = true;
                // Order is ignored: old [a, b] against new [b, a] counts as the same list, so
                // nothing is written and false is returned.
                for (String old : this.packageNames) {
                    boolean contains = false;
                    for (String needle : packageNames) {
                        if (needle.equals(old)) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        sameList = false;
                        break;
                    }
                }
            } else {
                sameList = true;
            }
        } else {
            sameList = false;
        }
        // The reference is replaced even when the contents match, so the caller's list object is
        // the one used from now on.
        this.packageNames = packageNames;
        if (sameList == false) {
            StringBuffer result = new StringBuffer();
            // A null new list stores an empty string, which the constructor treats as having no
            // list on the next start.
            if (packageNames != null) {
                for (String target : packageNames) {
                    if (result.length() > 0) {
                        result.append(",");
                    }
                    result.append(target);
                }
            }
            storage.putString("key_attribution_package_list", result.toString());
        }
        return !sameList;
    }
}
