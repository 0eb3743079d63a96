/*
 * Records one attendance event, chosen by ActivityHome.checkInOrCheckout as check-in (1),
 * check-out (2), break start (3) or break end (4), and shows it on a result sheet. onCreate fills
 * the instance fields for a row, then either posts them through markAttendance when online, or
 * writes the local row at once with is_uploaded 0. When online, fetchDataCallback writes the local
 * row with is_uploaded 1, but only after a non-error reply. Row ids from inserts are kept in
 * SharedPrefsHelper, so a later check-out or break end can load the matching start row and measure
 * the elapsed time with getTimeDiff. validate guards offline check-out and every break start by
 * requiring today's check-in and no check-out. The sheet is then labelled per mode, and a map
 * marker is placed at the saved coordinates.
 */
package com.app.sas_demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.sas_demo.api.ApiCallBack;
import com.app.sas_demo.api.ApiManager;
import com.app.sas_demo.api.CustomSnakeBar;
import com.app.sas_demo.database.Database;
import com.app.sas_demo.model.AtendanceSynchBean;
import com.app.sas_demo.model.UserBean;
import com.app.sas_demo.util.BreakDialog;
import com.app.sas_demo.util.CheckInternetConnection;
import com.app.sas_demo.util.CustomToast;
import com.app.sas_demo.util.DATA;
import com.app.sas_demo.util.HideShowKeypad;
import com.app.sas_demo.util.ImageCompress;
import com.app.sas_demo.util.OpenActivity;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.RequestParams;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as its own ApiCallBack, so the reply to markAttendance comes back into fetchDataCallback on
 * this same instance, where the fields set in onCreate are still held.
 */
public class ResultActivity extends Activity implements ApiCallBack {

    /**
     * Holds this activity so helpers, dialogs and the anonymous map callback all use the same
     * Context reference.
     */
    Activity activity;
    /**
     * Set in showAttendanceMap from the map fragment's view before getMapAsync is called, so it is
     * already assigned when onMapReady runs.
     */
    View mapView;

    TextView tvResutMsg, tvCheckinDate, tvCheckinDevice, tvCheckinLabel, tvCheckinSuccess;
    ImageView ivCheckinIcon;
    CircularImageView ivCapturedImg;

    CustomToast customToast;
    CheckInternetConnection checkInternetConnection;
    Database database;
    CustomSnakeBar customSnakeBar;

    SharedPrefsHelper sharedPrefsHelper;
    UserBean userBean;
    TelephonyManager telephonyManager;

    HideShowKeypad hideShowKeypad;
    ApiCallBack apiCallBack;

    OpenActivity openActivity;


    LinearLayout layDismiss;

    /**
     * The row last built for the local database; it is built offline in onCreate or after a
     * successful reply in fetchDataCallback.
     */
    AtendanceSynchBean beanForDB;

