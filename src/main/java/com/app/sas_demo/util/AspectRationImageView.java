/*
 * An ImageView that takes its width from the parent's measure spec and sets its height so the
 * drawable's own aspect ratio is kept. It falls back to normal ImageView measuring when there is
 * no drawable or the drawable reports no intrinsic width.
 */
package com.app.sas_demo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class AspectRationImageView extends ImageView {

    public AspectRationImageView(Context context) {
        super(context);
    }

    public AspectRationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();

        if (drawable != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int intrinsicWidth = drawable.getIntrinsicWidth();

            // Color drawables report an intrinsic width of -1. This check also keeps the division
            // below from dividing by zero.
            if (intrinsicWidth > 0) {
                int intrinsicHeight = drawable.getIntrinsicHeight();
                // The multiplication happens before the division so integer math keeps its
                // precision. For example, a width of 1080 with a 400x300 drawable gives
                // 1080*300/400 = 810.
                int height = width * intrinsicHeight / intrinsicWidth;
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
