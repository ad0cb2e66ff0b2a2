package com.xm.ark.adcore.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alibaba.fastjson.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

/**
 * SDK 网页使用的 WebView：JS 接口对象按 DSBridge 命名空间注册，可监听滚动和点击，
 * 可把业务数据 post 给页面
 */
public class ObservableWebView extends DWebView {

    /**
     * 页面接收 post 数据的 JS 方法
     */
    private static final String JS_POST_DATA = "postData";

    private OnScrollChangedCallback onScrollChangedCallback;
    private View.OnClickListener customOnClickListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean moved;

    public ObservableWebView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 注册页面调用的主 JS 接口（默认命名空间）
     */
    public void setJavascriptInterface(Object jsInterface) {
        // A null namespace registers the methods in DSBridge's default namespace, so pages call
        // them without a prefix.
        addJavascriptObject(jsInterface, null);
    }

    /**
     * 注入额外的 JS 接口对象，以其类名为命名空间，页面以 "类名.方法" 调用
     */
    public void addInjectedObject(Object object) {
        if (object == null) {
            return;
        }
        // For example, an object of class Foo is called from the page as Foo.method. The name
        // comes from the runtime class.
        addJavascriptObject(object, object.getClass().getSimpleName());
    }

    /**
     * 把数据以 JSON 传给页面的 postData 方法；字符串原样作为 JS 字符串传入
     */
    public void postData(Object data) {
        final String json;
        // org.json values already print as JSON text, so they are used as is. Anything else goes
        // through fastjson, so a Map {a:1} becomes postData({"a":1}).
        if (data instanceof JSONObject || data instanceof JSONArray) {
            json = data.toString();
        } else {
            json = JSON.toJSONString(data);
        }
        final String script = JS_POST_DATA + "(" + json + ")";
        // Posted because evaluateJavascript must run on the UI thread, while postData may be
        // called from any thread.
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    /**
     * 点击页面（按下后没有明显移动就抬起）时回调，不拦截页面自身的点击处理
     */
    public void setCustomOncliclListener(View.OnClickListener listener) {
        this.customOnClickListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback != null) {
            // The deltas are the current minus the previous position. For example, scrolling from
            // 100 to 160 passes 60.
            onScrollChangedCallback.onScroll(l, t, l - oldl, t - oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the slop is exceeded, moved stays true until the next ACTION_DOWN, so the
                // gesture no longer counts as a click.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && customOnClickListener != null) {
                    customOnClickListener.onClick(this);
                }
                break;
            default:
                break;
        }
        // Always passed on, so the page still handles the touch after the click callback.
        return super.onTouchEvent(event);
    }

    /**
     * 滚动回调
     */
    public interface OnScrollChangedCallback {
        /**
         * @param x            当前横向滚动位置
         * @param y            当前纵向滚动位置
         * @param scrollXDiff  本次横向滚动的距离
         * @param scrollYDiff  本次纵向滚动的距离
         */
        void onScroll(int x, int y, int scrollXDiff, int scrollYDiff);
    }
}
