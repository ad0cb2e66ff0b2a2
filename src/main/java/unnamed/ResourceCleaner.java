package unnamed;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.log.LogUtils;

/**
 * Frees the memory the SDK's images hold: the Universal Image Loader memory cache and Glide's
 * memory cache (Glide's is cleared on the main thread, as Glide requires).
 */
public final class ResourceCleaner {

    private static final ResourceCleaner INSTANCE = new ResourceCleaner();

    private ResourceCleaner() {
    }

    public static ResourceCleaner getInstance() {
        return INSTANCE;
    }

    public void release() {
        // Skipped when no configuration was ever set on the shared loader.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        if (SceneAdSdk.getApplication() != null) {
            Runnable clearGlide = () -> Glide.get(SceneAdSdk.getApplication()).clearMemory();
            // Runs inline on the main thread and is posted otherwise. From a worker thread,
            // Glide's cache may still be full when release returns.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                clearGlide.run();
            } else {
                AsyncRunner.runInUiThread(clearGlide);
            }
        }
        LogUtils.logi(null, "已释放图片内存缓存");
    }
}
