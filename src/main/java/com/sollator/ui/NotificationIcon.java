/*
 * Toolbar bell icon with an unread-count badge. Each constructor inflates its layout as a child,
 * looks up the bell, badge and badge text, and hides the badge until setUnreadCount shows it.
 */
package com.sollator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sollator.family.R;

import core.common.toolbar.ToolbarIcon;

public class NotificationIcon extends ConstraintLayout implements ToolbarIcon {

    ImageView bellIcon;
    ConstraintLayout notReadLayout;
    TextView notReadText;

    public NotificationIcon(Context context) {
        super(context);

        // initViews must run first, because hiding the badge uses the notReadLayout it finds.
        initViews();
        hideNotReadBadge();
    }

    private void initViews() {
        // Inflated with no parent and then added, so the layout's root becomes a child of this
        // view.
        View view = View.inflate(getContext(), R.layout.view_notification_icon, null);
        addView(view);
        invalidate();
        view.invalidate();

        bellIcon = (ImageView) view.findViewById(R.id.view_notification_icon_bell_iv);
        notReadLayout = (ConstraintLayout) view.findViewById(R.id.view_notification_icon_not_read_cl);
        notReadText = (TextView) view.findViewById(R.id.view_notification_icon_not_read_tv);
    }

    private void hideNotReadBadge() {
        notReadLayout.setVisibility(INVISIBLE);
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public void setIconColor(int color) {
        // The null guard lets this be called at any time without failing on a missing bell view.
        if (bellIcon != null)
            bellIcon.setColorFilter(color);
    }

    public void setUnreadCount(int count) {
        // Counts from 1 to 50 show the number, so 7 shows "7"; above 50, for example 51, the
        // plus_fifty string is shown; zero or a negative count hides the badge, and INVISIBLE
        // keeps its layout space.
        if (count > 0) {
            notReadLayout.setVisibility(VISIBLE);
            if (count > 50) notReadText.setText(R.string.plus_fifty);
            else notReadText.setText(Integer.toString(count));
        } else {
            notReadLayout.setVisibility(INVISIBLE);
        }
    }

    public NotificationIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
        hideNotReadBadge();
    }

    public NotificationIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
        hideNotReadBadge();
    }
}