    /**
     * Everything happens in one pass: window setup, helper creation, the mode branch that records
     * the event, then per-mode labels and the map. The early returns from the duplicate check and
     * validate skip the labels and the map, leaving only a dialog whose dismissal finishes the
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //remove title bar top title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before setContentView; Android throws if a window
        // feature is requested after content has been added.
        setContentView(R.layout.activity_result);

        //set transparent background
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //close this activity when touch outside
        this.setFinishOnTouchOutside(true);

        //set dialog size(width,height) and position(top,bottom)
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps every other window setting. Only width,
        // height and gravity change, so the activity appears as a full-width strip at the bottom,
        // as tall as its content.
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(params);

        activity = this;
        checkInternetConnection = new CheckInternetConnection(activity);
        customToast = new CustomToast(activity);
        openActivity = new OpenActivity(activity);
        hideShowKeypad = new HideShowKeypad(activity);
        customSnakeBar = CustomSnakeBar.getCustomSnakeBarInstance(activity);
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        apiCallBack = this;
        database = new Database(activity);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The stored user supplies name for the greeting and _id for every local query and server
        // request below.
        userBean = sharedPrefsHelper.getUser();


        tvResutMsg = (TextView) findViewById(R.id.tvResutMsg);
        ivCapturedImg = (CircularImageView) findViewById(R.id.ivCapturedImg);
        tvCheckinSuccess = (TextView) findViewById(R.id.tvCheckinSuccess);
        // Shows the current time on a 12-hour clock with an AM/PM marker, for example 17:30
        // becomes 05:30 PM.
        tvCheckinSuccess.setText(new SimpleDateFormat("hh:mm a").format(new Date()));

        layDismiss = (LinearLayout) findViewById(R.id.layDismiss);
        layDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dismiss area only closes this screen; whatever was already recorded
                // stays.
                ResultActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tvTakeCare)).setText("Take Care " + userBean.name);


        // marking check-in
        if (ActivityHome.checkInOrCheckout == 1) {
            System.out.println("-- checkin QR code: " + DATA.qrCode);
            System.out.println("-- checkin user image: " + DATA.imagePath);
            // The photo at DATA.imagePath is decoded down-sampled toward 150 by 150 and saved
            // under a time-and-user name. outFileName is that saved path, and it is what gets
            // uploaded and stored as check_in_image.
            ImageCompress imageCompress = new ImageCompress(activity);
            Bitmap bmp = imageCompress.decodeSampledBitmapFromPath(DATA.imagePath, 150, 150);
            String fileName = getFileName();
            String outFileName = imageCompress.saveBitmap(bmp, fileName);

            System.out.println("--compressed img : " + outFileName);
            // loading image from path with picasso lib
            try {
                // If saveBitmap gave no path, new File throws NullPointerException, which the
                // catch absorbs and leaves the image view as it was. Otherwise Picasso shows the
                // placeholder icon while the file loads.
                Uri imageUri = Uri.fromFile(new File(outFileName));
                Picasso.with(activity)
                        .load(imageUri)
                        .placeholder(R.mipmap.checkinicon_checkin_popup)
                        .into(ivCapturedImg);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // _id is kept as text and must parse as an integer, or parseInt throws and onCreate
            // stops here.
            user_id = Integer.parseInt(userBean._id);
            // The date is kept as yyyy-MM-dd and the time as 24-hour HH:mm:ss. The offline
            // duplicate check and validate query with the same date format, and getTimeDiff parses
            // this time format back.
            dateof = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            time_in = new SimpleDateFormat("HH:mm:ss").format(new Date());
            time_out = null;
            type = "checking";
            // "user_location" falls back to "0.0,0.0" when nothing was saved; the same value fills
            // location, location_checkin and location_checkout at check-in.
            location = sharedPrefsHelper.get("user_location", "0.0,0.0");
            user_ip = "";
            device = Build.MANUFACTURER + "_" + Build.MODEL;
            try {
                // Any exception while reading the device id leaves imei at its field default.
                imei = telephonyManager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            created_time = new Date().toString();
            updated_time = new Date().toString();
            user_agent = "";
            check_in_image = outFileName;
            check_out_image = null;
            is_uploaded = 0;
            is_on_break = 0;
            location_checkin = sharedPrefsHelper.get("user_location", "0.0,0.0");
            location_checkout = sharedPrefsHelper.get("user_location", "0.0,0.0");
            // Online, nothing is written locally yet; the row is inserted only in
            // fetchDataCallback after a non-error reply.
            if (checkInternetConnection.isConnectedToInternet()) {
                markAttendance(outFileName, "time_in", "checking");
            } else {
                // Blocks a second offline check-in. A "checking" row for this user and today's
                // yyyy-MM-dd date stops the insert and shows a dialog, and dismissing that dialog
                // finishes the activity. The online path makes no such local check.
                boolean isAlreadyCheckin = database.isAlreadyCheckinWithUserId(userBean._id, dateof, type);
                System.out.println("-- isAlreadyCheckin: " + isAlreadyCheckin);
                if (isAlreadyCheckin) {
                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setTitle("Info")
                            .setMessage("You have already checked in for today: " + new SimpleDateFormat("dd-MM-yyyy").format(new Date()))
                            .setPositiveButton("Done", null)
                            .create();
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ResultActivity.this.finish();
                        }
                    });
                    alertDialog.show();
                    // Returning here skips the insert and also the label and map setup at the end
                    // of onCreate.
                    return;
                }
                // Arguments must follow the AtendanceSynchBean constructor order. time_diff is
                // still its "00:00:00" default here, and day_ended is passed as the text "true" or
                // "false".
                beanForDB =
                        new AtendanceSynchBean(
                                0,
                                user_id,
                                dateof,
                                time_in,
                                time_out,
                                type,
                                location,
                                user_ip,
                                device,
                                imei,
                                created_time,
                                updated_time,
                                user_agent,
                                check_in_image,
                                check_out_image,
                                is_uploaded,
                                is_on_break,
                                time_diff,
                                location_checkin,
                                location_checkout,
                                break_type,
                                break_msg,
                                ActivityHome.day_ended + "",
                                ActivityHome.day_ended_note
                        );
                // The new row id is saved under "last_inserted_row_id" so the next check-out can
                // load this row and measure the time since its time_in.
                long rowId = database.insertAttendance(beanForDB);
                sharedPrefsHelper.save("last_inserted_row_id", rowId);
            }
        }


        // marking check-out
        else if (ActivityHome.checkInOrCheckout == 2) {
            // Check-out repeats the check-in photo compression but stores the path in
            // check_out_image. user_id, time_in and the other start fields are not set in this
            // branch and keep their field defaults.
            System.out.println("-- checkout QR code: " + DATA.qrCode);
            System.out.println("-- checkout user image: " + DATA.imagePath);
            ImageCompress imageCompress = new ImageCompress(activity);
            Bitmap bmp = imageCompress.decodeSampledBitmapFromPath(DATA.imagePath, 150, 150);
            String fileName = getFileName();
            String outFileName = imageCompress.saveBitmap(bmp, fileName);

            System.out.println("--compressed img checkout : " + outFileName);

            check_out_image = outFileName;

            // loading image from path with picasso lib
            try {
                Uri imageUri = Uri.fromFile(new File(outFileName));
                Picasso.with(activity)
                        .load(imageUri)
                        .placeholder(R.mipmap.checkinicon_checkin_popup)
                        .into(ivCapturedImg);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dateof = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            type = "checking";
            time_out = new SimpleDateFormat("HH:mm:ss").format(new Date());
            // Reads the id saved by the last check-in insert, or 0 when none was saved; if
            // getOneRecord finds no row, time_diff stays "00:00:00".
            long lastInsertedRowId = sharedPrefsHelper.get("last_inserted_row_id", 0L);
            AtendanceSynchBean oneRecord = database.getOneRecord("" + lastInsertedRowId);
            if (oneRecord != null) {
                // Elapsed time from that row's time_in to now, for example "8:25:7" for 09:05:00
                // to 17:30:07.
                time_diff = getTimeDiff(oneRecord.time_in);
            }
            location_checkout = sharedPrefsHelper.get("user_location", "0.0,0.0");
            // Online, the check-out is posted and the local row is updated only after success;
            // validate is not called on this path.
            if (checkInternetConnection.isConnectedToInternet()) {
                markAttendance(outFileName, "time_out", "checking");
            } else {
                // Offline check-out needs a check-in for today and no existing check-out.
                // Otherwise validate shows its dialog and onCreate returns before the labels and
                // the map.
                if (!validate())
                    return;
                // The row is chosen from the user id and date passed in; 0 is passed where the
                // online path in fetchDataCallback passes 1.
                database.updateAttendance
                        (
                                time_out,
                                outFileName,
                                userBean._id,
                                dateof,
                                0,
                                time_diff,
                                location_checkout,
                                ActivityHome.day_ended + "",
                                ActivityHome.day_ended_note
                        );
                tvResutMsg.setText("Check Out Successfull !");
            }
        } else if (ActivityHome.checkInOrCheckout == 3) {
            // Break start is checked before the connection test, so the rule applies online and
            // offline. On failure the break screen is finished as well as this one, through its
            // static activity reference.
            if (!validate()) {
                try {
                    if (ActivityBreak.activity != null) {
                        ActivityBreak.activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            user_id = Integer.parseInt(userBean._id);
            dateof = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            time_in = new SimpleDateFormat("HH:mm:ss").format(new Date());
            time_out = null;
            // Break rows use type "break", and check_in_image holds the literal
            // "image_not_required" because no photo is taken.
            type = "break";
            location = sharedPrefsHelper.get("user_location", "0.0,0.0");
            user_ip = "";
            device = Build.MANUFACTURER + "_" + Build.MODEL;
            try {
                imei = telephonyManager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            created_time = new Date().toString();
            updated_time = new Date().toString();
            user_agent = "";
            check_in_image = "image_not_required";
            check_out_image = null;

            is_uploaded = 0;
            // is_on_break 1 marks this row as a break; break_type and break_msg come lower-cased
            // from BreakDialog's static fields.
            is_on_break = 1;
            location_checkin = sharedPrefsHelper.get("user_location", "0.0,0.0");
            location_checkout = sharedPrefsHelper.get("user_location", "0.0,0.0");
            break_type = BreakDialog.breakTypeJJ.toLowerCase();
            break_msg = BreakDialog.breakMessageJJ.toLowerCase();

            // Online, isOnBreak and the local break row are saved only after a successful reply in
            // fetchDataCallback.
            if (checkInternetConnection.isConnectedToInternet()) {
                markAttendance("image_not_required", "time_in", "break");
            } else {
                beanForDB =
                        new AtendanceSynchBean(
                                0,
                                user_id,
                                dateof,
                                time_in,
                                time_out,
                                type,
                                location,
                                user_ip,
                                device,
                                imei,
                                created_time,
                                updated_time,
                                user_agent,
                                check_in_image,
                                check_out_image,
                                is_uploaded,
                                is_on_break,
                                time_diff,
                                location_checkin,
                                location_checkout,
                                break_type,
                                break_msg,
                                ActivityHome.day_ended + "",
                                ActivityHome.day_ended_note
                        );
                // The break row id goes under its own key, separate from the check-in id, so break
                // end and check-out each find their own start row.
                long rowId = database.insertBreak(beanForDB);
                sharedPrefsHelper.save("last_inserted_row_id_break", rowId);
                // isOnBreak is set true here and back to false on break end, online or offline;
                // breakStartTime holds Date.toString text.
                sharedPrefsHelper.save("isOnBreak", true);
                Date date = new Date();
                sharedPrefsHelper.save("breakStartTime", date.toString());

                tvResutMsg.setText("Your break has been marked");
            }
        } else if (ActivityHome.checkInOrCheckout == 4) {

            // Break end runs no validate check and takes no photo; it measures the time since
            // time_in of the row saved under "last_inserted_row_id_break".
            dateof = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            type = "break";
            time_out = new SimpleDateFormat("HH:mm:ss").format(new Date());
            long lastInsertedRowId = sharedPrefsHelper.get("last_inserted_row_id_break", 0L);
            AtendanceSynchBean oneRecord = database.getOneRecord("" + lastInsertedRowId);
            if (oneRecord != null) {
                time_diff = getTimeDiff(oneRecord.time_in);
            }
            location_checkout = sharedPrefsHelper.get("user_location", "0.0,0.0");
            if (checkInternetConnection.isConnectedToInternet()) {
                markAttendance("image_not_required", "time_out", "break");
            } else {
                // Passes 0 where the online path passes 1, then clears isOnBreak and closes the
                // break screen if it is still open.
                database.updateBreak
                        (
                                time_out,
                                "image_not_required",
                                userBean._id,
                                dateof,
                                0,
                                time_diff,
                                location_checkout
                        );
                sharedPrefsHelper.save("isOnBreak", false);
                try {
                    if (ActivityBreak.activity != null) {
                        ActivityBreak.activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tvResutMsg.setText("Break has been ended");
            }
        }


        // These views are set up only when the branch above went ahead, because the early returns
        // exit onCreate first.
        ivCheckinIcon = (ImageView) findViewById(R.id.ivCheckinIcon);
        tvCheckinDate = (TextView) findViewById(R.id.tvCheckinDate);
        tvCheckinDevice = (TextView) findViewById(R.id.tvCheckinDevice);
        tvCheckinLabel = (TextView) findViewById(R.id.tvCheckinLabel);
        tvCheckinDate.setText(new SimpleDateFormat("EEE, MMM dd, yyyy").format(new Date()));
        // device is Build.MANUFACTURER and Build.MODEL joined by an underscore in every mode, from
        // either the field initializer or the branch above.
        tvCheckinDevice.setText(device);
        if (ActivityHome.checkInOrCheckout == 1) {
            tvCheckinLabel.setText("Check-in");
            ivCheckinIcon.setImageResource(R.drawable.checkin_time);
            ivCapturedImg.setBorderColor(getResources().getColor(R.color.checkin_tab));
            tvCheckinSuccess.setTextColor(getResources().getColor(R.color.checkin_tab));
        } else if (ActivityHome.checkInOrCheckout == 2) {
            tvCheckinLabel.setText("Check-out");
            ivCheckinIcon.setImageResource(R.drawable.checkout_time);
            ivCapturedImg.setBorderColor(getResources().getColor(R.color.checkuot_tab));
            tvCheckinSuccess.setTextColor(getResources().getColor(R.color.checkuot_tab));
        } else if (ActivityHome.checkInOrCheckout == 3) {
            tvCheckinLabel.setText("Break Start");
            ivCheckinIcon.setImageResource(R.drawable.checkin_time);
            ivCapturedImg.setBorderColor(getResources().getColor(R.color.checkin_tab));
            tvCheckinSuccess.setTextColor(getResources().getColor(R.color.checkin_tab));
            // Break modes take no photo, so the profile picture is loaded into the round image
            // instead.
            DATA.loadImageFromURL(userBean.profile_pic, ivCapturedImg, 0);
        } else if (ActivityHome.checkInOrCheckout == 4) {
            tvCheckinLabel.setText("Break End");
            ivCheckinIcon.setImageResource(R.drawable.checkout_time);
            ivCapturedImg.setBorderColor(getResources().getColor(R.color.checkuot_tab));
            tvCheckinSuccess.setTextColor(getResources().getColor(R.color.checkuot_tab));
            DATA.loadImageFromURL(userBean.profile_pic, ivCapturedImg, 0);
        }
        // Starts the asynchronous map setup; the marker appears once the map is ready.
        showAttendanceMap();
    }


    // creating network variables for Insert attendance
    int user_id;
    /**
     * Instance initializers run when the activity object is built, before onCreate, so these are
     * defaults. Each mode overwrites only some of them, and fetchDataCallback reads them later.
     * dateof starts as Date.toString text and becomes yyyy-MM-dd in every mode.
     */
    String dateof = "" + new Date();
    String time_in = new SimpleDateFormat("HH:mm:ss").format(new Date());
    String time_out = null;
    String type = "checking";
    String location = "";
    String user_ip = "";
    String device = Build.MANUFACTURER + "_" + Build.MODEL;
    /**
     * Kept when reading the device id fails; modes 2 and 4 do not query the device id, so their
     * requests carry this value.
     */
    String imei = "AndroidQ_123456789";
    String created_time = new Date().toString();
    String updated_time = new Date().toString();
    String user_agent = "";
    String check_in_image = "";
    String check_out_image = null;
    int is_uploaded = 0;
    int is_on_break = 0;

