/*
 * Places a room's tables as TableViews on the activity's page, sizes the page to fit them, and
 * routes touches. In edit mode a tap selects a table and a long press drags it. In occupied-tables
 * mode a tap opens a quick action and no long-click listener is set. Otherwise a tap assigns the
 * table to the current order and a long press opens a quick action. tableViews maps each placed
 * table to its view: refreshView rebuilds it together with the page, while the two single-table
 * refresh methods update one entry. assignTableToOrder keeps the activity's order map, keyed by
 * table id or by a room-derived no-table id, in step with the current order's table.
 */
package org.velterix.galmelor.adapters.tables;

import android.content.ClipData;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.TablesPopupActivity;
import org.velterix.galmelor.fragments.dialogs.TableKitchenAlertDialogFragment;
import org.velterix.galmelor.tasks.CreateQuickActionTask;
import org.velterix.galmelor.utils.PBDbUtils;

public class TablesAdapter implements Constants {
	
	/**
	 * Activity using this adapter.
	 */
	public TablesPopupActivity activity;
	/**
	 * List of Tables to display.
	 */
	public List<Table> tables;
	/**
	 * Map containing TableViews by tables.
	 */
	public final Map<Table, TableView> tableViews = new HashMap<Table, TableView>();
	
	/**
	 * Creates an instance of TablesAdapter class.
	 * 
	 * @param activity activity using this adapter
	 * @param tables list of tables to display
	 */
	public TablesAdapter(TablesPopupActivity activity, List<Table> tables) {
		this.tables = tables;
		this.activity = activity;
	}

	/**
	 * Adjust page size according to given scale factor and existing tables.
	 * 
	 * @param scaleFactor scale factor
	 */
	public void adjustPageSize(float scaleFactor) {
		// The page extent is the largest right and bottom edge among real tables, each edge being
		// the pixel position plus the dp size converted to pixels; no-table entries add nothing.
		int height = 0;
		int width = 0;
		for (Table table : tables) {
			if (!table.isNoTable()) {
				int top = table.getYInPixels(activity) 
						+ PBLDisplayUtils.convertDpToPixel(table.getHeightDP(), activity);
				height = Math.max(height, top);
				int left = table.getXInPixels(activity) 
						+ PBLDisplayUtils.convertDpToPixel(table.getWidthDP(), activity);
				width = Math.max(width, left);
			}
		}
		
		// The compound assignment truncates the scaled value back to int before 3 dp of padding is
		// added. For example, a furthest edge at 150 px with scale 2 gives 300 px plus the
		// padding.
		width *= scaleFactor;
		width += PBLDisplayUtils.convertDpToPixel(3, activity);
		height *= scaleFactor;
		height += PBLDisplayUtils.convertDpToPixel(3, activity);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		activity.getPage().setLayoutParams(params);
	}

