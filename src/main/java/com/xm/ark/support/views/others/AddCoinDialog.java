package com.xm.ark.support.views.others;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.support.R;
import com.xm.ark.support.views.ticker.TickerView;

import org.json.JSONObject;

/**
 * 加金币弹窗: shows the coins just added, rolling up from zero. The config carries "coin", and
 * optionally "title" and "unit" (the SDK's reward unit otherwise).
 */
public class AddCoinDialog extends Dialog {

    private final JSONObject mConfig;

    private AddCoinDialog(@NonNull Context context, JSONObject config) {
        super(context);
        // A null config shows the defaults: coin 0, the layout's own title and the fallback unit.
        mConfig = config != null ? config : new JSONObject();
    }

    /**
     * A dialog needs an Activity window; with any other context the top activity is used, and
     * without one nothing is shown.
     */
    public static void open(Context context, JSONObject config) {
        Activity activity = context instanceof Activity ? (Activity) context : ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // show() must run on the UI thread, while open may be called from any thread.
        activity.runOnUiThread(() -> new AddCoinDialog(activity, config).show());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sceneadsdk_add_coin_dialog);
        Window window = getWindow();
        if (window != null) {
            // Only the layout's own background shows, without the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView title = findViewById(R.id.sceneadsdk_add_coin_title);
        String titleText = mConfig.optString("title");
        if (!TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
        }

        TextView unit = findViewById(R.id.general_winning_unit1);
        String unitText = mConfig.optString("unit");
        if (TextUtils.isEmpty(unitText) && SceneAdSdk.getSceneAdParams() != null) {
            unitText = SceneAdSdk.getSceneAdParams().getRewardUnit();
        }
        // Order: the config's unit, then the SDK's reward unit, then 现金豆.
        unit.setText(TextUtils.isEmpty(unitText) ? "现金豆" : unitText);

        // optInt gives 0 when "coin" is missing or not a number, so the dialog then shows 0.
        String coin = String.valueOf(mConfig.optInt("coin"));
        TickerView tickerView = findViewById(R.id.sceneAdSdk_ticker_view);
        // First shows, unanimated, a row of zeros as long as the coin text, e.g. "00" for "25", so
        // each digit rolls up from 0 in its own column.
        tickerView.setText(String.format("%0" + coin.length() + "d", 0), false);
        tickerView.setText(coin);

        findViewById(R.id.sceneadsdk_add_coin_close).setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
