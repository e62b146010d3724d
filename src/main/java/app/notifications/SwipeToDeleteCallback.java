/*
 * Lets the user swipe a notification row toward the start edge to delete it, drawing a
 * warning-colored background and a delete icon behind the row while it moves. Moves are refused,
 * and getSwipeDirs turns off swiping for pinned rows, section headers and rows without an adapter
 * position. A completed swipe removes the item from the adapter at once and deletes its database
 * row through DeleteNotificationTask on a BackgroundTask.
 */
package app.notifications;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sollator.family.R;

import app.list.NotificationAdapter;
import app.location.BackgroundTask;
import app.notice.ContentItem;
import app.view.ItemType;

/**
 * Swipe to the start deletes a notification.
 */
public
class SwipeToDeleteCallback
extends ItemTouchHelper.SimpleCallback{

  public
  NotificationAdapter adapter;

  public
  Drawable icon;
  public
  ColorDrawable background;

  public
  SwipeToDeleteCallback(Context context, NotificationAdapter adapter){

    // A drag flag of 0 turns off dragging, and START allows swipes toward the start edge only.
    super(0, ItemTouchHelper.START);

    this.adapter = adapter;

    // The icon and background are created once here, and onChildDraw only changes their bounds.
    icon = ContextCompat.getDrawable(context, R.drawable.ic_delete_white);

    background = new ColorDrawable(context.getResources().getColor(R.color.warning));
  }

  @Override
  public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive){
    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

    View itemView = viewHolder.itemView;

    // the icon is centered vertically, with the same margin to the right edge
    int iconMargin = (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
    int itemTop = itemView.getTop();
    // Same as iconMargin plus the row's top. Example: a 72 px row with a 24 px icon gives margin
    // 24, so the icon spans top+24 to top+48.
    int iconTop = (itemView.getHeight() - icon.getIntrinsicHeight()) / 2 + itemTop;
    int iconBottom = icon.getIntrinsicHeight() + iconTop;

    // A negative dX means the row has moved left. Example: with right at 1080 and dX at -200, the
    // background covers 880 to 1080.
    if(dX < 0F){
      int iconLeft = itemView.getRight() - iconMargin - icon.getIntrinsicWidth();
      int iconRight = itemView.getRight() - iconMargin;
      icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
      background.setBounds(itemView.getRight() + (int) dX - 0, itemView.getTop(), itemView.getRight(), itemView.getBottom());
    }
    else{
      // When there is no offset or the offset is rightward, the background gets empty bounds and
      // so draws nothing.
      background.setBounds(0, 0, 0, 0);
    }

    background.draw(c);
    icon.draw(c);
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction){
    int position = viewHolder.getAdapterPosition();
    NotificationAdapter adapter = this.adapter;
    // The row is removed from the list first so the UI updates at once. The database delete
    // follows in the background.
    // NO_POSITION (-1) while the adapter has pending updates removes nothing.
    if(position >= 0 && adapter.items.size() > position){
      ContentItem item = adapter.items.get(position);
      adapter.items.remove(position);
      adapter.notifyItemRemoved(position);
      // The cast holds because NotificationsFragment.onCreateView passes itself as the adapter's
      // callback.
      NotificationsFragment fragment = (NotificationsFragment) adapter.callback;
      fragment.updateEmptyView();
      // The id is read before the task starts, because the item is no longer in the adapter by
      // then.
      long notificationId = item.notificationId;
      new BackgroundTask().execute(new DeleteNotificationTask(fragment, notificationId));
    }
  }

  @Override
  public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder){
    int position = viewHolder.getAdapterPosition();
    boolean swipeable = true;
    // NO_POSITION (-1) goes to the else branch and blocks the swipe.
    if(position >= 0){
      ContentItem item = adapter.items.get(viewHolder.getAdapterPosition());
      // pinned items and section headers cannot be swiped
      if(item.pinned || item.type == ItemType.SECTION){
        swipeable = false;
      }
    }
    else{
      swipeable = false;
    }
    // super returns the START direction given to the constructor, while 0 blocks swiping for this
    // row.
    return swipeable ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target){
    // Drag is turned off in the constructor, so no move is ever accepted.
    return false;
  }

}
