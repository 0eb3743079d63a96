// Stand-in for the ExpandableConstraintLayout library (not served): a ConstraintLayout that is shown
// when expanded (VISIBLE) and hidden when collapsed (GONE), without animation. It starts as the
// layout sets it (expanded unless android:visibility="gone").
package rjsv.expconslayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ExpandableConstraintLayout extends ConstraintLayout {

    public ExpandableConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expand() {
        setVisibility(VISIBLE);
    }

    public void collapse() {
        setVisibility(GONE);
    }

    public void toggle() {
        if (isExpanded()) {
            collapse();
        } else {
            expand();
        }
    }

    public boolean isExpanded() {
        return getVisibility() != GONE;
    }
}
