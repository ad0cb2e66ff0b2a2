package unnamed;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Base of the SDK's Universal Image Loader listeners: a subclass overrides only the callbacks it
 * needs.
 */
public abstract class BaseImageLoadListener extends SimpleImageLoadingListener {
}
