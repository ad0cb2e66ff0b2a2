/*
 * Base class that relays host-activity lifecycle events to overridable hooks on an ad loader.
 * preDoShow binds one lazily created observer to the activity through LifecycleBinder, first
 * detaching it from any earlier registrar. postDoShow can then arrange for the observer to be
 * detached once the ad's content view is removed, but only for the listed source types. Each event
 * is logged before the hook runs.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleObserver;

import com.xm.ark.adcore.ad.controller.ViewRemoveUtils;
import com.xm.ark.adcore.ad.lifecycle.AutoUnregisterLifeObserver;
import com.xm.ark.adcore.ad.lifecycle.LifecycleBinder;
import com.xm.ark.adcore.global.AdSourceType;
import com.xm.ark.base.utils.log.LogUtils;

public abstract class LifeCycleLoader {

    private String tag = "LifeCycleLoader";
    protected LifecycleObserver lifecycleObserver;
    /**
     * Registrar from the most recent successful bind; it is needed to unbind and is not cleared
     * after removal.
     */
    protected LifecycleBinder.LifecycleRegistrar observable;

    private void handlerOnCreate() {
        LogUtils.logi(tag(), this + "【AD onCreate】");
        onCreate();
    }

    private void handlerOnDestroy() {
        LogUtils.logi(tag(), this + "【AD onDestroy】");
        onDestroy();
    }

    private void handlerOnPause() {
        LogUtils.logi(tag(), this + "【AD onPause】");
        onPause();
    }

    private void handlerOnResume() {
        LogUtils.logi(tag(), this + "【AD onResume】");
        onResume();
    }

    private void handlerOnStart() {
        LogUtils.logi(tag(), this + "【AD onStart】");
        onStart();
    }

    private void handlerOnStop() {
        LogUtils.logi(tag(), this + "【AD onStop】");
        onStop();
    }

    /**
     * Subclasses that are AdLoader log under that loader's tag; others use the default tag.
     */
    private String tag() {
        if (this instanceof AdLoader) {
            return ((AdLoader) this).AD_LOG_TAG;
        }
        return tag;
    }


    protected void reInitObservable(Activity activity) {

        // Detaching first keeps the single observer from staying on a previous activity when the
        // loader is shown again.
        removeObserver();

        // A null or destroyed activity skips binding, and the old registrar reference stays in
        // observable.
        if (activity != null && !activity.isDestroyed()) {
            observable = LifecycleBinder.bindObserver(activity, getLifecycleObserver());
        }

    }

    protected void removeObserver() {
        if (observable != null) {
            LogUtils.logi(tag, "【AD 移除生命周期监听回调】");
            observable.removeObserver2(getLifecycleObserver());
        }
    }

    /**
     * Always returns the same instance, which lets removeObserver2 match the observer that was
     * added.
     */
    protected LifecycleObserver getLifecycleObserver() {
        if (lifecycleObserver == null) {
            lifecycleObserver = new AutoUnregisterLifeObserver() {
                @Override
                public void onCreate() {
                    handlerOnCreate();
                }

                @Override
                public void onDestroy() {
                    handlerOnDestroy();
                }

                @Override
                public void onPause() {
                    handlerOnPause();

                }

                @Override
                public void onResume() {
                    handlerOnResume();
                }

                @Override
                public void onStart() {
                    handlerOnStart();
                }

                @Override
                public void onStop() {
                    handlerOnStop();
                }
            };
        }
        return lifecycleObserver;
    }

    protected void preDoShow(Activity activity) {

        reInitObservable(activity);

    }

    //当前广告属于指定的广告平台时，在布局被移除后移除生命周期监听
    protected void checkAndRemoveInSpecialType(ViewGroup contentView, int dst, AdSourceType[] adSourceTypes) {

        boolean in = false;
        // For example, when dst equals getType() of any listed type, in becomes true; an empty
        // array leaves it false, and a null array throws in the for-each.
        for (AdSourceType dstType : adSourceTypes) {
            if (dstType.getType() == dst) {
                in = true;
                break;
            }
        }

        // With no matching type or a null view, the observer stays attached until reInitObservable
        // or an explicit removal.
        if (in && contentView != null) {
            //设置contentView Remove监听
            ViewRemoveUtils.attachRemoveListener(contentView, null, () -> removeObserver());
        }

    }

    /**
     * Meant to run after preDoShow, since it only arranges for the observer bound there to be
     * removed.
     */
    protected void postDoShow(ViewGroup contentView, int dst, AdSourceType[] adSourceTypes) {

        checkAndRemoveInSpecialType(contentView, dst, adSourceTypes);

    }

    /**
     * 生命周期 onCreate
     */
    protected void onCreate() {
    }

    /**
     * 生命周期 onDestroy
     */
    protected void onDestroy() {
    }

    /**
     * 生命周期 onPause
     */
    protected void onPause() {
    }

    /**
     * 生命周期 onResume
     */
    protected void onResume() {
    }

    /**
     * 生命周期 onStart
     */
    protected void onStart() {
    }

    /**
     * 生命周期 onStop
     */
    protected void onStop() {
    }
}
