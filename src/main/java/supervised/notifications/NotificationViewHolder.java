/*
 * Holds the views of one notification list row, looked up once from the inflated item layout
 * according to the row type the adapter passes in. A section row binds only its title text. Any
 * other type binds the full simple-row set of title, subtitle, info area, time and a header image
 * drawn as an oval.
 */
package supervised.notifications;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollator.family.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.view.ItemType;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    public TextView sectionTitle;
    public TextView subtitle;
    public LinearLayout infoContainer;
    public ImageView infoIcon;
    public TextView timeText;
    public LinearLayout mainLayout;
    public RoundedImageView headerImage;

    /**
     * Defaults to SIMPLE, so any non-section type whose value differs from SIMPLE's still reports
     * SIMPLE. For section rows, every simple-row field other than sectionTitle stays null.
     */
    public ItemType viewType = ItemType.SIMPLE;

    public NotificationViewHolder(View itemView, int itemType) {
        super(itemView);
        if (itemType == ItemType.SECTION.value) {
            sectionTitle = itemView.findViewById(R.id.notification_item_section_tv);
            viewType = ItemType.SECTION;
        } else {
            sectionTitle = itemView.findViewById(R.id.notification_item_simple_title_tv);
            subtitle = itemView.findViewById(R.id.notification_item_simple_subtitle_tv);
            infoContainer = itemView.findViewById(R.id.notification_item_simple_info_container_ll);
            infoIcon = itemView.findViewById(R.id.notification_item_simple_info_iv);
            mainLayout = itemView.findViewById(R.id.notification_item_simple_main_layout);
            timeText = itemView.findViewById(R.id.notification_item_simple_notification_time_tv);
            headerImage = itemView.findViewById(R.id.notification_item_simple_header_iv);
            headerImage.setOval(true);
            if (itemType == ItemType.SIMPLE.value) {
                viewType = ItemType.SIMPLE;
            }
        }
    }
}
