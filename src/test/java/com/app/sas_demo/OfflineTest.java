/*
 * Robolectric tests for attendance taken without a connection, built on AttendanceTestBase's scan,
 * selfie, setOnline, stored and served helpers. Offline check-in, break start and end, and
 * check-out are kept as local Database rows with is_uploaded 0, and nothing reaches the server.
 * When the app is next started through ActivityLogin while online, the pending rows and their
 * photos are uploaded until getAllAttendance("0") returns null. A second test shows that rows the
 * server refuses remain pending, are reported in a toast, and are sent again on a later start.
 */
package com.app.sas_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import backend.BackendServer;
import com.app.sas_demo.database.Database;
import com.app.sas_demo.model.AtendanceSynchBean;
import com.app.sas_demo.sas_new.ActivityHome;
import com.app.sas_demo.util.SharedPrefsHelper;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OfflineTest extends AttendanceTestBase {

    ResultActivity offline(ActivityHome home, int tile) {
        // Scans the given tile, goes through the selfie step, and idles so that either the result
        // screen or the app's alert is showing.
        ResultActivity result = selfie(scan(home, tile, "no connection to check it"));
        idle();
        return result;
    }

    /**
     * The same break button both starts and ends a break. The result screen is dismissed and the
     * home screen resumed, so the next call sees the updated state.
     */
    ResultActivity breakStartOrEnd(ActivityHome home) {
        home.findViewById(R.id.btnStartBreak).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        ResultActivity result = follow(home, ResultActivity.class);
        result.findViewById(R.id.layDismiss).performClick();
        resume(home);
        return result;
    }

    @Test
    public void offlineAttendanceIsStoredAndUploadedLater() {
        ActivityHome home = signIn("ali", "ali123");
        SharedPrefsHelper.getInstance().save("day_endtime", "23:59:59");   // as an earlier scan stored it
        setOnline(false);
        // Today's date in the dd-MM-yyyy form that the app's refusal messages quote.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

        // A check-out before any check-in is refused with an alert and stores no row.
        offline(home, R.id.ivCheckoutQR);
        assertEquals("You don't checked in for today: " + today, alertMessage());
        assertTrue(stored("checking").isEmpty());

        ResultActivity result = offline(home, R.id.ivCheckinQR);
        assertEquals("Check-in", text(result, R.id.tvCheckinLabel));
        result.findViewById(R.id.layDismiss).performClick();
        // A second check-in on the same day is refused, and the single stored check-in row
        // remains.
        offline(home, R.id.ivCheckinQR);
        assertEquals("You have already checked in for today: " + today, alertMessage());
        assertEquals(1, stored("checking").size());

        // The first call starts the break and the second ends it, before the offline check-out
        // completes the day.
        assertEquals("Your break has been marked", text(breakStartOrEnd(home), R.id.tvResutMsg));
        assertEquals("Break has been ended", text(breakStartOrEnd(home), R.id.tvResutMsg));
        assertEquals("Check Out Successfull !", text(offline(home, R.id.ivCheckoutQR), R.id.tvResutMsg));

        AtendanceSynchBean checkin = stored("checking").get(0);
        AtendanceSynchBean lunch = stored("break").get(0);
        // Both local rows are still pending with is_uploaded 0, already have their time-out
        // filled, and nothing has reached the server.
        assertEquals(0, checkin.is_uploaded);
        assertEquals(0, lunch.is_uploaded);
        assertEquals("lunch", lunch.break_type);
        assertTrue(checkin.time_out != null && lunch.time_out != null);
        assertTrue(served("checking").isEmpty());

        // back online, the app's next start uploads the rows with their photos
        setOnline(true);
        ActivityHome again = follow(start(ActivityLogin.class), ActivityHome.class);
        // The wait ends when the pending query returns null, not an empty list, which happens once
        // every row has been uploaded.
        idleUntil(() -> new Database(app).getAllAttendance("0") == null);
        BackendServer.Attendance day = served("checking").get(0);
        BackendServer.Attendance served = served("break").get(0);
        assertEquals(checkin.time_in, day.timeIn);
        assertEquals(checkin.time_out, day.timeOut);
        // The uploaded check-in keeps its local times, is marked with syncData "1", and names two
        // photos that the backend received as uploads.
        assertEquals("1", day.syncData);
        assertTrue(backend.uploads.containsKey(day.checkInImage));
        assertTrue(backend.uploads.containsKey(day.checkOutImage));
        assertEquals(lunch.time_in, served.timeIn);
        assertEquals(lunch.time_out, served.timeOut);
        assertEquals("lunch", served.breakType);
        // The upload on start must not open any further screen.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void rowsTheServerRefusesStayPendingAndAreSentAgain() {
        ActivityHome home = signIn("ali", "ali123");
        setOnline(false);
        offline(home, R.id.ivCheckinQR).findViewById(R.id.layDismiss).performClick();
        breakStartOrEnd(home);
        // meanwhile another break of the same day was started elsewhere, so the offline one is refused
        BackendServer.Attendance running = LoginTest.row("break", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "00:00:00", null);
        synchronized (backend) {
            backend.attendance.add(running);
        }

        setOnline(true);
        follow(start(ActivityLogin.class), ActivityHome.class);
        // The app reports the refusal in a toast. Both pending rows, the check-in and the break,
        // stay with is_uploaded 0.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("could not be synced"));
        assertEquals(2, new Database(app).getAllAttendance("0").size());

        synchronized (backend) {
            // Once the running break has a time-out, the next start uploads everything, leaving
            // one check-in and two breaks on the server.
            running.timeOut = "00:00:30";
        }
        follow(start(ActivityLogin.class), ActivityHome.class);
        idleUntil(() -> new Database(app).getAllAttendance("0") == null);
        assertEquals(1, served("checking").size());
        assertEquals(2, served("break").size());
    }
}
