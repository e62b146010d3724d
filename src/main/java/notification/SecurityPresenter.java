/*
 * Builds the security list by querying the repository once per section and appending a header,
 * then either the notifications or a pinned placeholder row, to a local list. When the fragment is
 * added and has an activity, the result is copied into the shared items field on the activity's UI
 * thread, and the adapter is told to redraw. The fragment field must be a
 * SupervisedNotificationsFragment and repository a NotificationRepository, because both are cast
 * without checks.
 */
package notification;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import androidx.core.content.ContextCompat;

import androidx.fragment.app.Fragment;

import com.sollator.family.R;

import java.util.ArrayList;
import java.util.List;

import app.notice.ContentItem;
import app.notifications.NotificationRepository;
import app.view.ItemType;
import common.AppUtils;
import supervised.notifications.NotificationsHost;
import supervised.notifications.SupervisedNotificationsFragment;

/**
 * Builds five fixed sections in order: networks, apps, configurations, device and usage. Each is
 * followed by its notifications or a placeholder row.
 */
public class SecurityPresenter extends BaseNotificationAdapter {

    @Override
    public void loadItems() {

        // The rows are built here and not in items, so bound rows keep reading the old list until
        // the swap. It is final so the runnable can read it.
        final List<ContentItem> newItems = new ArrayList<ContentItem>();

        Context context =  ((Fragment) this.fragment).getContext();

        ContentItem item;

        item = AppUtils.createSectionItem(context, R.string.networks);
        newItems.add(item);
        // The same repository field is cast again before each section, so every section queries
        // one repository.
        NotificationRepository notificationRepository = (NotificationRepository) this.repository;

        ArrayList categories =  new ArrayList();
        categories.add("Security:Network");

        // One call per section, with a list of category strings. The rows it returns are appended
        // as they are, in the order the repository gives.
        List networkItems = notificationRepository.loadNotifications(categories);

        // An empty section still gets a placeholder row, so a header never stands alone.
        if (networkItems.isEmpty()) {
            // Example: with two network notifications and none elsewhere, the list is five
            // headers, two rows and four placeholders, eleven entries in all.
            newItems.add(createNoThreatItem(context));
        } else {
            newItems.addAll(networkItems);
        }

        item = AppUtils.createSectionItem(context, R.string.apps);

        newItems.add(item);
        notificationRepository = (NotificationRepository) this.repository;


        categories = new ArrayList();
        categories.add("Security:Apps");

        List applicationItems = notificationRepository.loadNotifications(categories);

        if (applicationItems.isEmpty()) {
            newItems.add(createNoThreatItem(context));
        } else {
            newItems.addAll(applicationItems);
        }

        item = AppUtils.createSectionItem(context, R.string.configurations);

        newItems.add(item);

        notificationRepository = (NotificationRepository) this.repository;
        categories =  new ArrayList();
        categories.add("Security:Configuration");


        List configurationItems = notificationRepository.loadNotifications(categories);

        if (configurationItems.isEmpty()) {
            newItems.add(createNoThreatItem(context));
        } else {
            newItems.addAll(configurationItems);
        }

        item = AppUtils.createSectionItem(context, R.string.device);
        newItems.add(item);

        notificationRepository = (NotificationRepository) this.repository;

        categories = new ArrayList();
        categories.add("Security:Device");

        List deviceStatusItems = notificationRepository.loadNotifications(categories);

        if (deviceStatusItems.isEmpty()) {
            newItems.add(createNoThreatItem(context));
        } else {
            newItems.addAll(deviceStatusItems);
        }

        item = AppUtils.createSectionItem(context, R.string.usage);
        newItems.add(item);

        notificationRepository = (NotificationRepository) this.repository;
        categories = new ArrayList();
        // The usage section merges three categories. Its placeholder says no alerts rather than no
        // threat, with the same ok color and pinned flag.
        categories.add("Usage:Data");
        categories.add("Usage:Roaming");
        categories.add("Usage:Network");

        // All three usage categories go into one query, so their rows come back as a single block
        // under the usage header.
        List usageItems = notificationRepository.loadNotifications(categories);
        if (usageItems.isEmpty()) {
            // The placeholder is built inline because only its text differs from
            // createNoThreatItem.
            ContentItem contentItem = new ContentItem();
            String text = context.getString(R.string.no_alerts_detected);
            int i = text.length();
            SpannableString spannableString = new SpannableString(text);

            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.ok)), 0, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentItem.styledTitle = spannableString;
            contentItem.pinned = true;
            contentItem.type = ItemType.SIMPLE;
            newItems.add(contentItem);
        } else {
            newItems.addAll(usageItems);
        }

        // The runnable reads the fragment through SecurityPresenter.this, while this local copy is
        // used for the isAdded and activity checks.
        NotificationsHost fragment = this.fragment;
        // items changes only inside this runnable, which is posted to the UI thread.
        Runnable updateListTask = new Runnable() {
            public void run() {
                // The existing list object is cleared and refilled, not replaced, so any reference
                // to items sees the new rows.
                items.clear();
                items.addAll(newItems);
                ((SupervisedNotificationsFragment) SecurityPresenter.this.fragment).adapter.notifyDataSetChanged();
            }
        };

        // If this check fails or there is no activity, the new list is discarded.
        if (((SupervisedNotificationsFragment) fragment).isAdded()) {
            Activity activity = ((SupervisedNotificationsFragment) fragment).getActivity();
            if (activity != null) {
                // runOnUiThread runs the task at once when already on the UI thread, and otherwise
                // queues it.
                activity.runOnUiThread(updateListTask);
            }
        }
    }
}
