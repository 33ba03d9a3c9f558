/*
 * Builds, on a background thread, the grouped choices of what a scanned code can be assigned to,
 * and hands the map to the listener from that same thread. Objects already carrying the code come
 * first, then the terminal's user roles, then fixed buttons for orders, clients, items and tables.
 * The order, client and table groups are present only when their module is enabled for the current
 * location. subscribe sets active and starts the thread; unsubscribe only stops the final
 * callback.
 */
package org.velterix.galmelor.tasks;

import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.enums.CodeAssignType;
import com.galmelor.poslib.interfaces.CodeAssign;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.OnCodeContainerListener;
import org.velterix.galmelor.utils.helpers.CodeAssignButton;

public class CodeAssignTask extends Thread implements Subscriber<OnCodeContainerListener> {

  public final Order order;
  public final GalmelorApplication app;
  public OnCodeContainerListener listener;
  public final AtomicBoolean active = new AtomicBoolean();
  public final String code;

  public CodeAssignTask(String code, Order order, GalmelorApplication app) {
    this.code = code;
    this.order = order;
    this.app = app;
  }

  @Override
  public void run() {
    // LinkedHashMap keeps insertion order, so the listener sees the groups in the order they are
    // put in below.
    final Map<CodeAssignType, List<CodeAssign>> codeAssignMap = new LinkedHashMap<>();

    final List<CodeAssign> codeAssigns = PBLDbUtils.getAssignedObject(code);

    // The given order is added when it holds the same code but is not among the stored matches. A
    // null order is skipped; with a non-null order, a null code throws here.
    if (order != null && code.equals(order.getCode()) && !codeAssigns.contains(order)) {
      codeAssigns.add(order);
    }

    // When nothing matches, the relation group is left out entirely rather than put in as an empty
    // list.
    if (!codeAssigns.isEmpty()) {
      codeAssignMap.put(CodeAssignType.relation_assigned, codeAssigns);
    }

    final List<UserRoles> userRolesList = app.getUsersRolesForTerminal();
    for (UserRoles userRoles : userRolesList) {
      User user = userRoles.getUser();
      // Each role's user is refreshed from storage before the list is handed over.
      user.refresh();
    }

    // The user role group is put in even when the list is empty, unlike the relation group.
    codeAssignMap.put(CodeAssignType.user_role, new ArrayList<CodeAssign>(userRolesList));

    if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, app.getCurrentLocation())) {
      final List<CodeAssign> orderCAList = new ArrayList<>();
      orderCAList.add(
          new CodeAssignButton("orders", "barcode", CodeAssignType.order_assign));
      orderCAList.add(new CodeAssignButton("orders", "barcode",
          CodeAssignType.open_order_assign));
      codeAssignMap.put(CodeAssignType.order, orderCAList);
    }

    if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.loyalty_cards, app.getCurrentLocation())) {
      final List<CodeAssign> clientCodeAssignList = new ArrayList<>();
      clientCodeAssignList.add(new CodeAssignButton("loyalty_cards", "number",
          CodeAssignType.client_loyalty_card));
      codeAssignMap.put(CodeAssignType.client, clientCodeAssignList);
    }

    final List<CodeAssign> itemsList = new ArrayList<>();
    itemsList
        .add(new CodeAssignButton("items", "barcode", CodeAssignType.item_assign));
    itemsList.add(new CodeAssignButton("items", "barcode",
        CodeAssignType.time_item_assign));

    codeAssignMap.put(CodeAssignType.item, itemsList);

    if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, app.getCurrentLocation())) {
      final List<CodeAssign> tableCodeAssignList = new ArrayList<>();
      tableCodeAssignList.add(new CodeAssignButton("tables",
          "beacon_id", CodeAssignType.table_assign));
      codeAssignMap.put(CodeAssignType.table, tableCodeAssignList);
    }

    if (active.get()) listener.onSuccess(codeAssignMap);
  }

  @Override
  public void unsubscribe() {
    active.set(false);
  }

  @Override
  public void subscribe(OnCodeContainerListener listener) {
    this.listener = listener;
    active.set(true);
    start();
  }
}