    /**
     * Stays "00:00:00" for check-in and break start, and for check-out or break end when no start
     * row is found or parsing fails.
     */
    String time_diff = "00:00:00";

    public String location_checkin = "";
    public String location_checkout = "";
    public String break_type = "";
    public String break_msg = "";

    /**
     * The server receives the current Date.toString() as dateof, not the yyyy-MM-dd value kept in
     * the field. The photo is attached only for check-in and check-out; if it could not be saved,
     * or the file is missing, the request is still sent without it. day_ended is sent only on a
     * check-out with day_ended set.
     */
    public void markAttendance(String outFileName, String check_in_out, String type) {
        // The type parameter hides the field of the same name, and only the argument is sent. The
        // request goes out as a POST under the API name "markAttendance", which fetchDataCallback
        // matches on.
        RequestParams params = new RequestParams();
        params.put("user_id", userBean._id);
        params.put("type", type);
        params.put("location", sharedPrefsHelper.get("user_location", "0.0,0.0"));
        params.put("device", device);
        params.put("imei", imei);
        params.put("attendance_for", check_in_out);
        params.put("dateof", new Date() + "");
        if ((ActivityHome.checkInOrCheckout == 1 || ActivityHome.checkInOrCheckout == 2) && outFileName != null) {
            try {
                params.put("employee_img", new File(outFileName));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Break details are read straight from BreakDialog, not from the break_type and break_msg
        // fields, though in mode 3 both hold the same lower-cased text.
        if (ActivityHome.checkInOrCheckout == 3) {
            params.put("break_type", BreakDialog.breakTypeJJ.toLowerCase());
            params.put("break_msg", BreakDialog.breakMessageJJ.toLowerCase());
        }
        if (ActivityHome.checkInOrCheckout == 2 && ActivityHome.day_ended) {
            params.put("day_ended", ActivityHome.day_ended);
            params.put("day_ended_note", ActivityHome.day_ended_note);
        }
        // The reply reaches fetchDataCallback through apiCallBack, which is this activity.
        new ApiManager("markAttendance", "post", params, apiCallBack, activity).loadURL();

    }

    /**
     * Reads ActivityHome.checkInOrCheckout again, so it must still hold the value it had in
     * onCreate. A status of "Error", in any letter case, only leads to msg being shown; any other
     * status counts as success and writes local data with the uploaded flag 1.
     */
    @Override
    public void fetchDataCallback(String url, String API, String result) {
        if (API.equals("markAttendance")) {
            try {
                // Non-JSON text or a missing "status" or "msg" key throws JSONException, caught
                // below; a toast is shown and nothing is written.
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String msg = jsonObject.getString("msg");
                if (ActivityHome.checkInOrCheckout == 1) {
                    if (status.equalsIgnoreCase("Error")) {
                        tvResutMsg.setText(msg);
                    } else {
                        tvResutMsg.setText(msg);
                        // Set before the bean is built so the local copy is marked as already
                        // sent.
                        is_uploaded = 1;
                        beanForDB = new AtendanceSynchBean(
                                0,
                                user_id,
                                dateof,
                                time_in,
                                time_out,
                                type,
                                location,
                                user_ip,
                                device,
                                imei,
                                created_time,
                                updated_time,
                                user_agent,
                                check_in_image,
                                check_out_image,
                                is_uploaded,
                                is_on_break,
                                time_diff,
                                location_checkin,
                                location_checkout,
                                break_type,
                                break_msg,
                                ActivityHome.day_ended + "",
                                ActivityHome.day_ended_note
                        );
                        long rowId = database.insertAttendance(beanForDB);
                        // Same key as the offline insert, so check-out finds this row either way.
                        sharedPrefsHelper.save("last_inserted_row_id", rowId);
                    }
                } else if (ActivityHome.checkInOrCheckout == 2) {
                    if (status.equalsIgnoreCase("Error")) {
                        tvResutMsg.setText(msg);
                    } else {
                        tvResutMsg.setText(msg);
                        // Uses the check_out_image path set in onCreate's mode 2, with 1 where the
                        // offline path passes 0.
                        database.updateAttendance(
                                time_out,
                                check_out_image,
                                userBean._id,
                                dateof,
                                1,
                                time_diff,
                                location_checkout,
                                ActivityHome.day_ended + "",
                                ActivityHome.day_ended_note
                        );
                    }

                } else if (ActivityHome.checkInOrCheckout == 3) {
                    // On an error reply the break screen is closed and no break state is saved;
                    // msg is shown after the branch in both cases.
                    if (status.equalsIgnoreCase("Error")) {
                        try {
                            if (ActivityBreak.activity != null) {
                                ActivityBreak.activity.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Break state and the break row are saved only on success, with
                        // is_uploaded 1 and the row id under "last_inserted_row_id_break".
                        sharedPrefsHelper.save("isOnBreak", true);
                        Date date = new Date();
                        sharedPrefsHelper.save("breakStartTime", date.toString());

                        is_uploaded = 1;
                        beanForDB = new AtendanceSynchBean(
                                0,
                                user_id,
                                dateof,
                                time_in,
                                time_out,
                                type,
                                location,
                                user_ip,
                                device,
                                imei,
                                created_time,
                                updated_time,
                                user_agent,
                                check_in_image,
                                check_out_image,
                                is_uploaded,
                                is_on_break,
                                time_diff,
                                location_checkin,
                                location_checkout,
                                break_type,
                                break_msg,
                                ActivityHome.day_ended + "",
                                ActivityHome.day_ended_note
                        );
                        long rowId = database.insertBreak(beanForDB);
                        sharedPrefsHelper.save("last_inserted_row_id_break", rowId);
                    }
                    tvResutMsg.setText(msg);
                } else if (ActivityHome.checkInOrCheckout == 4) {
                    // Only a non-error reply ends the break locally: isOnBreak becomes false, the
                    // break screen closes and the break row is updated with 1. On an error the
                    // break stays open.
                    if (!status.equalsIgnoreCase("Error")) {
                        sharedPrefsHelper.save("isOnBreak", false);

                        try {
                            if (ActivityBreak.activity != null) {
                                ActivityBreak.activity.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        database.updateBreak(time_out,
                                "image_not_required",
                                userBean._id,
                                dateof,
                                1,
                                time_diff,
                                location_checkout);

                    }
                    tvResutMsg.setText(msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions from the database calls above also land here, since they sit inside
                // the same try.
                customToast.showToast("Internal server error. JSON Exception", Toast.LENGTH_SHORT, 1);
            }
        }
    }


    /**
     * Date patterns used by getFileName and validate; onCreate writes the same patterns inline.
     */
    public static final String YEAR_MONTH_DAY = "yyyy-MM-dd";
    public static final String HH_MM_SS = "HH:mm:ss";
    public static final String hh_mm_a = "hh:mm a";
    public static final String DAY_MONTH_YEAR = "dd-MM-yyyy";

    /**
     * For user 42 at 17:30 this gives "<yyyy-MM-dd>_T_17_30_ID_42". Two captures by the same user
     * within one minute get the same name.
     */
    private String getFileName() {
        // create name for compressed image as timestamp + employee id
        String outFileName = new SimpleDateFormat(YEAR_MONTH_DAY).format(new Date()) + "_T_"
                + new SimpleDateFormat("HH_mm").format(new Date()) + "_"
                + "ID_" + userBean._id;
        return outFileName;
    }

    /**
     * Returns true only when local data shows a "checking" row for this user today and no
     * check-out. Each failure shows its own dialog, which finishes this activity on dismiss, and
     * returns false, so callers simply return.
     */
    private boolean validate() {
        String todayDate = new SimpleDateFormat(YEAR_MONTH_DAY).format(new Date());
        boolean isAlreadyCheckin = database.isAlreadyCheckinWithUserId(userBean._id, todayDate, "checking");
        System.out.println("-- isAlreadyCheckin: " + isAlreadyCheckin);
        if (!isAlreadyCheckin) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle("Info")
                    .setMessage("You don't checked in for today: " + new SimpleDateFormat(DAY_MONTH_YEAR).format(new Date()))
                    .setPositiveButton("Done", null)
                    .create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ResultActivity.this.finish();
                }
            });
            alertDialog.show();
            return false;
        }
        // Reached only after a check-in was found; the check-out query uses the same user, date
        // and type.
        boolean isAlreadyCheckout = database.isAlreadyCheckOutWithUserId(userBean._id, todayDate, "checking");
        System.out.println("-- isAlreadyCheckOut: " + isAlreadyCheckout);

        if (isAlreadyCheckout) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle("Info")
                    .setMessage("You have checked out for today: " + new SimpleDateFormat(DAY_MONTH_YEAR).format(new Date()))
                    .setPositiveButton("Done", null)
                    .create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ResultActivity.this.finish();
                }
            });
            alertDialog.show();
            return false;
        }

        return true;
    }

