package com.app.sas_demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import backend.BackendServer;
import com.app.sas_demo.api.ApiManager;
import com.app.sas_demo.permission.PermissionsChecker;
import com.app.sas_demo.util.BreakDialog;
import com.app.sas_demo.util.DATA;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs each test against a fresh backend stand-in on the port of the base_url setting, with the
 * app's permissions granted and a GPS fix at the company.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected BackendServer backend;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        backend = BackendServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
        shadowOf(app).grantPermissions(PermissionsChecker.PERMISSIONS);
        setLocation(backend.company.latitude, backend.company.longitude);
        // state the app hands between screens in static fields
        ActivityHome.checkInOrCheckout = 0;
        ActivityHome.day_ended = false;
        ActivityHome.day_ended_note = "";
        DATA.qrCode = "";
        DATA.imagePath = "";
        DATA.isImageCaptured = false;
        BreakDialog.breakTypeJJ = "";
        BreakDialog.breakMessageJJ = "";
        ApiManager.shouldShowPD = true;
        // FileProvider keeps the roots it read (external storage is a new folder in each test)
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(
                androidx.core.content.FileProvider.class, "sCache").clear();
    }

    @After
    public void stopApp() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        backend.stop();
    }

    protected void setLocation(double latitude, double longitude) {
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Starts an activity as the system would, and remembers it so the test's end stops it. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** Brings a started activity back to the front, as when the screen over it closes. */
    protected void resume(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
    }

    /** Starts the activity that `from` asked for last, waiting for it if a reply is on its way. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return start(type, intent);
    }

    /** Waits (real time) until cond holds, advancing the paused main looper meanwhile. */
    protected static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20_000;
        while (!cond.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the map on this activity's screen shows: its markers, one a line, then its camera. */
    protected static String mapText(Activity activity) {
        return ((TextView) activity.getFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Signs in from the launcher, as a user does, and returns the home screen it opens. */
    protected com.app.sas_demo.sas_new.ActivityHome signIn(String username, String password) {
        ActivityLogin login = start(ActivityLogin.class);
        type(login, R.id.etUsernameLogin, username);
        type(login, R.id.etPasswordLogin, password);
        login.findViewById(R.id.btnLogin).performClick();
        return follow(login, com.app.sas_demo.sas_new.ActivityHome.class);
    }
}
