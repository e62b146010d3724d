// Stand-in for androidx.recyclerview.widget.LinearLayoutManager: the orientation of the list.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // reverseLayout is ignored here, unlike AndroidX.
        super(orientation);
    }

    public LinearLayoutManager(Context context) {
        super(VERTICAL);
    }
}
