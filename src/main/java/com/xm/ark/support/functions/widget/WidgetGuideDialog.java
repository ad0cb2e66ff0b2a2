package com.xm.ark.support.functions.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * 挂件引导弹窗: offers to pin the 3x1 widget on the home screen; "不再提示" stops the dialog for
 * good. The caller's CheckCallback hears the dismissal.
 */
public class WidgetGuideDialog extends DialogFragment {

    private static final String FRAGMENT_TAG = "WidgetGuideDialog";

    private Builder mBuilder;
    private WidgetApi.CheckCallback mCallback;

    static void show(FragmentManager fragmentManager, @Nullable Builder builder, WidgetApi.CheckCallback callback) {
        WidgetGuideDialog dialog = new WidgetGuideDialog();
        // A null builder means the default texts.
        dialog.mBuilder = builder != null ? builder : new Builder();
        dialog.mCallback = callback;
        dialog.show(fragmentManager, FRAGMENT_TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The button lambdas keep the application context, which outlives this dialog.
        final Context context = requireContext().getApplicationContext();
        // mBuilder is null when the system recreates the fragment itself, because only show() sets
        // it; the default texts are used then.
        Builder builder = mBuilder != null ? mBuilder : new Builder();
        return new AlertDialog.Builder(requireContext())
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setPositiveButton(builder.confirmText, (dialog, which) -> AppWidgetUtils.addAppWidgetShortCuts(context))
                .setNegativeButton(builder.cancelText, (dialog, which) -> dialog.dismiss())
                .setNeutralButton("不再提示", (dialog, which) -> WidgetSpUtil.getInstance(context).setNotShowAgain(true))
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also null after recreation, as only show() sets mCallback.
        if (mCallback != null) {
            mCallback.onDismiss(dialog);
        }
    }

    /**
     * Texts of the dialog.
     */
    public static class Builder {

        private String title = "添加桌面小组件";
        private String message = "把小组件添加到桌面，打开更方便";
        private String confirmText = "立即添加";
        private String cancelText = "取消";
    }
}
