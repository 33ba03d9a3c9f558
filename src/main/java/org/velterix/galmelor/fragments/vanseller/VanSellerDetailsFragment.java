/*
 * Shows one client's details and activity history for a van-seller driver schedule, and lets the
 * driver log new tasks or start a sale. onCreateView reads the schedule from the arguments, fills
 * the client card, then loadTasks queries the client's active tasks newest first and displayTasks
 * rebuilds one table row per task. The tasks list is shared state: new tasks from the sale
 * screen's result or from the status dialog callback are inserted at its front and the whole table
 * is redrawn. Views must be bound before any rendering method runs.
 */
package org.velterix.galmelor.fragments.vanseller;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.DriverSchedule;
import com.galmelor.poslib.db.beans.DriverTask;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.DriverTaskStatus;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.activities.vanseller.VanSellerActivity;
import org.velterix.galmelor.adapters.OrderDetailsAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.dialogs.vanseller.DriverStatusDialogFragment;
import org.velterix.galmelor.interfaces.OnOrderDetailsAdapterListener;
import org.velterix.galmelor.interfaces.vanseller.OnDriverStatusChanged;
import org.welroria.generated.DriverTaskTableWelroRia;

public class VanSellerDetailsFragment extends BistroFragment implements OnDriverStatusChanged {

    /**
     * Formats each row's creation time as day-month-year followed by 24-hour hours and minutes.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm");

    @BindView(R.id.task_table_layout)
    TableLayout taskTableLayout;
    @BindView(R.id.client_address)
    TextView clientAddressTextView;
    @BindView(R.id.client_name)
    TextView clientNameTextView;
    @BindView(R.id.client_phone)
    TextView clientPhoneTextView;
    @BindView(R.id.client_note)
    TextView clientNoteTextView;
    @BindView(R.id.task_details_label)
    TextView taskDetailsLabel;
    @BindView(R.id.task_details_icon)
    ImageView taskDetailsIcon;
    @BindView(R.id.task_details_layout)
    View taskDetailsLayout;
    /**
     * Kept from onCreateView so displayTasks can inflate one row per task after the view exists.
     */
    public LayoutInflater inflater;
    public DriverSchedule schedule;
    /**
     * Raw list of DriverTask objects ordered newest first; filled by loadTasks and prepended to by
     * handleOrderResult and onDriverStatusChanged.
     */
    public List tasks;
    public View rootView;
    public final DecimalFormat preciseFormat = new DecimalFormat("0.###");
    public final DecimalFormat shortFormat = new DecimalFormat("0.##");
    /**
     * Read from the arguments and passed on to the status dialog and to
     * DriverTask.generateSellTask.
     */
    public boolean clientsWithoutSchedules;

    /**
     * Fills the client card from the schedule's client; the note and phone rows are hidden
     * entirely when their value is null or empty rather than left blank.
     */
    private void bindClientDetails() {
        clientNameTextView.setText(schedule.getClient().getName());
        clientAddressTextView.setText(schedule.getClient().getAddressInOneLine(getApp()));

        if (schedule.getClient().getNote() != null && !schedule.getClient().getNote().isEmpty()) {
            clientNoteTextView.setText(schedule.getClient().getNote());
        } else {
            // GONE removes the whole row, label included, so no empty space remains in the card.
            rootView.findViewById(R.id.client_note_layout).setVisibility(View.GONE);
        }

        if (schedule.getClient().getPhone() != null && !schedule.getClient().getPhone().isEmpty()) {
            clientPhoneTextView.setText(schedule.getClient().getPhone());
        } else {
            rootView.findViewById(R.id.client_phone_layout).setVisibility(View.GONE);
        }

    }

    /**
     * Creates a new instance of VanSellerDetailsFragment
     * @param schedule driver schedule for fragment
     * @return VanSellerDetailsFragment object with extras
     */
    public static VanSellerDetailsFragment newInstance(DriverSchedule schedule, boolean clientsWithoutSchedules) {
        VanSellerDetailsFragment frag = new VanSellerDetailsFragment();

        // Keys must match those read in onCreateView; the boolean is stored boxed as a
        // Serializable and read back there with getBoolean, defaulting to false.
        Bundle args = new Bundle();
        args.putSerializable("bundle_driver_schedule", schedule);
        args.putSerializable("bundle_clients_without_schedules", clientsWithoutSchedules);
        frag.setArguments(args);
        return frag;
    }

