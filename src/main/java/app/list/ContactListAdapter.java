/*
 * Binds contact rows in a RecyclerView from a copied list of ContactItem. Each bind resets the
 * name and number texts and sets the oval, accent-tinted icon from a shared BitmapCache, starting
 * a background BitmapLoaderTask when the cache has no bitmap for the key.
 */
package app.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sollator.family.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import app.loader.ImageLoader;
import app.image.BitmapCache;
import app.image.BitmapLoaderTask;
import app.location.BackgroundTask;

public class ContactListAdapter extends RecyclerView.Adapter {

    public Context context;

    public int placeholderRes = R.drawable.ic_profile;

    /**
     * The placeholder's resource id as text, used as the cache key; every row looks up this same
     * key, so all rows share one bitmap.
     */
    public final String placeholderKey = String.valueOf(R.drawable.ic_profile);

    public BitmapCache imageLoader;

    public List<ContactItem> items = new ArrayList<>();

    public ContactListAdapter(Context context, BitmapCache imageLoader, List<ContactItem> items) {
        this.imageLoader = imageLoader;
        this.context = context;
        // Copies the entries into its own list, so later adds or removes on the caller's list do
        // not change what the adapter shows.
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ContactViewHolder holder = (ContactViewHolder)viewHolder;

        ContactItem item = items.get(position);
        // The name is cleared and the number set to a dash on every bind; no value from the item
        // is shown.
        holder.nameView.setText(null);
        holder.numberView.setText("-");

        ContactItem contactItem = items.get(position);

        final String key = placeholderKey;
        Bitmap bitmap = null;
        bitmap = imageLoader.get(key);
        holder.iconView.setOval(true);
        holder.iconView.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorAccent, null));
        if (bitmap != null) {
            holder.iconView.setImageBitmap(bitmap);
        } else {
            // Until the cache holds the key, each bind starts another loader task, given the icon
            // view and the placeholder resource.
            new BackgroundTask().execute(new BitmapLoaderTask(context, imageLoader, new ImageLoader(0), key, holder.iconView, placeholderRes));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContactViewHolder holder;

        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false);
        holder = new ContactViewHolder(itemLayoutView);

        return holder;
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView iconView;

        public TextView nameView;

        public TextView numberView;

        public ContactViewHolder(View view) {
            super(view);
            iconView = (RoundedImageView) view.findViewById(R.id.contact_list_item_icon);
            nameView = (TextView) view.findViewById(R.id.contact_list_item_name);
            numberView = (TextView) view.findViewById(R.id.contact_list_item_number);
        }
    }
}
