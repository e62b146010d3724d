/*
 * Handles the forward button by raising the HistoryNavigation index, then repeating the button,
 * label and listener update that updateNavigationState performs. It sends a fixed event name to
 * Analytics.trackEvent.
 */
package com.sollator.ui;

import android.content.Context;
import android.view.View;

import app.analytics.Analytics;

import app.location.AppPreferences;

/**
 * Switches to next History, updates the HistoryNavigation bar states and notifies listener
 */
public class NextClickListener implements View.OnClickListener {
	public final HistoryNavigation navigation;
	public final Context context;

	public NextClickListener(HistoryNavigation navigation, Context context) {
		this.navigation = navigation;
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		Analytics.trackEvent("Navigate Calllog History");
			// Nothing checks the range here, so keeping get in bounds depends on the right button
			// being disabled at the last index.
			navigation.historyHeaderIndex++;
			if (navigation.historyHeaderIndex == 0) {
				if (!AppPreferences.getPlan(context).canLoadEarlierHistory) {
					if (navigation.leftButton != null) {
						navigation.leftButton.setEnabled(false);
					}
				}
			} else {
				navigation.leftButton.setEnabled(true);
			}

			if (navigation.historyHeaderIndex == navigation.historyHeaderList.size() - 1) {
				if (navigation.rightButton != null) {
					navigation.rightButton.setEnabled(false);
				}
			} else {
				navigation.rightButton.setEnabled(true);
			}

			navigation.dayTextView.setText(navigation.historyHeaderList.get(navigation.historyHeaderIndex).title);

			if (navigation.listener != null) {
				navigation.listener.onHeaderChanged();
			}
	}
}
