// Stand-in for the code-scanner widget library (not served by a registry): there is no camera
// here, so the preview never starts and the error callback is told the camera is not available;
// no code is ever decoded. Only the members the app calls.
package com.budiyev.android.codescanner;

public enum AutoFocusMode {
    SAFE,
    CONTINUOUS
}
