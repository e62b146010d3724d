package com.sollator.notification.icon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sollator.family.R;

import notification.ContextProvider;
import app.list.ColorableView;

/**
 * Bell icon with an unread badge. The badge starts hidden, and only setCount shows it.
 */
public class NotificationIcon extends ConstraintLayout implements ColorableView, ContextProvider {

    public ImageView bellIcon;
    public TextView notReadText;
    public ConstraintLayout notReadContainer;

    public NotificationIcon(Context context) {
        super(context);
        initViews();
        // Both constructors hide the badge after inflation, so no count shows before setCount
        // runs.
        int i = 4;
        this.notReadContainer.setVisibility(i);
    }

    public NotificationIcon(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
        int i = 4;
        this.notReadContainer.setVisibility(i);
    }

    public final void initViews() {
        // With a null root, the inflated layout itself is returned and then added as the only
        // child.
        ViewGroup viewGroup = null;
        View inflate = View.inflate(
                this.getContext(),
                R.layout.view_notification_icon,
                viewGroup
        );

        this.addView(inflate);
        this.invalidate();
        inflate.invalidate();
        this.bellIcon = (ImageView) inflate.findViewById(R.id.view_notification_icon_bell_iv);
        this.notReadContainer = (ConstraintLayout) inflate.findViewById(R.id.view_notification_icon_not_read_cl);
        this.notReadText = (TextView) inflate.findViewById(R.id.view_notification_icon_not_read_tv);
    }

    @Override
    public void setColor(int color) {
        // Only the bell is tinted; the badge keeps its own colours.
        if (bellIcon != null) {
            bellIcon.setColorFilter(color);
        }
    }

    public void setCount(int count) {
        if (count > 0) {
            this.notReadContainer.setVisibility(View.VISIBLE);
            // Counts above 50 show a fixed string instead of the number: 51 shows plus_fifty,
            // while 50 shows "50".
            if (count > 50) {
                this.notReadText.setText(R.string.plus_fifty);
            } else {
                this.notReadText.setText(Integer.toString(count));
            }
        } else {
            // Zero or negative counts hide the badge but keep its space in the layout.
            this.notReadContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
