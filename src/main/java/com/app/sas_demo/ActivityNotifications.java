/*
 * Shows the notifications kept in SharedPrefsHelper as a swipeable list. Each row can be deleted,
 * and a button clears them all. Opening the screen cancels the app's posted notifications and
 * resets the badge counters. onResume reloads the list from storage and rebuilds the adapter each
 * time. notificationBeans is the in-memory copy used by both delete handlers, and each handler
 * writes to storage as well as updating the list; leaving by back, or when the activity is
 * destroyed, marks every stored notification as read.
 */
package com.app.sas_demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.sas_demo.adapter.NotificationAdapter;
import com.app.sas_demo.fcm.MyFirebaseMessagingService;
import com.app.sas_demo.model.NotificationBean;
import com.app.sas_demo.util.GloabalView;
import com.app.sas_demo.util.OpenActivity;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ActivityNotifications extends AppCompatActivity {
    Activity activity;
    SharedPrefsHelper sharedPrefsHelper;
    OpenActivity openActivity;
    /**
     * Filled from storage in onResume. Both delete handlers and every empty-state check work on
     * this list.
     */
    ArrayList<NotificationBean> notificationBeans;
    NotificationAdapter notificationAdapter;
    View topBarView;
    SwipeMenuListView lvNotifications;
    TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        getSupportActionBar().hide();

        activity = this;

        topBarView = findViewById(R.id.topBarView);
        GloabalView gv = new GloabalView(activity, topBarView, GloabalView.SelectedTopBarView.GENERAL);

        tvNoData = (TextView) findViewById(R.id.tvNoData);
        lvNotifications = (SwipeMenuListView) findViewById(R.id.lvNotifications);
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        openActivity = new OpenActivity(activity);
        // The delete-all icon only opens a confirmation, and nothing is cleared unless Yes Delete
        // is pressed.
        findViewById(R.id.ivDelAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle("Confirm");
                builder.setMessage("Are you sure? Do you want to delete all notifications");
                builder.setPositiveButton("Yes Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty list is saved over the stored one and a fresh adapter is set on
                        // it, so storage and screen are emptied together and tvNoData is shown.
                        notificationBeans = new ArrayList<>();
                        sharedPrefsHelper.saveNotifications(notificationBeans);
                        notificationAdapter = new NotificationAdapter(activity, notificationBeans);
                        lvNotifications.setAdapter(notificationAdapter);
                        if (notificationBeans.isEmpty()) {
                            tvNoData.setVisibility(View.VISIBLE);
                        } else
                            tvNoData.setVisibility(View.GONE);

                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.create().show();
            }
        });

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes from the status bar every notification this app has posted. The badge
        // counter and the launcher badge are then reset to match.
        notificationManager.cancelAll();

        // Remove the count/badges
        MyFirebaseMessagingService.badgeCount=0;

        ShortcutBadger.removeCount(getApplicationContext());

        setupSwipMenu();
    }

    /**
     * Sets up the swipe menu. The creator gives every row a single red delete item 90 dp wide, and
     * the click listener handles that item as index 0.
     */
    void setupSwipMenu() {
        lvNotifications.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds. The same position is used to delete
                // from storage and to remove from notificationBeans, which onResume loaded from
                // that storage.
                switch (index) {
                    case 0:
                        sharedPrefsHelper.deleteNotification(position);
                        notificationBeans.remove(position);
                        if (notificationAdapter != null)
                            notificationAdapter.notifyDataSetChanged();

                        // Once the last row is removed, the empty-state text replaces the list.
                        if (notificationBeans.isEmpty()) {
                            tvNoData.setVisibility(View.VISIBLE);
                        } else
                            tvNoData.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });
        // create creator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Single delete item
                SwipeMenuItem menuItem0 = new SwipeMenuItem(
                        getApplicationContext());
                menuItem0.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                // The 90 dp width is converted to pixels for the current screen density.
                menuItem0.setWidth(dp2px(90));
                menuItem0.setIcon(R.mipmap.ic_delete);
                menu.addMenuItem(menuItem0);
            }
        };

        // set creator
        lvNotifications.setMenuCreator(creator);
    }

    /**
     * Converts dp to pixels using the display metrics. The float result is truncated, so 90 dp
     * gives 180 px at density 2.0 and 135 px at density 1.5.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onBackPressed() {
        try {
            // The list is read again from storage rather than taken from notificationBeans, then
            // every entry is flagged read and saved. An exception is printed, and navigation to
            // the home screen still happens.
            notificationBeans = sharedPrefsHelper.getNotifications();
            for (NotificationBean n : notificationBeans) {
                n.isRead = true;
            }
            sharedPrefsHelper.saveNotifications(notificationBeans);
        } catch (Exception e) {
            e.printStackTrace();
        }
        openActivity.open(ActivityHome.class, true);
    }

    @Override
    protected void onDestroy() {
        try {
            // Does the same marking as onBackPressed, so an exit that destroys the activity also
            // stores every notification as read.
            notificationBeans = sharedPrefsHelper.getNotifications();
            for (NotificationBean n : notificationBeans) {
                n.isRead = true;
            }
            sharedPrefsHelper.saveNotifications(notificationBeans);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Reloading on each resume picks up notifications stored while the screen was away and
        // replaces the adapter. tvNoData is shown only when the list is empty.
        notificationBeans = sharedPrefsHelper.getNotifications();
        notificationAdapter = new NotificationAdapter(activity, notificationBeans);
        lvNotifications.setAdapter(notificationAdapter);

        if (notificationBeans.isEmpty()) {
            tvNoData.setVisibility(View.VISIBLE);
        } else
            tvNoData.setVisibility(View.GONE);
        super.onResume();
    }
}
