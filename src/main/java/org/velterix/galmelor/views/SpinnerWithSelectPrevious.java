/*
 * Both setSelection overloads drop their first call on each instance entirely, without forwarding
 * it to Spinner, and only clear initialSelectionPending. Later calls are forwarded. When the
 * position equals the current one, the item-selected listener is also called directly, because
 * Spinner itself reports only changed selections.
 */
package org.velterix.galmelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Extension of a standard spinner where even selecting previously selected item
 * registers on the listener.
 * 
 */
public class SpinnerWithSelectPrevious extends Spinner {
	
	/**
	 * While true, the next setSelection call is ignored.
	 */
	public boolean initialSelectionPending = true;

	public SpinnerWithSelectPrevious(Context context) {
		super(context);
	}

	public SpinnerWithSelectPrevious(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpinnerWithSelectPrevious(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setSelection(int position, boolean animate) {
		if (!initialSelectionPending) {
			// Compared before the super call, since afterwards the position would always equal the
			// selection.
			boolean keepEvent = (position == getSelectedItemPosition());
			super.setSelection(position, animate);
			if (keepEvent && getOnItemSelectedListener() != null) {
				getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
			}
		}
		initialSelectionPending = false;
	}

	@Override
	public void setSelection(int position) {
		if (!initialSelectionPending) {
			boolean keepEvent = (position == getSelectedItemPosition());
			super.setSelection(position);
			if (keepEvent && getOnItemSelectedListener() != null) {
				getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
			}
		}
		initialSelectionPending = false;
	}

}
