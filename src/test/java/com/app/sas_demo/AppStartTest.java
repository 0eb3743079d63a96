/*
 * Robolectric tests of app start-up, each run against the backend and location that AppTestBase
 * sets up. The first checks the login screen's fields and hidden sliding panel. The second signs
 * in and checks that a replaced home fragment lets its views be garbage-collected. The third opens
 * the alternate screens and home fragments and checks one key view on each.
 */
package com.app.sas_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.app.sas_demo.sas_new.ActivityCameraDemo;
import com.app.sas_demo.sas_new.ActivityHome;
import com.app.sas_demo.sas_new.ActivityHomeNew;
import com.app.sas_demo.sas_new.FragmentHome2;
import com.app.sas_demo.sas_new.FragmentHome3;
import java.lang.ref.WeakReference;
import org.junit.Test;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherShowsTheLoginScreen() {
        // Started directly with no sign-in, since this is the first screen.
        ActivityLogin login = start(ActivityLogin.class);
        assertTrue(login.findViewById(R.id.etUsernameLogin) instanceof EditText);
        assertTrue(login.findViewById(R.id.etPasswordLogin) instanceof EditText);
        assertEquals(true, login.findViewById(R.id.btnLogin).isShown());
        assertTrue(login.findViewById(R.id.btnSubmit) instanceof Button);
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN,
                ((SlidingUpPanelLayout) login.findViewById(R.id.sliding_layout)).getPanelState());
    }

    @Test
    public void aReplacedHomeFragmentLetsGoOfItsViews() throws InterruptedException {
        // signIn drives the login form and asserts that sas_new.ActivityHome opens next, so these
        // credentials must be ones the test backend accepts.
        ActivityHome home = signIn("ali", "ali123");
        home.getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, new FragmentHome2()).commitNow();
        // Only a weak reference is kept so the test itself does not keep the view alive. It is
        // taken after commitNow, once the fragment's view exists.
        WeakReference<View> shown = new WeakReference<>(home.findViewById(R.id.tvTodayCheckInTime));
        // Replacing the fragment with an empty Fragment destroys FragmentHome2's view. If anything
        // still holds that view, the reference never clears.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, new Fragment()).commitNow();
        // Runs at most 50 rounds of running pending main-looper work, requesting GC and sleeping
        // 20 ms, roughly one second in all. It stops as soon as the view has been collected.
        for (int i = 0; i < 50 && shown.get() != null; i++) {
            idle();
            System.gc();
            Thread.sleep(20);
        }
        assertNull(shown.get());
    }

    @Test
    public void alternateScreensOpen() {
        ActivityHome home = signIn("ali", "ali123");
        // Each screen is started directly with its own intent, and AppTestBase tears all of them
        // down after the test.
        assertTrue(start(ActivityHomeNew.class).findViewById(R.id.layCheckinStrip).isShown());
        assertTrue(start(ActivityHistory2.class).findViewById(R.id.lvHistory) != null);
        assertTrue(start(ResultActivityLegacy.class).findViewById(R.id.tvTakeCare).isShown());
        assertTrue(start(ActivityCameraDemo.class).findViewById(R.id.capture_image_button).isShown());
        // The same container is reused for both fragments, so both layouts must include
        // tvTodayCheckInTime.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, new FragmentHome2()).commitNow();
        assertTrue(home.findViewById(R.id.tvTodayCheckInTime).isShown());
        home.getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, new FragmentHome3()).commitNow();
        assertTrue(home.findViewById(R.id.tvTodayCheckInTime).isShown());
    }
}
