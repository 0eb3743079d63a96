package com.app.sas_demo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.sas_demo.util.BreakDialog;
import com.app.sas_demo.util.OpenActivity;
import com.app.sas_demo.util.SharedPrefsHelper;

/**
 * The break screen: starts the break chosen in BreakDialog through ResultActivity (mode 3), shows
 * it running, and ends it through ResultActivity (mode 4). ResultActivity closes this screen
 * through the static activity when the break is refused or has ended.
 */
public class ActivityBreak extends Activity {

    public static Activity activity;

    SharedPrefsHelper sharedPrefsHelper;
    OpenActivity openActivity;
    TextView tvBreakType, tvBreakTimer;
    final Handler handler = new Handler(Looper.getMainLooper());

    final Runnable timer = new Runnable() {
        @Override
        public void run() {
            showBreak();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_break);

        activity = this;
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        openActivity = new OpenActivity(activity);

        tvBreakType = findViewById(R.id.tvBreakType);
        tvBreakTimer = findViewById(R.id.tvBreakTimer);
        ((TextView) findViewById(R.id.tvBreakMsg)).setText(BreakDialog.breakMessageJJ);

        Button btnEndBreak = findViewById(R.id.btnEndBreak);
        btnEndBreak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHome.checkInOrCheckout = 4;
                openActivity.open(ResultActivity.class, false);
            }
        });

        if (!sharedPrefsHelper.get("isOnBreak", false)) {
            // the type chosen in BreakDialog is the running break's type, here and on home
            sharedPrefsHelper.save("selected_break_type", BreakDialog.breakTypeJJ);
            ActivityHome.checkInOrCheckout = 3;
            openActivity.open(ResultActivity.class, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(timer);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(timer);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the break type and the time since breakStartTime while the break runs.
     */
    void showBreak() {
        tvBreakType.setText("Break - " + sharedPrefsHelper.get("selected_break_type", BreakDialog.breakTypeJJ));
        tvBreakTimer.setText(sharedPrefsHelper.get("isOnBreak", false) ? ActivityHome.breakTimerText() : "00:00:00");
    }
}
