/*
 * Binds notification rows into list view holders and handles row dismissal, severity colors and
 * the no-threat placeholder. items is the list that every position-based method reads:
 * getItemViewType reports each item's ItemType value, onCreateViewHolder inflates the section or
 * simple layout for that value, and onBindViewHolder fills the holder from the item at that
 * position. Severity strings drive the title color, the info strip color and the header icon, and
 * icons come from imageCache or are loaded in the background. Subclasses fill items in loadItems,
 * and dismissItem calls it after archiving.
 */
package notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import androidx.fragment.app.Fragment;

import com.sollator.family.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.image.BitmapCache;
import app.image.BitmapLoaderTask;
import app.location.BackgroundTask;
import app.notice.ContentItem;
import app.notifications.NotificationRepository;
import app.notifications.NotificationSource;
import app.view.ItemType;
import app.loader.ImageLoader;
import supervised.notifications.NotificationViewHolder;
import supervised.notifications.NotificationsHost;

public class BaseNotificationAdapter  implements ContextProvider  , NotificationListContract {

    /**
     * Backing list indexed by adapter position. Subclasses replace its contents in place, so all
     * readers keep the same list object.
     */
    public List<ContentItem> items = new ArrayList<>();
    /**
     * Holds header bitmaps keyed by the drawable resource id written as a string.
     */
    public BitmapCache imageCache;
    public ImageLoader imageLoader;
    /**
     * Must also be a Fragment, because getContext and onBindViewHolder cast it to one.
     */
    public NotificationsHost fragment;
    /**
     * Must be a NotificationRepository, because dismissItem casts it to one.
     */
    public NotificationSource repository;

