/*
 * Handles the back button by lowering the HistoryNavigation index, then redoing the button, label
 * and listener update that updateNavigationState performs. At index 0 it calls onReachedStart
 * instead of moving. The event name comes from the googleAnalyticsLog field, which stays null
 * until setGoogleAnalyticsLog is called.
 */
package com.sollator.ui;

import android.content.Context;
import android.view.View;

import app.analytics.Analytics;

import app.location.AppPreferences;

/**
 * Switches to previous History, updates the HistoryNavigation bar states and notifies listener
 */
public class PreviousClickListener implements View.OnClickListener {
	public final HistoryNavigation navigation;
	public final Context context;

	public PreviousClickListener(HistoryNavigation navigation, Context context) {
		this.navigation = navigation;
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		Analytics.trackEvent(navigation.googleAnalyticsLog);
		if (navigation.historyHeaderIndex == 0) {
			// Already at the first header: notify the listener
			if (navigation.listener != null) {
				navigation.listener.onReachedStart();
			}
		} else {
			navigation.historyHeaderIndex--;
			// Stepping down to 0 disables the button only when the plan disallows earlier history.
			// Otherwise the button stays usable for the onReachedStart path.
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
}
