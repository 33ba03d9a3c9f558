package org.velterix.galmelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that takes the size of the child it shows, not of its largest child, so a
 * wrap_content flipper shrinks when a smaller page (e.g. the result after the scanner) is shown.
 */
public class ContentViewFlipper extends ViewFlipper {

    public ContentViewFlipper(Context context) {
        this(context, null);
    }

    public ContentViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMeasureAllChildren(false);
    }
}
