package com.xm.ark.adcore.ad.data.result;

import android.view.View;
import android.view.ViewGroup;

import com.xm.ark.adcore.ad.view.style.NativeAdStyle;
import com.xm.ark.adcore.core.IAdListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 自渲染广告的素材，包装各广告源的原生广告对象
 *
 * @param <T> 广告源的原生广告类型
 */
public abstract class NativeAd<T> {

    /**
     * 广告源的原生广告对象
     */
    protected T sourceData;

    /**
     * Set in the constructor and replaceable later through setAdListener, so callers must not
     * cache the value.
     */
    protected IAdListener adListener;

    /**
     * 当前渲染该广告的样式
     */
    protected NativeAdStyle render;

    /**
     * 广告标签（资源图）
     */
    protected int adTag;

    /**
     * 广告标签（网络图）
     */
    protected String adTagUrl;

    /**
     * 优惠标签
     */
    protected String adDiscountTag;

    /**
     * 广告源提供的高级视图（视频等），没有时为null
     */
    protected View advancedView;

    /**
     * The source data and listener are stored as given, with no null check.
     */
    public NativeAd(T sourceData, IAdListener adListener) {
        this.sourceData = sourceData;
        this.adListener = adListener;
    }

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getIconUrl();

    public abstract List<String> getImageUrlList();

    /**
     * 按钮文案
     */
    public abstract String getBtnText();

    /**
     * 广告主（来源）
     */
    public abstract String getSource();

    /**
     * 是否为下载类广告
     */
    public abstract boolean isIsApp();

    /**
     * 注册可点击的视图
     */
    public abstract void registerView(ViewGroup container, List<View> clickViews);

    /**
     * 取消视图注册
     */
    public abstract void unRegisterView();

    /**
     * Convenience overload for a single clickable view. It wraps the view in a one-element list
     * and delegates to the abstract list version.
     */
    public void registerView(ViewGroup container, View clickView) {
        List<View> clickViews = new ArrayList<>();
        clickViews.add(clickView);
        registerView(container, clickViews);
    }

    public void setAdListener(IAdListener adListener) {
        this.adListener = adListener;
    }

    public IAdListener getAdListener() {
        return adListener;
    }

    public void setRender(NativeAdStyle render) {
        this.render = render;
    }

    public int getAdTag() {
        return adTag;
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public String getAdDiscountTag() {
        return adDiscountTag;
    }

    public View getAdvancedView() {
        return advancedView;
    }

    /**
     * 素材转成 JSON，给 H5 自渲染使用
     */
    public JSONObject toJSONData() {
        // Each getter's value is put as returned. With org.json, putting a null value removes the
        // key, so null fields are simply absent from the result.
        JSONObject json = new JSONObject();
        try {
            json.put("title", getTitle());
            json.put("description", getDescription());
            json.put("iconUrl", getIconUrl());
            JSONArray images = new JSONArray();
            List<String> imageUrlList = getImageUrlList();
            // A null image list still yields an empty "imageUrlList" array rather than a missing
            // key.
            if (imageUrlList != null) {
                for (String url : imageUrlList) {
                    images.put(url);
                }
            }
            json.put("imageUrlList", images);
            json.put("btnText", getBtnText());
            json.put("source", getSource());
            json.put("isApp", isIsApp());
            json.put("adTagUrl", getAdTagUrl());
            json.put("adDiscountTag", getAdDiscountTag());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
