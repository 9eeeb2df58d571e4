/*
 * Shows a NumberPicker bounded to 1..99 as the dialog body; the OK button reads the picker's value
 * at click time and passes it to whatever callback setCallback last stored.
 */
package cn.at.ma.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

/**
 * The pay picker of CreateActivity: a number from 1 to 99, handed to the callback on OK.
 */
public class PickerDialog extends AlertDialog {
    public interface Callback {
        void onPicked(int value);
    }

    private Callback callback;

    public PickerDialog(Context context) {
        super(context);
        final NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(1);
        picker.setMaxValue(99);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no callback set, OK just closes the dialog and the chosen value is dropped.
                if (callback != null) {
                    callback.onPicked(picker.getValue());
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
