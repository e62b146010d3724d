package app.family.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;

import androidx.viewpager.widget.ViewPager;

import app.panels.PanelPagerAdapter;
import com.sollator.family.R;

/**
 * Welcome pager with four indicator buttons and an auto-scroll that starts every 5 seconds.
 */
public class WelcomeFragment extends ScreenTrackingFragment {

    public interface WelcomeListener {
        void onGetStartedClick();

        void onSignInClick();
    }

    /**
     * selectIndicator maps START_INDEX through START_INDEX + 3 onto the four buttons, so changing
     * it shifts every mapping.
     */
    public static final int START_INDEX = 0;

    public ViewPager welcomePager;
    public FragmentStatePagerAdapter pagerAdapter;

    public Button firstIndexButton;
    public Button secondIndexButton;
    public Button thirdIndexButton;
    public Button fourthIndexButton;

    public WelcomeListener listener;
    public ValueAnimator autoScrollAnimator;

    public Handler handler;

    public final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Animates the pager's width minus its right padding over 1000 ms. For a width of 1080
            // and a padding of 0, that is 1080 pixels. A new animator is built on every run.
            autoScrollAnimator = ValueAnimator.ofInt(
                    0,
                    welcomePager.getWidth() - welcomePager.getPaddingRight());
            autoScrollAnimator.addListener(new AutoScrollAnimatorListener(WelcomeFragment.this));
            autoScrollAnimator.setInterpolator(new AccelerateInterpolator());
            autoScrollAnimator.addUpdateListener(
                    new AutoScrollUpdateListener(WelcomeFragment.this, false));
            autoScrollAnimator.setDuration(1000);
            autoScrollAnimator.start();
        }
    };

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Only Activity contexts are checked; any other context leaves listener unset.
        if (activity instanceof Activity) {
            try {
                listener = (WelcomeListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(
                        activity.toString() + " must implement OnWelcomeListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_welcome, container, false);

        // Adapter for welcome panels:
        pagerAdapter = new PanelPagerAdapter(getSupportChildFragmentManager());

        welcomePager = (ViewPager) v.findViewById(R.id.welcome_pager_vp);
        welcomePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag that is not a fake drag resets the auto-scroll timer. The update listener
                // begins its fake drag before it moves, so its own drags do not reset it.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (!welcomePager.isFakeDragging()) {
                        stopAutoScroll(WelcomeFragment.this);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        welcomePager.setAdapter(pagerAdapter);
        welcomePager.setPageTransformer(false, new PageChangeStub());

        Button startButton = (Button) v.findViewById(R.id.welcome_start_button);
        firstIndexButton = (Button) v.findViewById(R.id.welcome_index_first_b);
        secondIndexButton = (Button) v.findViewById(R.id.welcome_index_second_b);
        thirdIndexButton = (Button) v.findViewById(R.id.welcome_index_third_b);
        fourthIndexButton = (Button) v.findViewById(R.id.welcome_index_fourth_b);
        // Hidden but still wired, and selectIndicator still handles index 3.
        fourthIndexButton.setVisibility(View.GONE);

        // setElevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            firstIndexButton.setElevation(0);
            secondIndexButton.setElevation(0);
            thirdIndexButton.setElevation(0);
            fourthIndexButton.setElevation(0);
        }

        firstIndexButton.setOnClickListener(new GoToPageOneClick(this));
        secondIndexButton.setOnClickListener(new GoToPageTwoClick(this));
        thirdIndexButton.setOnClickListener(new GoToPageThreeClick(this));
        fourthIndexButton.setOnClickListener(new GoToPageFourClick(this));
        firstIndexButton.setSelected(true);
        secondIndexButton.setSelected(false);
        thirdIndexButton.setSelected(false);
        fourthIndexButton.setSelected(false);

        welcomePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                selectIndicator(index);
            }

        });

        // handler is created here; the stop, schedule and teardown paths dereference it and must
        // run after the view is built.
        handler = new Handler();

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGetStartedClick();
            }
        });

        TextView signInButton = (TextView) v.findViewById(R.id.welcome_signin_button);
        String signIn = getString(R.string.sign_in);
        String have = getString(R.string.have_account_sign_in) + " " + signIn;
        SpannableString makeMeUnderline = new SpannableString(have);
        // The spans cover the last signIn.length() characters. For example, a 20-character lead
        // plus a space plus a 7-character sign-in gives 28 characters, with the spans covering 21
        // to 28.
        makeMeUnderline.setSpan(new UnderlineSpan(),
                makeMeUnderline.length() - signIn.length(),
                makeMeUnderline.length(), 0);
        makeMeUnderline.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                R.color.colorAccent)),
                makeMeUnderline.length() - signIn.length(),
                makeMeUnderline.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        signInButton.setText(makeMeUnderline);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSignInClick();
            }
        });
        signInButton.setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    public void onPause() {
        // Cancelling notifies the animator listener, which posts the runnable again.
        // removeCallbacks then clears every pending post, so nothing restarts.
        if (autoScrollAnimator != null) {
            autoScrollAnimator.cancel();
        }
        handler.removeCallbacks(autoScrollRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs the indicator with the pager before restarting the timer.
        selectIndicator(welcomePager.getCurrentItem());
        scheduleAutoScroll();
    }

    public final void selectIndicator(int index) {

        // Any index outside START_INDEX to START_INDEX + 3 leaves the current selection unchanged.
        if (index == START_INDEX) {
            firstIndexButton.setSelected(true);
            secondIndexButton.setSelected(false);
            thirdIndexButton.setSelected(false);
            fourthIndexButton.setSelected(false);
        } else if (index == START_INDEX + 1) {
            firstIndexButton.setSelected(false);
            secondIndexButton.setSelected(true);
            thirdIndexButton.setSelected(false);
            fourthIndexButton.setSelected(false);
        } else if (index == START_INDEX + 2) {
            firstIndexButton.setSelected(false);
            secondIndexButton.setSelected(false);
            thirdIndexButton.setSelected(true);
            fourthIndexButton.setSelected(false);
        } else if (index == START_INDEX + 3) {
            firstIndexButton.setSelected(false);
            secondIndexButton.setSelected(false);
            thirdIndexButton.setSelected(false);
            fourthIndexButton.setSelected(true);
        }

    }

    public class PageChangeStub implements ViewPager.PageTransformer {
    }

    /**
     * Postpones rather than stops auto-scroll. The cancel, then remove, then schedule order leaves
     * exactly one pending post, even though the cancel callbacks post their own.
     */
    public static void stopAutoScroll(WelcomeFragment fragment) {
        if (fragment.autoScrollAnimator != null) {
            fragment.autoScrollAnimator.cancel();
        }
        fragment.handler.removeCallbacks(fragment.autoScrollRunnable);
        fragment.scheduleAutoScroll();
    }

    /**
     * Each call adds another pending post, so callers remove the earlier posts first where needed.
     */
    public final void scheduleAutoScroll() {
        handler.postDelayed(autoScrollRunnable, 5000);
    }

    @Override
    public String getScreenName() {
        return "WelcomeFragment";
    }
}
