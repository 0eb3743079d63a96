/*
 * Shows the current user's profile from the host ActivityHome's userBean and offers logout, a
 * change-password dialog and replacement of the profile picture. Tapping the picture opens
 * ChoosePictureDialog; on a later onResume, a set DATA.isImageCaptured flag makes the fragment
 * preview DATA.imagePath and upload it to update_profile_image. The password dialog posts to
 * changePassword. Both requests answer through fetchDataCallback, which tells them apart by
 * apiName, shows the server msg, and on success either closes the dialog held in dialogCP or
 * stores the new image URL in both the saved user and userBean.
 */
package com.app.sas_demo.sas_new;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.sas_demo.R;
import com.app.sas_demo.api.ApiCallBack;
import com.app.sas_demo.api.ApiManager;
import com.app.sas_demo.model.UserBean;
import com.app.sas_demo.util.ChoosePictureDialog;
import com.app.sas_demo.util.CustomToast;
import com.app.sas_demo.util.DATA;
import com.app.sas_demo.util.OpenActivity;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.loopj.android.http.RequestParams;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfile extends Fragment implements ApiCallBack {
    Activity activity;
    Button btnLogout, btnEditPassword;
    CircularImageView ivUserProfile;
    SharedPrefsHelper sharedPrefsHelper;
    CustomToast customToast;
    OpenActivity openActivity;
    UserBean userBean;
    TextView tvUserNameProfile, tvDesigProfile, tvUserOverviewProfile, tvUserEmailProfile, tvUserSkypeProfile, tvUserContactProfile, tvUserCompanyProfile, tvUsernameProfile;
    /**
     * Holds the most recent change-password dialog so that fetchDataCallback can dismiss it; each
     * tap on the edit button replaces it with a new dialog.
     */
    Dialog dialogCP;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The host must be ActivityHome; the casts below throw under any other activity.
        activity = getActivity();
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        customToast = ((ActivityHome) activity).customToast;
        openActivity = ((ActivityHome) activity).openActivity;
        userBean = ((ActivityHome) activity).userBean;

    }

    @Override
    public void onResume() {

        // Upload a freshly captured profile picture
        if (DATA.isImageCaptured) {
            // The flag is cleared before the upload starts, so a later resume does not upload the
            // same image again.
            DATA.isImageCaptured = false;
            // The local file is shown at once, before the server confirms the upload.
            Picasso.with(activity).load(new File(DATA.imagePath)).into(ivUserProfile);

            try {
                RequestParams params = new RequestParams();
                // The user id comes from the saved user in SharedPrefsHelper, not from the
                // userBean field.
                params.put("user_id", sharedPrefsHelper.getUser()._id);
                // RequestParams.put with a File throws FileNotFoundException when the file is
                // missing, which skips the request even though the preview above was already
                // attempted.
                params.put("profile_image", new File(DATA.imagePath));
                new ApiManager("update_profile_image", "post", params, this, activity).loadURL();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }

        // The superclass call comes after the upload check, so the image handling runs first on
        // each resume.
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_profile, container, false);
        initComponents(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }


    public void initComponents(View view) {
        ivUserProfile = (CircularImageView) view.findViewById(R.id.ivUserProfile);
        tvUserNameProfile = (TextView) view.findViewById(R.id.tvUserNameProfile);
        tvDesigProfile = (TextView) view.findViewById(R.id.tvDesigProfile);
        tvUserOverviewProfile = (TextView) view.findViewById(R.id.tvUserOverviewProfile);
        tvUserEmailProfile = (TextView) view.findViewById(R.id.tvUserEmailProfile);
        tvUserSkypeProfile = (TextView) view.findViewById(R.id.tvUserSkypeProfile);
        tvUserContactProfile = (TextView) view.findViewById(R.id.tvUserContactProfile);
        tvUserCompanyProfile = (TextView) view.findViewById(R.id.tvUserCompanyProfile);
        tvUsernameProfile = (TextView) view.findViewById(R.id.tvUsernameProfile);

        btnLogout = (Button) view.findViewById(R.id.btnLogout);
        btnEditPassword = (Button) view.findViewById(R.id.btnEditPassword);

        tvUserNameProfile.setText("Hi " + userBean.name);
        tvDesigProfile.setText(userBean.departement_name);
        tvUserEmailProfile.setText(userBean.email);
        // A URL is loaded only when profile_pic is non-empty; otherwise the image from the layout
        // stays in place.
        if (!userBean.profile_pic.isEmpty()) {
            Picasso.with(activity).load(userBean.profile_pic).placeholder(R.mipmap.icon_call_screen).into(ivUserProfile);
        }
        ivUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picture chooser; onResume later acts on DATA.isImageCaptured when it
                // is set.
                openActivity.open(ChoosePictureDialog.class, false);
            }
        });
        tvUserOverviewProfile.setText(userBean.overview);
        tvUserSkypeProfile.setText(userBean.skype);
        tvUserContactProfile.setText(userBean.contact);
        tvUserCompanyProfile.setText(userBean.company_name);
        tvUsernameProfile.setText("Emp ID : " + userBean.username);

        // Logout is handed entirely to the host activity.
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityHome) activity).checkSyncAndLogout(true, null);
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
     * Builds a new dialog on each call and stores it in dialogCP, anchored to the bottom of the
     * screen at full width.
     */
    public void initChangePassDialog() {
        dialogCP = new Dialog(activity, R.style.TransparentThemeH4B);
        dialogCP.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Resizes the dialog when the soft keyboard opens, instead of letting the keyboard cover
        // the fields.
        dialogCP.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogCP.setContentView(R.layout.dialog_change_password_new);

        View layDismiss = dialogCP.findViewById(R.id.layDismiss);
        layDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCP.dismiss();
            }
        });

        final EditText etCurrentPassword = (EditText) dialogCP.findViewById(R.id.etCurrentPassword);
        final EditText etNewPassword = (EditText) dialogCP.findViewById(R.id.etNewPassword);
        final EditText etConfirmPassword = (EditText) dialogCP.findViewById(R.id.etConfirmPassword);

        Button btnSubmitCP = (Button) dialogCP.findViewById(R.id.btnSubmitCP);

        btnSubmitCP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String currentPassword = etCurrentPassword.getText().toString();
                String newPassword = etNewPassword.getText().toString();
                String confirmPass = etConfirmPassword.getText().toString();

                // Empty fields are checked first, so the mismatch error appears only once all
                // three fields are filled; in neither case is a request sent.
                if (currentPassword.isEmpty() || newPassword.isEmpty() || confirmPass.isEmpty()) {
                    customToast.showToast("Please fill the form to proceed", Toast.LENGTH_SHORT, 0);
                    return;
                }

                // The error is shown on the confirm field itself, and the dialog stays open for
                // correction.
                if (!newPassword.equals(confirmPass)) {
                    etConfirmPassword.setError("Confirm password don't matched");
                    return;
                }

                // The dialog stays open while the request is in flight; only a successful response
                // in fetchDataCallback closes it.
                RequestParams params = new RequestParams();
                params.put("user_id", sharedPrefsHelper.getUser()._id);
                params.put("new_password", newPassword);
                params.put("old_password", currentPassword);

                new ApiManager("changePassword", "post", params, FragmentProfile.this, activity).loadURL();
            }
        });

        // Copies the window's current attributes, then overrides width, height and gravity; the
        // result is applied after show().
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(dialogCP.getWindow().getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lWindowParams.gravity = Gravity.BOTTOM;

        dialogCP.show();
        dialogCP.getWindow().setAttributes(lWindowParams);
    }

    @Override
    public void fetchDataCallback(String url, String apiName, String response) {

        // Status is compared ignoring case, so Success and SUCCESS both close the dialog; the msg
        // toast shows on every parsed response, whether it succeeded or not.
        if (apiName.equals("changePassword")) {
            try {
                JSONObject json = new JSONObject(response);
                String status = json.getString("status");
                String msg = json.getString("msg");

                if (status.equalsIgnoreCase("Success")) {
                    dialogCP.dismiss();
                }

                customToast.showToast(msg, Toast.LENGTH_SHORT, 0);

            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", Toast.LENGTH_SHORT, 0);
            }
        } else if (apiName.equals("update_profile_image")){

            try {
                JSONObject json = new JSONObject(response);
                String status = json.getString("status");
                String msg = json.getString("msg");

                if (status.equalsIgnoreCase("Success")) {
                    // On success, data.image_url is required; without it, the JSONException path
                    // runs and neither copy of the user is updated.
                    String image_url = json.getJSONObject("data").getString("image_url");

                    // Updates both the saved user and the userBean object taken from ActivityHome,
                    // so later reads from either one see the new URL.
                    UserBean usr = sharedPrefsHelper.getUser();
                    usr.profile_pic = image_url;
                    sharedPrefsHelper.saveUser(usr);
                    userBean.profile_pic = image_url;
                }

                customToast.showToast(msg, Toast.LENGTH_SHORT, 0);

            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", Toast.LENGTH_SHORT, 0);
            }

        }

    }

}
