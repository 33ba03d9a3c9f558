/*
 * Amount counter limited to 1 to 12 and starting at 8, shown with the pizza_slices_white icon; the
 * counting itself comes from AmountNavigationView.
 */
package org.velterix.galmelor.views;

import android.content.Context;
import android.util.AttributeSet;

import org.velterix.galmelor.R;

public class PizzaSlicesAmmountNavigationView extends AmountNavigationView {
	public PizzaSlicesAmmountNavigationView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public PizzaSlicesAmmountNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PizzaSlicesAmmountNavigationView(Context context) {
		super(context);
	}

	@Override
	public int getIconResId() {
		return R.drawable.pizza_slices_white;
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
		return 8;
	}
}
