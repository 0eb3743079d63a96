// Stand-in for the BannerSlider library (not served): shows one image of its SliderAdapter at a
// time with a "n / count" line under it. A tap, or a fling to the left, moves to the next slide
// (after the last comes the first); a fling to the right moves back. slideTo(position) moves
// directly.
package ss.com.bannerslider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class Slider extends FrameLayout {

    private ImageSlideViewHolder viewHolder;
    private TextView tvIndicator;
    private GestureDetector gestureDetector;
    private SliderAdapter adapter;
    private int currentPosition = 0;

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewHolder = new ImageSlideViewHolder(imageView);

        // The position is shown as an "n / count" text line here, whereas the library draws a row
        // of indicator dots instead.
        tvIndicator = new TextView(context);
        tvIndicator.setTextColor(Color.WHITE);
        tvIndicator.setBackgroundColor(Color.argb(150, 0, 0, 0));
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        tvIndicator.setPadding(padding * 2, padding, padding * 2, padding);
        addView(tvIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        setClickable(true);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    next();
                } else {
                    previous();
                }
                return true;
            }
        });
    }

    public void setAdapter(SliderAdapter adapter) {
        this.adapter = adapter;
        currentPosition = 0;
        slideTo(0);
    }

    /** Shows the slide at this position (ignored when out of range). */
    public void slideTo(int position) {
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            tvIndicator.setText(adapter == null ? "" : "0 / " + adapter.getItemCount());
            return;
        }
        currentPosition = position;
        adapter.onBindImageSlide(position, viewHolder);
        tvIndicator.setText((position + 1) + " / " + adapter.getItemCount());
    }

    public void next() {
        if (adapter != null && adapter.getItemCount() > 0) {
            slideTo((currentPosition + 1) % adapter.getItemCount());
        }
    }

    public void previous() {
        if (adapter != null && adapter.getItemCount() > 0) {
            int count = adapter.getItemCount();
            slideTo((currentPosition - 1 + count) % count);
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // A tap moves to the next slide here, whereas the library leaves the slide in place and
        // reports the tapped position to its OnSlideClickListener.
        next();
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
