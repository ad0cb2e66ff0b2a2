/*
 * Template for a video draw ad layout whose button gets a configurable gradient background and
 * text color. Styling is applied lazily: each getButtonView call builds a new GradientDrawable and
 * sets the text color. Setter changes made before bindNativeAd therefore show up when the button
 * is fetched.
 */
package com.xm.ark.adcore.ad.view.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xm.ark.R;
import com.xm.ark.adcore.ad.view.banner_render.AdvancedBannerRender;
import com.xm.ark.adcore.utils.graphics.PxUtils;

public class VideoDrawAdStyle extends BaseNativeAdRender {
    /**
     * getButtonView draws the gradient only while this array holds more than one color.
     */
    private int[] gradientColors = {
            Color.parseColor("#F5454D"),
            Color.parseColor("#C835F4"),
    };

    private int textColor = Color.parseColor("#ffffff");

    public VideoDrawAdStyle(Context context, ViewGroup parent) {
        super(context, parent);
    }

    /**
     * An array of two or more colors is stored by reference. A single color c becomes {c, c}, so
     * the length check in getButtonView passes and the button gets a solid fill. A null or empty
     * array keeps the current colors.
     */
    public void setGradientColors(int[] colors) {
        if (colors != null && colors.length > 1) {
            gradientColors = colors;
        }else {
            if (colors != null && colors.length == 1) {
                gradientColors = new int[]{
                        colors[0],
                        colors[0]
                };
            }
        }
    }

    /**
     * getButtonView skips a textColor of 0, so a value of 0 leaves the layout's own text color in
     * place.
     */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * Returns a dedicated click_view from the layout, where the other templates use the button or
     * the root view.
     */
    @Override
    @NonNull
    public View getClickView() {
        return rootView.findViewById(R.id.click_view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.scenesdk_video_draw_style_layout;
    }

    /**
     * During a bind this runs both directly and from getClickableViews. Each call allocates a
     * fresh drawable with a 22dp corner radius converted by PxUtils.dip2px.
     */
    @Override
    public TextView getButtonView() {
        TextView btn = rootView.findViewById(R.id.ad_btn);
        if (gradientColors != null && gradientColors.length > 1) {
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, gradientColors);
            gradientDrawable.setCornerRadius(PxUtils.dip2px(22.0F));
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            btn.setBackground(gradientDrawable);
        }
        if (textColor != 0) {
            btn.setTextColor(textColor);
        }
        return btn;
    }

    @Override
    public ViewGroup getBannerContainer() {
        return rootView.findViewById(R.id.ad_view_container);
    }

    @Override
    public ImageView getLogoView() {
        return null;
    }

    @Override
    public ImageView getIconView() {
        return rootView.findViewById(R.id.ad_icon);
    }

    @Override
    public View getCloseButton() {
        return null;
    }

    @Override
    public TextView getTitleView() {
        return rootView.findViewById(R.id.ad_title);
    }

    @Override
    public ImageView getAdTagView() {
        return rootView.findViewById(R.id.ad_tag);
    }

    @Override
    public TextView getSubtitleView() {
        return rootView.findViewById(R.id.ad_des);
    }

    /**
     * Runs inside the super constructor, so getImageStyle overrides must not depend on subclass
     * fields.
     */
    @Override
    protected void initBannerRender() {
        AdvancedBannerRender render = new AdvancedBannerRender(getBannerContainer());
        render.setImageStyle(getImageStyle());
        setBannerRender(render);
    }

    /**
     * Returns 2 as the AdvancedBannerRender.ImageStyle value passed to the renderer. Subclasses
     * override this to pass another value.
     */
    @AdvancedBannerRender.ImageStyle
    protected int getImageStyle() {
        return 2;
    }
}
