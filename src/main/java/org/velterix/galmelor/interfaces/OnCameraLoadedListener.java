/*
 * A callback that hands over the CodeScanner and its CodeScannerView once the camera has loaded.
 */
package org.velterix.galmelor.interfaces;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;

public interface OnCameraLoadedListener {
	void onCameraLoaded(CodeScanner codeScanner, CodeScannerView scannerView);
}
