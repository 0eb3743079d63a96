/*
 * Stand-in for the device that hosts the app: starts the backend stand-in on the port of the
 * base_url setting, grants the app's permissions, gives a GPS fix at the company, launches
 * ActivityLogin under Robolectric, signs in and prints what the login and home screens show.
 * Run it with: mvn -q test -Dtest=StartApp [-Dsas.user=ali -Dsas.password=ali123]
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import backend.BackendServer;
import com.app.sas_demo.ActivityLogin;
import com.app.sas_demo.R;
import com.app.sas_demo.permission.PermissionsChecker;
import com.app.sas_demo.sas_new.ActivityHome;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = BackendServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
        System.out.println("-- backend stand-in listening on " + backend.baseUrl());
        shadowOf(app).grantPermissions(PermissionsChecker.PERMISSIONS);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(backend.company.latitude);
        fix.setLongitude(backend.company.longitude);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        show("Login screen", login);

        ((EditText) login.findViewById(R.id.etUsernameLogin)).setText(System.getProperty("sas.user", "ali"));
        ((EditText) login.findViewById(R.id.etPasswordLogin)).setText(System.getProperty("sas.password", "ali123"));
        login.findViewById(R.id.btnLogin).performClick();
        long end = System.currentTimeMillis() + 20_000;
        while (shadowOf(login).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) {
            show("Login screen after sign-in (no home: see the message above)", login);
        } else {
            Activity home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show("Home screen", home);
        }
        backend.stop();
    }

    static void show(String title, Activity activity) {
        System.out.println("===== " + title + " (" + activity.getClass().getSimpleName() + ")");
        print(activity.getWindow().getDecorView(), "");
    }

    /** Prints the views on screen: texts, hints and images, indented by depth. */
    static void print(View view, String indent) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().length() > 0 ? textView.getText().toString()
                    : textView.getHint() != null ? "(" + textView.getHint() + ")" : "";
            if (!text.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
            }
        } else if (view instanceof ImageView) {
            System.out.println(indent + "[image]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
