/*
 * Shows plain address strings in a list, one text row per string, inflating each row once and
 * reusing its looked-up view through a holder kept as the row's plain tag. The adapter starts
 * empty, so strings must be added through the inherited ArrayAdapter methods before any row
 * appears.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollator.family.R;

public class AddressSelectionAdapter extends ArrayAdapter<String> {

    public static class AddressViewHolder {
        public final TextView addressView;

        public AddressViewHolder(TextView addressView) {
            this.addressView = addressView;
        }
    }

    public AddressSelectionAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final String item = getItem(position);

        // A row is inflated and its text view looked up only when the list has no recycled view to
        // hand over; later binds reuse that lookup from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from( getContext() ).inflate( R.layout.address_selection_list_item, null );
            convertView.setFocusable( false );

            TextView addressView            = (TextView) convertView.findViewById( R.id.address_selection_list_item_address );

            AddressViewHolder holder        = new AddressViewHolder( addressView );

            convertView.setTag( holder );
        }

        final Object tag            = convertView.getTag();
        final AddressViewHolder holder  = tag instanceof AddressViewHolder ? (AddressViewHolder) tag : null;

        // With a null item the recycled row keeps whatever address text it showed before.
        if (item != null && holder != null) {

            if (holder.addressView != null) {
                holder.addressView.setText( item );
            }
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
