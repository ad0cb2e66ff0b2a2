/*
 * Base template that inflates a native-ad layout and fills its views from a NativeAd. Subclasses
 * supply the layout id and a lookup for each view slot. The constructor inflates rootView and then
 * calls initBannerRender, so the banner renderer exists before any bind. Callers set optional
 * state first (setExtraMaterialInfo, setShakeEnabled, setStyle) and then call bindNativeAd. That
 * call sets texts, the ad tag, the icon and the shake layer, runs the banner renderer, and finally
 * hands this renderer and the clickable views to the ad through setRender and registerView.
 */
package com.xm.ark.adcore.ad.view.style;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xm.ark.R;
import com.xm.ark.adcore.ad.data.result.NativeAd;
import com.xm.ark.adcore.ad.view.banner_render.BannerRenderer;
import com.xm.ark.adcore.ad.view.banner_render.ImageBannerRender;
import com.xm.ark.adcore.utils.common.ViewUtils;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ImageDisplayOptions;

public abstract class BaseNativeAdRender implements NativeAdStyle {
    protected static final boolean DEFAULT_ENABLED = true;
    protected static final boolean DEBUG_ENABLED = false;

    /**
     * This is the application context rather than the caller's context, and getContext returns it.
     */
    private Context appContext;

    protected ViewGroup rootView;
    protected BannerRenderer bannerRender;

    /**
     * These are fallback texts for an empty title or description, filled by setExtraMaterialInfo.
     * appName is preferred over developerName.
     */
    private String appName;
    private String developerName;

    /**
     * Both shakeEnabled and style are read only in bindNativeAd, so they must be set before
     * binding.
     */
    private boolean shakeEnabled;
    private int style;

    boolean closeEnabled;
    boolean clickable;
    protected boolean fullScreen;

    /**
     * appContext is assigned before inflating so that initBannerRender overrides calling
     * getContext already see it, as NativeAdStyle15 and NativeAdStyle19 do. getLayoutId and
     * initBannerRender run inside this constructor, before subclass field initializers, so
     * overrides may rely only on rootView and the context. With attachToRoot false, parent only
     * supplies layout params and rootView is not added to it.
     */
    public BaseNativeAdRender(Context context, ViewGroup parent) {
        appContext = context.getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = (ViewGroup) inflater.inflate(getLayoutId(), parent, false);
        initBannerRender();
    }

