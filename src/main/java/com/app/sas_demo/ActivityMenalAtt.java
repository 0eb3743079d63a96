/*
 * Records a manual attendance entry. The user picks a date, a time in and a time out, and types a
 * note, and the entry is posted to the server. The time picker writes its result into its button's
 * label, and the date picker fragment is handed btnDate. The submit handler reads all three labels
 * back, so the button text is where the chosen values are kept. Submitting sends a
 * manualAttendance request whose reply is handled in fetchDataCallback, which shows the server's
 * message in a dialog.
 */
package com.app.sas_demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.sas_demo.api.ApiCallBack;
import com.app.sas_demo.api.ApiManager;
import com.app.sas_demo.util.CustomToast;
import com.app.sas_demo.util.DatePickerFragment;
import com.app.sas_demo.util.GloabalView;
import com.app.sas_demo.util.OpenActivity;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMenalAtt extends AppCompatActivity implements View.OnClickListener, ApiCallBack {
    Activity activity;
    OpenActivity openActivity;
    CustomToast customToast;
    View topBarView;
    /**
     * Holds this activity so that the click handler can pass it to ApiManager as the receiver of
     * fetchDataCallback.
     */
    ApiCallBack apiCallBack;
    SharedPrefsHelper sharedPrefsHelper;
    Button btnDate, btnTimeIn, btnTimeOut, btnSubmit;
    EditText etAttNote;
    /**
     * Shared between setTimeByTimePicker, which seeds them with the current clock, and the picker
     * callback, which overwrites them with the chosen time. The callback then turns hour into its
     * 12-hour form, so after a pick hour is no longer a 24-hour value.
     */
    int hour = 0, minute = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menual_att);
        getSupportActionBar().hide();

        activity = this;
        customToast = new CustomToast(activity);
        apiCallBack = this;
        openActivity = new OpenActivity(activity);
        sharedPrefsHelper = SharedPrefsHelper.getInstance();

        topBarView = findViewById(R.id.topBarView);
        GloabalView gv = new GloabalView(activity, topBarView, GloabalView.SelectedTopBarView.GENERAL);

        btnDate = (Button) findViewById(R.id.btnDate);
        btnTimeIn = (Button) findViewById(R.id.btnTimeIn);
        btnTimeOut = (Button) findViewById(R.id.btnTimeOut);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        etAttNote = (EditText) findViewById(R.id.etAttNote);

        btnDate.setOnClickListener(this);
        btnTimeIn.setOnClickListener(this);
        btnTimeOut.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        openActivity.open(ActivityHome.class, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDate:
                // The fragment receives the button itself. The submit branch later parses that
                // button's text as dd/M/yyyy, so the label must be in that day/month/year form for
                // the conversion to succeed.
                DatePickerFragment datePickerFragment = new DatePickerFragment(btnDate);
                datePickerFragment.show(getSupportFragmentManager(), "datePicker");
                break;

            case R.id.btnTimeIn:
                setTimeByTimePicker(btnTimeIn);
                break;
            case R.id.btnTimeOut:
                setTimeByTimePicker(btnTimeOut);
                break;
            case R.id.btnSubmit:
                String date = btnDate.getText().toString();
                String timeIn = btnTimeIn.getText().toString();
                String timeOut = btnTimeOut.getText().toString();
                String note = etAttNote.getText().toString();

                // Checks run in order. A blank note is flagged on the field and in a toast before
                // the other fields are looked at. For the date and both times, only empty label
                // text counts as missing.
                if (note.isEmpty()) {
                    etAttNote.setError("Please enter your note");
                    customToast.showToast("Please enter your note", Toast.LENGTH_SHORT, 0);
                } else if (date.isEmpty() || timeIn.isEmpty() || timeOut.isEmpty()) {
                    customToast.showToast("All fields are required", Toast.LENGTH_SHORT, 0);
                } else {
                    RequestParams params = new RequestParams();

                    // If parse throws, the exception is printed and the label text is sent in
                    // dateof as it stands, without the yyyy-MM-dd conversion.
                    try {
                        // Create a date formatter matching the input string
                        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/M/yyyy");
                        // Parse the string into a Date object
                        Date parsedDate = inputFormat.parse(date);

                        // Create a date formatter matching the desired output string
                        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // Format the Date object back into a string
                        date = outputFormat.format(parsedDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both times go out exactly as the button labels show them, which after a pick
                    // is the padded hh:mm a text built by the time picker callback.
                    params.put("dateof", date);
                    params.put("time_in", timeIn);
                    params.put("time_out", timeOut);
                    params.put("note", note);
                    // The user id is taken from the user stored in SharedPrefsHelper.
                    params.put("user_id", sharedPrefsHelper.getUser()._id);

                    // The name manualAttendance passed here is the one fetchDataCallback matches
                    // to recognise this reply.
                    ApiManager apiManager = new ApiManager("manualAttendance", "post", params, apiCallBack, activity);
                    apiManager.loadURL();
                }
                break;
        }
    }

    /**
     * Opens a time picker seeded with the current time. Once a time is set, it writes that time to
     * btn as both its text and its tag.
     */
    public void setTimeByTimePicker(final Button btn) {
        final Calendar cldr = Calendar.getInstance();
        hour = cldr.get(Calendar.HOUR_OF_DAY);
        minute = cldr.get(Calendar.MINUTE);

        // The final false argument requests the 12-hour AM/PM layout. hour and minute are read
        // here before any selection, so the dialog opens at the current clock time.
        TimePickerDialog picker = new TimePickerDialog(activity,
                R.style.DatePickerTheme,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                        hour = sHour;
                        minute = sMinute;

                        // Converts the picker's 24-hour value to 12-hour form. For example, 14
                        // becomes 2 PM, 0 becomes 12 AM, 12 stays 12 PM, and 1 to 11 stay AM.
                        String time_meridiem = "AM";
                        if (hour > 12) {
                            time_meridiem = "PM";
                            hour -= 12;
                        } else if (hour == 0) {
                            hour += 12;
                        } else if (hour == 12)
                            time_meridiem = "PM";

                        // Minutes below 10 get a leading zero. So 14:05 becomes "2:05 PM" before
                        // the hour padding below is applied.
                        String sMin = minute < 10 ? "0" + minute : String.valueOf(minute);

                        String sTimeMeridiem = hour + ":" + sMin + " " + time_meridiem;

                        // Parsing and formatting with Locale.ENGLISH keep the "AM"/"PM" built above
                        // and Latin digits whatever the device locale, as the server reads them;
                        // formatting pads the hour ("2:05 PM" becomes "02:05 PM"). If parsing
                        // fails, the unpadded text is kept.
                        try {
                            SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                            SimpleDateFormat twelfthourDateInfo = new SimpleDateFormat(
                                    "hh:mm a", Locale.ENGLISH);
                            sTimeMeridiem = twelfthourDateInfo
                                    .format(parseFormat
                                            .parse(sTimeMeridiem));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        btn.setText(sTimeMeridiem);
                        // The tag repeats the label text, but the submit branch reads only the
                        // text.
                        btn.setTag(btn.getText().toString());
                    }
                },
                hour,
                minute,
                false);

        picker.setTitle("Select Time");
        picker.show();
    }

    @Override
    public void fetchDataCallback(String url, String API, String response) {
        // Replies are matched on the API name ignoring case, and replies for any other API are
        // ignored.
        if (API.equalsIgnoreCase("manualAttendance")) {

            try {
                JSONObject jResponse = new JSONObject(response);

                // A status of Success, in any case, shows msg under the app name, and any other
                // status shows msg under an Error title. A reply that is not JSON, or that lacks
                // status or msg, throws JSONException and ends in the toast below.
                if (jResponse.getString("status").equalsIgnoreCase("Success")) {
                    AlertDialog dialog;
                    dialog = new AlertDialog.Builder(activity)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(jResponse.getString("msg"))
                            .setPositiveButton("Done", null)
                            .create();

                    // The dismiss listener is empty, so closing the dialog leaves the form as it
                    // was filled in.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    dialog.show();

                } else {
                    AlertDialog dialog;
                    dialog = new AlertDialog.Builder(activity)
                            .setTitle("Error")
                            .setMessage(jResponse.getString("msg"))
                            .setPositiveButton("Done", null)
                            .create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    dialog.show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", Toast.LENGTH_SHORT, 0);
            }
        }
    }
}
