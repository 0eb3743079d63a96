/*
 * Shared base for the app's activities. onCreate fills the public fields with helpers bound to
 * this activity, such as toast, snackbar, progress dialog, preferences, database and Gson, and
 * registers the activity itself as apiCallBack. Subclasses must call super.onCreate before
 * touching any of these fields. The class also picks the back-navigation animation and maps the
 * action-bar up arrow to a back press.
 */
package com.app.sas_demo.sas_new;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.app.sas_demo.ActivityLogin;
import com.app.sas_demo.App;
import com.app.sas_demo.R;
import com.app.sas_demo.api.ApiCallBack;
import com.app.sas_demo.api.CustomSnakeBar;
import com.app.sas_demo.api.Dialog_CustomProgress;
import com.app.sas_demo.database.Database;
import com.app.sas_demo.util.CheckInternetConnection;
import com.app.sas_demo.util.CustomToast;
import com.app.sas_demo.util.GloabalMethods;
import com.app.sas_demo.util.HideShowKeypad;
import com.app.sas_demo.util.OpenActivity;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.google.gson.Gson;

public class BaseActivity extends AppCompatActivity implements ApiCallBack {
    public Activity activity;
    public AppCompatActivity appCompatActivity;
    public ApiCallBack apiCallBack;

    public CustomToast customToast;
    public Dialog_CustomProgress dialog_customProgress;
    public SharedPrefsHelper sharedPrefsHelper;
    public CustomSnakeBar customSnakeBar;
    public GloabalMethods gloabalMethods;
    public CheckInternetConnection checkInternetConnection;
    public OpenActivity openActivity;
    public HideShowKeypad hideShowKeypad;
    public Database database;
    public Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity and appCompatActivity both refer to this same instance, typed for code that
        // needs an Activity or an AppCompatActivity.
        activity        = this;
        appCompatActivity = this;
        checkInternetConnection = new CheckInternetConnection(activity);
        customToast = new CustomToast(activity);
        openActivity = new OpenActivity(activity);
        hideShowKeypad = new HideShowKeypad(activity);
        customSnakeBar          = CustomSnakeBar.getCustomSnakeBarInstance(activity);
        sharedPrefsHelper       = SharedPrefsHelper.getInstance();
        apiCallBack             = this;
        database                = new Database(activity);
        gson                    = new Gson();
        dialog_customProgress   = new Dialog_CustomProgress(activity);
        gloabalMethods          = new GloabalMethods(activity);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println("-- onbackpress: activity subclass name: " + activity.getClass().getSimpleName());

        // The check uses the runtime subclass: ActivityHome and ActivityLogin leave with a
        // slide-down animation, and every other subclass uses open_main with close_next.
        if(activity instanceof ActivityHome|| activity instanceof ActivityLogin){
            overridePendingTransition(R.anim.slide_down, R.anim.slide_down);
        }else{
            overridePendingTransition(R.anim.open_main, R.anim.close_next);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) { // android.R.id.home is a pre-assigned ID given to the option of ActionBar i.e. up arrow
            onBackPressed(); // same as the normal back button
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Empty default, so a response delivered to a subclass that does not override this method is
     * ignored.
     */
    @Override
    public void fetchDataCallback(String url, String isFrom, String response) {

    }

    /**
     * Casts the Application object to App, which throws ClassCastException if the application
     * class is not App.
     */
    App app(){
        return (App)getApplication();
    }

}
