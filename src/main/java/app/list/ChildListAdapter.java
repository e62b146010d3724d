/*
 * Fills a ListView of children from ChildItem objects, reusing row views through a holder kept in
 * each view's tag. Each row shows the child's name and either the child's own icon as an oval or a
 * default member icon tinted with the primary color on a white background. The delete button gets
 * the row position as its tag; no click handler is set here.
 */
package app.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.sollator.family.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ChildListAdapter extends ArrayAdapter<ChildItem> {

    public Context context;

    public ChildListAdapter(Context context, int textViewResourceId, List<ChildItem> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildItem child = (ChildItem) getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.child_list_item, null);
            TextView nameView = (TextView) convertView.findViewById(R.id.child_list_item_name);
            RoundedImageView iconView = (RoundedImageView) convertView.findViewById(R.id.child_list_item_icon);
            Button deleteButton = (Button) convertView.findViewById(R.id.child_list_item_delete);
            // Starts the button with no click listener; this adapter only supplies the position
            // tag below.
            deleteButton.setOnClickListener(null);
            Object holder = new ChildViewHolder(nameView, iconView, deleteButton);
            convertView.setTag(holder);
        }
        Object holder = convertView.getTag();
        ChildViewHolder viewHolder;
        // A view whose tag is not a ChildViewHolder is returned unbound.
        if (holder instanceof ChildViewHolder) {
            viewHolder = (ChildViewHolder) holder;
        } else {
            viewHolder = null;
        }
        if (child != null && viewHolder != null) {
            if (viewHolder.nameView != null) {
                viewHolder.nameView.setText(child.name);
            }
            if (viewHolder.iconView != null) {
                if (child.icon != null) {
                    viewHolder.iconView.setImageDrawable(child.icon);
                    // Clearing the filter matters on reuse: a view that last showed the tinted
                    // default icon would otherwise tint this photo too.
                    viewHolder.iconView.clearColorFilter();
                    viewHolder.iconView.setOval(true);
                } else {
                    Drawable icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_default_member, null);
                    viewHolder.iconView.setImageDrawable(icon);
                    viewHolder.iconView.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null));
                    // Has the rounded view shape its background as well, so the white fill follows
                    // the oval.
                    viewHolder.iconView.mutateBackground(true);
                    viewHolder.iconView.setOval(true);
                    viewHolder.iconView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), android.R.color.white, null));                }
            }
            if (viewHolder.deleteButton != null) {
                // The tag is the position within this adapter and is rewritten on every bind, so
                // it stays correct when the view is recycled to another row.
                viewHolder.deleteButton.setTag(position);
            }
        }
        return convertView;
    }

    public static class ChildViewHolder {
        public final TextView nameView;

        public final RoundedImageView iconView;

        public final Button deleteButton;

        public ChildViewHolder(TextView nameView, RoundedImageView iconView, Button deleteButton) {
            this.nameView = nameView;
            this.iconView = iconView;
            this.deleteButton = deleteButton;
        }
    }
}
