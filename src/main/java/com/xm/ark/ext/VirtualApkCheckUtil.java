package com.xm.ark.ext;

import android.net.LocalServerSocket;

import com.blankj.utilcode.util.Utils;
import com.xm.ark.base.utils.log.LogUtils;

import java.io.IOException;

/**
 * 分身检测：每个应用实例以包名为名绑定一个本地 socket；同一包名的另一个实例（分身）已绑定时，
 * 绑定失败即判定存在分身。绑定成功的 socket 在进程存活期间一直保留。
 */
public class VirtualApkCheckUtil {

    public interface CheckCallback {
        void onVirtualApkFound();
    }

    private static volatile VirtualApkCheckUtil singleInstance;

    /**
     * Stays referenced and is never closed, so the name stays bound for as long as this process
     * lives and later instances fail to bind it.
     */
    private LocalServerSocket localServerSocket;

    public static VirtualApkCheckUtil getSingleInstance() {
        if (singleInstance == null) {
            synchronized (VirtualApkCheckUtil.class) {
                if (singleInstance == null) {
                    singleInstance = new VirtualApkCheckUtil();
                }
            }
        }
        return singleInstance;
    }

    private VirtualApkCheckUtil() {
    }

    /**
     * Synchronized so two concurrent calls cannot both try to bind. Once bound, later calls do
     * nothing. The callback runs on the caller's thread, and only when binding throws.
     */
    public synchronized void checkByCreateLocalServerSocket(CheckCallback callback) {
        if (localServerSocket != null) {
            // this instance holds the name already
            return;
        }
        // Both instances of the app share the package name, so both build the same socket name;
        // that shared name is what makes the clash visible.
        String name = Utils.getApp().getPackageName() + "_virtual_apk_check";
        try {
            localServerSocket = new LocalServerSocket(name);
        } catch (IOException e) {
            LogUtils.logi("SceneAdExt", "本地socket已被占用，存在分身 " + e.getMessage());
            if (callback != null) {
                callback.onVirtualApkFound();
            }
        }
    }
}
