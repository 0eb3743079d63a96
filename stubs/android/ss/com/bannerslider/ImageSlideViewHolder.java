// Stand-in for the BannerSlider library (not served): holds the ImageView that shows the current
// slide.
package ss.com.bannerslider;

import android.widget.ImageView;

public class ImageSlideViewHolder {

    public final ImageView imageView;

    public ImageSlideViewHolder(ImageView imageView) {
        this.imageView = imageView;
    }

    public void bindImageSlide(int imageResource) {
        imageView.setImageResource(imageResource);
    }
}
