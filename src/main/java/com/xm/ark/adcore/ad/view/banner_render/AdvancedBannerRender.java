/*
 * Renders a native ad into a container and then resizes the container's height to fit the
 * content's aspect ratio. If the ad has its own view, that view is added, and the video mode picks
 * how its height is fitted once layout gives it a size. Otherwise the first image URL is loaded
 * through Universal Image Loader into a new ImageView, shaped by the constructor options, with one
 * retry on failure. The bitmap is posted to the container and showBitmap sets the height from the
 * image ratio and the image style. The URL, the retry count and the layout-listener flags live on
 * the instance and are not reset by render.
 */
package com.xm.ark.adcore.ad.view.banner_render;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.xm.ark.adcore.ad.data.result.NativeAd;
import com.xm.ark.adcore.ad.view.RoundImageView;
import com.xm.ark.adcore.ad.view.media.MediaViewLayout;
import com.xm.ark.adcore.utils.common.ViewUtils;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.BaseImageLoadListener;
import unnamed.ImageDisplayOptions;
import unnamed.ImageLoadListener;

public class AdvancedBannerRender extends BaseBannerRender{

    /**
     * Same value as ImageStyle.HORIZONTAL, so the default style is horizontal.
     */
    public static final int IMAGE_STYLE_DEFAULT = 1;

    public static final String LOG_TAG = "BannerRender" ;
    /**
     * Receives the created or given view; its layout params height is rewritten during fitting.
     */
    protected ViewGroup container;

    /**
     * In createImageView a circle wins over a uniform radius, which wins over per-corner radii.
     */
    private boolean circleImage;
    private int cornerRadius;
    private boolean cornerRounded;
    /**
     * Per-corner radii, used only when cornerRounded is set by the five-argument constructor.
     */
    private int roundedCornerTopLeft;
    private int roundedCornerBottomRight;
    private int roundedCornerBottomLeft;
    private int roundedCornerTopRight;

    /**
     * First URL of the latest image render; loadImage and its retry read it.
     */
    private String imageUrl;
    @ImageStyle
    private int imageStyle = IMAGE_STYLE_DEFAULT;

    @VideoMode
    private int videoMode = VideoMode.DEFAULT_MODE;

    public AdvancedBannerRender(ViewGroup container) {
        this(container, false);
    }

    public AdvancedBannerRender(ViewGroup container, boolean needRoundCorner) {
        // The flag is passed as isCircle, so true gives a circular image.
        this(container, needRoundCorner, -1);
    }

    public AdvancedBannerRender(ViewGroup container, int cornerRadius) {
        this(container, false, cornerRadius);
    }

    /**
     * A cornerRadius of zero or less means no uniform rounding.
     */
    public AdvancedBannerRender(ViewGroup container, boolean isCircle, int cornerRadius) {
        this.container = container;
        this.circleImage = isCircle;
        this.cornerRadius = cornerRadius;
        retryCount = 0;
    }

    /**
     * Arguments come in the order top-left, top-right, bottom-right, bottom-left; createImageView
     * passes them to setCorners in a different order.
     */
    public AdvancedBannerRender(ViewGroup container,int topLeft, int topRight, int bottomRight, int bottomLeft){
        this.container = container;
        this.circleImage = false;
        this.cornerRounded = true;
        this.cornerRadius = -1;
        this.roundedCornerTopLeft = topLeft;
        this.roundedCornerTopRight = topRight;
        this.roundedCornerBottomRight = bottomRight;
        this.roundedCornerBottomLeft = bottomLeft;
        retryCount = 0;
    }

    public @interface ImageStyle {
        /**
         * Only HORIZONTAL is compared anywhere in this class.
         */
        int UNSPECIFY = 0;
        int HORIZONTAL = 1;
        int VERTICAL = 2;
    }

