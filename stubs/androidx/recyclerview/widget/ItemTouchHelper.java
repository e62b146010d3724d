// Stand-in for androidx.recyclerview.widget.ItemTouchHelper: swipes an item of the RecyclerView
// it is attached to when the callback allows that direction. Shrunk callback names (g onMove,
// h onSwiped, i getSwipeDirs, f onChildDraw, d the swipe directions) are called through the real
// ones.
package androidx.recyclerview.widget;

import android.graphics.Canvas;

public class ItemTouchHelper {
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int START = 16;
    public static final int END = 32;

    private final SimpleCallback callback;

    public ItemTouchHelper(SimpleCallback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.touchHelper = this;
    }

    /** A drag of dx pixels on the holder's item ended: far enough towards an allowed side, it is swiped. */
    void swiped(RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dx) {
        int direction = dx < 0 ? START : END;
        int allowed = callback.getSwipeDirs(recyclerView, holder);
        boolean far = Math.abs(dx) >= holder.itemView.getWidth() / 2f;
        if (far && (allowed & (direction | (dx < 0 ? LEFT : RIGHT))) != 0) {
            callback.onSwiped(holder, direction);
        }
    }

    public abstract static class SimpleCallback {
        /** The swipe directions. */
        public final int d;
        public final int dragDirs;

        public SimpleCallback(int dragDirs, int swipeDirs) {
            this.dragDirs = dragDirs;
            this.d = swipeDirs;
        }

        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return i(recyclerView, viewHolder);
        }

        /** getSwipeDirs */
        public int i(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return d;
        }

        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return g(recyclerView, viewHolder, target);
        }

        /** onMove */
        public boolean g(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            h(viewHolder, direction);
        }

        /** onSwiped */
        public void h(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            f(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        /** onChildDraw */
        public void f(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }
    }
}
