/*
 * Robolectric tests for push handling: a data message delivered to MyFirebaseMessagingService must
 * post one system notification and store an unread entry through SharedPrefsHelper. It must also
 * raise the static badge counter and broadcast the badge to the launcher. The tests then open
 * ActivityNotifications and check rows, background colours, the badge reset, swipe-delete, marking
 * entries read on leaving, and delete-all. Before each test the static counter is zeroed and a
 * fake launcher is registered, and lastBadge reads the newest badge broadcast the app sent.
 */
package com.app.sas_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.app.sas_demo.fcm.MyFirebaseMessagingService;
import com.app.sas_demo.model.NotificationBean;
import com.app.sas_demo.sas_new.ActivityHome;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.firebase.messaging.RemoteMessage;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class NotificationsTest extends AppTestBase {

    @Before
    public void launcherWithBadges() {
        // badgeCount is static, so without this reset a count from an earlier test would carry
        // over.
        MyFirebaseMessagingService.badgeCount = 0;
        // the device's part: a home screen that takes badge counts
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Home";
        // The fake home activity answers both the HOME intent and the badge-update intent, so the
        // app finds a launcher that accepts badge counts.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
    }

    void push(String message) {
        // Each push builds and creates a fresh service instance and hands it a message whose only
        // data key is "message".
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("1234@fcm.googleapis.com").addData("message", message).build());
    }

    @Test
    public void aMessageWithDataAndANotificationIsShownOnce() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The message carries both the data payload and notification keys. Exactly one posted
        // notification and one stored entry are expected, so the two parts must not be shown
        // twice.
        service.onMessageReceived(new RemoteMessage.Builder("1234@fcm.googleapis.com").addData("message", "Office closes at 3")
                .addData("gcm.n.e", "1").addData("gcm.notification.body", "Office closes at 3").build());
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertEquals(1, SharedPrefsHelper.getInstance().getNotifications().size());
    }

    int lastBadge() {
        // Broadcasts are scanned newest first, and the badge_count extra of the latest badge
        // update is returned. The result is -1 when no such broadcast was sent or when it lacks
        // the extra.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).getAction().equals("android.intent.action.BADGE_COUNT_UPDATE")) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    static String rowText(SwipeMenuListView list, int position) {
        // getChildAt counts only the row views currently laid out, so position matches the adapter
        // position only while the first row is at the top.
        return ((TextView) list.getChildAt(position).findViewById(R.id.tvNotifContent)).getText().toString();
    }

    static int rowColor(SwipeMenuListView list, int position) {
        // The row's first child is its content view, and its background must be a ColorDrawable,
        // or the cast throws.
        View row = ((ViewGroup) list.getChildAt(position)).getChildAt(0);
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /** A finger drags the row at this position to the left. */
    static void swipeLeft(SwipeMenuListView list, int position) {
        View row = list.getChildAt(position);
        // The drag happens at the row's vertical middle. It goes down 20 px from the right edge,
        // moves 100 px left, and lifts at x 40, with events 20 ms apart. idle then runs the tasks
        // queued on the main looper.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] xs = {list.getWidth() - 20, list.getWidth() - 120, 40};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], y, 0));
        }
        idle();
    }

    @Test
    public void pushMessageShowsANotificationThatOpensHomeAndIsListed() {
        push("The office closes at 5 pm today");

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("The office closes at 5 pm today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification's tap intent targets com.app.sas_demo.ActivityHome, not the sas_new
        // class the tests sign in with.
        assertEquals("com.app.sas_demo.ActivityHome", opens.getComponent().getClassName());

        List<NotificationBean> stored = SharedPrefsHelper.getInstance().getNotifications();
        assertEquals(1, stored.size());
        assertEquals("The office closes at 5 pm today", stored.get(0).body);
        // A newly pushed entry starts unread, and the counter and the last badge broadcast both
        // become 1.
        assertFalse(stored.get(0).isRead);
        assertEquals(1, MyFirebaseMessagingService.badgeCount);
        assertEquals(1, lastBadge());

        ActivityHome home = signIn("ali", "ali123");
        shadowOf(home).clickMenuItem(R.id.action_notifications);
        ActivityNotifications screen = follow(home, ActivityNotifications.class);
        idle();
        SwipeMenuListView list = screen.findViewById(R.id.lvNotifications);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("The office closes at 5 pm today", rowText(list, 0));
        // Opening the list shows the unread row on the orange background, resets the counter,
        // broadcasts a badge of 0 and clears the posted notification.
        assertEquals(app.getResources().getColor(R.color.app_orange_transp), rowColor(list, 0));
        assertEquals(0, MyFirebaseMessagingService.badgeCount);
        assertEquals(0, lastBadge());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void notificationsAreSwipeDeletedMarkedReadAndDeletedAll() {
        push("first");
        push("second");
        push("third");
        // Three pushes give a badge of 3, and the list shows the newest push in row 0.
        assertEquals(3, lastBadge());
        ActivityHome home = signIn("ali", "ali123");
        shadowOf(home).clickMenuItem(R.id.action_notifications);
        ActivityNotifications screen = follow(home, ActivityNotifications.class);
        idle();
        SwipeMenuListView list = screen.findViewById(R.id.lvNotifications);
        assertEquals("third", rowText(list, 0));

        // Swiping row 1, "second", opens its menu. Its first button deletes the entry, leaving
        // "third" then "first" in both the list and storage.
        swipeLeft(list, 1);
        // the first button of the row's open swipe menu (the row is its content, then its menu)
        ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("first", rowText(list, 1));
        List<NotificationBean> stored = SharedPrefsHelper.getInstance().getNotifications();
        assertEquals(2, stored.size());
        assertEquals("third", stored.get(0).body);
        assertEquals("first", stored.get(1).body);

        // Leaving with back must start com.app.sas_demo.ActivityHome, and by then every stored
        // entry is marked read.
        screen.onBackPressed();
        follow(screen, com.app.sas_demo.ActivityHome.class);
        for (NotificationBean n : SharedPrefsHelper.getInstance().getNotifications()) {
            assertTrue(n.isRead);
        }
        screen = start(ActivityNotifications.class);
        idle();
        list = screen.findViewById(R.id.lvNotifications);
        // After reopening the screen, read rows have a background colour of 0, unlike the orange
        // of unread rows.
        assertEquals(0, rowColor(list, 0));
        screen.findViewById(R.id.ivDelAll).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the delete-all dialog empties the new list and the storage and shows the
        // no-data label.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoData).getVisibility());
        assertTrue(SharedPrefsHelper.getInstance().getNotifications().isEmpty());
    }
}
