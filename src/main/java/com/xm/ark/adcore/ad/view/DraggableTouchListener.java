/*
 * Makes a view follow the finger inside its parent, and on release slides it horizontally to the
 * left or right edge. A short, quick touch counts as a tap instead. The constructor installs
 * itself as the view's touch listener. ACTION_DOWN records the start point and works out the
 * allowed translation range from the parent's size and the margins. ACTION_MOVE shifts the
 * translation by each step once the finger has passed the touch slop. ACTION_UP either calls the
 * tap listener or picks an edge and runs the settle animator, whose update callback moves the
 * view; touches are ignored until that animation ends.
 */
package com.xm.ark.adcore.ad.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.xm.ark.adcore.utils.graphics.PxUtils;

import java.lang.ref.WeakReference;

/**
 * 让View跟着手指滑动
 */
public class DraggableTouchListener implements View.OnTouchListener, ValueAnimator.AnimatorUpdateListener {

    private static final int ANIMATION_DURATION_MS = 400;
    /**
     * Horizontal speed in px per second beyond which a release goes to the side of the fling,
     * whatever the position.
     */
    private static final int MIN_FLING_VELOCITY_PX = PxUtils.dip2px(300f);
    /**
     * Default gap kept between the view and each parent edge.
     */
    private static final int EDGE_MARGIN_PX = PxUtils.dip2px(10f);
    private final Context appContext;
    private final int touchSlop;
    private final int maxFlingVelocity;
    /**
     * Interpolates the translation from start to target for each animation frame.
     */
    private FloatEvaluator evaluator = new FloatEvaluator();
    /**
     * Raw coordinates of the previous event, so each MOVE adds only the step since then.
     */
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private long downTime;
    /**
     * True from a drag release until the animator's end callback; onTouch returns false meanwhile.
     */
    private boolean settling;
    // 回弹动画时起点x
    private float startX;
    // 回弹动画时起点y
    private float startY;
    // 回弹动画时x轴的最终位置
    private int targetX;
    // 回弹动画时y轴的最终位置
    private int targetY;
    /**
     * Created on first use and reused for every later settle.
     */
    private ValueAnimator settleAnimator;
    private VelocityTracker velocityTracker;
    private WeakReference<View> viewRef;
    // view四边的留白距离
    private int marginLeft = EDGE_MARGIN_PX;
    private int marginTop = EDGE_MARGIN_PX;
    private int marginRight = EDGE_MARGIN_PX;
    private int marginBottom = EDGE_MARGIN_PX;

    private OnTapListener tapListener;
    /**
     * Translation limits recomputed on every ACTION_DOWN; before the first down they are all 0,
     * which pins the view to its layout position.
     */
    private int minX, maxX = 0, minY, maxY;

    /**
     * Registers itself at once, so callers need not call setOnTouchListener.
     */
    public DraggableTouchListener(View v) {
        // 保存可拖动view的引用
        viewRef = new WeakReference<>(v);
        v.setOnTouchListener(this);
        appContext = v.getContext().getApplicationContext();
        ViewConfiguration vc = ViewConfiguration.get(appContext);
        //最大滑动速度
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        //最小滑动距离
        touchSlop = vc.getScaledTouchSlop();
    }

