package unnamed;

/**
 * Image load listener that only needs the loaded bitmap: override onLoadingComplete.
 */
public abstract class ImageLoadAdapter extends BaseImageLoadListener {
}
