/*
 * Exercises the welcome screen: its paged carousel, the indicator buttons that jump between pages,
 * the timer that advances pages by itself, and the two buttons that open the access mode step.
 * Each test builds WelcomeActivity and uses start to drain the main looper so the welcome fragment
 * is attached before it is fetched from the container. Time is moved with idleFor, which advances
 * the looper's clock and runs whatever became due, so the auto-scroll timer can be tested without
 * real waiting.
 */
package app.family.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sollator.activity.WelcomeActivity;
import com.sollator.family.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeCarouselTest {

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static WelcomeFragment start(WelcomeActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // Uses the framework FragmentManager to find whatever the container holds.
        return (WelcomeFragment) activity.getFragmentManager().findFragmentById(R.id.welcome_activity_container);
    }

    @Test
    public void carouselPagesByIndicatorsAndByItself() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        WelcomeFragment welcome = start(activity);
        // The fourth indicator starts hidden.
        assertEquals(View.GONE, welcome.fourthIndexButton.getVisibility());
        TextView first = activity.findViewById(R.id.welcome_wizzard_description1_tv);
        assertEquals(activity.getString(R.string.protect_the_ones_you_love), first.getText().toString());

        // An indicator click jumps straight to its page, index 2 for the third, and moves the
        // selection to that indicator.
        welcome.thirdIndexButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, welcome.welcomePager.getCurrentItem());
        assertTrue(welcome.thirdIndexButton.isSelected());
        assertFalse(welcome.firstIndexButton.isSelected());
        // Looked up again after paging, so the text is read from the view found now.
        first = activity.findViewById(R.id.welcome_wizzard_description1_tv);
        assertEquals(activity.getString(R.string.help_time_spent), first.getText().toString());

        // Jumping back to the first page and letting 6500 ms pass lets the timer move on by
        // exactly one page.
        welcome.firstIndexButton.performClick();
        idleFor(6500);
        assertEquals(1, welcome.welcomePager.getCurrentItem());
        assertTrue(welcome.secondIndexButton.isSelected());
    }

    @Test
    public void dragResetsTheAutoScrollTimer() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        WelcomeFragment welcome = start(activity);
        // At 4000 ms a 40 px drag, x 100 to 140, restarts the countdown; 3000 ms later, 7000 ms
        // since start, the page is still 0, and by 6500 ms after the drag it has moved to 1.
        idleFor(4000);
        long now = SystemClock.uptimeMillis();
        welcome.welcomePager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        welcome.welcomePager.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 140, 100, 0));
        welcome.welcomePager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 140, 100, 0));
        idleFor(3000);
        assertEquals(0, welcome.welcomePager.getCurrentItem());
        idleFor(3500);
        assertEquals(1, welcome.welcomePager.getCurrentItem());
    }

    @Test
    public void getStartedAndSignInOpenAccessModes() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        start(activity);
        activity.findViewById(R.id.welcome_start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AccessModeFragment access = (AccessModeFragment) activity.getFragmentManager().findFragmentById(R.id.welcome_activity_container);
        assertEquals(1, access.getArguments().getInt("extra_access_mode"));
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());

        // Popping the back stack returns to the welcome fragment, so the sign-in button is there
        // to click.
        activity.getFragmentManager().popBackStackImmediate();
        activity.findViewById(R.id.welcome_signin_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        access = (AccessModeFragment) activity.getFragmentManager().findFragmentById(R.id.welcome_activity_container);
        // Get started passes access mode 1 and sign in passes 0, in the argument
        // extra_access_mode.
        assertEquals(0, access.getArguments().getInt("extra_access_mode"));
        // The transaction is added to the back stack under AccessModeFragment.TAG.
        assertEquals(AccessModeFragment.TAG, activity.getFragmentManager().getBackStackEntryAt(0).getName());
    }
}
