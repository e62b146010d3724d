package app.family.ui;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import androidx.viewpager.widget.ViewPager;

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
        boolean started = false;
        if (!fragment.welcomePager.H) {
            fragment.welcomePager.W = true;
            fragment.welcomePager.setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
            fragment.welcomePager.M = 0;
            fragment.welcomePager.O = 0;
            if (fragment.welcomePager.R == null) {
                fragment.welcomePager.R = VelocityTracker.obtain();
            } else {
                fragment.welcomePager.R.clear();
            }
            final long time = SystemClock.uptimeMillis();
            final MotionEvent ev = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0);
            fragment.welcomePager.R.addMovement(ev);
            // obtain() hands out a pooled event, so it is recycled once the tracker has it.
            ev.recycle();
            fragment.welcomePager.a0 = time;
            started = true;
        }

        // Moves only in an update where the welcomePager.H check passed; while H is true, updates
        // are skipped. reverse negates each step.
        if (started) {
            fragment.welcomePager.j(delta * (reverse ? -1 : 1));
        }

    }

}
