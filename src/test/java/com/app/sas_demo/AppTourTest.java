/*
 * Signs in, opens the app tour from the home menu and checks the tour's slider. The adapter must
 * report six pages, and each position, bound in order to a fresh holder, must show an image
 * created from the expected drawable resource. Tapping Skip must then finish the tour screen.
 */
package com.app.sas_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import com.app.sas_demo.sas_new.ActivityAppTour;
import com.app.sas_demo.sas_new.ActivityHome;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import ss.com.bannerslider.ImageSlideViewHolder;
import ss.com.bannerslider.SliderAdapter;

public class AppTourTest extends AppTestBase {

    @Test
    public void tourShowsItsSixPagesAndSkipClosesIt() {
        ActivityHome home = signIn("ali", "ali123");
        shadowOf(home).clickMenuItem(R.id.action_app_tour);
        ActivityAppTour tour = follow(home, ActivityAppTour.class);
        // the pages the app hands its slider
        SliderAdapter adapter = ReflectionHelpers.getField(tour.findViewById(R.id.banner_slider1), "adapter");
        int[] pages = {R.drawable.checkin_tour, R.drawable.checkout_tour, R.drawable.break_tour,
                R.drawable.history_tour, R.drawable.leave_tour, R.drawable.salarycalc_tour};
        assertEquals(pages.length, adapter.getItemCount());
        for (int i = 0; i < pages.length; i++) {
            // Each position gets its own holder over a new ImageView, so a drawable left by an
            // earlier bind can't satisfy the check for position i.
            ImageSlideViewHolder page = new ImageSlideViewHolder(new ImageView(tour));
            adapter.onBindImageSlide(i, page);
            assertEquals(pages[i], shadowOf(page.imageView.getDrawable()).getCreatedFromResId());
        }
        tour.findViewById(R.id.tvSkip).performClick();
        assertTrue(tour.isFinishing());
    }
}
