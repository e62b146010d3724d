/*
 * A text view that, when built, gets a font asset path from AppUtils.getFontPath and applies the
 * typeface loaded from the app's assets at that path.
 */
package com.sollator.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.location.AppUtils;
import widget.BaseTextView;

public class AvenirMediumTextView extends BaseTextView {

	public AvenirMediumTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		String fontPath = AppUtils.getFontPath(context, "AvenirLTStd-Light");
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);

		setTypeface(tf);
	}

}
