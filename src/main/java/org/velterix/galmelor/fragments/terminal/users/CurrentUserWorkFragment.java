/*
 * Shows one user's work status: a header with name, photo and a ticking timer from the latest
 * shift start, a table of finished work periods grouped by day, and a spinner that saves the
 * user's default work type. The start and stop buttons check a terminal permission and the user's
 * own unlock pattern to decide whether a lock-pattern screen must confirm first. Whichever path
 * runs, they end in PBLDbUtils recording the change and a "sync_on_demand" broadcast. The pager
 * button opens the pattern screen, then runs POSPagerPinTask, whose PIN is shown and kept across
 * recreation.
 */
package org.velterix.galmelor.fragments.terminal.users;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.enums.DefaultWorkType;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.UsersPopupActivity;
import org.velterix.galmelor.adapters.users.UsersRecyclerAdapter;
import org.velterix.galmelor.interfaces.OnPOSPagerPinInterface;
import org.velterix.galmelor.tasks.POSPagerPinTask;
import org.velterix.galmelor.views.TimeTicker;
import org.welroria.generated.UserRolesTableWelroRia;

public class CurrentUserWorkFragment extends AbstractUsersFragment implements OnPOSPagerPinInterface, Constants {
    /**
     * DATE_FORMAT labels each day block and HOUR_FORMAT the ends of each period; the pattern is
     * fixed, but the locale is whatever was default when the class loaded.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    public static final SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());

    @BindView(R.id.user_icon)
    CircularImageView userIcon;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.user_time_start)
    TextView userTimeStart;
    @BindView(R.id.user_time_time)
    TimeTicker timeTicker;
    @BindView(R.id.work_times_table_layout)
    TableLayout workTimesTableLayout;
    @BindView(R.id.spinner_work_type)
    Spinner workTypeSpinner;

    /**
     * Read from the "user" argument in onCreateView; lastWorkTime and userRoles are taken from it
     * right after.
     */
    public User user;
    public WorkTime lastWorkTime;
    public UserRoles userRoles;

    /**
     * Held so onDetach can unsubscribe and stop results reaching a detached fragment.
     */
    public POSPagerPinTask pinTask;
    /**
     * Last PIN shown; written to the saved state and shown again through onSuccess on recreation.
     */
    public String pospagerPin;

    public View rootView;

    /**
     * Filled from the activity's filter adapter on first creation and pushed back into that
     * adapter when the fragment is restored.
     */
    public List users;

    public CurrentUserWorkFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_current_user_work, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // Binding must follow inflation, since the generated binding class looks up every
        // annotated view inside rootView.
        ButterKnife.bind(this, rootView);

        if (getArguments() != null)
            user = (User) getArguments().getSerializable("user");

        // Nothing can be shown without a user, so the host activity is finished and the bare view
        // returned before any bound view is used.
        if (user == null) {
            getBistroActivity().finish();
            return rootView;
        }

        userRoles = user.getUserRole();

        lastWorkTime = user.getLastWorkTime();

        // Must run after lastWorkTime is set, because the header starts the ticker from that
        // period's start time.
        showUserHeader();
        renderWorkTimes();

        // On recreation the saved PIN is read back and the list click listener reattached, so a
        // tap on a user opens a UsersWorkFragment for that user.
        if (savedInstanceState != null) {
            pospagerPin = savedInstanceState.getString("bundle_pospager_pin");

            getBistroActivity().getUsersActiveFiltersAdapter().addUsers(users);
            getBistroActivity().getUsersActiveFiltersAdapter().notifyDataSetChanged();
            getBistroActivity().getUsersListView().setOnItemClickListener(userItemClickListener);
        } else {
            users = getBistroActivity().getUsersActiveFiltersAdapter().getUsers();
        }

        // Reuses the task callback to show a restored PIN without running the task again.
        if (pospagerPin != null)
            onSuccess(pospagerPin);

        // The current-user strip is set up only while hidden, so the image load and selection run
        // just once per visible strip.
        if (getBistroActivity().getCurrentUserLayout().getVisibility() != View.VISIBLE) {
            getBistroActivity().getCurrentUserLayout().setVisibility(View.VISIBLE);
            PBLDisplayUtils.displayImage(user.getImageMediumPath(), getBistroActivity().getCurrentUserView(), ImageType.USER, getApp());
            getBistroActivity().getCurrentUserView().setSelected(true);
        }