    /**
     * Parses both times as HH:mm:ss on the same base day, takes the absolute difference and splits
     * it into hours, minutes and seconds without zero padding. Example: 09:05:00 to 17:30:07 is
     * 30307000 ms, giving 8, 25 and 7, so the result is "8:25:7". With only clock times, a start
     * of 23:00:00 and a now of 01:00:00 gives "22:0:0". A time_in that fails to parse returns
     * "00:00:00".
     */
    public String getTimeDiff(String time_in) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        String timeDiff = "00:00:00";
        try {
            Date check_in = simpleDateFormat.parse(time_in);
            // The current time is formatted and parsed back so both dates share the same base day
            // and differ only in clock time.
            String now = simpleDateFormat.format(new Date());
            Date check_out = simpleDateFormat.parse(now);
            long difference = Math.abs(check_out.getTime() - check_in.getTime());

            // Hours are not wrapped; minutes and seconds are reduced with % 60.
            int diffHours = (int) (difference / (60 * 60 * 1000));
            int diffMinutes = (int) (difference / (60 * 1000) % 60);
            long diffSeconds = (int) (difference / (1000) % 60);
            timeDiff = diffHours + ":" + diffMinutes + ":" + diffSeconds;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        System.out.println("-- time diff : " + timeDiff);
        return timeDiff;
    }

