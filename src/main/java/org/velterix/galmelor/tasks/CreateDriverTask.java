/*
 * Creates a driver task for a delivery when run, using the user's current delivery for the current
 * location and date. Nothing happens unless the user, order client and status are all set; the
 * order may be null and is passed through as it is.
 */
package org.velterix.galmelor.tasks;

import com.galmelor.poslib.db.beans.Delivery;
import com.galmelor.poslib.db.beans.DriverTask;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.DriverTaskStatus;
import com.galmelor.poslib.utils.PBLDateUtils;

import org.velterix.galmelor.GalmelorApplication;

public class CreateDriverTask implements Runnable {
  public final GalmelorApplication app;

  public final User user;
  public final Order order;
  public final DriverTaskStatus status;
  public final OrderClient orderClient;

  public CreateDriverTask(GalmelorApplication app, User user, OrderClient orderClient,
      Order order, DriverTaskStatus status) {
    this.user = user;
    this.order = order;
    this.app = app;
    this.status = status;
    this.orderClient = orderClient;
  }

  @Override
  public void run() {
    if (user != null && orderClient != null && status != null) {
      final Delivery delivery =
          Delivery.getCurrentDelivery(user, app.getCurrentLocation(), PBLDateUtils.getDate());
      // The new task is tagged with this terminal's short id.
      DriverTask.makeTaskForDeliveryOnly(app.getTerminalShortId(),
          status, user, delivery, orderClient, order);
    }
  }
}
