package com.xm.ark.adcore.ad.cacheNoty;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class TickTimer
{

    private static final int MSG_TICK = 1;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            synchronized (TickTimer.this) {
                if (paused) {
                    return;
                }

                final long frameTime = lastTickTime;
                long deltaTime;

                lastTickTime = SystemClock.elapsedRealtime();
                deltaTime = lastTickTime - frameTime;
                elapsedMillis += deltaTime;
                // onFinish runs inside the lock on the handler thread; subclasses may restart the
                // timer from here.
                if (durationMillis <= elapsedMillis) {
                    // 时间到
                    onFinish(elapsedMillis);
                }
                else {
                    // 本轮未完成
                    onTick(elapsedMillis);
                    // When less than one interval remains, the next tick is set to land exactly on
                    // the duration.
                    long delays = durationMillis - elapsedMillis;
                    if (delays > intervalMillis) {
                        // This lines the next tick up with the interval grid. For example, with a
                        // 1000 ms interval and 2300 ms elapsed, the delay is about 1000 - 300 =
                        // 700 ms, minus however long onTick ran.
                        delays = lastTickTime + intervalMillis -
                                SystemClock.elapsedRealtime() - elapsedMillis % intervalMillis;
                    }
                    while (delays < 0) delays += intervalMillis;
                    sendMessageDelayed(obtainMessage(MSG_TICK), delays);
                }
            }
        }
    };

    private final long durationMillis;

    private final long intervalMillis;

    private long lastTickTime;
    private long elapsedMillis = 0;
    private boolean paused = false;

    /**
     * @param durationMillis     the number of millis in the future from the call to {@link #start()} until the countdown is done
     *                           and {@link #onFinish(long)} is called
     * @param countDownInterval the interval along the way to receive {@link #onTick(long)} callbacks. Should be greater than
     *                           zero.
     */
    public TickTimer(long durationMillis, long countDownInterval)
    {
        this.durationMillis = durationMillis;
        this.intervalMillis = countDownInterval;
    }

    public synchronized void stop()
    {
        paused = true;
        handler.removeMessages(MSG_TICK);
    }

    /**
     * Return total elapsed millisecond since last {@link #reset()} of this timer.
     *
     * @return elapsed millisecond
     */
    public final synchronized long getElapsed()
    {
        // Includes time since the last tick, so the value grows between ticks; it is meaningful
        // only while running.
        return elapsedMillis + SystemClock.elapsedRealtime() - lastTickTime;
    }

    /**
     * Clears the elapsed milliseconds and the paused flag.
     */
    public synchronized void reset()
    {
        elapsedMillis = 0;
        paused = false;
    }

    /**
     * 启动
     *
     * @return this ticker
     */
    public synchronized TickTimer start()
    {
        paused = false;
        // If the elapsed time already reaches the duration, onFinish is called at once on the
        // caller's thread, with no tick scheduled.
        if (durationMillis <= elapsedMillis) {
            // time out
            onFinish(elapsedMillis);
            return this;
        }

        lastTickTime = SystemClock.elapsedRealtime();
        // The first tick is sent with no delay, so it adds a near-zero delta and calls onTick
        // almost right away.
        handler.sendMessage(handler.obtainMessage(MSG_TICK));
        return this;
    }

    /**
     * Removes pending ticks, adds the time since the last tick to the elapsed time
     * and reports it through {@link #onTick(long)}.
     *
     * @return this ticker
     * @see #start()
     */
    public synchronized TickTimer resume()
    {
        // This does not schedule another tick, so ticking stops until start is called again.
        handler.removeMessages(MSG_TICK);
        final long frameTime = lastTickTime;
        lastTickTime = SystemClock.elapsedRealtime();
        final long deltaTime = lastTickTime - frameTime;
        elapsedMillis += deltaTime;
        onTick(elapsedMillis);
        return this;
    }

    /**
     * @param elapsedMillis 从启动到完成的毫秒数
     */
    public abstract void onFinish(long elapsedMillis);

    public abstract void onTick(long elapsedMillis);
}
