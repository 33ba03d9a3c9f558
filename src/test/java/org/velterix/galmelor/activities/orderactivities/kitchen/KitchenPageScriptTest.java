package org.velterix.galmelor.activities.orderactivities.kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.galmelor.poslib.utils.PBLDbUtils;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.htmlunit.WebClient;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlPage;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivityTest;
import org.velterix.galmelor.activities.orderactivities.terminal.PizzaActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.fragments.dialogs.KitchenSendAskDialogFragment;
import org.velterix.galmelor.testing.PosSession;

/**
 * The kitchen display's page (KitchenActivity as kitchen@example.com) with its own assets run in a
 * headless browser, since Robolectric's WebView runs no script: two orders held at the terminal and
 * sent to the kitchen show as cards with their lines, note and ingredient; a tap on a line, a card's
 * next status and numpad 1 reach the page's bridge "Android" (a stand-in here that records the
 * calls, each then handed to the kitchen's real KitchenWebInterface as the WebView would).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class KitchenPageScriptTest {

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

    private static Set<String> ids(String json) throws Exception {
        Set<String> ids = new HashSet<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getString(i));
        }
        return ids;
    }

    private static void holdToTheKitchen(ComposeOrderActivity terminal) {
        terminal.findViewById(R.id.button_hold).performClick();
        PosSession.pinWhenAsked(terminal);
        PosSession.idle();
        ((KitchenSendAskDialogFragment) terminal.getSupportFragmentManager().findFragmentByTag(KitchenSendAskDialogFragment.class.getSimpleName()))
                .requireView().findViewById(R.id.button_yes).performClick();
        PosSession.idle();
    }

    @Test
    public void tapsOnTheKitchenPageReachTheBackEnd() throws Exception {
        // the terminal asks before holding whether to send the order to the kitchen
        ComposeOrderActivity terminal = PosSession.openTerminal(session.signIn());
        SettingsActivity settings = PickupBoardTest.openOrdersSettings(terminal);
        settings.findViewById(R.id.send_kitchen).performClick();
        settings.finish();
        // the first order: a Margherita with Cheese, a Tomato soup and the order's note
        PosSession.tapItem(terminal, 0, "Margherita");
        PosSession.waitFor(() -> shadowOf(terminal).peekNextStartedActivity() != null);
        PizzaActivity pizza = PosSession.next(terminal, PizzaActivity.class);
        PosSession.waitFor(() -> PosSession.texts(pizza.getWindow().getDecorView()).contains("Cheese (3.00)"));
        ComposeOrderActivityTest.tapText(pizza.findViewById(R.id.ingriedents_list), "Cheese (3.00)");
        pizza.findViewById(R.id.ok_button).performClick();
        PosSession.returnResult(terminal, pizza);
        PosSession.addItem(terminal, "Tomato soup");
        terminal.findViewById(R.id.activity_button_container_2).performClick();
        PosSession.unlock(terminal, "1234");
        terminal.findViewById(R.id.activity_button_container_2).performClick();
        PosSession.idle();
        ((TextView) terminal.getBistroDialogFragment().requireView().findViewById(R.id.edit_note)).setText("No onions please");
        terminal.getBistroDialogFragment().requireView().findViewById(R.id.button_note_save).performClick();
        PosSession.idle();
        String firstId = terminal.getCurrentOrder().getId().toString();
        holdToTheKitchen(terminal);
        // the second order: a Lemonade
        PosSession.addItem(terminal, "Lemonade");
        String secondId = terminal.getCurrentOrder().getId().toString();
        holdToTheKitchen(terminal);
        session.runSyncService();
        PosSession.waitFor(() -> session.backend.getStore().row("orders", firstId) != null && session.backend.getStore().row("orders", secondId) != null);

        // the kitchen's display on its own device
        session.otherDevice();
        KitchenActivity kitchen = PosSession.next(session.signInAs("kitchen@example.com"), KitchenActivity.class);
        WebView web = kitchen.findViewById(R.id.webview);
        PosSession.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(firstId)
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(secondId));
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;

        // the page in a browser, its bridge a stand-in that records the calls
        String android = "<script>window.Android = {calls: [], getScroll: function () { return 0; },"
                + " setScroll: function (x) {}, setOrdersSize: function (shown, sent) { this.sizes = [shown, sent]; },"
                + " actionOrderItem: function (ids, item, order) { this.calls.push([ids, item, order]); }};</script>";
        HtmlPage page = PickupBoardTest.htmlUnitPage(html, android);
        try (WebClient browser = page.getWebClient()) {
            browser.waitForBackgroundJavaScript(500);
            // the script shows the kitchen and its cards: the orders, their lines, note and ingredient
            assertEquals("1", page.executeJavaScript("document.getElementById('kitchen').style.opacity").getJavaScriptResult().toString());
            List<DomElement> cards = page.querySelectorAll("#kitchen > ul.column").stream().map(DomElement.class::cast).toList();
            assertEquals(2, cards.size());
            DomElement first = cards.get(0).getAttribute("data-id").equals(firstId) ? cards.get(0) : cards.get(1);
            String text = first.getVisibleText();
            assertTrue(text, text.contains("1x 32 cm Margherita\nCheese") && text.contains("1x Bowl Tomato soup")
                    && text.contains("No onions please"));
            assertTrue(text, text.matches("(?s).*\\d\\d:\\d\\d:\\d\\d.*"));

            // a tap on the soup's line: the soup alone goes in progress
            DomElement soup = first.querySelectorAll("li[data-id]").stream().map(DomElement.class::cast)
                    .filter(li -> li.getVisibleText().contains("Tomato soup")).findFirst().get();
            soup.click();
            // the card's next status: its lines still waiting (the Margherita) go in progress
            ((DomElement) first.querySelector(".button.next-status:not(.status-info)")).click();
            // numpad 1 on the kitchen's keyboard: the first card moves on the same way
            kitchen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_NUMPAD_1));
            assertEquals("javascript:nextStatusByIndex(1)", shadowOf(web).getLastEvaluatedJavascript());
            page.executeJavaScript(shadowOf(web).getLastEvaluatedJavascript());
            JSONArray calls = new JSONArray(page.executeJavaScript("JSON.stringify(Android.calls)").getJavaScriptResult().toString());
            String soupId = soup.getAttribute("data-id");
            String pizzaId = first.querySelectorAll("li[data-id]").stream().map(DomElement.class::cast)
                    .filter(li -> li.getVisibleText().contains("Margherita")).findFirst().get().getAttribute("data-id");
            assertEquals(3, calls.length());
            List<Set<String>> moved = List.of(Set.of(soupId), Set.of(soupId, pizzaId), Set.of(soupId, pizzaId));
            for (int i = 0; i < 3; i++) {
                assertEquals(moved.get(i), ids(calls.getJSONArray(i).getString(0)));
                assertEquals(List.of("in_progress", "in_progress"), List.of(calls.getJSONArray(i).getString(1), calls.getJSONArray(i).getString(2)));
            }

            // the page's calls, handed to the kitchen's bridge: the lines and the order are in progress,
            // and the kitchen's sync takes them to the back-end
            session.runSyncService();
            for (int i = 0; i < calls.length(); i++) {
                kitchen.webInterface.actionOrderItem(calls.getJSONArray(i).getString(0), calls.getJSONArray(i).getString(1), calls.getJSONArray(i).getString(2));
            }
            assertEquals(2, PBLDbUtils.count("SELECT COUNT(*) FROM order_items WHERE id IN (?, ?) AND progress_status = 'in_progress'", soupId, pizzaId));
            assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE id = ? AND progress_status = 'in_progress'", firstId));
            PosSession.waitFor(() -> "in_progress".equals(session.backend.getStore().row("order_items", soupId).get("progress_status").getAsString())
                    && "in_progress".equals(session.backend.getStore().row("orders", firstId).get("progress_status").getAsString()));
            // the kitchen's own call that follows the change refreshes the card on the page, which acknowledges it
            PosSession.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("javascript:refreshOrder('" + firstId + "'"));
            page.executeJavaScript(shadowOf(web).getLastEvaluatedJavascript());
            DomElement card = page.querySelector("ul.column[data-id='" + firstId + "']");
            assertEquals("in_progress", ((DomElement) card.querySelector("li[data-id='" + soupId + "']")).getAttribute("data-progress_status"));
            assertEquals(2, page.querySelectorAll("#kitchen > ul.column").size());
            assertEquals("[2,2]", page.executeJavaScript("JSON.stringify(Android.sizes)").getJavaScriptResult().toString());
        }
    }

    /**
     * The side menu's Active orders builds the page again: only the scroll question reaches the old page; once the new
     * page has loaded it gets the scroll the old one answered, then the order count.
     */
    @Test
    public void aPageBuiltAgainGetsTheOldPagesScroll() throws Exception {
        KitchenActivity kitchen = PosSession.next(session.signInAs("kitchen@example.com"), KitchenActivity.class);
        WebView web = kitchen.findViewById(R.id.webview);
        // the WebView reports each page it has loaded (onPageFinished), as a device's does
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        PosSession.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        PosSession.idle();
        Object first = shadowOf(web).getLastLoadDataWithBaseURL();
        shadowOf(kitchen.getFiltersListView()).performItemClick(0);
        for (int i = 0; i < 100 && shadowOf(web).getLastLoadDataWithBaseURL() == first; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // the new page is loading: the old one was last asked for its scroll, and answers through its bridge
        assertEquals("javascript:getScroll()", shadowOf(web).getLastEvaluatedJavascript());
        kitchen.webInterface.setScroll(480);
        PosSession.idle();
        assertEquals("javascript:setOrdersSize(" + kitchen.ordersHandler.getOrders().size() + ")", shadowOf(web).getLastEvaluatedJavascript());
    }

    /** A card number typed on the numpad (0, then two digits) soon after another one still takes both digits. */
    @Test
    public void numpadCardNumbersOneAfterAnother() throws Exception {
        KitchenActivity kitchen = PosSession.next(session.signInAs("kitchen@example.com"), KitchenActivity.class);
        WebView web = kitchen.findViewById(R.id.webview);
        for (int key : new int[]{KeyEvent.KEYCODE_NUMPAD_0, KeyEvent.KEYCODE_NUMPAD_1, KeyEvent.KEYCODE_NUMPAD_2}) {
            kitchen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("javascript:nextStatusByIndex(12)", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        kitchen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_NUMPAD_0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        kitchen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_NUMPAD_3));
        kitchen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_NUMPAD_4));
        assertEquals("javascript:nextStatusByIndex(34)", shadowOf(web).getLastEvaluatedJavascript());
    }
}
