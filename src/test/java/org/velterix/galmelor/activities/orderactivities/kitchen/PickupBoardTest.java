package org.velterix.galmelor.activities.orderactivities.kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.sync.SyncService;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.htmlunit.BrowserVersion;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.html.DomNode;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.NameValuePair;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.SettingsDevicesTest;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.adapters.kitchen.KitchenOrdersHandler;
import org.velterix.galmelor.enums.ButtonType;
import org.velterix.galmelor.fragments.dialogs.RecentOrdersStatusDialogFragment;
import org.velterix.galmelor.testing.PosSession;
import org.velterix.galmelor.views.OpenOrderView;

/**
 * The pickup board (KitchenActivity with the pickup service type, the pickup role's default
 * module) on its own device: an order of two items sent to the kitchen on the terminal's order
 * screen (status "in progress", held, which gives it its short number) goes to the back-end
 * with the terminal's sync and waits on the board, by its short number, after the board's sign-in; when the kitchen completes its items it moves to the ready
 * side, and once taken it leaves the board: the board's page, with its assets, runs in HtmlUnit and is fed the scripts the
 * app sends to its WebView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickupBoardTest {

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

    private static String page(WebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static View withTag(View view, Object tag) {
        if (tag.equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Settings › Other › Open orders, opened and left as it is (its spinners store their first choices). */
    public static SettingsActivity openOrdersSettings(ComposeOrderActivity terminal) {
        SettingsActivity settings = SettingsDevicesTest.fling(terminal);
        settings.findViewById(R.id.button_settings_other).performClick();
        PosSession.idle();
        settings.findViewById(R.id.button_open_orders).performClick();
        PosSession.idle();
        return settings;
    }

    /** A second order, Lemonade, held "in progress" as the first; its id once the back-end has it. */
    private String holdSecond(ComposeOrderActivity terminal) throws Exception {
        PosSession.addItem(terminal, "Lemonade");
        String id = terminal.getCurrentOrder().getId().toString();
        withTag(terminal.getWindow().getDecorView(), ButtonType.progress_status).performClick();
        PosSession.idle();
        RecentOrdersStatusDialogFragment status = (RecentOrdersStatusDialogFragment) terminal.getSupportFragmentManager()
                .findFragmentByTag(RecentOrdersStatusDialogFragment.class.getSimpleName());
        for (int i = 0; i < status.list.getCount(); i++) {
            if (status.list.getItemAtPosition(i) == ProgressStatus.in_progress) {
                shadowOf(status.list).performItemClick(i);
            }
        }
        PosSession.idle();
        PosSession.hold(terminal);
        PosSession.waitFor(() -> session.backend.getStore().row("orders", id) != null);
        return id;
    }

    /** The short numbers on the held orders' cards (the order screen's Open orders). */
    public static List<String> shortNosOnCards(ComposeOrderActivity terminal, int cards) throws Exception {
        terminal.findViewById(R.id.button_previous_orders).performClick();
        OpenOrdersActivity open = PosSession.next(terminal, OpenOrdersActivity.class);
        List<String> shortNos = new ArrayList<>();
        PosSession.waitFor(() -> {
            shortNos.clear();
            return cards(open.getWindow().getDecorView(), shortNos).size() >= cards;
        });
        PosSession.snapshot(open, "open-orders-short-numbers");
        open.finish();
        Collections.sort(shortNos);
        return shortNos;
    }

    private static List<String> cards(View view, List<String> shortNos) {
        if (view instanceof OpenOrderView && view.isShown()) {
            shortNos.add(((OpenOrderView) view).orderShortNo.getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cards(((ViewGroup) view).getChildAt(i), shortNos);
            }
        }
        return shortNos;
    }

    private static List<String> shortNos(HtmlPage html, String selector) {
        List<String> shortNos = new ArrayList<>();
        for (DomNode order : html.querySelectorAll(selector)) {
            shortNos.add(order.getTextContent());
        }
        return shortNos;
    }

    /**
     * The page the app built in HtmlUnit (Chrome), as the WebView would show it: its links to
     * file:///android_asset/NAME (and a remote screen's bare NAME) served from src/main/assets, anything
     * else not found; {@code head} goes first in its head (a stand-in for the app's Android bridge).
     * HtmlUnit's script engine works only inside a Robolectric test.
     */
    public static HtmlPage htmlUnitPage(String page, String head) throws IOException {
        WebClient client = new WebClient(BrowserVersion.CHROME) {
            @Override
            public WebResponse loadWebResponse(WebRequest request) {
                String url = request.getUrl().toExternalForm();
                File asset = new File("src/main/assets", url.substring(url.lastIndexOf('/') + 1));
                try {
                    byte[] body = url.equals("file:/android_asset/") ? page.replaceFirst("<head>", "<head>" + head).getBytes(StandardCharsets.UTF_8)
                            : url.startsWith("file:/android_asset/") && asset.isFile() ? Files.readAllBytes(asset.toPath()) : null;
                    String type = url.endsWith(".js") ? "text/javascript" : url.endsWith(".css") ? "text/css" : "text/html";
                    return new WebResponse(new WebResponseData(body == null ? new byte[0] : body, body == null ? 404 : 200, body == null ? "Not Found" : "OK",
                            List.of(new NameValuePair("Content-Type", type + "; charset=utf-8"))), request, 0);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };
        client.getOptions().setThrowExceptionOnFailingStatusCode(false);
        return client.getPage("file:///android_asset/");
    }

    @Test
    public void anOrderSentToTheKitchenWaitsIsReadyWhenCompletedAndLeavesWhenTaken() throws Exception {
        // the terminal: two items, the order's status set to "in progress" (to the kitchen), held
        // after the cashier's PIN, which gives it its short number; its running sync pushes it
        ComposeOrderActivity terminal = PosSession.openTerminal(session.signIn());
        Intent started;
        do {
            started = shadowOf(session.app).getNextStartedService();
            assertNotNull("the order screen started no sync service", started);
        } while (!SyncService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(SyncService.class, started).create().get().onStartCommand(started, 0, 1);
        openOrdersSettings(terminal).finish();
        PosSession.tapItem(terminal, 0, "Tomato soup");
        PosSession.tapItem(terminal, 0, "Lemonade");
        PosSession.waitFor(() -> terminal.getCurrentOrder().getOrderItems(true).size() == 2);
        withTag(terminal.getWindow().getDecorView(), ButtonType.progress_status).performClick();
        PosSession.idle();
        RecentOrdersStatusDialogFragment status = (RecentOrdersStatusDialogFragment) terminal.getSupportFragmentManager()
                .findFragmentByTag(RecentOrdersStatusDialogFragment.class.getSimpleName());
        PosSession.snapshot(status.requireDialog(), "terminal-progress-status");
        List<String> marked = new ArrayList<>(); // the steps whose mark shows: the order's current one
        for (int i = 0; i < status.list.getChildCount(); i++) {
            ImageView mark = status.list.getChildAt(i).findViewById(R.id.checked);
            if (mark.isShown() && mark.getDrawable() != null) marked.addAll(PosSession.texts(status.list.getChildAt(i)));
        }
        assertEquals(List.of("Created"), marked);
        for (int i = 0; i < status.list.getCount(); i++) {
            if (status.list.getItemAtPosition(i) == ProgressStatus.in_progress) {
                shadowOf(status.list).performItemClick(i);
            }
        }
        PosSession.idle();
        Order sent = terminal.getCurrentOrder();
        String orderId = sent.getId().toString();
        JSONArray itemIds = new JSONArray();
        for (OrderItem item : sent.getOrderItems(true)) {
            itemIds.put(item.getId().toString());
        }
        terminal.findViewById(R.id.button_hold).performClick();
        assertTrue(PosSession.unlock(terminal, "1234").isFinishing());
        int shortNo = sent.getSecondaryOrderNo();
        assertEquals(1, shortNo);
        PosSession.waitFor(() -> session.backend.getStore().row("order_items", itemIds.optString(1)) != null
                && "in_progress".equals(session.backend.getStore().row("order_items", itemIds.optString(1)).get("progress_status").getAsString()));
        String secondId = holdSecond(terminal);
        assertEquals(List.of("1", "2"), shortNosOnCards(terminal, 2));

        // the pickup board's own device
        session.otherDevice();
        LoginActivity login = session.signInWithModule("pickup@example.com", "secret123");
        KitchenActivity board = PosSession.next(login, KitchenActivity.class);
        WebView web = board.findViewById(R.id.webview);
        PosSession.waitFor(() -> page(web).contains("waiting_text order\" data-id=\"" + orderId + "\">" + shortNo + "</div>"));
        PosSession.waitFor(() -> page(web).contains("waiting_text order\" data-id=\"" + secondId + "\">2</div>"));
        PosSession.snapshot(board, "pickup-waiting");

        // the page the board built runs in HtmlUnit (Robolectric's WebView runs no script), with a
        // stand-in bridge that records the counts the page reports; each script the app then sends
        // to the WebView runs there, and the reported counts go back to the app as the bridge would
        PosSession.waitFor(() -> board.ordersHandler.messageReady.get());
        Object built = shadowOf(web).getLastLoadDataWithBaseURL();
        HtmlPage html = htmlUnitPage(page(web), "<script>window.Android = {sizes: [],"
                + " setOrdersSize: function (active, completed) { this.sizes.push(active + ',' + completed); }};</script>");
        assertEquals(List.of("1", "2"), shortNos(html, ".waiting .order"));
        assertEquals(List.of(), shortNos(html, ".ready .order"));
        String[] ran = {shadowOf(web).getLastEvaluatedJavascript()};
        Runnable mirror = () -> {
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js != null && js != ran[0]) { // each script the app sends is a new string
                ran[0] = js;
                html.executeJavaScript(js);
                for (String size : String.valueOf(html.executeJavaScript("Android.sizes.splice(0).join(';')").getJavaScriptResult()).split(";")) {
                    if (!size.isEmpty()) {
                        board.webInterface.setOrdersSize(Integer.parseInt(size.split(",")[0]), Integer.parseInt(size.split(",")[1]));
                    }
                }
            }
        };

        // the kitchen completes both items: its page calls the Android bridge (Robolectric runs no
        // page script, so the bridge method is called as the page would); the order moves to Ready
        board.webInterface.actionOrderItem(itemIds.toString(), "completed", "completed");
        PosSession.waitFor(() -> { mirror.run(); return shortNos(html, ".ready .order").equals(List.of(String.valueOf(shortNo))); });
        assertEquals(List.of("2"), shortNos(html, ".waiting .order"));
        Order order = new Order(UUID.fromString(orderId));
        order.refresh();
        assertEquals(ProgressStatus.completed, order.getProgressStatus());

        // handed over: taken, the order leaves the board
        board.webInterface.actionOrderItem(itemIds.toString(), "taken", "taken");
        PosSession.waitFor(() -> { mirror.run(); return shortNos(html, ".ready .order").isEmpty(); });
        assertEquals(List.of("2"), shortNos(html, ".waiting .order"));
        order.refresh();
        assertEquals(ProgressStatus.taken, order.getProgressStatus());
        // the counts the page reported matched the app's: it never fell back to reloading the page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * KitchenOrdersHandler.timeout));
        assertSame(built, shadowOf(web).getLastLoadDataWithBaseURL());
        PosSession.snapshot(board, "pickup-board");
    }
}
