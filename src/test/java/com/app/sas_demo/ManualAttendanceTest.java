/*
 * Robolectric tests drive the manual-attendance form in two places: as a dialog opened from the
 * home screen's history tab, and as the ActivityMenalAtt screen opened from ActivityHistory. Both
 * paths share fillAndSubmit, which checks the form's validation order and then fills in a date,
 * two times and a note. It submits the form, waits for a new alert and checks the last request the
 * fake backend recorded. The tests then check the server's message in that alert, and one test
 * repeats the whole flow under a Korean default locale. Reads of the backend's request list hold
 * the backend's monitor.
 */
package com.app.sas_demo;

import static com.app.sas_demo.HistoryTest.pickDate;
import static com.app.sas_demo.HistoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;
import backend.BackendServer;
import com.app.sas_demo.sas_new.ActivityHome;
import java.time.LocalDate;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ManualAttendanceTest extends AppTestBase {

    /**
     * Computed once when the class loads, three days before today; it is the date sent in every
     * request and quoted in the expected server messages.
     */
    static final LocalDate DAY = LocalDate.now().minusDays(3);

    /**
     * The click must open a TimePickerDialog as the latest dialog, or the cast throws
     * ClassCastException. updateTime followed by OK fires the app's time listener as a user would.
     */
    static void pickTime(Button button, int hour, int minute) {
        button.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Refuses an empty note, then missing fields, then sends the filled form; returns the reply's alert. */
    AlertDialog fillAndSubmit(FragmentActivity activity, View form) {
        EditText note = form.findViewById(R.id.etAttNote);
        // The first submit has every field empty, yet the expected error is about the note, so the
        // note is checked before the other fields.
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter your note", note.getError().toString());
        assertEquals("Please enter your note", ShadowToast.getTextOfLatestToast());
        note.setText("Forgot to check in, was at the client");
        // Only the note and the time-in are set at this point. With the date and time-out still
        // empty, the submit must stop at the all-fields toast and send nothing.
        pickTime(form.findViewById(R.id.btnTimeIn), 9, 5);
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("All fields are required", ShadowToast.getTextOfLatestToast());
        synchronized (backend) {
            assertTrue(backend.manualRequests.isEmpty());
        }

        pickDate(activity, form.findViewById(R.id.btnDate), DAY);
        pickTime(form.findViewById(R.id.btnTimeOut), 17, 40);
        // Buttons show 12-hour times: 9:05 becomes "09:05 AM" and 17:40 becomes "05:40 PM".
        assertEquals("09:05 AM 05:40 PM", text(form, R.id.btnTimeIn) + " " + text(form, R.id.btnTimeOut));
        // The latest alert before submitting is remembered, so the wait below ends only when a
        // different alert, the server's reply, has appeared.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        form.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != picker);
        synchronized (backend) {
            // The newest recorded request must carry user 1, DAY, the times in 24-hour form with
            // seconds (09:05:00, 17:40:00) and the note, in that order.
            BackendServer.ManualRequest m = backend.manualRequests.get(backend.manualRequests.size() - 1);
            assertEquals("1 " + DAY + " 09:05:00 17:40:00 Forgot to check in, was at the client",
                    m.userId + " " + m.dateof + " " + m.timeIn + " " + m.timeOut + " " + m.note);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void historyTabDialogSendsTheRequestAndShowsTheServersMessage() {
        ActivityHome home = signIn("ali", "ali123");
        home.findViewById(R.id.tvTabHistory).performClick();
        idle();
        home.fragmentHistory.getView().findViewById(R.id.btnHistoryAddMen).performClick();
        Dialog form = ShadowDialog.getLatestDialog();

        // The dialog's decor view is passed so that findViewById reaches the form's fields inside
        // the dialog window.
        AlertDialog reply = fillAndSubmit(home, form.getWindow().getDecorView());
        assertEquals("Your manual attendance request for " + DAY + " has been sent for approval",
                shadowMessage(reply));
        // Confirming the reply must also close the form dialog.
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(form.isShowing());
    }

    @Test
    public void legacyScreenSendsTheRequestAndShowsTheServersErrorForARepeat() {
        signIn("ali", "ali123");
        ActivityHistory history = start(ActivityHistory.class);
        history.findViewById(R.id.ivAddMenual).performClick();
        // The content root of the legacy screen serves as the form, so the same helper works on an
        // activity.
        ActivityMenalAtt screen = follow(history, ActivityMenalAtt.class);
        View form = screen.findViewById(android.R.id.content);

        AlertDialog reply = fillAndSubmit(screen, form);
        assertEquals("Your manual attendance request for " + DAY + " has been sent for approval", shadowMessage(reply));
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The same filled form is submitted again unchanged. The wait is for an alert other than
        // the first reply, which must carry the server's already-pending error for DAY.
        form.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != reply);
        assertEquals("A manual attendance request for " + DAY + " is already pending",
                shadowMessage(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void timesAreSentInEnglishOnADeviceInAnotherLanguage() {
        ActivityHome home = signIn("ali", "ali123");
        // The default locale is saved and restored in finally, so later tests running in the same
        // JVM do not inherit Korean.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.KOREA);
        try {
            home.findViewById(R.id.tvTabHistory).performClick();
            idle();
            home.fragmentHistory.getView().findViewById(R.id.btnHistoryAddMen).performClick();
            View dialogForm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            pickTime(dialogForm.findViewById(R.id.btnTimeOut), 17, 40);
            // Even under the Korean default, the button text stays in English with "PM".
            assertEquals("05:40 PM", text(dialogForm, R.id.btnTimeOut));

            ActivityHistory history = start(ActivityHistory.class);
            history.findViewById(R.id.ivAddMenual).performClick();
            ActivityMenalAtt screen = follow(history, ActivityMenalAtt.class);
            // This reruns fillAndSubmit's checks under the Korean locale, so both the English
            // button text and the 24-hour times sent to the server are verified.
            fillAndSubmit(screen, screen.findViewById(android.R.id.content));
        } finally {
            Locale.setDefault(locale);
        }
    }

    static String shadowMessage(AlertDialog dialog) {
        // Reads the message from the dialog's Robolectric shadow; a dialog without a message makes
        // toString throw NullPointerException.
        return shadowOf(dialog).getMessage().toString();
    }
}
