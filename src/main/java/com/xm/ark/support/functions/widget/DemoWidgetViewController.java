/*
 * Sample widget style: a lazily created singleton fills a two-part layout with titles, icons,
 * temperature, weather and air text, and makes the root view clickable. Hard-coded sample values
 * are built on the first bind. updateWidget swaps in caller-supplied WidgetData and refreshes all
 * NewAppWidget instances. The same singleton is returned as both generator and updater, so data
 * set through one is rendered through the other.
 */
package com.xm.ark.support.functions.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;
import android.widget.RemoteViews;

import com.xm.ark.support.R;

@Deprecated
public class DemoWidgetViewController extends BaseWidgetView {

    /**
     * Created lazily without synchronization; it keeps the application context, so the singleton
     * does not hold on to an activity.
     */
    private static DemoWidgetViewController sInstance;

    private Context mContext;

    /**
     * Null until the first bind or updateWidget call; bindViews fills it with sample data whenever
     * it is null.
     */
    private WidgetData mData;

    private DemoWidgetViewController(Context context) {
        mContext = context;
    }

    private WidgetData buildWidgetData() {
        int icon1 = R.mipmap.energy_bottle;
        int icon2 = R.mipmap.icon_jindou;
        return new Builder()
                .icon1Res(icon1)
                .icon2Res(icon2)
                .part1Title("今天天气")
                .part2Title("明天天气")
                .temp1("60°")
                .temp2("99°")
                .weather1("没熟")
                .weather2("熟了")
                .air("Very Good!")
                .build();
    }

    /**
     * Stores the application context, so the shared instance does not depend on the lifetime of
     * the context passed in.
     */
    private static BaseWidgetView getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DemoWidgetViewController(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * 获取第一个获得view 和 click 事件的回调
     */
    public static IWidgetViewGenerator getGenerator(Context context) {
        return getInstance(context);
    }

    /**
     * 请将管理的实例暴露出去, 用于更新数据
     */
    public static IWidgetUpdater getWidgetUpdater(Context context) {
        return getInstance(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_cus_widget_2;
    }

    @Override
    protected void bindViews(RemoteViews remoteViews) {
        // Sample values appear only if updateWidget has not supplied data before the first render.
        if (mData == null) {
            mData = buildWidgetData();
        }
        //0. title
        remoteViews.setTextViewText(R.id.tv_title_1, mData.part1Title);
        remoteViews.setTextViewText(R.id.tv_title_2, mData.part2Title);

        //1. Image
        remoteViews.setImageViewResource(R.id.iv_part_1, mData.icon1Res);
        remoteViews.setImageViewResource(R.id.iv_part_2, mData.icon2Res);

        //2.text
        remoteViews.setTextViewText(R.id.tv_temp_1, mData.temp1);
        remoteViews.setTextViewText(R.id.tv_weather_1, mData.weather1);
        remoteViews.setTextViewText(R.id.tv_temp_2, mData.temp2);
        remoteViews.setTextViewText(R.id.tv_weather_2, mData.weather2);
        remoteViews.setTextViewText(R.id.tv_air, mData.air);

        //click
        PendingIntent pendingIntent = generateDefaultClickPendingIntent(mContext);
        remoteViews.setOnClickPendingIntent(R.id.fl_root, pendingIntent);
    }

    /**
     * Fields are private and set only from a Builder, so an instance is read-only once built; any
     * string left unset stays null.
     */
    public static class WidgetData {

        private String part1Title;

        private String part2Title;

        private String temp1;

        private String temp2;

        private String weather1;

        private String weather2;

        private String air;

        private int icon1Res;

        private int icon2Res;

        private WidgetData(Builder builder) {
            part1Title = builder.mPart1Title;
            part2Title = builder.mPart2Title;
            temp1 = builder.mTemp1;
            temp2 = builder.mTemp2;
            weather1 = builder.mWeather1;
            weather2 = builder.mWeather2;
            air = builder.mAir;
            icon1Res = builder.mIcon1Res;
            icon2Res = builder.mIcon2Res;
        }
    }

    @Override
    public void onEnable(Context context, int widgetType) {
        Log.i("demo", "onEnable " + widgetType);

    }

    @Override
    public void onDisable(Context context, int widgetType) {
        Log.i("demo", "onDisable " + widgetType);
    }

    @Override
    public void updateWidget(Object data) {
        // The cast throws ClassCastException for anything other than WidgetData; null is accepted
        // and makes the next bind rebuild the sample data.
        mData = (WidgetData) data;
        notifyWidgetDataChange(mContext);
    }

    /**
     * Each setter returns the builder for chaining, and build copies the current values, so one
     * builder can produce several independent snapshots.
     */
    public static final class Builder {

        private String mPart1Title;

        private String mPart2Title;

        private String mTemp1;

        private String mTemp2;

        private String mWeather1;

        private String mWeather2;

        private String mAir;

        private int mIcon1Res;

        private int mIcon2Res;

        public Builder part1Title(String val) {
            mPart1Title = val;
            return this;
        }

        public Builder part2Title(String val) {
            mPart2Title = val;
            return this;
        }

        public Builder temp1(String val) {
            mTemp1 = val;
            return this;
        }

        public Builder temp2(String val) {
            mTemp2 = val;
            return this;
        }

        public Builder weather1(String val) {
            mWeather1 = val;
            return this;
        }

        public Builder weather2(String val) {
            mWeather2 = val;
            return this;
        }

        public Builder air(String val) {
            mAir = val;
            return this;
        }

        public Builder icon1Res(int val) {
            mIcon1Res = val;
            return this;
        }


        public Builder icon2Res(int val) {
            mIcon2Res = val;
            return this;
        }

        public WidgetData build() {
            return new WidgetData(this);
        }
    }
}
