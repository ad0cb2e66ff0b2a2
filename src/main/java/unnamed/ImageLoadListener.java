package unnamed;

/**
 * Image load listener for one image view (banner renders, sign-in dialogs); override
 * onLoadingComplete and, where a retry is wanted, onLoadingFailed.
 */
public abstract class ImageLoadListener extends BaseImageLoadListener {
}
