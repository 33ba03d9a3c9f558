/*
 * Same counter as PizzaSplitNavigationView, keeping its 1 to 4 range and starting value of 1; its
 * icon override returns the same pizza_divide_2 drawable as the parent.
 */
package org.velterix.galmelor.views;

import android.content.Context;
import android.util.AttributeSet;

import org.velterix.galmelor.R;

public class PizzaTMSplitNavigationView extends PizzaSplitNavigationView {
	public PizzaTMSplitNavigationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public PizzaTMSplitNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PizzaTMSplitNavigationView(Context context) {
		super(context);
	}

	@Override
	public int getIconResId() {
		return R.drawable.pizza_divide_2;
	}
}
