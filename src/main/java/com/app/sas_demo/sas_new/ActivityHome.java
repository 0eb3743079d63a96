/*
 * Shows one of four fragments behind a row of tab labels. It writes the clock, the break timer and
 * today's check-in figures into the static views that FragmentHome exposes, skipping any view that
 * is null. Attendance rows come from the local database. Pending rows are uploaded through
 * ApiManager with this screen as callback, and a success reply marks them uploaded. Logging out
 * and switching user share that path: checkSyncAndLogout stores the choice in fields, uploads
 * first when rows are pending, and fetchDataCallback then finishes the exit through
 * logoutOrSwitch.
 */
package com.app.sas_demo.sas_new;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.sas_demo.ActivityLogin;
import com.app.sas_demo.ActivityNotifications;
import com.app.sas_demo.R;
import com.app.sas_demo.api.ApiManager;
import com.app.sas_demo.model.AtendanceSynchBean;
import com.app.sas_demo.model.UserBean;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen after sign-in: the Home, History, Leaves and Profile tabs, the clock and break
 * timer the home fragment's ticker drives, today's times from the local table, the upload of rows
 * stored offline, and the options menu.
 */
public class ActivityHome extends BaseActivity {

    public UserBean userBean;
    public Runnable runnable;
    public Thread myThread;

    FragmentHome fragmentHome;
    public FragmentHistory fragmentHistory;
    /**
     * Indexed the same way as tabs: 0 home, 1 history, 2 leaves, 3 profile. Item 0 is replaced
     * when basic mode is toggled.
     */
    Fragment[] fragments;
    TextView[] tabs;

    // What to do once the pending rows are uploaded: nothing, log out, or switch user.
    boolean isLeaving, isLogout;
    /**
     * Null means sign in with a new account rather than one of the saved ones.
     */
    UserBean userBeanSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        userBean = sharedPrefsHelper.getUser();

