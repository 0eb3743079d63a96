/*
 * Runs the sign-in screen: it checks the username and password, posts them to the login endpoint
 * through ApiManager, and handles the JSON reply in fetchDataCallback. Replies to the
 * forgot-password and inquiry requests arrive in that same callback and are told apart by the
 * request name. A successful login stores the user and a recent-users list in SharedPrefsHelper,
 * keeps the password in the static passwords map, loads the returned attendance and break records
 * into the local Database and opens ActivityHome. A sliding panel holds an inquiry form; it starts
 * hidden and is hidden again whenever it collapses. When started with the isForSwitchUser extra
 * while userBeanSU is set, the activity fills in that user's stored password and submits the login
 * itself, and a rejected switch offers a way back to the previous account.
 */
package com.app.sas_demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.sas_demo.api.ApiCallBack;
import com.app.sas_demo.api.ApiManager;
import com.app.sas_demo.api.CustomSnakeBar;
import com.app.sas_demo.database.Database;
import com.app.sas_demo.model.AtendanceSynchBean;
import com.app.sas_demo.model.UserBean;
import com.app.sas_demo.permission.PermissionsActivity;
import com.app.sas_demo.permission.PermissionsChecker;
import com.app.sas_demo.sas_new.ActivityHome;
import com.app.sas_demo.util.CheckInternetConnection;
import com.app.sas_demo.util.CustomToast;
import com.app.sas_demo.util.GPSTracker;
import com.app.sas_demo.util.HideShowKeypad;
import com.app.sas_demo.util.OpenActivity;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.loopj.android.http.RequestParams;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiCallBack so that every request started here (login, forgotPassword, sendInquiry)
 * reports back to fetchDataCallback on this same instance.
 */
public class ActivityLogin extends Activity implements  ApiCallBack{

