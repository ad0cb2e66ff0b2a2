/*
 * Shows the sign-in page in a SceneSdkWebView. The host must call setStartFrom and setAdPath
 * before initData runs, because initData reads mAdPath and mStartFrom when it loads the URL.
 * onPause, onResume and setUserVisibleHint pause and resume the web view, and onDestroy destroys
 * it and clears the references.
 */
package com.xm.ark.support.functions.sign_fuli.fragment;

import android.graphics.Rect;

import androidx.core.widget.NestedScrollView;

import com.xm.ark.adcore.web.SceneSdkWebView;
import com.xm.ark.base.BaseFragment;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.support.R;
import com.xm.ark.support.functions.sign_fuli.view.JudgeNestedScrollView;

import java.net.URLEncoder;

public class SceneSdkSignFragment extends BaseFragment {

    private SceneSdkWebView mSceneSdkWebView;
    private JudgeNestedScrollView mScrollView;
    private Rect mRect = new Rect();
    /**
     * Source label used when setStartFrom is never called. Passing null leads to an empty encoded
     * value in getSignUrl.
     */
    private String mStartFrom = "首页tab";
    private boolean mIsHideStatusBar = true;
    private SceneAdPath mAdPath;

    /**
     * Relative address. getSignUrl appends the source parameter and resolves it through NetParams.
     */
    private static final String URL = "scenead_frontend_service/common?funid=2&appid=1";
    public static final String KEY_START_FROM = "start_from";

    public static SceneSdkSignFragment newInstance() {
        return new SceneSdkSignFragment();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.sceneadsdk_sign_fuli_fragment;
    }

    @Override
    protected void initData() {
        // Skips loading if the web view is not set, for example after onDestroy has nulled it.
        if (mSceneSdkWebView != null) {
            mSceneSdkWebView.setupDefaultJsInterface();
            mSceneSdkWebView.setAdPath(mAdPath);
            String url = getSignUrl();
            mSceneSdkWebView.loadUrl(url,true);
        }
    }


    @Override
    protected void initView() {
        mSceneSdkWebView = (SceneSdkWebView) findViewById(R.id.sign_fuli_webview);
        mSceneSdkWebView.enablePullToRefresh(true);
    }

    @Override
    public boolean onBackPressed() {
        if (mSceneSdkWebView != null) {
            // Delegates to the web view, so its answer decides whether the back press is consumed
            // here.
            return mSceneSdkWebView.handleBackPressed();
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSceneSdkWebView != null) {
            mSceneSdkWebView.destroy();
            mSceneSdkWebView = null;
        }
        if (mScrollView != null) {
            // Drops pending callbacks and the scroll listener before releasing the reference.
            mScrollView.removeCallbacks(null);
            mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
            mScrollView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSceneSdkWebView != null) {
            mSceneSdkWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when the fragment is the visible page, so hidden pages keep their web views
        // paused.
        if (getUserVisibleHint() && mSceneSdkWebView != null) {
            mSceneSdkWebView.onResume();
        }
    }

    public void setStartFrom(String startFrom) {
        this.mStartFrom = startFrom;
    }

    public void setIsHideStatusBar(boolean isHide) {
        this.mIsHideStatusBar = isHide;
    }

    public void setAdPath(SceneAdPath adPath) {
        this.mAdPath = adPath;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only after data has been initialised, so visibility changes that arrive before
        // initData leave the web view untouched.
        if (mIsInitData && mSceneSdkWebView != null) {
            if (isVisibleToUser) {
                mSceneSdkWebView.onResume();
            } else {
                mSceneSdkWebView.onPause();
            }
        }
    }

    /**
     * Encodes mStartFrom as UTF-8 form data, so "a b" becomes "a+b" and non-ASCII characters
     * become percent sequences. If mStartFrom is null, the exception is swallowed and the
     * parameter is sent empty.
     */
    private  String getSignUrl() {
        String encode = "";
        try {
            encode = URLEncoder.encode(mStartFrom, "UTF-8");
        } catch (Exception e) {
        }
        String url = URL+"&sign_in_entrance_source=" + encode;
       return NetParams.resolveUrl(url);
    }
}
