/*
 * Applies one Typeface to a span for both drawing and measuring, so measured widths match drawn
 * text. It also fakes any bold or italic style that the paint's previous typeface had and the new
 * one lacks.
 */
package com.sollator.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Style-aware replacement for {@link TypefaceSpan}.
 */
 public class CustomTypefaceSpan extends TypefaceSpan {

	public final Typeface typeface;

	public CustomTypefaceSpan(String family, Typeface type) {
		super(family);
		typeface = type;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		applyTypefaceStyle(ds, typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyTypefaceStyle(paint, typeface);
	}

	public static void applyTypefaceStyle(Paint paint, Typeface tf) {
		int oldStyle;

		Typeface old = paint.getTypeface();
		if (old == null) {
			oldStyle = 0;
		} else {
			oldStyle = old.getStyle();
		}

		// These are the style bits the old typeface has and the new one lacks. An old BOLD_ITALIC
		// with a NORMAL tf gives fake bold and a -0.25 skew, while a null old typeface counts as 0
		// and fakes nothing.
		int fake = oldStyle & ~tf.getStyle();
		if ((fake & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}

		if ((fake & Typeface.ITALIC) != 0) {
			paint.setTextSkewX(-0.25f);
		}

		paint.setTypeface(tf);
	}
}
