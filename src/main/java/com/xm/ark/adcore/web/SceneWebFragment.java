package com.xm.ark.adcore.web;

import com.xm.ark.R;
import com.xm.ark.base.BaseFragment;

/**
 * A fragment showing one SDK web page (with the SDK's JS bridge) in a SceneSdkWebView; the page
 * follows the fragment's resume/pause and back presses.
 */
public class SceneWebFragment extends BaseFragment {

    private SceneSdkWebView webView;
    private String url;

    public static SceneWebFragment newInstance() {
        return new SceneWebFragment();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scenesdk_scene_web_fragment;
    }

    @Override
    protected void initView() {
        webView = (SceneSdkWebView) findViewById(R.id.scene_web_view);
    }

    @Override
    protected void initData() {
        // setUrl must come before initData; with no url nothing loads.
        if (webView != null && url != null) {
            webView.setupDefaultJsInterface();
            webView.loadUrl(url, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the page only once mIsInitData is set; onPause has no such check.
        if (mIsInitData && webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Without a web view the back press goes to BaseFragment's handling.
        return webView != null ? webView.handleBackPressed() : super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // Destroyed with the view and cleared, so later lifecycle calls skip it.
            webView.destroy();
            webView = null;
        }
    }
}
