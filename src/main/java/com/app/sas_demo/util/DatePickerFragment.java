/*
 * Dialog fragment tied to one Button. It opens a DatePickerDialog at the date stored in the
 * button's tag, or at today when there is none. On a pick it writes the date back to both the
 * label and the tag. The yyyy-MM-dd tag is the machine-readable copy. For a history from/to button
 * it then asks the hosting screen to reload.
 */
package com.app.sas_demo.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.app.sas_demo.ActivityHistory;
import com.app.sas_demo.ActivityHistory2;
import com.app.sas_demo.R;
import com.app.sas_demo.sas_new.ActivityHome;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Picks a date for a button: the button shows it as dd/MM/yyyy and keeps it as yyyy-MM-dd in its
 * tag. A pick on a history screen's from/to button reloads that date range.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    Button button;

    public DatePickerFragment(Button button) {
        this.button = button;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // A missing or unparsable tag leaves the calendar at today, and a ParseException is only
        // logged.
        if (button.getTag() != null) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(button.getTag().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no adjustment
        // is needed.
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // The dialog's month is also zero-based, so it goes straight into Calendar.set: (Y, 0, 5)
        // is shown as 05/01/Y and tagged Y-01-05.
        calendar.set(year, month, dayOfMonth);
        button.setText(new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime()));
        button.setTag(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));

        // Other buttons only get their text and tag updated. For history buttons the host's class
        // picks which updateHistory runs, and on ActivityHome that is the history fragment's.
        if (button.getId() == R.id.btnHistoryFrom || button.getId() == R.id.btnHistoryTo) {
            Activity activity = getActivity();
            if (activity instanceof ActivityHistory) {
                ((ActivityHistory) activity).updateHistory();
            } else if (activity instanceof ActivityHistory2) {
                ((ActivityHistory2) activity).updateHistory();
            } else if (activity instanceof ActivityHome) {
                ((ActivityHome) activity).fragmentHistory.updateHistory();
            }
        }
    }
}