        final Point screenSize = new Point();
        getBistroActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);

        // Sets up the parent's progress overlay; onViewCreated hides it again.
        initializeProgressLayout(rootView);

        ArrayAdapter<String> typeAdapter;
        if (getBistroActivity().isTm()) {
            typeAdapter = new ArrayAdapter<>(getBistroActivity(), R.layout.spinner_tm_item, android.R.id.text1, getWorkTypeNames(getBistroActivity()));
        } else {
            typeAdapter = new ArrayAdapter<>(getBistroActivity(), R.layout.spinner_item_refund_note, getWorkTypeNames(getBistroActivity()));
        }
        typeAdapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_refund_note_dropdown);
        workTypeSpinner.setAdapter(typeAdapter);
        // The selected index is the position of the stored default within
        // DefaultWorkType.values(), the same order getWorkTypeNames uses for labels; e.g. the
        // third constant selects index 2.
        workTypeSpinner.setSelection(Arrays.asList(DefaultWorkType.values()).indexOf(userRoles.getDefaultWorkType()));
        // Attaching the listener in a posted runnable keeps the initial setSelection above from
        // being handled as a user change and persisted again.
        workTypeSpinner.post(this::attachWorkTypeListener);
        return rootView;
    }

    /**
     * Position i maps back to DefaultWorkType.values()[i], matching the label order. Each pick is
     * written to userRoles and persisted with the current date.
     */
    private void attachWorkTypeListener() {
        workTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                userRoles.setDefaultWorkType(DefaultWorkType.values()[i]);
                userRoles.persistWithTime(PBLDateUtils.getDate());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideProgressLayout();
    }

    @Override
    public UsersPopupActivity getBistroActivity() {
        return super.getBistroActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a ticker that was never bound or whose reference has already been
        // cleared.
        if (timeTicker != null) {
            timeTicker.stop();
            timeTicker = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (pinTask != null)
            pinTask.unsubscribe();
    }

    /**
     * Rebuilds the table from scratch. Finished periods are walked in the order returned, and a
     * new day block starts whenever a period's start falls on a different calendar day from the
     * previous one. Only consecutive entries merge, so periods on day A, day B, day A make three
     * blocks.
     */
    public final void renderWorkTimes() {
        List<WorkTime> finishedWorkTimes = user.getAllFinishedWorkTimes();

        // Clearing first lets the method be called again without duplicating rows.
        workTimesTableLayout.removeAllViews();

        View dayTableRow = null;
        TableLayout workTimesTable = null;
        Date lastStartsAt = null;
        for (WorkTime finishedWorkTime : finishedWorkTimes) {

            // Compares the year, month and day-of-month fields of the two start dates, so two
            // periods on the same day but at different hours share a block.
            if (dayTableRow == null || lastStartsAt == null
                    || finishedWorkTime.getStartsAt().getYear() != lastStartsAt.getYear()
                    || finishedWorkTime.getStartsAt().getMonth() != lastStartsAt.getMonth()
                    || finishedWorkTime.getStartsAt().getDate() != lastStartsAt.getDate()
                    ) {
                dayTableRow = LayoutInflater.from(getBistroActivity()).inflate(R.layout.cell_user_work_time, null, false);

                TextView txtDay = dayTableRow.findViewById(R.id.day);
                TextView txtDate = dayTableRow.findViewById(R.id.date);
                TextView txtTime = dayTableRow.findViewById(R.id.time);
                workTimesTable = dayTableRow.findViewById(R.id.table_layout);

                Calendar cal = Calendar.getInstance();
                cal.setTime(finishedWorkTime.getStartsAt());
                txtDate.setText(DATE_FORMAT.format(finishedWorkTime.getStartsAt()));
                txtDay.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));

                // Day headers reuse the period cell layout but hide its time column.
                txtTime.setVisibility(View.INVISIBLE);

                workTimesTableLayout.addView(dayTableRow);
            }

            // Updated for every entry, so each comparison is against the period just before.
            lastStartsAt = finishedWorkTime.getStartsAt();

            // workTimesTable is always set here, because the first pass has a null dayTableRow and
            // creates the block.
            addWorkTimeRow(workTimesTable, finishedWorkTime);
        }
    }

    /**
     * Each row has the time range on the left, the duration aligned right and, for cashier work, a
     * centred label. Rows get 10px padding and are followed by a 1px white divider.
     */
    public final void addWorkTimeRow(@NonNull TableLayout workTimesTable, @NonNull WorkTime workTime) {
        final Context context = getBistroActivity();
        final RelativeLayout rl = new RelativeLayout(context);

        final TextView txtWorkTime = new TextView(context);
        txtWorkTime.setText(formatWorkTimeRange(workTime));
        txtWorkTime.setTextColor(context.getResources().getColor(R.color.black));

        final TextView txtDuration = new TextView(context);
        // The duration is divided by 60 into whole minutes, with the remainder dropped, then split
        // into hours and minutes; e.g. 9000 gives 150, shown as "2h 30m".
        final int minutes = (int) (workTime.getDuration() / 60);
        final int hours = minutes / 60;
        final int remainingMinutes = minutes % 60;

        txtDuration.setText(String.format(Locale.getDefault(), "%dh %02dm", hours, remainingMinutes));

        rl.addView(txtWorkTime);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl.addView(txtDuration, params);

        // Only the cashier work type gets a label; any other type shows range and duration alone.
        if (workTime.getWorkType() == WorkTime.WorkType.cashier) {
            TextView txtCashier = new TextView(context);
            txtCashier.setText(context.getString(R.string.Cashier).toLowerCase());

            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rl.addView(txtCashier, params);
        }

        // View.setPadding takes pixels, so the spacing does not scale with screen density.
        final int padding = 10;
        rl.setPadding(padding, padding, padding, padding);

        workTimesTable.addView(rl, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final View vdLine = new View(context);
        vdLine.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
        vdLine.setBackgroundColor(context.getResources().getColor(R.color.white));

        workTimesTable.addView(vdLine);
    }

    /**
     * Gives "HH:mm - HH:mm" when both ends are set, e.g. "08:05 - 16:30". An open period shows
     * "08:05 -  -", and a period with no start gives an empty string.
     */
    public final String formatWorkTimeRange(WorkTime workTime) {
        final StringBuilder sb = new StringBuilder();
        if (workTime.getStartsAt() != null && workTime.getEndsAt() != null)
            sb.append(HOUR_FORMAT.format(workTime.getStartsAt()))
                    .append(" - ")
                    .append(HOUR_FORMAT.format(workTime.getEndsAt()));
        else if (workTime.getStartsAt() != null && workTime.getEndsAt() == null)
            sb.append(HOUR_FORMAT.format(workTime.getStartsAt()))
                    .append(" - ")
                    .append(" -");
        return sb.toString();
    }

    public final void showUserHeader() {
        userName.setText(user.getFullNameOrEmail());

        PBLDisplayUtils.displayImage(user.getImageBigPath(), userIcon, ImageType.USER, getApp());

        // If there is no last period or it has no start, the ticker and start label are left
        // untouched.
        if (lastWorkTime != null && lastWorkTime.getStartsAt() != null) {
            timeTicker.setBase(lastWorkTime.getStartsAt().getTime());
            timeTicker.start();
            userTimeStart.setText(UsersRecyclerAdapter.DATE_FORMAT_TIME_START.format(lastWorkTime.getStartsAt()));
        }
    }

    /**
     * Labels follow enum declaration order, each localised through toString(context); that order
     * is what the spinner index relies on in both directions.
     */
    public final String[] getWorkTypeNames(Context context) {
        final String[] names = new String[DefaultWorkType.values().length];
        for (int i = 0; i < DefaultWorkType.values().length; i++) {
            names[i] = DefaultWorkType.values()[i].toString(context);
        }
        return names;
    }

    @OnClick(R.id.btn_pospager)
    public void onPosPagerClick() {
        // Only a prompt is passed, with no user or permission; onPosPagerPinResult handles the
        // result.
        final Intent intent = LockPatternActivity.getOpeningIntent(
                getBistroActivity(),
                getString(R.string.settings_pospager_action),
                null, null, null);
        openActivityForResult(intent, LockPatternActivity.class,
                this::onPosPagerPinResult);
    }

    /**
     * Looks up the user's active role row, then the "stop_cashier_worktime" permission. A missing,
     * always-confirm or inactive permission sends the user to a pattern screen checked against
     * that permission. Otherwise the user's own pattern is asked for if they have one, and failing
     * both, work stops at once.
     */
    @OnClick(R.id.btn_logout)
    public void onUserStopsWork() {
        final String where = "active=1 AND user_id =\"" + user.getId().toString() + "\"";
        UserRoles userRole = UserRolesTableWelroRia.getFirst(where, null);

        TerminalPermission stopUserWorkTimePermission = PBLDbUtils.getPermission("stop_cashier_worktime", "User", userRole);

        if (stopUserWorkTimePermission == null || stopUserWorkTimePermission.isAlwaysConfirm() || !stopUserWorkTimePermission.isActive()) {
            Intent intent = LockPatternActivity.getOpeningIntent(
                    getBistroActivity(),
                    getString(R.string.pattern_operation_stop_work_cashier),
                    null, "stop_cashier_worktime", "User");
            intent.putExtra("work_type", WorkTime.WorkType.cashier);
            intent.putExtra("bundle_user_popup_tab", user);
            openActivityForResult(intent, LockPatternActivity.class,
                    this::onStopWorkResult);
        } else {

            if (user.getUnlockPattern() != null) {
                Intent intent = LockPatternActivity.getOpeningIntent(
                        getBistroActivity(),
                        getString(R.string.pattern_operation_stop_work_cashier),
                        user, "manage", "WorkTime");
                intent.putExtra("work_type", WorkTime.WorkType.cashier);
                intent.putExtra("bundle_user_popup_tab", user);
                openActivityForResult(intent, LockPatternActivity.class,
                        this::onStopWorkPatternResult);
            } else {
                // Same steps as onStopWorkResult: records the stop, clears the current cashier,
                // asks for a sync and resets the current-user strip and filter.
                PBLDbUtils.onWorkStopped(getBistroActivity().getCurrentOrder(), user, getBistroActivity(), getApp());
                getApp().setCurrentCashier(null);
                getBistroActivity().sendBroadcast(new Intent("sync_on_demand"));
                getBistroActivity().getCurrentUserView().setSelected(false);
                getBistroActivity().onSecondaryFilterSelected(0);
            }
        }
    }

    /**
     * Same decision as onUserStopsWork, but with the "start_user_worktime" permission and the
     * "other" work type.
     */
    @OnClick(R.id.btn_start)
    public void onUserStartsWork() {
        final String where = "active=1 AND user_id =\"" + user.getId().toString() + "\"";
        UserRoles roles = UserRolesTableWelroRia.getFirst(where, null);

        TerminalPermission startUserWorkTimePermission = PBLDbUtils.getPermission("start_user_worktime", "User", roles);

        if (startUserWorkTimePermission == null || startUserWorkTimePermission.isAlwaysConfirm() || !startUserWorkTimePermission.isActive()) {
            Intent intent = LockPatternActivity.getOpeningIntent(
                    getBistroActivity(),
                    getString(R.string.pattern_operation_start_work_user),
                    null, "start_user_worktime", "User");
            intent.putExtra("work_type", WorkTime.WorkType.other);
            intent.putExtra("bundle_user_popup_tab", user);
            openActivityForResult(intent, LockPatternActivity.class,
                    this::onStartWorkResult);
        } else {

            if (user.getUnlockPattern() != null) {
                Intent intent = LockPatternActivity.getOpeningIntent(
                        getBistroActivity(),
                        getString(R.string.pattern_operation_start_work_user),
                        user, "manage", "WorkTime");
                intent.putExtra("work_type", WorkTime.WorkType.other);
                intent.putExtra("bundle_user_popup_tab", user);
                openActivityForResult(intent, LockPatternActivity.class,
                        this::onStartWorkPatternResult);
            } else {
                // Same steps as onStartWorkResult.
                startWork(WorkTime.WorkType.other, true);
                getBistroActivity().sendBroadcast(new Intent("sync_on_demand"));
            }
        }
    }

    @Override
    public void loadUsers() {
    }

    @Override
    public void onSuccess(String pospagerPin) {
        // Shows the PIN panel and stores the PIN so onSaveInstanceState can keep it.
        rootView.findViewById(R.id.pospager_pin_layout).setVisibility(View.VISIBLE);
        this.pospagerPin = pospagerPin;

        final TextView textViewPin = rootView.findViewById(R.id.textview_settings_pin);
        textViewPin.setText(this.pospagerPin);
    }

    @Override
    public void onError(Exception e) {
        getApp().showToast(R.string.bistro_error_login_fail, 2);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The key is written only when a PIN exists, so a restore without one leaves pospagerPin
        // null and the panel hidden.
        if (pospagerPin != null)
            outState.putString("bundle_pospager_pin", pospagerPin);

        super.onSaveInstanceState(outState);
    }

    public final void onPosPagerPinResult(Intent data) {
        // The pattern screen returns the confirmed user under "user"; without one no task starts.
        // The task reports back to this fragment through onSuccess or onError.
        final User user = (User) data.getSerializableExtra("user");
        if (user != null) {
            pinTask = new POSPagerPinTask(user);
            pinTask.subscribe(this);
        }
    }

    /**
     * The result data is not read; a confirmed pattern alone triggers the start.
     */
    public final void onStartWorkResult(Intent data) {
        startWork(WorkTime.WorkType.other, true);
        getBistroActivity().sendBroadcast(new Intent("sync_on_demand"));
    }

    public final void onStartWorkPatternResult(Intent data) {
        startWork(WorkTime.WorkType.other, true);
        getBistroActivity().sendBroadcast(new Intent("sync_on_demand"));
    }

    /**
     * The result data is not read; a confirmed pattern alone triggers the stop.
     */
    public final void onStopWorkResult(Intent data) {
        PBLDbUtils.onWorkStopped(getBistroActivity().getCurrentOrder(), user, getBistroActivity(), getApp());
        getApp().setCurrentCashier(null);
        getBistroActivity().sendBroadcast(new Intent("sync_on_demand"));
        getBistroActivity().getCurrentUserView().setSelected(false);
        getBistroActivity().onSecondaryFilterSelected(0);
    }

    public final void onStopWorkPatternResult(Intent data) {
        PBLDbUtils.onWorkStopped(getBistroActivity().getCurrentOrder(), user, getBistroActivity(), getApp());
        getApp().setCurrentCashier(null);
        getBistroActivity().sendBroadcast(new Intent("sync_on_demand"));
        getBistroActivity().getCurrentUserView().setSelected(false);
        getBistroActivity().onSecondaryFilterSelected(0);
    }

    /**
     * A running period is stopped before the new one of workType is recorded. Then the current
     * cashier is cleared and the strip deselected, and filter 0 is selected in the activity.
     */
    public final void startWork(@NonNull final WorkTime.WorkType workType, boolean checkWorkTimeInPresent) {
        if (user.isCurrentlyWorking())
            PBLDbUtils.onWorkStopped(getBistroActivity().getCurrentOrder(), user, getBistroActivity(), getApp());
        PBLDbUtils.onWorkStarted(user, workType, getApp());
        getApp().setCurrentCashier(null);
        getBistroActivity().getCurrentUserView().setSelected(false);
        getBistroActivity().onSecondaryFilterSelected(0);
    }

    /**
     * Opens a UsersWorkFragment for the tapped user, passing it under the same "user" key
     * onCreateView reads.
     */
    public AdapterView.OnItemClickListener userItemClickListener = (parent, view, position, id) -> {
        final User user = getBistroActivity().getUsersActiveFiltersAdapter().getItem(position);
        final UsersWorkFragment usersWorkFragment = new UsersWorkFragment();
        final Bundle arguments = new Bundle();
        arguments.putSerializable("user", user);
        usersWorkFragment.setArguments(arguments);
        getBistroActivity().injectUserWorkFragment(usersWorkFragment);
        getBistroActivity().getSecondaryFiltersAdapter().notifyDataSetChanged();
    };
}
