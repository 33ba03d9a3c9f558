/*
 * Selection bar whose button titles are the pizza sizes supplied by its listener, with index 0
 * selected at start.
 */
package org.velterix.galmelor.views;

import android.content.Context;
import android.util.AttributeSet;

public class PizzaSizeSelectionBar extends SelectionButtonBar {

	public PizzaSizeSelectionBar(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	public PizzaSizeSelectionBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public PizzaSizeSelectionBar(final Context context) {
		super(context);
	}

	@Override
	public int getStartingSelection() {
		return 0;
	}

	@Override
	public String[] getButtonTitles() {
		return getListener().getPizzaSizes();
	}

	/**
	 * Narrows the base listener by a cast, so a listener that does not implement
	 * OnPizzaSizeSelectionBarListener throws ClassCastException once getButtonTitles asks it for
	 * sizes.
	 */
	@Override
	public OnPizzaSizeSelectionBarListener getListener() {
		return (OnPizzaSizeSelectionBarListener) super.getListener();
	}

	public static interface OnPizzaSizeSelectionBarListener extends
			OnSelectionButtonBarListener {
		public String[] getPizzaSizes();
	}
}
