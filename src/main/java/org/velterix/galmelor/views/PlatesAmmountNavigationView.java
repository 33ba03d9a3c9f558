/*
 * Fixes the inherited amount navigation view to a range of 1 through 12, starting at 1, with the
 * plates drawable as its icon; all other behavior comes from AmountNavigationView through its
 * constructors.
 */
package org.velterix.galmelor.views;

import android.content.Context;
import android.util.AttributeSet;

import org.velterix.galmelor.R;

public class PlatesAmmountNavigationView extends AmountNavigationView {

	public PlatesAmmountNavigationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PlatesAmmountNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlatesAmmountNavigationView(Context context) {
		super(context);
	}

	@Override
	public int getMaxAmount() {
		return 12;
	}

	@Override
	public int getMinAmount() {
		return 1;
	}

	@Override
	public int getStartingAmmount() {
		return 1;
	}

	@Override
	public int getIconResId() {
		return R.drawable.plates_white;
	}

}
