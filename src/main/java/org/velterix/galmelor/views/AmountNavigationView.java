/*
 * Implements a plus/minus stepper that keeps an integer amount between bounds supplied by a
 * subclass and shows it in a text label. After the layout's children exist, initialize binds the
 * buttons, clamps the subclass's starting value into range and draws the label. Each button click
 * then moves the amount by one within the bounds and reports it to the single listener. The amount
 * survives view recreation through IntegerSavedState, and restoring it fires a separate restore
 * callback instead of the change callback.
 */
package org.velterix.galmelor.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.velterix.galmelor.R;

public abstract class AmountNavigationView extends RelativeLayout {
	
	/**
	 * onAmountChanged follows button clicks and setAmount calls that ask for notification;
	 * onAmountRestored follows state restoration only.
	 */
	public interface OnAmmountNavigationViewListener {
		public void onAmountChanged(AmountNavigationView ammountView, int newAmount);

		public void onAmountRestored(AmountNavigationView ammountView, int newAmount);
	}
	
	protected ImageButton minusButton;
	protected ImageButton plusButton;
	protected ImageView iconView;
	protected TextView label;
	
	public static final int NO_ICON = 0;
	
	public abstract int getStartingAmmount();

	public abstract int getMaxAmount();

	public abstract int getMinAmount();

	public abstract int getIconResId();

	protected int amount;

	public OnAmmountNavigationViewListener listener;

	public OnClickListener plusClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The bound is checked before the change, so at the maximum a click does nothing and
			// sends no callback: with max 5 and amount 5 the amount stays 5.
			if ((amount + 1) <= getMaxAmount()) {
				amount += 1;
				updateLabel();
				// The listener is called without a null check, so initialize must have received a
				// non-null listener before clicks arrive.
				listener.onAmountChanged(AmountNavigationView.this, amount);
			}
		}
	};

	public OnClickListener minusClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if ((amount - 1) >= getMinAmount()) {
				amount -= 1;
				updateLabel();
				listener.onAmountChanged(AmountNavigationView.this, amount);
			}
		}
	};

	public AmountNavigationView(Context context) {
		super(context);
	}

	public AmountNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AmountNavigationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must be called after the children with these ids are inflated, because findViewById finds
	 * nothing before then.
	 */
	public void initialize(OnAmmountNavigationViewListener listener) {
		this.listener = listener;

		minusButton = (ImageButton) findViewById(R.id.minus_button);
		minusButton.setOnClickListener(minusClickListener);

		plusButton = (ImageButton) findViewById(R.id.plus_button);
		plusButton.setOnClickListener(plusClickListener);

		iconView = (ImageView) findViewById(R.id.icon_view);

		label = (TextView) findViewById(R.id.label);

		// Clamps the starting value into range: with min 1 and max 10, a start of 0 becomes 1 and
		// a start of 12 becomes 10.
		if (getStartingAmmount() < getMinAmount()) {
			amount = getMinAmount();
		} else if (getStartingAmmount() > getMaxAmount()) {
			amount = getMaxAmount();
		} else {
			amount = getStartingAmmount();
		}
		updateLabel();

		if (iconView != null) {
			// Only visibility is handled here; with NO_ICON the icon view is set to GONE and takes
			// no space.
			if (getIconResId() == NO_ICON) {
				iconView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		// Thaws and freezes only this view, so children do not save their own states under their
		// ids; the amount saved by this view rebuilds the label instead.
		dispatchThawSelfOnly(container);
	}

	@Override
	public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		dispatchFreezeSelfOnly(container);
	}

	public int getAmount() {
		return amount;
	}

	public ImageButton getMinusButton() {
		return minusButton;
	}

	public ImageButton getPlusButton() {
		return plusButton;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast relies on the state having come from onSaveInstanceState below.
		IntegerSavedState savedState = (IntegerSavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		amount = savedState.getValue();
		updateLabel();
		listener.onAmountRestored(this, amount);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		IntegerSavedState savedState = new IntegerSavedState(superState, amount);
		return savedState;
	}

	/**
	 * Method set amount of that view and call listener
	 * 
	 * @param amount   amount to set
	 * @param listener if true listener is called if false listener is not called
	 */
	public void setAmount(int amount, boolean listener) {
		// Only the lower bound is applied here: with min 1, setAmount(-3, true) stores 1 and
		// reports 1, while a value above getMaxAmount is stored as given.
		if (amount >= getMinAmount()) {
			this.amount = amount;
		} else {
			this.amount = getMinAmount();
		}
		updateLabel();
		if (listener) {
			this.listener.onAmountChanged(this, this.amount);
		}
	}

	public void setMinusButton(ImageButton minusButton) {
		this.minusButton = minusButton;
	}

	public void setPlusButton(ImageButton plusButton) {
		this.plusButton = plusButton;
	}

	public final void updateLabel() {
		label.setText(Integer.toString(amount));
	}

	public static class IntegerSavedState extends BaseSavedState {

		public final int value;

		public int getValue() {
			return value;
		}

		/**
		 * Writes the super state before the int; the Parcel constructor reads them back in that
		 * same order.
		 */
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(value);
		}

		public IntegerSavedState(Parcelable superState, int value) {
			super(superState);
			this.value = value;
		}

		public IntegerSavedState(Parcel in) {
			super(in);
			value = in.readInt();
		}

		/**
		 * The Parcelable mechanism uses this creator to rebuild the saved state from a parcel.
		 */
		public static final Parcelable.Creator<IntegerSavedState> CREATOR = new Parcelable.Creator<IntegerSavedState>() {
			public IntegerSavedState createFromParcel(Parcel in) {
				return new IntegerSavedState(in);
			}

			public IntegerSavedState[] newArray(int size) {
				return new IntegerSavedState[size];
			}
		};
	}
}
