/*
 * Shows a custom hour/minute picker with set, cancel and disable buttons. Each button has its own
 * listener class, which reads this dialog's picker and listener fields and updates the owning
 * fragment. The picker is assigned in onCreate, so those listeners work only after the dialog has
 * been created.
 */
package app.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.sollator.family.R;
import com.sollator.ui.CustomTimePicker;

import app.location.AppUtils;

public class TimePickerDialog extends Dialog {
    public Integer hour = null;
    public Integer minute = null;
    public CustomTimePicker picker;
    public TimePickerDialogListener listener;

    /**
     * Declares no methods; the button listeners cast it to FragmentRef to reach the owning
     * fragment.
     */
    public interface TimePickerDialogListener {
    }

    public TimePickerDialog(Context context, TimePickerDialogListener listener, Integer hour, Integer minute) {
        super(context);
        this.listener = listener;
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_time_picker_dialog);
        this.picker = (CustomTimePicker) findViewById(R.id.custom_time_picker_dialog_time_picker);
        TextView setButton = (TextView) findViewById(R.id.custom_time_picker_dialog_set_b);
        TextView cancelButton = (TextView) findViewById(R.id.custom_time_picker_dialog_cancel_b);
        TextView disableButton = (TextView) findViewById(R.id.custom_time_picker_dialog_disable_b);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), AppUtils.getFontPath(getContext(), "AvenirLTStd-Heavy"));
        setButton.setTypeface(tf);
        cancelButton.setTypeface(tf);
        // Cancel uses ToggleClickListener, which restores or resets the selection depending on
        // whether a time limit is on.
        cancelButton.setOnClickListener(new ToggleClickListener(this));
        setButton.setOnClickListener(new SetClickListener(this));
        disableButton.setTypeface(tf);
        disableButton.setOnClickListener(new DisableClickListener(this));
        Integer now_hour = this.hour;
        Integer now_minute = this.minute;
        // The picker is preset only when both values are given; if either is null, it keeps its
        // own initial value.
        if (now_hour != null && now_minute != null) {
            Integer dialog_hour = 2;
            Integer dialog_min = 0;
            // A 0:00 start is replaced by 2:00; any other pair, such as 0:45, is shown as given.
            if (this.hour != 0 || this.minute != 0) {
                dialog_hour= now_hour;
                dialog_min = now_minute;
            }
            this.picker. setHoursSelected ( dialog_hour) ;
            this.picker . setMinutesSelected ( dialog_min) ;
        }
    }
}
