package com.galmelor.poslib.interfaces;

import android.graphics.Bitmap;

import java.util.List;

/**
 * A printer command printed as pictures; dev printers save them as a PNG file
 * (DevConnectionUtils).
 */
public interface OnBitmapPrint {

	List<Bitmap> getBitmap();
}
