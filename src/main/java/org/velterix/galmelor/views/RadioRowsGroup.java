/*
 * Keeps one RadioButton checked across RadioButtons placed directly in the group or inside
 * TableRow children, which a standard RadioGroup cannot span. Each added child has the group set
 * as the click listener on its buttons. A click checks that button, unchecks the previous one held
 * in selectedButton, and then forwards the click to the optional OnRadioButtonClickListener.
 */
package org.velterix.galmelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableRow;

import org.velterix.galmelor.interfaces.OnRadioButtonClickListener;

/**
 * Simple LinearLayout to group RadioButton rows
 */
public class RadioRowsGroup extends LinearLayout implements View.OnClickListener {

	public static final String LOG_TAG = "RadioRowsGroup";

	/**
	 * The single button treated as checked; check() unchecks it before replacing it, which keeps
	 * at most one checked.
	 */
	public RadioButton selectedButton = null;
	public OnRadioButtonClickListener clickListener = null;

	public RadioRowsGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		registerClickListeners(child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		registerClickListeners(child);
	}

	/**
	 * Looks only one level deep: buttons nested further, or added to a row after the row joined
	 * the group, get no listener.
	 */
	public final void registerClickListeners(View child) {
		if (child instanceof TableRow) {
			TableRow row = (TableRow) child;
			int n = row.getChildCount();
			for (int i = 0; i < n; i++) {
				View v = row.getChildAt(i);
				if (v instanceof RadioButton) {
					v.setOnClickListener(this);
				}
			}
		} else if (child instanceof RadioButton) {
			child.setOnClickListener(this);
		}
	}

	/**
	 * Set the checked radio button.
	 * 
	 * @param id
	 *            view id of the radio button to check
	 */
	public void check(int id) {
		if (selectedButton != null) {
			selectedButton.setChecked(false);
		}
		selectedButton = (RadioButton) findViewById(id);
		selectedButton.setChecked(true);
	}

	public int getCheckedRadioButtonId() {
		if (selectedButton != null) {
			return selectedButton.getId();
		}
		// -1 means nothing has been checked yet.
		return -1;
	}

	public OnRadioButtonClickListener getOnRadioButtonClickListener() {
		return clickListener;
	}

	@Override
	public void onClick(View v) {
		if (v instanceof RadioButton) {
			int id = v.getId();
			// The button is checked before the listener runs, so the listener sees the new id from
			// getCheckedRadioButtonId.
			check(id);
			if (clickListener != null) {
				clickListener.onClick(v);
			}
		}
	}

	public void setOnRadioButtonClickListener(OnRadioButtonClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
