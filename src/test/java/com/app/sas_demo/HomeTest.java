/*
 * Robolectric tests that drive the new home screen against an in-process backend. Each test seeds
 * backend lists where needed and signs in through the inherited signIn. It then taps views, menu
 * items and dialogs, and checks the views, the SharedPrefsHelper singleton and what the backend
 * received. Background work is awaited with idle or idleUntil before each assertion. The private
 * helpers addAccount and switchTo walk the Switch user menu, and pickDate drives a date picker
 * dialog.
 */
package com.app.sas_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.app.sas_demo.sas_new.ActivityHome;
import com.app.sas_demo.sas_new.FragmentHistory;
import com.app.sas_demo.sas_new.FragmentHome;
import com.app.sas_demo.sas_new.FragmentLeaves;
import com.app.sas_demo.sas_new.FragmentProfile;
import com.app.sas_demo.util.SharedPrefsHelper;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import rjsv.expconslayout.ExpandableConstraintLayout;

public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsTheUserTheClockAndTodaysTimes() {
        // Seeded before sign-in so home can read it as today's row; dateof uses yyyy-MM-dd of the
        // current date, so any other date would not count as today.
        BackendServer.Attendance checkin = new BackendServer.Attendance();
        checkin.id = "7";
        checkin.userId = "1";
        checkin.type = "checking";
        checkin.dateof = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        checkin.timeIn = "09:00:00";
        // The progress assertion below expects this four-hour span to give 50.
        checkin.timeOut = "13:00:00";
        backend.attendance.add(checkin);

        ActivityHome home = signIn("ali", "ali123");

        assertTrue(text(home, R.id.tvApplbl).startsWith("Hi, Ali Raza"));
        assertEquals("09:00", text(home, R.id.tvTodayCheckInTime));
        assertEquals("AM", text(home, R.id.tvTodayCheckInTimeAMPM));
        // The 13:00 check-out is shown in 12-hour form as 01:00.
        assertEquals("01:00", text(home, R.id.tvTodayCheckOutTime));
        // Reads the view's field named progress by reflection rather than through a getter.
        float progress = ReflectionHelpers.getField(home.findViewById(R.id.pbTodayAttendance), "progress");
        assertEquals(50f, progress, 0.01);
        TextView clock = home.findViewById(R.id.tvTodayTime);
        // Clearing the clock first makes the wait below prove that it rewrites the time in HH:mm;
        // with the old text still there the pattern would already match.
        clock.setText("");
        idleUntil(() -> clock.getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy").format(new Date()), text(home, R.id.tvTodayDate));
    }

    @Test
    public void tabsSwitchAndTheOpenSectionIsRemembered() {
        ActivityHome home = signIn("ali", "ali123");
        // Parallel arrays: tapping tabs[i] must show a fragment of class shown[i]. Home is last,
        // so the loop ends back on the home tab before the strip taps below.
        int[] tabs = {R.id.tvTabHistory, R.id.tvTabLeaves, R.id.tvTabProfile, R.id.tvTabHome};
        Class<?>[] shown = {FragmentHistory.class, FragmentLeaves.class, FragmentProfile.class, FragmentHome.class};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(shown[i], home.getSupportFragmentManager().findFragmentById(R.id.homeContainer).getClass());
            assertTrue(home.findViewById(tabs[i]).isSelected());
        }

        // Opening the checkout section collapses the top section.
        home.findViewById(R.id.layCheckoutStrip).performClick();
        assertTrue(((ExpandableConstraintLayout) home.findViewById(R.id.expLayCheckout)).isExpanded());
        assertFalse(((ExpandableConstraintLayout) home.findViewById(R.id.exrLayHomeTop)).isExpanded());

        // A fresh screen restores the open checkout section from prefs and hides its strip,
        // because that section is already open.
        ActivityHome again = start(ActivityHome.class);
        assertTrue(((ExpandableConstraintLayout) again.findViewById(R.id.expLayCheckout)).isExpanded());
        assertFalse(((ExpandableConstraintLayout) again.findViewById(R.id.expLayCheckin)).isExpanded());
        assertEquals(View.GONE, again.findViewById(R.id.layCheckoutStrip).getVisibility());

        again.findViewById(R.id.layCloseExpCheckout).performClick();
        // The -1 default tells a missing key apart from the stored 0.
        assertEquals(0, SharedPrefsHelper.getInstance().get("opened_section", -1));
    }

    @Test
    public void onlyThePickedBreakTypeAndLeaveSubjectAreSelected() {
        ActivityHome home = signIn("ali", "ali123");
        RecyclerView leaveTypes = home.findViewById(R.id.rvLeaveTypes);
        // The leave types load in the background, so the screen waits for all three before any row
        // is tapped.
        idleUntil(() -> leaveTypes.getAdapter().getItemCount() == 3);
        home.findViewById(R.id.layBreakStrip).performClick();
        idle();
        RecyclerView breakTypes = home.findViewById(R.id.rvBreakTypes);
        // Position 2, the third break type, is expected to be saved as Emergency and to be the
        // only selected row.
        breakTypes.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals("Emergency", SharedPrefsHelper.getInstance().get("selected_break_type", ""));
        assertFalse(breakTypes.findViewHolderForAdapterPosition(0).itemView.isSelected());
        assertTrue(breakTypes.findViewHolderForAdapterPosition(2).itemView.isSelected());

        home.findViewById(R.id.layLeavesStrip).performClick();
        idle();
        // Position 1 is saved as leaveReasonId "2".
        leaveTypes.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("2", SharedPrefsHelper.getInstance().get("leaveReasonId", ""));
        assertTrue(leaveTypes.findViewHolderForAdapterPosition(1).itemView.isSelected());
        assertFalse(leaveTypes.findViewHolderForAdapterPosition(0).itemView.isSelected());
    }

    @Test
    public void leaveNeedsAReasonValidDatesAndASubject() {
        ActivityHome home = signIn("ali", "ali123");
        RecyclerView leaveTypes = home.findViewById(R.id.rvLeaveTypes);
        idleUntil(() -> leaveTypes.getAdapter().getItemCount() == 3);
        home.findViewById(R.id.layLeavesStrip).performClick();
        idle();
        Button apply = home.findViewById(R.id.btnApplyLeave);
        Button to = home.findViewById(R.id.btnLeaveTo);

        // With the reason empty, apply stops at the reason field's error.
        apply.performClick();
        assertEquals("Please enter a leave reason", ((TextView) home.findViewById(R.id.etLeaveReason)).getError().toString());

        type(home, R.id.etLeaveReason, "Family wedding");
        Calendar day = Calendar.getInstance();
        // Yesterday as the To date comes before the From date, which raises the date error.
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(to, day);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(day.getTime()), to.getText().toString());
        apply.performClick();
        assertEquals("To date cant't be less than from date", to.getError().toString());

        // -1 + 3 puts the To date two days from today, so the dates now pass. No subject has been
        // picked yet, so a toast appears and nothing reaches the backend.
        day.add(Calendar.DAY_OF_MONTH, 3);
        pickDate(to, day);
        apply.performClick();
        assertEquals("Please select a reason for the leave", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.leaveRequests.isEmpty());

        // Picking the first leave type supplies the subject, and the next apply sends the request
        // and shows the approval alert.
        leaveTypes.findViewHolderForAdapterPosition(0).itemView.performClick();
        apply.performClick();
        idleUntil(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("sent for approval"));
        assertEquals(1, backend.leaveRequests.size());
        // The backend gets yyyy-MM-dd even though the button shows dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), backend.leaveRequests.get(0).dateTo);
        assertEquals("", text(home, R.id.etLeaveReason));
    }

    @Test
    public void basicModeLeaveDialogSendsTheChosenSubject() {
        ActivityHome home = signIn("ali", "ali123");
        RecyclerView leaveTypes = home.findViewById(R.id.rvLeaveTypes);
        idleUntil(() -> leaveTypes.getAdapter().getItemCount() == 3);
        // Basic mode swaps in the minimal layout, whose leaves strip opens a dialog with a subject
        // spinner.
        shadowOf(home).clickMenuItem(R.id.action_basic_mode);
        idle();
        home.findViewById(R.id.layLeavesMin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner subjects = dialog.findViewById(R.id.spLeaveSubject);
        assertEquals(3, subjects.getCount());
        // Spinner position 1 must send reasonId "2", the same mapping as the leave list in the
        // advanced layout.
        subjects.setSelection(1);
        idle();
        ((TextView) dialog.findViewById(R.id.etLeaveReason)).setText("Fever");
        dialog.findViewById(R.id.btnLeaveSubmit).performClick();
        // Waits for both the stored request and the closed dialog, since they happen separately.
        idleUntil(() -> !backend.leaveRequests.isEmpty() && !dialog.isShowing());
        assertEquals("2", backend.leaveRequests.get(0).reasonId);
        assertEquals("Fever", backend.leaveRequests.get(0).leaveReason);
    }

    /**
     * Opens the picker the button shows, sets the date and presses OK. Calendar and
     * DatePickerDialog both count months from 0, so the month passes straight through. Each idle
     * lets the dialog appear and the button text update.
     */
    private static void pickDate(Button button, Calendar day) {
        button.performClick();
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theMenuSwitchesBetweenBasicAndAdvancedMode() {
        ActivityHome home = signIn("ali", "ali123");
        assertEquals(View.VISIBLE, home.findViewById(R.id.svAdvancedVersion).getVisibility());
        // The same menu item toggles the layout both ways, as the second click below shows.
        shadowOf(home).clickMenuItem(R.id.action_basic_mode);
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layMinVersion).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.svAdvancedVersion).getVisibility());
        shadowOf(home).clickMenuItem(R.id.action_basic_mode);
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.layMinVersion).getVisibility());
    }

    @Test
    public void switchUserSignsTheOtherSavedAccountIn() {
        // Leaves Sara signed in, with Ali kept as a saved account.
        ActivityHome sara = addAccount(signIn("ali", "ali123"), "sara", "sara123");
        assertEquals("Sara Khan", sara.userBean.name);

        ActivityLogin switching = switchTo(sara, "Ali Raza (ali)");
        ActivityHome back = follow(switching, ActivityHome.class);
        assertEquals("Ali Raza", back.userBean.name);
        assertEquals("ali", SharedPrefsHelper.getInstance().get("last_user_login", ""));
        // A different api_key shows the stored user came from Ali's new sign-in rather than Sara's
        // session.
        assertNotEquals(sara.userBean.api_key, SharedPrefsHelper.getInstance().getUser().api_key);
    }

    @Test
    public void switchingToAnAccountWhosePasswordChangedCanKeepThePreviousUser() {
        ActivityHome sara = addAccount(signIn("ali", "ali123"), "sara", "sara123");
        // After this change the switch sign-in for Ali fails authentication.
        backend.users.get(0).password = "changed";

        ActivityLogin switching = switchTo(sara, "Ali Raza (ali)");
        // The error dialog is shown after the failed request, so the test waits for its
        // keep-previous button.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnKeepPrev) != null);
        Dialog authError = ShadowDialog.getLatestDialog();
        assertEquals("Authentication Error", ((TextView) authError.findViewById(R.id.tvErrorTitle)).getText().toString());
        authError.findViewById(R.id.btnKeepPrev).performClick();

        // Keeping the previous user returns to home, with Sara still signed in and one saved
        // account left.
        assertEquals(ActivityHome.class.getName(), shadowOf(switching).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharedPrefsHelper.getInstance().get("isLogin", false));
        assertEquals("Sara Khan", SharedPrefsHelper.getInstance().getUser().name);
        assertEquals(1, SharedPrefsHelper.getInstance().getUsers().size());
    }

    /** Home menu, Switch user, "Sign in with another account", then that account's sign-in. */
    private ActivityHome addAccount(ActivityHome home, String username, String password) {
        // The last item in the account list is the entry for another account. Choosing it clears
        // isLogin, and the true default makes a missing key fail the assertion.
        shadowOf(home).clickMenuItem(R.id.action_switch_user);
        AlertDialog accounts = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(accounts).clickOnItem(accounts.getListView().getCount() - 1);
        assertFalse(SharedPrefsHelper.getInstance().get("isLogin", true));
        ActivityLogin login = follow(home, ActivityLogin.class);
        type(login, R.id.etUsernameLogin, username);
        type(login, R.id.etPasswordLogin, password);
        login.findViewById(R.id.btnLogin).performClick();
        return follow(login, ActivityHome.class);
    }

    /** Home menu, Switch user, the saved account named `account`: the login screen that signs it in. */
    private ActivityLogin switchTo(ActivityHome home, String account) {
        // Checks that the account sits first in the list, and that the login intent carries
        // isForSwitchUser. The login screen is then started with that same intent, so it runs in
        // switch mode.
        shadowOf(home).clickMenuItem(R.id.action_switch_user);
        AlertDialog accounts = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(account, accounts.getListView().getItemAtPosition(0));
        shadowOf(accounts).clickOnItem(0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isForSwitchUser", false));
        return start(ActivityLogin.class, intent);
    }

    private static String text(android.app.Activity activity, int id) {
        // The cast fails with ClassCastException when the id is not a TextView, and findViewById
        // gives null when the id is missing.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