    //定义媒体视频的展现方式
    //DEFAULT_MODE -> mediaView 默认的高度比例
    //MODE_1 -> 黑条模式，纵向资源以16:9的区域展示并填充黑色背景
    public @interface VideoMode {
        int DEFAULT_MODE = 0;
        int MODE_1 = 1;
    }

    public void setImageStyle(@ImageStyle int imageStyle) {
        this.imageStyle = imageStyle;
    }

    // 记录重试次数
    private int retryCount = 0;

    /**
     * Increments before checking, so the first failure retries once and the second stops. The
     * count is never reset, so one retry is allowed over the instance's whole life.
     */
    private void retryLoad(ImageLoadListener loadListener) {
        retryCount++;
        LogUtils.logi(LOG_TAG,"render ad banner fail and retry ，current retry time : " + retryCount);

        if(retryCount>1){
            LogUtils.loge(LOG_TAG,"render ad banner fail and retry fail : retry max times");
            return;
        }

        LogUtils.logi(LOG_TAG,"render ad banner faile and start retry");
        loadImage(loadListener);
    }


    @Override
    public void render(NativeAd<?> data) {
        // Nothing is added when the container or the data is null.
        if (container == null) {
            return;
        }

        if(null == data){
            return;
        }

        // A non-null advanced view takes the media path; otherwise the image path.
        View mView = data.getAdvancedView();

        if(mView == null){

            //如果是图片类型的banner广告，需要进行加载
            List<String> imageUrlList = data.getImageUrlList();
            // Without URLs the container is left unchanged.
            if(imageUrlList==null||imageUrlList.size()==0){
                return;
            }

            //创建image view
            ImageView imageView = createImageView();

            imageUrl = imageUrlList.get(0);

            LogUtils.logi(LOG_TAG,"render banner ad by img url " + imageUrl);

            ImageLoadListener loadListener = new ImageLoadListener() {

                private void show(Bitmap bitmap, ImageView imageView) {
                    showBitmap(bitmap, imageView);
                }

                @Override
                public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                    LogUtils.logi(LOG_TAG,"onLoadingComplete");
                    // View.post runs showBitmap on the UI thread through the container's queue.
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            show(bitmap, imageView);
                        }
                    });
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // Retries with the same listener, so a later success shows the bitmap the same
                    // way.
                    retryLoad(this);
                }

            };

            // Loading is asynchronous, so the image view is added below while still empty.
            loadImage(loadListener);

            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }else{
            //如果是MediaView类型，直接把mediaView添加到容器中
            ViewUtils.removeParent(mView);

            container.addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Any other mode adds the view with no height fitting.
            if (videoMode == VideoMode.DEFAULT_MODE) {
                //需要适配MediaView的高度
                fitHeightToImage(mView);
            } else if (videoMode == VideoMode.MODE_1) {
                fitMediaViewHeight(mView);
            }
        }

    }

    /**
     * An empty URL returns without any callback, so no retry follows.
     */
    private void loadImage(BaseImageLoadListener loadListener){

        if(TextUtils.isEmpty(imageUrl)){
            return;
        }

        // loadImage, unlike displayImage, hands the bitmap to the listener, which sets it on the
        // view.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(imageUrl,
                ImageDisplayOptions.getDefaultOptions(),// 普通图片设置
                loadListener);

    }


    protected ImageView createImageView() {
        ImageView imageView;
        if (circleImage) {
            RoundImageView roundImageView = new RoundImageView(container.getContext());
            roundImageView.setAutoCircle(true);
            imageView = roundImageView;
        } else if (cornerRadius > 0) {
            RoundImageView roundImageView = new RoundImageView(container.getContext());
            roundImageView.setCusCorner(cornerRadius);
            imageView = roundImageView;
        } else if (cornerRounded){
            RoundImageView roundImageView = new RoundImageView(container.getContext());
            roundImageView.setCorners(roundedCornerTopLeft, roundedCornerBottomLeft, roundedCornerTopRight, roundedCornerBottomRight);
            imageView = roundImageView;
        } else {
            imageView = new ImageView(container.getContext());
        }
        // CENTER_CROP is the default; showBitmap switches to FIT_XY when it sizes by the image
        // ratio.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    public void setVideoMode(@VideoMode int videoMode) {
        this.videoMode = videoMode;
    }

    /**
     * Together these attach at most one layout listener per instance and rerun showBitmap at most
     * once from it.
     */
    private boolean layoutListenerAdded = false;
    private final AtomicInteger layoutChangeCount = new AtomicInteger(0);

    /**
     * Sets the container height from its width. Example: width 1080 gives defaultHeight 607. A
     * 600×800 image (scale 0.75) in horizontal style keeps 607 with center crop. A 1200×600 image
     * (scale 2) gets 540 with FIT_XY and a requestLayout.
     */
    protected void showBitmap(final Bitmap bitmap, final ImageView imageView) {
        LogUtils.logi(LOG_TAG, "tryAndShow ");
        // 获取宽高比
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        int viewWidth = container.getWidth();

        if (viewWidth != 0) {
            int defaultHeight = (int) (viewWidth / ASPECT_RATIO_16_9);
            double scale = imgWidth * 1.0 / imgHeight;
            int viewHeight;

            if (imageStyle == ImageStyle.HORIZONTAL && scale <= 0.8) {
                // 使用默认比例16:9的高度
                LogUtils.logi(LOG_TAG, "使用16:9比例的高度 " + defaultHeight);
                viewHeight = defaultHeight;
            } else {
                // 缩放图片来适配容器大小，按照原始图片比例计算高度
                viewHeight = (int) (viewWidth / scale);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                LogUtils.logi(LOG_TAG, "使用图片比例的高度 " + viewHeight);
            }
            LogUtils.logi(LOG_TAG, "img width : " + imgWidth + ", img height : " + imgHeight
                    + ", view width : " + viewWidth + ", view height : " + viewHeight);

            // The height is written in both cases; when it equals the 16:9 height, no layout is
            // requested and it applies at the container's next layout.
            container.getLayoutParams().height = viewHeight;

            // 尽量减少布局次数
            if (defaultHeight != viewHeight) {
                LogUtils.logi(LOG_TAG, "update render banner height from : " + defaultHeight + " to " + viewHeight);
                container.requestLayout();
            }
        } else {
            // A zero width means the container is not laid out yet, so sizing waits for the image
            // view's first layout; the listener removes itself.
            if (!layoutListenerAdded) {
                LogUtils.logi(LOG_TAG, "tryAndShow viewWidth == 0");
                layoutListenerAdded = true;
                imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        LogUtils.logi(LOG_TAG, "onLayoutChangeListener " + left + "," + top + "," + right + "," + bottom);
                        imageView.removeOnLayoutChangeListener(this);
                        if (layoutChangeCount.getAndIncrement() == 0) {
                            showBitmap(bitmap, imageView);
                        }
                    }
                });
            }
        }

        // The bitmap is set at once in both branches, before any deferred sizing.
        imageView.setImageBitmap(bitmap);
    }

    /**
     * 根据实际MediaView的宽高比例，调整容器高度，容器高度以容器的宽度为基准
     */
    protected void fitHeightToImage(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = view.getWidth();
                int height = view.getHeight();
                // Zero size means layout is not done; the listener waits for the next pass.
                if (width == 0 || height == 0) {
                    return;
                }
                // Removed after the first sized layout, so the height is fitted once.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                double scale = width * 1.0 / height;
                boolean isDefaultScaleHorizontal = false;
                if (imageStyle == ImageStyle.HORIZONTAL) {
                    isDefaultScaleHorizontal = true;
                }

                // Wide media keeps its own ratio only in horizontal style, otherwise it becomes
                // 9:16; tall media becomes 16:9 in horizontal style.
                if (height < width) {
                    //横向的MediaView，非横向样式时矫正为9:16
                    if (!isDefaultScaleHorizontal) {
                        scale = 9.0 / 16;
                    }
                } else {
                    //纵向的MediaView，横向样式时矫正为16:9
                    if (isDefaultScaleHorizontal) {
                        scale = ASPECT_RATIO_16_9;
                    }
                }

                int adContainerWidth = container.getWidth();
                int adContainerHeight = container.getHeight();
                // Example: container 1080 wide and 1080×1920 media in horizontal style forces
                // 16:9, giving height 607. 1920×1080 media in another style forces 9:16, giving
                // 1920.
                int newAdHeight = (int) ((float) adContainerWidth / scale);

                LogUtils.logi(LOG_TAG, "img width : " + width + ", img height : " + height);
                LogUtils.logi(LOG_TAG, "view width : " + adContainerWidth + ", view height : " + adContainerHeight);

                // Layout is requested only when the height actually changes.
                if (newAdHeight != adContainerHeight) {
                    LogUtils.logi(LOG_TAG, " : " + adContainerHeight + " to " + newAdHeight);
                    container.getLayoutParams().height = newAdHeight;
                    container.requestLayout();
                }
            }
        });
    }

    /**
     * 将MediaView以等比缩放展示
     * 当媒体资源宽高比例为横屏资源时，以媒体资源的实际比例撑开容器；
     * 竖屏资源则容器按照16:9展示，并以黑色背景填充两侧。
     */
    protected void fitMediaViewHeight(final View view) {
        // The inner media view of a MediaViewLayout is both measured and resized, while the black
        // background goes on the outer view.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View mediaView = view;
                if (view instanceof MediaViewLayout) {
                    mediaView = ((MediaViewLayout) view).getMediaViewLayout();
                }

                // mediaView的实际的宽高比，在layout及绑定数据的逻辑之后，mediaView的宽高已经确认
                int videoViewWidth = mediaView.getWidth();
                int videoViewHeight = mediaView.getHeight();

                if (videoViewWidth == 0 || videoViewHeight == 0) {
                    return;
                }

                // Example: container 1080 wide and 1080×1920 media give scale 0.5625, height 607
                // and width 341, so the media is centred on black within a 16:9 area.
                double scale = videoViewWidth * 1.0 / videoViewHeight;
                double containerScale;
                boolean needSetBackGround;
                if (videoViewHeight < videoViewWidth) {
                    //横向资源，容器使用媒体资源的实际比例
                    containerScale = scale;
                    needSetBackGround = false;
                } else {
                    //纵向资源，容器使用16:9的比例
                    containerScale = ASPECT_RATIO_16_9;
                    needSetBackGround = true;
                }

                int adContainerWidth = container.getWidth();
                int adContainerHeight = container.getHeight();
                int newAdHeight = (int) ((float) adContainerWidth / containerScale);
                int newMediaWidth = (int) ((float) newAdHeight * scale);

                LogUtils.logi(LOG_TAG, "img width : " + videoViewWidth + ", img height : " + videoViewHeight);
                LogUtils.logi(LOG_TAG, "view width : " + adContainerWidth + ", view height : " + adContainerHeight);

                if (newAdHeight != adContainerHeight || newMediaWidth != adContainerWidth) {
                    LogUtils.logi(LOG_TAG, "更新高度 from : " + adContainerHeight + " to " + newAdHeight);
                    // The container's own height is not set; the media view's new size drives it
                    // through requestLayout.
                    mediaView.getLayoutParams().height = newAdHeight;
                    // A zero width would collapse the view, so the existing width is kept then.
                    if (newMediaWidth != 0) {
                        mediaView.getLayoutParams().width = newMediaWidth;
                    }

                    if (needSetBackGround) {
                        view.setBackgroundColor(Color.parseColor("#000000"));
                    }

                    container.requestLayout();
                    // The listener is removed only after a change; while the sizes already match,
                    // it runs on every layout pass.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }


}
