// Stand-in for androidx.viewpager.widget.ViewPager (AndroidX ViewPager, not served by Maven
// Central): shows the current page's fragment in itself, moves by drags and fake drags, and
// tells its listeners. Shrunk member names are those the code calls.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.fragment.app.e0_2;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    /** fake dragging */
    public boolean W;
    /** being dragged by a touch */
    public boolean H;
    /** last and initial motion x */
    public float M;
    public float O;
    /** velocity tracker */
    public VelocityTracker R;
    /** fake drag start time */
    public long a0;

    public e0_2 adapter;
    public j_2 pageTransformer;
    public final List<i> listeners = new ArrayList<>();
    private int currentItem;
    private int shownItem = -1;
    private Object shownPage;
    private int scrollState;
    private float fakeDragOffset;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(e0_2 adapter) {
        this.adapter = adapter;
        currentItem = 0;
        shownItem = -1;
        adapter.observer = () -> {
            currentItem = Math.max(0, Math.min(currentItem, adapter.c() - 1));
            shownItem = -1;
            showPage();
        };
        showPage();
    }

    public e0_2 getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.c() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.c() - 1));
        if (item == currentItem) {
            return;
        }
        currentItem = item;
        showPage();
        for (i listener : new ArrayList<>(listeners)) {
            listener.c(item);
        }
    }

    /** Puts the current page's fragment into this view once the view is in its fragment's tree. */
    private void showPage() {
        final e0_2 pages = adapter;
        final int item = currentItem;
        post(new Runnable() {
            @Override
            public void run() {
                if (pages != adapter || item != currentItem || item == shownItem || pages.manager.manager.isDestroyed()) {
                    return;
                }
                if (shownPage != null) {
                    pages.a(ViewPager.this, shownItem, shownPage);
                }
                shownPage = pages.f(ViewPager.this, item);
                shownItem = item;
            }
        });
    }

    /** addOnPageChangeListener */
    public void b(i listener) {
        listeners.add(listener);
    }

    /** setPageTransformer */
    public void A(boolean reverseDrawingOrder, j_2 transformer) {
        pageTransformer = transformer;
    }

    public void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        for (i listener : new ArrayList<>(listeners)) {
            listener.b(state);
        }
    }

    /** fakeDragBy */
    public void j(float offset) {
        fakeDragOffset += offset;
        M += offset;
    }

    /** endFakeDrag: a drag over half the page moves to the next one. */
    public void i() {
        W = false;
        if (getWidth() > 0 && Math.abs(fakeDragOffset) >= getWidth() / 2f) {
            setCurrentItem(currentItem + 1);
        }
        fakeDragOffset = 0;
        setScrollState(SCROLL_STATE_IDLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        onTouchEvent(event);
        return H;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                O = x;
                M = x;
                break;
            case MotionEvent.ACTION_MOVE:
                M = x;
                if (!H && Math.abs(x - O) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    H = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (H) {
                    H = false;
                    float moved = x - O;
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

    /** OnPageChangeListener */
    public interface i {
        /** onPageScrolled */
        void a(int position, float positionOffset, int positionOffsetPixels);

        /** onPageScrollStateChanged */
        void b(int state);

        /** onPageSelected */
        void c(int position);
    }

    /** SimpleOnPageChangeListener */
    public static class l_2 implements i {
        @Override
        public void a(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void b(int state) {
        }

        @Override
        public void c(int position) {
        }
    }

    /** PageTransformer */
    public interface j_2 {
    }
}
