/*
 * Binds app entries to list rows showing icon, name, an optional extra line and a lock icon whose
 * look depends on the adapter's selectionMode and each item's locked and scheduled flags. Rows
 * carry their holder under the keyed tag application_list_holder_tag, and each bind also stamps
 * the lock view with the row position under application_list_position_tag, so the position can be
 * read back from the lock view alone. selectionMode is a public flag read at bind time, so
 * changing it takes effect only once rows are rebound.
 */
package app.list;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollator.family.R;

import androidx.core.content.ContextCompat;

import java.util.List;

public class ApplicationListAdapter extends ArrayAdapter<ApplicationInfo2> {

    public static class ApplicationViewHolder {
        public final ImageView iconView;
        public final TextView  nameView;
        public final TextView extraInfoView;
        public final ImageView lockView;

        public ApplicationViewHolder(ImageView iconView, TextView nameView, TextView extraInfoView, ImageView lockView, LinearLayout selectionCircle) {
            this.iconView = iconView;
            this.nameView = nameView;
            this.lockView = lockView;
            this.extraInfoView = extraInfoView;
        }
    }

    /**
     * The same context handed to the superclass; binding uses it to resolve color resources.
     */
    public Context context;

    public boolean selectionMode = false;

    public ApplicationListAdapter(Context context, int resource, List<ApplicationInfo2> objects) {

        super(context, resource, objects);

        this.context = context;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ApplicationInfo2 item = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from( getContext() ).inflate( R.layout.application_list_item, null );
            convertView.setFocusable( false );

            ImageView iconView              = (ImageView) convertView.findViewById( R.id.application_list_item_icon );
            iconView.setFocusable( false );

            TextView nameView               = (TextView) convertView.findViewById( R.id.application_list_item_name );
            nameView.setFocusable( false );

            ImageView lockView              = (ImageView) convertView.findViewById( R.id.application_list_item_lock );
            LinearLayout selectionCircle    = (LinearLayout) convertView.findViewById( R.id.application_list_item_ll );

            TextView extraInfoView          = (TextView) convertView.findViewById( R.id.application_list_item_extrainfo );

            ApplicationViewHolder holder    = new ApplicationViewHolder(iconView, nameView, extraInfoView, lockView, selectionCircle);

            convertView.setTag( R.id.application_list_holder_tag, holder );
        }

        final Object tag                    = convertView.getTag( R.id.application_list_holder_tag );
        final ApplicationViewHolder holder  = tag instanceof ApplicationViewHolder ? (ApplicationViewHolder) tag : null;

        if (item != null && holder != null) {

            if (holder.iconView != null) {
                holder.iconView.setImageDrawable( item.icon );
            }

            if (holder.nameView != null) {
                holder.nameView.setText( item.name );
            }

            if (holder.lockView != null) {

                // The position tag is refreshed on every bind because a recycled lock view may
                // still hold another row's position.
                holder.lockView.setTag(R.id.application_list_position_tag, position);

                // In selection mode every row's lock is selected and tinted with the warning
                // color, whatever the item's flags; the image resource is not set here, so it
                // stays as the row's last bind left it.
                if (selectionMode) {
                    holder.lockView.setSelected(true);
                    holder.lockView.setColorFilter(ContextCompat.getColor(context, R.color.warning));

                } else {
                    // Locked items show lock_checkbox selected; the color filter is cleared first
                    // so a tint from a scheduled or selection-mode bind doesn't carry over, and
                    // below Lollipop the warning tint is put back.
                    if (item.locked) {
                        holder.lockView.clearColorFilter();
                        holder.lockView.setImageResource(R.drawable.lock_checkbox);
                        holder.lockView.setSelected(item.locked);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            holder.lockView.setColorFilter(ContextCompat.getColor(context, R.color.warning));
                        }
                    } else if (item.scheduled) {
                        // Scheduled but unlocked items swap in scheduled_lock with a warning tint;
                        // the selected state is left as the previous bind set it.
                        holder.lockView.setImageResource(R.drawable.scheduled_lock);
                        holder.lockView.setColorFilter(ContextCompat.getColor(context, R.color.warning));

                    }  else {
                        // Neither locked nor scheduled: lock_checkbox unselected, with the ok tint
                        // only below Lollipop.
                        holder.lockView.clearColorFilter();
                        holder.lockView.setImageResource(R.drawable.lock_checkbox);
                        holder.lockView.setSelected(item.locked);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            holder.lockView.setColorFilter(ContextCompat.getColor(context, R.color.ok));
                        }
                    }
                }
            }

            if (holder.extraInfoView != null) {
                // An empty extraInfo collapses the line with GONE so it takes no space; a
                // non-empty one is shown again, undoing a GONE left by a recycled row.
                if (item.extraInfo.isEmpty()) {
                    holder.extraInfoView.setVisibility(View.GONE);
                } else {
                    holder.extraInfoView.setVisibility(View.VISIBLE);
                    holder.extraInfoView.setText(item.extraInfo);
                }
            }

        }

        return convertView;
    }
}