    public final void loadTasks() {
        // Active tasks for this client only, sorted by created_at descending so the first row is
        // the newest; the client id is placed in quotes inside the filter string.
        tasks = DriverTaskTableWelroRia.get("active=1 AND client_id='" + schedule.getClient().getId() + "'", "created_at DESC");
        displayTasks();
    }

    public final void displayTasks() {
        // Clearing first lets this be called again after each insertion into tasks without
        // duplicating rows.
        taskTableLayout.removeAllViews();
        Date now = Calendar.getInstance().getTime();
        // Creation time of the row drawn just before, which is the next newer task since tasks are
        // newest first.
        Date previousDate = null;
        for (DriverTask task : (List<DriverTask>) tasks) {
            View view = inflater.inflate(R.layout.row_driver_details_task_item, null, false);
            ImageView taskIcon = (ImageView) view.findViewById(R.id.task_icon);
            TextView taskLabel = (TextView) view.findViewById(R.id.task);
            TextView dateLabel = (TextView) view.findViewById(R.id.date);
            TableLayout detailsLayout = (TableLayout) view.findViewById(R.id.details_layout);
            RecyclerView detailsList = (RecyclerView) view.findViewById(R.id.details_list);

            taskLabel.setText(task.getStatus().getString());
            dateLabel.setText(DATE_FORMAT.format(task.getCreatedAt()));

            // A task created on the same calendar day as the row above it gets the canceled icon,
            // grey struck-through text, a shaded background and half-opaque details; only the
            // newest task of each day keeps the blue icon. Example: tasks at 16:00 and 11:00 today
            // and 09:00 yesterday render as normal, struck, normal.
            if (previousDate != null && task.getCreatedAt().getYear() == previousDate.getYear() &&
                    task.getCreatedAt().getMonth() == previousDate.getMonth() &&
                    task.getCreatedAt().getDate() == previousDate.getDate()) {
                taskIcon.setImageResource(task.getStatus().getDrawableCanceled());
                taskLabel.setTextColor(ContextCompat.getColor(getApp(), R.color.tm_divider));
                dateLabel.setTextColor(ContextCompat.getColor(getApp(), R.color.tm_divider));
                taskLabel.setPaintFlags(taskLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                dateLabel.setPaintFlags(dateLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                view.setBackgroundResource(R.color.tm_open_orders_label_background);
                detailsLayout.setAlpha(0.5f);
            } else {
                taskIcon.setImageResource(task.getStatus().getDrawableBlue());
            }



            // Only sale tasks that carry an order get an item list; other statuses leave the
            // details area as inflated.
            if (task.getStatus() == DriverTaskStatus.sale && task.getOrder() != null) {
                detailsLayout.setVisibility(View.VISIBLE);

                // Compares year, month and day fields separately against the current time; a sale
                // created today passes all three and disables the fragment's task-details button,
                // which nothing in this method re-enables.
                if (task.getCreatedAt().getYear() >= now.getYear() &&
                        task.getCreatedAt().getMonth() >= now.getMonth() &&
                        task.getCreatedAt().getDate() >= now.getDate()) {
                    taskDetailsLabel.setTextColor(ContextCompat.getColor(getApp(), R.color.emenu_gray_very_light));
                    taskDetailsIcon.setImageResource(R.drawable.driver_task_icon_disabled);
                    taskDetailsLayout.setEnabled(false);
                }

                // Reloads the order before the adapter reads its items.
                task.getOrder().refresh();

                // Gives the adapter access to the app and this row's order; getCurrentOrder always
                // returns the task's own order.
                OnOrderDetailsAdapterListener listener = new OnOrderDetailsAdapterListener() {
                    @Override
                    public POSlibApp getApp() {
                        return VanSellerDetailsFragment.this.getApp();
                    }

                    @Override
                    public Order getCurrentOrder() {
                        return task.getOrder();
                    }

                    @Override
                    public boolean hasDifferentServedOrders() {
                        return task.getOrder().hasDifferentServedOrders();
                    }
                };

                // Indents the item list 35dp so it sits under the task text rather than under the
                // icon.
                detailsLayout.setPadding(PBLDisplayUtils.convertDpToPixel(35, getApp()), 0, 0, 0);

                OrderDetailsAdapter adapter = new OrderDetailsAdapter(getApp(), listener, task.getOrder(), true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false);
                DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getApp(), RecyclerView.VERTICAL);
                mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(getApp(), R.drawable.shape_dashed_grey_line));
                detailsList.addItemDecoration(mDividerItemDecoration);
                detailsList.setLayoutManager(layoutManager);
                detailsList.setAdapter(adapter);
            } else if (task.getStatus() == DriverTaskStatus.other) {
                TextView otherTextView = new TextView(getApp());
                detailsLayout.setPadding(PBLDisplayUtils.convertDpToPixel(40, getApp()), 5, 0, 5);
                otherTextView.setText(task.getStatusInfo());
                otherTextView.setTextSize(15);
                otherTextView.setTypeface(null, Typeface.ITALIC);
                otherTextView.setTextColor(ContextCompat.getColor(getApp(), R.color.gray_gray));
                detailsLayout.addView(otherTextView);
            }

            // Recorded after styling so the next, older row compares against this one.
            previousDate = task.getCreatedAt();
            taskTableLayout.addView(view);
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.navigation_layout)
    public void onNavigationClick() {
        // Hands the client to the activity to start navigation to them.
        VanSellerActivity.openNavigation(schedule.getClient(), getBistroActivity());
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.open_tm_layout)
    public void onOpenTmClick() {
        // A sale needs a current cashier; without one a toast is shown and no screen opens.
        if (getBistroActivity().getCurrentCashier() == null) {
            getBistroActivity().showToast(R.string.bistro_toast_no_cashier, 2);
            return;
        }

        // The sale screen gets the van-seller flag, the schedule and the client; its result is
        // routed to handleOrderResult.
        Intent intent = new Intent(getBistroActivity(), TMMainActivity.class);
        intent.putExtra("bundle_vanseller", true);
        intent.putExtra("bundle_driver_schedule", schedule);
        intent.putExtra("selected_client_id", schedule.getClient());
        openActivityForResult(intent, TMMainActivity.class, this::handleOrderResult);
        // Applied right after starting the activity so the slide animations replace the default
        // transition.
        getBistroActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public final void handleOrderResult(Intent data) {
        // Results without an order id change nothing; otherwise the order is resolved through the
        // app, a sell task is generated for the returned schedule, placed at index 0 to keep
        // newest-first order, and the table redrawn.
        if (data.hasExtra("bundle_order_id")) {
            String orderId = data.getStringExtra("bundle_order_id");
            Order order = getApp().getPassableOrder(orderId);
            DriverSchedule driverSchedule = (DriverSchedule) data.getSerializableExtra("bundle_driver_schedule");
            // Without a returned schedule no task is added, but the activity is still told to
            // update the order.
            if (driverSchedule != null) {
                DriverTask task = DriverTask.generateSellTask(driverSchedule, order, getApp().getTerminalShortId(), clientsWithoutSchedules);
                tasks.add(0, task);
                displayTasks();
            }

            getBistroActivity().updateOrder(false);
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.task_details_layout)
    public void onTaskDetailsClick() {
        // Opens the status dialog with this fragment as callback, so a chosen status arrives in
        // onDriverStatusChanged.
        DriverStatusDialogFragment.getInstance(schedule, clientsWithoutSchedules, this).show(getFragmentManager(), DriverStatusDialogFragment.class.getSimpleName());
    }

    @Override
    public void onDriverStatusChanged(DriverTask task) {
        // Inserted at the front to match the created_at descending order used by loadTasks.
        tasks.add(0, task);
        displayTasks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must precede bindClientDetails and loadTasks, which write into the bound views;
        // the inflater is stored before loadTasks because displayTasks uses it.
        rootView = inflater.inflate(R.layout.fragment_van_seller_details, container, false);
        this.inflater = inflater;
        ButterKnife.bind(this, rootView);

        // Arguments are set only by newInstance, so the fragment must be created through it.
        schedule = (DriverSchedule) getArguments().getSerializable("bundle_driver_schedule");

        clientsWithoutSchedules = getArguments().getBoolean("bundle_clients_without_schedules", false);

        bindClientDetails();
        loadTasks();
        return rootView;
    }

    @Override
    public VanSellerActivity getBistroActivity() {
        // Narrows the host to VanSellerActivity, which the click handlers need for navigation,
        // cashier checks and order updates; any other host fails the cast.
        return (VanSellerActivity) super.getBistroActivity();
    }

}
