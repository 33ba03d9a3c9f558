/*
 * Shows the pizza sizes in a drop-down spinner instead of a row of buttons, keeping the chosen
 * index in the inherited selection field and reporting changes to the listener. loadButtons must
 * run before either setSelection override, since both use the spinner it creates.
 */
package org.velterix.galmelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import org.velterix.galmelor.R;

public class PizzaTmSizeSelectionBar extends PizzaSizeSelectionBar {

	public PizzaTmSizeSelectionBar(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public PizzaTmSizeSelectionBar(final Context context) {
		super(context);
	}

	public PizzaTmSizeSelectionBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public Spinner spinner;

	/**
	 * Replaces all children with a freshly inflated spinner whose entries are the listener's size
	 * titles, preselected at the current index.
	 */
	@Override
	public void loadButtons() {
		this.removeAllViews();
		spinner = (Spinner) LayoutInflater.from(getContext()).inflate(
				R.layout.spinner_pizza, null);
		ArrayAdapter<String> adapter;
		adapter = new ArrayAdapter<String>(getContext(),
				R.layout.spinner_tm_item, android.R.id.text1,
				getButtonTitles());
		adapter.setDropDownViewResource(R.layout.spinner_tm_settings_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selection);
		// The item listener is attached in a posted runnable, after the preselection; its equality
		// check drops callbacks for the position already held, so the preselected item is not
		// reported again.
		spinner.post(new Runnable() {
			
			@Override
			public void run() {
				getSpinner(PizzaTmSizeSelectionBar.this).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position == selection) {
							return;
						}
						listener.onSelectionChanged(PizzaTmSizeSelectionBar.this, position, selection);
						selection = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				
			}
			
		});
		addView(spinner);
	}
	
	public static Spinner getSpinner(PizzaTmSizeSelectionBar bar) {
		return bar.spinner;
	}
	
	/**
	 * Both overloads record the new index, move the spinner and always notify the listener: from
	 * 0, setSelection(2) reports (2, 0), and the later spinner callback sees 2 equal to selection
	 * and returns.
	 */
	@Override
	public void setSelection(int index, boolean listenerOn) {
		int oldSelection = selection;
		selection = index;
		spinner.setSelection(index);
		getListener().onSelectionChanged(this, index, oldSelection);
	}
	
	@Override
	public void setSelection(int index) {
		int oldSelection = selection;
		selection = index;
		spinner.setSelection(index);
		getListener().onSelectionChanged(this, index, oldSelection);
	}
}
