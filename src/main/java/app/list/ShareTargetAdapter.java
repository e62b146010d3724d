/*
 * Lists share targets, each a label with an icon taken from a drawable resource, in a single-type
 * list whose rows keep their holder as the view's plain tag. The adapter starts empty, so targets
 * are added through the inherited ArrayAdapter methods.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollator.family.R;

import compat.ContextResources;

public class ShareTargetAdapter extends ArrayAdapter<ShareTargetAdapter.ShareTarget> {

    public static class ShareTargetViewHolder {
        public final TextView labelView;
        public final ImageView iconView;

        public ShareTargetViewHolder(TextView labelView, ImageView iconView) {
            this.labelView = labelView;
            this.iconView = iconView;
        }
    }

    /**
     * One share option: a drawable resource id and its display label.
     */
    public static class ShareTarget {

        public String label;

        public int iconResId;

        public ShareTarget(int iconResId, String label) {
            this.iconResId = iconResId;
            this.label     = label;
        }
    }

    public ShareTargetAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ShareTarget item = getItem( position );

        // The row and its two views are looked up once per inflated row; a recycled row reuses
        // them through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from( getContext() ).inflate( R.layout.dialog_share_list_item, null );
            convertView.setFocusable( false );

            TextView labelView             = (TextView) convertView.findViewById( R.id.dialog_share_list_item_tv );
            ImageView iconView             = (ImageView) convertView.findViewById( R.id.dialog_share_list_item_icon);

            ShareTargetViewHolder holder = new ShareTargetViewHolder( labelView, iconView );

            convertView.setTag( holder );
            }

        final Object tag            = convertView.getTag();
        final ShareTargetViewHolder holder  = tag instanceof ShareTargetViewHolder ? (ShareTargetViewHolder) tag : null;

        // A null item leaves the recycled row as it was.
        if (item != null && holder != null) {
            if (holder.labelView != null) {
                holder.labelView.setText(item.label);

                // The icon is bound only inside the labelView check, and is resolved from
                // iconResId on every bind through ContextResources.getDrawableCompat.
                holder.iconView.setImageDrawable(ContextResources.getDrawableCompat(getContext(), item.iconResId));
            }
        }

        return convertView;
    }

    /**
     * One view type, always 0, so any recycled row fits any target.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
