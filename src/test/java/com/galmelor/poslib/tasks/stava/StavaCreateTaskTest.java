package com.galmelor.poslib.tasks.stava;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.StavaAddressResponseCode;
import com.galmelor.poslib.enums.StavaResponseCode;
import com.galmelor.poslib.interfaces.stava.OnStavaCreateRequest;
import com.galmelor.poslib.utils.integrations.StavaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sending a delivery order to Stava, as the delivery screens do: an order that can't be delivered yet
 * never reaches Stava, and the screen is told on the main thread what is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class StavaCreateTaskTest {

    @After
    public void tearDown() {
        BistroDatabaseHelper.release();
    }

    /**
     * What the delivery screen hears from one task.
     */
    public static class Screen implements OnStavaCreateRequest {
        public final List<Object> heard = new ArrayList<>();

        @Override
        public void onStavaCreated() {
            heard.add("created");
        }

        @Override
        public void onStavaCreateError(String error) {
            heard.add("error");
        }

        @Override
        public void onStavaResponseCode(StavaResponseCode responseCode) {
            heard.add(responseCode);
        }

        @Override
        public void onStavaResponseCodes(List<StavaAddressResponseCode> responseCodes) {
            heard.add(responseCodes);
        }
    }

    private static List<Object> send(POSlibApp app, Order order) throws InterruptedException {
        Screen screen = new Screen();
        StavaCreateTask task = new StavaCreateTask(app, order, 1, StavaUtils.PaymentType.cash);
        task.subscribe(screen);
        task.join(30000);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.heard;
    }

    private static Order orderWithLine() {
        Order order = new Order(UUID.randomUUID());
        OrderItem line = new OrderItem(UUID.randomUUID());
        line.setOrder(order);
        line.setQuantity(1);
        line.setActive(true);
        order.addOrderItem(line);
        return order;
    }

    private static OrderClient recipient(String name, String city, String street, String building, String phone) {
        OrderClient recipient = new OrderClient(UUID.randomUUID());
        recipient.setName(name);
        recipient.setCity(city);
        recipient.setStreet(street);
        recipient.setBuildingNumber(building);
        recipient.setPhone(phone);
        return recipient;
    }

    @Test
    public void anOrderNotReadyForDeliveryIsNotSent() throws Exception {
        POSlibApp app = (POSlibApp) RuntimeEnvironment.getApplication();
        BistroDatabaseHelper.getInstance(app);

        assertEquals(List.of(StavaResponseCode.noItems), send(app, new Order(UUID.randomUUID())));

        Order noRecipient = orderWithLine();
        assertEquals(List.of(StavaResponseCode.recipient), send(app, noRecipient));

        Order noAddress = orderWithLine();
        noAddress.setOrderRecipient(recipient("Anna", "Kraków", " ", "12", null));
        assertEquals(List.of(List.of(StavaAddressResponseCode.street, StavaAddressResponseCode.phone)), send(app, noAddress));

        // a full address still needs its coordinates before a courier can be ordered
        Order notLocated = orderWithLine();
        notLocated.setOrderRecipient(recipient("Anna", "Kraków", "Długa", "12", "600100200"));
        assertEquals(List.of(StavaResponseCode.coordinates), send(app, notLocated));
    }
}
