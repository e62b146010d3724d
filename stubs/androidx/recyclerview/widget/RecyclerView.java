// Stand-in for androidx.recyclerview.widget.RecyclerView (AndroidX, not served by Maven Central):
// lays out a view for every item of its adapter in a LinearLayout, in the layout manager's
// orientation, and rebinds them when the adapter reports changes.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain LinearLayout, so the list never scrolls and every item keeps its own view; AndroidX
 * scrolls and recycles views that leave the screen.
 */
public class RecyclerView extends LinearLayout {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private Adapter adapter;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    ItemTouchHelper touchHelper;
    private float downX;
    private ViewHolder touched;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        setOrientation(layoutManager.orientation);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.mObservable.recyclerView = this;
        }
        // As on a layout pass: the items are read once the caller has finished setting up.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(this::rebuild);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
    }

    /**
     * Has no effect in this stub.
     */
    public void setHasFixedSize(boolean fixed) {
    }

    /** Builds a view for every item, binding each to its position. */
    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            holder.position = position;
            holder.itemView.setLayoutParams(new LayoutParams(holder));
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    public int getChildLayoutPosition(View child) {
        return child.getParent() == this ? indexOfChild(child) : -1;
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return position < getChildCount() ? ((LayoutParams) getChildAt(position).getLayoutParams()).holder : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        State state = new State(adapter == null ? 0 : adapter.getItemCount());
        for (ItemDecoration decoration : decorations) {
            // Only onDraw runs here; getItemOffsets is never called, so decorations add no
            // spacing, unlike AndroidX.
            decoration.onDraw(canvas, this, state);
        }
    }

    /** With an ItemTouchHelper attached, a horizontal drag over half an item's width swipes it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchHelper == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            touched = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
                    touched = ((LayoutParams) child.getLayoutParams()).holder;
                }
            }
            return false;
        }
        // A fixed 10 pixels starts the swipe here; AndroidX's ItemTouchHelper uses the touch slop
        // from ViewConfiguration.
        return touched != null && Math.abs(event.getX() - downX) > 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchHelper != null && touched != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            touchHelper.swiped(this, touched, event.getX() - downX);
            touched = null;
        }
        return touchHelper != null;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final AdapterDataObservable mObservable = new AdapterDataObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }

        public final void notifyItemChanged(int position) {
            mObservable.notifyChanged();
        }

        public final void notifyItemInserted(int position) {
            mObservable.notifyChanged();
        }

        public final void notifyItemRemoved(int position) {
            mObservable.notifyChanged();
        }

        public final void notifyItemRangeChanged(int start, int count) {
            mObservable.notifyChanged();
        }
    }

    public static class AdapterDataObservable {
        RecyclerView recyclerView;

        public void notifyChanged() {
            if (recyclerView != null) {
                // Every notify call lands here and rebuilds all items at once with new holders;
                // AndroidX applies changes on the next layout pass and rebinds only the items
                // named.
                recyclerView.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getLayoutPosition() {
            return position;
        }
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        final ViewHolder holder;

        LayoutParams(ViewHolder holder) {
            super(holder.itemView.getLayoutParams() != null ? holder.itemView.getLayoutParams()
                    : new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            this.holder = holder;
        }

        public int getViewAdapterPosition() {
            return holder.position;
        }
    }

    public static class LayoutManager {
        final int orientation;

        LayoutManager(int orientation) {
            this.orientation = orientation;
        }
    }

    public static class State {
        private final int itemCount;

        State(int itemCount) {
            this.itemCount = itemCount;
        }

        public int getItemCount() {
            return itemCount;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }
    }
}
