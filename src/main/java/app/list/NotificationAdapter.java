/*
 * Lists notification ContentItems in a RecyclerView with section headers and simple or image rows.
 * Each item's ItemType value serves as the view type, which selects the layout in
 * onCreateViewHolder and the holder type that onBindViewHolder uses. Binding fills texts and
 * padding, shows the sender picture from BitmapCache or starts a background load, and attaches a
 * NotificationClickListener to rows that have something to open.
 */
package app.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.image.BitmapCache;
import app.image.BitmapLoaderTask;
import app.loader.ImageLoader;
import app.location.BackgroundTask;
import app.notice.ContentItem;
import app.view.ItemType;

import com.sollator.family.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<ContentItem> items;
    public BitmapCache imageCache;
    public ImageLoader imageRequester;
    public NotificationCallback callback;
    public int highlightedPosition = -1;
    public int pressedPosition = -1;
    public int readSectionIndex = -1;
    public int unreadSectionIndex = -1;

    public NotificationAdapter(Context context, ImageLoader imageRequester, BitmapCache imageCache, List<ContentItem> items, NotificationCallback callback) {
        this.context = context;
        this.imageCache = imageCache;
        this.items = items;
        this.imageRequester = imageRequester;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        View layout = null;
        // Types other than SIMPLE, IMAGE and SECTION return null.
        if (viewType == ItemType.SIMPLE.value) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_simple, parent, false);
            vh = new NotificationViewHolder(layout, ItemType.SIMPLE.value);
        } else if (viewType == ItemType.IMAGE.value) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_image, parent, false);
            vh = new NotificationViewHolder(layout, ItemType.IMAGE.value);
        } else if (viewType == ItemType.SECTION.value) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_section, parent, false);
            vh = new NotificationViewHolder(layout, ItemType.SECTION.value);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NotificationViewHolder vh = (NotificationViewHolder) holder;
        ContentItem item = items.get(position);
        // Section rows only have a title view, so nothing else is bound.
        if (vh.type == ItemType.SECTION) {
            vh.titleTv.setText(item.styledTitle);
        } else {
            vh.titleTv.setText(item.styledTitle);
            SpannableString styledBody = item.styledBody;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // 6 dp becomes pixels through the display density; at density 2.0 that is 12 px, and
            // the int cast drops any fraction, so density 1.33 gives 7 (7.98 truncated).
            float fpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
            vh.titleTv.setPadding(0, 0, 0, (int) fpx);
            if (position + 1 < items.size()){
                ItemType nextType = items.get(position + 1).type;
            }
            // A null styledBody hides the subtitle; otherwise it is made visible again, since a
            // recycled holder may have hidden it.
            if (styledBody == null) {
                vh.subtitleTv.setVisibility(View.GONE);
            } else {
                vh.subtitleTv.setPadding(0, 0, 0, (int) fpx);
                vh.subtitleTv.setVisibility(View.VISIBLE);
                vh.subtitleTv.setText(styledBody);
            }

            // The info icon follows the plain body, not styledBody.
            vh.infoIv.setVisibility((item.body == null) ? View.GONE : View.VISIBLE);
            vh.timeTv.setText(item.timeLabel);
            String key = String.valueOf(item.deviceId);
            // use the cached bitmap or load it in the background
            Bitmap smallBmp = imageCache.get(String.valueOf(item.deviceId));
            if (smallBmp == null) {
                new BackgroundTask().execute(new BitmapLoaderTask(context, imageCache, imageRequester, key, vh.headerIv, R.drawable.ic_profile));
            } else {
                vh.headerIv.setImageBitmap(smallBmp);
            }
            // Listeners are cleared because holders are recycled and a previous item's listener
            // would otherwise stay attached.
            vh.subtitleTv.setOnClickListener(null);
            vh.mainLayout.setOnClickListener(null);
            vh.titleTv.setOnClickListener(null);
            if (vh.type == ItemType.SIMPLE) {
                // Android's setOnClickListener, even with null, makes a view clickable, so rows
                // with no icon URI and no body are made unclickable again here.
                if (item.iconUri == null && item.body == null) {
                    vh.mainLayout.setClickable(false);
                } else {
                    // Each bind creates a new listener tied to this item.
                    vh.mainLayout.setOnClickListener(new NotificationClickListener(NotificationAdapter.this, item));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ItemType value doubles as the view type, linking this to onCreateViewHolder.
        return items.get(position).type.value;
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTv;
        public TextView subtitleTv;
        public ImageView infoIv;
        public android.widget.LinearLayout mainLayout;
        public TextView timeTv;
        public RoundedImageView headerIv;
        /**
         * For IMAGE rows type keeps its SIMPLE default, so onBindViewHolder binds them and makes
         * them clickable the same way as SIMPLE rows.
         */
        public ItemType type = ItemType.SIMPLE;

        public NotificationViewHolder(View itemView, int viewType) {
            super(itemView);
            // Section holders find only the title; the other view fields stay null, so binding
            // must not touch them for sections.
            if (viewType == ItemType.SECTION.value) {
                titleTv = (TextView) itemView.findViewById(R.id.notification_item_section_tv);
                type = ItemType.SECTION;
            } else {
                titleTv = (TextView) itemView.findViewById(R.id.notification_item_simple_title_tv);
                subtitleTv = (TextView) itemView.findViewById(R.id.notification_item_simple_subtitle_tv);
                infoIv = (ImageView) itemView.findViewById(R.id.notification_item_simple_info_iv);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.notification_item_simple_main_layout);
                timeTv = (TextView) itemView.findViewById(R.id.notification_item_simple_notification_time_tv);
                headerIv = (RoundedImageView) itemView.findViewById(R.id.notification_item_simple_header_iv);

                headerIv.setOval(true);
                if (viewType == ItemType.SIMPLE.value)
                    this.type = ItemType.SIMPLE;
            }

        }
    }

    public interface NotificationCallback {

    }
}
