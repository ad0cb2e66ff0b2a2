package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the SDK's Universal Image Loader and gives the display options ad images use: cached in
 * memory and on disk, decoded as RGB_565.
 */
public final class ImageDisplayOptions {

    /**
     * Built lazily by getDefaultOptions. It is volatile so the double-checked lock publishes a
     * fully built object to other threads.
     */
    private static volatile DisplayImageOptions defaultOptions;

    private ImageDisplayOptions() {
    }

    /**
     * Initialises the shared ImageLoader once; an app that already set it up keeps its own
     * configuration.
     */
    public static void init(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            return;
        }
        // The application context keeps the shared loader from holding on to an activity.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(getDefaultOptions())
                .build();
        imageLoader.init(configuration);
    }

    /**
     * Every call returns the same object. RGB_565 takes two bytes a pixel, so a 100x100 image
     * needs 20,000 bytes instead of 40,000.
     */
    public static DisplayImageOptions getDefaultOptions() {
        if (defaultOptions == null) {
            synchronized (ImageDisplayOptions.class) {
                if (defaultOptions == null) {
                    defaultOptions = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                }
            }
        }
        return defaultOptions;
    }
}
