package com.app.sas_demo.sas_new.adapter;

import java.util.List;

import ss.com.bannerslider.ImageSlideViewHolder;
import ss.com.bannerslider.SliderAdapter;

/**
 * Slides of the app tour: one drawable per slide, in the order given.
 */
public class TourSliderAdapter extends SliderAdapter {

    private List<Integer> images;

    public TourSliderAdapter(List<Integer> images) {
        this.images = images;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindImageSlide(int position, ImageSlideViewHolder imageSlideViewHolder) {
        imageSlideViewHolder.bindImageSlide(images.get(position));
    }
}
