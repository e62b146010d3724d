/*
 * Binds per-app usage entries to list rows showing name, total time text, icon and an expandable
 * block with one sub-row per usage segment. Each row gets its holder once, under the keyed tag
 * application_use_list_holder_tag, and each bind of a non-null item rewrites the row from its
 * AppUsageInfo. The item's expanded flag drives both the detail block's visibility and the detail
 * button's selected state, so code that toggles expanded has to get the row rebound before the
 * change shows.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollator.family.R;

import java.util.List;

public class AppUsageAdapter extends ArrayAdapter<AppUsageInfo> {

    public static class AppUsageViewHolder {
        public final TextView appNameView;
        public final TextView totalTimeView;
        public final LinearLayout detailLayout;
        public final ImageView detailButton;
        public final ImageView iconView;

        public AppUsageViewHolder(TextView appNameView, TextView totalTimeView, LinearLayout detailLayout, ImageView detailButton, LinearLayout refParent, ImageView iconView) {
            this.appNameView        = appNameView;
            this.totalTimeView      = totalTimeView;
            this.detailLayout       = detailLayout;
            this.detailButton       = detailButton;
            this.iconView           = iconView;
        }
    }

    public AppUsageAdapter(Context context, int resource, List<AppUsageInfo> objects) {

        super(context, resource, objects);
    }

    @Override

    public View getView(int position, View convertView, ViewGroup parent) {

        final AppUsageInfo item = getItem( position );

        // Views are looked up once per inflated row; the holder keeps them so binds on a recycled
        // row skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.application_use_list_item, null);

            TextView appNameView        = convertView.findViewById( R.id.app_use_list_item_app_name );
            TextView totalTimeView      = convertView.findViewById( R.id.app_use_list_item_total_time );
            LinearLayout detailLayout   = convertView.findViewById( R.id.app_use_list_item_use_detail_ll );
            ImageView iconView          = convertView.findViewById( R.id.app_use_list_item_icon);
            ImageView detailButton      = convertView.findViewById( R.id.application_use_list_item_detail_iv );
            LinearLayout refParent      = convertView.findViewById( R.id.application_use_list_item_ll );


            AppUsageViewHolder holder = new AppUsageViewHolder( appNameView, totalTimeView, detailLayout, detailButton , refParent, iconView);

            convertView.setTag( R.id.application_use_list_holder_tag, holder );
        }

        final Object tag = convertView.getTag( R.id.application_use_list_holder_tag );
        final AppUsageViewHolder holder = tag instanceof AppUsageViewHolder ? (AppUsageViewHolder) tag : null;

        if (item != null && holder != null) {

            if (holder.appNameView != null) {
                holder.appNameView.setText( item.appName );
            }

            if (holder.totalTimeView != null) {
                holder.totalTimeView.setText( item.totalTime );
            }

            if (holder.detailLayout != null) {

                // Detail rows are rebuilt on every bind, so a recycled row keeps none of another
                // item's rows. When segments is null, the row has no detail rows.
                holder.detailLayout.removeAllViews();
                if (item.segments != null) {

                    // Each segment adds a freshly inflated detail row with its start time and
                    // duration text; for an item with three segments the block holds exactly three
                    // rows after this loop.
                    for (UsageSegment segment : item.segments) {

                        LinearLayout detailItem = (LinearLayout) LayoutInflater.from( getContext() ).inflate( R.layout.application_list_item_detail, null );

                        TextView fromTimeTv     = detailItem.findViewById(R.id.app_list_item_detail_from_time_tv);
                        TextView durationTv     = detailItem.findViewById(R.id.app_list_item_detail_duration_tv);

                        fromTimeTv.setText(segment.startTime);
                        durationTv.setText(segment.duration);

                        holder.detailLayout.addView(detailItem);
                    }
                }


                // GONE rather than INVISIBLE, so a collapsed block takes no space in the row.
                if (item.expanded) {
                    holder.detailLayout.setVisibility(View.VISIBLE);

                } else {
                    holder.detailLayout.setVisibility(View.GONE);
                }
            }

            if (holder.detailButton != null) {

                // Selected mirrors expanded, so the button and the detail block always agree for
                // the same item.
                holder.detailButton.setSelected(item.expanded);
            }

            if (holder.iconView != null) {

                // A null icon clears any drawable left on the view from a recycled row.
                holder.iconView.setImageDrawable(item.icon);
            }

        }

        return convertView;
    }

    /**
     * With one view type and no getItemViewType override, every row shares the inherited type 0
     * and any recycled row can be rebound to any item.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
