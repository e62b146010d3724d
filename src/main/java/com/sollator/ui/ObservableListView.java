/*
 * A ListView that intercepts every touch except moves and reports touches above a margin line as
 * unhandled. ListView's own handling still runs for each of them.
 */
package com.sollator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ObservableListView extends ListView {
	public int marginHeight = 0;

	public ObservableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getMarginHeight() {
		return marginHeight;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		super.onInterceptTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				return false;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// The line moves up as the list scrolls: marginHeight 200 and scrollY 50 give 150, so a
		// touch at y 120 returns false.
		if (event.getY() < marginHeight - getScrollY()) {
			return false;
		}
		return true;
	}

	public void setMarginHeight(int marginHeight) {
		this.marginHeight = marginHeight;
	}
}
