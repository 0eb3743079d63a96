/*
 * Builds and shows a leave-request dialog, fills its subject spinner, checks the chosen dates and
 * the reason text, and posts the request through ApiManager with this object as the callback.
 * initLeaveDialog fetches the subject list from the server. fetchDataCallback then fills the
 * spinner and saves the list in SharedPrefsHelper, and initLeaveDialogNew reads that saved list
 * instead of fetching it. In both variants the spinner listener keeps the chosen subject id in
 * leaveReasonId, and each date button holds its date as yyyy-MM-dd in its tag while its text shows
 * dd/MM/yyyy. A Success or Error reply to the leave post closes the dialog and shows the server's
 * msg.
 */
package com.app.sas_demo.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.sas_demo.R;
import com.app.sas_demo.api.ApiCallBack;
import com.app.sas_demo.api.ApiManager;
import com.app.sas_demo.model.LeaveSubjectBean;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyLeaveDialog implements ApiCallBack {

    AppCompatActivity activity;
    /**
     * Always this object. It is handed to ApiManager so that every reply comes back to
     * fetchDataCallback.
     */
    ApiCallBack apiCallBack;
    SharedPrefsHelper sharedPrefsHelper;
    /**
     * Null until fetchDataCallback parses a subject list or initLeaveDialogNew loads the saved
     * one. The spinner listener checks for null before indexing into it.
     */
    ArrayList<LeaveSubjectBean> leaveSubjectBeans;

    /**
     * Kept as a field because fetchDataCallback runs after initLeaveDialog has returned and still
     * has to attach the adapter.
     */
    Spinner spLeaveSubject;
    /**
     * Each init call replaces this dialog, and fetchDataCallback dismisses whichever dialog is
     * current when the leave reply arrives.
     */
    Dialog dialog;
    /**
     * Server id of the chosen subject. It stays empty until the spinner reports a selection, and
     * the submit check in initLeaveDialog depends on that.
     */
    String leaveReasonId = "";

    public ApplyLeaveDialog(AppCompatActivity activity) {
        this.activity = activity;
        apiCallBack = this;
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
    }

    /**
     * Centered variant. The spinner stays empty until the getLeaveSubjects reply is handled in
     * fetchDataCallback.
     */
    public void initLeaveDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_apply_leave);

        final Button btnLeaveFrom = dialog.findViewById(R.id.btnLeaveFrom);
        final Button btnLeaveTo = dialog.findViewById(R.id.btnLeaveTo);
        spLeaveSubject = dialog.findViewById(R.id.spLeaveSubject);
        final EditText etLeaveReason = dialog.findViewById(R.id.etLeaveReason);
        Button btnSubmit = dialog.findViewById(R.id.btnLeaveSubmit);


        // Uses the spinner position directly as an index into leaveSubjectBeans. This works
        // because the adapter is built from that same list, in the same order.
        spLeaveSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (leaveSubjectBeans != null) {
                    leaveReasonId = leaveSubjectBeans.get(position)._id;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Both buttons start at today. The tag holds the machine form used for parsing and
        // sending, and the text holds the display form.
        Date currentDate = new Date();
        String dateM = new SimpleDateFormat("yyyy-MM-dd").format(currentDate);
        String dateD = new SimpleDateFormat("dd/MM/yyyy").format(currentDate);
        btnLeaveFrom.setTag(dateM);
        btnLeaveTo.setTag(dateM);
        btnLeaveFrom.setText(dateD);
        btnLeaveTo.setText(dateD);

        btnLeaveFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button itself goes to the picker. Submit reads the date back from the
                // button's tag with the yyyy-MM-dd pattern, so the tag must stay in that format.
                DatePickerFragment newFragment = new DatePickerFragment(btnLeaveFrom);
                newFragment.show(activity.getSupportFragmentManager(), "datePicker");
            }
        });

        btnLeaveTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment(btnLeaveTo);
                newFragment.show(activity.getSupportFragmentManager(), "datePicker");
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String leaveReason = etLeaveReason.getText().toString();

                // An empty reason blocks the submit, and so does a subject not yet chosen (the
                // subject list may still be on its way). Whitespace-only text passes.
                if (leaveReason.isEmpty()) {
                    etLeaveReason.setError("Please enter a leave reason");
                    return;
                }
                if (leaveReasonId.isEmpty()) {
                    new CustomToast(activity).showToast("Please select a reason for the leave", Toast.LENGTH_SHORT, 0);
                    return;
                }

                // The dates come from the tags, not from the visible dd/MM/yyyy text, because they
                // are parsed with the yyyy-MM-dd pattern below.
                String fromDateString = btnLeaveFrom.getTag().toString();
                String toDateString = btnLeaveTo.getTag().toString();

                int compare = 0;

                try {
                    Date dateTo = new SimpleDateFormat("yyyy-MM-dd").parse(toDateString);
                    Date dateFrom = new SimpleDateFormat("yyyy-MM-dd").parse(fromDateString);
                    // The result is negative only when the to-date is earlier. Equal dates give 0
                    // and are accepted, so a leave of a single day passes.
                    compare = dateTo.compareTo(dateFrom);
                    System.out.println("-- compare: "+compare);


                    // An earlier to-date only marks the button with an error and sends nothing.
                    if (compare < 0) {
                        btnLeaveTo.setError("To date cant't be less than from date");
                    } else {
                        btnLeaveTo.setError(null);
                        // Both dates are sent as the raw tag strings in yyyy-MM-dd, not as the
                        // displayed text.
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("reason_id", leaveReasonId);
                        requestParams.put("leave_reason", leaveReason);
                        requestParams.put("user_id", sharedPrefsHelper.getUser()._id);
                        requestParams.put("date_from", btnLeaveFrom.getTag().toString());
                        requestParams.put("date_to", btnLeaveTo.getTag().toString());
                        // The reply comes back to fetchDataCallback under the api name
                        // employeeLeave.
                        new ApiManager("employeeLeave", "post", requestParams, apiCallBack, activity).loadURL();
                    }
                } catch (ParseException e) {
                    // If a tag fails to parse, the trace is only logged, no request is sent and
                    // the user gets no message.
                    e.printStackTrace();
                }
            }
        });


        // The current window attributes are copied first so that only the size changes, which
        // makes the dialog span the full screen width.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);


        // The api name includes the user id in its query string. fetchDataCallback has to rebuild
        // exactly the same string to recognise this reply.
        new ApiManager("getLeaveSubjects?user_id="+sharedPrefsHelper.getUser()._id, "post", null, apiCallBack, activity).loadURL();
    }

    /**
     * Bottom-anchored variant with a dismiss area. It takes the subjects from the list saved by an
     * earlier getLeaveSubjects reply and makes no fetch of its own.
     */
    public void initLeaveDialogNew() {
        dialog = new Dialog(activity, R.style.TransparentThemeH4B);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Resizing for the keyboard keeps the bottom-anchored form visible while the user types.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.setContentView(R.layout.dialog_apply_leave_new);


        // Tapping layDismiss closes the dialog without sending anything.
        dialog.findViewById(R.id.layDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });



        final Button btnLeaveFrom = dialog.findViewById(R.id.btnLeaveFrom);
        final Button btnLeaveTo = dialog.findViewById(R.id.btnLeaveTo);
        spLeaveSubject = dialog.findViewById(R.id.spLeaveSubject);
        final EditText etLeaveReason = dialog.findViewById(R.id.etLeaveReason);
        Button btnSubmit = dialog.findViewById(R.id.btnLeaveSubmit);


        spLeaveSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (leaveSubjectBeans != null) {
                    leaveReasonId = leaveSubjectBeans.get(position)._id;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Assigning the field here lets the shared spinner listener map positions to ids in this
        // variant as well.
        leaveSubjectBeans = sharedPrefsHelper.getLeaveSubjects();
        ArrayAdapter<LeaveSubjectBean> spAdapter = new ArrayAdapter<LeaveSubjectBean>(
                activity, android.R.layout.simple_dropdown_item_1line, leaveSubjectBeans);
        spLeaveSubject.setAdapter(spAdapter);



        Date currentDate = new Date();
        String dateM = new SimpleDateFormat("yyyy-MM-dd").format(currentDate);
        String dateD = new SimpleDateFormat("dd/MM/yyyy").format(currentDate);
        btnLeaveFrom.setTag(dateM);
        btnLeaveTo.setTag(dateM);
        btnLeaveFrom.setText(dateD);
        btnLeaveTo.setText(dateD);

        btnLeaveFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment(btnLeaveFrom);
                newFragment.show(activity.getSupportFragmentManager(), "datePicker");
            }
        });

        btnLeaveTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment(btnLeaveTo);
                newFragment.show(activity.getSupportFragmentManager(), "datePicker");
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String leaveReason = etLeaveReason.getText().toString();

                // Only the reason text is checked before the dates. The subject id is whatever the
                // spinner last reported.
                if (leaveReason.isEmpty()) {
                    etLeaveReason.setError("Please enter a leave reason");
                    return;
                }

                String fromDateString = btnLeaveFrom.getTag().toString();
                String toDateString = btnLeaveTo.getTag().toString();

                int compare = 0;

                try {
                    Date dateTo = new SimpleDateFormat("yyyy-MM-dd").parse(toDateString);
                    Date dateFrom = new SimpleDateFormat("yyyy-MM-dd").parse(fromDateString);
                    compare = dateTo.compareTo(dateFrom);
                    System.out.println("-- compare: "+compare);


                    if (compare < 0) {
                        btnLeaveTo.setError("To date cant't be less than from date");
                    } else {
                        btnLeaveTo.setError(null);
                        // The same fields and api name as in initLeaveDialog, so this reply is
                        // also handled in fetchDataCallback as employeeLeave.
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("reason_id", leaveReasonId);
                        requestParams.put("leave_reason", leaveReason);
                        requestParams.put("user_id", sharedPrefsHelper.getUser()._id);
                        requestParams.put("date_from", btnLeaveFrom.getTag().toString());
                        requestParams.put("date_to", btnLeaveTo.getTag().toString());
                        new ApiManager("employeeLeave", "post", requestParams, apiCallBack, activity).loadURL();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });


        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Pins the dialog to the bottom edge of the screen at full width.
        layoutParams.gravity = Gravity.BOTTOM;

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void fetchDataCallback(String url, String apiName, String data) {

        // The comparison covers the whole name, user id included, and ignores case only. It must
        // match the string built in initLeaveDialog.
        if (apiName.equalsIgnoreCase("getLeaveSubjects?user_id="+sharedPrefsHelper.getUser()._id)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                // A new list replaces any earlier one, so a repeated fetch does not duplicate
                // subjects.
                leaveSubjectBeans = new ArrayList<>();

                // Every entry needs both _id and reason. A missing key makes getString throw,
                // which jumps to the catch, leaves the list partly filled and leaves the spinner
                // without a new adapter.
                for (int i=0; i<jsonArray.length(); i++) {
                    String id = jsonArray.getJSONObject(i).getString("_id");
                    String name = jsonArray.getJSONObject(i).getString("reason");
                    LeaveSubjectBean leaveSubjectBean = new LeaveSubjectBean(id, name);
                    leaveSubjectBeans.add(leaveSubjectBean);
                }

                ArrayAdapter<LeaveSubjectBean> spAdapter = new ArrayAdapter<LeaveSubjectBean>(
                        activity, android.R.layout.simple_dropdown_item_1line, leaveSubjectBeans);
                spLeaveSubject.setAdapter(spAdapter);

                // Saved so that initLeaveDialogNew can show the subjects without a network call.
                sharedPrefsHelper.saveLeaveSubjects(leaveSubjectBeans);


            } catch (Exception e) {
                // Any parse failure, including a missing data array, is only logged.
                e.printStackTrace();
            }
        }

        else if (apiName.equalsIgnoreCase("employeeLeave")) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Only a status of Success or Error, in any case, closes the form and shows the
                // msg text. Any other status leaves the dialog open with no feedback.
                if (jsonObject.getString("status").equalsIgnoreCase("Success") || jsonObject.getString("status").equalsIgnoreCase("Error")) {
                    dialog.dismiss();
                    new AlertDialog.Builder(activity)
                            .setTitle("Info")
                            .setMessage(jsonObject.getString("msg"))
                            .setPositiveButton("Done", null)
                            .create()
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
