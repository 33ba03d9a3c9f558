/*
 * Amount counter limited to 1 to 4 and starting at 1, shown with the pizza_divide_2 icon;
 * PizzaTMSplitNavigationView inherits these limits.
 */
package org.velterix.galmelor.views;

import android.content.Context;
import android.util.AttributeSet;

import org.velterix.galmelor.R;

public class PizzaSplitNavigationView extends AmountNavigationView {
	public PizzaSplitNavigationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public PizzaSplitNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PizzaSplitNavigationView(Context context) {
		super(context);
	}

	@Override
	public int getIconResId() {
		return R.drawable.pizza_divide_2;
	}

	@Override
	public int getMaxAmount() {
		return 4;
	}

	@Override
	public int getMinAmount() {
		return 1;
	}

	@Override
	public int getStartingAmmount() {
		return 1;
	}
}
