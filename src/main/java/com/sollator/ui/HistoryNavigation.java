/*
 * A bar with previous and next buttons that steps through headers supplied by a HistoryListener
 * and shows the current header's title. Its index, list, buttons and label are public state, which
 * PreviousClickListener and NextClickListener change directly while repeating the view update
 * themselves. refreshHeaders reloads the list and adjusts the index but touches no views, so call
 * updateNavigationState or showLatestHeader after it.
 */
package com.sollator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollator.family.R;

import java.util.ArrayList;
import java.util.List;

import app.location.AppPreferences;
import app.location.AppUtils;
import ntp.NtpClock;

public class HistoryNavigation extends LinearLayout {

	/**
	 * loadHeaders feeds refreshHeaders, onHeaderChanged follows every displayed change, and
	 * onReachedStart fires when previous is pressed at index 0.
	 */
	public interface HistoryListener {

		public void onHeaderChanged();

		public void onReachedStart();

		public List<HistoryHeader> loadHeaders();
	}

	public static class HistoryHeader {

		public String title;
		public String date;

		public HistoryHeader(String title, String date) {
			this.title = title;
			this.date = date;
		}
	}

	public int historyHeaderIndex;
	public List<HistoryHeader> historyHeaderList = new ArrayList<HistoryHeader>();
	public TextView dayTextView;
	public ImageButton leftButton;
	public ImageButton rightButton;
	public HistoryListener listener;
	public String googleAnalyticsLog;

	public HistoryNavigation(final Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		View view = View.inflate(getContext(), R.layout.history_navigation, null);
		addView(view);
		invalidate();
		view.invalidate();
		this.leftButton = (ImageButton) this.findViewById(R.id.child_call_log_left_b);
		this.rightButton = (ImageButton) this.findViewById(R.id.child_call_log_right_b);
		this.dayTextView = (TextView) this.findViewById(R.id.child_call_log_history_day_tv);
		this.leftButton.setOnClickListener(new PreviousClickListener(this, context));
		this.rightButton.setOnClickListener(new NextClickListener(this, context));
	}

	public void refreshHeaders() {
		if (listener != null) {
			// The old size is read before clearing so the shift below can count the added headers.
			int old = historyHeaderList.size();
			historyHeaderList.clear();
			// The returned list replaces the field, and an empty result has a today header added
			// to it. Shift example: old size 3 at index 0 with a new size of 5 gives index 2,
			// while index 4 with a new size of 3 is clamped to 2.
			historyHeaderList = listener.loadHeaders();

			// No headers loaded: show only today
			if (historyHeaderList.isEmpty()) {
				String today = getResources().getString(R.string.today);
				String todayDate = AppUtils.formatDate(NtpClock.getInstance(getContext()).readTime(), "yyy-MM-dd");
				HistoryHeader header = new HistoryNavigation.HistoryHeader(today, todayDate);
				historyHeaderList.add(header);
				historyHeaderIndex = 0;

			} else {

				// Keep the index within the newly loaded list
				if (historyHeaderIndex >= historyHeaderList.size()) {
					historyHeaderIndex = historyHeaderList.size() - 1;

				// More headers than before while at the first one: shift the index by the number of new headers
				} else if (historyHeaderList.size() > old && historyHeaderIndex == 0) {
					historyHeaderIndex = historyHeaderList.size() - old;
				}
			}
		}
	}

	public void showLatestHeader(Context context) {
		if (historyHeaderList.size() > 0) {
			historyHeaderIndex = historyHeaderList.size() - 1;
			updateNavigationState(context);
		}
	}

	/**
	 * Needs a non-empty list and an in-range index, since get throws otherwise. At index 0 the
	 * left button is disabled only when the plan disallows earlier history; otherwise it keeps its
	 * state so a press can reach onReachedStart. The right button is disabled at the last index.
	 */
	public void updateNavigationState(Context context) {
		if (historyHeaderIndex == 0) {
			if (!AppPreferences.getPlan(context).canLoadEarlierHistory) {
				if (leftButton != null) {
					leftButton.setEnabled(false);
				}
			}
		} else {
			leftButton.setEnabled(true);
		}

		if (historyHeaderIndex == historyHeaderList.size() - 1) {
			if (rightButton != null) {
				rightButton.setEnabled(false);
			}
		} else {
			rightButton.setEnabled(true);
		}

		dayTextView.setText(historyHeaderList.get(historyHeaderIndex).title);

		if (listener != null) {
			listener.onHeaderChanged();
		}
	}

	public int getHistoryHeaderIndex() {
		return historyHeaderIndex;
	}

	public List<HistoryHeader> getHistoryHeaderList() {
		return historyHeaderList;
	}

	public void setGoogleAnalyticsLog(String googleAnalyticsLog) {
		this.googleAnalyticsLog = googleAnalyticsLog;
	}

	public void setHistoryHeaderIndex(int index) {
		historyHeaderIndex = index;
	}

	public void setListener(HistoryListener listener) {
		this.listener = listener;
	}
}
