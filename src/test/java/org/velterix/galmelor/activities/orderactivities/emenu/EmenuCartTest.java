package org.velterix.galmelor.activities.orderactivities.emenu;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelor.poslib.enums.EmenuMode;
import com.galmelor.poslib.enums.EmenuOption;
import com.galmelor.poslib.sync.SyncCartThread;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.testing.PosSession;

/** A guest at a table orders from the e-menu; the order reaches the back-end as a cart for the location's terminals. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmenuCartTest {

    private static final String TABLE_1 = "d8e9f0a1-b2c3-4d4e-5f6a-7b8c9d0e1f11";

    private PosSession session;

    @Before
    public void setUp() throws Exception {
        session = new PosSession();
        session.startProviders();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void guestOrderReachesTheTerminalsAsACart() throws Exception {
        LoginActivity login = session.signInAs("tablet@example.com");
        // Staff would set the mode, the options and the table in StartEmenuSettingsFragment, but only
        // ModulesSettingsFragment opens it and nothing in the app creates that (issue 19): the test
        // stores the same three settings that screen stores.
        PBLPreferencesUtils.putEmenuMode(EmenuMode.order_emenu);
        PBLPreferencesUtils.putSelectedEmenuOptionsSet(new LinkedHashSet<>(Collections.singleton(EmenuOption.order)));
        PBLPreferencesUtils.setEmenuTable(TABLE_1);
        EmenuActivity emenu = PosSession.next(login, EmenuActivity.class);
        PosSession.idle();
        PosSession.waitFor(() -> emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout) != null);
        RecyclerView categories = emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.categories_or_items);
        PosSession.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 2);
        categories.getLayoutManager().findViewByPosition(0).performClick();
        PosSession.idle();
        RecyclerView items = emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.categories_or_items);
        PosSession.waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 1
                && items.getLayoutManager().findViewByPosition(1) != null);
        items.getLayoutManager().findViewByPosition(0).findViewById(R.id.add).performClick();
        items.getLayoutManager().findViewByPosition(1).findViewById(R.id.add).performClick();
        PosSession.idle();
        assertEquals(2, emenu.getCart().getCartItemParents().size());

        emenu.findViewById(R.id.order).performClick();
        PosSession.idle();
        View order = emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView();
        PosSession.snapshot(emenu, "emenu-order");
        order.findViewById(R.id.order).performClick();
        PosSession.idle();
        // The cart thread pushes waiting carts on its own timer; the test runs its push once.
        SyncCartThread.pushCarts(session.app);

        JsonArray stored = storedCarts();
        assertEquals(1, stored.size());
        JsonObject cart = stored.get(0).getAsJsonObject();
        assertEquals(TABLE_1, cart.get("table_id").getAsString());
        assertEquals(2, cart.getAsJsonArray("cart_items").size());
    }

    /** The pending carts the stand-in back-end holds for this terminal's location. */
    private JsonArray storedCarts() {
        return session.backend.getStore().carts(session.backend.getStore().terminalFor(
                com.galmelor.poslib.db.beans.Preferences.getPreferences().getAccessToken()), "pending", 0, 100);
    }
}
