/*
 * Shows the van seller's client schedules for one chosen day, or, when the
 * "action_activity_clients" argument is true, one schedule per active client filtered by the
 * search text. Every change of day, search text or driver status goes through
 * fetchDriverSchedules, which empties the activity's schedule list and the adapter on the UI
 * thread and then queues loadDriverSchedules on the shared background executor. The loader stores
 * a new list in the activity and posts back to the UI thread, where a day's list is sorted by
 * compareSchedules and handed to the adapter. startTMPayActivity opens TMMainActivity for a
 * result, and onOrderPaymentResult ties the paid order to a delivery, starts the driver cash
 * report and records a sell task.
 */
package org.velterix.galmelor.fragments.vanseller;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Delivery;
import com.galmelor.poslib.db.beans.DriverSchedule;
import com.galmelor.poslib.db.beans.DriverTask;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.tasks.reports.CashReportDriverStartAsync;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.activities.vanseller.VanSellerActivity;
import org.velterix.galmelor.adapters.vanseller.VanSellerClientRecyclerAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.vanseller.OnDriverStatusChanged;
import org.velterix.galmelor.utils.PBStringUtils;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.generated.ClientTableWelroRia;
import org.welroria.generated.DriverScheduleTableWelroRia;

public class VanSellerClientListFragment extends BistroFragment implements OnDriverStatusChanged, DatePickerDialog.OnDateSetListener, SearchView.OnQueryTextListener {
    /**
     * Static and single-threaded, so loads from every instance run one at a time in the order they
     * were queued, and the list stored by a later fetch replaces those from earlier ones.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Weekday name followed by the day, month and year in the device locale; onDateSet upper-cases
     * the result for the date header.
     */
    public final SimpleDateFormat PICKER_FORMAT = new SimpleDateFormat("EEEE, dd-MM-yyyy", Locale.getDefault());
    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.date)
    TextView dateTextView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.payToNewClient)
    View payToNewClient;
    @BindView(R.id.row)
    View row;
    public VanSellerClientRecyclerAdapter adapter;
    public Calendar minDate;
    public Calendar maxDate;
    /**
     * Volatile because the loader thread reads it in generateWhere while the UI thread replaces
     * it; each change swaps in a fresh clone instead of changing the shared instance.
     */
    public volatile Calendar currentCalendar = Calendar.getInstance();
    public String searchQuery;
    public boolean clientsWithoutSchedules;
    /**
     * Delegates to compareSchedules, so the selected day is read from currentCalendar at the
     * moment the sort runs.
     */
    public Comparator<DriverSchedule> positionComparator = (o1, o2) -> VanSellerClientListFragment.this.compareSchedules(o1, o2);
    /**
     * Orders by client name, and a schedule whose client has no name goes after one that has a
     * name.
     */
    public Comparator<DriverSchedule> clientNameComparator = (o1, o2) -> {
        if (o1.getClient().getName() == null) {
            return 1;
        } else if (o2.getClient().getName() == null) {
            return -1;
        }
        return o1.getClient().getName().compareTo(o2.getClient().getName());
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_van_seller_client_list, container, false);
        ButterKnife.bind(this, view);
        // The bounds run from one year before to one year after the moment the view is created,
        // and they limit both the picker and the previous and next buttons.
        minDate = Calendar.getInstance();
        minDate.add(Calendar.YEAR, -1);
        // HOUR_OF_DAY is the 24-hour field, so the bounds are midnight and 23:59:59 whatever the
        // time of day the view is created.
        minDate.set(Calendar.HOUR_OF_DAY, 0);
        minDate.set(Calendar.MINUTE, 0);
        minDate.set(Calendar.SECOND, 0);
        maxDate = Calendar.getInstance();
        maxDate.add(Calendar.YEAR, 1);
        maxDate.set(Calendar.HOUR_OF_DAY, 23);
        maxDate.set(Calendar.MINUTE, 59);
        maxDate.set(Calendar.SECOND, 59);
        // Without arguments, or when the flag is false, the fragment stays in day mode with the
        // date row shown and no search listener.
        if (getArguments() != null) {
            clientsWithoutSchedules = getArguments().getBoolean("action_activity_clients", false);
            if (clientsWithoutSchedules) {
                row.setVisibility(View.GONE);
                payToNewClient.setVisibility(View.VISIBLE);
                getBistroActivity().getSearchView().setOnQueryTextListener(this);
            }
        }
        // Created only after clientsWithoutSchedules is read, because the adapter receives the
        // mode in its constructor.
        adapter = new VanSellerClientRecyclerAdapter(this, this.clientsWithoutSchedules);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBistroActivity()));

        // Shows the initial day in the header and then starts the first load.
        onDateSet();
        fetchDriverSchedules();

        return view;
    }

    @OnClick(R.id.date)
    public void onDateClick() {
        // Opens on the current selection; Calendar months and DatePicker months are both
        // zero-based, so the month passes through unchanged.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DatePickerTheme,
                this, currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DAY_OF_MONTH));
        DatePicker datePicker = dialog.getDatePicker();
        datePicker.setMinDate(minDate.getTimeInMillis());
        datePicker.setMaxDate(maxDate.getTimeInMillis());
        dialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Works on a clone so a load already running on the executor keeps reading the old
        // calendar; the time of day is kept and only the date changes.
        Calendar calendar = (Calendar) currentCalendar.clone();
        calendar.set(year, month, dayOfMonth);
        // Computes all fields before the calendar is shared with the load thread.
        calendar.get(Calendar.DAY_OF_MONTH);
        currentCalendar = calendar;
        onDateSet();
        fetchDriverSchedules();
    }

    public void onDateSet() {
        dateTextView.setText(PICKER_FORMAT.format(currentCalendar.getTime()).toUpperCase());
    }

    @Override
    public void onDriverStatusChanged(DriverTask driverTask) {
        fetchDriverSchedules();
    }

    @OnClick(R.id.date_previous)
    public void onPrevDateClick() {
        // If stepping back would fall before minDate the step is undone, so the date stays put and
        // the list still reloads.
        Calendar calendar = (Calendar) currentCalendar.clone();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        if (calendar.getTimeInMillis() < minDate.getTimeInMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        currentCalendar = calendar;
        onDateSet();
        fetchDriverSchedules();
    }

    @OnClick(R.id.date_next)
    public void onNextDateClick() {
        Calendar calendar = (Calendar) currentCalendar.clone();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // Mirror of the previous-day check against maxDate.
        if (calendar.getTimeInMillis() > maxDate.getTimeInMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        currentCalendar = calendar;
        onDateSet();
        fetchDriverSchedules();
    }

    /**
     * Must run on the UI thread because it touches views; the adapter shows an empty list with the
     * progress bar until the loader posts its result.
     */
    public void fetchDriverSchedules() {
        VanSellerActivity bistroActivity = getBistroActivity();
        progressBar.setVisibility(View.VISIBLE);
        bistroActivity.setDriverScheduleList(new ArrayList<>());
        adapter.setDriverSchedules(bistroActivity.getDriverScheduleList());
        adapter.notifyDataSetChanged();
        // The activity is captured here and passed in, so the loader never looks it up from the
        // background thread.
        executor.submit(() -> loadDriverSchedules(bistroActivity));
    }

    public Calendar getCurrentCalendar() {
        return currentCalendar;
    }

    public boolean isClientsWithoutSchedules() {
        return clientsWithoutSchedules;
    }

    @Override
    public VanSellerActivity getBistroActivity() {
        return (VanSellerActivity) super.getBistroActivity();
    }

    /**
     * Runs on the executor thread and only sets the activity's list, leaving every view update to
     * a posted UI-thread call.
     */
    public final void loadDriverSchedules(VanSellerActivity bistroActivity) {
        if (clientsWithoutSchedules) {
            List<DriverSchedule> schedules = new ArrayList<>();
            // Selects only the schedule columns and joins clients so the WHERE clause can filter
            // on client fields.
            String select = "SELECT " + getDriverScheduleColumns() + " FROM driver_schedules ds LEFT JOIN clients c ON ds.client_id = c.id";
            StringBuilder where = new StringBuilder();
            where.append("c.").append("active").append("=1 AND ds.").append("active").append("=1");
            // A non-empty query is matched as a substring of name, phone, street, email, post_code
            // or nip; the text passes through PBStringUtils.escapeFilterString and '$' is declared
            // as the LIKE escape character.
            if (searchQuery != null && !searchQuery.isEmpty()) {
                where.append(" AND ( c.").append("name").append(" LIKE '%").append(PBStringUtils.escapeFilterString(searchQuery)).append("%' ESCAPE '$' OR c.").append("phone");
                where.append(" LIKE '%").append(PBStringUtils.escapeFilterString(searchQuery)).append("%' ESCAPE '$' OR c.").append("street").append(" LIKE '%").append(PBStringUtils.escapeFilterString(searchQuery));
                where.append("%' ESCAPE '$' OR c.").append("email").append(" LIKE '%").append(PBStringUtils.escapeFilterString(searchQuery)).append("%' ESCAPE '$' OR c.");
                where.append("post_code").append(" LIKE '%").append(PBStringUtils.escapeFilterString(searchQuery)).append("%' ESCAPE '$' OR c.").append("nip").append(" LIKE '%");
                where.append(PBStringUtils.escapeFilterString(searchQuery)).append("%' ESCAPE '$') ");
            }
            // Sorted by client name with Android's locale collation, so for a client with several
            // schedules the one kept is whichever row SQLite returns first.
            String query = select + " WHERE " + where.toString() + " ORDER BY c.name COLLATE LOCALIZED";
            Cursor cursor = WelroRiaDatabaseHelper.getDB().rawQuery(query, null);
            // keep only the first schedule of each client
            List<Object> addedForClients = new ArrayList<>();
            while (cursor.moveToNext()) {
                DriverSchedule driverSchedule = DriverScheduleTableWelroRia.createBean(cursor, null, false);
                if (!addedForClients.contains(driverSchedule.getClient().getId())) {
                    // the row holds only the client's id: its name and address are read as the
                    // day's list reads them
                    driverSchedule.getClient().refresh();
                    schedules.add(driverSchedule);
                    addedForClients.add(driverSchedule.getClient().getId());
                }
            }
            cursor.close();

            bistroActivity.setDriverScheduleList(schedules);
        } else {
            // Day mode needs a cashier; with none, an empty list is shown through
            // hideProgressAndRefresh, and the early return stops refreshSchedulesOnUi from also
            // being posted.
            User cashier = getCurrentCashier();
            if (cashier == null) {
                bistroActivity.setDriverScheduleList(new ArrayList<>());
                // Nothing is posted once the activity is finishing or destroyed, so its views are
                // not touched after teardown.
                if (bistroActivity.isDestroyed() || bistroActivity.isFinishing()) {
                    return;
                }
                bistroActivity.runOnUiThread(() -> hideProgressAndRefresh(bistroActivity));
                return;
            }
            // The day's filter is built from currentCalendar as read at this moment, which may be
            // newer than the day in effect when the load was queued.
            List<DriverSchedule> driverSchedules = DriverScheduleTableWelroRia.get(DriverSchedule.generateWhere(currentCalendar, cashier), null);
            for (DriverSchedule schedule : driverSchedules) {
                schedule.getClient().refresh();
            }
            bistroActivity.setDriverScheduleList(driverSchedules);
        }

        // The same teardown check guards the normal result.
        if (!bistroActivity.isDestroyed() && !bistroActivity.isFinishing()) {
            bistroActivity.runOnUiThread(() -> refreshSchedulesOnUi(bistroActivity));
        }
    }

    /**
     * Joins the generated column names with a "ds." prefix; for columns id and client_id it
     * returns "ds.id, ds.client_id".
     */
    public final String getDriverScheduleColumns() {
        StringBuilder columnsBuilder = new StringBuilder();
        for (String columnName : DriverScheduleTableWelroRia.select) {
            if (columnsBuilder.length() == 0) {
                columnsBuilder.append("ds.").append(columnName);
            } else {
                columnsBuilder.append(", ").append("ds.").append(columnName);
            }
        }
        return columnsBuilder.toString();
    }

    /**
     * Used only on the no-cashier path, so the list is shown without sorting.
     */
    public final void hideProgressAndRefresh(VanSellerActivity bistroActivity) {
        adapter.setDriverSchedules(bistroActivity.getDriverScheduleList());
        adapter.notifyDataSetChanged();

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Posted by the loader; the search mode keeps the SQL name order and only a day's list is
     * sorted.
     */
    public final void refreshSchedulesOnUi(VanSellerActivity bistroActivity) {
        progressBar.setVisibility(View.GONE);
        if (!clientsWithoutSchedules) {
            // Sorts the list now held by the activity on the UI thread, where currentCalendar does
            // not change while the sort runs; the same list is handed to the adapter.
            Collections.sort(bistroActivity.getDriverScheduleList(), positionComparator);
        }
        adapter.setDriverSchedules(bistroActivity.getDriverScheduleList());
        adapter.notifyDataSetChanged();
    }

    // Schedules with a task on the selected day come first, the rest by position
    public final int compareSchedules(DriverSchedule o1, DriverSchedule o2) {
        // A schedule whose last task falls on the selected day ranks first; if o1's task is on
        // that day and o2 has none, the result is -1. If both or neither fall on the day,
        // positions decide: positions 3 and 5 give -2, so o1 comes first.
        if (o1.getLastTaskAt() != null && o1.getLastTaskAt().getYear() == currentCalendar.getTime().getYear() && o1.getLastTaskAt().getMonth() == currentCalendar.getTime().getMonth()
                && o1.getLastTaskAt().getDate() == currentCalendar.getTime().getDate() && (o2.getLastTaskAt() == null || o2.getLastTaskAt().getYear() != currentCalendar.getTime().getYear()
                || o2.getLastTaskAt().getMonth() != currentCalendar.getTime().getMonth() || o2.getLastTaskAt().getDate() != currentCalendar.getTime().getDate())) {
            return -1;
        } else if (o2.getLastTaskAt() != null && o2.getLastTaskAt().getYear() == currentCalendar.getTime().getYear() && o2.getLastTaskAt().getMonth() == currentCalendar.getTime().getMonth()
                && o2.getLastTaskAt().getDate() == currentCalendar.getTime().getDate() && (o1.getLastTaskAt() == null || o1.getLastTaskAt().getYear() != currentCalendar.getTime().getYear()
                || o1.getLastTaskAt().getMonth() != currentCalendar.getTime().getMonth() || o1.getLastTaskAt().getDate() != currentCalendar.getTime().getDate())) {
            return 1;
        } else {
            return o1.getPosition() - o2.getPosition();
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke reloads; the loader reads searchQuery when it runs, not when it was
        // queued. Returning false leaves the search view's default handling in place.
        searchQuery = newText;
        fetchDriverSchedules();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, since results already follow each text change.
        return false;
    }

    @OnClick(R.id.payToNewClient)
    public void onSellToNewClientClick() {
        // With no cashier a toast is shown, and with a cashier but no role nothing happens.
        User cashier = getCurrentCashier();
        if (cashier != null) {
            AbstractBean role = cashier.getUserRole();
            if (role != null) {
                // Looks up the client whose id equals the role's id and creates and persists one
                // on first use, so later sales by the same role reuse it.
                Client client = ClientTableWelroRia.getClient(role.getId());
                if (client == null) {
                    client = new Client(role.getId());
                    // The name joins the new-client title, the driver label and the cashier's full
                    // name or email.
                    client.setName(getString(R.string.client_new_client_title) + " - " +
                            getString(R.string.delivery_settlement_driver_header_label) + " " + cashier.getFullNameOrEmail());
                    client.setLocation(getApp().getCurrentLocation());
                    client.persistWithTime(PBLDateUtils.getDate());
                }
                Intent intent = new Intent(getBistroActivity(), TMMainActivity.class);
                intent.putExtra("bundle_vanseller", true);
                // The client object itself is passed under the id key.
                intent.putExtra("selected_client_id", client);
                startTMPayActivity(intent);
            }
        } else {
            showToast(R.string.bistro_toast_no_cashier, 2);
        }
    }

    /**
     * Runs when TMMainActivity returns a result; the order is read back from the app by the id in
     * the result.
     */
    public final void onOrderPaymentResult(Intent data) {
        String orderId = data.getStringExtra("bundle_order_id");
        Order order = getApp().getPassableOrder(orderId);
        final User cashier = getCurrentCashier();
        if (cashier != null) {
            // Only with a cashier is the order tied to a delivery chosen by cashier, location and
            // paid time, saved, and the driver report started from the paid time in milliseconds.
            order.setDelivery(Delivery.getCurrentDelivery(cashier, getApp().getCurrentLocation(), order.getPaidAt()));
            order.persistWithTime(PBLDateUtils.getDate());

            CashReportDriverStartAsync.startDriverReportOnline(getApp(), getBistroActivity(), order.getPaidAt().getTime(), cashier);
        }
        // The sell task and the reload happen only when the result carries a schedule, and they do
        // not depend on a cashier.
        Object temp = data.getSerializableExtra("bundle_driver_schedule");
        if (temp != null) {
            DriverSchedule schedule = (DriverSchedule) temp;
            DriverTask.generateSellTask(schedule, order, getApp().getTerminalShortId(), clientsWithoutSchedules);
            fetchDriverSchedules();
        }
        // Called on every result, whichever branches above were taken.
        getBistroActivity().updateOrder(false);
    }

    public void startTMPayActivity(Intent intent) {
        // Registers onOrderPaymentResult as the result callback, then applies the slide animation
        // to the transition.
        openActivityForResult(intent, TMMainActivity.class, data -> onOrderPaymentResult(data));
        getBistroActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }
}
