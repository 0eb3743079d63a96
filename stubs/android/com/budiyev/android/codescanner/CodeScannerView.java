// Stand-in for the CodeScanner library (not served): the scanner's view. The camera is a device, so
// no preview is drawn here: the device's side hands frames in with showFrame(Bitmap); each frame is
// shown in an ImageView child and, while the CodeScanner's preview is started, decoded by it.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CodeScannerView extends FrameLayout {

    private ImageView frameView;
    private CodeScanner scanner;

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void setScanner(CodeScanner scanner) {
        this.scanner = scanner;
    }

    /**
     * Hands one camera frame to the view: it is shown, and decoded while the scanner's preview is
     * started.
     */
    public void showFrame(Bitmap frame) {
        frameView.setImageBitmap(frame);
        if (scanner != null) {
            scanner.onFrame(frame);
        }
    }

}
