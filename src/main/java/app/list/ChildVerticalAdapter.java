/*
 * Shows children as icon-and-name cells in a RecyclerView built from IconSource entries. A cell
 * draws decoded image bytes as an oval when present, else a resource icon tinted with the primary
 * color on white. Tapping the icon or the name maps the cell's position into the hosting
 * AdminActivity's item list by adding a section offset, then selects that child there.
 */
package app.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sollator.activity.AdminActivity;
import com.sollator.family.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import app.location.AppUtils;

public class ChildVerticalAdapter extends RecyclerView.Adapter {

    public static class ChildVerticalViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public RoundedImageView iconView;

        public TextView nameView;
        
        /**
         * Set on every bind so the click handler knows which cell it belongs to.
         */
        public int position;
        
        /**
         * Has no methods; the click handler is cast to AdminActivity, so any listener given must
         * be one.
         */
        public interface ItemClickListener {
        }

        public ItemClickListener clickHandler;

        public ChildVerticalViewHolder(LinearLayout view, ItemClickListener clickListener) {
            super(view);

            iconView = (RoundedImageView) view.findViewById(R.id.child_vertical_item_image);
            nameView = (TextView) view.findViewById(R.id.child_vertical_item_textview);

            iconView.setOnClickListener(this);
            nameView.setOnClickListener(this);

            this.clickHandler = clickListener;
        }

        @Override
        public void onClick(View view) {
            if (clickHandler != null) {
                AdminActivity handler = ((AdminActivity)clickHandler);
                int child = (int)position;
                // Offsets into the activity's item list; with cell position 1 and an offset of 3,
                // item 4's childId is selected.
                child += handler.getSectionOffset(2);
                handler.selectChild(handler.itemAdapter.items.get(child).childId, true);
            }
        }
    }

    public Context context;

    public List<IconSource> items;

    /**
     * Read when each holder is created, so it must be set before the list creates holders; holders
     * made while it is null ignore clicks.
     */
    public ChildVerticalViewHolder.ItemClickListener clickListener;

    public ChildVerticalAdapter(Context context, List<IconSource> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ChildVerticalViewHolder holder = (ChildVerticalViewHolder)viewHolder;
        if (items.get(position).iconBytes != null) {
            // Bytes are decoded again on every bind; no decoded drawable is kept.
            Drawable icon = AppUtils.decodeDrawable(context, items.get(position).iconBytes);
            holder.iconView.setImageDrawable(icon);
            holder.iconView.clearColorFilter();
            holder.iconView.setOval(true);
        } else {
            holder.iconView.setImageResource(items.get(position).iconResId);
            // Both branches set the image and the tint so a recycled holder does not keep the
            // previous cell's look.
            holder.iconView.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null));
            holder.iconView.mutateBackground(true);
            holder.iconView.setOval(true);
            holder.iconView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), android.R.color.white, null));
        }
        holder.nameView.setText(items.get(position).label);
        holder.position = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.child_vertical_item, parent, false);
        ChildVerticalViewHolder holder = new ChildVerticalViewHolder(view, clickListener);

        return holder;
    }
}
