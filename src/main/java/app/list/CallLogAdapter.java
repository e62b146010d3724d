/*
 * Fills a ListView of call records from CallLogItem objects, reusing row views through a holder
 * stored in each view's tag. For each row it derives a label, a color and an icon from the call
 * type. It chooses between the contact name, the raw number and an unknown-number text, and shows
 * a fixed missed text instead of the duration for missed calls. Rows are display-only.
 */
package app.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.sollator.family.R;

import java.util.List;

public class CallLogAdapter extends ArrayAdapter<CallLogItem> {

    public Context context;

    public CallLogAdapter(Context context, int textViewResourceId, List<CallLogItem> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallLogItem child = (CallLogItem) getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.call_log_list_item, null);
            TextView nameView = (TextView) convertView.findViewById(R.id.call_log_list_item_number_tv);
            TextView durationView = (TextView) convertView.findViewById(R.id.call_log_list_item_duration_tv);
            TextView typeView = (TextView) convertView.findViewById(R.id.call_log_list_item_type_tv);
            TextView startTimeView = (TextView) convertView.findViewById(R.id.call_log_list_item_start_time_tv);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.call_log_list_item_icon);
            // Arguments three and four come in the opposite order to the constructor's parameters,
            // so the holder's typeView holds the start-time view and timeView holds the type view;
            // the binding below writes the start time through typeView and the type text through
            // timeView, so each text still lands in the view its id names.
            Object holder = new CallLogViewHolder(nameView, durationView, startTimeView, typeView, iconView);
            convertView.setTag(holder);
        }
        Object holder = convertView.getTag();
        CallLogViewHolder viewHolder;
        // A convertView whose tag is not this holder type is returned as is, without binding.
        if (holder instanceof CallLogViewHolder) {
            viewHolder = (CallLogViewHolder) holder;
        }
        else{
            viewHolder = null;
        }
        if (child != null && viewHolder != null) {
            String typeString = "";
            boolean isMissed = false;
            boolean isInCall = false;
            boolean isOutCall = false;
            // Each flag drives the color choice below; INVOICE sets none of them.
            switch (child.callType) {
                case MISSED:
                    typeString = context.getResources().getString(R.string.missed_call);
                    isMissed = true;
                    break;
                case INCALL:
                    typeString = context.getResources().getString(R.string.in_call);
                    isInCall = true;
                    break;
                case OUTCALL:
                    typeString = context.getResources().getString(R.string.out_call);
                    isOutCall = true;
                    break;
                case INVOICE:
                    typeString = context.getResources().getString(R.string.in_voice);
                    break;
                default:
                    break;
            }
            if (viewHolder.numberView != null) {
                if (child.name != null) {
                    viewHolder.numberView.setText(child.name);
                } else {
                    // Defaults to 1 so a number that fails to parse, such as "555-1234", is still
                    // shown when it contains a digit; parsed values of zero or below, such as "0"
                    // or "-1", and text with no digit or no characters fall back to the
                    // unknown-number text.
                    long number = 1;
                    try {
                        number = Long.valueOf(child.number);
                    } catch (IllegalArgumentException ex) {
                    }
                    if (child.number.isEmpty() || !child.number.matches(".*\\d.*") || number <= 0) {
                        viewHolder.numberView.setText(context.getResources().getString(R.string.unknown_number));
                    } else {
                        viewHolder.numberView.setText(child.number);
                    }
                }
            }
            if (viewHolder.durationView != null) {
                if (isMissed) {
                    viewHolder.durationView.setText(context.getResources().getString(R.string.missed));
                } else {
                    viewHolder.durationView.setText(child.duration);
                }
            }
            if (viewHolder.typeView != null) {
                viewHolder.typeView.setText(child.startTime);
            }
            if (viewHolder.timeView != null) {
                viewHolder.timeView.setText(typeString);
                // INVOICE and any other type set no color here, so the view keeps the color from
                // the layout or from the row it showed before.
                if (isMissed) {
                    viewHolder.timeView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.red_call, null));
                } else if (isInCall) {
                    viewHolder.timeView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.blue_call, null));
                } else if (isOutCall) {
                    viewHolder.timeView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.green_call, null));
                }
            }
            if (viewHolder.iconView != null) {
                // The default case leaves icon null, which clears the image of a reused view;
                // INVOICE reuses the missed-call drawable.
                Drawable icon = null;
                switch (child.callType) {
                    case MISSED:
                        icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_missed_call, null);
                        break;
                    case INCALL:
                        icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_in_call, null);
                        break;
                    case OUTCALL:
                        icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_out_call, null);
                        break;
                    case INVOICE:
                        icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_missed_call, null);
                        break;
                    default:
                        break;
                }
                viewHolder.iconView.setImageDrawable(icon);
            }
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so the list gives no click or selection to any item.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // One layout serves all rows, so any recycled view can be rebound at any position.
        return 1;
    }

    /**
     * Caches the row's child views so getView skips findViewById on reuse; any of them may be null
     * and is then skipped.
     */
    public static class CallLogViewHolder {
        public final TextView numberView;

        public final TextView durationView;

        public final TextView typeView;

        public final TextView timeView;

        public final ImageView iconView;

        public CallLogViewHolder(TextView nameView, TextView durationView, TextView typeView, TextView timeView, ImageView iconView) {
            this.numberView = nameView;
            this.durationView = durationView;
            this.typeView = typeView;
            this.timeView = timeView;
            this.iconView = iconView;
        }
    }
}
