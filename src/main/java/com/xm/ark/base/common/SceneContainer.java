package com.xm.ark.base.common;

import android.app.Activity;
import android.view.ViewGroup;

import com.xm.ark.base.beans.AdModuleExcitationBean;

/**
 * What a page shown in the SDK's web container (the web activity or the embeddable web view) lets
 * its JS bridge control.
 */
public interface SceneContainer {

    void close();

    void reload();

    void pullToRefresh();

    void onRefreshComplete();

    void enablePullToRefresh(boolean enable);

    void enableOnBackPressed(boolean enable);

    void enableOnResumeOnPause(boolean enable);

    void enableReloadWhenLogin(boolean enable);

    /**
     * config is the JSON text of the button list, {"buttons": [...]}, as ActionBarButtonList reads
     * it.
     */
    void setActionButtons(String config);

    void showLoadingPage();

    void hideLoadingPage();

    void showLoadingDialog();

    void hideLoadingDialog();

    void updateTipStatus(int status);

    ViewGroup getBannerContainer();

    ViewGroup getNativeAdGroup();

    Activity getActivity();

    /**
     * Both methods take the module's extra-reward state; see AdModuleExcitationBean for its
     * fields.
     */
    void showRewardView(AdModuleExcitationBean bean);

    void showExitRewardView(AdModuleExcitationBean bean);
}
