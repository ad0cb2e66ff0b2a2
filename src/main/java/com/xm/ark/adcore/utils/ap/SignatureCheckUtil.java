package com.xm.ark.adcore.utils.ap;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.xm.ark.base.utils.log.LogUtils;

import java.util.Arrays;

/**
 * 签名校验：比较安装包文件与当前应用的签名
 */
public final class SignatureCheckUtil {
    private static final String TAG = "xmscenesdk_SIGNATURE";

    private SignatureCheckUtil() {
    }

    /**
     * @param context 上下文
     * @param path    待校验的安装包路径
     * @return 安装包的签名与当前应用的签名一致时为 true，读取失败为 false
     */
    @SuppressWarnings("deprecation")
    public static boolean checkSignature(Context context, String path) {
        // Missing input counts as a mismatch, never an exception.
        if (context == null || TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo selfInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || selfInfo == null) {
                return false;
            }
            Signature[] archiveSignatures = archiveInfo.signatures;
            Signature[] selfSignatures = selfInfo.signatures;
            // Empty or missing signature sets never count as equal, not even to each other.
            if (archiveSignatures == null || selfSignatures == null
                    || archiveSignatures.length == 0 || selfSignatures.length == 0) {
                return false;
            }
            // Sorting makes the comparison ignore signer order, but the counts and every signature
            // must still match.
            boolean same = Arrays.equals(sorted(archiveSignatures), sorted(selfSignatures));
            LogUtils.logd(TAG, "安装包签名校验结果：" + same);
            return same;
        } catch (Exception e) {
            LogUtils.loge(TAG, "签名校验失败：" + e.getMessage());
            return false;
        }
    }

    private static String[] sorted(Signature[] signatures) {
        String[] result = new String[signatures.length];
        for (int i = 0; i < signatures.length; i++) {
            // toCharsString is the signature in hex, so equal strings mean equal signatures.
            result[i] = signatures[i].toCharsString();
        }
        Arrays.sort(result);
        return result;
    }
}
