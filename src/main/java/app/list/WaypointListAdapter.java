/*
 * Binds waypoints to list rows showing name and address, keeping the looked-up text views in a
 * holder on the row's plain tag so recycled rows skip the lookups.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollator.family.R;

import java.util.List;

public class WaypointListAdapter extends ArrayAdapter<Waypoint> {

    public static class WaypointViewHolder {
        public final TextView nameView;
        public final TextView addressView;
        public WaypointViewHolder(TextView nameView, TextView addressView) {
            this.nameView   = nameView;
            this.addressView  = addressView;
        }
    }

    public WaypointListAdapter(Context context, int resource, List<Waypoint> objects) {

        super(context, resource, objects);
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Waypoint item = getItem( position );

        // Inflating with a null root drops the layout_ attributes of the row's root element, since
        // there is no parent to build layout params from.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.waypoint_list_item, null);

            TextView name               = (TextView) convertView.findViewById( R.id.waypoint_list_item_name );
            TextView address            = (TextView) convertView.findViewById( R.id.waypoint_list_item_address );

            WaypointViewHolder holder = new WaypointViewHolder( name, address );

            convertView.setTag( holder );
        }

        final Object tag = convertView.getTag();
        final WaypointViewHolder holder = tag instanceof WaypointViewHolder ? (WaypointViewHolder) tag : null;

        // A null item returns the recycled row unchanged, still showing the previous waypoint.
        if (item != null && holder != null) {

            if (holder.nameView != null) {
                // A waypoint made with the address-only constructor has a null name, which shows
                // as empty text.
                holder.nameView.setText( item.name );
            }

            if (holder.addressView != null) {
                holder.addressView.setText( item.address );
            }

        }

        return convertView;
    }

}
