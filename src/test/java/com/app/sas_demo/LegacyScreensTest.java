/*
 * Robolectric tests for the older screens reached from the new home's notifications menu
 * (notifications, leaves, history, manual attendance, profile and the older home), and for the new
 * home's leaves tab. topBar checks which top-bar link is marked and moves to the next screen.
 * addLeave seeds backend leave requests, and shownWith picks the dialog that holds a given view.
 * The leave counts asserted below come from the rows addLeave seeds.
 */
package com.app.sas_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import backend.BackendServer;
import com.app.sas_demo.sas_new.ActivityHome;
import java.time.LocalDate;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LegacyScreensTest extends AppTestBase {

    /**
     * All five top-bar links, every one of which topBar checks on each screen.
     */
    static final int[] LINKS = {R.id.tvTopHome, R.id.tvTopHistory, R.id.tvTopLeaves, R.id.tvTopProfile, R.id.tvTopNotifications};

    /** Checks which top bar link is marked (0 for none), then taps the link `to`. */
    <T extends Activity> T topBar(Activity screen, int marked, int to, Class<T> next) {
        for (int link : LINKS) {
            // A link must be selected exactly when it equals marked. Passing 0 matches no id, so
            // every link must be unselected. The message names the screen and the link id.
            assertEquals(screen.getClass().getSimpleName() + " " + link, link == marked, screen.findViewById(link).isSelected());
        }
        screen.findViewById(to).performClick();
        // Moving through the top bar finishes the current screen.
        assertTrue(screen.isFinishing());
        return follow(screen, next);
    }

    void addLeave(String reasonId, String from, int days, String status) {
        // Holds the backend's lock, so the size read for the id and the add happen together.
        synchronized (backend) {
            BackendServer.LeaveRequest l = new BackendServer.LeaveRequest();
            // Ids start at 500, so the first seeded leave is "500" and its reason reads "family
            // visit 500".
            l.id = String.valueOf(500 + backend.leaveRequests.size());
            l.userId = "1";
            l.reasonId = reasonId;
            l.leaveReason = "family visit " + l.id;
            l.dateFrom = from;
            // The end date is inclusive: a 2-day leave from 02-03 ends on 02-04.
            l.dateTo = LocalDate.parse(from).plusDays(days - 1).toString();
            l.totalDays = days;
            l.status = status;
            l.createdOn = from + " 09:00:00";
            backend.leaveRequests.add(l);
        }
    }

    /** The last dialog shown that holds this view (a progress dialog may be shown after it). */
    static Dialog shownWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog down, so a later progress dialog does not hide the one
        // wanted.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String year() {
        // Seeded dates use the current year, so they fall in the year the screens show.
        return String.valueOf(LocalDate.now().getYear());
    }

    @Test
    public void topBarMovesBetweenTheLegacyScreensAndMarksTheCurrentOne() {
        ActivityHome home = signIn("ali", "ali123");
        shadowOf(home).clickMenuItem(R.id.action_notifications);
        ActivityNotifications notifications = follow(home, ActivityNotifications.class);
        ActivityLeaves leaves = topBar(notifications, 0, R.id.tvTopLeaves, ActivityLeaves.class);
        // Tapping the current screen's own link does not finish it.
        leaves.findViewById(R.id.tvTopLeaves).performClick();
        assertFalse(leaves.isFinishing());
        ActivityHistory history = topBar(leaves, R.id.tvTopLeaves, R.id.tvTopHistory, ActivityHistory.class);
        // Manual attendance marks no link, and starting it leaves History marked.
        history.findViewById(R.id.ivAddMenual).performClick();
        ActivityMenalAtt manual = follow(history, ActivityMenalAtt.class);
        assertTrue(history.findViewById(R.id.tvTopHistory).isSelected());
        ActivityProfile profile = topBar(manual, 0, R.id.tvTopProfile, ActivityProfile.class);
        assertEquals("Hi Ali Raza", text(profile.getWindow().getDecorView(), R.id.tvUserNameProfile));
        notifications = topBar(profile, R.id.tvTopProfile, R.id.tvTopNotifications, ActivityNotifications.class);
        // The last hop lands on the older home class, not the sas_new one.
        topBar(notifications, 0, R.id.tvTopHome, com.app.sas_demo.ActivityHome.class);
    }

    @Test
    public void leavesScreenListsLeavesShowsDetailsAndApplies() {
        // Three approved days in January and two pending in February give 5 applied and 3 approved
        // below.
        addLeave("3", year() + "-01-10", 3, "approved");
        addLeave("1", year() + "-02-03", 2, "pending");
        ActivityHome home = signIn("ali", "ali123");
        shadowOf(home).clickMenuItem(R.id.action_notifications);
        ActivityLeaves leaves = topBar(follow(home, ActivityNotifications.class), 0, R.id.tvTopLeaves, ActivityLeaves.class);
        ListView lvLeaves = leaves.findViewById(R.id.lvLeaves);
        idleUntil(() -> lvLeaves.getAdapter() != null);
        idle();
        View screen = leaves.getWindow().getDecorView();
        assertEquals(year(), text(screen, R.id.tvLeavesYear));
        assertEquals("20", text(screen, R.id.tvTotalLeaves));
        assertEquals("5", text(screen, R.id.tvAppliedLeaves));
        assertEquals("3", text(screen, R.id.tvApprovedLeaves));
        assertEquals(2, lvLeaves.getAdapter().getCount());
        // The February leave is row 0, shown as dd/MM/yyyy from its start to its inclusive end.
        assertEquals("03/02/" + year() + " - 04/02/" + year(), text(lvLeaves.getChildAt(0), R.id.tvLeavesFromTo));
        assertEquals("Pending", text(lvLeaves.getChildAt(0), R.id.tvLeavesStatus));

        // Row 1 is the approved January leave with id 500.
        lvLeaves.performItemClick(lvLeaves.getChildAt(1), 1, 1);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Leave for 3 days", text(details.getWindow().getDecorView(), R.id.tvLeaveDays));
        assertEquals("Status: Approved", text(details.getWindow().getDecorView(), R.id.tvLeaveStatus));
        assertEquals("10/01/" + year(), text(details.getWindow().getDecorView(), R.id.tvLeaveFrom));
        assertEquals("family visit 500", text(details.getWindow().getDecorView(), R.id.tvLeaveReason));
        details.findViewById(R.id.ivClose).performClick();
        assertFalse(details.isShowing());

        leaves.findViewById(R.id.btnApplyLeave).performClick();
        // The apply dialog is found with shownWith because a progress dialog may be shown after
        // it, and its spinner fills in the background.
        Dialog apply = shownWith(R.id.spLeaveSubject);
        Spinner spLeaveSubject = apply.findViewById(R.id.spLeaveSubject);
        idleUntil(() -> spLeaveSubject.getAdapter() != null);
        assertEquals(3, spLeaveSubject.getAdapter().getCount());
        assertEquals("Casual", spLeaveSubject.getAdapter().getItem(1).toString());
        apply.findViewById(R.id.btnLeaveSubmit).performClick();
        assertNotNull(((EditText) apply.findViewById(R.id.etLeaveReason)).getError());
        spLeaveSubject.setSelection(1);
        idle();
        ((EditText) apply.findViewById(R.id.etLeaveReason)).setText("brother's wedding");
        apply.findViewById(R.id.btnLeaveSubmit).performClick();
        idleUntil(() -> !apply.isShowing());
        AlertDialog info = (AlertDialog) shownWith(android.R.id.message);
        // The one-day length and the dateFrom of today below show that the dialog's dates start at
        // today.
        assertEquals("Your casual leave request for 1 day has been sent for approval",
                shadowOf(info).getMessage().toString());
        // Index 2, after the two seeded requests.
        BackendServer.LeaveRequest sent = backend.leaveRequests.get(2);
        assertEquals("2", sent.reasonId);
        assertEquals("brother's wedding", sent.leaveReason);
        assertEquals(LocalDate.now().toString(), sent.dateFrom);
    }

    @Test
    public void leavesTabShowsCountsAndRowsCachedAndRefreshed() {
        ActivityHome home = signIn("ali", "ali123");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network means offline, so the tab shows its no-internet layout.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.findViewById(R.id.tvTabLeaves).performClick();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layNoInternet).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Once back online, tapping the no-internet layout loads the leaves again.
        home.findViewById(R.id.layNoInternet).performClick();
        TextView tvNoLeaves = home.findViewById(R.id.tvNoLeaves);
        idleUntil(() -> tvNoLeaves.getText().toString().equals("You have not applied for any leave yet"));
        assertEquals("0", text(home.getWindow().getDecorView(), R.id.tvAppliedLeaves));

        // Seeded after the first load, so switching away and back is needed to fetch it. Four days
        // from 03-01 end on 03-04.
        addLeave("2", year() + "-03-01", 4, "approved");
        home.findViewById(R.id.tvTabHome).performClick();
        idle();
        home.findViewById(R.id.tvTabLeaves).performClick();
        idle();
        ListView lvLeaves = home.findViewById(R.id.lvLeaves);
        idleUntil(() -> lvLeaves.getAdapter() != null && lvLeaves.getAdapter().getCount() == 1);
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.tvNoLeaves).getVisibility());
        assertEquals("Year : " + year(), text(home.getWindow().getDecorView(), R.id.tvLeavesYear));
        assertEquals("4", text(home.getWindow().getDecorView(), R.id.tvApprovedLeaves));
        assertEquals("04/03/" + year(), text(lvLeaves.getChildAt(0), R.id.tvLeaveTo));
        // reasonId "2" is shown as Casual.
        assertEquals("Casual - family visit 500", text(lvLeaves.getChildAt(0), R.id.tvLeaveReason));

        // offline, the last reply is shown again
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.findViewById(R.id.tvTabHome).performClick();
        idle();
        home.findViewById(R.id.tvTabLeaves).performClick();
        idle();
        ListView cached = home.findViewById(R.id.lvLeaves);
        assertEquals(1, cached.getAdapter().getCount());
        // With a cached reply to show, the no-internet layout stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.layNoInternet).getVisibility());
        assertEquals("4", text(home.getWindow().getDecorView(), R.id.tvApprovedLeaves));
    }
}
