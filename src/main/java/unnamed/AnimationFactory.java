package unnamed;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * The enter and exit animations of the SDK's animated dialogs: a fade with a scale about the
 * centre, in 300 ms and out 200 ms.
 */
public final class AnimationFactory {

    private static final long IN_DURATION = 300L;
    private static final long OUT_DURATION = 200L;

    private AnimationFactory() {
    }

    public static AnimationSet createInAnimation(Context context) {
        // True shares one interpolator across the fade and the scale.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        // Pivots at 0.5 of the view itself, so it grows from 80% about its centre.
        set.addAnimation(new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(IN_DURATION);
        return set;
    }

    public static AnimationSet createOutAnimation(Context context) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.addAnimation(new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.setInterpolator(new AccelerateInterpolator());
        set.setDuration(OUT_DURATION);
        // Keeps the end state, invisible and at 80%, so the view does not flash back before it is
        // removed.
        set.setFillAfter(true);
        return set;
    }
}
