/*
 * Binds ContactEntry items to rows showing a label, a subtitle, a favicon, a combined detail line
 * and a lock icon, with a highlighted background for entries whose selected flag is set. The
 * holder is built once per inflated row and kept as the row's plain tag. Each bind of a non-null
 * item sets the background and lock visibility in both branches, so a rebound row does not keep
 * another entry's highlight.
 */
package app.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollator.family.R;

import androidx.core.content.ContextCompat;

import androidx.core.content.res.ResourcesCompat;

import java.util.List;

public class WebActivityAdapter extends ArrayAdapter<ContactEntry> {

    public static class WebActivityViewHolder {
        public final TextView titleView;
        public final TextView detailView;
        public final TextView domainView;
        public final ImageView faviconView;
        public final LinearLayout container;
        public final ImageView lockView;

        public WebActivityViewHolder(LinearLayout container, TextView detailView, TextView titleView, TextView domainView, ImageView faviconView, ImageView lockView) {
            this.container          = container;
            this.detailView         = detailView;
            this.titleView          = titleView;
            this.domainView         = domainView;
            this.faviconView        = faviconView;
            this.lockView           = lockView;
        }
    }

    public WebActivityAdapter(Context context, int resource, List<ContactEntry> objects) {

        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ContactEntry item = getItem( position );

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.web_activity_list_item, null);

            LinearLayout container      = (LinearLayout) convertView.findViewById( R.id.web_activity_list_general_ll );
            TextView title              = (TextView) convertView.findViewById( R.id.web_activity_list_item_title );
            TextView detail             = (TextView) convertView.findViewById( R.id.web_activity_list_item_time );
            TextView domain             = (TextView) convertView.findViewById( R.id.web_activity_list_item_domain );
            ImageView favicon           = (ImageView) convertView.findViewById( R.id.web_activity_list_item_favicon );
            ImageView lockView          = (ImageView) convertView.findViewById( R.id.web_activity_list_item_lock );

            WebActivityViewHolder holder = new WebActivityViewHolder( container, title, detail, domain, favicon, lockView );

            convertView.setTag( holder );
        }

        final Object tag = convertView.getTag();
        final WebActivityViewHolder holder = tag instanceof WebActivityViewHolder ? (WebActivityViewHolder) tag : null;

        if (item != null && holder != null) {

            // A selected entry shows the access_blocked string in bold, then " - " and
            // item.detail, whatever its title; an unselected entry shows "title - detail", or only
            // the detail when the title is empty.
            if (holder.detailView != null) {

                // equalsIgnoreCase("") matches only the empty string, and a null title throws
                // NullPointerException here.
                if (!item.title.equalsIgnoreCase( "" )) {
                    if (item.selected) {
                        String blockAccessTxt = getContext().getString( R.string.access_blocked );;

                        SpannableString blockAccessString = new SpannableString(blockAccessTxt + " - " + item.detail);
                        // Bold covers only the prefix: with a 14-character access_blocked string,
                        // characters 0 to 13 are bold while " - " and the detail stay regular.
                        blockAccessString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, blockAccessTxt.length(), 0);

                        holder.detailView.setText(blockAccessString);

                    } else {
                        holder.detailView.setText( item.title + " - " + item.detail );
                    }

                } else {
                    // Same blocked text as the titled branch, since a selected entry's line
                    // ignores the title.
                    if (item.selected) {
                        String blockAccessTxt = getContext().getString( R.string.access_blocked );;

                        SpannableString blockAccessString = new SpannableString(blockAccessTxt + " - " + item.detail);
                        blockAccessString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, blockAccessTxt.length(), 0);

                        holder.detailView.setText(blockAccessString);

                    } else {
                        holder.detailView.setText( item.detail );
                    }
                }
            }

            if (holder.titleView != null) {
                holder.titleView.setText( item.label );
            }

            if (holder.domainView != null) {
                holder.domainView.setText( item.subtitle );
            }

            if (holder.faviconView != null) {
                // A null icon clears the favicon left by a recycled row.
                holder.faviconView.setImageDrawable( item.icon );
            }

            // Selected rows get the warningLight background and a visible lock tinted with the
            // warning color, read through ResourcesCompat with a null theme.
            if (item.selected) {

                holder.container.setBackgroundColor(ContextCompat.getColor( getContext(), R.color.warningLight));
                holder.lockView.setVisibility( View.VISIBLE );

                Resources res           = getContext().getResources();

                holder.lockView.setColorFilter(ResourcesCompat.getColor(res, R.color.warning, null));


            } else {

                // Unselected rows go back to a white background and hide the lock with GONE,
                // undoing any highlight a recycled row still carries.
                holder.container.setBackgroundColor( Color.WHITE );
                holder.lockView.setVisibility( View.GONE );
            }
        }

        return convertView;
    }
}
