/*
 * Sets its typeface from the asset path that AppUtils returns for the heavy font. The font is
 * loaded again each time a button is built.
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.location.AppUtils;

/**
 * A button in the heavy font.
 */
public class HeavyButton extends android.widget.Button {
    public HeavyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), AppUtils.getFontPath(context, "AvenirLTStd-Heavy")));
    }
}
