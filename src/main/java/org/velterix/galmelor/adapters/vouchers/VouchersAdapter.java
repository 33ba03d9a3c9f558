/*
 * Lists the meal sizes of the listener's voucher code, one row per entry. Each row shows the item
 * or item set name with its price, an optional path label, and a discount row when the voucher has
 * a discount. getDisplayPath chooses the path label by comparing the row against the other entries
 * that share its SKU. addDiscountRow builds the discount line from the discount and the row's
 * price. All data is read from the listener on each call, and row views are reused through the
 * holder kept in each view's tag.
 */
package org.velterix.galmelor.adapters.vouchers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.interfaces.OnVouchersAdapterListener;

/**
 * Class responsible for voucher item list.
 *
 */
public class VouchersAdapter extends BaseAdapter {
	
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
	 * Galmelor application.
	 */
	public final GalmelorApplication app;
	
	/**
	 * Constructs an instance of VouchersAdapter.
	 * 
	 * @param activity - BistroActivity
	 * @param listener - OnVouchersAdapterListener
	 */
	public VouchersAdapter(BistroActivity activity, OnVouchersAdapterListener listener) {
		this.inflater = LayoutInflater.from(activity);
		this.listener = listener;
		// The app is used only for money formatting in the discount row; the name label formats
		// its price through listener.getApp() instead.
		this.app = activity.getApp();
		this.tmMode = activity.isTm();
	}
	
