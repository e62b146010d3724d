// Stand-in for androidx.recyclerview.widget.ItemTouchHelper: swipes an item of the RecyclerView
// it is attached to when the callback allows that direction.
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
        // Always START or END, with left taken as start; AndroidX reports LEFT or RIGHT when the
        // callback allowed those.
        int direction = dx < 0 ? START : END;
        int allowed = callback.getSwipeDirs(recyclerView, holder);
        // Distance alone decides here; AndroidX also swipes on a fast fling.
        boolean far = Math.abs(dx) >= holder.itemView.getWidth() / 2f;
        if (far && (allowed & (direction | (dx < 0 ? LEFT : RIGHT))) != 0) {
            callback.onSwiped(holder, direction);
        }
    }

    public abstract static class SimpleCallback {
        private final int mDefaultSwipeDirs;
        public final int dragDirs;

        public SimpleCallback(int dragDirs, int swipeDirs) {
            this.dragDirs = dragDirs;
            this.mDefaultSwipeDirs = swipeDirs;
        }

        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return mDefaultSwipeDirs;
        }

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }
    }
}
