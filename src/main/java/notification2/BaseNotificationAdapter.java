package notification2;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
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

/**
 * Shared row binding and item handling for the notification lists. The fragment field must be a
 * Fragment and repository a NotificationRepository, because both are cast without checks.
 */
public class BaseNotificationAdapter  implements ContextProvider  , NotificationListContract {

    /**
     * Subclasses replace this list as a whole in loadItems. All position-based callbacks read from
     * it.
     */
    public List<ContentItem> items = new ArrayList<>();
    public BitmapCache imageCache;
    public ImageLoader imageLoader;
    public NotificationsHost fragment;
    public NotificationSource repository;

    @Override
    public void updateEmptyView() {
    }

    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, final int position) {
        NotificationViewHolder localNotificationViewHolder = holder;
        Context context = ((Fragment) this.fragment).getContext();
        ContentItem contentItem = this.items.get(position);

        // Section rows carry only a title. Returning here keeps the listener resets and severity
        // styling below off the header layout.
        if (localNotificationViewHolder.viewType == ItemType.SECTION) {
            localNotificationViewHolder.sectionTitle.setText(contentItem.styledTitle);
            return;
        }
        // Holders are recycled, so listeners from a previously bound item are cleared before this
        // item's are set.
        localNotificationViewHolder.subtitle.setOnClickListener(null);
        localNotificationViewHolder.mainLayout.setOnClickListener(null);
        localNotificationViewHolder.sectionTitle.setOnClickListener(null);

        localNotificationViewHolder.subtitle.setVisibility(contentItem.styledBody == null ? View.GONE : View.VISIBLE);
        localNotificationViewHolder.timeText.setVisibility(contentItem.tag == null ? View.GONE : View.VISIBLE);
        localNotificationViewHolder.sectionTitle.setText(contentItem.styledTitle);
        // The title must be null, "high", "medium" or "low". Any other value makes severityColor
        // return null, and unboxing that throws.
        localNotificationViewHolder.sectionTitle.setTextColor(context.getResources().getColor(severityColor(contentItem.title)));

        SpannableString localSpannableString = contentItem.styledBody;
        DisplayMetrics localDisplayMetrics = context.getResources().getDisplayMetrics();
        // 6dp converted to pixels. For example, at density 2.0 this gives 12px, truncated by the
        // int cast below.
        float padding = 6.0F;
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, localDisplayMetrics);

        localNotificationViewHolder.sectionTitle.setPadding(0, 0, 0, (int) padding);

        // An empty body also hides the subtitle, overriding the visibility set from the null check
        // above. 8 is View.GONE and 0 is View.VISIBLE.
        if ((localSpannableString == null) || (localSpannableString.toString().equals(""))) {
            localNotificationViewHolder.subtitle.setVisibility(8);
        } else {
            localNotificationViewHolder.subtitle.setPadding(0, 0, 0, (int) padding);
            localNotificationViewHolder.subtitle.setVisibility(0);
            localNotificationViewHolder.subtitle.setText(localSpannableString);
        }

        // Action type 4 is the only one that shows the arrow strip and runs performAction on
        // click.
        int i = contentItem.handler.getActionType() == 4 ? 1 : 0;

        if (i != 0) {
            localNotificationViewHolder.infoContainer.setVisibility(0);
            localNotificationViewHolder.infoContainer.setBackgroundColor(context.getResources().getColor(severityColor(contentItem.title)));
            localNotificationViewHolder.infoIcon.setImageResource(R.drawable.ic_arrow_right);
            localNotificationViewHolder.infoIcon.setColorFilter(context.getResources().getColor(android.R.color.white));
        } else {
            localNotificationViewHolder.infoContainer.setVisibility(8);
        }

        // Items with an icon or body also get a listener, but the click only acts for action type
        // 4.
        if ((contentItem.iconUri != null) || (contentItem.body != null) || (i != 0)) {
            localNotificationViewHolder.mainLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View paramView) {
                    // The position is captured at bind time, so a click reads whatever item is at
                    // that index when it happens.
                    ContentItem localContentItem = BaseNotificationAdapter.this.items.get(position);
                    if (localContentItem.handler.getActionType() == 4) {
                        localContentItem.handler.performAction();
                    }
                }
            });
        } else {
            // Clears clickability so a recycled row that had a listener earlier stops reacting.
            localNotificationViewHolder.mainLayout.setClickable(false);
        }

        localNotificationViewHolder.timeText.setText(contentItem.tag);

        String str = contentItem.title;
        Integer res = null;

        // A null title means no threat. Titles other than high, medium or low leave the header
        // image as it was.
        if (str == null) {
             res = R.drawable.ic_no_threat;
        } else if (str.compareTo("high") == 0) {
             res = R.drawable.ic_severity_high;
        } else if (str.compareTo("medium") == 0) {
             res = R.drawable.ic_severity_medium;
        } else if (str.compareTo("low") == 0) {
             res = R.drawable.ic_info2;
        }

        if (res != null) {
            // The cache key is the drawable id as a string. On a miss, the bitmap is loaded by a
            // background task, which also gets ic_circle_alert.
            Bitmap localBitmap2 = this.imageCache.get(String.valueOf(res));

            if (localBitmap2 == null) {
                new  BackgroundTask().execute( new  BitmapLoaderTask(context, imageCache, imageLoader,String.valueOf(res), localNotificationViewHolder.headerImage, R.drawable.ic_circle_alert));
            } else {
                 localNotificationViewHolder.headerImage.setImageBitmap(localBitmap2);
            }

            // The tint uses the same severity mapping as the title color.
            Integer localInteger2 =  severityColor(contentItem.title);

            if (localInteger2 != null) {
                 localNotificationViewHolder.headerImage.setColorFilter(ResourcesCompat.getColor(getContext().getResources(), localInteger2.intValue(),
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
        // deleted through threeLoader and others through fiveLoader, keyed by timestamp, and then
        // the list reloads.
        NotificationRepository notificationRepository = (NotificationRepository) this.repository;
        Objects.requireNonNull(notificationRepository);
        long timestamp = this.items.get(position).timestamp;
        boolean hidden = items.get(position).hidden;

        if (hidden) {
            notificationRepository.threeLoader.archiveById(timestamp);
        } else {
            notificationRepository.fiveLoader.archiveById(timestamp);
        }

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
    public boolean isItemSelectable(int paramInt) {
        ContentItem localContentItem = (ContentItem) this.items.get(paramInt);

        // Section headers and rows created with selected = true, such as the no-threat
        // placeholder, are never selectable.
        return (!localContentItem.selected) && (localContentItem.type != ItemType.SECTION);
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
        View localView = null;
        LayoutInflater localLayoutInflater = LayoutInflater.from(paramViewGroup.getContext());

        // Only the SECTION and SIMPLE type values inflate a layout. Any other value passes a null
        // view to the holder.
        if (paramInt == ItemType.SECTION.value) {
            localView = localLayoutInflater.inflate(R.layout.notification_security_item_section, paramViewGroup, false);
        } else if (paramInt == ItemType.SIMPLE.value) {
            localView = localLayoutInflater.inflate(R.layout.notification_item_simple, paramViewGroup, false);
        }

        return new NotificationViewHolder(localView, paramInt);
    }

    @Override
    public Context getContext() {
        return ((Fragment) this.fragment).getContext();
    }

    @Override
    public int getItemViewType(int position) {
        return (this.items.get(position)).type.value;
    }

    @Override
    public void clearNotifications() {

    }

    /**
     * Placeholder row for a section with no notifications. selected = true keeps it out of
     * selection.
     */
    public ContentItem createNoThreatItem(Context context) {
        ContentItem localContentItem = new ContentItem();
        String str = context.getString(R.string.no_threat_detected);
        int i = str.length();
        SpannableString localSpannableString = new SpannableString(str);

        // Colors the whole text, from 0 to its length. 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
        localSpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.ok)), 0, i, 33);
        localContentItem.styledTitle = localSpannableString;
        localContentItem.selected = true;
        localContentItem.type = ItemType.SIMPLE;

        return localContentItem;
    }

     /**
      * Maps a severity title to a color resource. null maps to ok. compareTo is case-sensitive, so
      * "High" returns null.
      */
     public Integer severityColor(String str) {
        if (str == null) {
            return R.color.ok;
        }
        if(str.compareTo("high") == 0) {
            return R.color.severity_high;
        }
        if(str.compareTo("medium") == 0) {
            return R.color.severity_medium;
        }
        if(str.compareTo("low") == 0) {
            return R.color.severity_low;
        }
        return null;
    }

}
