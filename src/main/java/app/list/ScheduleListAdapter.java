/*
 * Shows schedule entries in a RecyclerView using four row layouts, chosen from each item's type,
 * and routes row clicks to a ScheduleActionListener. The adapter keeps its own list, filled from
 * the constructor argument; a view type maps to its layout in onCreateViewHolder and to its set of
 * looked-up views in ScheduleViewHolder, so those two must stay in step. Binding then branches on
 * the raw item type, attaching a ScheduleOtherClickListener or ScheduleActionClickListener that
 * carries the adapter and the position.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollator.family.R;

import java.util.ArrayList;
import java.util.List;

import util.BitFlags;

public class ScheduleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class ScheduleItem {
        public Long itemId;
        public String title;
        public String subtitle;
        public int type;
        public Integer iconResId;

        public ScheduleItem(Long itemId, String title, String subtitle, int type, Integer iconResId) {
            this.itemId = itemId;
            this.title = title;
            this.subtitle = subtitle;
            this.type = type;
            this.iconResId = iconResId;
        }
    }

    public ScheduleActionListener listener;

    /**
     * Filled by addAll in the constructor, which throws NullPointerException when the given list
     * is null.
     */
    public List<ScheduleItem> items = new ArrayList<>();

    public ScheduleListAdapter(Context context, List<ScheduleItem> items,
                        ScheduleActionListener listener) {
        super();
        this.items.addAll(items);
        this.listener = listener;
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView iconView;
        public LinearLayout itemLayout;
        public LinearLayout clickArea;

        /**
         * Only the views of the given layout are looked up and every other field stays null, so
         * binding code may touch only the fields its view type fills; a view type outside 0 to 3
         * leaves all of them null.
         */
        public ScheduleViewHolder(View view, int viewType) {
            super(view);

            if (viewType == 0) {
                titleView = (TextView) view.findViewById(R.id.schedules_list_editable_title_tv);
                subtitleView = (TextView) view.findViewById(R.id.schedules_list_editable_subtitle_tv);
                itemLayout = (LinearLayout) view.findViewById(R.id.schedules_list_item_ll);

            } else if (viewType == 1) {
                clickArea = (LinearLayout) view.findViewById(R.id.schedules_list_item_ll);
                titleView = (TextView) view.findViewById(R.id.schedules_list_explanation_title_tv);

            } else if (viewType == 2) {
                clickArea = (LinearLayout) view.findViewById(R.id.schedules_list_predefined_ll);
                titleView = (TextView) view.findViewById(R.id.schedules_list_predefined_title_tv);
                iconView = (ImageView) view.findViewById(R.id.schedules_list_predefined_iv);
            } else if (viewType == 3) {
                titleView = (TextView) view.findViewById(R.id.schedules_list_add_title_tv);
                clickArea = (LinearLayout) view.findViewById(R.id.schedules_list_add_ll);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is BitFlags.ordinal of the item's type, and onCreateViewHolder handles
        // only results 0 to 3.
        return BitFlags.ordinal(items.get(position).type);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any other view type, and RecyclerView.ViewHolder rejects a null view with
        // IllegalArgumentException.
        View item = null;

        if (viewType == 3) {
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedules_list_add_item, parent, false);

        } else if (viewType == 0) {
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedules_list_editable_item, parent, false);

        } else if (viewType == 1) {
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedules_list_explanation_item, parent, false);

        } else if (viewType == 2) {
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedules_list_predefined_item, parent, false);
        }

        return new ScheduleViewHolder(item, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScheduleViewHolder scheduleViewHolder = (ScheduleViewHolder) holder;

        ScheduleItem item = items.get(position);

        // Type 3 rows set the title, an icon only when iconResId is non-null, and a click that
        // reports onEditClick.
        if (item.type == 3) {
            scheduleViewHolder.titleView.setText(items.get(position).title);

            if (item.iconResId != null) {
                scheduleViewHolder.iconView.setImageResource(item.iconResId);
            }

            // Each bind replaces the click listener, so the position a click reports is the one
            // from the row's latest bind.
            scheduleViewHolder.clickArea.setOnClickListener(new ScheduleOtherClickListener(this, position));

        } else if (item.type == 4 || item.type == 2) {
            // Types 2 and 4 show only a title; only type 4 gets a click, which reports
            // onPredefinedClick.
            scheduleViewHolder.titleView.setText(items.get(position).title);

            if (item.type == 4) {
                scheduleViewHolder.clickArea.setOnClickListener(new ScheduleActionClickListener(this, position));
            }
        } else if (item.type == 1) {
            // Type 1 rows show title and subtitle, and a click anywhere on the item layout reports
            // onEditClick; any other type binds nothing.
            scheduleViewHolder.titleView.setText(items.get(position).title);
            scheduleViewHolder.subtitleView.setText(items.get(position).subtitle);

            scheduleViewHolder.itemLayout.setOnClickListener(new ScheduleOtherClickListener(this, position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ScheduleActionListener {
        void onPredefinedClick(int position);
        void onEditClick(int position);
    }
}