	/**
	 * Assigns table to current order.
	 * 
	 * @param room room where table is located
	 * @param table table to assign
	 */
	public void assignTableToOrder(Room room, Table table) {
		
		// In number mode the table is sent instead of assigned, and with no current order it is
		// only selected; the order map is untouched in both cases.
		if (activity.isNumber()) {
			activity.sendNumber(table);
			return;
		}
		
		if (activity.getCurrentOrder() == null) {
			activity.setCurrentTable(table);
			return;
		}
		
		// If an ArrayIndexOutOfBoundsException is thrown inside this block, the remaining steps
		// are dropped silently but the table is still selected at the end.
		try {
			// Picking the order's own table again only selects it. For a no-table entry the room
			// must also be null or equal to the order's room, so picking another room's no-table
			// entry reassigns the order.
			if (activity.getCurrentOrder().getTable() != null 
					&& activity.getCurrentOrder().getTable().equals(table)
						&& (!table.isNoTable() || room == null 
								|| room.equals(activity.getCurrentOrder().getRoom()))){
				activity.setCurrentTable(table);
				return;
			} else {
				// The order leaves its previous bucket in the order map. A no-table order with a
				// room is keyed by buildIdForNoTable(room), any other order by its table id.
				if (activity.getCurrentOrder().getTable() != null) {
					String previousTableId = null;
					
					if(activity.getCurrentOrder().getTable().isNoTable() && activity.getCurrentOrder().getRoom() != null) {
						previousTableId = TablesPopupActivity.buildIdForNoTable(activity.getCurrentOrder().getRoom());
					} else {
						previousTableId = activity.getCurrentOrder().getTable().getId().toString();
					}
					
					Set<Order> previousOrders = activity.getOrderMap().get(previousTableId);
					if(previousOrders != null) {
						previousOrders.remove(activity.getCurrentOrder());
						activity.getOrderMap().put(previousTableId, previousOrders);
					}
				} else {
					// An order without a table is looked up under the passed room's no-table id,
					// or under a fixed id when room is null.
					String previousTableId = null;
					
					if(room != null) {
						previousTableId = TablesPopupActivity.buildIdForNoTable(room);
					} else {
						previousTableId = "66666666-6666-6666-6666-666666666666";
					}
					
					Set<Order> previousOrders = activity.getOrderMap().get(previousTableId);
					if(previousOrders != null) {
						previousOrders.remove(activity.getCurrentOrder());
						activity.getOrderMap().put(previousTableId, previousOrders);
					}
				}
				
				Order.updateOrderUpdatedAtDate(activity.getCurrentOrder());
				// When room is null the order keeps its earlier room, and the reservation lookup
				// below uses that room.
				activity.getCurrentOrder().assignTable(table);
				
				if (room != null) {
					activity.getCurrentOrder().assignRoom(room);
				}

				// A toast reports the current reservations for the new table only when both their
				// count and their total people are positive; null people counts are skipped. For
				// example, reservations of 4 and null people give 2 reservations and 4 people.
				List<Reservation> reservations = 
						PBDbUtils.getReservationsForTime(activity.getApp(), 
								activity.getCurrentOrder().getRoom(),
								activity.getCurrentOrder().getTable(), 
								PBLDateUtils.getDate());
				int reservationsCount = 0;
				int peopleCount = 0;
				
				if (reservations != null && !reservations.isEmpty()) {
					reservationsCount = reservations.size();
					for (Reservation reservation : reservations) {
						if (reservation.getPeopleCount() != null) {
							peopleCount += reservation.getPeopleCount();
						}
					}
				}
				
				if (reservationsCount > 0 && peopleCount > 0) {
					 activity.showToast(
							activity.getString(
									R.string.reservation_information_avaliable, 
									reservationsCount, peopleCount), 
							2);
				} 
	
				activity.getCurrentOrder().setUpdatedAt(PBLDateUtils.getDate());
				// A table numbered 0 sets the target to without_table, and any other number sets
				// it to table.
				activity.getCurrentOrder().setTarget(table.getNumber() == 0 ? Target.without_table : Target.table);
	
				// Any recipient, catering, preorder or takeout data is cleared once the order is
				// placed at a table.
				if (activity.getCurrentOrder().getOrderRecipient() != null) {
					activity.getCurrentOrder().setOrderRecipient(null);
				}
				
				if (activity.getCurrentOrder().getOrderCatering() != null) {
					activity.getCurrentOrder().setOrderCatering(null);
				}
				
				if (activity.getCurrentOrder().getOrderPreorder() != null) {
					activity.getCurrentOrder().setOrderPreorder(null);
				}
				
				if (activity.getCurrentOrder().getOrderTakeout() != null) {
					activity.getCurrentOrder().setOrderTakeout(null);
				}
				
				String tableId = null;
				
				// The new bucket key follows the same rule used for the previous key.
				if(table.isNoTable() && room != null) {
					tableId = TablesPopupActivity.buildIdForNoTable(room);
				} else if (!table.isNoTable()){
					tableId = table.getId().toString();
				} else {
					// A no-table entry without a room does not update the order map, and
					// setCurrentTable at the end is skipped too.
					return;
				}
				
				Set<Order> orders = activity.getOrderMap().get(tableId);
				
				// A missing bucket is created as a LinkedHashSet, which keeps insertion order and
				// ignores a repeated order; its key always equals tableId.
				if(orders == null) {
					orders = new LinkedHashSet<Order>();
					
					String newOrdersMapKey = null;
					
					if(table.isNoTable() && room != null) {
						newOrdersMapKey = TablesPopupActivity.buildIdForNoTable(room);
					} else {
						newOrdersMapKey = table.getId().toString();
					}
					
					activity.getOrderMap().put(newOrdersMapKey, orders);
				}
				
				orders.add(activity.getCurrentOrder());
			}
		} catch (ArrayIndexOutOfBoundsException exe) {
			//Do nothing
		}
		
		// Reached after a completed reassignment or after the caught exception.
		activity.setCurrentTable(table);
	}
	
