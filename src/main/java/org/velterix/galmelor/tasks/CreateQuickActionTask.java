/*
 * Builds the popup that lists a selected table's orders and passes it, with the view it belongs
 * to, back to the tables activity. createQuickActionTaskResponse runs on the calling thread. It
 * looks up the table's orders, adds one action item per order with the current order marked,
 * attaches one listener for clicks and dismissal, and calls onQuickActionCreated.
 */
package org.velterix.galmelor.tasks;

import android.view.View;

import com.net.londatiga.android.ActionItem;
import com.net.londatiga.android.QuickAction;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Table;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.velterix.galmelor.activities.orderactivities.terminal.TablesPopupActivity;
import org.velterix.galmelor.adapters.tables.QuickActionListener;

public class CreateQuickActionTask implements Constants {
  public final TablesPopupActivity activity;
  public final View view;

  public static class CreateQuickActionTaskResponse {
    public QuickAction quickAction;
    public View view;

    public CreateQuickActionTaskResponse(QuickAction quickAction, View view) {
      this.quickAction = quickAction;
      this.view = view;
    }
  }

  public CreateQuickActionTask(TablesPopupActivity activity, View view) {
    this.activity = activity;
    this.view = view;
  }

  /**
   * Null orders are skipped without advancing the index, so item ids stay contiguous. At most 51
   * orders, at indices 0 to 50, get items. When a 52nd non-null order appears, one disabled item
   * with no title or order is added instead and the loop stops.
   */
  public final void addOrderItems(QuickAction quickAction, Set<Order> orders) {
    ArrayList<ActionItem> actions = new ArrayList<ActionItem>();

    int i = 0;
    for (Order order : orders) {
      if (order == null) continue;
      if (i > 50) {
        actions.add(i, new ActionItem(i, null, null, false));
        actions.get(i).setOnClickListenerEnabled(false);
        actions.get(i).setSticky(false);
        quickAction.addActionItem(actions.get(i));
        break;
      }

      if (order.equals(activity.getCurrentOrder())) {
        actions.add(i, new ActionItem(i, order.getTransactionId(activity), order, true));
      } else {
        actions.add(i, new ActionItem(i, order.getTransactionId(activity), order, false));
      }

      actions.get(i).setSticky(false);
      quickAction.addActionItem(actions.get(i++));
    }
  }

  public final QuickAction createQuickAction(Table selectedTable) {
    final QuickAction quickAction = new QuickAction(activity, 1);
    final QuickActionListener listener = new QuickActionListener(activity);
    // A "no table" entry in a selected room is keyed by an id built from the room. Otherwise the
    // table's id is the key, including a no-table entry when no room is selected.
    final Set<Order> orders = activity.getOrderMap().get(selectedTable.isNoTable() &&
        activity.getSelectedRoom() != null ?
        TablesPopupActivity.buildIdForNoTable(activity.getSelectedRoom()) :
        selectedTable.getId().toString());

    // A table with no entry gets a popup with no items rather than an error.
    if (orders != null) {
      addOrderItems(quickAction, orders);
    } else {
      addOrderItems(quickAction, new LinkedHashSet<Order>());
    }
    quickAction.setOnActionItemClickListener(listener);
    quickAction.setOnDismissListener(listener);
    return quickAction;
  }

  public void createQuickActionTaskResponse(Table selectedTable) {
    final QuickAction quickAction = createQuickAction(selectedTable);
    final CreateQuickActionTaskResponse response =
        new CreateQuickActionTaskResponse(quickAction, view);
    activity.onQuickActionCreated(response);
  }
}
