package org.velterix.galmelor.fragments.clientdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.utils.CFDInfoContainer;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.ClientDisplayActivity;

/**
 * The customer display as the POS drives it (ClientDisplayHelper.showEvent on the customer display
 * screen): a picked item is shown beside the order, and the order view then shows the logo, with
 * the loyalty card note only when a card was added.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class ClientDisplayScreenTest {

    private static CFDInfoContainer event(CFDEvent type, Order order, Item item) {
        return new CFDInfoContainer(type, order, item, null, 0, null, 0, null, 0, -1);
    }

    @Test
    public void pickedItemThenOrderWithLoyaltyCard() {
        ClientDisplayActivity activity = Robolectric.buildActivity(ClientDisplayActivity.class).setup().get();
        Order order = new Order(UUID.randomUUID());
        Item item = new Item(UUID.randomUUID());
        item.setName("Tomato soup");
        item.setDescription("With basil");

        activity.helper.showEvent(event(CFDEvent.item_show, order, item), "T1");
        Fragment right = activity.getSupportFragmentManager().findFragmentById(R.id.right_frame);
        assertTrue(right instanceof ClientDisplayItemDetailsFragment);
        View view = right.requireView();
        assertEquals("Tomato soup", ((TextView) view.findViewById(R.id.item_name)).getText().toString());
        assertEquals("With basil", ((TextView) view.findViewById(R.id.item_description)).getText().toString());

        activity.helper.showEvent(event(CFDEvent.order_show, order, null), "T1");
        right = activity.getSupportFragmentManager().findFragmentById(R.id.right_frame);
        assertTrue(right instanceof ClientDisplayLogoFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ClientDisplayItemDetailsFragment.class.getSimpleName()));
        assertEquals(View.GONE, right.requireView().findViewById(R.id.loyalty_card).getVisibility());

        OrderClient client = new OrderClient(UUID.randomUUID());
        client.setCard(new LoyaltyCard(UUID.randomUUID()));
        order.setOrderClient(client);
        activity.helper.showEvent(event(CFDEvent.card_added, order, null), "T1");
        right = activity.getSupportFragmentManager().findFragmentById(R.id.right_frame);
        assertEquals(View.VISIBLE, right.requireView().findViewById(R.id.loyalty_card).getVisibility());
    }
}
