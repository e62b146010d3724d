/*
 * A LinearLayout that intercepts every touch event, so its children never receive touches and its
 * own onTouchEvent gets them.
 */
package com.sollator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchInterceptorLinearLayout extends LinearLayout {
	public TouchInterceptorLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}
}
