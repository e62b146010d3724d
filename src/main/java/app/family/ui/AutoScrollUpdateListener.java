package app.family.ui;

import android.animation.ValueAnimator;

/**
 * Turns animator values into pager drag steps.
 */
public class AutoScrollUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final WelcomeFragment fragment;
    public int lastValue;
    public final boolean reverse;

    public AutoScrollUpdateListener(WelcomeFragment fragment, boolean reverse) {
        this.fragment = fragment;
        this.reverse = reverse;
        // Starts at 0 to match the animator's start value; one instance per animation.
        lastValue = 0;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Values are cumulative offsets from 0, so movement is the difference between frames. For
        // example, 0, 120, 300 gives steps of 120 and 180.
        final int newValue = (Integer) animation.getAnimatedValue();
        int delta = newValue - lastValue;
        lastValue = newValue;

        // Begin a fake drag unless the pager is already being dragged
        boolean started = fragment.welcomePager.beginFakeDrag();

        // Moves only in an update where the fake drag began; while a touch drags the pager, updates
        // are skipped. reverse negates each step.
        if (started) {
            fragment.welcomePager.fakeDragBy(delta * (reverse ? -1 : 1));
        }

    }

}
