/*
 * Wraps two NumberPickers in an inflated layout to choose an hour from 0 to 23 and a minute in
 * steps of 15. Each picker's value is an index into a string array of displayed labels. Reads
 * parse the label at the current index, and writes search the array for a matching label. The
 * minute is set to 15 before the value-change listeners, which receive this view, are attached.
 */
package com.sollator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.picker.HoursPickerClampListener;
import app.picker.MinutesPickerClampListener;

import com.sollator.family.R;

import java.util.ArrayList;

public class CustomTimePicker extends FrameLayout {
	
	public NumberPicker hoursPicker;
	public NumberPicker minutesPicker;
	public String[] hourValues;
	public String[] minuteValues;
	
	public CustomTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.custom_time_picker, this);
		TextView hoursTitle = (TextView) view.findViewById(R.id.custom_time_picker_title_hours);
		TextView minutesTitle = (TextView) view.findViewById(R.id.custom_time_picker_title_minutes);
		hoursPicker = (NumberPicker) view.findViewById(R.id.custom_time_picker_hours);
		minutesPicker = (NumberPicker) view.findViewById(R.id.custom_time_picker_minutes);
		
		hoursTitle.setText(R.string.hours);
		minutesTitle.setText(R.string.minutes);
		
		ArrayList<String> hourValues = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			hourValues.add(String.valueOf(i));
		}
		hoursPicker.setMinValue(0);
		hoursPicker.setMaxValue(hourValues.size() - 1);
		// The array is kept in a field because setHoursSelected searches it, so the field must be
		// filled before any setter runs.
		this.hourValues = hourValues.toArray(new String[0]);
		hoursPicker.setDisplayedValues(this.hourValues);
		
		ArrayList<String> minuteValues = new ArrayList<String>();
		// Steps of 15 give the labels 0, 15, 30 and 45, so the picker's range is indices 0 to 3.
		for (int i = 0; i < 60; i = i + 15) {
			minuteValues.add(String.valueOf(i));
		}
		minutesPicker.setMinValue(0);
		minutesPicker.setMaxValue(minuteValues.size() - 1);
		this.minuteValues = minuteValues.toArray(new String[0]);
		minutesPicker.setDisplayedValues(this.minuteValues);
		
		setMinutesSelected(15);
		
		hoursPicker.setOnValueChangedListener(new HoursPickerClampListener(this));
		minutesPicker.setOnValueChangedListener(new MinutesPickerClampListener(this));
		
	}
	
	public int getHourSelected() {
		return Integer.valueOf(hoursPicker.getDisplayedValues()[hoursPicker.getValue()]);
	}
	
	public int getMinutesSelected() {
		// For minutes the index and the number differ: index 2 reads the label "30" and returns
		// 30.
		return Integer.valueOf(minutesPicker.getDisplayedValues()[minutesPicker.getValue()]);
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	public void setHoursSelected(int hourSelected) {
		int chosen = -1;
		boolean found = false;
		for (int i =0; i < hourValues.length; i++) {
			if (found) {
				break;
			}
			if (hourValues[i].compareTo(String.valueOf(hourSelected)) == 0) {
				chosen = i;
				found = true;
			}
		}
		if (chosen != -1) {
			hoursPicker.setValue(chosen);
		}
	}
	
	/**
	 * Compares the argument's decimal string with each label. A minute with no label, such as 10,
	 * finds no match and leaves the picker unchanged. The found flag stops the loop on the pass
	 * after a match.
	 */
	public void setMinutesSelected(int minuteSelected) {
		int chosen = -1;
		boolean found = false;
		for (int i =0; i < minuteValues.length; i++) {
			if (found) {
				break;
			}
			if (minuteValues[i].compareTo(String.valueOf(minuteSelected)) == 0) {
				chosen = i;
				found = true;
			}
		}
		if (chosen != -1) {
			minutesPicker.setValue(chosen);
		}
	}
	
}
