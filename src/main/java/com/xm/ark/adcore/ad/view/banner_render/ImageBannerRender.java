/*
 * Shows the first image URL of a native ad in a given ImageView through Universal Image Loader's
 * displayImage, which binds the download to that view.
 */
package com.xm.ark.adcore.ad.view.banner_render;

import android.widget.ImageView;

import com.xm.ark.adcore.ad.data.result.NativeAd;

import java.util.List;

import unnamed.ImageDisplayOptions;

public class ImageBannerRender  extends BaseBannerRender{
    private ImageView imageView;

    public ImageBannerRender(ImageView imageView) {
        this.imageView = imageView;
    }
    @Override
    public void render(NativeAd<?> data) {
        // A null view or empty URL list leaves the view unchanged; data must not be null.
        if (imageView == null) {
            return;
        }
        List<String> appImageBeanList = data.getImageUrlList();
        if (appImageBeanList == null || appImageBeanList.isEmpty()) {
            return;
        }
        com.nostra13.universalimageloader.core.ImageLoader
                .getInstance().displayImage(appImageBeanList.get(0), imageView, ImageDisplayOptions.getDefaultOptions());
    }
}
