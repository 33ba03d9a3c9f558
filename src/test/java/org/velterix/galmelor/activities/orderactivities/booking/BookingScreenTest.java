package org.velterix.galmelor.activities.orderactivities.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.User;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuMenuTest;
import org.velterix.galmelor.fragments.booking.ClosedReservationsFragment;
import org.velterix.galmelor.fragments.booking.EditReservationFragment;
import org.velterix.galmelor.fragments.booking.OpenReservationsFragment;
import org.velterix.galmelor.fragments.booking.PendingReservationsFragment;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.tasks.booking.GetClosedReservationsTask;
import org.velterix.galmelor.testing.PosSession;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookingScreenTest {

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
    public void aReservationForATableIsListedAmongOpenReservations() throws Exception {
        LoginActivity login = session.signInWithModule("booking@example.com", "secret123");
        BookingActivity booking = PosSession.next(login, BookingActivity.class);

        // the drawer's "New" filter opens the reservation form
        shadowOf(booking.getFiltersListView()).performItemClick(1);
        PosSession.idle();
        EditReservationFragment form = (EditReservationFragment) booking.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        View view = form.requireView();
        AutoCompleteTextView client = view.findViewById(R.id.client_input);

        // saved without a guest's name: the form's own message
        view.findViewById(R.id.save_button).performClick();
        assertEquals(booking.getString(R.string.error_booking_no_client_name), String.valueOf(client.getError()));

        // typed as the keyboard types it (through the field's input connection): the mark goes
        client.onCreateInputConnection(new EditorInfo()).commitText("Anna Nowak", 1);
        assertNull(client.getError());
        ((EditText) view.findViewById(R.id.name_input)).setText("Window, birthday");
        Spinner rooms = view.findViewById(R.id.room_spinner);
        rooms.setSelection(1);
        PosSession.idle();
        Spinner tables = view.findViewById(R.id.table_spinner);
        PosSession.waitFor(() -> tables.getAdapter().getCount() > 1);
        tables.setSelection(1);
        PosSession.idle();
        view.findViewById(R.id.starts_at_button).performClick();
        PosSession.idle();
        PickTimeDialogFragment time = (PickTimeDialogFragment) booking.getSupportFragmentManager().findFragmentByTag(PickTimeDialogFragment.class.getSimpleName());
        time.requireView().findViewById(R.id.ok_button).performClick();
        PosSession.idle();
        PosSession.snapshot(booking, "booking-form");
        // the form's title and its cashier stand above the guest's name
        assertTrue(view.findViewById(R.id.header_label).getBottom() <= view.findViewById(R.id.user_id).getTop());
        assertTrue(view.findViewById(R.id.user_id).getBottom() <= ((View) client.getParent()).getTop());

        // no cashier yet: the host picks herself on the lock and types her PIN
        view.findViewById(R.id.save_button).performClick();
        Intent lockIntent = shadowOf(booking).getNextStartedActivityForResult().intent;
        LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class, lockIntent).setup().get();
        for (int i = 0; i < lock.usersListView.getCount(); i++) {
            if ("Bea".equals(((User) lock.usersListView.getItemAtPosition(i)).getName())) {
                shadowOf(lock.usersListView).performItemClick(i);
            }
        }
        assertTrue(PosSession.enterPin(booking, lock, "1234"));

        // the form gives way to the open reservations, where the new one is listed under its day
        OpenReservationsFragment open = (OpenReservationsFragment) booking.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        PosSession.waitFor(() -> open.adapter != null && open.adapter.getGroupCount() == 1);
        ExpandableListView list = open.requireView().findViewById(R.id.list_view);
        View row = open.adapter.getChildView(0, 0, true, null, list);
        assertEquals("Anna Nowak", ((TextView) row.findViewById(R.id.client_label)).getText().toString());
        assertEquals("Hall - 1", ((TextView) row.findViewById(R.id.room_and_table_label)).getText().toString());
        assertEquals("Bea", booking.getApp().getCurrentCashier().getName());
        PosSession.snapshot(booking, "booking-open");

        // the booking tapped: its details, each value beside its caption
        shadowOf(list).performItemClick(1);
        PosSession.idle();
        View details = booking.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView();
        PosSession.snapshot(booking, "booking-details");
        assertEquals(booking.getString(R.string.client_client) + " Anna Nowak", captionAndValue(details, R.id.client_name_label));
        assertEquals(booking.getString(R.string.booking_table_header) + " Table 1, Hall", captionAndValue(details, R.id.table_label));
        assertEquals(booking.getString(R.string.guest_count_label) + " 1", captionAndValue(details, R.id.people_count_label));
    }

    @Test
    public void endsAtPickedFirstIsKeptAndTheBookingIsListed() throws Exception {
        LoginActivity login = session.signInWithModule("booking@example.com", "secret123");
        BookingActivity booking = PosSession.next(login, BookingActivity.class);
        shadowOf(booking.getFiltersListView()).performItemClick(1);
        PosSession.idle();
        View view = booking.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView();
        // a new booking starts now: Starts at shows its time
        assertFalse(((TextView) view.findViewById(R.id.starts_at_button)).getText().toString().isEmpty());
        ((AutoCompleteTextView) view.findViewById(R.id.client_input)).onCreateInputConnection(new EditorInfo()).commitText("Jan Kowalski", 1);
        ((Spinner) view.findViewById(R.id.room_spinner)).setSelection(1); // the Hall, whose bookings the list shows
        PosSession.idle();

        // Ends at first: a day before the start is refused with the form's message, a day after kept
        TextView endsAt = view.findViewById(R.id.ends_at_button);
        pickEndsAt(booking, endsAt, -1);
        assertEquals(booking.getString(R.string.error_reservation_time), ShadowToast.getTextOfLatestToast());
        assertEquals("Ends at", endsAt.getText().toString());
        pickEndsAt(booking, endsAt, 1);
        assertNotEquals("Ends at", endsAt.getText().toString());
        PosSession.snapshot(booking, "booking-form-ends-at");

        view.findViewById(R.id.save_button).performClick();
        LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class,
                shadowOf(booking).getNextStartedActivityForResult().intent).setup().get();
        for (int i = 0; i < lock.usersListView.getCount(); i++) {
            if ("Bea".equals(((User) lock.usersListView.getItemAtPosition(i)).getName())) {
                shadowOf(lock.usersListView).performItemClick(i);
            }
        }
        assertTrue(PosSession.enterPin(booking, lock, "1234"));
        OpenReservationsFragment open = (OpenReservationsFragment) booking.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        PosSession.waitFor(() -> open.adapter != null && open.adapter.getGroupCount() == 1);
        View row = open.adapter.getChildView(0, 0, true, null, open.requireView().findViewById(R.id.list_view));
        assertEquals("Jan Kowalski", ((TextView) row.findViewById(R.id.client_label)).getText().toString());
    }

    /**
     * A booking until the next day, closed from its details: Closed reservations show its time as the open list did,
     * with the day it ends after the dash (it showed the day it starts).
     */
    @Test
    public void aBookingUntilTheNextDayKeepsItsEndAmongClosedReservations() throws Exception {
        LoginActivity login = session.signInWithModule("booking@example.com", "secret123");
        BookingActivity booking = PosSession.next(login, BookingActivity.class);
        shadowOf(booking.getFiltersListView()).performItemClick(1);
        PosSession.idle();
        View view = booking.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView();
        ((AutoCompleteTextView) view.findViewById(R.id.client_input)).onCreateInputConnection(new EditorInfo()).commitText("Jan Kowalski", 1);
        ((Spinner) view.findViewById(R.id.room_spinner)).setSelection(1); // the Hall, whose bookings the lists show
        PosSession.idle();
        pickEndsAt(booking, view.findViewById(R.id.ends_at_button), 1);
        view.findViewById(R.id.save_button).performClick();
        LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class,
                shadowOf(booking).getNextStartedActivityForResult().intent).setup().get();
        for (int i = 0; i < lock.usersListView.getCount(); i++) {
            if ("Bea".equals(((User) lock.usersListView.getItemAtPosition(i)).getName())) {
                shadowOf(lock.usersListView).performItemClick(i);
            }
        }
        assertTrue(PosSession.enterPin(booking, lock, "1234"));
        OpenReservationsFragment open = (OpenReservationsFragment) booking.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        PosSession.waitFor(() -> open.adapter != null && open.adapter.getGroupCount() == 1);
        ExpandableListView list = open.requireView().findViewById(R.id.list_view);
        String time = ((TextView) open.adapter.getChildView(0, 0, true, null, list).findViewById(R.id.starts_at_label)).getText().toString();
        shadowOf(list).performItemClick(1);
        PosSession.idle();
        booking.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView().findViewById(R.id.close_button).performClick();
        PosSession.idle();
        shadowOf(booking.getFiltersListView()).performItemClick(2);
        PosSession.idle();
        ClosedReservationsFragment closed = (ClosedReservationsFragment) booking.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        PosSession.waitFor(() -> closed.adapter != null && closed.adapter.getGroupCount() == 1);
        View row = closed.adapter.getChildView(0, 0, true, null, closed.requireView().findViewById(R.id.list_view));
        assertEquals(time, ((TextView) row.findViewById(R.id.starts_at_label)).getText().toString());
    }

    /**
     * 31 closed bookings from the back office: Closed reservations show 30, and scrolled to the last row they add the
     * next page, the 31st (the first page came again, and each page took the place of the rows shown).
     */
    @Test
    public void closedReservationsScrolledToTheEndLoadTheNextPage() throws Exception {
        for (int i = 1; i <= 31; i++) {
            JsonObject closedBooking = new JsonObject();
            closedBooking.addProperty("id", String.format("7a1e5b20-00%02d-4c3d-9e8f-1a2b3c4d5e90", i));
            closedBooking.addProperty("status", "closed");
            closedBooking.addProperty("client_name", String.format("Guest %02d", i));
            closedBooking.addProperty("starts_at", "2026-12-10T18:00:00.000Z");
            closedBooking.addProperty("people_count", 2);
            closedBooking.addProperty("room_id", "c7d8e9f0-a1b2-4c3d-4e5f-6a7b8c9d0e10"); // the Hall, whose bookings the list shows
            closedBooking.addProperty("room_name", "Hall");
            closedBooking.addProperty("room_code", "H");
            closedBooking.addProperty("location_id", "a3d9b2c1-7e44-4f0a-8c1b-5e2f9d6a7b02");
            closedBooking.addProperty("created_at", "2026-12-01T10:00:00.000Z");
            closedBooking.addProperty("active", true);
            session.backend.getStore().save(null, "order_reservations", closedBooking);
        }
        LoginActivity login = session.signInWithModule("booking@example.com", "secret123");
        BookingActivity booking = PosSession.next(login, BookingActivity.class);
        shadowOf(booking.getFiltersListView()).performItemClick(2); // Closed
        PosSession.idle();
        ClosedReservationsFragment closed = (ClosedReservationsFragment) booking.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        PosSession.waitFor(() -> closed.loadTask != null && closed.loadTask.isFinished() && closed.adapter.getGroupCount() == 1);
        ExpandableListView list = closed.requireView().findViewById(R.id.list_view);
        List<String> firstPage = clientsShown(closed, list);
        assertEquals(30, firstPage.size());

        GetClosedReservationsTask firstLoad = closed.loadTask;
        list.setSelection(list.getCount() - 1); // scrolled to the last row
        PosSession.waitFor(() -> closed.loadTask != firstLoad && closed.loadTask.isFinished());
        // the 31st comes below the 30, and each is listed once
        List<String> shown = clientsShown(closed, list);
        assertEquals(31, shown.size());
        assertEquals(firstPage, shown.subList(0, 30));
        assertEquals(31, new HashSet<>(shown).size());
    }

    /**
     * The web page's two reservations wait under Pending (online): the first accepted at the Hall's table 1 becomes a
     * booking listed under its day and room, the second rejected with a note stays rejected after a sync (each vanished,
     * then came back with "Connection error while synchronising the location.").
     */
    @Test
    public void webReservationsAreAcceptedAsBookingsOrRejected() throws Exception {
        LoginActivity login = session.signInWithModule("booking@example.com", "secret123");
        BookingActivity booking = PosSession.next(login, BookingActivity.class);
        // the side menu marks Pending (online) while web reservations wait: its word reads on the mark, set apart from the rows
        PosSession.waitFor(() -> booking.secondaryFiltersReady);
        ListView menu = booking.getFiltersListView();
        PosSession.snapshot(menu, "booking-menu-pending-marked");
        TextView online = menu.getChildAt(3).findViewById(R.id.title_label);
        assertTrue(PosSession.contrast(online) >= 4.5
                && EmenuMenuTest.contrast(PosSession.under(online), PosSession.under(menu.getChildAt(4).findViewById(R.id.title_label))) > 1.2);
        shadowOf(booking.getFiltersListView()).performItemClick(3); // Pending (online)
        PosSession.idle();
        PendingReservationsFragment pending = (PendingReservationsFragment) booking.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        PosSession.waitFor(() -> pending.adapter != null && pending.adapter.getGroupCount() == 2);
        ExpandableListView list = pending.requireView().findViewById(R.id.list_view);
        assertEquals("Ewa Zielinska", ((TextView) pending.adapter.getChildView(0, 0, true, null, list).findViewById(R.id.client_label)).getText().toString());
        String day = pending.dates.get(0);
        PosSession.snapshot(booking, "booking-pending-web");

        // the first: the Hall's table 1 picked, Accept; the host picks herself on the lock and types her PIN
        shadowOf(list).performItemClick(1);
        PosSession.idle();
        View form = booking.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView();
        ((Spinner) form.findViewById(R.id.room_spinner)).setSelection(1);
        PosSession.idle();
        Spinner tables = form.findViewById(R.id.table_spinner);
        PosSession.waitFor(() -> tables.getAdapter().getCount() > 1);
        tables.setSelection(1);
        PosSession.idle();
        PosSession.snapshot(booking, "booking-pending-web-form");
        form.findViewById(R.id.accept_button).performClick();
        LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class,
                shadowOf(booking).getNextStartedActivityForResult().intent).setup().get();
        for (int i = 0; i < lock.usersListView.getCount(); i++) {
            if ("Bea".equals(((User) lock.usersListView.getItemAtPosition(i)).getName())) {
                shadowOf(lock.usersListView).performItemClick(i);
            }
        }
        assertTrue(PosSession.enterPin(booking, lock, "1234"));
        PosSession.waitFor(() -> booking.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PendingReservationsFragment
                && ((PendingReservationsFragment) booking.getSupportFragmentManager().findFragmentById(R.id.content_layout)).dates.size() == 1);

        // the second: Reject with a note
        PendingReservationsFragment left = (PendingReservationsFragment) booking.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        shadowOf((ExpandableListView) left.requireView().findViewById(R.id.list_view)).performItemClick(1);
        PosSession.idle();
        View second = booking.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView();
        ((EditText) second.findViewById(R.id.reject_note)).setText("Fully booked that evening");
        second.findViewById(R.id.remove_button).performClick();
        PosSession.idle();
        PosSession.pinWhenAsked(booking); // removing a booking asks for a PIN that may
        PosSession.waitFor(() -> booking.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PendingReservationsFragment
                && ((PendingReservationsFragment) booking.getSupportFragmentManager().findFragmentById(R.id.content_layout)).adapter.getGroupCount() == 0);
        assertEquals("Fully booked that evening", session.backend.getStore().row("public_reservations",
                "7a1e5b20-0002-4c3d-9e8f-1a2b3c4d5e62").get("reject_note").getAsString());

        // after a sync round Pending stays empty; Open reservations list the booking under its day, at the Hall's table 1
        session.runSyncService();
        session.syncRoundAfter(() -> true);
        shadowOf(booking.getFiltersListView()).performItemClick(3);
        PosSession.idle();
        PendingReservationsFragment after = (PendingReservationsFragment) booking.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        PosSession.waitFor(() -> after.requireView().findViewById(R.id.no_reservtion).isShown());
        shadowOf(booking.getFiltersListView()).performItemClick(0);
        PosSession.idle();
        OpenReservationsFragment open = (OpenReservationsFragment) booking.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        PosSession.waitFor(() -> open.adapter != null && open.adapter.getGroupCount() == 1);
        assertEquals(day, open.adapter.getGroup(0));
        View row = open.adapter.getChildView(0, 0, true, null, open.requireView().findViewById(R.id.list_view));
        assertEquals("Ewa Zielinska", ((TextView) row.findViewById(R.id.client_label)).getText().toString());
        assertEquals("Hall - 1", ((TextView) row.findViewById(R.id.room_and_table_label)).getText().toString());
        PosSession.snapshot(booking, "booking-open-web-accepted");
    }

    /** A web reservation opened under Pending (online) keeps its form when the screen is turned (re-created). */
    @Test
    public void pendingReservationFormSurvivesTurningTheScreen() throws Exception {
        LoginActivity login = session.signInWithModule("booking@example.com", "secret123");
        ActivityController<BookingActivity> screen = Robolectric.buildActivity(BookingActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        PosSession.idle();
        PosSession.waitFor(() -> screen.get().secondaryFiltersReady);
        shadowOf(screen.get().getFiltersListView()).performItemClick(3); // Pending (online)
        PosSession.idle();
        PendingReservationsFragment pending = (PendingReservationsFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.content_layout);
        PosSession.waitFor(() -> pending.adapter != null && pending.adapter.getGroupCount() == 2);
        shadowOf((ExpandableListView) pending.requireView().findViewById(R.id.list_view)).performItemClick(1);
        PosSession.idle();
        String startsAt = ((TextView) screen.get().findViewById(R.id.starts_at_button)).getText().toString();

        screen.recreate();
        PosSession.idle();
        assertEquals(startsAt, ((TextView) screen.get().findViewById(R.id.starts_at_button)).getText().toString());
    }

    /** The guests' names in the rows the closed list shows. */
    private static List<String> clientsShown(ClosedReservationsFragment closed, ExpandableListView list) {
        List<String> names = new ArrayList<>();
        for (int group = 0; group < closed.adapter.getGroupCount(); group++) {
            for (int child = 0; child < closed.adapter.getChildrenCount(group); child++) {
                names.add(((TextView) closed.adapter.getChildView(group, child, false, null, list).findViewById(R.id.client_label)).getText().toString());
            }
        }
        return names;
    }

    /** The caption in the row of a details value, and the value. */
    private static String captionAndValue(View details, int valueId) {
        View value = details.findViewById(valueId);
        TextView caption = (TextView) ((ViewGroup) value.getParent()).getChildAt(0);
        return caption.getText() + " " + ((TextView) value).getText();
    }

    /** Ends at, on the day that many days from today, at the time the picker shows. */
    private static void pickEndsAt(BookingActivity booking, View endsAt, int days) {
        endsAt.performClick();
        PosSession.idle();
        View time = booking.getSupportFragmentManager().findFragmentByTag(PickTimeDialogFragment.class.getSimpleName()).requireView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the picker shows its date after 100 ms
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) time.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        time.findViewById(R.id.ok_button).performClick();
        PosSession.idle();
    }
}
