/*
 * Checks out after a check-in and compares the result popup, the backend row and the phone's row.
 * The company's day-end time decides the path. With day end at 23:59:59 the check-out goes
 * straight to the selfie and is sent as not day-ended. At 00:00:00 any time of day is past it, so
 * a reason dialog must be filled before the camera opens, and its text reaches both rows.
 */
package com.app.sas_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import backend.BackendServer;
import com.app.sas_demo.model.AtendanceSynchBean;
import com.app.sas_demo.qrscan.CameraTestActivity;
import com.app.sas_demo.sas_new.ActivityHome;
import java.time.LocalTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CheckOutTest extends AttendanceTestBase {

    /** H:m:s (as the app writes time_diff) in seconds. */
    static int seconds(String hms) {
        // For example, 1:5:9 splits into 1, 5 and 9, giving 3600 + 300 + 9 = 3909 seconds;
        // unpadded fields parse the same as padded ones.
        String[] parts = hms.split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    @Test
    public void checkOutFromHome() {
        // The day end is set before signing in, so the app uses the late day end from the start.
        backend.company.dayEndTime = "23:59:59";
        ActivityHome home = signIn("ali", "ali123");
        checkIn(home);

        ResultActivity result = selfie(scan(home, R.id.ivCheckoutQR, backend.company.qrCode));
        idleUntil(() -> !text(result, R.id.tvResutMsg).isEmpty());
        // Check-out updates the same checking row the check-in created, filling its time_out and
        // check-out image.
        BackendServer.Attendance served = served("checking").get(0);
        assertEquals("Check-out marked successfully at " + served.timeOut, text(result, R.id.tvResutMsg));
        assertEquals("Check-out", text(result, R.id.tvCheckinLabel));
        assertTrue(backend.uploads.containsKey(served.checkOutImage));
        assertEquals("false", served.dayEnded);

        AtendanceSynchBean row = stored("checking").get(0);
        assertSameTime(served.timeOut, row.time_out);
        assertEquals(1, row.is_uploaded);
        // time_diff runs from the check-in row's time_in, unpadded H:m:s
        int worked = LocalTime.parse(row.time_out).toSecondOfDay() - LocalTime.parse(row.time_in).toSecondOfDay();
        assertTrue(row.time_diff, row.time_diff.matches("\\d+:\\d+:\\d+") && Math.abs(seconds(row.time_diff) - worked) <= 1);
        idle();
        assertTrue(mapText(result), mapText(result).startsWith("Map\nCheck-out Location: "));
    }

    @Test
    public void afterTheDayEndACheckOutNeedsAReason() {
        backend.company.dayEndTime = "00:00:00";
        ActivityHome home = signIn("ali", "ali123");
        checkIn(home);

        CameraTestActivity scanner = scan(home, R.id.ivCheckoutQR, backend.company.qrCode);
        // The reason dialog appears only after the scan is accepted, so the wait needs both a
        // dialog and its reason field.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.etLateReason) != null);
        Dialog late = ShadowDialog.getLatestDialog();
        EditText reason = late.findViewById(R.id.etLateReason);
        late.findViewById(R.id.btnCheckout).performClick();
        assertEquals("This field is required", reason.getError());
        // An empty reason is flagged on the field, and the camera does not open.
        assertNull(shadowOf(scanner).getNextStartedActivity());

        reason.setText("Release went late");
        late.findViewById(R.id.btnCheckout).performClick();
        // With a reason given, the flow goes on from the same scanner to the selfie.
        ResultActivity result = selfie(scanner);
        idleUntil(() -> !text(result, R.id.tvResutMsg).isEmpty());
        BackendServer.Attendance served = served("checking").get(0);
        assertEquals("Check-out marked successfully at " + served.timeOut, text(result, R.id.tvResutMsg));
        assertEquals("true", served.dayEnded);
        assertEquals("Release went late", served.dayEndedNote);
        assertEquals("Release went late", stored("checking").get(0).day_ended_note);
    }
}
