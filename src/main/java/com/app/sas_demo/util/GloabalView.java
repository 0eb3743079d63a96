/*
 * Constructor-only helper that wires the five top-bar links of a legacy screen. Three parallel
 * arrays pair each link id with the screen it opens and the enum value that marks it. The link
 * whose mark equals the given value is selected, coloured app_orange and given no click listener.
 * Every other link is white and opens its screen, finishing the current one.
 */
package com.app.sas_demo.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.app.sas_demo.ActivityHistory;
import com.app.sas_demo.ActivityHome;
import com.app.sas_demo.ActivityLeaves;
import com.app.sas_demo.ActivityNotifications;
import com.app.sas_demo.ActivityProfile;
import com.app.sas_demo.R;

/**
 * The top bar of the legacy screens: links to home, history, leaves, profile and notifications,
 * with the current screen's link marked (ABOUT is the leaves screen; GENERAL marks none).
 */
public class GloabalView {

    public enum SelectedTopBarView {
        ABOUT,
        GENERAL,
        HISTORY,
        PROFILE
    }

    public GloabalView(Activity activity, View topBarView, SelectedTopBarView selectedTopBarView) {
        final OpenActivity openActivity = new OpenActivity(activity);
        int[] linkIds = {R.id.tvTopHome, R.id.tvTopHistory, R.id.tvTopLeaves, R.id.tvTopProfile, R.id.tvTopNotifications};
        final Class<?>[] screens = {ActivityHome.class, ActivityHistory.class, ActivityLeaves.class, ActivityProfile.class, ActivityNotifications.class};
        // Home and notifications carry a null mark, so they are selected only when
        // selectedTopBarView itself is null.
        SelectedTopBarView[] marks = {null, SelectedTopBarView.HISTORY, SelectedTopBarView.ABOUT, SelectedTopBarView.PROFILE, null};

        // The loop indexes all three arrays together, so they must keep the same length and order.
        for (int i = 0; i < linkIds.length; i++) {
            TextView tvLink = topBarView.findViewById(linkIds[i]);
            boolean isSelected = marks[i] == selectedTopBarView;
            tvLink.setSelected(isSelected);
            tvLink.setTextColor(isSelected ? activity.getResources().getColor(R.color.app_orange) : Color.WHITE);
            if (!isSelected) {
                // Copied into a final local so each anonymous listener captures its own link's
                // screen.
                final Class<?> screen = screens[i];
                tvLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openActivity.open(screen, true);
                    }
                });
            }
        }
    }
}
