package unnamed;

import com.xm.ark.adcore.ad.loader.AdLoader;

/**
 * Decides whether a loader may start now and reports the outcome through a reason string.
 */
public interface LoadController {

    interface Callback {
        void onResult(String reason);
    }

    /**
     * 当前加载量
     *
     * @return 加载量
     */
    int getCount();

    /**
     * 判断是否可以加载，并执行加载。
     *
     * @param adLoader 广告加载器
     * @param callback 回调
     */
    void loadIfAvailable(AdLoader adLoader, final Callback callback);

    void setCallback(Callback callback);
}
