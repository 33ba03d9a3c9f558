/*
 * Loads open orders for one table that are not tied to a reservation and not rejected, newest
 * first, and delivers them to a listener on the main thread. subscribe stores the listener, sets
 * active and starts the thread, so an instance runs once. unsubscribe only suppresses delivery.
 */
package org.velterix.galmelor.tasks.booking;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.welroria.generated.OrderTableWelroRia;

public class GetOrdersTask extends Thread implements Subscriber<GetOrdersTask.OnGetOrdersTaskTaskListener> {

    public final static String LOG_TAG = GetOrdersTask.class.getSimpleName();
    public final AtomicBoolean active = new AtomicBoolean();
    public final Table table;
    public final Room room;
    public final Handler handler;

    public OnGetOrdersTaskTaskListener listener;

    public GetOrdersTask(Room room, Table table) {
        this.table = table;
        this.room = room;
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void deliverOrders(List<Order> orders) {
        if(active.get()) {
            listener.onOrdersLoaded(orders);
        }
    }

    private void postOrders(final List<Order> orders) {
        // Nothing is posted once unsubscribed, and deliverOrders checks again in case unsubscribe
        // comes after the post.
        if(active.get()) {
            handler.post(() -> deliverOrders(orders));
        }
    }

    @Override
    public void run() {
        long start = System.nanoTime();
        PBLUtils.setThreadName(this);
        StringBuilder builder = new StringBuilder();
        // Orders must be open and active, have no reservation link, and have a progress status
        // other than rejected.
        builder.append("status").append(" ='").append(Status.open).append("' AND ");
        builder.append("active").append(" =1").append(" AND ");
        builder.append("order_reservation_id").append(" is null").append(" AND ");
        builder.append("progress_status").append(" != '" + ProgressStatus.rejected).append("'");

        // A null table or the no-table marker selects orders with table number 0 rather than
        // dropping the table condition.
        if (table != null && !table.isNoTable()) {
            builder.append(" AND ").append("table_no").append(" = ").append(table.getNumber());
        } else {
            builder.append(" AND ").append("table_no").append(" = 0");
        }

        // The room condition is added only for a real room; otherwise orders from all rooms match.
        if (room != null && !room.isNoRoom()) {
            builder.append(" AND ").append("room_id").append(" = '").append(room.getId().toString()).append("'");
        }

        // At most 200 orders are fetched from offset 0, so older ones beyond that are not
        // delivered.
        List<Order> orders = OrderTableWelroRia.getOrdersForReservation(builder.toString(), "created_at DESC", 200, 0);
        postOrders(orders);
        Log.i(LOG_TAG, "" + (System.nanoTime() - start) );
    }

    @Override
    public void unsubscribe() {
        active.set(false);
    }

    @Override
    public void subscribe(OnGetOrdersTaskTaskListener listener) {
        this.listener = listener;
        active.set(true);
        start();
    }

    public interface OnGetOrdersTaskTaskListener {
        void onOrdersLoaded(List<Order> orders);
    }
}
