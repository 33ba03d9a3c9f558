/*
 * Builds a barcode scanner and its view on the main thread after a delay and hands both to the
 * listener, unless unsubscribe has cleared the running flag first. The camera, flash and autofocus
 * settings come from saved preferences, and the scanner stops after one code.
 */
package org.velterix.galmelor.tasks.loyalty.card;

import android.os.Handler;
import android.os.Looper;

import com.budiyev.android.codescanner.AutoFocusMode;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.ScanMode;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.enums.LoyaltyCardSearchEnum;
import org.velterix.galmelor.interfaces.OnCameraLoadedListener;

public class LoyaltyCardCameraLoader {

	public final OnCameraLoadedListener listener;
	public final Handler handler;
	public final AtomicBoolean running = new AtomicBoolean();
	public final GalmelorApplication app;

	public LoyaltyCardCameraLoader(final OnCameraLoadedListener listener, final GalmelorApplication app) {
		this.listener = listener;
		this.app = app;
		this.handler = new Handler(Looper.getMainLooper());
	}

	public void execute(final long delay) {
		running.set(true);
		// The delay is in milliseconds; startScanner runs on the main looper, where the view and
		// scanner are created.
		handler.postDelayed(this::startScanner, delay);
	}

	public void unsubscribe() {
		running.set(false);
	}

	public final void startScanner() {
		// Checked when the delay expires, so calling unsubscribe during the delay keeps the camera
		// from being opened.
		if(running.get()) {
			final CodeScannerView cameraView = new CodeScannerView(app);
			final CodeScanner codeScanner = new CodeScanner(app, cameraView);
			// The stored name must match a LoyaltyCardCameraType constant, or valueOf throws
			// IllegalArgumentException; when nothing is stored, the rear name is used.
			final LoyaltyCardSearchEnum.LoyaltyCardCameraType cameraType = LoyaltyCardSearchEnum.LoyaltyCardCameraType.valueOf(PBLPreferencesUtils.getLoyaltyCardSearchingCamera(LoyaltyCardSearchEnum.LoyaltyCardCameraType.rear.name()));
			// Only front selects the front camera; every other type uses the back camera.
			codeScanner.setCamera(cameraType == LoyaltyCardSearchEnum.LoyaltyCardCameraType.front ? CodeScanner.CAMERA_FRONT: CodeScanner.CAMERA_BACK);
			codeScanner.setAutoFocusMode(AutoFocusMode.SAFE);
			codeScanner.setScanMode(ScanMode.SINGLE);
			codeScanner.setFlashEnabled(PBLPreferencesUtils.isLoyaltyCardSearchingCameraFlash(false));
			codeScanner.setAutoFocusEnabled(PBLPreferencesUtils.isLoyaltyCardSearchingCameraAutoFocus(true));
			codeScanner.setFormats(CodeScanner.ALL_FORMATS);

			listener.onCameraLoaded(codeScanner, cameraView);
		}
	}
}
