/*
 * A FrameLayout that puts the header container and list background back at the vertical offset
 * they had before each relayout, so offsets set with offsetTopAndBottom survive later passes. Both
 * views are looked up by id on each pass until found.
 */
package com.sollator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sollator.family.R;

public class RootLayout extends FrameLayout {
	public View headerContainer;
	public View listviewBackground;
	public boolean initialLayoutDone = false;

	public RootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (headerContainer == null) {
			headerContainer = findViewById(R.id.fab__header_container);
		}
		if (listviewBackground == null) {
			listviewBackground = findViewById(R.id.fab__listview_background);
		}
		if (headerContainer == null) {
			super.onLayout(changed, left, top, right, bottom);
		} else if (!initialLayoutDone) {
			super.onLayout(changed, left, top, right, bottom);
			if (listviewBackground != null) {
				if (listviewBackground.getTop() != headerContainer.getHeight()) {
					return;
				}
			}
			initialLayoutDone = true;
		} else {
			int beforeHeaderTop = headerContainer.getTop();
			int beforeListviewTop = 0;
			if (listviewBackground != null) {
				beforeListviewTop = listviewBackground.getTop();
			}
			super.onLayout(changed, left, top, right, bottom);

			int afterHeaderTop = headerContainer.getTop();
			if (afterHeaderTop != beforeHeaderTop) {
				// Undoes the shift the layout caused: a top of -80 before and 0 after gives an
				// offset of -80.
				headerContainer.offsetTopAndBottom(beforeHeaderTop - afterHeaderTop);
			}
			int afterListviewTop = 0;
			if (listviewBackground != null) {
				afterListviewTop = listviewBackground.getTop();
			}
			if (afterListviewTop != beforeListviewTop && listviewBackground != null) {
				listviewBackground.offsetTopAndBottom(beforeListviewTop - afterListviewTop);
			}
		}
	}
}
