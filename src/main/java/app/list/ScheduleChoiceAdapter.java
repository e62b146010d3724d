/*
 * Feeds a RecyclerView of schedule rows from a list of ScheduleItem. getItemViewType maps each
 * item's type through BitFlags.ordinal. onCreateViewHolder inflates the layout for that view type,
 * and ScheduleViewHolder looks up only the views that layout holds. onBindViewHolder fills the row
 * from its item and attaches listeners that receive the adapter and, where needed, the row's
 * position. The list is kept as passed, so the caller's later edits to it appear when rows are
 * rebound.
 */
package app.list;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import util.BitFlags;

import com.sollator.family.R;

import java.util.List;

/**
 * Adapter for the schedule list. Each ScheduleItem.type picks the row's layout and binding. Click
 * listeners cast the callback to BlockListFragment.
 */
public class ScheduleChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Not copied; getItemCount and every bind read this same list directly.
     */
    public List<ScheduleItem> items;
    public ScheduleCallback callback;

    /**
     * checked mirrors the row switch; ItemCheckedListener writes it only on a user toggle.
     */
    public static class ScheduleItem {
        /**
         * Starts false, so a new switch row binds unchecked until the user turns it on.
         */
        public boolean checked = false;
        public String title;
        public String subtitle;
        /**
         * Drives both the row layout, through BitFlags.ordinal in getItemViewType, and the branch
         * taken in onBindViewHolder.
         */
        public int type;
        public Long id;

        public ScheduleItem(Long id, String title, String subtitle, int type) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.type = type;
        }
    }

    /**
     * Marker type only; listeners cast it to BlockListFragment to reach its state.
     */
    public interface ScheduleCallback {
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView iconView;
        /**
         * Clickable container of the add and manage rows; the branches in onBindViewHolder attach
         * their listeners to it.
         */
        public LinearLayout containerLayout;
        public TextView subtitleView;
        /**
         * Only set for the switch layout; it holds the toggle whose state mirrors
         * ScheduleItem.checked.
         */
        public SwitchCompat switchView;

        /**
         * Only the views of the given kind are looked up, and the fields for other kinds stay
         * null.
         */
        public ScheduleViewHolder(View itemView, int viewType) {
            super(itemView);
            // 3: add item, 4: manage item, 2: switch item
            if(viewType == 3) {
                titleView = (TextView) itemView.findViewById(R.id.schedules_list_add_title_tv);
                containerLayout = (LinearLayout) itemView.findViewById(R.id.schedules_list_add_ll);
                iconView = (ImageView) itemView.findViewById(R.id.schedules_list_add_iv);
            } else if(viewType == 4) {
                titleView = (TextView) itemView.findViewById(R.id.schedules_list_manage_title_tv);
                containerLayout = (LinearLayout) itemView.findViewById(R.id.schedules_list_manage_ll);
            }
            else if(viewType == 2) {
                titleView = (TextView) itemView.findViewById(R.id.type_lock_item_switch_title_tv);
                subtitleView = (TextView) itemView.findViewById(R.id.type_lock_item_switch_subtitle_tv);
                switchView = (SwitchCompat) itemView.findViewById(R.id.type_lock_item_switch_title_tv_sw);
            }
        }
    }

    public ScheduleChoiceAdapter(Context context, List<ScheduleItem> items, ScheduleCallback callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates is a ScheduleViewHolder, so this cast holds.
        ScheduleViewHolder vh = (ScheduleViewHolder) holder;
        // item is the same object the branches below read again through items.get(position).
        ScheduleItem item = items.get(position);
        // A type other than 4, 5 or 3 binds nothing, so the row keeps whatever the holder already
        // showed.
        if(item.type == 4) {
            vh.titleView.setText(items.get(position).title);

            // The icon is tinted with the accent colour from resources on every bind.
            vh.iconView.setColorFilter(ResourcesCompat.getColor(context.getResources(),
                    R.color.colorAccent, null));
            // The listener captures the position at bind time, like the switch listener further
            // down.
            vh.containerLayout.setOnClickListener(new ManageItemClickListener(ScheduleChoiceAdapter.this, position));
        } else if(item.type == 5) {
            // The underline runs from 0 to content.length(), so it covers the whole title; an
            // empty title gets an empty span.
            SpannableString content = new SpannableString(items.get(position).title);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            vh.titleView.setText(content);
            vh.containerLayout.setOnClickListener(new LinkClickListener(ScheduleChoiceAdapter.this));
        }
        else if(item.type == 3) {
            vh.titleView.setText(items.get(position).title);
            vh.subtitleView.setText(items.get(position).subtitle);

            // A recycled row still carries its previous listener at this point.
            // ItemCheckedListener ignores changes that are not pressed, so this call never records
            // a change.
            vh.switchView.setChecked(item.checked);

            // The new listener captures this position; rows must be rebound after items move for
            // it to stay current.
            vh.switchView.setOnCheckedChangeListener(new ItemCheckedListener(ScheduleChoiceAdapter.this, position));
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        View v = null;
        // Layout per view type: 3 is the add row, 2 the switch row and 4 the manage row. The same
        // viewType is passed to the holder so it finds that layout's views.
        if(viewType == 3) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedules_list_add_item, parent, false);

        } else if (viewType == 2){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.type_of_lock_item_switch, parent, false);
        } else if (viewType == 4){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedules_list_manage_item, parent, false);
        }

        // Every holder is built as a ScheduleViewHolder, which is what the cast in
        // onBindViewHolder depends on.
        vh = new ScheduleViewHolder(v, viewType);

        return vh;
    }


    @Override
    public int getItemCount() {
        // Counts every item whatever its type, so each entry in the list becomes one row.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is BitFlags.ordinal of item.type, and onCreateViewHolder inflates its
        // layout from that value.
        return BitFlags.ordinal(items.get(position).type);
    }

}
