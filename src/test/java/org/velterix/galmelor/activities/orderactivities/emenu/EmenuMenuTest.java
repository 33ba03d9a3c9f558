package org.velterix.galmelor.activities.orderactivities.emenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

/**
 * The e-menu, opened by the guest tablet's role at sign-in, shows the location's menu categories,
 * a tapped category its items and a tapped item its details (its theme drawables and tiles used to throw
 * before anything showed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmenuMenuTest {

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
    public void guestSeesTheMenuCategories() throws Exception {
        LoginActivity login = session.signInAs("tablet@example.com");
        EmenuActivity emenu = PosSession.next(login, EmenuActivity.class);
        PosSession.idle();
        PosSession.waitFor(() -> emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout) != null);
        PosSession.snapshot(emenu, "emenu");
        View categories = emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView();
        RecyclerView grid = categories.findViewById(R.id.categories_or_items);
        PosSession.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // the side panel stands beside the content; each tab shows its icon above its whole word
        assertTrue(onScreen(emenu.findViewById(R.id.menu_layout)).right <= onScreen(emenu.findViewById(R.id.content_layout)).left);
        for (int id : new int[]{R.id.search, R.id.menu, R.id.lang}) {
            RadioButton tab = emenu.findViewById(id);
            Drawable icon = tab.getCompoundDrawables()[1];
            assertTrue(tab.getText() + " has its icon above its word", tab.isShown() && icon != null && icon.getBounds().height() > 0
                    && tab.getTotalPaddingTop() >= tab.getPaddingTop() + icon.getBounds().height());
            assertTrue(tab.getText() + " shows whole", tab.getLayout().getLineCount() == 1
                    && tab.getLayout().getLineWidth(0) <= tab.getWidth() - tab.getTotalPaddingLeft() - tab.getTotalPaddingRight());
        }
        // the grid takes the content's rest below its title bar
        int screen = emenu.getWindow().getDecorView().getHeight();
        assertTrue(onScreen(grid).top < screen / 4);
        assertEquals("Mains", ((TextView) grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.category_name)).getText().toString());
        grid.getLayoutManager().findViewByPosition(0).performClick();
        PosSession.idle();
        View items = emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView();
        ArrayList<View> found = new ArrayList<>();
        // The items page loads its grid on a loader and then on a thread of its own (AbstractEmenuItemsFragment.onLoadFinished).
        PosSession.waitFor(() -> {
            found.clear();
            items.findViewsWithText(found, "Tomato soup", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        PosSession.snapshot(emenu, "emenu-items");
        assertEquals(1, found.size());
        // "<", Back and the category's name stand in one row above the grid
        Rect title = onScreen(items.findViewById(R.id.localization_name));
        assertEquals("Mains", ((TextView) items.findViewById(R.id.localization_name)).getText().toString());
        for (int id : new int[]{R.id.return_arrow, R.id.settings_return}) {
            Rect back = onScreen(items.findViewById(id));
            assertTrue(back.right <= title.left && back.top < title.bottom && title.top < back.bottom);
        }
        assertTrue(onScreen(items.findViewById(R.id.categories_or_items)).top < screen / 4);

        // a tapped item opens its details page over the grid: its size and price on one line
        ((RecyclerView) items.findViewById(R.id.categories_or_items)).getLayoutManager().findViewByPosition(0).performClick();
        PosSession.idle();
        View details = emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView();
        assertTrue(String.join("|", PosSession.texts(details)).contains("32 cm|-|28.00"));
        PosSession.snapshot(emenu, "emenu-details");
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
