/*
 * Lets the user delete rows of a notifications RecyclerView by swiping them toward the start edge.
 * getSwipeDirs limits swiping to rows the presenter marks selectable. onSwiped hands the row
 * position to a delete task run through BackgroundTask. onChildDraw paints a warning-coloured
 * strip and a delete icon in the space the moving row uncovers.
 */
package app.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import androidx.core.content.ContextCompat;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sollator.family.R;

import supervised.notifications.SupervisedNotificationsFragment;

import app.location.BackgroundTask;

/**
 * Swipe-to-delete handling for SupervisedNotificationsFragment. listener must be that fragment,
 * because it is cast to reach the fragment's presenter and adapter.
 */
public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

    public SwipeActionListener listener;
    public Drawable deleteIcon;
    public ColorDrawable background;

    public SwipeDeleteCallback(Context context,
                                   SwipeActionListener listener) {
        // Drag flags of 0 turn off moving rows; START means left in left-to-right layouts and
        // right in right-to-left ones.
        super(0, ItemTouchHelper.START);
        this.listener = listener;
        // The icon and background are created once here and reused for every frame of every swipe.
        deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete_white);
        background = new ColorDrawable(context.getResources().getColor(R.color.warning));
    }
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Drag is turned off in the constructor, so no move is ever accepted.
        return false;
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // getAdapterPosition returns NO_POSITION (-1) while the holder's position is pending,
        // which the check below rejects.
        int position = viewHolder.getAdapterPosition();
        // Returns non-zero only for a holder with a non-negative position that the presenter
        // lets be selected. Otherwise it returns 0.
        if (position >= 0 && ((SupervisedNotificationsFragment) listener).adapterPresenter.isItemSelectable(viewHolder.getAdapterPosition())) {
            return super.getSwipeDirs(recyclerView, viewHolder);
        }
        return 0;
    }

    /**
     * Has no methods; it only types the constructor argument, which the callbacks cast back to the
     * fragment.
     */
    public interface SwipeActionListener {

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read when this runs and passed to the task along with the presenter
        // and adapter.
        int position = viewHolder.getAdapterPosition();
        SupervisedNotificationsFragment fragment = (SupervisedNotificationsFragment) listener;
        new BackgroundTask().execute(
                new SupervisedNotificationsFragment.DeleteNotificationTask(position, fragment.adapterPresenter, fragment.adapter));
    }
    @Override
    public void onChildDraw(Canvas c,
                          RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder,
                          float dX, float dY,
                          int actionState, boolean isCurrentlyActive) {
        // The superclass call moves the row by dX; the strip and icon are then drawn on the same
        // canvas behind it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;
        // Centres the icon vertically and uses the same gap from the right edge. For example, a
        // 100 px row with a 24 px icon gives a 38 px margin, so the icon spans from row top + 38
        // to row top + 62.
        int iconMargin = (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + deleteIcon.getIntrinsicHeight();

        // dX is negative when the row moves left. The icon stays at a fixed spot near the right
        // edge while the strip grows from the right edge by the swipe distance; for dX = -150 on a
        // row whose right edge is 1080, the strip spans 930 to 1080.
        if (dX < 0) { // Swiping to the left
            int iconLeft = itemView.getRight() - iconMargin - deleteIcon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMargin;
            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            background.setBounds(itemView.getRight() + (int) dX,
                    itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else {
            // For a zero or rightward offset only the background is collapsed to an empty
            // rectangle; the icon is still drawn with whatever bounds it last had.
            background.setBounds(0, 0, 0, 0);
        }
        background.draw(c);
        deleteIcon.draw(c);
    }
}
