// Stand-in for Material's TextInputLayout (not served by Maven Central): a vertical LinearLayout
// around its text field.
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * No floating hint or error text.
 */
public class TextInputLayout extends LinearLayout {
    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
