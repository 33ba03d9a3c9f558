/*
 * A horizontal bar of equal-width buttons where exactly one, tracked by its index, is shown
 * selected. Subclasses supply the titles and the starting index. initialize() must run before any
 * click or setSelection call, because it stores the listener, sets the starting index and builds
 * the buttons list that every other method reads. loadButtons() creates one button per title,
 * tagged with its index, so clicks and setSelection can map buttons and indices both ways and
 * report new and old indices to the listener. The index is kept across instance-state save and
 * restore through IntegerSavedState.
 */
package org.velterix.galmelor.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galmelor.poslib.utils.PBLDisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;

public abstract class SelectionButtonBar extends LinearLayout {
	
	public static interface OnSelectionButtonBarListener {
		
		/**
		 * Both values are button indices, matching the Integer tags set in loadButtons.
		 */
		public void onSelectionChanged(SelectionButtonBar bar, int newSelection, int oldSelection);
		
	}
	
	protected OnSelectionButtonBarListener listener;
	
	protected int selection;
	
	/**
	 * Filled by loadButtons in title order, so the button at index i carries tag i.
	 */
	public List buttons;

	public SelectionButtonBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SelectionButtonBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SelectionButtonBar(Context context) {
		super(context);
	}
	
	public abstract int getStartingSelection();
	
	public abstract String[] getButtonTitles();
	
	public View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A click on the already selected button does nothing. Otherwise the listener is
			// called without a null check, so initialize must have supplied one.
			if (!v.isSelected()) {
				
				Button oldButton = (Button) buttons.get(selection);
				oldButton.setSelected(false);
				
				selection = (Integer) v.getTag();
				v.setSelected(true);
				
				listener.onSelectionChanged(SelectionButtonBar.this, selection, ((Integer) oldButton.getTag()));
				
			}
		}
	};

	public OnSelectionButtonBarListener getListener() {
		return listener;
	}

	public int getSelection() {
		return selection;
	}

	/**
	 * Always notifies, even when the index is unchanged. The index must lie from 0 to one less
	 * than the title count.
	 */
	public void setSelection(int selection) {
		
		int oldSelection = this.selection;
		
		// When equal, the same button is reselected below, so deselecting it first is skipped.
		if (oldSelection != selection) {
			
			Button oldButton = (Button) buttons.get(oldSelection);
			oldButton.setSelected(false);
			
		}
		
		this.selection = selection;
		
		Button newButton = (Button) buttons.get(selection);
		newButton.setSelected(true);
		
		getListener().onSelectionChanged(this, selection, oldSelection);
	}

	public void initialize(OnSelectionButtonBarListener listener) {
		this.listener = listener;
		// Set before loadButtons so the loop there can mark the starting button selected.
		selection = getStartingSelection();
		
		buttons = new ArrayList();
		
		loadButtons();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		
		IntegerSavedState integerSavedState = (IntegerSavedState) state;
		super.onRestoreInstanceState(integerSavedState.getSuperState());
		// Only the stored index is restored; the buttons' selected flags are not touched here, and
		// a later loadButtons marks the button with this index.
		selection = integerSavedState.getValue();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		return new IntegerSavedState(superState, selection);
	}
	
	public void loadButtons() {
		removeAllViews();
		// Clearing both the views and the list keeps list positions equal to the tags on reload.
		buttons.clear();
		String[] buttonTitles = getButtonTitles();
		for (int i = 0; i < buttonTitles.length; i++) {
			Button button = new Button(getContext());
			button.setTag(i);
			button.setOnClickListener(buttonClickListener);
			button.setEllipsize(TextUtils.TruncateAt.END);
			button.setLines(1);
			// With three titles, index 0 gets the left background, 1 the mid one and 2 the right
			// one; a single title matches the first branch and gets the left one.
			if (i == 0) {
				button.setBackgroundResource(R.drawable.selector_selection_button_left);	
			} else if (i == (buttonTitles.length - 1)) {
				button.setBackgroundResource(R.drawable.selector_selection_button_right);
			} else {
				button.setBackgroundResource(R.drawable.selector_selection_button_mid);
			}
			// Width 0 with weight 1 splits the bar width equally; the height is 50 dp converted to
			// pixels.
			LayoutParams params = new LayoutParams(0, PBLDisplayUtils.convertDpToPixel(50, getContext()), 1);
			button.setLayoutParams(params);
			button.setText(buttonTitles[i]);
			button.setTextColor(getContext().getResources().getColor(R.color.white));
			if (i == selection) {
				button.setSelected(true);
			}

			buttons.add(button);
			addView(button);
		}
	}
	
	/**
	 * Same as setSelection(int), but lets callers update the bar without triggering the listener.
	 */
	public void setSelection(int newSelection, boolean shouldNotifyListener) {
		
		int oldSelection = this.selection;
		
		if (oldSelection != newSelection) {
			
			Button oldButton = (Button) buttons.get(oldSelection);
			oldButton.setSelected(false);
			
		}
		
		this.selection = newSelection;
		
		Button newButton = (Button) buttons.get(newSelection);
		newButton.setSelected(true);
		
		if (shouldNotifyListener) {
			getListener().onSelectionChanged(this, newSelection, oldSelection);
		}
		
	}

	/**
	 * Holds the superclass state plus one int. writeToParcel writes the int after the super state,
	 * and the Parcel constructor reads it after super(parcel), so the two orders must match.
	 */
	public static class IntegerSavedState extends BaseSavedState {

		public final int value;
		
		public IntegerSavedState(Parcelable parcelable, int value) {
			super(parcelable);
			this.value = value;
		}
		
		public IntegerSavedState(Parcel parcel) {
			super(parcel);
			this.value = parcel.readInt();
		}
		
		public int getValue() {
			return value;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(value);
		}

		/**
		 * Parcelable requires this static CREATOR to rebuild the state from a Parcel.
		 */
		public static final Parcelable.Creator<IntegerSavedState> CREATOR = new Parcelable.Creator<IntegerSavedState>() {

			@Override
			public IntegerSavedState createFromParcel(Parcel par) {
				return new IntegerSavedState(par);
			}

			@Override
			public IntegerSavedState[] newArray(int size) {
				return new IntegerSavedState[size];
			}
		};
	}

}
