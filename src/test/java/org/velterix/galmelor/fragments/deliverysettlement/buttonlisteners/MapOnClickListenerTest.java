package org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.OrderClient;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.activities.SettingsActivity;

/**
 * The map button of a delivery: it opens the route from the restaurant to the recipient in a maps
 * app (a chooser when Google Maps is missing), and opens nothing for a recipient without address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class MapOnClickListenerTest {
    private SettingsActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Location location = new Location(UUID.randomUUID());
        location.setLatitude(52.25);
        location.setLongitude(21.0);
        host.getApp().setCurrentLocation(location);
    }

    @Test
    public void opensTheRouteToTheRecipient() {
        OrderClient recipient = new OrderClient(UUID.randomUUID());
        recipient.setLatitude(52.5);
        recipient.setLongitude(21.5);

        new MapOnClickListener(recipient, host).onClick(null);

        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent maps = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("https://maps.google.com/maps?daddr=52.5, 21.5&saddr=52.25, 21.0", maps.getData().toString());
    }

    @Test
    public void recipientWithOnlyACityIsRoutedToThatCity() {
        OrderClient recipient = new OrderClient(UUID.randomUUID());
        recipient.setCity("Kraków");

        new MapOnClickListener(recipient, host).onClick(null);

        Intent maps = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Kraków", maps.getData().getQueryParameter("daddr"));
    }

    @Test
    public void recipientWithoutAddressOpensNothing() {
        MapOnClickListener.startMap(new OrderClient(UUID.randomUUID()), host);

        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