	@Override
	public int getCount() {
		// A null meal size list counts as zero rows.
		return listener.getVoucherCode().getMealSizes() != null ? listener.getVoucherCode().getMealSizes().size() : 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MealSize item = getItem(position);
		ViewHolder holder;
		
		if (view == null) {
			view = inflater.inflate(tmMode ? R.layout.cell_voucher_tm : R.layout.cell_voucher, null, true);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// When a size has neither an item nor an item set, the label is not set, so a recycled
		// view keeps its earlier text.
		if (item.getItem() != null ) {
			// The label reads "name (size, price)". An item set at 286 has no size and shows "name
			// (price)".
			holder.nameLabel.setText(String.format("%s (%s, %s)", item.getItem().getName(), item.getSize(), PBLStringUtils.getMoneyString(item.getPrice(), listener.getApp())));
		} else if (item.getItemSet() != null) {
			holder.nameLabel.setText(String.format("%s (%s)", item.getItemSet().getName(), PBLStringUtils.getMoneyString(item.getPrice(), listener.getApp())));
		}

		// getDisplayPath scans the whole meal size list, so binding each row costs time linear in
		// the list length.
		switch (getDisplayPath(item)) {
		case category:
			holder.pathLabel.setVisibility(View.VISIBLE);
			// The category name is passed through shorten with a limit of 25.
			if (item.getItem() != null) holder.pathLabel.setText(String.format("(%s)", PBLStringUtils.shorten(item.getItem().getCategory().getName(), 25)));
			else if (item.getItemSet() != null) holder.pathLabel.setText(String.format("(%s)", PBLStringUtils.shorten(item.getItemSet().getCategory().getName(), 25)));
			break;
		case menu:
			holder.pathLabel.setVisibility(View.VISIBLE);
			// The label reads "(category / menu)", and each part is shortened with a limit of 25.
			if (item.getItem() != null) holder.pathLabel.setText(String.format("(%s / %s)", PBLStringUtils.shorten(item.getItem().getCategory().getName(), 25), PBLStringUtils.shorten(item.getItem().getMenu().getName(), 25)));
			else if (item.getItemSet() != null) holder.pathLabel.setText(String.format("(%s / %s)", PBLStringUtils.shorten(item.getItemSet().getCategory().getName(), 25), PBLStringUtils.shorten(item.getItemSet().getMenu().getName(), 25)));
			break;
		case normal:
			// The label is set to GONE explicitly, so a recycled row that showed a path does not
			// keep it.
			holder.pathLabel.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		if (!tmMode) holder.dividerView.setVisibility(View.VISIBLE);
		
		// The container is cleared on every bind because a recycled view may still hold rows from
		// another position; otherwise discount rows would pile up.
		holder.details.setVisibility(View.VISIBLE);
		holder.details.removeAllViews();
		// A voucher without a discount shows no discount row.
		if (listener.getVoucherCode().getDiscount() != null) addDiscountRow(holder.details, listener.getVoucherCode().getDiscount(), item);
		
		return view;
	}
	
	@Override
	public MealSize getItem(int position) {
		return listener.getVoucherCode().getMealSizes() != null ? listener.getVoucherCode().getMealSizes().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	/**
	 * Adds discount row
	 *
	 * @param container - container
	 * @param discount - discount
	 * @param size - mealsize
	 */
	public final void addDiscountRow(ViewGroup container, Discount discount, MealSize size) {
		// The container is passed only to supply layout params; attachToRoot is false, so the row
		// is attached once, by addView at 349.
		TableRow row = (TableRow) inflater.inflate(R.layout.cell_order_item_details_discount, container, false);
		
		// The two increase bases show "+", and every other calculation base shows "-".
		if (discount.getCalculationsBase() == Discount.CalcBase.amount_increase || discount.getCalculationsBase() == Discount.CalcBase.percent_increase) ((TextView) row.findViewById(R.id.discount_sign)).setText("+");
		else ((TextView) row.findViewById(R.id.discount_sign)).setText("-");
		((TextView) row.findViewById(R.id.discount_name)).setText(discount.getName());
		
		// The value is made unsigned because its direction is already shown by the sign field, and
		// the text becomes " (money)".
		String discountPrice = " (" + PBLStringUtils.getMoneyString(Math.abs(PBLUtils.getDiscountValue(size.getPrice(), discount)), app) + ")";
		
		((TextView) row.findViewById(R.id.discount_value)).setText(discountPrice);
		container.addView(row);
	}
	
	/**
	 * Indicates voucher displayed path.
	 *
	 */
	public static enum VoucherDisplayPath {
		/**
		 * normal hides the path label, category shows the category, and menu shows both category
		 * and menu.
		 */
		normal,
		category,
		menu
	}
	
	/**
	 * Checks voucher display path.
	 * 
	 * @param size - MealSize
	 * @return voucher display path
	 */
	public final VoucherDisplayPath getDisplayPath(MealSize size) {
		// The result stays normal when the meal size list is null.
		VoucherDisplayPath path = VoucherDisplayPath.normal;
		List<MealSize> sizes = new ArrayList<MealSize>();
		
		if (listener.getVoucherCode().getMealSizes() != null) {
			for (MealSize ms: listener.getVoucherCode().getMealSizes()) {
				// Objects.equals matches two null SKUs, and the equals check leaves out the size
				// being classified.
				if (Objects.equals(ms.getSku(), size.getSku()) && !ms.equals(size)) {
					sizes.add(ms);
				}
			}
			
			// If no other entry shares the SKU, no path is needed to tell the rows apart.
			if (sizes.isEmpty()) {
				path = VoucherDisplayPath.normal;
			} else {
				for (MealSize ms: sizes) {
					// Any match with a different menu gives menu at once. category results only
					// when every match shares the menu. For example, sizes A and B with one SKU on
					// menu M1 give category, but adding C with that SKU on menu M2 gives menu for
					// A.
					if (!ms.getMenu().equals(size.getMenu())) {
						path = VoucherDisplayPath.menu;
						break;
					}
					path = VoucherDisplayPath.category;
				}
			}
		}
		
		return path;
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
		@BindView(R.id.path_label)
		TextView pathLabel;
		@BindView(R.id.divider_view)
		View dividerView;
		@BindView(R.id.details_layout)
		LinearLayout details;
		
		/**
		 * Fills the annotated fields from the row view and fails when any required id is absent.
		 */
		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
