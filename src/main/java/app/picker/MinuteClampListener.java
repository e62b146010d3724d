package app.picker;

import android.widget.NumberPicker;

import com.sollator.ui.CustomTimePicker;

public class MinuteClampListener implements NumberPicker.OnValueChangeListener {
    public final CustomTimePicker picker;

    public MinuteClampListener(CustomTimePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onValueChange(NumberPicker np, int oldVal, int newVal2) {
        boolean z = false;
        int minutes_selected = this.picker.minutesPicker.getValue();
        if (newVal2 == 0 && minutes_selected == 0) {
            z = true;
        }
        if (z) {
            this.picker.setMinutesSelected(15);
        }
    }
}
