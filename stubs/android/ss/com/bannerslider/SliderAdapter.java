// Stand-in for the BannerSlider library (not served): says how many slides a Slider has and puts
// one slide's image into the slider's view holder.
package ss.com.bannerslider;

public abstract class SliderAdapter {

    public abstract int getItemCount();

    public abstract void onBindImageSlide(int position, ImageSlideViewHolder imageSlideViewHolder);
}
