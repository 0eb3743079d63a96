/*
 * Shows the signed-in user's profile, read from the user stored in SharedPrefsHelper, and lets the
 * user change the photo, change the password or log out. Tapping the photo opens
 * ChoosePictureDialog. Each time the activity resumes, onResume checks DATA.isImageCaptured and,
 * when it is set, shows DATA.imagePath locally and uploads it. The password dialog and the photo
 * upload both send requests through ApiManager with this activity as the callback.
 * fetchDataCallback tells the two replies apart by API name.
 */
package com.app.sas_demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.sas_demo.api.ApiCallBack;
import com.app.sas_demo.api.ApiManager;
import com.app.sas_demo.database.Database;
import com.app.sas_demo.model.UserBean;
import com.app.sas_demo.util.ChoosePictureDialog;
import com.app.sas_demo.util.CustomToast;
import com.app.sas_demo.util.DATA;
import com.app.sas_demo.util.GloabalView;
import com.app.sas_demo.util.OpenActivity;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.loopj.android.http.RequestParams;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityProfile extends AppCompatActivity implements ApiCallBack {
    Activity activity;
    SharedPrefsHelper sharedPrefsHelper;
    /**
     * Set to this activity in onCreate so that requests built inside listeners can name it as
     * their callback.
     */
    ApiCallBack apiCallBack;
    OpenActivity openActivity;
    CustomToast customToast;
    Button btnLogout, btnEditPassword;
    CircularImageView ivUserProfile;
    TextView tvUserNameProfile, tvDesigProfile, tvUserOverviewProfile, tvUserEmailProfile, tvUserSkypeProfile,
            tvUserContactProfile, tvUserCompanyProfile, tvUsernameProfile;
    /**
     * Always refers to the dialog most recently built by initChangePassDialog, which is the one
     * fetchDataCallback dismisses after a successful change.
     */
    Dialog dialogCP;
    View topBarView;

    @Override
    protected void onResume() {
        // The flag is cleared before anything else, so each captured image is shown and uploaded
        // once even if the activity resumes again.
        if (DATA.isImageCaptured) {
            DATA.isImageCaptured = false;
            Picasso.with(activity)
                    .load(new File(DATA.imagePath))
                    .into(ivUserProfile);

            try {
                RequestParams params = new RequestParams();
                params.put("user_id", sharedPrefsHelper.getUser()._id);
                // RequestParams.put with a File throws FileNotFoundException when the file does
                // not exist. In that case the exception is printed and no upload is sent, although
                // Picasso was already asked to show the image above.
                params.put("profile_image", new File(DATA.imagePath));
                // The reply is handled by the update_profile_image branch of fetchDataCallback,
                // which stores the server's image URL in the saved user.
                ApiManager apiManager = new ApiManager("update_profile_image", "post", params, apiCallBack, activity);
                apiManager.loadURL();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().hide();

        activity = this;
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        apiCallBack = this;
        openActivity = new OpenActivity(activity);
        customToast = new CustomToast(activity);

        topBarView = findViewById(R.id.topBarView);
        GloabalView gv = new GloabalView(activity, topBarView, GloabalView.SelectedTopBarView.PROFILE);

        ivUserProfile = (CircularImageView) findViewById(R.id.ivUserProfile);
        tvUserNameProfile = (TextView) findViewById(R.id.tvUserNameProfile);
        tvDesigProfile = (TextView) findViewById(R.id.tvDesigProfile);

        tvUserOverviewProfile = (TextView) findViewById(R.id.tvUserOverviewProfile);
        tvUserEmailProfile = (TextView) findViewById(R.id.tvUserEmailProfile);
        tvUserSkypeProfile = (TextView) findViewById(R.id.tvUserSkypeProfile);
        tvUserContactProfile = (TextView) findViewById(R.id.tvUserContactProfile);
        tvUserCompanyProfile = (TextView) findViewById(R.id.tvUserCompanyProfile);
        tvUsernameProfile = (TextView) findViewById(R.id.tvUsernameProfile);

        btnLogout = (Button) findViewById(R.id.btnLogout);
        btnEditPassword = (Button) findViewById(R.id.btnEditPassword);

        // Every field comes from the stored user, and getUser is called again for each one.
        tvUserNameProfile.setText("Hi " + sharedPrefsHelper.getUser().name);
        tvDesigProfile.setText(sharedPrefsHelper.getUser().departement_name);
        tvUserEmailProfile.setText(sharedPrefsHelper.getUser().email);

        // Picasso is asked to load only a non-empty profile_pic. An empty value leaves whatever
        // image the layout gives the view.
        if (!sharedPrefsHelper.getUser().profile_pic.isEmpty()) {
            Picasso.with(activity)
                    .load(sharedPrefsHelper.getUser().profile_pic)
                    .placeholder(R.mipmap.icon_call_screen)
                    .into(ivUserProfile);
        }

        ivUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity.open(ChoosePictureDialog.class, false);
            }
        });

        tvUserOverviewProfile.setText(sharedPrefsHelper.getUser().overview);
        tvUserSkypeProfile.setText(sharedPrefsHelper.getUser().skype);
        tvUserContactProfile.setText(sharedPrefsHelper.getUser().contact);
        tvUserCompanyProfile.setText(sharedPrefsHelper.getUser().company_name);
        // The username shown is the last_user_login key rather than a field of the user object;
        // the logout handler below keeps this key when it clears stored data.
        tvUsernameProfile.setText(sharedPrefsHelper.get("last_user_login",""));

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Confirm");
                builder.setMessage("Are you sure? Do you want to logout?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // last_user_login is read before clearAllData and written back afterwards,
                        // so the username survives the wipe while everything else stored is
                        // removed.
                        String last_user_login = sharedPrefsHelper.get("last_user_login","");
                        sharedPrefsHelper.clearAllData();
                        sharedPrefsHelper.save("last_user_login",last_user_login);
                        Database db = new Database(activity);
                        // Locally stored attendance rows are deleted along with the preferences,
                        // so the next user starts with none.
                        db.deleteAttendance();
                        Intent i = new Intent(activity.getApplicationContext(), ActivityLogin.class);
                        // NEW_TASK combined with CLEAR_TASK starts the login screen in a fresh
                        // task and drops this screen and the rest of the back stack, so pressing
                        // back cannot return to the profile.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(i);
                    }
                });

                builder.setNegativeButton("No", null);
                builder.create().show();


            }
        });

        btnEditPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initChangePassDialog();
            }
        });
    }

    /**
     * Builds a new untitled password dialog on every call, stores it in dialogCP and shows it. A
     * request is sent only after the local checks in the submit handler pass.
     */
    public void initChangePassDialog() {
        dialogCP = new Dialog(activity);
        dialogCP.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCP.setContentView(R.layout.dialog_change_password);

        final EditText etCurrentPassword = (EditText) dialogCP.findViewById(R.id.etCurrentPassword);
        final EditText etNewPassword = (EditText) dialogCP.findViewById(R.id.etNewPassword);
        final EditText etConfirmPassword = (EditText) dialogCP.findViewById(R.id.etConfirmPassword);
        Button btnSubmitCP = (Button) dialogCP.findViewById(R.id.btnSubmitCP);

        btnSubmitCP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentPassword = etCurrentPassword.getText().toString();
                String newPassword = etNewPassword.getText().toString();
                String confirmPassword = etConfirmPassword.getText().toString();

                // Any empty field produces a toast, and a new password that differs from the
                // confirmation marks the confirm field with an error. The current password is only
                // sent to the server, not checked here.
                if (currentPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty()) {
                    customToast.showToast("Please fill the form to proceed", Toast.LENGTH_SHORT, 0);
                } else if (!newPassword.equals(confirmPassword)) {
                    etConfirmPassword.setError("Confirm password don't matched");
                } else {
                    RequestParams params = new RequestParams();
                    params.put("user_id", sharedPrefsHelper.getUser()._id);
                    params.put("new_password", newPassword);
                    params.put("old_password", currentPassword);

                    ApiManager apiManager = new ApiManager("changePassword", "post", params, apiCallBack, activity);
                    apiManager.loadURL();
                }
            }
        });

        dialogCP.show();
    }

    @Override
    public void fetchDataCallback(String url, String API, String response) {
        // API names are compared exactly, so the case must match the names given to ApiManager
        // above.
        if (API.equals("changePassword")) {
            try {
                JSONObject jResponse = new JSONObject(response);
                String status = jResponse.getString("status");
                String msg = jResponse.getString("msg");

                // Only a Success status, in any case, closes the dialog. The server's msg is shown
                // as a toast either way, so after a failure the form stays open with the message
                // visible.
                if (status.equalsIgnoreCase("Success")) {
                    dialogCP.dismiss();
                }
                customToast.showToast(msg, Toast.LENGTH_SHORT, 0);
            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", Toast.LENGTH_SHORT, 0);
            }
        } else if (API.equals("update_profile_image")) {
            try {
                JSONObject jResponse = new JSONObject(response);
                String status = jResponse.getString("status");
                String msg = jResponse.getString("msg");

                // On success, the stored user's profile_pic is replaced with data.image_url and
                // saved, so the next onCreate loads the server's copy. A success reply without
                // data or image_url throws JSONException, and the error toast is shown instead of
                // msg.
                if (status.equalsIgnoreCase("Success")) {
                    JSONObject data = jResponse.getJSONObject("data");
                    String image_url = data.getString("image_url");
                    UserBean user = sharedPrefsHelper.getUser();
                    user.profile_pic = image_url;
                    sharedPrefsHelper.saveUser(user);
                }
                customToast.showToast(msg, Toast.LENGTH_SHORT, 0);
            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", Toast.LENGTH_SHORT, 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens the home screen rather than returning to the previous one.
        openActivity.open(ActivityHome.class, true);
    }
}
