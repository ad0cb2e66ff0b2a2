package com.xm.ark.adcore.ad.cacheNoty;

public class LimitedTickTimer extends TickTimer
{
    /** Indicates no limited to continually tick */
    public static final int UNLIMITED = Integer.MAX_VALUE;

    /** Remaining ticking times as default {@link #UNLIMITED} */
    private int remaining;

    private boolean running = false;

    /**
     * @see #LimitedTickTimer(long, long, int)
     */
    public LimitedTickTimer(long durationMillis, long countDownInterval)
    {
        this(durationMillis, countDownInterval, UNLIMITED);
    }

    /**
     * @param durationMillis     the number of millis in the future from the call to {@link #start()} until the countdown is done
     *                           and {@link #onFinish(long)} is called
     * @param countDownInterval the interval along the way to receive {@link #onTick(long)} callbacks. Should be greater than
     *                           zero.
     */
    public LimitedTickTimer(long durationMillis, long countDownInterval, int times)
    {
        super(durationMillis, countDownInterval);
        this.remaining = times;
    }

    private void restartTimer()
    {
        reset();
        start();
    }

    @Override
    public synchronized final void stop()
    {
        super.stop();
        running = false;
    }

    @Override
    public void onTick(long elapsedMillis)
    {
        // Do nothing by default
    }

    @Override
    public final void onFinish(long elapsedMillis)
    {
        // Each round resets the elapsed time and starts over, before onRemaining reports the
        // count.
        if (remaining == UNLIMITED) {
            restartTimer();
            onRemaining(UNLIMITED);
        }
        else {
            // The constructor's count is the total number of rounds: with times = 3, the timer
            // restarts twice and then stops. Zero or a negative count stops after the first round.
            if (--remaining > 0) {
                restartTimer();
                onRemaining(remaining);
            }
            else {
                onRemaining(0);
                onStopped();
            }
        }
    }

    @Override
    public synchronized final void reset()
    {
        super.reset();
        running = false;
    }

    @Override
    public synchronized final TickTimer start()
    {
        // This guard keeps repeated start calls from queueing duplicate tick messages.
        if (running){
            return this;
        }
        running = true;
        return super.start();
    }

    @Override
    public synchronized final TickTimer resume()
    {
        // Clearing running lets a later start schedule ticks again, since resume itself leaves
        // none pending.
        running = false;
        return super.resume();
    }

    // Callback with remaining ticks after each finished round
    protected void onRemaining(int remaining)
    {
        // DO nothing by default
    }

    /**
     * Callback without any more countdown taken by the extend of {@link #LimitedTickTimer(long, long, int)}<br/>
     * It can only happen when {@link #UNLIMITED} not specified in constructor
     *
     * @see #onRemaining(int)
     */
    protected void onStopped()
    {
        running = false;
    }

    public void resumeTimer()
    {
        resume();
    }

    public void startTimer()
    {
        start();
    }
}
