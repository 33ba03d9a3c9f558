package org.velterix.galmelor.activities.orderactivities.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import org.velterix.galmelor.fragments.dialogs.BistroErrorDialog;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.DisplayMenuCategoriesFragment;
import org.velterix.galmelor.testing.PosSession;

/**
 * After a first sign-in the order screen takes the location's default menu (nothing stored yet)
 * and its menu panel lists the seeded categories and, for the chosen one, its items; the login
 * screen shows the manifest's version and no version alert is raised for a build as new as the
 * back-end's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderScreenMenuTest {

    private PosSession session;

    @Before
    public void start() throws Exception {
        session = new PosSession();
        session.startProviders();
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void firstSignInShowsTheSeededMenu() throws Exception {
        LoginActivity login = session.signIn();
        // the login screen names the manifest's version and the build type
        assertEquals("Galmelor 3.7.9 dev", ((TextView) login.findViewById(R.id.galmelor_version)).getText().toString());
        ComposeOrderActivity order = PosSession.openTerminal(login);

        assertEquals("Main menu", session.app.getCurrentMenu().getName());
        DisplayMenuCategoriesFragment menu = (DisplayMenuCategoriesFragment) order.getSupportFragmentManager()
                .findFragmentById(R.id.layout_display_menu_container);
        ListView categories = (ListView) menu.getCategoriesList();
        PosSession.waitFor(() -> categories.getCount() > 0);
        assertEquals("Mains", name(categories, 0));

        shadowOf(categories).performItemClick(0);
        AbsListView items = menu.itemsGrid;
        PosSession.waitFor(() -> items.getCount() > 0);
        assertEquals("Margherita", name(items, 0));
        for (Fragment shown : order.getSupportFragmentManager().getFragments()) {
            assertFalse(shown instanceof BistroErrorDialog);
        }
        PosSession.snapshot(order, "order-screen-menu");
    }

    private static String name(AbsListView list, int position) {
        Cursor row = (Cursor) list.getAdapter().getItem(position);
        return row.getString(row.getColumnIndexOrThrow("name"));
    }
}
