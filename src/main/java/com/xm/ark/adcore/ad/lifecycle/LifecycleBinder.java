/*
 * Attaches a LifecycleObserver to an Activity's lifecycle and detaches it later. bindObserver
 * picks a registrar by activity type: a FragmentActivity's own Lifecycle is used directly; any
 * other Activity gets a tagged framework fragment that is cast to LifecycleOwner, added once per
 * activity and then reused. The registrar returned by bindObserver must be kept by the caller and
 * passed to unbindObserver together with the same observer instance, because removal goes through
 * the same registrar and lifecycle.
 */
package com.xm.ark.adcore.ad.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class LifecycleBinder {
    /**
     * Registers the observer at once, so it is attached by the time this returns, and returns the
     * registrar that is later needed to detach it.
     */
    public static LifecycleRegistrar bindObserver(final Activity activity,
                                                  final LifecycleObserver observer) {
        final LifecycleRegistrar lifecycleRegistrar;

        if (activity instanceof FragmentActivity) {
            lifecycleRegistrar = new ActivityRegistrar((FragmentActivity) activity);
        } else {
            lifecycleRegistrar = new FragmentRegistrar(activity);
        }
        lifecycleRegistrar.addObserver2(observer);

        return lifecycleRegistrar;
    }

    public static void unbindObserver(final LifecycleRegistrar lifecycleRegistrar,
                                      final LifecycleObserver observer) {
        // A null registrar, for example when binding never happened, makes this a no-op.
        if (lifecycleRegistrar != null) {
            lifecycleRegistrar.removeObserver2(observer);
        }
    }

    private final static class ActivityRegistrar implements LifecycleRegistrar {
        private final FragmentActivity activity;

        public ActivityRegistrar(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void removeObserver2(LifecycleObserver observer) {
            // Removal only succeeds for the same observer instance that was added.
            activity.getLifecycle().removeObserver(observer);
        }

        @Override
        public void addObserver2(LifecycleObserver observer) {
            activity.getLifecycle().addObserver(observer);
        }
    }

    // Activities without AndroidX lifecycle support get a headless fragment that carries the lifecycle
    private final static class FragmentRegistrar implements LifecycleRegistrar {
        /**
         * A fixed tag lets every later add or remove on the same activity find the one shared
         * fragment instead of creating another.
         */
        private static final String FRAGMENT_TAG = "xmscenesdk_life_fragment";
        private final Activity activity;

        public FragmentRegistrar(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void removeObserver2(LifecycleObserver observer) {
            android.app.Fragment fragment =
                    activity.getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            // When no tagged fragment is found, removal does nothing.
            if (fragment != null) {
                ((LifecycleOwner) fragment).getLifecycle().removeObserver(observer);
            }
        }

        @Override
        public void addObserver2(LifecycleObserver observer) {
            // The transaction is always begun but only committed when a new fragment is added;
            // otherwise it is left unused.
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            Fragment fragment = (Fragment) activity.getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new LifecycleFragment();
                transaction.add(fragment, FRAGMENT_TAG);
                // Committing is asynchronous, so the new instance is kept in the local variable
                // rather than looked up again by tag; allowing state loss lets the add go through
                // even after the activity's state was saved.
                transaction.commitAllowingStateLoss();
            }
            Lifecycle lifecycle = ((LifecycleOwner) fragment).getLifecycle();
            // Only this path hands the lifecycle to an AutoUnregisterLifeObserver; the
            // FragmentActivity path does not call setLifecycle.
            if (observer instanceof AutoUnregisterLifeObserver) {
                ((AutoUnregisterLifeObserver) observer).setLifecycle(lifecycle);
            }
            lifecycle.addObserver(observer);
        }
    }

    /**
     * Implementations must receive the same observer instance in both calls for removal to match.
     */
    public interface LifecycleRegistrar {
        void addObserver2(LifecycleObserver observer);

        void removeObserver2(LifecycleObserver observer);
    }
}
