package org.velterix.galmelor.adapters.kitchen;

import static org.junit.Assert.assertTrue;

import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;

/**
 * A reported order change goes through the application's kitchen queue to a kitchen screen's
 * handler, which appends the order to the kitchen page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class KitchenBroadcastReceiverTest {

    private final BlockingQueue<String> pageCalls = new LinkedBlockingQueue<>();
    private KitchenOrdersHandler handler;

    private final KitchenServerWebInterface page = new KitchenServerWebInterface() {
        @Override
        public void setFinished(int activeCount, int completedCount) {
            handler.checkOrderSize(activeCount, completedCount);
        }

        @Override
        public boolean refreshBean(String callName, UUID source) {
            pageCalls.add(callName);
            return true;
        }

        @Override
        public void refreshPage() {
        }

        @Override
        public KitchenType getKitchenType() {
            return null;
        }

        @Override
        public AbstractHandler getKitchenHandler() {
            return null;
        }
    };

    @After
    public void tearDown() {
        BistroDatabaseHelper.release();
    }

    @Test
    public void aReportedOrderChangeReachesTheKitchenPage() throws Exception {
        GalmelorApplication app = (GalmelorApplication) RuntimeEnvironment.getApplication();
        BistroDatabaseHelper.getInstance(app);
        app.setCurrentLocation(new Location(UUID.randomUUID()));
        KitchenType kitchenType = new KitchenType();
        KitchenServerHTMLConfig html = new KitchenServerHTMLConfig(kitchenType, app);
        handler = new KitchenOrdersHandler(app, page, kitchenType, html, html.getHandler());
        app.getKitchenBroadcastReceiver().register(handler);

        Order order = new Order(UUID.randomUUID());
        order.setTerminalShortId("T1");
        order.setStatus(Status.open);
        order.setActive(true);
        order.setTarget(Target.takeout);
        order.setProgressStatus(ProgressStatus.in_progress);
        order.setCreatedAt(new Date(1_700_000_000_000L));
        OrderItem soup = new OrderItem(UUID.randomUUID());
        soup.setOrder(order);
        soup.setActive(true);
        soup.setQuantity(1);
        soup.setItemName("Soup");
        soup.setItemSizeName("Normalny");
        soup.setCreatedAt(order.getCreatedAt());
        soup.setPlace(PlaceType.hot_kitchen);
        soup.setProgressStatus(ProgressStatus.in_progress);
        order.addOrderItem(soup);
        PBLDbUtils.persistOrder(order, order.getCreatedAt());

        app.orderChanged(order.getId(), null);

        String call = pageCalls.poll(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(call), call != null && call.startsWith("appendOrder('" + order.getId() + "'")
                && call.contains("1x Soup"));

        // the page takes the order, then completes its only item: the order leaves the page
        KitchenWebInterface web = new KitchenWebInterface(app, page);
        web.setOrdersSize(1, 1);
        web.actionOrderItem("[\"" + soup.getId() + "\"]", "completed", "completed");
        call = pageCalls.poll(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(call), call != null && call.startsWith("removeOrderById('" + order.getId() + "'"));
        app.getKitchenBroadcastReceiver().unregister(handler);
    }
}
