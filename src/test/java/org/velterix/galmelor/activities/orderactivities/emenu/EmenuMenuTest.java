package org.velterix.galmelor.activities.orderactivities.emenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelor.poslib.enums.EmenuMode;
import com.galmelor.poslib.enums.EmenuOption;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.fragments.emenu.EmenuAddMultipleIngredientsDialogFragment;
import org.velterix.galmelor.fragments.emenu.EmenuItemsFragment;
import org.velterix.galmelor.fragments.emenu.EmenuLanguageFragment;
import org.velterix.galmelor.fragments.emenu.EmenuPizzaDialogFragment;
import org.velterix.galmelor.fragments.emenu.EmenuPromotionsDialogFragment;
import org.velterix.galmelor.fragments.emenu.EmenuSetDialogFragment;
import org.velterix.galmelor.fragments.emenu.EmenuSizesDialogFragment;
import org.velterix.galmelor.fragments.emenu.EmenuSummaryDialogFragment;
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
        // The items page loads its grid on a loader (AbstractEmenuItemsFragment.onLoadFinished).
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

        // Language › Polish opens the e-menu anew: there the checked Language tab's word reads on its
        // shade, apart from the Menu tab, and Polish stands out from the languages not picked, which keep the page's colour
        emenu.findViewById(R.id.lang).performClick();
        PosSession.idle();
        emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView().findViewById(R.id.polish).performClick();
        EmenuActivity polish = PosSession.next(emenu, EmenuActivity.class);
        PosSession.waitFor(() -> polish.getSupportFragmentManager().findFragmentById(R.id.content_layout) != null);
        polish.findViewById(R.id.lang).performClick();
        PosSession.waitFor(() -> polish.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof EmenuLanguageFragment);
        View languages = polish.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView();
        PosSession.snapshot(polish, "emenu-languages");
        RadioButton lang = polish.findViewById(R.id.lang), menu = polish.findViewById(R.id.menu);
        int checked = shade(polish, lang);
        assertTrue("Language reads", lang.isChecked() && contrast(checked, lang.getCurrentTextColor()) >= 4.5);
        assertTrue("apart from Menu", checked != shade(polish, menu) && lang.getCurrentTextColor() != menu.getCurrentTextColor());
        int page = shade(polish, languages.findViewById(R.id.title_label)), picked = shade(polish, languages.findViewById(R.id.polish));
        assertTrue(contrast(picked, ((TextView) languages.findViewById(R.id.text_polish)).getCurrentTextColor()) >= 4.5);
        for (int id : new int[]{R.id.english, R.id.russian, R.id.bulgarian}) {
            assertTrue("Polish stands out", contrast(shade(polish, languages.findViewById(id)), page) < contrast(picked, page));
        }
    }

    /** The colour the screen shows just inside the view's right edge, half way down. */
    public static int shade(Activity screen, View view) {
        View decor = screen.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(drawn));
        Rect at = onScreen(view);
        return drawn.getPixel(at.right - 6, at.centerY());
    }

    /**
     * A guest's choices in the e-menu's dialogs read: the selected size, half, set member and
     * recommendation rows and a taken ingredient tile hold dark text on a light shade; the buttons and titles show
     * their words, not hints; the split row shows only for a pizza, its + whole; a tile shows its minus once taken.
     */
    @Test
    public void guestsChoicesReadInTheDialogs() throws Exception {
        LoginActivity login = session.signInAs("tablet@example.com");
        // the order option, as EmenuCartTest stores it
        PBLPreferencesUtils.putEmenuMode(EmenuMode.order_emenu);
        PBLPreferencesUtils.putSelectedEmenuOptionsSet(new LinkedHashSet<>(Collections.singleton(EmenuOption.order)));
        EmenuActivity emenu = PosSession.next(login, EmenuActivity.class);
        PosSession.idle();
        PosSession.waitFor(() -> emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout) != null);
        RecyclerView categories = emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.categories_or_items);
        PosSession.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 2);
        categories.getLayoutManager().findViewByPosition(0).performClick();
        PosSession.idle();

        add(emenu, "Pepperoni");
        DialogFragment sizes = dialog(emenu, EmenuSizesDialogFragment.class);
        View split = sizes.requireView();
        PosSession.snapshot(sizes.getDialog(), "emenu-dialog-sizes");
        assertWords(split);
        assertReads(row(sizes, "32 cm"), R.id.size_name, R.id.size_price);
        Rect plus = new Rect();
        assertTrue("whole +", split.findViewById(R.id.increase).getGlobalVisibleRect(plus)
                && plus.height() == split.findViewById(R.id.increase).getHeight());
        split.findViewById(R.id.increase).performClick();
        PosSession.idle();
        PosSession.snapshot(sizes.getDialog(), "emenu-dialog-sizes-split");
        assertTrue(PosSession.texts(split.findViewById(R.id.split_pizza_row)).contains("Pizzas: 2"));
        split.findViewById(R.id.next).performClick();
        DialogFragment pizzas = dialog(emenu, EmenuPizzaDialogFragment.class);
        row(pizzas, "Margherita").performClick();
        PosSession.idle();
        PosSession.snapshot(pizzas.getDialog(), "emenu-dialog-pizzas");
        assertWords(pizzas.requireView());
        assertReads(row(pizzas, "Margherita"), R.id.pizza_name);
        // the halves' dialog is drawn from the same layout, and no split row shows in it
        assertTrue(!pizzas.requireView().findViewById(R.id.split_name).isShown()
                && !pizzas.requireView().findViewById(R.id.increase).isShown());
        pizzas.requireView().findViewById(R.id.next).performClick();
        summary(emenu);

        add(emenu, "Lunch set");
        DialogFragment set = dialog(emenu, EmenuSetDialogFragment.class);
        set.requireView().findViewById(R.id.next).performClick(); // its one soup comes chosen
        PosSession.waitFor(() -> PosSession.texts(set.requireView()).toString().contains("Orange juice"));
        row(set, "Orange juice").performClick();
        PosSession.idle();
        PosSession.snapshot(set.getDialog(), "emenu-dialog-set");
        assertWords(set.requireView());
        assertReads(row(set, "Orange juice"), R.id.size_name, R.id.size_price);
        set.requireView().findViewById(R.id.next).performClick();
        summary(emenu);

        add(emenu, "Steak");
        DialogFragment promos = dialog(emenu, EmenuPromotionsDialogFragment.class);
        row(promos, "Lemonade").performClick();
        PosSession.waitFor(() -> row(promos, "Lemonade").getBackground() instanceof ColorDrawable); // taken once its extras are looked up
        PosSession.snapshot(promos.getDialog(), "emenu-dialog-promos");
        assertWords(promos.requireView());
        assertReads(row(promos, "Lemonade"), R.id.size_name, R.id.size_price);
        promos.requireView().findViewById(R.id.ok).performClick();
        summary(emenu);

        add(emenu, "Salad bowl");
        DialogFragment ingredients = dialog(emenu, EmenuAddMultipleIngredientsDialogFragment.class);
        RecyclerView tiles = ingredients.requireView().findViewById(R.id.recycler);
        PosSession.snapshot(ingredients.getDialog(), "emenu-dialog-ingredients");
        assertWords(ingredients.requireView());
        View rice = tile(tiles, "Rice");
        assertTrue("no minus on a tile not taken", !rice.findViewById(R.id.minusImageView).isShown()
                && ((ImageView) rice.findViewById(R.id.increase)).getDrawable() != null);
        rice.findViewById(R.id.body).performClick();
        PosSession.idle();
        PosSession.snapshot(ingredients.getDialog(), "emenu-dialog-ingredients-rice");
        rice = tile(tiles, "Rice");
        assertTrue(rice.findViewById(R.id.minusImageView).isShown());
        int body = ((GradientDrawable) rice.findViewById(R.id.body).getBackground()).getColor().getDefaultColor();
        CharSequence text = ((TextView) rice.findViewById(R.id.name_label)).getText();
        int price = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
        assertTrue("Rice reads", contrast(body, ((TextView) rice.findViewById(R.id.name_label)).getCurrentTextColor()) >= 4.5
                && contrast(body, price) >= 3);
        finish(emenu);
    }

    /**
     * The e-menu put away by the system with the recommendations' dialog open, then opened again: the dialog, which lost
     * its item, closes and the item stays shown (the dialog and the item's page threw on what they lost).
     */
    @Test
    public void promotionsDialogClosesWhenTheScreenIsRestored() throws Exception {
        LoginActivity login = session.signInAs("tablet@example.com");
        PBLPreferencesUtils.putEmenuMode(EmenuMode.order_emenu);
        PBLPreferencesUtils.putSelectedEmenuOptionsSet(new LinkedHashSet<>(Collections.singleton(EmenuOption.order)));
        Intent intent = shadowOf(login).getNextStartedActivity();
        ActivityController<EmenuActivity> screen = Robolectric.buildActivity(EmenuActivity.class, intent).setup();
        EmenuActivity emenu = screen.get();
        PosSession.idle();
        PosSession.waitFor(() -> emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout) != null);
        RecyclerView categories = emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.categories_or_items);
        PosSession.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 2);
        categories.getLayoutManager().findViewByPosition(0).performClick();
        PosSession.idle();
        add(emenu, "Steak");
        dialog(emenu, EmenuPromotionsDialogFragment.class);

        Bundle saved = new Bundle();
        screen.pause().stop().saveInstanceState(saved).destroy();
        EmenuActivity again = Robolectric.buildActivity(EmenuActivity.class, intent).setup(saved).get();
        PosSession.idle();
        Fragment promos = again.getSupportFragmentManager().findFragmentByTag(EmenuPromotionsDialogFragment.class.getSimpleName());
        assertTrue(promos == null || !promos.isAdded());
        PosSession.snapshot(again, "emenu-restored");
        assertTrue(PosSession.texts(again.getWindow().getDecorView()).contains("Steak"));
    }

    /** Each shown text view shows its word, none a hint in its place. */
    public static void assertWords(View dialog) {
        if (dialog instanceof TextView && dialog.isShown() && ((TextView) dialog).getHint() != null) {
            assertTrue("hint " + ((TextView) dialog).getHint() + " shows", ((TextView) dialog).getText().length() > 0);
        }
        for (int i = 0; dialog instanceof ViewGroup && i < ((ViewGroup) dialog).getChildCount(); i++) {
            assertWords(((ViewGroup) dialog).getChildAt(i));
        }
        TextView title = dialog.findViewById(R.id.title_label);
        assertTrue("a title", title == null || title.getText().length() > 0);
    }

    /** A selected row's texts read on its shade, which stands apart from the white of the rows not selected. */
    public static void assertReads(View row, int... texts) {
        int shade = ((ColorDrawable) row.getBackground()).getColor();
        assertTrue(contrast(shade, Color.WHITE) > 1.2);
        for (int id : texts) {
            TextView text = row.findViewById(id);
            assertTrue(text.getText() + " reads", contrast(shade, text.getCurrentTextColor()) >= 4.5);
        }
    }

    public static double contrast(int a, int b) {
        double la = luminance(a) + 0.05, lb = luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    private static double luminance(int color) {
        double[] c = {Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0};
        for (int i = 0; i < 3; i++) {
            c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    /** Next through the ingredient steps, then the summary's Ok. */
    private static void finish(EmenuActivity emenu) throws Exception {
        Fragment steps;
        while ((steps = emenu.getSupportFragmentManager().findFragmentByTag(EmenuAddMultipleIngredientsDialogFragment.class.getSimpleName())) != null
                && steps.isAdded()) {
            steps.requireView().findViewById(R.id.next).performClick();
            PosSession.idle();
        }
        summary(emenu);
    }

    /** Opens the item's details from the shown category's grid and taps Add. */
    private static void add(EmenuActivity emenu, String name) throws Exception {
        PosSession.waitFor(() -> emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof EmenuItemsFragment);
        RecyclerView items = emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.categories_or_items);
        PosSession.waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 1);
        View tile = null;
        for (int i = 0; tile == null && i < items.getAdapter().getItemCount(); i++) {
            items.scrollToPosition(i);
            PosSession.idle();
            View at = items.getLayoutManager().findViewByPosition(i);
            tile = at != null && PosSession.texts(at).contains(name) ? at : null;
        }
        tile.performClick();
        PosSession.idle();
        View details = emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView();
        PosSession.waitFor(() -> details.findViewById(R.id.add_button) != null);
        details.findViewById(R.id.add_button).performClick();
        PosSession.idle();
    }

    static DialogFragment dialog(EmenuActivity emenu, Class<? extends DialogFragment> type) throws Exception {
        try {
            PosSession.waitFor(() -> {
                Fragment shown = emenu.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
                return shown != null && shown.isAdded() && shown.getView() != null;
            });
        } catch (AssertionError e) {
            throw new AssertionError(type.getSimpleName() + " not in " + emenu.getSupportFragmentManager().getFragments());
        }
        PosSession.idle();
        return (DialogFragment) emenu.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /** The summary's Ok puts the guest back on the items. */
    private static void summary(EmenuActivity emenu) throws Exception {
        PosSession.idle();
        // the ingredients' dialog or the summary, whichever the set shows next, may open after a load
        PosSession.waitFor(() -> emenu.getSupportFragmentManager().findFragmentByTag(EmenuAddMultipleIngredientsDialogFragment.class.getSimpleName()) != null
                || emenu.getSupportFragmentManager().findFragmentByTag(EmenuSummaryDialogFragment.class.getSimpleName()) != null);
        if (emenu.getSupportFragmentManager().findFragmentByTag(EmenuAddMultipleIngredientsDialogFragment.class.getSimpleName()) != null) {
            finish(emenu);
            return;
        }
        dialog(emenu, EmenuSummaryDialogFragment.class).requireView().findViewById(R.id.ok).performClick();
        PosSession.idle();
    }

    /** The dialog's list row that shows this text. */
    private static View row(DialogFragment dialog, String text) {
        ListView list = dialog.requireView().findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (PosSession.texts(list.getChildAt(i)).toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + PosSession.texts(list));
    }

    /** The tile one of whose texts starts with this text. */
    static View tile(RecyclerView tiles, String text) {
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (PosSession.texts(tiles.getChildAt(i)).stream().anyMatch(shown -> shown.startsWith(text))) {
                return tiles.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + PosSession.texts(tiles));
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
