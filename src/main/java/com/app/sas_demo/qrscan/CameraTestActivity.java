/*
 * Scans a QR code with the camera and uses it to gate the check-in or check-out flow before
 * CameraActivity opens. Each decoded code goes to validateQR. When offline, validateQR skips the
 * server; when online, it posts the code and user id through ApiManager, and the reply comes back
 * in fetchDataCallback. For check-out (ActivityHome.checkInOrCheckout == 2), both paths first run
 * checkDayEnd, which compares the current time with the stored day_endtime and may open the
 * late-reason dialog from showLateAlert instead of continuing. The decode callback and these
 * methods share the static shouldProceed flag.
 */
package com.app.sas_demo.qrscan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.app.sas_demo.ActivityHome;
import com.app.sas_demo.R;
import com.app.sas_demo.api.ApiCallBack;
import com.app.sas_demo.api.ApiManager;
import com.app.sas_demo.cameraview.CameraActivity;
import com.app.sas_demo.model.UserBean;
import com.app.sas_demo.util.CheckInternetConnection;
import com.app.sas_demo.util.CustomToast;
import com.app.sas_demo.util.DATA;
import com.app.sas_demo.util.OpenActivity;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraTestActivity extends Activity implements ApiCallBack {
    Activity activity;
    CustomToast customToast;
    OpenActivity openActivity;
    CheckInternetConnection checkInternetConnection;
    SharedPrefsHelper sharedPrefsHelper;
    ApiCallBack apiCallBack;

    /**
     * Bound to the scanner view in onCreate; onResume starts its preview and onPause releases its
     * resources.
     */
    private CodeScanner mCodeScanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        activity = this;
        openActivity = new OpenActivity(activity);
        customToast = new CustomToast(activity);
        apiCallBack = this;
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        checkInternetConnection = new CheckInternetConnection(activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView tvLabelQR = findViewById(R.id.tvLabelQR);
        // A value of 1 selects the check-in prompt and 2 the check-out prompt; any other value
        // leaves the layout's own label text in place.
        if (ActivityHome.checkInOrCheckout == 1) {
            tvLabelQR.setText("Please scan your company QR code to mark check-in");
        } else if (ActivityHome.checkInOrCheckout == 2) {
            tvLabelQR.setText("Please scan your company QR code to mark check-out");
        }

        ImageView ivUserHeader = findViewById(R.id.ivUserHeader);
        TextView tvUserNameHeader = findViewById(R.id.tvUserNameHeader);
        TextView tvUserEmailHeader = findViewById(R.id.tvUserEmailHeader);
        UserBean userBean = sharedPrefsHelper.getUser();
        DATA.loadImageFromURL(userBean.profile_pic, ivUserHeader, 0);
        tvUserNameHeader.setText(userBean.name);
        tvUserEmailHeader.setText(userBean.email + " | " + userBean.username);

        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        mCodeScanner = new CodeScanner(this, scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // The decoded result is handled on the UI thread because the handler goes on to
                // start activities and show a dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The last decoded text is kept in DATA.qrCode even when the gate below
                        // skips validation.
                        DATA.qrCode = result.getText();
                        System.out.println("-- qr: " + DATA.qrCode);

                        // shouldProceed is cleared before validateQR runs, so another decode
                        // arriving meanwhile does not start a second validation; validateQR sets
                        // it back to true on both of its paths.
                        if (shouldProceed) {
                            shouldProceed = false;
                            validateQR(DATA.qrCode);
                        }

                    }
                });
            }
        });
        // Tapping the scanner view restarts the preview, so scanning can resume without leaving
        // the screen.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCodeScanner.startPreview();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCodeScanner.startPreview();
    }

    @Override
    protected void onPause() {
      // The camera is released before the activity pauses; onResume starts the preview again.
      mCodeScanner.releaseResources();
        super.onPause();
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }


    /**
     * Offline, the code is not checked at all and the flow continues directly, and for check-out
     * only if checkDayEnd allows it using the last saved day_endtime. Online, the code and the
     * stored user's _id are posted, and fetchDataCallback decides the outcome.
     */
    public void validateQR(String qr_code) {
        if(!checkInternetConnection.isConnectedToInternet()){
            shouldProceed = true;
            System.out.println("-- validateQR");
            if (ActivityHome.checkInOrCheckout == 2) {
                if (checkDayEnd()) {
                    startActivity(new Intent(activity, CameraActivity.class));
                    finish();
                }
            } else {
                startActivity(new Intent(activity, CameraActivity.class));
                finish();
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.put("qrcode", qr_code);
        params.put("user_id", sharedPrefsHelper.getUser()._id);

        new ApiManager("validateQR", "post", params, apiCallBack, activity).loadURL();
        shouldProceed = true;
    }

    @Override
    public void fetchDataCallback(String url, String isFrom, String response) {

        if (isFrom.equals("validateQR")) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                String status = jsonObject.getString("status");
                String msg = jsonObject.getString("msg");
                customToast.showToast(msg, Toast.LENGTH_SHORT, 1);
                shouldProceed = true;
                if (status.equalsIgnoreCase("Success")) {
                    sharedPrefsHelper.save("day_endtime", jsonObject.getJSONObject("data").getString("day_endtime"));
                    if (ActivityHome.checkInOrCheckout == 2) {
                        if (checkDayEnd()) {
                            startActivity(new Intent(activity, CameraActivity.class));
                            finish();
                        }
                    } else {
                        startActivity(new Intent(activity, CameraActivity.class));
                        finish();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", Toast.LENGTH_SHORT, 0);
            }
        }
    }

    /**
     * Both the limit and the current time are parsed with HH:mm:ss, so only the time of day is
     * compared; the default is "20:30:00" when nothing was saved. Example: a limit of 20:30:00 and
     * a time of 21:05:12 give compareTo -1, so the method returns false and opens the late dialog;
     * at 18:00:00 the result is 1 and it returns true. The outcome is also written to
     * ActivityHome.day_ended.
     */
    public boolean checkDayEnd() {
        boolean canCheckout = true;
        String day_endtime = sharedPrefsHelper.get("day_endtime", "20:30:00");
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        try {
            Date dayEndLimitDate = sdf.parse(day_endtime);
            Date now = sdf.parse(sdf.format(new Date()));
            System.out.println("-- dayEndLimitDate= " + dayEndLimitDate + "  Now: " + now);
            int res = dayEndLimitDate.compareTo(now);
            System.out.println("-- compare: " + res);

            // Date.compareTo returns 1 only when the limit is strictly later than now, so a time
            // exactly at the limit also counts as late.
            if (res != 1) {
                canCheckout = false;
                ActivityHome.day_ended = true;
                showLateAlert();
            } else {
                ActivityHome.day_ended = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return canCheckout;
    }

    /**
     * Modal dialog that is the only route to check-out after the day's end; back presses and
     * outside touches cannot dismiss it, so the user must pick one of its buttons.
     */
    public void showLateAlert() {

        final Dialog dialogSupport = new Dialog(activity);
        dialogSupport.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSupport.setContentView(R.layout.dialog_day_end);
        dialogSupport.setCancelable(false);

        final EditText etLateReason = dialogSupport.findViewById(R.id.etLateReason);
        Button btnCheckout = dialogSupport.findViewById(R.id.btnCheckout);
        Button btnCancel = dialogSupport.findViewById(R.id.btnCancel);

        btnCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The typed reason is stored on ActivityHome before the empty check, so every
                // press overwrites it; an empty reason keeps the dialog open and marks the field
                // with an error.
                ActivityHome.day_ended_note = etLateReason.getText().toString();

                if (ActivityHome.day_ended_note.isEmpty()) {
                    etLateReason.setError("This field is required");
                } else {
                    dialogSupport.dismiss();
                    startActivity(new Intent(activity, CameraActivity.class));
                    finish();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes both the dialog and this scanner screen without opening
                // CameraActivity.
                dialogSupport.dismiss();
                finish();

            }
        });

        // Clears the dialog window's default background so only what the layout draws is visible.
        dialogSupport.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        dialogSupport.show();
    }


    /**
     * Static, so its value outlives this activity instance and carries over to any later instance
     * of the scanner screen.
     */
    static boolean shouldProceed = true;
}
