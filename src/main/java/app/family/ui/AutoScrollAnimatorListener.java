package app.family.ui;

import android.animation.Animator;
import android.os.Handler;

/**
 * Chains welcome auto-scroll runs: each finished or cancelled animation schedules the next one.
 */
public class AutoScrollAnimatorListener implements Animator.AnimatorListener {

    public final WelcomeFragment fragment;

    public AutoScrollAnimatorListener(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // endFakeDrag is called only while the pager is fake dragging. The update listener starts
        // that drag for its steps.
        if (fragment.welcomePager.isFakeDragging()) {
            fragment.welcomePager.endFakeDrag();
        }
        fragment.scheduleAutoScroll();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (fragment.welcomePager.isFakeDragging()) {
            fragment.welcomePager.endFakeDrag();
        }
        fragment.scheduleAutoScroll();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The indicator moves to the next page 350 ms into the one-second animation. This happens
        // only while current is below the pager's child count minus one.
        final int current = fragment.welcomePager.getCurrentItem();
        if (current < fragment.welcomePager.getChildCount() - 1) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.selectIndicator(current + 1);
                }
            }, 350);

        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

}
