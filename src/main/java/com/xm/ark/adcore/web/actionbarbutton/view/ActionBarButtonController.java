package com.xm.ark.adcore.web.actionbarbutton.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xm.ark.adcore.web.WebViewHelper;
import com.xm.ark.adcore.web.actionbarbutton.data.ActionBarButtonList;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a page's title bar buttons into the bar's menu container, replacing the ones it put there
 * before; a tap calls the button's page function.
 */
public class ActionBarButtonController {

    private static final int ICON_DP = 24;
    private static final int SPACE_DP = 10;

    private final Context context;
    /**
     * Holds only the views this controller added. setButtons and release never touch the
     * container's other children.
     */
    private final List<View> addedViews = new ArrayList<>();

    public ActionBarButtonController(Context context) {
        this.context = context;
    }

    /**
     * The old buttons are removed before the list is checked, so a null or empty list clears the
     * bar. A null container changes nothing, and the old views stay tracked.
     */
    public void setButtons(ActionBarButtonList list, ViewGroup container, final WebView webView) {
        if (container == null) {
            return;
        }
        for (View view : addedViews) {
            container.removeView(view);
        }
        addedViews.clear();
        if (list == null || list.getButtons() == null) {
            return;
        }
        for (final ActionBarButtonList.ActionBarButton button : list.getButtons()) {
            // Null entries are skipped. The rest keep their list order, each placed 10dp after the
            // previous child.
            if (button == null) {
                continue;
            }
            View view = createButtonView(button);
            view.setOnClickListener(v -> {
                // The callback is read at tap time, and an empty one makes the tap do nothing. The
                // name gets "()" appended, so "onShare" runs "javascript:onShare()".
                if (!TextUtils.isEmpty(button.getCallback())) {
                    WebViewHelper.evaluateScript(webView, "javascript:" + button.getCallback() + "()");
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.leftMargin = dp(SPACE_DP);
            container.addView(view, params);
            addedViews.add(view);
        }
    }

    /**
     * Takes the buttons it added out of the bar (the page is going away).
     */
    public void release() {
        for (View view : addedViews) {
            // Each view is removed from whatever parent holds it now, so no container is needed. A
            // view that already has no parent is skipped.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        addedViews.clear();
    }

    private View createButtonView(ActionBarButtonList.ActionBarButton button) {
        // A non-empty icon wins over the title. The title then only serves as the image's content
        // description.
        if (!TextUtils.isEmpty(button.getIcon())) {
            ImageView imageView = new ImageView(context);
            imageView.setMinimumWidth(dp(ICON_DP));
            imageView.setMinimumHeight(dp(ICON_DP));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setContentDescription(button.getTitle());
            // Glide loads later. Until the image arrives, the view keeps its 24dp minimum size,
            // and the image is decoded at that size.
            Glide.with(context).load(button.getIcon()).override(dp(ICON_DP), dp(ICON_DP)).into(imageView);
            return imageView;
        }
        TextView textView = new TextView(context);
        textView.setText(button.getTitle());
        textView.setTextColor(Color.parseColor("#FF222222"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return textView;
    }

    /**
     * Converts dp to pixels for this display, truncating. For example, 10dp at density 2.75 gives
     * 27.5, which becomes 27.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
