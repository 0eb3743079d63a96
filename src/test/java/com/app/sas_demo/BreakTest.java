/*
 * Drives breaks through three entry points: the home strip in advanced mode, the basic-mode tile,
 * and the break screen opened from the break dialog. Each path first refuses an empty message or a
 * missing check-in. A Done tap then leads to the result popup, whose text must name the break time
 * the backend recorded. The tests compare the backend row, the phone's row and the isOnBreak
 * preference, and check that ending the break clears that flag and restores the home labels.
 */
package com.app.sas_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.app.sas_demo.model.AtendanceSynchBean;
import com.app.sas_demo.sas_new.ActivityHome;
import com.app.sas_demo.util.BreakDialog;
import com.app.sas_demo.util.SharedPrefsHelper;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class BreakTest extends AttendanceTestBase {

    /**
     * This is the alert text expected from both the check-in and the check-out tile while a break
     * runs.
     */
    static final String ON_BREAK = "You can't mark check-in/check-out as you are on break right now. Please end your break and continue.";

    /**
     * Reads the isOnBreak preference, falling back to false when it was never written; the tests
     * expect it set while a break runs and cleared after it ends.
     */
    static boolean onBreak() {
        return SharedPrefsHelper.getInstance().get("isOnBreak", false);
    }

    /** Taps Done on the break confirmation and returns the result popup it opens. */
    ResultActivity confirm(ActivityHome home) {
        // Done is looked up on the latest dialog shown, so this must be called right after the tap
        // that opened the confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        ResultActivity result = follow(home, ResultActivity.class);
        // The popup fills its message only after the backend replies, so the wait is on non-empty
        // text rather than on a fixed delay.
        idleUntil(() -> !text(result, R.id.tvResutMsg).isEmpty());
        return result;
    }

    /**
     * Dismisses the popup and resumes the activity beneath it, so that screen refreshes its break
     * labels before they are read.
     */
    void close(ResultActivity result, android.app.Activity under) {
        result.findViewById(R.id.layDismiss).performClick();
        resume(under);
    }

    @Test
    public void breakInAdvancedMode() {
        ActivityHome home = signIn("ali", "ali123");
        View start = home.findViewById(R.id.btnStartBreak);
        // lunch (the first type) needs no message, but there is no check-in today
        start.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        // The popup is started from the intent home queued. The refusal shows as an alert with
        // today's date in dd-MM-yyyy, and neither the backend nor the break flag changes.
        start(ResultActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("You don't checked in for today: " + new SimpleDateFormat("dd-MM-yyyy").format(new Date()), alertMessage());
        assertTrue(served("break").isEmpty());
        assertFalse(onBreak());

        checkIn(home);
        home.findViewById(R.id.layBreakStrip).performClick();
        idle();
        ((RecyclerView) home.findViewById(R.id.rvBreakTypes)).getChildAt(1).performClick();   // Personal
        // The count of shown dialogs is kept so the next assertion can prove that an empty message
        // stops the flow before any confirmation dialog opens.
        int dialogs = ShadowDialog.getShownDialogs().size();
        start.performClick();
        assertEquals("Please enter a message", ((EditText) home.findViewById(R.id.etBreakMsg)).getError());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        type(home, R.id.etBreakMsg, "Bank visit");
        start.performClick();
        // The message is typed as Bank visit, but the backend gets it lowercased, as it does the
        // break type.
        ResultActivity result = confirm(home);
        BackendServer.Attendance served = served("break").get(0);
        assertEquals("Break started successfully at " + served.timeIn, text(result, R.id.tvResutMsg));
        assertEquals("personal", served.breakType);
        assertEquals("bank visit", served.breakMsg);
        // The phone's row must agree with the backend within a second, hold the lowercased type,
        // be marked on break and already be uploaded.
        AtendanceSynchBean row = stored("break").get(0);
        assertSameTime(served.timeIn, row.time_in);
        assertEquals("personal", row.break_type);
        assertEquals(1, row.is_on_break);
        assertEquals(1, row.is_uploaded);
        assertTrue(onBreak());

        close(result, home);
        assertEquals("End Break", text(home, R.id.btnStartBreak));
        assertEquals("Type: Personal", text(home, R.id.tvBreakTypeLbl));
        // back on the home tab from another one, the running break keeps its type
        home.findViewById(R.id.tvTabLeaves).performClick();
        home.findViewById(R.id.tvTabHome).performClick();
        assertEquals("Type: Personal", text(home, R.id.tvBreakTypeLbl));
        // The button is looked up again after the tab switch, so the clicks below reach the button
        // the home tab shows now.
        start = home.findViewById(R.id.btnStartBreak);
        // Waits until the break timer reads between one and nine seconds, which shows it counts up
        // from the break's start.
        idleUntil(() -> text(home, R.id.tvBreakTime).matches("00:00:0[1-9]"));
        home.findViewById(R.id.ivCheckinQR).performClick();
        assertEquals(ON_BREAK, alertMessage());
        ShadowAlertDialog.reset();
        home.findViewById(R.id.ivCheckoutQR).performClick();
        assertEquals(ON_BREAK, alertMessage());
        // Neither blocked tile may start the scanner.
        assertNull(shadowOf(home).getNextStartedActivity());

        // The same button now ends the break, so one more tap and Done send the end.
        start.performClick();
        result = confirm(home);
        served = served("break").get(0);
        assertEquals("Break ended successfully at " + served.timeOut, text(result, R.id.tvResutMsg));
        row = stored("break").get(0);
        // The end updates the same first break row in place, with its time_out filled and
        // is_on_break back to 0.
        assertSameTime(served.timeOut, row.time_out);
        assertEquals(0, row.is_on_break);
        assertFalse(onBreak());
        close(result, home);
        assertEquals("Start Break", text(home, R.id.btnStartBreak));
    }

    @Test
    public void breakInBasicMode() {
        ActivityHome home = signIn("ali", "ali123");
        checkIn(home);
        // Switches to basic mode through the menu. Its break tile opens a dialog with a subject
        // spinner and a reason field instead of using the home strip.
        shadowOf(home).clickMenuItem(R.id.action_basic_mode);
        idle();
        home.findViewById(R.id.layBreakMin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spLeaveSubject)).setSelection(2);   // Emergency
        idle();
        dialog.findViewById(R.id.btnLeaveSubmit).performClick();
        // In this mode the missing message is flagged on the dialog's own reason field, and no
        // activity starts.
        assertEquals("Please enter a message", ((EditText) dialog.findViewById(R.id.etLeaveReason)).getError());
        assertNull(shadowOf(home).getNextStartedActivity());
        ((EditText) dialog.findViewById(R.id.etLeaveReason)).setText("Family call");
        dialog.findViewById(R.id.btnLeaveSubmit).performClick();
        ResultActivity result = follow(home, ResultActivity.class);
        idleUntil(() -> !text(result, R.id.tvResutMsg).isEmpty());
        assertEquals("emergency", served("break").get(0).breakType);
        assertTrue(onBreak());

        close(result, home);
        // Basic mode shows the running break under its own label and timer, not the advanced-mode
        // ones.
        assertEquals("Break - Emergency", text(home, R.id.tvBreakTypeBM));
        assertTrue(home.findViewById(R.id.layBreakTimersBasicMode).isShown());
        idleUntil(() -> text(home, R.id.tvBreakTimerBM).matches("00:00:0[1-9]"));

        // Tapping the same tile while on break goes straight to the confirmation that ends the
        // break.
        home.findViewById(R.id.layBreakMin).performClick();
        ResultActivity ended = confirm(home);
        assertEquals("Break ended successfully at " + served("break").get(0).timeOut, text(ended, R.id.tvResutMsg));
        assertFalse(onBreak());
    }

    @Test
    public void breakScreenStartsAndEndsABreak() {
        ActivityHome home = signIn("ali", "ali123");
        // without a check-in the break is refused and the break screen closed
        new BreakDialog(home).initBreakDialog();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLeaveSubmit).performClick();   // lunch
        // The break screen opens first and then hands off to the result popup; on refusal the
        // break screen finishes itself.
        ActivityBreak screen = follow(home, ActivityBreak.class);
        follow(screen, ResultActivity.class);
        assertTrue(screen.isFinishing());

        checkIn(home);
        // A fresh dialog is built for the second attempt, made after the check-in.
        new BreakDialog(home).initBreakDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spLeaveSubject)).setSelection(1);   // Personal
        idle();
        ((EditText) dialog.findViewById(R.id.etLeaveReason)).setText("Doctor");
        dialog.findViewById(R.id.btnLeaveSubmit).performClick();
        // Here the accepted break keeps the break screen open beneath the popup, which is why the
        // popup is closed onto that screen.
        ActivityBreak running = follow(home, ActivityBreak.class);
        ResultActivity result = follow(running, ResultActivity.class);
        idleUntil(() -> !text(result, R.id.tvResutMsg).isEmpty());
        assertEquals("personal", served("break").get(0).breakType);
        close(result, running);
        // The break screen shows the message with its case kept, while the backend gets the type
        // lowercased.
        assertEquals("Break - Personal", text(running, R.id.tvBreakType));
        assertEquals("Doctor", text(running, R.id.tvBreakMsg));
        idleUntil(() -> text(running, R.id.tvBreakTimer).matches("00:00:0[1-9]"));

        // Ending from the break screen needs no confirmation dialog: the tap goes directly to the
        // result popup and finishes the break screen.
        running.findViewById(R.id.btnEndBreak).performClick();
        ResultActivity ended = follow(running, ResultActivity.class);
        idleUntil(() -> !text(ended, R.id.tvResutMsg).isEmpty());
        assertEquals("Break ended successfully at " + served("break").get(0).timeOut, text(ended, R.id.tvResutMsg));
        assertTrue(running.isFinishing());
    }
}
