/*
 * Shows a dialog list of order targets for the order held by the parent dialog, hiding the table,
 * delivery and reservation rows when their module is off (reservation also in TM mode).
 * onCreateView reads the module flags, records the order's current target and builds the adapter,
 * and a tap on a row goes to onTargetSelected. For table, delivery, reservation and catering, and
 * for takeout or preorder when the order already has that target and its record, it opens another
 * activity through the host, and the result and cancel callbacks pass the returned intent to the
 * host and close the dialog. Other choices are written straight onto the order, saved with
 * saveOrderChanges when the host is an open-orders screen, and the dialog closes.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.ProgressStatusMessage;
import com.galmelor.poslib.printer.app.PBAppConnectionUtils;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.json.JSONException;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersDetailsActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.TablesPopupActivity;
import org.velterix.galmelor.activities.tm.TMClientsActivity;
import org.velterix.galmelor.fragments.tm.clients.TMClientCateringDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientDeliveryDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientPreorderDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientTakeoutDetailsFragment;
import org.welroria.WelroRiaUpdateBuilder;

@SuppressLint("ValidFragment")
public class RecentOrdersTargetDialogFragment extends AbstractRecentOrdersDialogFragment implements Constants {

	/**
	 * Adapter behind the list; onTargetSelected reads tapped targets from it, and
	 * notifyDatasetChanged replaces it when the order object changes.
	 */
	public OrderTargetAdapter orderTargetAdapter;
	/**
	 * Order target captured in onCreateView; onTargetSelected compares the tap against it to
	 * decide whether re-picking the same target just closes the dialog. It is not refreshed by
	 * notifyDatasetChanged.
	 */
	public Target currentTarget;
	
	/**
	 * Module flags set in onCreateView from the current location; getCount and getItem read them
	 * on every call, so they must be set before the adapter is attached.
	 */
	public boolean tablesEnabled;
	public boolean deliverySettlementEnabled;
	public boolean bookingEnabled;

	/**
	 * The launching view is kept by the parent; its id is sent to the tables screen and it is
	 * disabled and re-enabled around the refresh in saveOrderChanges.
	 */
	public RecentOrdersTargetDialogFragment(View launchingView) {
		super(launchingView);
	}
	
	/**
	 * Listview adapter for displaying order's targets.
	 * 
	 */
	public class OrderTargetAdapter extends BaseAdapter {
		/**
		 * Order whose target is highlighted; getView compares each row's target with
		 * order.getTarget() on every draw, so target changes show after notifyDataSetChanged.
		 */
		public final Order order;
		public final LayoutInflater inflater;
		public final boolean isTm;

		/**
		 * Constructor for target adapter.
		 * 
		 * @param order
		 *            - order for which the target is shown. Provide with current
		 *            target of the order
		 */
		public OrderTargetAdapter(Order order) {
			this.order = order;
			inflater = LayoutInflater.from(hostActivity);
			// TM mode is read once here and used by getCount and getItem to hide the reservation
			// row; getView asks the host again on every call.
			isTm = hostActivity.isTm();
		}

		/**
		 * Create adapter's holder, where views has been caches to reduce the number
		 * of queries in findViewById method.
		 */
		public TargetHolder createHolder(View row) {
			// The holder is stored as the row's tag so a recycled row can reach its icon and text
			// without new lookups.
			TargetHolder holder = new TargetHolder();

			holder.icon = (ImageView)row.findViewById(R.id.icon);
			holder.info = (TextView)row.findViewById(R.id.target);
			
			row.setTag(holder);

			return holder;
		}

		@Override
		public int getCount() {
			// Nine targets, minus one for each hidden row. The reservation row is dropped when
			// booking is off or in TM mode, so tables off in TM mode gives 9 - 1 - 1 = 7 rows.
			int count = 9;
			
			if(!tablesEnabled) {
				count--;
			}

			if(!deliverySettlementEnabled) {
				count--;
			}
			
			if(!bookingEnabled || isTm) {
				count--;
			}
			
			return count; // 9 possible targets minus the disabled ones
		}

		@Override
		public Object getItem(int position) {
			// Maps a visible position to a fixed slot 0..8 by skipping hidden slots 1 (table), 3
			// (delivery) and 5 (reservation) in ascending order; each check uses the already
			// shifted value, so the order of checks matters. With tables and delivery off,
			// position 2 becomes 3, then 4, which is long_term.
			int realPosition = position;
			
			if(!tablesEnabled) {
				if(realPosition >= 1) {
					realPosition++;
				}
			}

			if(!deliverySettlementEnabled) {
				if(realPosition >= 3) {
					realPosition++;
				}
			}
			
			if(!bookingEnabled || isTm) {
				if(realPosition >= 5) {
					realPosition++;
				}
			}
				

			// Positions past the last slot return null, and getView then leaves the row's icon and
			// text as they were.
			switch (realPosition) {
			case 0:
				return Target.without_table;
			case 1:
				return Target.table;
			case 2:
				return Target.takeout;
			case 3:
				return Target.delivery;
			case 4:
				return Target.long_term;
			case 5:
				return Target.reservation;
			case 6:
				return Target.catering;
			case 7:
				return Target.preorder;
			case 8:
				return Target.retail;
			default:
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			// The id is the visible position, not the fixed slot, so it shifts when modules are
			// toggled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			TargetHolder holder;
			// A new row is inflated from the TM or standard layout only when there is no view to
			// recycle; otherwise the holder comes back from the row's tag.
			if (convertView == null) {
				if(hostActivity.isTm()) {
					row = inflater.inflate(R.layout.listview_item_recent_orders_target_tm, parent, false);
				} else {
					row = inflater.inflate(R.layout.listview_item_recent_orders_target, parent, false);
				}
				holder = createHolder(row);
			} else {
				row = convertView;
				holder = (TargetHolder)row.getTag();
			}
			Target target = (Target) getItem(position);
			// A row is selected only when its target equals the order's target; a null target is
			// never selected.
			boolean inputModeSelected = target != null && target.equals(order.getTarget());
			if (target != null) {
				switch (target) {
				case without_table:
					// The enabled icon appears only for the selected row outside TM mode; in TM
					// mode every icon uses the disabled drawable.
					holder.icon.setImageResource(inputModeSelected && !getBistroActivity().isTm() ? R.drawable.target_without_table_enabled : R.drawable.target_without_table_disabled);
					holder.info.setText(R.string.target_without_table);
					break;
				case reservation:
					holder.icon.setImageResource(inputModeSelected && !getBistroActivity().isTm() ? R.drawable.target_reservation_enabled : R.drawable.target_reservation_disabled);
					holder.info.setText(R.string.target_reservation);
					break;
				case long_term:
					holder.icon.setImageResource(inputModeSelected && !getBistroActivity().isTm() ? R.drawable.target_long_term_enabled : R.drawable.target_long_term_disabled);
					holder.info.setText(R.string.target_long_term);
					break;
				case catering:
					holder.icon.setImageResource(inputModeSelected && !getBistroActivity().isTm() ? R.drawable.target_catering_enabled : R.drawable.target_catering_disabled);
					holder.info.setText(R.string.target_catering);
					break;
				case preorder:
					holder.icon.setImageResource(inputModeSelected && !getBistroActivity().isTm() ? R.drawable.target_preorder_enabled : R.drawable.target_preorder_disabled);
					holder.info.setText(R.string.target_pre_order);
					break;
				case retail:
					holder.icon.setImageResource(inputModeSelected && !getBistroActivity().isTm() ? R.drawable.target_without_table_enabled : R.drawable.target_without_table_disabled);
					holder.info.setText(R.string.target_retail);
					break;
				case table:
					holder.icon.setImageResource(inputModeSelected && !getBistroActivity().isTm() ? R.drawable.target_table_enabled : R.drawable.target_table_disabled);
					holder.info.setText(R.string.target_choose_table);
					break;
				case takeout:
					holder.icon.setImageResource(inputModeSelected && !getBistroActivity().isTm() ? R.drawable.target_takeout_enabled : R.drawable.target_takeout_disabled);
					holder.info.setText(R.string.target_takeout);
					break;
				case delivery:
					holder.icon.setImageResource(inputModeSelected && !getBistroActivity().isTm() ? R.drawable.target_delivery_enabled : R.drawable.target_delivery_disabled);
					holder.info.setText(R.string.target_delivery);
					break;
				default:
					break;
				}
			}
			// The check mark follows the selection in both modes, but background and text colour
			// are set only outside TM mode, so a recycled TM row keeps its layout's styling.
			row.findViewById(R.id.checked).setVisibility(inputModeSelected ? View.VISIBLE : View.INVISIBLE);
			if(!hostActivity.isTm()) {
				row.setBackgroundResource(inputModeSelected ? R.drawable.item_background_selected : R.drawable.item_background_unselected);
				holder.info.setTextColor(inputModeSelected ? Color.WHITE : Color.GRAY);
			}
			return row;
		}

		/**
		 * View holder for a cell in order targets' adapter.
		 * 
		 */
		public class TargetHolder {
			public ImageView icon;
			public TextView info;
		}
	}
	
	public final void onTargetSelected(AdapterView parent, View view, int position, long id) {
		// Visible position is translated to a target through the adapter, so hidden rows never
		// reach this method.
		Target selectedTarget = (Target) orderTargetAdapter.getItem(position);
	    // Re-picking the current target closes the dialog with no change, except table, delivery
	    // and catering, and preorder or takeout when that record exists. Example: current takeout
	    // with no takeout record closes; with one it falls through and reopens the takeout client
	    // details.
	    if(selectedTarget == currentTarget
	    		&& selectedTarget != Target.table 
	    		&& selectedTarget != Target.delivery 
	    		&& selectedTarget != Target.catering
	    		&& !(selectedTarget == Target.preorder && order.getOrderPreorder() != null)
	    		&& !(selectedTarget == Target.takeout && order.getOrderTakeout() != null)) {
	    	dismiss();
	    	return;
	    }
	    
	    if(selectedTarget == Target.table) {
            // The current order is packed for the tables screen, and the launching view's id is
            // added only while a launching view is still held.
            Bundle extras = packData();
            
            if(launchingView != null) {
            	extras.putInt("bundle_launching_view", launchingView.getId());
            }
            // The dialog stays open; onTablesResult or onTablesCancelled closes it when the tables
            // screen returns.
            getBistroActivity().openActivityForResult("action_activity_tables", TablesPopupActivity.class, extras, intent -> onTablesResult(intent), intent -> onTablesCancelled(intent));
	    } else {
	    	if(selectedTarget == Target.delivery) {
		    	// Each attached detail record that exists is refreshed before the order is packed;
		    	// null ones are skipped, and for delivery none are detached.
		    	orderTargetAdapter.notifyDataSetChanged();
		    	
		    	if(order.getOrderClient() != null) order.getOrderClient().refresh();
		    	if(order.getOrderRecipient() != null) order.getOrderRecipient().refresh();
		    	if(order.getOrderInvoice() != null) order.getOrderInvoice().refresh();
		    	if(order.getOrderCatering() != null) order.getOrderCatering().refresh();
		    	if(order.getOrderPreorder() != null) order.getOrderPreorder().refresh();
		    	if(order.getOrderTakeout() != null) order.getOrderTakeout().refresh();
	            
		    	Bundle extras = packData();
	    		// The TM clients screen is told which tab to open by fragment class name; the
	    		// other clients screen takes a tab index.
	    		if(getBistroActivity().isTm()) {
	    			extras.putString("bundle_tab", TMClientDeliveryDetailsFragment.class.getSimpleName());
	    		} else {
	    			extras.putInt("bundle_tab", 1);
	    		}
		    	getBistroActivity().openActivityForResult("action_activity_clients", getBistroActivity().isTm() ? TMClientsActivity.class : ClientsPopupActivity.class, extras, intent -> onDeliveryClientsResult(intent), intent -> onClientsCancelled(intent));
	        } else if(selectedTarget == Target.reservation) {
	        	// Reservation is handled only when the host is a BaseOrderActivity; on other hosts
	        	// the tap does nothing and the dialog stays open.
	        	if(getBistroActivity() instanceof BaseOrderActivity) {
		        	Intent booking = new Intent(getBistroActivity(), BookingActivity.class);
		        	
		        	prepareCurrentOrderToPass(booking);
		        	
		        	// An existing reservation and its client are refreshed, then passed under a
		        	// key built from the order id; with no reservation only the order is passed.
		        	if(order.getReservation() != null) {
		        		order.getReservation().refresh();
		        		
		        		if(order.getReservation().getClient() != null) {
		        			order.getReservation().getClient().refresh();
		        		}
		        		prepareBeanToPass(booking, order.getReservation(), "bundle_reservation_id", PBLCommunicationUtils.getPassReservationKey(order.getId()));
		        	}

		        	// This flag is set whether or not the order already has a reservation.
		        	booking.putExtra("bundle_has_reservation", true);
		        	getBistroActivity().openActivityForResult(booking, BookingActivity.class, intent -> onBookingResult(intent), intent -> onBookingCancelled(intent));
	        	}
	        } else if(selectedTarget == Target.catering) {
	        	orderTargetAdapter.notifyDataSetChanged();
	        	
	        	// For catering the recipient, preorder and takeout records are detached, while
	        	// client, invoice and catering records are refreshed and kept.
	        	if(order.getOrderClient() != null) order.getOrderClient().refresh();
	        	if(order.getOrderRecipient() != null) order.setOrderRecipient(null);
	        	if(order.getOrderInvoice() != null) order.getOrderInvoice().refresh();
	        	if(order.getOrderCatering() != null) order.getOrderCatering().refresh();
	        	if(order.getOrderPreorder() != null) order.setOrderPreorder(null);
	        	if(order.getOrderTakeout() != null) order.setOrderTakeout(null);
	        	
	        	Bundle extras = packData();
	    		if(getBistroActivity().isTm()) {
	    			extras.putString("bundle_tab", TMClientCateringDetailsFragment.class.getSimpleName());
	    		} else {
	    			extras.putInt("bundle_tab", 4);
	    		}
	        	getBistroActivity().openActivityForResult("action_activity_clients", getBistroActivity().isTm() ? TMClientsActivity.class : ClientsPopupActivity.class, extras, intent -> onCateringClientsResult(intent), intent -> onCateringClientsCancelled(intent));
	        } else if(selectedTarget == Target.takeout) {
	        	// For takeout the recipient, catering and preorder records are detached; client,
	        	// invoice and takeout records are refreshed.
	        	if(order.getOrderClient() != null) order.getOrderClient().refresh();
            	if(order.getOrderInvoice() != null) order.getOrderInvoice().refresh();
            	if(order.getOrderRecipient() != null) order.setOrderRecipient(null);
            	if(order.getOrderCatering() != null) order.setOrderCatering(null);
            	if(order.getOrderPreorder() != null) order.setOrderPreorder(null);
            	if(order.getOrderTakeout() != null) order.getOrderTakeout().refresh();
            	
	        	// The clients screen opens only when the order is already takeout and has a
	        	// takeout record; any other case switches the target in place.
	        	if(order.getTarget() == Target.takeout && order.getOrderTakeout() != null) {
		        	Bundle extras = packData();
		    		
		    		if(getBistroActivity().isTm()) {
		    			extras.putString("bundle_tab", TMClientTakeoutDetailsFragment.class.getSimpleName());
		    		} else {
		    			extras.putInt("bundle_tab", 5);
		    		}
		        	getBistroActivity().openActivityForResult("action_activity_clients", getBistroActivity().isTm() ? TMClientsActivity.class : ClientsPopupActivity.class, extras, intent -> onTakeoutClientsResult(intent), intent -> onTakeoutClientsCancelled(intent));
	        	} else {
	        		// In-place switch: set the target, clear room, table and the other detail
	        		// records, stamp the update time and redraw. The change is stored only on
	        		// open-orders screens; other hosts keep it in memory.
	        		order.setTarget(Target.takeout);
	        		
	        		order.assignRoom(null);
	        		order.assignTable(null);
	        		order.setOrderRecipient(null);
	        		order.setOrderCatering(null);
	        		order.setOrderPreorder(null);
	        		Order.updateOrderUpdatedAtDate(order);
	        		orderTargetAdapter.notifyDataSetChanged();
	        		
	        		if (hostActivity instanceof OpenOrdersActivity || hostActivity instanceof OpenOrdersDetailsActivity) {
	        			saveOrderChanges();
	        		}
	        		
	        		dismiss();
	        	}
	        } else if(selectedTarget == Target.preorder) {
	        	if(order.getOrderClient() != null) order.getOrderClient().refresh();
            	if(order.getOrderInvoice() != null) order.getOrderInvoice().refresh();
            	if(order.getOrderPreorder() != null) order.getOrderPreorder().refresh();
            	if(order.getOrderRecipient() != null) order.setOrderRecipient(null);
            	if(order.getOrderCatering() != null) order.setOrderCatering(null);
            	if(order.getOrderTakeout() != null) order.setOrderTakeout(null);

            	// Same rule as takeout: the clients screen opens only for an order already on
            	// preorder with a preorder record.
            	if(order.getTarget() == Target.preorder && order.getOrderPreorder() != null) {
		        	Bundle extras = packData();
		    		
		    		if(getBistroActivity().isTm()) {
		    			extras.putString("bundle_tab", TMClientPreorderDetailsFragment.class.getSimpleName());
		    		} else {
		    			extras.putInt("bundle_tab", 4);
		    		}
		        	getBistroActivity().openActivityForResult("action_activity_clients", getBistroActivity().isTm() ? TMClientsActivity.class : ClientsPopupActivity.class, extras, intent -> onPreorderClientsResult(intent), intent -> onPreorderClientsCancelled(intent));
	        	} else {
	        		order.setTarget(Target.preorder);
	        		
	        		order.assignRoom(null);
	        		order.assignTable(null);
	        		order.setOrderRecipient(null);
	        		order.setOrderCatering(null);
	        		order.setOrderTakeout(null);
	        		Order.updateOrderUpdatedAtDate(order);
	        		orderTargetAdapter.notifyDataSetChanged();
	        		
	        		if (hostActivity instanceof OpenOrdersActivity || hostActivity instanceof OpenOrdersDetailsActivity) {
	        			saveOrderChanges();
	        		}
	        		
	        		dismiss();
	        	}
	        } else {
	        	// Remaining targets (without table, long-term, retail) drop every detail record
	        	// and the room and table before the target is set.
	        	order.setOrderRecipient(null);
	        	order.setOrderCatering(null);
	        	order.setOrderTakeout(null);
	        	order.setOrderPreorder(null);
	        	
	        	order.assignRoom(null);
	        	order.assignTable(null);
	        	
	        	order.setTarget(selectedTarget);
	        	Order.updateOrderUpdatedAtDate(order);
	        	orderTargetAdapter.notifyDataSetChanged();
	        	
	        	if (hostActivity instanceof OpenOrdersActivity || hostActivity instanceof OpenOrdersDetailsActivity) {
	    			saveOrderChanges();
	    		}
	        	
	        	dismiss();
	        }
	    }
	}
	/**
	 * Each result callback hands the intent to the host only if the host has the expected type,
	 * then closes. dismissAllowingStateLoss does not throw if the host already saved its state
	 * while the other screen was in front.
	 */
	public final void onTablesResult(Intent intent) {
		if(getActivity() instanceof BaseOrderActivity) {
			((BaseOrderActivity) getActivity()).handleTablesFromRecentOrders(intent);
		}
		dismissAllowingStateLoss();
	}
	private void onTablesCancelled(Intent intent) {
		dismissAllowingStateLoss();
	}
	/**
	 * Delivery, catering, takeout and preorder results all go through the same host call with the
	 * same code.
	 */
	public final void onDeliveryClientsResult(Intent intent) {
		if(getActivity() instanceof BistroActivity) {
    		BistroActivity activity = (BistroActivity) getActivity();
    		activity.handleOpenClients(intent, 9464);
    	}
		dismissAllowingStateLoss();
	}
	private void onClientsCancelled(Intent intent) {
		dismissAllowingStateLoss();
	}
	public final void onBookingResult(Intent intent) {
		if(getActivity() instanceof BaseOrderActivity) {
			((BaseOrderActivity)getActivity()).handleBooking(intent);
		}
		dismissAllowingStateLoss();
	}
	private void onBookingCancelled(Intent intent) {
		dismissAllowingStateLoss();
	}
	public final void onCateringClientsResult(Intent intent) {
		if(getActivity() instanceof BistroActivity) {
    		BistroActivity activity = (BistroActivity) getActivity();
    		activity.handleOpenClients(intent, 9464);
    	}
		dismissAllowingStateLoss();
	}
	public final void onCateringClientsCancelled(Intent intent) {
		dismissAllowingStateLoss();
	}
	public final void onTakeoutClientsResult(Intent intent) {
		if(getActivity() instanceof BistroActivity) {
    		BistroActivity activity = (BistroActivity) getActivity();
    		activity.handleOpenClients(intent, 9464);
    	}
		dismissAllowingStateLoss();
	}
	public final void onTakeoutClientsCancelled(Intent intent) {
		dismissAllowingStateLoss();
	}
	public final void onPreorderClientsResult(Intent intent) {
		if(getActivity() instanceof BistroActivity) {
    		BistroActivity activity = (BistroActivity) getActivity();
    		activity.handleOpenClients(intent, 9464);
    	}
		dismissAllowingStateLoss();
	}
	public final void onPreorderClientsCancelled(Intent intent) {
		dismissAllowingStateLoss();
	}
	
	/**
	 * Writes target, table, room and sync fields in one database transaction. endTransaction runs
	 * in finally, so the transaction is closed even when a write throws; the exception is only
	 * logged and the notifications below still run.
	 */
	public final void saveOrderChanges() {
		order.removeUnpushableData();

		try {
			PBLDbUtils.beginTransaction();

			WelroRiaUpdateBuilder sub = new WelroRiaUpdateBuilder();
			// is_synced is set to false together with the new timestamp and target so the row is
			// picked up by the next sync.
			sub.put("is_synced", false).put("updated_at", order.getUpdatedAt()).put("target", order.getTarget());
			if (order.getTable() != null) {
				sub.put("table_id", order.getTable().getId());
			} else {
				// An explicit null is written so a previously assigned table is cleared, not left
				// in place.
				sub.putNull("table_id");
			}
			
			sub.put("table_no", order.getTableNo());
			
			if (order.getRoom() != null) {
				sub.put("room_id", order.getRoom().getId());
			} else {
				sub.putNull("room_id");
			}
			
			if(order.getOrderRecipient() != null) {
				// The recipient is linked back to the order and persisted inside the same
				// transaction, before the order row is updated.
				order.getOrderRecipient().setOrder(order);
				order.getOrderRecipient().persist();
			}
			
			order.update(sub);
		} catch (Exception e) {
			Log.e("GalmeLor", e.toString(), e);
		} finally {
			PBLDbUtils.endTransaction();
		}

		try {
			// App listeners, other connected devices and the sync broadcast are notified in turn;
			// a JSON failure is logged and skips only the calls after the one that failed.
			hostActivity.getApp().orderChanged(order.getId(), null);
			PBAppConnectionUtils.sendProgressStatusToAllDevices(new ProgressStatusMessage(order, order.getUpdatedAt()).getMessage(), hostActivity.getApp());
			hostActivity.sendBroadcast(new Intent("sync_on_demand"));
		} catch (JSONException e) {
			Log.e("GalmeLor", e.toString(), e);
		}

		// The launching view is disabled during the page refresh, then re-enabled and dropped, so
		// later table picks from this dialog no longer send its id.
		if (launchingView != null) {
			launchingView.setEnabled(false);
		}
		if (hostActivity instanceof OpenOrdersActivity) {
			((OpenOrdersActivity) hostActivity).refreshPage();
		}
		orderTargetAdapter.notifyDataSetChanged();

		if (launchingView != null) {
			launchingView.setEnabled(true);
			launchingView = null;
		}

		notifyActivityOfOrder(hostActivity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent builds the view and the title and list fields used below.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Module flags are read before the adapter is created and attached, since its row count
		// and mapping depend on them.
		tablesEnabled = PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, getApp().getCurrentLocation());
		deliverySettlementEnabled = PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, getApp().getCurrentLocation());
		bookingEnabled = PBLUtils.isModuleEnabled(DisabledModule.ModuleType.booking, getApp().getCurrentLocation());
		
		textViewTitleLabel.setText(R.string.change_order_target);

		currentTarget = order.getTarget();
		
		orderTargetAdapter = new OrderTargetAdapter(order);
		
		// TM mode gets a dialog theme; otherwise the default theme is used, both without a title.
		if(getBistroActivity().isTm()) {
			setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
		} else {
			setStyle(STYLE_NO_TITLE, 0);
		}

		list.setAdapter(orderTargetAdapter);
		list.setOnItemClickListener((parent, view1, position, id) -> onTargetSelected(parent, view1, position, id));

		return view;
	}
	
	/** The order changed elsewhere (a broadcast): the targets are shown for it anew. */
	public void notifyDatasetChanged(Order order) {
		// The new order replaces the old one; a fresh adapter is attached only when the list
		// exists, and currentTarget keeps its earlier value.
		this.order = order;
		if (list != null) {
			orderTargetAdapter = new OrderTargetAdapter(order);
			list.setAdapter(orderTargetAdapter);
		}
	}

	/**
	 * Bundle carrying the current order, used as extras for the tables and clients screens.
	 */
	public Bundle packData() {
		Bundle extras = new Bundle();
		prepareCurrentOrderToPass(extras);
		return extras;
	}

	public final void notifyActivityOfOrder(BistroActivity hostActivity) {
		// On the open-orders screen an order without a user gets the current cashier; with no
		// cashier a toast is shown and the dialog closes. The sync broadcast is sent only while a
		// cashier is logged in.
		if (hostActivity instanceof OpenOrdersActivity) {
			if (order.getUser() == null) {

				User user = hostActivity.getApp().getCurrentCashier();

				if (user == null) {
					showToast(R.string.bistro_toast_no_cashier, 0);
					// there is no cashier logged in
					dismiss();
				} else {
					order.setUser(user);
				}

			}

			if (hostActivity.getApp().getCurrentCashier() != null) {
				hostActivity.sendBroadcast(new Intent("sync_on_demand"));
			} else {
				showToast(R.string.bistro_toast_no_cashier, 2);
			}

		} else if (hostActivity instanceof OpenOrdersDetailsActivity) {
			// On the details screen the order is set as current and only the target button is
			// refreshed before the sync broadcast.
			hostActivity.setCurrentOrder(order);
			OpenOrdersDetailsActivity activity = (OpenOrdersDetailsActivity) hostActivity;
			activity.updateButton(OpenOrdersDetailsActivity.OpenOrderDetailsButton.target);
			hostActivity.sendBroadcast(new Intent("sync_on_demand"));
		}
	}
}
