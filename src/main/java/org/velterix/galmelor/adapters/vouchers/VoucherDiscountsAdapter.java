/*
 * Shows the single discount of the voucher code that the listener supplies. The row count is one
 * when a discount exists and zero otherwise, and every position resolves to that same discount.
 * Data is read from the listener on each call, so the list reflects the voucher code's current
 * discount whenever it asks again. Row views are inflated from a layout picked by the TM flag, and
 * their holders are kept in the view tag for reuse.
 */
package org.velterix.galmelor.adapters.vouchers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.utils.PBLStringUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.interfaces.OnVouchersAdapterListener;

/**
 * Class responsible for voucher discount list.
 *
 */
public class VoucherDiscountsAdapter extends BaseAdapter {
	
	/**
	 * View inflater.
	 */
	public final LayoutInflater inflater;
	
	/**
	 * Adapter listener.
	 */
	public final OnVouchersAdapterListener listener;
	
	/**
	 * TM mode.
	 */
	public final boolean tmMode;
	
	/**
	 * Constructs an instance of VoucherDiscountsAdapter.
	 * 
	 * @param activity - BistroActivity
	 * @param listener - OnVouchersAdapterListener
	 */
	public VoucherDiscountsAdapter(BistroActivity activity, OnVouchersAdapterListener listener) {
		this.inflater = LayoutInflater.from(activity);
		this.listener = listener;
		// The TM flag is read only once here, so the row layout stays fixed for the adapter's
		// lifetime.
		this.tmMode = activity.isTm();
	}

	@Override
	public int getCount() {
		// The count is either 0 or 1, so position 0 is the only position ever asked for.
		return listener.getVoucherCode().getDiscount() != null ? 1: 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The position is ignored because the adapter has only one item to show.
		Discount item = getItem(position);
		ViewHolder holder;
		
		if (view == null) {
			// With a null parent the attach flag has no effect, and the inflated root view is
			// returned without parent layout params.
			view = inflater.inflate(tmMode ? R.layout.cell_voucher_tm : R.layout.cell_voucher, null, true);
			holder = new ViewHolder(view);
			// The holder is stored in the tag so that a recycled view skips the id lookups.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// The label reads "name (value text)", where the value text is built from the discount's
		// calculation base, percent and amount.
		holder.nameLabel.setText(String.format("%s (%s)", item.getName(), PBLStringUtils.getDiscountValueText(item.getCalculationsBase(), item.getPercent(), item.getAmount())));
		
		// The divider is only ever made visible; in TM mode its visibility is left as the layout
		// defines it.
		if (!tmMode) holder.dividerView.setVisibility(View.VISIBLE);
		
		return view;
	}
	
	@Override
	public Discount getItem(int position) {
		return listener.getVoucherCode().getDiscount();
	}

	@Override
	public long getItemId(int position) {
		// Because there is at most one row, the returned id is always 0.
		return position;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	/**
	 * Class responsible for view holding.
	 *
	 */
	public static class ViewHolder {
		@BindView(R.id.body)
		LinearLayout bodyLayout;
		@BindView(R.id.name_label)
		TextView nameLabel;
		@BindView(R.id.divider_view)
		View dividerView;
		@BindView(R.id.details_layout)
		LinearLayout details;
		
		/**
		 * Fills the annotated fields from the given row view and fails if any of the required ids
		 * is missing.
		 */
		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
