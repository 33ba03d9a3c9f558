package com.galmelor.poslib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.MatrixCursor;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.NotificationState;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.Target;

import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;
import org.welroria.WelroRiaDatabaseHelper;

/**
 * The notification state the chat button shows (from the unread notifications of the cashier),
 * what the printers are told when an order is sent, and the rules the printers, the client lists and the menu rest on: client info, the NIP check,
 * the hex hashes, discount values and whether an ingredient group can be filled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class PBLUtilsTest {

    private POSlibApp app;
    private final User anna = new User(UUID.randomUUID());
    private final User bob = new User(UUID.randomUUID());
    private final NotificationState[] shown = new NotificationState[1];

    @Before
    public void setUp() {
        app = (POSlibApp) RuntimeEnvironment.getApplication();
        BistroDatabaseHelper.getInstance(app);
        app.setNotificationState(NotificationState.none);
        app.setOnNotificationChangeState((state, withInfo) -> shown[0] = state);
    }

    @After
    public void tearDown() {
        BistroDatabaseHelper.release();
    }

    private static void insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("created_at", 1_000L);
        values.put("updated_at", 1_000L);
        values.put("active", 1);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            if (value instanceof Number) {
                values.put((String) columnsAndValues[i], ((Number) value).longValue());
            } else {
                values.put((String) columnsAndValues[i], value.toString());
            }
        }
        WelroRiaDatabaseHelper.getDB().insertOrThrow(table, null, values);
    }

    @Test
    public void stateForUserComesFromWhatTheyHaveNotRead() {
        PBLUtils.checkNotificationStateForUser(app, anna, false);
        assertEquals(NotificationState.none, shown[0]);

        // Bob writes to everybody: new for Anna, but not hers.
        insert("user_notifications", "notification_type", "chat", "channel", "messages", "sender_user_id", bob.getId(), "created_at", 2_000L);
        PBLUtils.checkNotificationStateForUser(app, anna, true);
        assertEquals(NotificationState.others, shown[0]);
        assertEquals(NotificationState.others, app.getNotificationState());

        // Anna read the channel after it, and her own message and a private chat of others count for nothing.
        insert("user_notification_timestamps", "user_id", anna.getId(), "channel", "messages", "read_at", 3_000L);
        insert("user_notifications", "notification_type", "chat", "channel", "messages", "sender_user_id", anna.getId(), "created_at", 4_000L);
        insert("user_notifications", "notification_type", "chat", "channel", "user_" + bob.getId() + "_" + UUID.randomUUID(), "sender_user_id", bob.getId(), "created_at", 4_000L);
        PBLUtils.checkNotificationStateForUser(app, anna, false);
        assertEquals(NotificationState.none, shown[0]);

        // An online order addressed to her is hers.
        insert("user_notifications", "notification_type", "public_api", "channel", "online_notifications", "receiver_user_id", anna.getId(), "created_at", 5_000L);
        PBLUtils.checkNotificationStateForUser(app, anna, false);
        assertEquals(NotificationState.yours, shown[0]);
        // For Bob only Anna's message is new; the order is not his.
        PBLUtils.checkNotificationStateForUser(app, bob, false);
        assertEquals(NotificationState.others, shown[0]);
    }

    @Test
    public void kitchenIsToldWhenTheOrderGoesToItOrItemsWereWithdrawn() {
        Order order = new Order(UUID.randomUUID());
        order.setTarget(Target.in_restaurant);
        OrderItem coffee = new OrderItem();
        coffee.setActive(true);
        coffee.setPlaceType(PlaceType.none);
        order.addOrderItem(coffee);

        PBLUtils.getNotifyKitchenRunnable(order, false, true, false, app).run();
        assertNull(shadowOf(app).getNextStartedService());

        PBLUtils.getNotifyKitchenRunnable(order, true, true, false, app).run();
        assertEquals("org.velterix.galmelor.printer.NOTIFY_KITCHEN", shadowOf(app).getNextStartedService().getAction());
        assertNull(shadowOf(app).getNextStartedService());

        coffee.setPlaceType(PlaceType.hot_kitchen);
        PBLUtils.getNotifyKitchenRunnable(order, false, true, true, app).run();
        assertEquals("org.velterix.galmelor.printer.NOTIFY_KITCHEN", shadowOf(app).getNextStartedService().getAction());
        assertEquals("org.velterix.galmelor.printer.PRINT_SHORT_NO", shadowOf(app).getNextStartedService().getAction());
    }

    private static UserNotification chat(String channel, User sender, User receiver) {
        UserNotification notification = new UserNotification();
        notification.setType(UserNotification.UserAlertType.chat);
        notification.setChannel(channel);
        notification.setSenderUser(sender);
        notification.setReceiverUserId(receiver != null ? receiver.getId() : null);
        return notification;
    }

    @Test
    public void newNotificationRaisesTheCashiersStateOnly() {
        app.setCurrentCashier(anna);
        assertEquals(NotificationState.none, PBLUtils.checkNotificationState(app, chat("messages", anna, null)));
        assertEquals(NotificationState.none, PBLUtils.checkNotificationState(app, chat("messages", bob, bob)));
        assertEquals(NotificationState.others, PBLUtils.checkNotificationState(app, chat("messages", bob, null)));
        String annaAndBob = "user_" + anna.getId() + "_" + bob.getId();
        assertEquals(NotificationState.yours, PBLUtils.checkNotificationState(app, chat(annaAndBob, bob, null)));

        app.setNotificationState(NotificationState.yours);
        assertEquals(NotificationState.yours, PBLUtils.checkNotificationState(app, chat("messages", bob, null)));
    }

    @Test
    public void clientInfoIsNameAndPhone() {
        OrderClient orderClient = new OrderClient();
        assertNull(PBLUtils.getClientInfo(orderClient, app));
        assertNull(PBLUtils.getClientInfo(null, app));

        orderClient.setName(" Anna Nowak ");
        assertEquals("Anna Nowak", PBLUtils.getClientInfo(orderClient, app));

        Client client = new Client();
        client.setPhone("500600700");
        orderClient.setClient(client);
        assertEquals("Anna Nowak, 500600700", PBLUtils.getClientInfo(orderClient, app));

        orderClient.setPhone("111222333");
        assertEquals("Anna Nowak, 111222333", PBLUtils.getClientInfo(orderClient, app));
    }

    @Test
    public void idOfTheRowAtAPosition() {
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name", "id"});
        cursor.addRow(new Object[]{1, "Soup", first.toString()});
        cursor.addRow(new Object[]{2, "Tea", second.toString()});
        assertEquals(second, PBLUtils.findId(cursor, 1));
        assertEquals(first, PBLUtils.findId(cursor, 0));
        assertNull(PBLUtils.findId(cursor, 2));
    }

    @Test
    public void nipChecksum() {
        assertTrue(PBLUtils.checkNipCorrectness("1111111111"));
        assertTrue(PBLUtils.checkNipCorrectness("111-111-11-11"));
        assertFalse(PBLUtils.checkNipCorrectness("1111111112"));
        // The weighted sum of 123456789 leaves 10: no check digit fits.
        assertFalse(PBLUtils.checkNipCorrectness("1234567890"));
        assertFalse(PBLUtils.checkNipCorrectness("111111111"));
        assertFalse(PBLUtils.checkNipCorrectness(null));
    }

    @Test
    public void hashesKeepTheirLeadingZeros() {
        // the SHA-256 digest of "order 7" and the MD5 digest of "order 0" start with a zero digit
        assertEquals("0fc89f8ae19394b48debd6353bb9ad3393f3bc791931519f19d176a7e5513ebc", PBLStringUtils.hashSHA256("order 7"));
        assertEquals("015833d8556b750aa71af6ac0cc7781b", PBLStringUtils.hashMD5("order 0"));
    }

    private static Discount discount(Discount.CalcBase base, Double percent, Double amount) {
        Discount discount = new Discount();
        discount.setCalculationsBase(base);
        discount.setPercent(percent);
        discount.setAmount(amount);
        return discount;
    }

    @Test
    public void discountValueTakenOffAPrice() {
        assertEquals(2.0, PBLUtils.getDiscountValue(20.0, discount(Discount.CalcBase.percent, 10.0, null)), 0.001);
        assertEquals(3.0, PBLUtils.getDiscountValue(20.0, discount(Discount.CalcBase.amount, null, 3.0)), 0.001);
        assertEquals(5.0, PBLUtils.getDiscountValue(20.0, discount(Discount.CalcBase.target, null, 15.0)), 0.001);
        assertEquals(0.0, PBLUtils.getDiscountValue(10.0, discount(Discount.CalcBase.target, null, 15.0)), 0.001);
        assertEquals(-3.0, PBLUtils.getDiscountValue(20.0, discount(Discount.CalcBase.amount_increase, null, 3.0)), 0.001);
        assertEquals(-2.0, PBLUtils.getDiscountValue(20.0, discount(Discount.CalcBase.percent_increase, 10.0, null)), 0.001);
    }

    @Test
    public void groupIsCorrectWhenItsOptionsCanReachTheMinimum() {
        IngredientGroupsItem group = new IngredientGroupsItem();
        group.setMinIngredientsCount(5);
        group.setMaxSingleIngredientsCount(2);
        assertFalse(PBLUtils.isCorrectGroup(group, Arrays.asList(new Ingredient[2])));
        assertTrue(PBLUtils.isCorrectGroup(group, Arrays.asList(new Ingredient[3])));
        group.setMaxSingleIngredientsCount(null);
        assertTrue(PBLUtils.isCorrectGroup(group, Arrays.asList(new Ingredient[2])));
    }
}
