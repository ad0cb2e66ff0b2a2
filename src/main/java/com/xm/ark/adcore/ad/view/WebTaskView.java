package com.xm.ark.adcore.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xm.ark.R;
import com.xm.ark.adcore.utils.graphics.PxUtils;

/**
 * 网页浏览任务进度：用户在页面上的滚动、点击和跳转累积浏览时长，满额即完成任务
 */
public class WebTaskView extends LinearLayout {

    /**
     * 完成任务需要累积的浏览时长
     */
    private static final long TASK_DURATION_MS = 30 * 1000L;
    /**
     * 每次跳转到新页面计入的浏览时长
     */
    private static final long JUMP_TIME_MS = 2000L;
    /**
     * 完成后提示停留的时长，之后隐藏
     */
    private static final long HIDE_DELAY_MS = 3000L;

    private final ProgressBar progressBar;
    private final TextView textView;

    private long browseTime;
    private boolean finished;
    private boolean destroyed;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public WebTaskView(Context context) {
        this(context, null);
    }

    public WebTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = PxUtils.dip2px(8);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(0xCC000000);

        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar counts milliseconds, from 0 to 30000.
        progressBar.setMax((int) TASK_DURATION_MS);
        LayoutParams barParams = new LayoutParams(PxUtils.dip2px(80), PxUtils.dip2px(4));
        barParams.topMargin = PxUtils.dip2px(4);
        addView(progressBar, barParams);

        // The initial text shows 30 seconds remaining.
        updateProgress();
    }

    /**
     * 累加浏览时长（毫秒），满额后完成任务
     */
    public void addTime(long time) {
        // Zero or negative time is ignored. Nothing is counted after finishing or destroy, so
        // hideRunnable is posted at most once.
        if (destroyed || finished || time <= 0) {
            return;
        }
        // The total is capped at the task duration: 29000 plus 2000 gives 30000, never 31000.
        browseTime = Math.min(TASK_DURATION_MS, browseTime + time);
        if (browseTime >= TASK_DURATION_MS) {
            finished = true;
            // The finished text stays for 3 s and then the view hides. destroy cancels this.
            postDelayed(hideRunnable, HIDE_DELAY_MS);
        }
        updateProgress();
    }

    /**
     * 页面跳转到了新页面，计入一段浏览时长
     */
    public void setJump() {
        // This repeats the guard in addTime, so a jump after finishing adds nothing.
        if (destroyed || finished) {
            return;
        }
        addTime(JUMP_TIME_MS);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * 页面关闭：不再累计，取消待执行的隐藏
     */
    public void destroy() {
        destroyed = true;
        removeCallbacks(hideRunnable);
    }

    private void updateProgress() {
        progressBar.setProgress((int) browseTime);
        if (finished) {
            textView.setText(R.string.scenesdk_web_task_finished);
        } else {
            // Remaining seconds round up. With 999 ms left it shows 1, so 0 never appears before
            // the finished text.
            long remainSeconds = (TASK_DURATION_MS - browseTime + 999) / 1000;
            textView.setText(getContext().getString(R.string.scenesdk_web_task_progress, remainSeconds));
        }
    }
}