    EditText etUsernameLogin;
    EditText etPasswordLogin;
    Button btnLogin;
    TextView tvNeedAccount;
    CheckInternetConnection checkInternetConnection;
    CustomToast customToast;
    CustomSnakeBar customSnakeBar;
    OpenActivity openActivity;
    HideShowKeypad hideShowKeypad;
    SharedPrefsHelper sharedPrefsHelper;
    /**
     * Read once in onCreate from the intent extra and never reset, so it stays true for every
     * login attempt made in this activity instance, including manual retries after a failed
     * switch.
     */
    boolean isForSwitchUser;
    /**
     * Holds this activity as an ApiCallBack so the anonymous click listeners can pass it to
     * ApiManager without qualifying this.
     */
    ApiCallBack apiCallBack;
    /**
     * Same object as this, kept so inner listener classes and helpers can take the activity as a
     * context.
     */
    Activity activity;
    /**
     * Sliding panel that holds the inquiry form; the state listener set in onCreate never lets it
     * rest in COLLAPSED, only EXPANDED, ANCHORED or HIDDEN.
     */
    private SlidingUpPanelLayout mLayout;
    EditText etFullName;
    EditText ecPhoneNo;
    EditText tvEmailAddress;
    EditText etMessage;
    Button btnSubmit;
    /**
     * Local store that receives the attendance and break rows from the login reply; switching user
     * clears its attendance first.
     */
    Database database;
    /**
     * Kept as a field because the forgotPassword branch of fetchDataCallback must dismiss it when
     * the reply arrives; each call to initForgotPassDialog replaces it with a new dialog.
     */
    Dialog dialogFP;
    /**
     * Account being switched to; this class only reads it, in onCreate for the automatic login and
     * in the failure path and showAuthErrorDialog to find the entry to drop.
     */
    public static UserBean userBeanSU;
    /** Passwords of the accounts signed in since the app started, by username; kept in memory only. */
    static HashMap<String, String> passwords = new HashMap<>();

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from PermissionsActivity without granting everything
        // opens it again; the location and auto-login steps run only once all permissions in
        // PermissionsChecker.PERMISSIONS are held.
        if (new PermissionsChecker(activity).lacksPermissions(PermissionsChecker.PERMISSIONS)) {
            startActivity(new Intent(activity, PermissionsActivity.class));
        } else {
            GPSTracker gpsTracker = new GPSTracker(activity);
            if (gpsTracker.canGetLocation()) {
                System.out.println("-- login on resume : lat: " + gpsTracker.getLatitude() + " lng: " + gpsTracker.getLongitude());
                // Stored as one "lat,lng" string, so readers must split on the comma; nothing is
                // saved when canGetLocation is false, which leaves any earlier value in place.
                sharedPrefsHelper.save("user_location", gpsTracker.getLatitude() + "," + gpsTracker.getLongitude());
                gpsTracker.stopUsingGPS();
            }

            // Skips the login form only when the isLogin flag is set and a stored user with a
            // non-empty _id exists; a flag left true without a usable user keeps this screen
            // showing.
            if (sharedPrefsHelper.get("isLogin", false) && sharedPrefsHelper.getUser() != null && !sharedPrefsHelper.getUser()._id.isEmpty()) {
                openActivity.open(ActivityHome.class, true);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel; because the state listener turns COLLAPSED into HIDDEN,
        // one press hides the inquiry form completely, and only a press with the panel already
        // closed leaves the activity.
        if (mLayout != null && (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);

        // Helpers below take the activity as a context, so they must be created after this
        // assignment and before any listener that uses them can fire.
        activity = this;
        checkInternetConnection = new CheckInternetConnection(activity);
        customToast = new CustomToast(activity);
        openActivity = new OpenActivity(activity);
        hideShowKeypad = new HideShowKeypad(activity);
        customSnakeBar = CustomSnakeBar.getCustomSnakeBarInstance(activity);
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        apiCallBack = this;
        database = new Database(activity);
        // Created before the login listener is set, because a successful login reply writes
        // attendance and break rows through this object.
        database.createDatabase();

        etUsernameLogin = findViewById(R.id.etUsernameLogin);
        etPasswordLogin = findViewById(R.id.etPasswordLogin);
        btnLogin = findViewById(R.id.btnLogin);
        tvNeedAccount = findViewById(R.id.tvNeedAccount);
        etFullName = findViewById(R.id.etFullName);  //Submission form
        ecPhoneNo = findViewById(R.id.ecPhoneNo);
        tvEmailAddress = findViewById(R.id.tvEmailAddress);
        etMessage = findViewById(R.id.etMessage);
        btnSubmit = findViewById(R.id.btnSubmit);
        // Checks the fields in the fixed order name, email, phone, message and marks only the
        // first empty one; for example, with a name typed but email and phone blank, only the
        // email field shows an error and nothing is sent.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    String fullName = etFullName.getText().toString();
                    String email = tvEmailAddress.getText().toString();
                    String phone = ecPhoneNo.getText().toString();
                    String message = etMessage.getText().toString();
                    if(!fullName.isEmpty()) {
                            if (!email.isEmpty()) {
                                if (!phone.isEmpty()) {
                                    if (!message.isEmpty()) {
                                        // Only reached when all four fields are non-empty; the
                                        // values are sent as typed, with no trimming or format
                                        // check, so a field holding only spaces passes.
                                        RequestParams requestParamsInquiry = new RequestParams();
                                        requestParamsInquiry.put("name", fullName);
                                        requestParamsInquiry.put("email",  email);
                                        requestParamsInquiry.put("phone", phone);
                                        requestParamsInquiry.put("message", message);
                                        // The request name "sendInquiry" is what fetchDataCallback
                                        // matches on to route the reply to the inquiry branch.
                                        new ApiManager("sendInquiry", "post", requestParamsInquiry, apiCallBack, activity).loadURL();
                                    } else {
                                        etMessage.setError("Please enter a message");
                                    }

                                } else {
                                    ecPhoneNo.setError("Please enter your phone no");
                                }
                            } else {
                                tvEmailAddress.setError("Please enter your email");
                            }
                    } else {
                        etFullName.setError("Please enter your name");
                    }



            }
        });
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Starts hidden so the form appears only after the need-account link is tapped.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        tvNeedAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Opens the form fully; a later collapse, by drag or by Back, hides it again
                    // through the listener below.
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i(getResources().getString(R.string.app_name), "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i(getResources().getString(R.string.app_name), "onPanelStateChanged " + newState);
                // Turns every collapse into a hide, so the panel has no half-visible resting
                // state.
                if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
            }
        });

        // An empty listener still replaces the panel's default behaviour for taps on the faded
        // area, so those taps do nothing instead of closing the panel.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // Prefills the last username that logged in successfully here; an empty string is shown
        // when none was saved.
        etUsernameLogin.setText(sharedPrefsHelper.get("last_user_login", ""));

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = etUsernameLogin.getText().toString();
                String password = etPasswordLogin.getText().toString();

                // Same first-empty-field rule as the inquiry form: an empty username is reported
                // even when the password is also empty.
                if(!username.isEmpty()){
                    if(!password.isEmpty()){
                        RequestParams requestParamsLogin = new RequestParams();
                        requestParamsLogin.put("username", username);
                        requestParamsLogin.put("password", password);
                        // The reply comes back through fetchDataCallback under the name "login"; a
                        // switch-user login started from onCreate takes this same path.
                        new ApiManager("login", "post", requestParamsLogin, apiCallBack, activity).loadURL();
                    } else {
                        etPasswordLogin.setError("Please enter password");
                    }
                } else {
                    etUsernameLogin.setError("Please enter username");
                }
            }
        });


        TextView tvForgotPass = findViewById(R.id.tvForgotPass);

        tvForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initForgotPassDialog();
            }
        });

        // Fetches the push token asynchronously, independent of login, so the token may be saved
        // before or after the user signs in.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            System.out.println("-- getInstanceId failed" + task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        // Saved only when the task succeeds; on failure the previously stored
                        // "fcm_token", if any, stays in place and the failure is only logged.
                        sharedPrefsHelper.save("fcm_token", token);
                        System.out.println("-- FCM Token recieved : "+token);
                    }
                });

        // Defaults to false when the extra is absent, so an ordinary launch never triggers the
        // automatic login below.
        isForSwitchUser = getIntent().getBooleanExtra("isForSwitchUser", false);

        if(isForSwitchUser && userBeanSU != null){
            etUsernameLogin.setText(userBeanSU.username);
            // Looks up the password kept for this username in the in-memory map; if none is kept,
            // the lookup gives null, which the field shows as empty text, and the login click
            // below then stops with the password error.
            etPasswordLogin.setText(passwords.get(userBeanSU.username));

            // Fires the normal login listener synchronously, so the switch-user login uses the
            // same validation and request as a manual tap.
            btnLogin.performClick();

        }

    }

    @Override
    public void fetchDataCallback(String url, String apiNow, String response) {

        // A reply without "status" or "msg", or a success reply missing any of the required data
        // fields, throws JSONException and ends in the generic JSON error snackbar, and nothing is
        // saved.
        if(apiNow.equals("login")){

            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String msg = jsonObject.getString("msg");

                // Status is compared without case, so "success" and "SUCCESS" are also treated as
                // a successful login.
                if(status.equalsIgnoreCase("Success")){

                    // Clears the previous account's local attendance before the new account's
                    // records are inserted below, so the two sets are not mixed.
                    if(isForSwitchUser) {
                        database.deleteAttendance();
                    }

                    // Each getString call throws when its key is missing, so every one of these
                    // fields must be present in "data" for the login to finish.
                    String _id = jsonObject.getJSONObject("data").getString("_id");
                    String name = jsonObject.getJSONObject("data").getString("name");
                    String username = jsonObject.getJSONObject("data").getString("username");;
                    String email = jsonObject.getJSONObject("data").getString("email");
                    String signup_from = jsonObject.getJSONObject("data").getString("signup_from");
                    String platform = jsonObject.getJSONObject("data").getString("platform");
                    String device_token = jsonObject.getJSONObject("data").getString("device_token");
                    String usertype = jsonObject.getJSONObject("data").getString("usertype");
                    String created_on = jsonObject.getJSONObject("data").getString("created_on");
                    String profile_pic = jsonObject.getJSONObject("data").getString("profile_pic");
                    String status_update = jsonObject.getJSONObject("data").getString("status");
                    String is_login = jsonObject.getJSONObject("data").getString("is_login");
                    String forgot_password_token = jsonObject.getJSONObject("data").getString("forgot_password_token");
                    String token_exp = jsonObject.getJSONObject("data").getString("token_exp");
                    String company_id = jsonObject.getJSONObject("data").getString("company_id");
                    String overview = jsonObject.getJSONObject("data").getString("overview");
                    String contact = jsonObject.getJSONObject("data").getString("contact");
                    String departement_name = jsonObject.getJSONObject("data").getString("departement_name");
                    String about_company = jsonObject.getJSONObject("data").getString("about_company");
                    String skype = jsonObject.getJSONObject("data").getString("skype");
                    String company_name = jsonObject.getJSONObject("data").getString("company_name");
                    String api_key = jsonObject.getJSONObject("data").getString("api_key");
                    String job_hours = jsonObject.getJSONObject("data").getString("job_hours");
                    // Fallback values used for the location radius and company position when the
                    // reply does not carry them as numeric strings.
                    double location_radius = 400;
                    double company_latitude = 25.3756434;
                    double company_longitude = 68.3491141;
                    // The three values are parsed in order inside one try block, so a failure
                    // keeps what was parsed before it; for example, a valid radius with an
                    // unreadable latitude keeps the parsed radius but leaves both latitude and
                    // longitude at the fallbacks.
                    try {
                        location_radius = Double.parseDouble(jsonObject.getJSONObject("data").getString("location_radius"));
                        company_latitude = Double.parseDouble(jsonObject.getJSONObject("data").getString("company_latitude"));
                        company_longitude = Double.parseDouble(jsonObject.getJSONObject("data").getString("company_longitude"));
                    } catch (Exception e){
                        e.printStackTrace();
                    }


                    // Field order must match the UserBean constructor exactly; the numeric
                    // location values come after company_name and before api_key, unlike their
                    // order in the reply.
                    UserBean userBean = new UserBean(_id, name, username, email, signup_from, platform, device_token, usertype, created_on, profile_pic, status_update, is_login, forgot_password_token, token_exp, company_id, overview, contact, departement_name, about_company, skype, company_name, location_radius, company_latitude, company_longitude, api_key, job_hours);

                    sharedPrefsHelper.saveUser(userBean);
                    // Stored as typed, not as returned by the server, so the next visit prefills
                    // exactly what the user entered.
                    sharedPrefsHelper.save("last_user_login", etUsernameLogin.getText().toString());
                    sharedPrefsHelper.save("isLogin", true);

                    // Keeps a most-recent-first list of accounts: any entry with the same
                    // username, compared ignoring case, is removed and the fresh user is put at
                    // index 0.
                    ArrayList<UserBean> userBeans = sharedPrefsHelper.getUsers();

                    // Stops at the first match, so only one older entry for this username is
                    // removed.
                    for (int i = 0; i < userBeans.size(); i++) {
                        if (userBeans.get(i).username.equalsIgnoreCase(userBean.username)){
                            userBeans.remove(i);
                            break;
                        }
                    }

                    // Attaches the typed password to the bean before it is added to the list and
                    // put into the passwords map, which a later switch-user login reads back.
                    userBean.password = etPasswordLogin.getText().toString();
                    passwords.put(userBean.username, userBean.password);
                    // Inserting at index 0 puts the account just signed in at the top of the saved
                    // list.
                    userBeans.add(0,userBean);
                    sharedPrefsHelper.saveUsers(userBeans);

                    // Throws JSONException if "attendance" is missing, but by this point the user,
                    // the login flag and the users list are already saved, so a later launch of
                    // this activity would open ActivityHome from onResume.
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("attendance");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        String id = jsonArray.getJSONObject(i).getString("_id");
                        String user_id = jsonArray.getJSONObject(i).getString("user_id");
                        String dateof = jsonArray.getJSONObject(i).getString("dateof");
                        String time_in = jsonArray.getJSONObject(i).getString("time_in");
                        String time_out = jsonArray.getJSONObject(i).getString("time_out");
                        String time_diff = jsonArray.getJSONObject(i).getString("time_diff");
                        String type = jsonArray.getJSONObject(i).getString("type");
                        String location_checkin = jsonArray.getJSONObject(i).getString("location_checkin");
                        String location_checkout = jsonArray.getJSONObject(i).getString("location_checkout");
                        String location = jsonArray.getJSONObject(i).getString("location");
                        String user_ip = jsonArray.getJSONObject(i).getString("user_ip");
                        String device = jsonArray.getJSONObject(i).getString("device");
                        String imei = jsonArray.getJSONObject(i).getString("imei");
                        String created_time = jsonArray.getJSONObject(i).getString("created_time");
                        String updated_time = jsonArray.getJSONObject(i).getString("updated_time");
                        String user_agent = jsonArray.getJSONObject(i).getString("user_agent");
                        String check_in_image = jsonArray.getJSONObject(i).getString("check_in_image");
                        String check_out_image = jsonArray.getJSONObject(i).getString("check_out_image");
                        String sync_data = jsonArray.getJSONObject(i).getString("sync_data");
                        String checking_notify = jsonArray.getJSONObject(i).getString("checking_notify");
                        String break_type = jsonArray.getJSONObject(i).getString("break_type");
                        String break_msg = jsonArray.getJSONObject(i).getString("break_msg");

                        // The server may send the text "null" for an open record; turning it into
                        // a real null lets the break check below treat the record as still
                        // running.
                        if(time_out.equalsIgnoreCase("null")){
                            time_out = null;
                        }

                        // Records without day_ended are stored with "false", and without
                        // day_ended_note with an empty note.
                        String day_ended = "false";

                        if(jsonArray.getJSONObject(i).has("day_ended")){
                            day_ended = jsonArray.getJSONObject(i).getString("day_ended");
                        }

                        String day_ended_note = "";

                        if(jsonArray.getJSONObject(i).has("day_ended_note")){
                            day_ended_note = jsonArray.getJSONObject(i).getString("day_ended_note");
                        }

                        AtendanceSynchBean atendanceSynchBean =
                            new AtendanceSynchBean(0, Integer.parseInt(user_id), dateof, time_in, time_out, type, location, user_ip, device, imei, created_time, updated_time, user_agent, check_in_image, check_out_image, 1, 0, time_diff, location_checkin, location_checkout, break_type, break_msg, day_ended, day_ended_note);

                        // Only the types "checking" and "break", compared without case, are
                        // stored; records of any other type are skipped.
                        if(type.equalsIgnoreCase("checking")){
                            long last_inserted_row_id = database.insertAttendance(atendanceSynchBean);
                            // Overwritten on each insert, so after the loop it holds the row id of
                            // the last checking record in the array.
                            sharedPrefsHelper.save("last_inserted_row_id", last_inserted_row_id);
                        } else if(type.equalsIgnoreCase("break")){
                            long last_inserted_row_id_break = database.insertBreak(atendanceSynchBean);
                            sharedPrefsHelper.save("last_inserted_row_id_break", last_inserted_row_id_break);

                            // A break counts as ongoing only when it has no time_out and is the
                            // final element of the array; for example, with three records an open
                            // break at index 2 qualifies but one at index 1 does not.
                            if(TextUtils.isEmpty(atendanceSynchBean.time_out) && i == (jsonArray.length() - 1)) {
                                String time = atendanceSynchBean.dateof + " " + atendanceSynchBean.time_in;
                                try {
                                    // Date and time_in are joined with a space and parsed as
                                    // yyyy-MM-dd HH:mm:ss; if parsing fails, neither isOnBreak nor
                                    // breakStartTime is saved for this record.
                                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date breakStartTimeDate = sdf.parse(time);
                                    sharedPrefsHelper.save("isOnBreak", true);
                                    // Stores the parsed time through Date.toString, which uses the
                                    // device's default time zone and locale text, so readers must
                                    // parse it in that form.
                                    sharedPrefsHelper.save("breakStartTime", breakStartTimeDate.toString());
                                } catch ( Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Reached only after every attendance record has been processed without an
                    // exception.
                    openActivity.open(ActivityHome.class, true);
                } else {
                    // In switch-user mode a rejection is taken to mean the stored password no
                    // longer works, so a dialog is shown instead of the server's message.
                    if(isForSwitchUser && userBeanSU != null){

                        showAuthErrorDialog("Authentication Error", "Failed to authenticate, it seems that your password has been changed. Please login using your username and password or contact admin if you are having any issues.");

                    } else {
                        customSnakeBar.showToast(msg);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Also shown when parsing stops partway through the success branch, after some
                // data may already have been saved.
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }

        } else if(apiNow.equals("forgotPassword")){

            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String msg = jsonObject.getString("msg");

                // Only a successful reset request closes the form; on failure it stays open so the
                // email can be corrected, and the server's message is shown in both cases.
                if(status.equalsIgnoreCase("Success")){
                    dialogFP.dismiss();
                }
                customToast.showToast(msg, Toast.LENGTH_SHORT, 0);

            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", Toast.LENGTH_SHORT, 0);
            }

        } else if(apiNow.equals("sendInquiry")){

            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String msg = jsonObject.getString("msg");


                // Any other status leaves the panel open with no dialog, and the server message is
                // not shown.
                if(status.equalsIgnoreCase("Success")){
                     AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(getString(R.string.app_name)).setMessage(msg).setPositiveButton("Got It", null).create();
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Hides the form only after the user closes the confirmation, whether
                            // by the button or by dismissing the dialog.
                            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                        }
                    });

                    alertDialog.show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", Toast.LENGTH_SHORT, 0);
            }

        }

    }


    /**
     * Builds and shows a new bottom-aligned, full-width forgot-password dialog on each call and
     * stores it in dialogFP for the reply handler.
     */
    public void initForgotPassDialog(){
        // The dialog theme passed here sets its styling before the no-title feature and the
        // content view are applied below.
        dialogFP = new Dialog(activity,R.style.TransparentThemeH4B);
        dialogFP.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFP.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogFP.setContentView(R.layout.dialog_forgot_password_new);

        dialogFP.findViewById(R.id.layDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFP.dismiss();
            }
        });


        final EditText etEmailForgotPassword = (EditText) dialogFP.findViewById(R.id.etEmailForgotPassword);

        Button btnSubmitFP = (Button) dialogFP.findViewById(R.id.btnSubmitFP);

        btnSubmitFP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etEmailForgotPassword.getText().toString();
                // Only an empty email is rejected here; any non-empty text is sent as is to the
                // forgotPassword endpoint.
                if(email.isEmpty()) {
                    customToast.showToast("Please enter your email address to reset your password.", Toast.LENGTH_SHORT, 0);
                } else {
                    RequestParams requestParamsForgotPassword = new RequestParams();
                    requestParamsForgotPassword.put("email", email);
                    // The dialog stays open while the request runs; the forgotPassword branch of
                    // fetchDataCallback closes it on success.
                    new ApiManager("forgotPassword", "post", requestParamsForgotPassword, apiCallBack, activity).loadURL();
                }
            }
        });

        // set background for dialog
        dialogFP.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Copies the window's current attributes and overrides only width, height and gravity, so
        // the dialog fills the screen width, sizes to its content and sits at the bottom.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogFP.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        // The new attributes are applied right after show, on the window of the dialog now on
        // screen.
        dialogFP.show();
        dialogFP.getWindow().setAttributes(lp);
    }

    /**
     * Shows a bottom dialog after a failed switch-user login, offering to go back to the account
     * still stored as current or to stay on this screen and log in by hand.
     */
    public void showAuthErrorDialog(String title, String msg){

        Dialog dialogError = new Dialog(activity, R.style.TransparentThemeH4B);
        dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogError.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogError.setContentView(R.layout.dialog_auth_error);

        dialogError.findViewById(R.id.layDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogError.dismiss();
            }
        });

        TextView tvErrorTitle = (TextView) dialogError.findViewById(R.id.tvErrorTitle);
        TextView tvErrorMsg = (TextView) dialogError.findViewById(R.id.tvErrorMsg);

        Button btnKeepPrev = (Button) dialogError.findViewById(R.id.btnKeepPrev);
        Button btnLoginAgain = (Button) dialogError.findViewById(R.id.btnLoginAgain);

        // An empty or null title keeps whatever title the layout defines; the message is always
        // set.
        if(!TextUtils.isEmpty(title)){
            tvErrorTitle.setText(title);
        }
        tvErrorMsg.setText(msg);


        // Removes the account that failed to switch from the saved users list, comparing usernames
        // without case and removing only the first match.
        btnKeepPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogError.dismiss();

                // Uses userBeanSU, which the failure path checked to be non-null before showing
                // this dialog.
                ArrayList<UserBean> userBeans = sharedPrefsHelper.getUsers();

                for (int i = 0; i < userBeans.size(); i++) {

                    if (userBeans.get(i).username.equalsIgnoreCase(userBeanSU.username)) {
                        userBeans.remove(i);
                        break;
                    }

                }

                // Saved back even when no entry matched, which leaves the list unchanged.
                sharedPrefsHelper.saveUsers(userBeans);

                // A failed login saved no user, so getUser still returns the account that was
                // current before the switch, if one exists; the login flag is restored and home
                // opens only in that case, otherwise this screen stays.
                if (sharedPrefsHelper.getUser() != null) {
                    sharedPrefsHelper.save("isLogin", true);
                    openActivity.open(ActivityHome.class, true);
                }
            }
        });

        // Only closes the dialog; the username and password fields keep the switch user's values
        // so the user can correct the password and tap login.
        btnLoginAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogError.dismiss();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogError.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogError.show();
        dialogError.getWindow().setAttributes(lp);
    }

}
