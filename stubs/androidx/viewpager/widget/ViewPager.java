// Stand-in for androidx.viewpager.widget.ViewPager (AndroidX ViewPager, not served by Maven
// Central): shows the current page's fragment in itself, moves by drags and fake drags, and
// tells its listeners.
package androidx.viewpager.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private boolean mFakeDragging;
    private boolean mIsBeingDragged;
    private float mLastMotionX;
    private float mInitialMotionX;
    private VelocityTracker mVelocityTracker;
    private long mFakeDragBeginTime;

    public FragmentStatePagerAdapter adapter;
    /**
     * Kept but never applied to pages here, unlike AndroidX, which calls it while scrolling.
     */
    public PageTransformer pageTransformer;
    public final List<OnPageChangeListener> listeners = new ArrayList<>();
    private int currentItem;
    private int shownItem = -1;
    private Object shownPage;
    private int scrollState;
    private float fakeDragOffset;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentStatePagerAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        shownItem = -1;
        adapter.observer = () -> {
            currentItem = Math.max(0, Math.min(currentItem, adapter.getCount() - 1));
            shownItem = -1;
            showPage();
        };
        showPage();
    }

    public FragmentStatePagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem) {
            return;
        }
        currentItem = item;
        showPage();
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(item);
        }
    }

    /** Puts the current page's fragment into this view once the view is in its fragment's tree. */
    private void showPage() {
        final FragmentStatePagerAdapter pages = adapter;
        final int item = currentItem;
        // Only the current page's fragment exists here; AndroidX also keeps neighbouring pages up
        // to the offscreen limit.
        post(new Runnable() {
            @Override
            public void run() {
                if (pages != adapter || item != currentItem || item == shownItem || pages.manager.manager.isDestroyed()) {
                    return;
                }
                if (shownPage != null) {
                    pages.destroyItem(ViewPager.this, shownItem, shownPage);
                }
                shownPage = pages.instantiateItem(ViewPager.this, item);
                shownItem = item;
            }
        });
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        pageTransformer = transformer;
    }

    public void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /** Starts a drag that code moves, unless a touch is dragging the pager. */
    public boolean beginFakeDrag() {
        if (mIsBeingDragged) {
            return false;
        }
        mFakeDragging = true;
        setScrollState(SCROLL_STATE_DRAGGING);
        mInitialMotionX = mLastMotionX = 0;
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
        final long time = SystemClock.uptimeMillis();
        final MotionEvent ev = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0);
        mVelocityTracker.addMovement(ev);
        ev.recycle();
        mFakeDragBeginTime = time;
        return true;
    }

    public boolean isFakeDragging() {
        return mFakeDragging;
    }

    public void fakeDragBy(float offset) {
        // Only adds up the offset: no page moves, onPageScrolled is never called, and unlike
        // AndroidX nothing is thrown without beginFakeDrag.
        fakeDragOffset += offset;
        mLastMotionX += offset;
    }

    /** A fake drag over half the page moves to the next one. */
    public void endFakeDrag() {
        mFakeDragging = false;
        if (getWidth() > 0 && Math.abs(fakeDragOffset) >= getWidth() / 2f) {
            // Always forward, whatever the drag's sign; AndroidX picks the page from offset and
            // velocity and may go back.
            setCurrentItem(currentItem + 1);
        }
        fakeDragOffset = 0;
        // Goes straight to idle; AndroidX settles the page first, in a settling state.
        setScrollState(SCROLL_STATE_IDLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        onTouchEvent(event);
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = x;
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastMotionX = x;
                if (!mIsBeingDragged && Math.abs(x - mInitialMotionX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mIsBeingDragged = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    float moved = x - mInitialMotionX;
                    // Only distance counts here; AndroidX also weighs fling velocity.
                    if (Math.abs(moved) > getWidth() / 3f) {
                        setCurrentItem(currentItem + (moved < 0 ? 1 : -1));
                    }
                    setScrollState(SCROLL_STATE_IDLE);
                }
                break;
            default:
                break;
        }
        return true;
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);

        void onPageSelected(int position);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

    public interface PageTransformer {
    }
}
