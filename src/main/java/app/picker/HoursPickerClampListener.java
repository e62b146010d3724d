/*
 * When the hours wheel lands on 0 while the minutes wheel already reads 0, this listener asks the
 * CustomTimePicker for 15 minutes, so 1h00 scrolled to 0h00 becomes 0h15. Every other change is
 * left alone.
 */
package app.picker;

import android.widget.NumberPicker;

import com.sollator.ui.CustomTimePicker;

public class HoursPickerClampListener implements NumberPicker.OnValueChangeListener {
    public final CustomTimePicker picker;

    public HoursPickerClampListener(CustomTimePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onValueChange(NumberPicker np, int oldVal, int newVal) {
        boolean clamp = false;
        int minutesSelected = this.picker.minutesPicker.getValue();
        if (newVal == 0 && minutesSelected == 0) {
            clamp = true;
        }
        if (clamp) {
            this.picker.setMinutesSelected(15);
        }
    }
}
