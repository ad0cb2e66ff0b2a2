package com.xm.ark.adcore.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xm.ark.R;
import com.xm.ark.adcore.utils.graphics.PxUtils;

import unnamed.OnRefreshListener;
import unnamed.RefreshLayout;

/**
 * 可下拉刷新的网页容器：内含一个 ObservableWebView，网页滚到顶部时下拉超过阈值松手即刷新
 */
public class CommonPullToRefreshWebView extends FrameLayout implements RefreshLayout {

    /**
     * 下拉的阻尼：手指移动距离与内容下移距离之比
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * This is both the header height and the pull distance needed to trigger a refresh.
     */
    private static final int HEADER_HEIGHT_DP = 56;
    private static final long RESET_DURATION = 200L;

    /**
     * The header is added first, so the WebView draws on top of it. Pulling moves the WebView down
     * with translationY to reveal the header.
     */
    private final ObservableWebView webView;
    private final TextView headerView;
    private final int headerHeight;
    private final int touchSlop;

    private OnRefreshListener onRefreshListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    private boolean refreshing;

    private float downY;
    private boolean dragging;

    public CommonPullToRefreshWebView(Context context) {
        this(context, null);
    }

    public CommonPullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = PxUtils.dip2px(HEADER_HEIGHT_DP);

        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextColor(0xFF999999);
        headerView.setTextSize(13);
        headerView.setText(R.string.scenesdk_pull_to_refresh);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        headerView.setVisibility(INVISIBLE);

        webView = new ObservableWebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 被包裹的 WebView（ObservableWebView）
     */
    public WebView getRefreshableView() {
        return webView;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    @Override
    public void setEnableRefresh(boolean enable) {
        this.enableRefresh = enable;
        // While refreshing, the header stays open until onRefreshComplete collapses it.
        if (!enable && !refreshing) {
            resetOffset();
        }
    }

    /**
     * 网页没有"加载更多"，这里只记录开关
     */
    @Override
    public void setEnableLoadMore(boolean enable) {
        this.enableLoadMore = enable;
    }

    /**
     * 不经下拉直接进入刷新状态并通知监听者；未开启下拉刷新或正在刷新时不处理
     */
    @Override
    public void autoRefresh() {
        if (!enableRefresh || refreshing) {
            return;
        }
        startRefresh();
    }

    /**
     * 刷新结束，收起头部
     */
    @Override
    public void onRefreshComplete() {
        refreshing = false;
        headerView.setText(R.string.scenesdk_pull_to_refresh);
        resetOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled or refreshing, all gestures go to the WebView unchanged.
        if (!enableRefresh || refreshing) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // 只有网页已在顶部且向下拉时才接管手势
                if (dy > touchSlop && !webView.canScrollVertically(-1)) {
                    dragging = true;
                    // downY is reset to where the drag takes over, so the offset starts at 0
                    // instead of jumping by the touch slop.
                    downY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that never became a pull get the default FrameLayout handling.
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Negative values are clamped to 0. For example, a 240px finger move gives a 120px
                // offset. With a 112px header (56dp at density 2), releasing here starts a
                // refresh.
                float offset = Math.max(0, (event.getY() - downY) * DRAG_RATE);
                moveTo(offset);
                headerView.setText(offset >= headerHeight
                        ? R.string.scenesdk_release_to_refresh : R.string.scenesdk_pull_to_refresh);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // CANCEL never refreshes, even past the threshold. It only collapses the header.
                if (webView.getTranslationY() >= headerHeight && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else {
                    resetOffset();
                }
                return true;
            default:
                // All other actions are consumed while dragging.
                return true;
        }
    }

    private void startRefresh() {
        refreshing = true;
        headerView.setText(R.string.scenesdk_refreshing);
        headerView.setVisibility(VISIBLE);
        // The WebView is held at headerHeight so the header stays visible until onRefreshComplete.
        webView.animate().translationY(headerHeight).setDuration(RESET_DURATION).start();
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void moveTo(float offset) {
        headerView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        webView.setTranslationY(offset);
    }

    private void resetOffset() {
        webView.animate().translationY(0).setDuration(RESET_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh may start while this animation runs. In that case the header
                        // must stay visible.
                        if (!refreshing) {
                            headerView.setVisibility(INVISIBLE);
                        }
                    }
                }).start();
    }
}