	/**
	 * Finds table with given table number
	 * 
	 * @param tableNumber number of searched table
	 * @return table with correct number. If such table doesn't exists returns null.
	 */
	public Table getTableByTableNumber(int tableNumber) {
		// A linear scan returns the first table with that number, so a later table sharing the
		// number is never found.
		for (Table table : tables) {
			if (table.getNumber() == tableNumber) {
				return table;
			}
		}
		
		return null;
	}

	/**
	 * Creates view of given table and register to it onClick and onLongClick listeners.
	 * 
	 * @param table table to display
	 * @param scaleFactor scale factor of canvas 
	 */
	public final void addTableView(Table table, float scaleFactor) {
		// The long-click listener is set only outside occupied-tables mode. The new view is stored
		// in tableViews under its table, replacing any earlier entry for an equal table.
		TableView tableView = new TableView(activity);
		View view = tableView.getView(table, activity.getPage(), scaleFactor);
		TableListener listener = new TableListener(tableView, table);
		view.setOnClickListener(listener);
		
		if(!activity.isOccupiedTables()) {
			view.setOnLongClickListener(listener);
		}
		
		activity.getPage().addView(view);
		tableViews.put(table, tableView);
	}

	/**
	 * Creates quick action for clicked table.
	 * 
	 * @param table clicked table
	 * @param view view to display action at
	 */
	public void createQuickAction(Table table, View view) {
		CreateQuickActionTask createQuickActionTask = new CreateQuickActionTask(activity, view);
		createQuickActionTask.createQuickActionTaskResponse(table);
	}
	
	/**
	 * Returns list of table numbers available in this adapter.
	 * 
	 * @return list of table number
	 */
	public ArrayList<Integer> getTableNumbersList() {
		ArrayList<Integer> tableNumbers = new ArrayList<Integer>();

		for (Table table : this.tables) {
			tableNumbers.add(table.getNumber());
		}

		return tableNumbers;
	}

	/**
	 * Returns number of tables represented by this adapter.
	 * 
	 * @return count of tables
	 */
	public int getCount() {
		return tables.size();
	}

	/**
	 * Refresh view of given table.
	 * 
	 * @param table table to refresh
	 */
	public void refreshTableView(Table table) {
		if (table == null) {
			return;
		}
		
		if (table.isNoTable()) {
			activity.refreshNoTable(table);
			return;
		}
		
		// A placed table gets a rebuilt view: the old row is removed, a new view is made by the
		// two-argument getView, and listeners are attached as in addTableView. Tables without a
		// TableView are ignored.
		TableView tableView = tableViews.get(table);

		if (tableView != null) {
			activity.getPage().removeView(tableView.getRow());
			View refreshedView = tableView.getView(table, activity.getPage());
			TableListener listener = new TableListener(tableView, table);
			refreshedView.setOnClickListener(listener);
			
			if(!activity.isOccupiedTables()) {
				refreshedView.setOnLongClickListener(listener);
			}
			
			activity.getPage().addView(refreshedView);
		}
	}

	/**
	 * Refresh content of given table.
	 * 
	 * @param table table to refresh
	 */
	public void refreshTableViewContent(Table table) {
		if(table == null) {
			return;
		}
		
		if (table.isNoTable()) {
			activity.refreshNoTable(table);
			return;
		}
		
		// Updates the existing view in place, without re-adding it or replacing its listeners.
		TableView tableView = tableViews.get(table);

		if (tableView != null) {
			tableView.refreshView();
		}
	}
	
	/**
	 * Refreshes current view.
	 * 
	 * @param scaleFactor scale factor of canvas
	 */
	public void refreshView(float scaleFactor) {
		// The map and the page are cleared first so that no old views remain. Edit mode then shows
		// every real table; otherwise only tables that are not hidden, should be visible and have
		// coordinates are shown. The page is resized at the end.
		tableViews.clear();
		activity.getPage().removeAllViews();

		for (Table table : this.tables) {
			if (table.isNoTable()){
				activity.refreshNoTable(table);
				continue;
			}
			if (activity.isEdit()){
				addTableView(table, scaleFactor);
				continue;
			}
			if (!table.isHide() && table.shouldBeVisible() && table.hasPositionXY()) {
				addTableView(table, scaleFactor);
			}
		}
		adjustPageSize(scaleFactor);
	}

