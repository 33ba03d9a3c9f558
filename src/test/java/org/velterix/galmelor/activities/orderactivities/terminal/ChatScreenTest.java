package org.velterix.galmelor.activities.orderactivities.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelor.poslib.db.beans.User;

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
}