    private void startSettleAnimation() {
        if (settleAnimator == null) {
            // Animates 0 to 1 only to produce a fraction; the actual positions come from the
            // evaluator in onAnimationUpdate.
            settleAnimator = ObjectAnimator.ofInt(0, 1);
            settleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            settleAnimator.setDuration(ANIMATION_DURATION_MS);
            settleAnimator.addUpdateListener(this);
            settleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Android calls onAnimationEnd after cancel too, so release() also clears this
                    // flag.
                    settling = false;
                }
            });
        }

        // A running animation is not restarted.
        if (!settleAnimator.isRunning()) {
            settleAnimator.start();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (settling) {
            // Not consuming the event while settling lets it pass to other handlers.
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // down的时间
                downTime = System.currentTimeMillis();

                // down的位置
                downX = event.getRawX();
                downY = event.getRawY();

                lastX = downX;
                lastY = downY;

                // 开启速率追踪
                startVelocityTracking();
                velocityTracker.addMovement(event);

                ViewParent parent = v.getParent();
                //获取父view的宽高。
                if (parent instanceof View) {
                    View parentView = (View) parent;
                    // 父View的宽高
                    int parentW = parentView.getWidth();
                    int parentH = parentView.getHeight();

                    // 自身的宽高
                    int myW = v.getWidth();
                    int myH = v.getHeight();

                    // 自身3个边的坐标
                    int le = v.getLeft();
                    int to = v.getTop();
                    int ri = v.getRight();

                    // 记录可拖动的范围
                    minX = -(le - marginLeft);
                    maxX = parentW - ri - marginRight;
                    minY = -(to - marginTop);
                    maxY = parentH - to - myH - marginBottom;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                // move的x,y
                float moveX = event.getRawX();
                float moveY = event.getRawY();
                // 相对按下位置的偏移
                int newX = (int) (moveX - downX);
                int newY = (int) (moveY - downY);

                /*根据移动距离判断按钮是点击还是拖动
                 *1.当移动距离小于最小滑动距离则为点击
                 *2.当移动距离大于最小滑动距离则为拖动
                 */
                double distance = Math.sqrt((double) (newX * newX + newY * newY));

                // Motion inside the slop circle moves nothing, and lastX still advances, so that
                // distance is never applied to the view.
                if (distance > touchSlop) {
                    // 手指移动的时候，更新位置
                    moveView(v, moveX - lastX + v.getTranslationX(), moveY - lastY + v.getTranslationY());
                }

                lastX = moveX;
                lastY = moveY;
                break;
            case MotionEvent.ACTION_UP: {

                float upX = event.getRawX();
                float upY = event.getRawY();
                float dx = upX - downX;
                float dy = upY - downY;
                double dis = Math.sqrt((double) (dx * dx + dy * dy));
                //当移动距离小于最小滑动距离则为点击
                if (dis < touchSlop && (System.currentTimeMillis() - downTime) < ANIMATION_DURATION_MS) {
                    if (tapListener != null) {
                        tapListener.onTapped(v);
                    }
                } else {
                    float vX = 0;
                    if (velocityTracker != null) {
                        //当滑动距离大于最小滑动距离则为滑动
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        vX = velocityTracker.getXVelocity();
                    }

                    startX = v.getTranslationX();
                    startY = v.getTranslationY();
                    // Y target equals the current Y, so the snap is horizontal only.
                    targetY = (int) (v.getTranslationY());
                    // Goes left on a fast leftward fling, or when left of half of minX and not
                    // flung right fast; otherwise right. Example: minX -890, startX -500 < -445,
                    // vX 0 gives targetX -890.
                    if ((startX < minX / 2 && vX < MIN_FLING_VELOCITY_PX)
                            || vX < -MIN_FLING_VELOCITY_PX) {
                        targetX = minX;
                    } else {
                        targetX = maxX;
                    }

                    // 回弹到边界
                    settling = true;
                    startSettleAnimation();
                }

                // The tracker is recycled on every UP and obtained again on the next DOWN.
                stopVelocityTracking();
                break;
            }
            default:
                break;
        }
        // Consuming DOWN is what keeps the later MOVE and UP events coming to this listener.
        return true;
    }

    /**
     * Clamps both axes into the range from the last ACTION_DOWN before setting the translation.
     */
    private void moveView(View view, float x, float y) {
        if (view == null) {
            return;
        }

        x = Math.min(Math.max(x, minX), maxX);
        y = Math.min(Math.max(y, minY), maxY);

        view.setTranslationX(x);
        view.setTranslationY(y);
    }

    private View getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    // 开始滑动，开启速率检测
    private void startVelocityTracking() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.clear();
    }

    // 结束滑动，释放速率检测
    private void stopVelocityTracking() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Cancels the animation, clears the view reference, recycles the tracker and drops the tap
     * listener.
     */
    public void release() {
        if (settleAnimator != null && settleAnimator.isRunning()) {
            settleAnimator.cancel();
        }
        settleAnimator = null;

        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }

        stopVelocityTracking();

        tapListener = null;
    }


    public void setTapListener(OnTapListener listener) {
        this.tapListener = listener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Interpolated fraction; e.g. 0.5 with startX -300 and targetX -890 puts the view at -595.
        float fraction = animation.getAnimatedFraction();

        View view = getView();
        if (view != null) {
            moveView(view,
                    evaluator.evaluate(fraction, startX, targetX),
                    evaluator.evaluate(fraction, startY, targetY));
        }
    }

    /**
     * New margins take effect at the next ACTION_DOWN, where the limits are computed.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        this.marginLeft = left;
        this.marginTop = top;
        this.marginRight = right;
        this.marginBottom = bottom;
    }

    public interface OnTapListener {
        /**
         * Called on ACTION_UP with the touched view.
         */
        void onTapped(View view);
    }
}
