/*
 * A TextView subclass with only the inflation constructor; any button-like look is set outside
 * this class.
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The info dialog's link text, shown as a button-like text.
 */
public class ButtonLinkTextView extends TextView {
    public ButtonLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
