/*
 * A plain Button subclass whose only addition is the constructor that layouts need for inflation.
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's plain button.
 */
public class Button extends android.widget.Button {
    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
