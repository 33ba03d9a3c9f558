/*
 * Lists payment methods by short name for an AdapterView, using the location list-item layout for
 * each row. getView inflates a new row on every call rather than reusing the view passed in.
 */
package org.velterix.galmelor.adapters.deliverysettlement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.PaymentMethod;

import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;

public class DeliveryPaymentMethodAdapter extends BaseAdapter {

	public LayoutInflater inflater;
	public GalmelorApplication application;
	public List<PaymentMethod> paymentMethods;

	public DeliveryPaymentMethodAdapter(GalmelorApplication application, List<PaymentMethod> paymentMethods) {
		this.application = application;
		this.paymentMethods = paymentMethods;
		// The inflater is built from the application context, so rows are styled with the
		// application theme rather than an activity theme.
		this.inflater = LayoutInflater.from(application);
	}

	@Override
	public int getCount() {
		return this.paymentMethods.size();
	}

	@Override
	public PaymentMethod getItem(int i) {
		return this.paymentMethods.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are plain positions, so they change whenever the list changes.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// The row text view is found by the location item id, because the layout is shared with
		// location lists.
		View result = this.inflater.inflate(R.layout.listview_item_location, viewGroup, false);
		TextView locationName = (TextView) result.findViewById(R.id.item_location);
		locationName.setText(this.getItem(i).getShortName());
		return result;
	}
}
