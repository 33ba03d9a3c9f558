/*
 * Makes the layout square by passing the width measure spec, shifted by a fixed pixel offset, as
 * both the width and the height spec to RelativeLayout. The offset depends on the screen density,
 * on the screen size in dp and on orientation. A MeasureSpec keeps its mode in the top two bits
 * and its size in the low bits, so adding or subtracting n changes the size by n pixels while it
 * stays in range.
 */
package org.velterix.galmelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.galmelor.poslib.utils.PBLDisplayUtils;

public class SquareRelativeLayout extends RelativeLayout {

	public SquareRelativeLayout(Context context) {
		super(context);
	}
	
	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		int densityDpi = metrics.densityDpi;
		// Uses the width in pixels, or the height when isPortrait reports true, both converted to
		// dp.
		int widthDips = (int)PBLDisplayUtils.convertPixelsToDp(metrics.widthPixels, getContext());
		if (PBLDisplayUtils.isPortrait(getContext())) {
			widthDips = (int)PBLDisplayUtils.convertPixelsToDp(metrics.heightPixels, getContext());
		}
		// For example, densityDpi 160 with 1280 dp in landscape matches no branch below 1200 dp,
		// none above 1800 dp and none above 300 dpi, so it falls to the else branch and gets the
		// spec minus 60.
		if (densityDpi < 170 && widthDips < 1200) {
			if (!PBLDisplayUtils.isPortrait(getContext())) {
				super.onMeasure(widthMeasureSpec - 60, widthMeasureSpec - 60);
			} else {
				super.onMeasure(widthMeasureSpec + 37, widthMeasureSpec + 37);				
			}
		}
		else if (densityDpi > 300 && widthDips > 1200) {
			if (!PBLDisplayUtils.isPortrait(getContext())) {
				super.onMeasure(widthMeasureSpec - 60, widthMeasureSpec - 60);
			} else {
				super.onMeasure(widthMeasureSpec + 70, widthMeasureSpec + 70);				
			}
		}
		else if (densityDpi < 170 && widthDips > 1800) {
			super.onMeasure(widthMeasureSpec + 10, widthMeasureSpec + 10);
		}
		else {
			if (!PBLDisplayUtils.isPortrait(getContext())) {
				super.onMeasure(widthMeasureSpec - 60, widthMeasureSpec - 60);
			} else {
				super.onMeasure(widthMeasureSpec + 23, widthMeasureSpec + 23);				
			}
		}
	}
	
}
