package org.velterix.galmelor.activities.orderactivities.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.welroria.generated.UserNotificationTableWelroRia;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.chat.ChatChannelContainer;
import org.velterix.galmelor.adapters.chat.ChatRecyclerAdapter;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.fragments.terminal.OrderDetailsFragment;
import org.velterix.galmelor.testing.PosSession;

/**
 * The order screen's chat button: without a cashier the app says so; after the cashier starts work
 * by PIN in the users popup (switch cashier), two messages sent to a colleague's channel are stored
 * as chat notifications and listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreenTest {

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
    public void messageIsSent() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        order.findViewById(R.id.button_chat).performClick();
        PosSession.idle();
        assertEquals(order.getString(R.string.bistro_toast_no_cashier), ShadowToast.getTextOfLatestToast());

        order.findViewById(R.id.user_id).performClick();
        UsersPopupActivity users = PosSession.next(order, UsersPopupActivity.class);
        PosSession.snapshot(users, "users-popup");
        RecyclerView grid = users.findViewById(R.id.users);
        PosSession.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        int olga = -1;
        for (int i = 0; i < grid.getAdapter().getItemCount() && olga < 0; i++) {
            grid.scrollToPosition(i);
            PosSession.idle();
            View cell = grid.getLayoutManager().findViewByPosition(i);
            if ("Olga Owner".equals(((TextView) cell.findViewById(R.id.user_name)).getText().toString())) {
                olga = i;
                cell.findViewById(R.id.button_toggle_cashier).performClick();
            }
        }
        assertTrue(olga >= 0);
        PosSession.idle();
        assertTrue(PosSession.unlock(users, "1234").isFinishing());
        // the back key closes the popup
        users.onBackPressed();
        PosSession.idle();

        order.findViewById(R.id.button_chat).performClick();
        PosSession.idle();
        ChatActivity chat = PosSession.next(order, ChatActivity.class);
        PosSession.snapshot(chat, "chat");
        ListView channels = chat.findViewById(R.id.users);
        int vic = -1;
        for (int i = 0; i < channels.getCount(); i++) {
            ChatChannelContainer channel = (ChatChannelContainer) channels.getItemAtPosition(i);
            if (channel.getAbstractBean() instanceof User && "Vic".equals(((User) channel.getAbstractBean()).getName())) {
                vic = i;
            }
        }
        assertTrue(vic >= 0);
        shadowOf(channels).performItemClick(vic);
        PosSession.idle();
        EditText message = chat.findViewById(R.id.edittext_message);
        message.setText("Table 4 asks for the bill");
        chat.findViewById(R.id.btn_send).performClick();
        PosSession.idle();
        message.setText("And two lemonades");
        chat.findViewById(R.id.btn_send).performClick();
        PosSession.idle();
        PosSession.snapshot(chat, "chat-sent");

        assertEquals("", message.getText().toString());
        String channel = ((ChatChannelContainer) channels.getItemAtPosition(vic)).getChannel();
        assertEquals(2, UserNotificationTableWelroRia.countOf("channel='" + channel + "' AND notification_type='chat'"));
        RecyclerView lines = chat.findViewById(R.id.recycler_chat);
        assertEquals(2, lines.getAdapter().getItemCount());
        // both messages stand whole in the list: the first one's avatar, name and date not cut off at its top
        assertEquals(2, lines.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(lines.getChildAt(i).getTop() >= 0 && lines.getChildAt(i).getBottom() <= lines.getHeight());
        }
    }

    /**
     * Two lines removed under Olga's PIN grant are pushed as authorizations; the chat's Authorizations lists them from
     * the back-end, newest first (it said "Loading failed."), and an Ends at before them leaves none.
     */
    @Test
    public void authorizationsListThePinGrants() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        PosSession.addItem(order, "Burger");
        PosSession.hold(order); // the cashier's PIN 1234
        PosSession.addItem(order, "Tomato soup");
        PosSession.addItem(order, "Lemonade");
        PosSession.addItem(order, "Burger");
        OrderDetailsFragment lines = (OrderDetailsFragment) order.getSupportFragmentManager().findFragmentById(R.id.fragment_order_details);
        // the row's swipe (ItemTouchHelper's onSwiped), which Robolectric's touch events did not start, calls this
        lines.onAttemptingRemoveOrderItem(0);
        PosSession.idle();
        UserNotification first = UserNotificationTableWelroRia.getFirst("notification_type='authorization'", null);
        PosSession.waitFor(() -> PBLDateUtils.getDate().after(first.getCreatedAt())); // the second grant is the newer one
        lines.onAttemptingRemoveOrderItem(0);
        PosSession.idle();
        PosSession.hold(order);
        session.runSyncService();
        PosSession.waitFor(() -> session.backend.getStore().rowsFor(session.backend.getStore().terminalFor(
                Preferences.getPreferences().getAccessToken()), "user_notifications").stream()
                .filter(row -> "authorization".equals(row.get("notification_type").getAsString())).count() == 2);

        order.findViewById(R.id.button_chat).performClick();
        PosSession.idle();
        ChatActivity chat = PosSession.next(order, ChatActivity.class);
        ListView channels = chat.findViewById(R.id.users);
        for (int i = 0; i < channels.getCount(); i++) {
            if (ChatActivity.CHANNEL_AUTHORIZATIONS.equals(((ChatChannelContainer) channels.getItemAtPosition(i)).getChannel())) {
                shadowOf(channels).performItemClick(i);
            }
        }
        ChatRecyclerAdapter entries = (ChatRecyclerAdapter) ((RecyclerView) chat.findViewById(R.id.recycler_chat)).getAdapter();
        PosSession.waitFor(() -> messages(entries).size() == 2);
        assertEquals(List.of("Lemonade", "Tomato soup"), messages(entries));
        PosSession.snapshot(chat, "chat-authorizations");

        // Filters › Ends at yesterday: the back-end has none before it
        chat.mainFilterFragment.requireView().findViewById(R.id.end_at).performClick();
        PosSession.idle();
        View time = chat.getSupportFragmentManager().findFragmentByTag(PickTimeDialogFragment.class.getSimpleName()).requireView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the picker shows its date after 100 ms
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) time.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        time.findViewById(R.id.ok_button).performClick();
        PosSession.idle();
        PosSession.waitFor(() -> chat.loadAuthorizationsTask != null && !chat.loadAuthorizationsTask.isAlive());
        PosSession.idle();
        assertEquals(List.of(), messages(entries));
    }

    /** The messages of the chat's entries, top first (the date rows left out). */
    private static List<String> messages(ChatRecyclerAdapter entries) {
        return entries.getUserNotificationAndDateContainers().stream().filter(c -> c.getUserNotification() != null)
                .map(c -> c.getUserNotification().getMessage()).collect(Collectors.toList());
    }
}
