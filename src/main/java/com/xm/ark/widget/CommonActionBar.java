package com.xm.ark.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The SDK pages' title bar: a back button on the left, the title in the middle, and on the right a
 * text menu and a container for extra menu views (e.g. action buttons set by the page).
 */
public class CommonActionBar extends RelativeLayout {

    private static final int HEIGHT_DP = 48;

    private ImageView backButton;
    private TextView title;
    private TextView menu;
    private LinearLayout menuContainer;

    public CommonActionBar(Context context) {
        super(context);
        init(context);
    }

    public CommonActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Truncates toward zero. For example, 48 dp at density 2.75 is 132.0, which gives 132 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        // A minimum rather than a fixed height, so the bar is at least 48 dp tall but may grow
        // with its content.
        setMinimumHeight(dp(HEIGHT_DP));

        backButton = new ImageView(context);
        backButton.setId(View.generateViewId());
        // CENTER draws the icon unscaled in the middle of the square 48 dp button.
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams backParams = new LayoutParams(dp(HEIGHT_DP), dp(HEIGHT_DP));
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(backButton, backParams);

        title = new TextView(context);
        title.setTextColor(Color.parseColor("#FF222222"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        // The same margin on both sides keeps the text centred while leaving 48 + 8 = 56 dp for
        // the back button. Longer titles are cut with an ellipsis.
        titleParams.leftMargin = dp(HEIGHT_DP + 8);
        titleParams.rightMargin = dp(HEIGHT_DP + 8);
        addView(title, titleParams);

        menuContainer = new LinearLayout(context);
        menuContainer.setOrientation(LinearLayout.HORIZONTAL);
        menuContainer.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        containerParams.addRule(ALIGN_PARENT_RIGHT);
        containerParams.addRule(CENTER_VERTICAL);
        containerParams.rightMargin = dp(12);
        addView(menuContainer, containerParams);

        menu = new TextView(context);
        menu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        menu.setGravity(Gravity.CENTER);
        // Hidden until a page gives it text. While GONE it takes no width in the container.
        menu.setVisibility(GONE);
        // The menu is the container's first child, so views a page adds later through
        // getMenuContainer sit to its right.
        menuContainer.addView(menu, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setTitle(String text) {
        // Null becomes an empty title rather than being passed on.
        title.setText(text != null ? text : "");
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getMenu() {
        return menu;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public LinearLayout getMenuContainer() {
        return menuContainer;
    }

    public void setBackButtonOnClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }
}
