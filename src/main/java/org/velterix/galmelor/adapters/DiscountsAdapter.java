/*
 * Lists discounts in customization-style rows showing name, value text and a checkbox. The
 * checkbox marks the discount that is the current order's active global discount. That selection
 * is not stored here: getView and isAlreadyAdded ask the activity's current order each time. So
 * after the order's discount changes, calling notifyDataSetChanged is enough to refresh the marks.
 * Row ids are simply positions.
 */
package org.velterix.galmelor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

public class DiscountsAdapter extends BaseAdapter {
	
	public final LayoutInflater inflater;
	public final List discounts;
	public final BistroActivity activity;
	
	public DiscountsAdapter(BistroActivity activity, List<Discount> discounts){
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.discounts = discounts;
	}
	
	/**
	 * Returns the Discount held by the current order's active global discount, or null when the
	 * order has none.
	 */
	public Discount getAddedDiscountId(){
		AppliedDiscount ac = activity.getCurrentOrder().getActiveGlobalDiscount();
		return ac!=null?ac.getDiscount():null;
	}
	
	@Override
	public int getCount() {
		return discounts.size();
	}

	@Override
	public Discount getItem(int position) {
		return (Discount) discounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are not re-inflated, so every style set below is set in both branches.
			// Otherwise a reused row that was once selected would keep its white text.
			convertView = inflater.inflate(activity.isTm()?R.layout.listview_item_tm_order_item_customization:R.layout.listview_item_order_item_customization, parent, false);
		}
		Discount discount = getItem(position);
		((TextView)convertView.findViewById(R.id.name)).setText(discount.getName());
		((TextView)convertView.findViewById(R.id.value)).setText(PBLStringUtils.getDiscountValueText(discount.getCalculationsBase(), 
				discount.getPercent(), 
				discount.getAmount()));
		((CheckBox)convertView.findViewById(R.id.added_checkbox)).setChecked(isAlreadyAdded(discount));
		// On the TM layout only the checkbox shows the selection. The other layout also swaps the
		// background and text colours.
		if(!activity.isTm()) {
			if(isAlreadyAdded(discount)){
				convertView.findViewById(R.id.item_parent).setBackgroundResource(R.drawable.item_background_selected);
				((TextView)convertView.findViewById(R.id.name)).setTextColor(ContextCompat.getColor(activity,R.color.white));
				((TextView)convertView.findViewById(R.id.value)).setTextColor(ContextCompat.getColor(activity,R.color.white));
			} else {
				convertView.findViewById(R.id.item_parent).setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
				((TextView)convertView.findViewById(R.id.name)).setTextColor(ContextCompat.getColor(activity,R.color.textview_color));
				((TextView)convertView.findViewById(R.id.value)).setTextColor(ContextCompat.getColor(activity,R.color.textview_color));
			}
		}
		return convertView;
	}
	
	public boolean isAlreadyAdded(Discount discount){
		AppliedDiscount ac = activity.getCurrentOrder().getActiveGlobalDiscount();
		// Compares with equals against the applied discount's Discount, so at most the rows equal
		// to that one discount are marked.
		return ac!=null && ac.getDiscount().equals(discount);
	}

}
