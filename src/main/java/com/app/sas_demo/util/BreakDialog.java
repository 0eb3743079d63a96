/*
 * Shows a dialog for picking a break type from a fixed three-item list and entering a message,
 * then opens another screen. The choice and the message go into the static fields breakTypeJJ and
 * breakMessageJJ, which outlive the dialog and are left for other code to read. initBreakDialog
 * opens ActivityBreak. initBreakDialogNew is a bottom-anchored variant: it also saves the type in
 * SharedPrefsHelper, sets ActivityHome.checkInOrCheckout and then opens ResultActivity.
 */
package com.app.sas_demo.util;

import android.app.Activity;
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

import com.app.sas_demo.ActivityBreak;
import com.app.sas_demo.ActivityHome;
import com.app.sas_demo.R;
import com.app.sas_demo.ResultActivity;

public class BreakDialog {

    Activity activity;
    Dialog dialog;
    Spinner spLeaveSubject;
    OpenActivity openActivity;
    CustomToast customToast;
    SharedPrefsHelper sharedPrefsHelper;



    /**
     * Static and never reset here, so it keeps the last type chosen in any instance until a
     * spinner reports a new one.
     */
    public static String breakTypeJJ = "";
    /**
     * Holds the message text from the last accepted submit. It may be empty when the type is
     * Lunch.
     */
    public static String breakMessageJJ = "";

    public BreakDialog(Activity activity) {
        this.activity = activity;
        openActivity = new OpenActivity(activity);
        customToast = new CustomToast(activity);
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
    }

    public void initBreakDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_break_reason);

        spLeaveSubject = dialog.findViewById(R.id.spLeaveSubject);
        final EditText etLeaveReason = dialog.findViewById(R.id.etLeaveReason);
        Button btnSubmit = dialog.findViewById(R.id.btnLeaveSubmit);

        // The spinner is built straight from this array, so each spinner position indexes the
        // array one to one.
        final String[] breakType = {"Lunch", "Personal", "Emergency"};


        spLeaveSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (breakType != null) {
                    breakTypeJJ = breakType[position];
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(
                activity, android.R.layout.simple_dropdown_item_1line, breakType);
        spLeaveSubject.setAdapter(spAdapter);



        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts empty and is set only by a spinner listener, so this blocks a submit
                // until some selection has been reported.
                if (breakTypeJJ.isEmpty()) {
                    customToast.showToast("Please select a break type", Toast.LENGTH_SHORT, 0);
                    return;
                }
                breakMessageJJ = etLeaveReason.getText().toString();

                // Lunch, matched in any case, needs no message. Every other type requires
                // non-empty text.
                if (breakTypeJJ.equalsIgnoreCase("lunch")) {}
                else if (breakMessageJJ.isEmpty()) {
                    etLeaveReason.setError("Please enter a message");
                    return;
                }

                // The dialog closes before the next activity opens. The static fields carry the
                // input across.
                dialog.dismiss();
                openActivity.open(ActivityBreak.class, false);

            }
        });


        // Copies the window attributes so that only the size changes, which makes the dialog span
        // the full screen width.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }


    public void initBreakDialogNew() {
        // Bottom-anchored variant that uses a transparent theme and has a dismiss area.
        dialog = new Dialog(activity, R.style.TransparentThemeH4B);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(R.layout.dialog_break_reason_new);



        // Tapping layDismiss closes the dialog without changing the static fields beyond any
        // selection already reported.
        dialog.findViewById(R.id.layDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        spLeaveSubject = dialog.findViewById(R.id.spLeaveSubject);
        final EditText etLeaveReason = dialog.findViewById(R.id.etLeaveReason);
        Button btnSubmit = dialog.findViewById(R.id.btnLeaveSubmit);

        final String[] breakType = {"Lunch", "Personal", "Emergency"};


        spLeaveSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (breakType != null) {
                    breakTypeJJ = breakType[position];
                    // Unlike the first variant, this also persists the type under
                    // selected_break_type, so it is kept outside the static field too.
                    sharedPrefsHelper.save("selected_break_type", breakType[position]);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(
                activity, android.R.layout.simple_dropdown_item_1line, breakType);
        spLeaveSubject.setAdapter(spAdapter);



        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (breakTypeJJ.isEmpty()) {
                    customToast.showToast("Please select a break type", Toast.LENGTH_SHORT, 0);
                    return;
                }
                breakMessageJJ = etLeaveReason.getText().toString();

                // Same rule as the first variant: only Lunch may be submitted without a message.
                if (breakTypeJJ.equalsIgnoreCase("lunch")) {}
                else if (breakMessageJJ.isEmpty()) {
                    etLeaveReason.setError("Please enter a message");
                    return;
                }

                dialog.dismiss();
                // The static flag on ActivityHome is set before ResultActivity opens, so the flag
                // is already in place when that screen is started.
                ActivityHome.checkInOrCheckout = 3;
                openActivity.open(ResultActivity.class, false);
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

}
