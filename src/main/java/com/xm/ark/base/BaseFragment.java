package com.xm.ark.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the SDK's fragments: inflates getLayoutId(), then initView(), and runs initData() once,
 * the first time the fragment is visible with its view created (mIsInitData tells whether it ran).
 */
public abstract class BaseFragment extends Fragment {

    protected View mRootView;
    protected boolean mIsInitData;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        tryInitData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            tryInitData();
        }
    }

    private void tryInitData() {
        // All three conditions must hold. A visibility hint that arrives before the view exists
        // waits for onViewCreated, and the reverse also holds.
        if (!mIsInitData && mRootView != null && getUserVisibleHint()) {
            mIsInitData = true;
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
        // The flag is reset with the view, so a recreated view runs initData() again the next time
        // it is visible.
        mIsInitData = false;
    }

    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return mRootView != null ? mRootView.findViewById(id) : null;
    }

    /**
     * Whether the fragment handled the back press itself; false lets the activity handle it.
     */
    public boolean onBackPressed() {
        return false;
    }
}