	/**
	 * Setter for activity field.
	 * 
	 * @param tablesPopupActivity new activity to store
	 */
	public void setActivity(TablesPopupActivity tablesPopupActivity) {
		this.activity = tablesPopupActivity;
	}

	/**
	 * Setter for tables field. 
	 * 
	 * @param tables new list of tables to represent
	 */
	public void setTableList(List<Table> tables) {
		this.tables = tables;
	}
	
	public final String buildKitchenNotes(List<Order> orders) {
		StringBuilder sb = new StringBuilder();
		// Appends "(secondary number) - prepared text" for each order with a note to show, with no
		// separator between entries. Taken orders that are not open are skipped, and nothing is
		// added while the kitchen module is off for the current location. For example, orders 12
		// and 15 give "(12) - A(15) - B".
		boolean moduleEnabled = PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, activity.getApp().getCurrentLocation());
		
		for(Order o : orders) {
			if(o.getProgressStatus() == ProgressStatus.taken 
					&& o.getStatus() != Status.open) {
				continue;
			}
			if(o.isNoteToShow() && moduleEnabled && o.getKitchenUnnotifiedNote().getOrderItem() != null) {
				sb.append("(").append(o.getSecondaryOrderNo())
						.append(")").append(" - ").append(o.getKitchenUnnotifiedNote().getTablePreparedString());
			}
		}
		
		return sb.toString();
	}

	/**
	 * Handles clicks and long clicks on a table view and on its kitchen alert.
	 */
	public class TableListener implements View.OnClickListener, View.OnLongClickListener {

		public final Table table;

		/**
		 * Creating a listener also sets the alert icon's click handler, so each refresh attaches a
		 * new one.
		 */
		public TableListener(TableView tableView, final Table table) {
			this.table = table;
			tableView.getAlert().setOnClickListener(v -> showKitchenAlert(table, v));
		}

		public final void showKitchenAlert(final Table table, View v) {
		    // The alert view's tag is read as the table's order list through an unchecked cast.
		    List<Order> orders = (List<Order>)v.getTag();
		    String tableName = table.getName(activity);
		    TableKitchenAlertDialogFragment dialog = new TableKitchenAlertDialogFragment();
		    Bundle args = new Bundle();
		    args.putString("bundle_table_name", tableName);
		    args.putString("bundle_table_description", buildKitchenNotes(orders));
		    args.putSerializable("bundle_table", table);
		    activity.showDialogFragment(dialog, args);
		}

		@Override
		public void onClick(View v) {
			
			if (activity.isEdit()) {
				activity.setCurrentTable(table);
			} else {
				if(activity.isOccupiedTables()) {
					createQuickAction(table, v);
				} else {
					assignTableToOrder(activity.getSelectedRoom(), table);
				}
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (activity.isEdit()) {
				activity.setCurrentTable(table);
				ExtendedDragShadowBuilder shadowBuilder = new ExtendedDragShadowBuilder(v);
				// The dragged view itself travels as the drag's local state, and returning true
				// consumes the long press in both branches.
				v.startDrag(ClipData.newPlainText("tekst", "przenies"), shadowBuilder, v, 0);
			} else {
				createQuickAction(table, v);
			}

			return true;
		}

	}

	public class ExtendedDragShadowBuilder extends View.DragShadowBuilder {

		public ExtendedDragShadowBuilder(View v) {
			super(v);
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			// The shadow is drawn at the activity's scale factor and sized with that same factor,
			// with the touch point at its centre. For example, a 100x60 view at scale 1.5 gives a
			// 150x90 shadow held at 75,45.
			canvas.scale(activity.getScaleFactor(), activity.getScaleFactor());
			getView().draw(canvas);
		}

		@Override
		public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
			shadowSize.x = (int) (getView().getWidth() * activity.getScaleFactor());
			shadowSize.y = (int) (getView().getHeight() * activity.getScaleFactor());
			shadowTouchPoint.x = shadowSize.x / 2;
			shadowTouchPoint.y = shadowSize.y / 2;
		}


	}
}
