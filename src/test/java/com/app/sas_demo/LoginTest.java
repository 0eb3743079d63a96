/*
 * Robolectric tests for the login screen. They cover what a sign-in stores in prefs and the local
 * Database, input checks and server errors, the permission gate, the forgot-password dialog and
 * the inquiry panel. Each test runs against the shared backend and the SharedPrefsHelper
 * singleton. row builds backend attendance rows for user "1", and settle steps the sliding panel
 * until it reaches a state.
 */
package com.app.sas_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.widget.EditText;
import backend.BackendServer;
import com.app.sas_demo.database.Database;
import com.app.sas_demo.model.AtendanceSynchBean;
import com.app.sas_demo.permission.PermissionsActivity;
import com.app.sas_demo.permission.PermissionsChecker;
import com.app.sas_demo.sas_new.ActivityHome;
import com.app.sas_demo.util.SharedPrefsHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void signInStoresTheUserTodaysRowsAndOpensHome() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        synchronized (backend) {
            // A finished check-in and a break with no time out; the open break must turn into
            // isOnBreak after sign-in.
            backend.attendance.add(row("checking", today, "09:00:00", "09:30:00"));
            backend.attendance.add(row("break", today, "12:00:00", null));
        }

        ActivityHome home = signIn("ali", "ali123");

        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance();
        // The location is stored as "lat,lng" and also split into two keys.
        assertEquals("25.3756434,68.3491141", prefs.get("user_location", ""));
        assertEquals("25.3756434", prefs.get("user_lat", ""));
        assertEquals("68.3491141", prefs.get("user_lng", ""));
        assertEquals("Ali Raza", prefs.getUser().name);
        assertEquals("ak-ali-7f3c9e21", prefs.getUser().api_key);
        assertEquals("ali", prefs.get("last_user_login", ""));
        // the saved accounts keep no password
        assertNull(prefs.getUsers().get(0).password);
        // Also checks the raw saved-accounts string, not only the parsed objects.
        assertFalse(prefs.get("users", "").contains("ali123"));
        ArrayList<AtendanceSynchBean> rows = new Database(app).getAllAttendance("1");
        // Both seeded rows are copied to the local database in server order.
        assertEquals(2, rows.size());
        assertEquals("09:00:00", rows.get(0).time_in);
        // the rows restored from the server are the signed-in user's, as the check-in and break checks look them up
        assertEquals(prefs.getUser()._id, String.valueOf(rows.get(0).user_id));
        assertEquals("break", rows.get(1).type);
        assertTrue(prefs.get("isOnBreak", false));
        assertTrue(prefs.get("breakStartTime", "").contains("12:00:00"));
        assertEquals("Ali Raza", home.userBean.name);

        // a second launch goes straight to home
        ActivityLogin again = start(ActivityLogin.class);
        assertEquals(ActivityHome.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The second start finishes the login screen right after starting home.
        assertTrue(again.isFinishing());
    }

    static BackendServer.Attendance row(String type, String dateof, String timeIn, String timeOut) {
        BackendServer.Attendance row = new BackendServer.Attendance();
        // The id joins type and start time, for example "checking09:00:00", so rows differ
        // whenever either one differs.
        row.id = type + timeIn;
        row.userId = "1";
        row.type = type;
        row.dateof = dateof;
        row.timeIn = timeIn;
        row.timeOut = timeOut;
        return row;
    }

    @Test
    public void signInRefusesEmptyFieldsAndShowsTheServersMessage() {
        ActivityLogin login = start(ActivityLogin.class);
        EditText username = login.findViewById(R.id.etUsernameLogin);
        EditText password = login.findViewById(R.id.etPasswordLogin);
        // The username is checked first; the password error appears only once a username is filled
        // in.
        username.setText("");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter username", username.getError().toString());

        username.setText("ali");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter password", password.getError().toString());

        password.setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> "Incorrect password, please try again".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-in stores no user and starts no screen.
        assertNull(SharedPrefsHelper.getInstance().getUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aFailedFirstCopyOfTheDatabaseIsMadeAgainOnTheNextStart() {
        // a first run that can't read the bundled database (the system's assets don't hold it)
        new Database(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        }).createDatabase();
        synchronized (backend) {
            backend.attendance.add(row("checking", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "09:00:00", null));
        }

        // The later normal sign-in must create the database again and write the row into it.
        signIn("ali", "ali123");
        assertEquals("09:00:00", new Database(app).getAllAttendance("1").get(0).time_in);
    }

    @Test
    public void aFailedConnectionReachesTheUser() {
        // With the server stopped, the sign-in request fails and the user gets a toast.
        backend.stop();
        ActivityLogin login = start(ActivityLogin.class);
        type(login, R.id.etUsernameLogin, "ali");
        type(login, R.id.etPasswordLogin, "ali123");
        login.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not reach the server, please try again.", ShadowToast.getTextOfLatestToast());
        // Restarts on the same port, so the backend field again holds a running server.
        backend = BackendServer.start(backend.port());
    }

    @Test
    public void permissionsAreAskedForUntilGranted() {
        // With permissions denied, the login screen sends the user to PermissionsActivity and
        // stores no location.
        shadowOf(app).denyPermissions(PermissionsChecker.PERMISSIONS);
        ActivityLogin login = start(ActivityLogin.class);
        Intent asked = shadowOf(login).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals("", SharedPrefsHelper.getInstance().get("user_location", ""));

        PermissionsActivity permissions = start(PermissionsActivity.class, asked);
        // All permissions are asked for in one request.
        assertEquals(PermissionsChecker.PERMISSIONS.length,
                shadowOf(permissions).getLastRequestedPermission().requestedPermissions.length);
        // Empty grant results still finish the permissions screen.
        permissions.onRequestPermissionsResult(0, PermissionsChecker.PERMISSIONS, new int[0]);
        assertTrue(permissions.isFinishing());

        // still denied: back on the login screen they are asked for again
        resume(login);
        assertEquals(PermissionsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).grantPermissions(PermissionsChecker.PERMISSIONS);
        // Clears the queued intents, so the null below means no new screen was started.
        shadowOf(app).clearNextStartedActivities();
        resume(login);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("25.3756434,68.3491141", SharedPrefsHelper.getInstance().get("user_location", ""));
    }

    @Test
    public void forgotPasswordRefusesAnEmptyEmailAndClosesOnTheServersAnswer() {
        ActivityLogin login = start(ActivityLogin.class);
        login.findViewById(R.id.tvForgotPass).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty email only shows a toast.
        dialog.findViewById(R.id.btnSubmitFP).performClick();
        assertEquals("Please enter your email address to reset your password.", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.etEmailForgotPassword)).setText("nobody@demo-company.test");
        dialog.findViewById(R.id.btnSubmitFP).performClick();
        // An unknown email gets a server answer, which idleUntil waits for as a toast not starting
        // with "Please enter"; the dialog stays open.
        idleUntil(() -> !ShadowToast.getTextOfLatestToast().startsWith("Please enter"));
        assertTrue(dialog.isShowing());

        // Cleared so the assertion below reads the toast from this request.
        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.etEmailForgotPassword)).setText("ali@demo-company.test");
        dialog.findViewById(R.id.btnSubmitFP).performClick();
        idleUntil(() -> !dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        // The known email sets a reset token on the backend user and closes the dialog.
        assertFalse(backend.users.get(0).forgotPasswordToken.isEmpty());
    }

    @Test
    public void inquiryNeedsEveryFieldThenShowsTheServersMessage() {
        ActivityLogin login = start(ActivityLogin.class);
        SlidingUpPanelLayout panel = login.findViewById(R.id.sliding_layout);
        login.findViewById(R.id.tvNeedAccount).performClick();
        settle(panel, SlidingUpPanelLayout.PanelState.EXPANDED);

        // Parallel arrays in the order the form checks its fields: each submit reports the first
        // field still empty, and the loop then fills that field.
        int[] fields = {R.id.etFullName, R.id.tvEmailAddress, R.id.ecPhoneNo, R.id.etMessage};
        String[] errors = {"Please enter your name", "Please enter your email", "Please enter your phone no", "Please enter a message"};
        String[] values = {"Nadia", "nadia@example.test", "0300 1234567", "How do I join?"};
        for (int i = 0; i < fields.length; i++) {
            login.findViewById(R.id.btnSubmit).performClick();
            assertEquals(errors[i], ((EditText) login.findViewById(fields[i])).getError().toString());
            type(login, fields[i], values[i]);
        }
        login.findViewById(R.id.btnSubmit).performClick();
        // The answer dialog appears after the request completes, so the test waits for it.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(answer.isShowing());
        assertEquals(1, backend.inquiries.size());
        assertEquals("How do I join?", backend.inquiries.get(0).message);

        answer.dismiss();
        idle();
        // Dismissing the answer slides the panel down to hidden.
        settle(panel, SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    /** Lets the panel's slide run (the host draws no frames, so its scroller is stepped here). */
    private static void settle(SlidingUpPanelLayout panel, SlidingUpPanelLayout.PanelState state) {
        idleUntil(() -> {
            // Steps the scroller on every poll, since without drawn frames the panel would never
            // reach its state.
            panel.computeScroll();
            return panel.getPanelState() == state;
        });
    }
}