    private GoogleMap googleMap;

    /**
     * Finds the map fragment by R.id.map and keeps its view in mapView; the map is configured
     * inside onMapReady once getMapAsync delivers it.
     */
    public void showAttendanceMap() {
        OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMap) {

                googleMap = gMap;

                if (mapView != null &&
                        mapView.findViewById(Integer.parseInt("1")) != null) {
                    // Get the button view
                    View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
                }

                // Clears earlier markers before adding the single marker for this event, and turns
                // on traffic, the my-location layer and buildings.
                googleMap.clear();
                googleMap.setTrafficEnabled(true);
                googleMap.setMyLocationEnabled(true);
                googleMap.setBuildingsEnabled(true);

                // Starts at 0,0. If parsing user_lat fails, both stay 0; if only user_lng fails,
                // the latitude is kept and the longitude stays 0. Stored values win over the
                // defaults passed to get.
                Double latitude = Double.valueOf(0);
                Double longitude = Double.valueOf(0);
                try {
                    latitude = Double.parseDouble(sharedPrefsHelper.get("user_lat", "25.3756434"));
                    longitude = Double.parseDouble(sharedPrefsHelper.get("user_lng", "68.3491141"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The title follows the same four modes as onCreate; any other value leaves it
                // empty.
                String locationName = "";
                if (ActivityHome.checkInOrCheckout == 1) {
                    locationName = "Check-in Location";
                } else if (ActivityHome.checkInOrCheckout == 2) {
                    locationName = "Check-out Location";
                } else if (ActivityHome.checkInOrCheckout == 3) {
                    locationName = "Break Start Location";
                } else if (ActivityHome.checkInOrCheckout == 4) {
                    locationName = "Break End Location";
                }

                LatLng latLng = new LatLng(latitude, longitude);
                MarkerOptions options = new MarkerOptions().position(latLng).title(locationName);
                // showInfoWindow opens the title bubble at once, without a tap.
                googleMap.addMarker(options).showInfoWindow();

                // Moves the camera with an animation to zoom level 12, centred on the marker.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 12);
                googleMap.animateCamera(cameraUpdate);


                if (googleMap == null) {
                    //checking if gmaps was created successfully
                    Toast.makeText(activity, "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
                }


            }
        };


        //Call the mapfragment through the fragment manager
        MapFragment mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map);
        mapView = mapFragment.getView();

        // now map view is created, we can get the maps object by getMapAsync method
        mapFragment.getMapAsync(onMapReadyCallback);
    }


}
