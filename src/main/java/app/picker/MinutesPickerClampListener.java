/*
 * When the minutes wheel lands on 0 while the hours wheel reads 0, this listener asks the
 * CustomTimePicker for 15 minutes instead, so 0h30 scrolled to 0h00 becomes 0h15. With any hour
 * above 0, zero minutes stays.
 */
package app.picker;

import android.widget.NumberPicker;

import com.sollator.ui.CustomTimePicker;

public class MinutesPickerClampListener implements NumberPicker.OnValueChangeListener {
    public final CustomTimePicker picker;

    public MinutesPickerClampListener(CustomTimePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onValueChange(NumberPicker np, int oldVal, int newVal) {
        boolean clamp = false;
        int hoursSelected = this.picker.hoursPicker.getValue();
        if (newVal == 0 && hoursSelected == 0) {
            clamp = true;
        }
        if (clamp) {
            this.picker.setMinutesSelected(15);
        }
    }
}
