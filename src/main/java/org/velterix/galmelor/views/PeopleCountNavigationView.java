/*
 * Counter limited to 1 to 999 and starting at 1 that also accepts numbers typed into its label,
 * clamping them into that range.
 */
package org.velterix.galmelor.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import org.velterix.galmelor.R;

public class PeopleCountNavigationView extends AmountNavigationView {
	public PeopleCountNavigationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public PeopleCountNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PeopleCountNavigationView(Context context) {
		super(context);
	}

	/**
	 * When an editor action fires, the current amount is passed back to setAmount with false;
	 * returning false leaves the action to the default handling.
	 */
	public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			setAmount(amount, false);
			return false;
		}
	};
	/**
	 * Parses the typed text and clamps it: 1500 becomes 999, 0 or -3 becomes 1, and 42 stays 42.
	 * Empty or non-numeric text throws inside the try, is logged, and leaves amount unchanged.
	 */
	public TextWatcher textWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			try {
				int change = Integer.valueOf(s.toString());
				if (change >= getMaxAmount()) {
					amount = getMaxAmount();
				} else if (change <= getMinAmount()) {
					amount = getMinAmount();
				} else {
					amount = change;
				}
			} catch (Exception e) {
				Log.e(PeopleCountNavigationView.class.getSimpleName(),
						e.toString(), e);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	@Override
	public int getIconResId() {
		return R.drawable.pizza_divide_2;
	}

	@Override
	public int getMaxAmount() {
		return 999;
	}

	@Override
	public int getMinAmount() {
		return 1;
	}

	@Override
	public int getStartingAmmount() {
		return 1;
	}

	/**
	 * The watcher and the editor action listener are added to the label only after the base
	 * initialization has run.
	 */
	@Override
	public void initialize(
			OnAmmountNavigationViewListener onAmmountChangeListener) {
		super.initialize(onAmmountChangeListener);
		label.addTextChangedListener(textWatcher);
		label.setOnEditorActionListener(editorActionListener);
	}
}
