// Stand-in for the code-scanner widget library (not served by a registry): there is no camera
// here, so the preview never starts and the error callback is told the camera is not available;
// no code is ever decoded. Only the members the app calls.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Where the camera preview would be shown. */
public class CodeScannerView extends FrameLayout {
    public CodeScannerView(Context context) {
        super(context);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
