/*
 * Fills an expandable list in which each group is a delivery and its children are that delivery's
 * orders. Groups come from the deliveries list in order, and children come from the deliveryOrders
 * map keyed by the same Delivery objects, so the two must agree. In list fragments a group header
 * shows only the driver, or a no-driver label, with an avatar. Other fragments also show a time
 * span. Child rows are filled by DeliverySettlementAdapterUtils with the activity, settlement and
 * fragment.
 */
package org.velterix.galmelor.adapters.deliverysettlement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Delivery;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.enums.DeliverySettlement;
import org.velterix.galmelor.fragments.deliverysettlement.AbstractDeliveryFragment;
import org.velterix.galmelor.fragments.deliverysettlement.AbstractDeliveryListFragment;
import org.velterix.galmelor.utils.helpers.DeliverySettlementAdapterUtils;

public class DeliverySettlementAdapter extends BaseExpandableListAdapter implements Constants {

	@SuppressWarnings("unused")
	public static final String LOG_TAG = DeliverySettlementAdapter.class.getSimpleName();

	public final LayoutInflater inflater;
	/**
	 * Must hold a list for every non-null delivery in deliveries. getChild and getChildrenCount
	 * read the value without a null check.
	 */
	public final LinkedHashMap<Delivery, ArrayList<Order>> deliveryOrders;
	public final List<Delivery> deliveries;
	public final DeliverySettlement settlement;
	public final DeliverySettlementActivity activity;
	public final AbstractDeliveryFragment fragment;
	/**
	 * The output is day-month-year and then 24-hour hours and minutes, with no comma. It is used
	 * only for group header times.
	 */
	public final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());

	public DeliverySettlementAdapter(Context context, LinkedHashMap<Delivery, ArrayList<Order>> deliveryOrders, List<Delivery> deliveries, DeliverySettlement settlement, AbstractDeliveryFragment fragment) {
		this.inflater = LayoutInflater.from(context);
		this.settlement = settlement;
		// The context must be a DeliverySettlementActivity, or construction throws
		// ClassCastException.
		this.activity = (DeliverySettlementActivity) context;
		this.fragment = fragment;
		this.deliveryOrders = deliveryOrders;
		this.deliveries = deliveries;
	}

	/**
	 * Returns the latest non-null driver-delivered time among this delivery's orders. It returns
	 * null when the delivery has no map entry, has no orders, or no order has that time. For
	 * example, 10:00 and 11:30 give 11:30.
	 */
	@Nullable
	public final Date getLatestDriverDeliveredAt(Delivery delivery) {
		Date result = null;
		List<Order> orders = this.deliveryOrders.get(delivery);
		if(orders != null) {
			for(Order order : orders) {
				if(order.getDriverDeliveredAt() != null) {
					if(result == null) {
						result = order.getDriverDeliveredAt();
					} else if(order.getDriverDeliveredAt().after(result)) {
						result = order.getDriverDeliveredAt();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the earliest non-null driver-took time among this delivery's orders, with the same
	 * null cases as above. For example, 10:20 and 10:00 give 10:00.
	 */
	@Nullable
	public final Date getEarliestDriverTookAt(Delivery delivery) {
		Date result = null;
		List<Order> orders = this.deliveryOrders.get(delivery);
		if(orders != null) {
			for(Order order : orders) {
				if(order.getDriverTookAt() != null) {
					if(result == null) {
						result = order.getDriverTookAt();
					} else if(order.getDriverTookAt().before(result)) {
						result = order.getDriverTookAt();
					}
				}
			}
		}
		return result;
	}

	/**
	 * The holder is stored as the view's tag, so getGroupView can read it back from a recycled
	 * view.
	 */
	public final DeliverySettlementGroupHolder createGroupHolder(View v) {
		DeliverySettlementGroupHolder holder = new DeliverySettlementGroupHolder();
		holder.avatar = v.findViewById(R.id.avatar);
		holder.cashier = v.findViewById(R.id.cashier);
		v.setTag(holder);
		return holder;
	}


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.deliveryOrders.get(this.deliveries.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		DeliverySettlementAdapterUtils.DeliverySettlementHolder holder;
		View v;
		// A recycled row is expected to carry its holder as its tag, so only new rows are inflated
		// and initialised.
		if (convertView == null) {
			v = this.inflater.inflate(R.layout.delivery_settlement_row, parent, false);
			holder = DeliverySettlementAdapterUtils.initializeHolder(v);
		} else {
			v = convertView;
			holder = (DeliverySettlementAdapterUtils.DeliverySettlementHolder) v.getTag();
		}

		Order order = (Order) this.getChild(groupPosition, childPosition);
		DeliverySettlementAdapterUtils.bindView(order, v, holder, this.activity, this.settlement, this.fragment);

		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Delivery delivery = this.deliveries.get(groupPosition);
		// A null entry in deliveries counts as a group with no orders.
		if(delivery == null) {
			return 0;
		}
		return this.deliveryOrders.get(delivery).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.deliveries.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.deliveries.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		DeliverySettlementGroupHolder holder;
		View v;
		if (convertView == null) {
			v = this.inflater.inflate(R.layout.delivery_settlement_user_header, parent, false);
			holder = createGroupHolder(v);
		} else {
			v = convertView;
			holder = (DeliverySettlementGroupHolder) v.getTag();
		}

		Delivery delivery = (Delivery) this.getGroup(groupPosition);
		// List fragments show only the name and avatar. Any other fragment also shows a time span.
		if(this.fragment instanceof AbstractDeliveryListFragment) {
			// A no-delivery group gets a label instead of a driver name, and a null image path for
			// its avatar.
			if(delivery.isNoDelivery()) {
				holder.cashier.setText(this.activity.getString(R.string.delivery_settlement_no_driver));
				PBLDisplayUtils.displayImage(null, holder.avatar, ImageType.USER, this.activity.getApp());
			} else {
				holder.cashier.setText(delivery.getDriver().getFullNameOrEmail());
				PBLDisplayUtils.displayImage(delivery.getDriver().getImageMediumPath(), holder.avatar, ImageType.USER, this.activity.getApp());
			}
		} else {
			if(delivery.isNoDelivery()) {
				// Without a driver, the span comes from the orders: earliest took time to latest
				// delivered time. For example, took times 10:00 and 10:20 with a delivered time of
				// 11:00 give the label, 10:00 and 11:00. If there are delivered times but no took
				// time, only the label shows.
				Date tookAt = getEarliestDriverTookAt(delivery);
				Date deliveredAt = getLatestDriverDeliveredAt(delivery);
				if((deliveredAt != null) && (tookAt != null)) {
					holder.cashier.setText(String.format(Locale.getDefault(), "%s - %s - %s",
							this.activity.getString(R.string.without_delivery),
							this.dateFormat.format(tookAt),
							this.dateFormat.format(deliveredAt))
					);
				} else if(tookAt != null) {
					holder.cashier.setText(String.format(Locale.getDefault(), "%s - %s",
							this.activity.getString(R.string.without_delivery),
							this.dateFormat.format(tookAt))
					);
				} else {
					holder.cashier.setText(this.activity.getString(R.string.without_delivery));
				}
				PBLDisplayUtils.displayImage(null, holder.avatar, ImageType.USER, this.activity.getApp());
			} else {
				// With a driver, the span comes from the delivery itself: its start, plus its end
				// once one is set. getStartsAt is formatted without a check, so it must be set for
				// driver deliveries.
				if(delivery.getEndsAt() != null) {
					holder.cashier.setText(String.format(Locale.getDefault(), "%s - %s - %s",
							delivery.getDriver().getFullNameOrEmail(),
							this.dateFormat.format(delivery.getStartsAt()),
							this.dateFormat.format(delivery.getEndsAt()))
					);
				} else {
					holder.cashier.setText(String.format(Locale.getDefault(), "%s - %s",
							delivery.getDriver().getFullNameOrEmail(),
							this.dateFormat.format(delivery.getStartsAt()))
					);
				}
				PBLDisplayUtils.displayImage(delivery.getDriver().getImageMediumPath(), holder.avatar, ImageType.USER, this.activity.getApp());
			}
		}

		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every order row can be selected.
		return true;
	}

	public static class DeliverySettlementGroupHolder {
		public TextView cashier;
		public ImageView avatar;
	}

}
