package org.velterix.galmelor.adapters.kitchen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;
import org.welroria.generated.OrderItemTableWelroRia;

/**
 * The kitchen page marks items done: each item moves on by itself, and the order follows only once
 * all of its active items have; the page's order counts reach its kitchen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class KitchenWebInterfaceTest {

    private final int[] reportedCounts = new int[2];

    private final KitchenServerWebInterface kitchen = new KitchenServerWebInterface() {
        @Override
        public void setFinished(int activeCount, int completedCount) {
            reportedCounts[0] = activeCount;
            reportedCounts[1] = completedCount;
        }

        @Override
        public boolean refreshBean(String callName, UUID orderId) {
            return false;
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

    private static OrderItem line(Order order) {
        OrderItem line = new OrderItem(UUID.randomUUID());
        line.setOrder(order);
        line.setActive(true);
        line.setQuantity(1);
        line.setCreatedAt(order.getCreatedAt());
        line.setProgressStatus(ProgressStatus.in_progress);
        line.setPlaceType(PlaceType.hot_kitchen);
        order.addOrderItem(line);
        return line;
    }

    @Test
    public void itemsMoveOnAndTheOrderFollowsWhenAllHave() {
        GalmelorApplication app = (GalmelorApplication) RuntimeEnvironment.getApplication();
        BistroDatabaseHelper.getInstance(app);
        Order order = new Order(UUID.randomUUID());
        order.setTerminalShortId("T1");
        order.setStatus(Status.open);
        order.setActive(true);
        order.setProgressStatus(ProgressStatus.in_progress);
        order.setCreatedAt(new Date(1_700_000_000_000L));
        OrderItem soup = line(order);
        OrderItem steak = line(order);
        PBLDbUtils.persistOrder(order, order.getCreatedAt());
        KitchenWebInterface web = new KitchenWebInterface(app, kitchen);

        web.actionOrderItem(new String[]{soup.getId().toString()}, "completed", "completed", (UUID) null);
        assertEquals(ProgressStatus.completed, OrderItemTableWelroRia.getOrderItem(soup.getId()).getProgressStatus());
        assertEquals(ProgressStatus.in_progress, OrderItemTableWelroRia.getOrderItem(steak.getId()).getProgressStatus());
        assertEquals(ProgressStatus.in_progress, PBLDbUtils.getOrder(order.getId()).getProgressStatus());

        web.actionOrderItem("[\"" + steak.getId() + "\"]", "completed", "completed");
        assertEquals(ProgressStatus.completed, OrderItemTableWelroRia.getOrderItem(steak.getId()).getProgressStatus());
        assertEquals(ProgressStatus.completed, PBLDbUtils.getOrder(order.getId()).getProgressStatus());

        web.setOrdersSize(4, 1);
        assertArrayEquals(new int[]{4, 1}, reportedCounts);
    }

    /** A new kitchen set to take every room, then set back (the kitchen role screen's switch), checks its rooms again. */
    @Test
    public void aKitchenSetBackFromEveryRoomChecksItsRoomsAgain() {
        KitchenType kitchenType = new KitchenType();
        kitchenType.setIgnoreCheckTable(true);
        kitchenType.setIgnoreCheckTable(false);
        assertFalse(kitchenType.isIgnoreCheckTable());
    }
}