        fragmentHome = new FragmentHome();
        fragmentHistory = new FragmentHistory();
        fragments = new Fragment[]{fragmentHome, fragmentHistory, new FragmentLeaves(), new FragmentProfile()};
        tabs = new TextView[]{findViewById(R.id.tvTabHome), findViewById(R.id.tvTabHistory),
                findViewById(R.id.tvTabLeaves), findViewById(R.id.tvTabProfile)};
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(position);
                }
            });
        }
        showTab(0);
    }

    void showTab(int position) {
        // commitNow applies the swap at once, so the new fragment's views exist before the tab
        // colours change and before any following call.
        getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragments[position]).commitNow();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
            tabs[i].setBackgroundColor(i == position ? getResources().getColor(R.color.top_blue) : Color.WHITE);
            tabs[i].setTextColor(i == position ? Color.WHITE : getResources().getColor(R.color.top_blue));
        }
    }

    /**
     * Shows today's date and the time on the home tab; called once a second from its ticker.
     */
    public void diplayTime() {
        // The ticker may call this off the main thread. Views can only be touched on the main
        // thread, hence runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Date now = new Date();
                String date = new SimpleDateFormat("EEE, dd MMM yyyy").format(now);
                String time = new SimpleDateFormat("hh:mm").format(now);
                String amPm = new SimpleDateFormat("a").format(now);
                // The four copies of each view are filled alike. Any that is null is skipped by
                // setText.
                TextView[] dates = {FragmentHome.tvTodayDate, FragmentHome.tvTodayDate2, FragmentHome.tvTodayDate3, FragmentHome.tvTodayDate4};
                TextView[] times = {FragmentHome.tvTodayTime, FragmentHome.tvTodayTime2, FragmentHome.tvTodayTime3, FragmentHome.tvTodayTime4};
                TextView[] amPms = {FragmentHome.tvTodayTimeAMPM, FragmentHome.tvTodayTimeAMPM2, FragmentHome.tvTodayTimeAMPM3, FragmentHome.tvTodayTimeAMPM4};
                for (int i = 0; i < dates.length; i++) {
                    setText(dates[i], date);
                    setText(times[i], time);
                    setText(amPms[i], amPm);
                }
            }
        });
    }

    /**
     * Shows the time since the break started on the home tab; called from its ticker while on break.
     */
    public void displayBreakTimer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String breakTime = breakTimerText();
                setText(FragmentHome.tvBreakTime, breakTime);
                setText(fragmentHome.tvBreakTimerBM, breakTime);
            }
        });
    }

    /**
     * The time since breakStartTime (stored as Date.toString() text) as HH:mm:ss.
     */
    public static String breakTimerText() {
        try {
            // Parsed with Locale.US so that day and month names match what Date.toString writes.
            // An empty or missing breakStartTime fails to parse and gives "00:00:00".
            Date start = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(SharedPrefsHelper.getInstance().get("breakStartTime", ""));
            long seconds = (new Date().getTime() - start.getTime()) / 1000;
            // Hours are not wrapped at 24. Example: a start at 10:00:00 read at 11:05:07 is 3907
            // s, so 3907/3600 = 1, 3907/60%60 = 5 and 3907%60 = 7, giving "01:05:07". 90000 s
            // gives "25:00:00".
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        } catch (ParseException e) {
            return "00:00:00";
        }
    }

    /**
     * Static views of a fragment that is not shown, or not yet built, are null, so every write
     * goes through this check.
     */
    static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Shows today's check-in and check-out times and the day's progress from the local table and,
     * when online, uploads the rows stored offline.
     */
    public void loadAndSyncData(boolean showProgress) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        AtendanceSynchBean checkin = null;
        // The loop does not stop at the first match, so when several check-in rows carry today's
        // date, the last one in the list wins. A null list leaves checkin null and the screen
        // shows dashes.
        ArrayList<AtendanceSynchBean> rows = database.getAllAttendance("");
        if (rows != null) {
            for (AtendanceSynchBean row : rows) {
                if (row.type.equalsIgnoreCase("checking") && row.dateof.equals(today)) {
                    checkin = row;
                }
            }
        }
        showTodayAttendance(checkin);

        // ApiManager reads shouldShowPD when loadURL starts, so the flag is set right before the
        // upload to show or hide its spinner. Offline, the rows are left for a later call.
        ArrayList<AtendanceSynchBean> pending = database.getAllAttendance("0");
        if (pending != null && checkInternetConnection.isConnectedToInternet()) {
            ApiManager.shouldShowPD = showProgress;
            syncAttendance(pending);
        }
    }

    void showTodayAttendance(AtendanceSynchBean checkin) {
        String timeIn = checkin == null ? null : checkin.time_in;
        String timeOut = checkin == null ? null : checkin.time_out;
        TextView[] inTimes = {FragmentHome.tvTodayCheckInTime, FragmentHome.tvTodayCheckInTime2, FragmentHome.tvTodayCheckInTime3, FragmentHome.tvTodayCheckInTime4};
        TextView[] inAmPms = {FragmentHome.tvTodayCheckInTimeAMPM, FragmentHome.tvTodayCheckInTimeAMPM2, FragmentHome.tvTodayCheckInTimeAMPM3, FragmentHome.tvTodayCheckInTimeAMPM4};
        TextView[] outTimes = {FragmentHome.tvTodayCheckOutTime, FragmentHome.tvTodayCheckOutTime2, FragmentHome.tvTodayCheckOutTime3, FragmentHome.tvTodayCheckOutTime4};
        TextView[] outAmPms = {FragmentHome.tvTodayCheckOutTimeAMPM, FragmentHome.tvTodayCheckOutTimeAMPM2, FragmentHome.tvTodayCheckOutTimeAMPM3, FragmentHome.tvTodayCheckOutTimeAMPM4};
        for (int i = 0; i < inTimes.length; i++) {
            setText(inTimes[i], clockText(timeIn, "hh:mm", "--:--"));
            setText(inAmPms[i], clockText(timeIn, "a", ""));
            setText(outTimes[i], clockText(timeOut, "hh:mm", "--:--"));
            setText(outAmPms[i], clockText(timeOut, "a", ""));
        }

        // The bar stays at 0 when there is no check-in, or when a time or job_hours cannot be
        // parsed.
        float progress = 0;
        if (timeIn != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                // Without a check-out, the current time is formatted to HH:mm:ss and parsed back,
                // which puts both ends on the same parsed day. A check-out earlier in the day than
                // the check-in gives a negative span, which the clamp shows as 0.
                Date end = timeOut == null ? format.parse(format.format(new Date())) : format.parse(timeOut);
                float workedMinutes = (end.getTime() - format.parse(timeIn).getTime()) / 60000f;
                // Worked minutes as a share of job_hours, clamped to 0–100. Example: in 09:00:00,
                // out 13:00:00 and job_hours "8" give 240 minutes, and 240 × 100 / 480 = 50.
                progress = Math.max(0, Math.min(100, workedMinutes * 100 / (Float.parseFloat(userBean.job_hours) * 60)));
            } catch (ParseException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (FragmentHome.pbTodayAttendance != null) {
            FragmentHome.pbTodayAttendance.setProgress(progress);
        }
    }

    /**
     * A stored HH:mm:ss time in the given pattern, or empty when there is none.
     */
    static String clockText(String time, String pattern, String empty) {
        if (time == null) {
            return empty;
        }
        try {
            // Example: "14:30:00" gives "02:30" with "hh:mm" and the PM marker of the default
            // locale with "a". Text that does not parse gives the empty value.
            return new SimpleDateFormat(pattern).format(new SimpleDateFormat("HH:mm:ss").parse(time));
        } catch (ParseException e) {
            return empty;
        }
    }

    /**
     * Uploads the rows stored offline, with their photos; the reply marks them uploaded.
     */
    void syncAttendance(ArrayList<AtendanceSynchBean> pending) {
        RequestParams params = new RequestParams();
        // All pending rows go as one JSON array under "attendance".
        params.put("attendance", gson.toJson(pending));
        // Image keys carry the row's index in that array, so the server can pair check_in_image_2
        // with the third row.
        for (int i = 0; i < pending.size(); i++) {
            putImage(params, "check_in_image_" + i, pending.get(i).check_in_image);
            putImage(params, "check_out_image_" + i, pending.get(i).check_out_image);
        }
        new ApiManager("syncAttendance", "post", params, this, activity).loadURL();
    }

    static void putImage(RequestParams params, String key, String path) {
        // A missing path or a file that is gone is left out, and its row is still sent.
        if (path != null && new File(path).isFile()) {
            try {
                params.put(key, new File(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void fetchDataCallback(String url, String apiName, String response) {
        if (apiName.equals("syncAttendance")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                    // Marks every local row as uploaded, not only the ones in this request.
                    database.markAllUploaded();
                    // Set only by checkSyncAndLogout, so an ordinary background sync never logs
                    // the user out. When the request fails outright, ApiManager sends no reply and
                    // the user stays signed in.
                    if (isLeaving) {
                        logoutOrSwitch();
                    }
                } else {
                    customSnakeBar.showToast(jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }
        }
    }

    /**
     * Uploads what is pending first (offline with rows pending, it says so and stays), then logs
     * out, or signs in the given saved user, or (no user given) opens sign-in for another account.
     */
    public void checkSyncAndLogout(boolean isLogout, UserBean userBeanSwitch) {
        // Stored in fields because the exit may only happen later, inside fetchDataCallback after
        // the upload.
        this.isLogout = isLogout;
        this.userBeanSwitch = userBeanSwitch;
        ArrayList<AtendanceSynchBean> pending = database.getAllAttendance("0");
        // A null list is taken to mean nothing is pending, so the exit happens at once without a
        // request.
        if (pending == null) {
            logoutOrSwitch();
        } else if (!checkInternetConnection.isConnectedToInternet()) {
            customSnakeBar.showToast("Your attendance marked offline is not uploaded yet. Please connect to the internet and try again.");
        } else {
            // Progress is always shown here, since the user is waiting to leave.
            isLeaving = true;
            ApiManager.shouldShowPD = true;
            syncAttendance(pending);
        }
    }

    void logoutOrSwitch() {
        isLeaving = false;
        Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
        // Clearing the task means Back from sign-in cannot return to this signed-out screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (isLogout) {
            // The whole store is wiped on logout except last_user_login, which is read first and
            // written back.
            String last_user_login = sharedPrefsHelper.get("last_user_login", "");
            sharedPrefsHelper.clearAllData();
            sharedPrefsHelper.save("last_user_login", last_user_login);
            database.deleteAttendance();
        } else {
            sharedPrefsHelper.save("isLogin", false);
            // Only switching to a saved account keeps the local attendance rows. The chosen user
            // is handed to ActivityLogin through its static field, along with the extra.
            if (userBeanSwitch != null) {
                ActivityLogin.userBeanSU = userBeanSwitch;
                intent.putExtra("isForSwitchUser", true);
            } else {
                database.deleteAttendance();
            }
        }
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // The checkmark shows the stored mode, which the basic-mode item turns on and off.
        menu.findItem(R.id.action_basic_mode).setChecked(sharedPrefsHelper.get("isAppOnMinVer", false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_notifications) {
            openActivity.open(ActivityNotifications.class, false);
        } else if (itemId == R.id.action_salary_calc) {
            gloabalMethods.showSalleryCalcDialog();
        } else if (itemId == R.id.action_switch_user) {
            showSwitchUserDialog();
        } else if (itemId == R.id.action_basic_mode) {
            boolean isAppOnMinVer = !sharedPrefsHelper.get("isAppOnMinVer", false);
            sharedPrefsHelper.save("isAppOnMinVer", isAppOnMinVer);
            item.setChecked(isAppOnMinVer);
            // A new FragmentHome is made so its layout is built again under the new mode. It also
            // replaces fragmentHome, which the break timer writes to.
            fragments[0] = fragmentHome = new FragmentHome();
            showTab(0);
        } else if (itemId == R.id.action_app_tour) {
            openActivity.open(ActivityAppTour.class, false);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Lists the saved accounts other than the signed-in one, and a way to sign in another.
     */
    void showSwitchUserDialog() {
        final ArrayList<UserBean> userBeans = new ArrayList<>();
        for (UserBean savedUser : sharedPrefsHelper.getUsers()) {
            // The signed-in account is matched by username, ignoring case, and left out of the
            // list.
            if (!savedUser.username.equalsIgnoreCase(userBean.username)) {
                userBeans.add(savedUser);
            }
        }
        String[] names = new String[userBeans.size() + 1];
        for (int i = 0; i < userBeans.size(); i++) {
            names[i] = userBeans.get(i).name + " (" + userBeans.get(i).username + ")";
        }
        // The last item is always there, so the list never has zero items. Example: two other
        // saved users give three items, and picking item 2 passes null.
        names[userBeans.size()] = "Sign in with another account";

        new AlertDialog.Builder(activity)
                .setTitle("Switch user")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Items below userBeans.size() map to that user; the extra item maps to
                        // null, meaning a new sign-in.
                        checkSyncAndLogout(false, which < userBeans.size() ? userBeans.get(which) : null);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
