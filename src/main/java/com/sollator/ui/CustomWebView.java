/*
 * A WebView whose constructor uses a context from createConfigurationContext with an empty
 * Configuration on API levels 21 and 22 only, and the given context on all others.
 */
package com.sollator.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {

	public CustomWebView(Context context, AttributeSet attrs) {
		super(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP ||
				Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 ?
				context.createConfigurationContext(new Configuration()) : context,
				attrs);
	}
}