    /**
     * It is reached only from bindNativeAd, and only when shake is enabled, getShakeGroup returns
     * null and style equals SHAKE_STYLE.
     */
    private void showShakeFallback() {
        LogUtils.logd(null, "外部自渲染没有预留摇一摇的位置，保底添加一个，防止不合规");
        final ViewGroup bannerContainer = getBannerContainer();
        // 视图布局完成后，在父视图按容器的位置和尺寸添加一个遮盖层
        bannerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first means the overlay is added once. Without this, every
                // later layout pass would add another layer.
                bannerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup parent = (ViewGroup) bannerContainer.getParent();
                LayoutInflater inflater = LayoutInflater.from(bannerContainer.getContext());
                View shake = inflater.inflate(R.layout.scenead_layout_shake_layer, parent, false);
                // Plain ViewGroup.LayoutParams copy the container's measured size. The position
                // comes from setX/setY rather than from the layout params.
                parent.addView(shake, new ViewGroup.LayoutParams(bannerContainer.getMeasuredWidth()
                        , bannerContainer.getMeasuredHeight()));
                shake.setX(bannerContainer.getX());
                shake.setY(bannerContainer.getY());
            }
        });
    }

    /**
     * Returns the ad description, or resolveDefaultName when it is null or empty. For example,
     * description "" with appName null and developerName "dev" yields "dev".
     */
    private String resolveDescription(NativeAd<?> data) {
        String description = data.getDescription();
        if (TextUtils.isEmpty(description)) {
            return resolveDefaultName();
        } else {
            return description;
        }
    }

    /**
     * A non-empty appName wins. Otherwise developerName is returned as is, even if null or empty.
     */
    private String resolveDefaultName() {
        return !TextUtils.isEmpty(appName) ? appName : developerName;
    }

    /**
     * Uses the same fallback rule as resolveDescription, applied to the title view.
     */
    private String resolveTitle(NativeAd<?> data) {
        String title = data.getTitle();
        if (TextUtils.isEmpty(title)) {
            return resolveDefaultName();
        } else {
            return title;
        }
    }

    /**
     * This value is only compared with SHAKE_STYLE, inside bindNativeAd.
     */
    public void setStyle(int style) {
        this.style = style;
    }


    /**
     * Called from initBannerRender during construction, and it replaces any earlier renderer.
     */
    protected void setBannerRender(BannerRenderer bannerRender) {
        this.bannerRender = bannerRender;
    }

    /**
     * Must run before bindNativeAd to affect the fallback texts. A null or empty map keeps earlier
     * values. A non-empty map lacking "app_name" or "developer_name" sets the matching field to
     * null.
     */
    public void setExtraMaterialInfo(Map<String, String> materialInfo) {
        if (materialInfo != null && materialInfo.size() > 0) {
            appName = materialInfo.get("app_name");
            developerName = materialInfo.get("developer_name");
            LogUtils.logd("jdoe", "渲染前，设置额外素材信息，AppName：" + appName
                    + "，companyName：" + developerName);
        }
    }

    public void setShakeEnabled(boolean enabled) {
        shakeEnabled = enabled;
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Unchecked cast: the caller chooses T, and a wrong type fails with ClassCastException where
     * the result is assigned.
     */
    @Override
    public <T extends ViewGroup> T getRootView() {
        return (T) rootView;
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Null data returns before any view is touched. Each optional view is skipped when its getter
     * returns null, so a subclass opts out of a slot by returning null. When two getters return
     * the same view, the later write wins; in NativeAdStyle18 the description overwrites the
     * button text.
     */
    @Override
    public void bindNativeAd(NativeAd<?> data) {
        LogUtils.logi(null, "BaseNativeAdRender setNativeDate");

        if (data == null) {
            return;
        }

        TextView titleLabel = getTitleView();
        if (titleLabel != null) {
            titleLabel.setText(resolveTitle(data));
        }
        // The discount tag is shown only for a non-empty tag and is GONE otherwise, so it takes no
        // space.
        TextView discountTagLabel = getDiscountTagView();
        if (discountTagLabel != null) {
            String discountTag = data.getAdDiscountTag();
            if (TextUtils.isEmpty(discountTag)) {
                discountTagLabel.setVisibility(View.GONE);
            } else {
                discountTagLabel.setVisibility(View.VISIBLE);
                discountTagLabel.setText(discountTag);
            }
        }

        // 广告标签：优先使用资源图，其次使用网络图，都没有则隐藏
        if (data.getAdTag() != 0) {
            ImageView ad_img = getAdTagView();
            if (null != ad_img) {
                ad_img.setImageResource(data.getAdTag());
            }
            ViewUtils.show(ad_img);
        } else if (!TextUtils.isEmpty(data.getAdTagUrl())) {
            ImageView ad_img = getAdTagView();
            if (null != ad_img) {
                ImageLoader.getInstance().displayImage(data.getAdTagUrl(), ad_img, ImageDisplayOptions.getDefaultOptions());
            }
            ViewUtils.show(ad_img);
        } else {
            ViewUtils.hide(getAdTagView());
        }

        // The button text is set exactly as given, with no fallback.
        TextView btnTextLabel = getButtonView();
        if (btnTextLabel != null) {
            btnTextLabel.setText(data.getBtnText());
        }

        TextView descriptionLabel = getSubtitleView();
        if (descriptionLabel != null) {
            descriptionLabel.setText(resolveDescription(data));
        }

        // This is null when initBannerRender created no renderer, for example the base version on
        // a layout without a logo view.
        if (bannerRender != null) {
            bannerRender.render(data);
        }

        // 摇一摇处理
        if (shakeEnabled) {
            // When a shake group exists, the shake layer is inflated with attachToRoot true, which
            // adds it as a child of that group.
            ViewGroup shakeGroup = getShakeGroup();
            if (shakeGroup != null) {
                LayoutInflater inflater = LayoutInflater.from(shakeGroup.getContext());
                inflater.inflate(R.layout.scenead_layout_shake_layer, shakeGroup, true);
            } else {
                // 外部自渲染没有预留摇一摇的位置，保底添加一个，防止不合规
                if (style == AdStyleConstants.SHAKE_STYLE) {
                    showShakeFallback();
                }
            }
        }

        // The icon URL falls back to the first entry of the image URL list when it is empty. The
        // icon becomes INVISIBLE, keeping its space, only when the resolved URL is null.
        ImageView iconLabel = getIconView();
        if (iconLabel != null) {
            String iconUrl = data.getIconUrl();
            if (TextUtils.isEmpty(iconUrl)) {
                List<String> urlList = data.getImageUrlList();
                if (urlList != null && urlList.size() > 0) {
                    iconUrl = urlList.get(0);
                }
            }
            if (iconUrl != null) {
                iconLabel.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(iconUrl, iconLabel,
                        ImageDisplayOptions.getDefaultOptions());
            } else {
                iconLabel.setVisibility(View.INVISIBLE);
            }
        }

        // The layout id and this renderer are stored as tags on the banner container under
        // R.id.tag_layout_id and R.id.tag_native_render.
        ViewGroup bannerContainer = getBannerContainer();
        bannerContainer.setTag(R.id.tag_layout_id, getLayoutId());
        bannerContainer.setTag(R.id.tag_native_render, this);

        List<View> clickableViews = getClickableViews();
        ViewGroup rootView = getRootView();
        // setRender runs before registerView. The container is then registered twice: once with
        // the root view and once with the list from getClickableViews.
        data.setRender(this);
        data.registerView(bannerContainer, rootView);
        data.registerView(bannerContainer, clickableViews);
    }

    @Override
    public void setCloseEnabled(boolean closeEnabled) {
        this.closeEnabled = closeEnabled;
    }

    protected void addIfNotNull(List<View> list, View v) {
        if (v != null) {
            list.add(v);
        }
    }

    public BannerRenderer getBannerRender() {
        return bannerRender;
    }

    /**
     * The order is button, banner container, icon, title, subtitle, click view. Null entries are
     * dropped but duplicates are kept; NativeAdStyle1 returns its button as the click view, so the
     * button appears twice.
     */
    protected List<View> getClickableViews() {
        List<View> clickableViews = new ArrayList<>();
        addIfNotNull(clickableViews, getButtonView());
        addIfNotNull(clickableViews, getBannerContainer());
        addIfNotNull(clickableViews, getIconView());
        addIfNotNull(clickableViews, getTitleView());
        addIfNotNull(clickableViews, getSubtitleView());
        addIfNotNull(clickableViews, getClickView());
        return clickableViews;
    }

    /**
     * The default builds an ImageBannerRender on the logo view, and with no logo view bannerRender
     * stays null. It runs from the constructor, so overrides see only rootView and appContext.
     */
    protected void initBannerRender() {
        ImageView logoView = getLogoView();
        if (logoView != null) {
            setBannerRender(new ImageBannerRender(logoView));
        }
    }

    /**
     * Null by default, which sends shake-enabled binds to the SHAKE_STYLE overlay fallback.
     */
    @Nullable
    public ViewGroup getShakeGroup() {
        return null;
    }

    /**
     * The null defaults here and in getDiscountTagView make bindNativeAd skip the icon and
     * discount steps unless a subclass overrides them.
     */
    @Override
    public ImageView getIconView() {
        return null;
    }

    protected TextView getDiscountTagView() {
        return null;
    }
}