    @Override
    public void updateEmptyView() {
    }

    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, final int position) {
        NotificationViewHolder viewHolder = holder;
        // The fragment's context supplies resources for colors and pixel sizes while binding.
        Context context = ((Fragment) this.fragment).getContext();
        ContentItem contentItem = this.items.get(position);

        // Section rows only show their title, so binding stops here for them.
        if (viewHolder.viewType == ItemType.SECTION) {
            viewHolder.sectionTitle.setText(contentItem.styledTitle);
            return;
        }
        // Listeners are cleared first so that a holder bound again for another row does not keep
        // an earlier row's listener.
        viewHolder.subtitle.setOnClickListener(null);
        viewHolder.mainLayout.setOnClickListener(null);
        viewHolder.sectionTitle.setOnClickListener(null);

        viewHolder.subtitle.setVisibility(contentItem.styledBody == null ? View.GONE : View.VISIBLE);
        viewHolder.timeText.setVisibility(contentItem.timeLabel == null ? View.GONE : View.VISIBLE);
        viewHolder.sectionTitle.setText(contentItem.styledTitle);
        // The severity must be null, "high", "medium" or "low". Any other value makes severityColor
        // return null, and unboxing that throws.
        viewHolder.sectionTitle.setTextColor(context.getResources().getColor(severityColor(contentItem.severity)));

        SpannableString styledBody = contentItem.styledBody;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float padding = 6.0F;
        // The 6 dp padding is converted to pixels for the current screen density. For example, at
        // density 2.0 it becomes 12 px, and the int cast keeps 12.
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, metrics);

        viewHolder.sectionTitle.setPadding(0, 0, 0, (int) padding);

        // This overrides the visibility set above, so a body whose text is empty also hides the
        // subtitle.
        if ((styledBody == null) || (styledBody.toString().equals(""))) {
            viewHolder.subtitle.setVisibility(8);
        } else {
            viewHolder.subtitle.setPadding(0, 0, 0, (int) padding);
            viewHolder.subtitle.setVisibility(0);
            viewHolder.subtitle.setText(styledBody);
        }

        // i is 1 only for items whose handler reports action type 4. That value shows the info
        // strip and makes the row actionable.
        int i = contentItem.handler.getActionType() == 4 ? 1 : 0;

        if (i != 0) {
            viewHolder.infoContainer.setVisibility(0);
            // The info strip takes the same severity color as the title and shows a white arrow on
            // top.
            viewHolder.infoContainer.setBackgroundColor(context.getResources().getColor(severityColor(contentItem.severity)));
            viewHolder.infoIcon.setImageResource(R.drawable.ic_arrow_right);
            viewHolder.infoIcon.setColorFilter(context.getResources().getColor(android.R.color.white));
        } else {
            viewHolder.infoContainer.setVisibility(8);
        }

        // A listener is attached when the item has an icon URI, a body or action type 4. At click
        // time it rereads the item at this position and acts only if that item's action type is 4.
        if ((contentItem.iconUri != null) || (contentItem.body != null) || (i != 0)) {
            viewHolder.mainLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View paramView) {
                    ContentItem item = BaseNotificationAdapter.this.items.get(position);
                    if (item.handler.getActionType() == 4) {
                        item.handler.performAction();
                    }
                }
            });
        } else {
            viewHolder.mainLayout.setClickable(false);
        }

        viewHolder.timeText.setText(contentItem.timeLabel);

        String severity = contentItem.severity;
        Integer res = null;

        // A null severity means no threat. Severities other than high, medium or low leave the header
        // image as it was.
        if (severity == null) {
             res = R.drawable.ic_no_threat;
        } else if (severity.compareTo("high") == 0) {
             res = R.drawable.ic_severity_high;
        } else if (severity.compareTo("medium") == 0) {
             res = R.drawable.ic_severity_medium;
        } else if (severity.compareTo("low") == 0) {
             res = R.drawable.ic_info2;
        }

        if (res != null) {
            // The cache key is the resource id as a string, and the background loader below is
            // given the same key.
            Bitmap photo = this.imageCache.get(String.valueOf(res));

            if (photo == null) {
                // On a cache miss, the bitmap is loaded in the background into headerImage. Until
                // then the holder keeps whatever image it already had.
                new  BackgroundTask().execute( new  BitmapLoaderTask(context, imageCache, imageLoader,String.valueOf(res), viewHolder.headerImage, R.drawable.ic_circle_alert));
            } else {
                 viewHolder.headerImage.setImageBitmap(photo);
            }

            // Tints the header icon with the severity color. For a null severity this gives the ok
            // color on the no-threat icon.
            Integer color =  severityColor(contentItem.severity);

            if (color != null) {
                 viewHolder.headerImage.setColorFilter(ResourcesCompat.getColor(getContext().getResources(), color.intValue(),
                        null));
            }
        }


    }

    @Override
    public void loadItems() {
        throw null;
    }

    @Override
    public void dismissItem(int position) {
        // The repository must be set; requireNonNull fails fast otherwise. Hidden items are
        // deleted through byIdArchiver and others through byIdDeleter, keyed by notification id, and then
        // the list reloads.
        NotificationRepository notificationRepository = (NotificationRepository) this.repository;
        Objects.requireNonNull(notificationRepository);
        // The id and hidden flag are read before archiving, because loadItems replaces items
        // afterwards.
        long timestamp = this.items.get(position).notificationId;
        boolean hidden = items.get(position).hidden;

        if (hidden) {
            notificationRepository.byIdArchiver.archiveById(timestamp);
        } else {
            notificationRepository.byIdDeleter.archiveById(timestamp);
        }

        // Reloading rebuilds items without the dismissed row.
        loadItems();
    }

    @Override
    public void updateMenu() {

    }

    @Override
    public void markAllRead() {

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public boolean isItemSelectable(int position) {
        ContentItem item = (ContentItem) this.items.get(position);

        // Section headers and rows created with pinned = true, such as the no-threat
        // placeholder, are never selectable.
        return (!item.pinned) && (item.type != ItemType.SECTION);
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int paramInt) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // paramInt is a value from getItemViewType. Only the SECTION and SIMPLE values have
        // layouts here.
        if (paramInt == ItemType.SECTION.value) {
            view = inflater.inflate(R.layout.notification_security_item_section, parent, false);
        } else if (paramInt == ItemType.SIMPLE.value) {
            view = inflater.inflate(R.layout.notification_item_simple, parent, false);
        }

        // The view type is stored in the holder, and onBindViewHolder checks it against
        // ItemType.SECTION.
        return new NotificationViewHolder(view, paramInt);
    }

    @Override
    public Context getContext() {
        return ((Fragment) this.fragment).getContext();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's ItemType value, which onCreateViewHolder matches to a layout.
        return (this.items.get(position)).type.value;
    }

    @Override
    public void clearNotifications() {

    }

    /**
     * Placeholder row for a section with no notifications. pinned = true keeps it out of
     * selection.
     */
    public ContentItem createNoThreatItem(Context context) {
        ContentItem item = new ContentItem();
        String text = context.getString(R.string.no_threat_detected);
        int i = text.length();
        SpannableString styledText = new SpannableString(text);

        // The span runs from 0 to the text length, so the whole message takes the ok color.
        styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.ok)), 0, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.styledTitle = styledText;
        item.pinned = true;
        // A SIMPLE row with no severity binds with the ok color and the no-threat icon.
        item.type = ItemType.SIMPLE;

        return item;
    }

     /**
      * Maps a severity to a color resource. null maps to ok. compareTo is case-sensitive, so
      * "High" returns null.
      */
     public Integer severityColor(String severity) {
        if (severity == null) {
            return R.color.ok;
        }
        if(severity.compareTo("high") == 0) {
            return R.color.severity_high;
        }
        if(severity.compareTo("medium") == 0) {
            return R.color.severity_medium;
        }
        if(severity.compareTo("low") == 0) {
            return R.color.severity_low;
        }
        return null;
    }

}
