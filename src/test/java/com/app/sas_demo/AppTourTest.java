package com.app.sas_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import com.app.sas_demo.sas_new.ActivityAppTour;
import com.app.sas_demo.sas_new.ActivityHome;
import org.junit.Test;
import ss.com.bannerslider.Slider;

public class AppTourTest extends AppTestBase {

    @Test
    public void tourShowsItsSixPagesAndSkipClosesIt() {
        ActivityHome home = signIn("ali", "ali123");
        shadowOf(home).clickMenuItem(R.id.action_app_tour);
        ActivityAppTour tour = follow(home, ActivityAppTour.class);
        Slider slider = tour.findViewById(R.id.banner_slider1);
        int[] pages = {R.drawable.checkin_tour, R.drawable.checkout_tour, R.drawable.break_tour,
                R.drawable.history_tour, R.drawable.leave_tour, R.drawable.salarycalc_tour};
        assertEquals(pages.length, slider.getAdapter().getItemCount());
        for (int page : pages) {
            assertEquals(page, slider.getCurrentImageResource());
            ImageView shown = (ImageView) slider.getChildAt(0);
            assertEquals(page, shadowOf(shown.getDrawable()).getCreatedFromResId());
            slider.performClick();
        }
        assertEquals(R.drawable.checkin_tour, slider.getCurrentImageResource());
        tour.findViewById(R.id.tvSkip).performClick();
        assertTrue(tour.isFinishing());
    }
}
