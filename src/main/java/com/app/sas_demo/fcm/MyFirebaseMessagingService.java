package com.app.sas_demo.fcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.app.sas_demo.ActivityHome;
import com.app.sas_demo.R;
import com.app.sas_demo.model.NotificationBean;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Turns each incoming FCM message into a system notification that opens ActivityHome when tapped.
 */
public class MyFirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    public static int badgeCount=0;




    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload; a message that also has a notification
        // payload is shown once, by its notification below.
        if (remoteMessage.getData().size() > 0 && remoteMessage.getNotification() == null) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // Only the "message" key is shown. If it is absent, the notification text is null.
            sendNotification(remoteMessage.getData().get("message"), ActivityHome.class);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody(), ActivityHome.class);
        }
    }



    /**
     * Called when the FCM registration token is updated.
     */
    @Override
    public void onNewToken(String token) {
        // Called whenever the token changes, so anything that stores it has to accept repeated
        // calls.
        Log.d(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    /**
     * Handle a short lived task directly.
     */
    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, Class<? extends Activity> aClass) {

        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        // The counter is kept in shared prefs so ids stay distinct across process restarts. On
        // first use the stored default is 0, so the first id is 1.
        int id =sharedPrefsHelper.get("notif_temp_id",0)+1;
        sharedPrefsHelper.save("notif_temp_id", id);
        System.out.println("-- notification id: "+ id);
        // Kept for the notifications screen, unread, and counted on the launcher badge.
        ArrayList<NotificationBean> notificationBeans = sharedPrefsHelper.getNotifications();
        notificationBeans.add(0, new NotificationBean(getString(R.string.app_name), messageBody, new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date()), false));
        sharedPrefsHelper.saveNotifications(notificationBeans);
        ShortcutBadger.applyCount(this, ++badgeCount);
        Intent intent = new Intent(this, aClass);
        // If ActivityHome is already in the task, the activities above it are closed instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each request code is unique, so every notification keeps its own PendingIntent.
        // FLAG_ONE_SHOT lets that intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // This id must match the channel created below, or nothing is shown on Oreo and later.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change its importance, so this is
            // harmless to repeat.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // A new id on every call means later notifications never replace earlier ones.
        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }

    private void sendRegistrationToServer(String token) {
    }
}
