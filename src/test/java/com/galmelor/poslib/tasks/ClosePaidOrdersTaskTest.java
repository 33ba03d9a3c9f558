package com.galmelor.poslib.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Closing the paid orders, as the kitchen and open-order screens do it: the kitchen timer of each
 * paid order stops (its time in the kitchen capped at six hours), paid orders become taken and wait
 * to be pushed, and other orders stay as they are.
 */
@RunWith(RobolectricTestRunner.class)
public class ClosePaidOrdersTaskTest {

    @After
    public void tearDown() {
        BistroDatabaseHelper.release();
    }

    private static Order order(Status status, Target target, Date kitchenStartedAt) {
        Order order = new Order(UUID.randomUUID());
        order.setTerminalShortId("T1");
        order.setStatus(status);
        order.setTarget(target);
        order.setProgressStatus(ProgressStatus.in_progress);
        order.setKitchenStartedAt(kitchenStartedAt);
        order.setActive(true);
        order.setSynced(true);
        order.setCreatedAt(kitchenStartedAt);
        order.setUpdatedAt(kitchenStartedAt);
        PBLDbUtils.persistOrder(order, kitchenStartedAt, true);
        return order;
    }

    @Test
    public void paidOrdersLeaveTheKitchenAndAreTaken() throws Exception {
        POSlibApp app = (POSlibApp) RuntimeEnvironment.getApplication();
        BistroDatabaseHelper.getInstance(app);
        long now = PBLDateUtils.getDate().getTime();
        Order longInKitchen = order(Status.paid, Target.takeout, new Date(now - 10 * 3600_000L));
        Order justPaid = order(Status.paid, Target.takeout, new Date(now - 90_000L));
        Order open = order(Status.open, Target.takeout, new Date(now - 90_000L));
        Order delivery = order(Status.paid, Target.delivery, new Date(now - 90_000L));

        List<Integer> closed = new ArrayList<>();
        ClosePaidOrdersTask task = new ClosePaidOrdersTask(null, null, null,
                EnumSet.noneOf(ClosePaidOrdersTask.ClosePaidOrdersOptions.class), app);
        task.subscribe(closed::add);
        task.join(30000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(2), closed);
        Order capped = PBLDbUtils.getOrder(longInKitchen.getId());
        assertEquals(6 * 3600L, capped.getDurationKitchen());
        assertNotNull(capped.getKitchenLastStoppedAt());
        assertEquals(ProgressStatus.taken, capped.getProgressStatus());
        assertFalse(capped.isSynced());
        long seconds = PBLDbUtils.getOrder(justPaid.getId()).getDurationKitchen();
        assertEquals(90.0, seconds, 5.0);

        // Open orders, and delivery orders without the withDelivery option, keep running.
        for (Order untouched : new Order[]{open, delivery}) {
            Order read = PBLDbUtils.getOrder(untouched.getId());
            assertEquals(ProgressStatus.in_progress, read.getProgressStatus());
            assertNull(read.getKitchenLastStoppedAt());
        }
    }

    /** The "no room" filter closes the paid orders without a room, and leaves those in a room. */
    @Test
    public void noRoomFilterClosesOnlyOrdersWithoutARoom() throws Exception {
        POSlibApp app = (POSlibApp) RuntimeEnvironment.getApplication();
        BistroDatabaseHelper.getInstance(app);
        Date paidAt = new Date(PBLDateUtils.getDate().getTime() - 90_000L);
        Order inRoom = order(Status.paid, Target.in_restaurant, paidAt);
        inRoom.setRoom(new Room(UUID.randomUUID()));
        PBLDbUtils.persistOrder(inRoom, paidAt, true);
        Order noRoom = order(Status.paid, Target.in_restaurant, paidAt);

        List<Integer> closed = new ArrayList<>();
        ClosePaidOrdersTask task = new ClosePaidOrdersTask(null, List.of(Room.noRoomInstance(app)), null,
                EnumSet.noneOf(ClosePaidOrdersTask.ClosePaidOrdersOptions.class), app);
        task.subscribe(closed::add);
        task.join(30000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(1), closed);
        assertEquals(ProgressStatus.taken, PBLDbUtils.getOrder(noRoom.getId()).getProgressStatus());
        assertEquals(ProgressStatus.in_progress, PBLDbUtils.getOrder(inRoom.getId()).getProgressStatus());
    }
}
