/*
 * Shows a swipeable tour of six images in a Slider fed by TourSliderAdapter, and the order of the
 * drawable array is the order of the pages. Tapping Skip only finishes the activity, which returns
 * to whichever screen opened it.
 */
package com.app.sas_demo.sas_new;

import android.os.Bundle;
import android.view.View;

import com.app.sas_demo.R;
import com.app.sas_demo.sas_new.adapter.TourSliderAdapter;

import java.util.Arrays;
import java.util.List;

import ss.com.bannerslider.Slider;

public class ActivityAppTour extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);

        Slider slider = findViewById(R.id.banner_slider1);
        Integer[] intArray = {R.drawable.checkin_tour, R.drawable.checkout_tour, R.drawable.break_tour, R.drawable.history_tour, R.drawable.leave_tour, R.drawable.salarycalc_tour};
        List<Integer> integerList     = Arrays.asList(intArray);
        TourSliderAdapter sliderAdapter = new TourSliderAdapter(integerList);
        slider.setAdapter(sliderAdapter);


        findViewById(R.id.tvSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }
}
