/*
 * Shows the details of one reservation (client, times, table, people, status, priority, creator,
 * linked order) and lets the user close, edit or remove it. onCreate resolves the reservation from
 * saved state or from a bean-store key in the arguments, then loads its order; onCreateView binds
 * the views and calls updateViews, which every later change calls again. Close and remove need a
 * current cashier, and when there is none a lock-pattern screen runs first, with a result callback
 * that continues the flow. Removal can also ask for a permission pattern; reservationToRemove
 * carries the target across that round trip until deleteReservation clears it.
 */
package org.velterix.galmelor.fragments.booking;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.enums.ReservationStatus;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.util.Date;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.fragments.BistroFragment;
import org.welroria.generated.UserRolesTableWelroRia;

public class ReservationDetailsFragment extends BistroFragment implements Contract.TerminalPermission {

    @BindView(R.id.header_label) TextView headerLabel;
    @BindView(R.id.client_name_label) TextView clientnameLabel;
    @BindView(R.id.client_nip_label) TextView clientNipLabel;
    @BindView(R.id.client_phone_label) TextView clientPhoneLabel;
    @BindView(R.id.client_email_label) TextView clientEmailLabel;
    @BindView(R.id.client_address_label) TextView clientAddressLabel;

    @BindView(R.id.name_label) TextView commentsLabel;
    @BindView(R.id.starts_at_label) TextView startsAtLabel;
    @BindView(R.id.ends_at_label) TextView endsAtLabel;
    @BindView(R.id.table_label) TextView tableLabel;
    @BindView(R.id.people_count_label) TextView peopleCountLabel;
    @BindView(R.id.status_label) TextView statusLabel;
    @BindView(R.id.priority_label) TextView priorityLabel;

    @BindView(R.id.order_label) TextView orderLabel;

    @BindView(R.id.creator_label) TextView creatorLabel;

    @BindView(R.id.close_button) Button closeButton;
    @BindView(R.id.edit_button) Button editButton;
    @BindView(R.id.remove_button) Button removeButton;

    @BindView(R.id.user_id) View userIdView;
    @BindView(R.id.user_cashier_image) CircularImageView userCashierImage;
    @BindView(R.id.user_cashier_text) TextView userCashierText;

    /**
     * The reservation on screen. It is non-null once onCreate returns, is replaced by
     * onCloseCashierResult, and is written to the saved state.
     */
    public Reservation reservation;
    /**
     * Set when remove is tapped and set back to null at the end of deleteReservation.
     * onRemovePermissionResult deletes nothing while it is null.
     */
    public Reservation reservationToRemove;
    /**
     * The order linked to the reservation, looked up once in onCreate. A null value makes
     * updateViews show the "none" text.
     */
    public Order order;

    /**
     * The cast means this fragment must be hosted by a BookingActivity. Any other host throws
     * ClassCastException here.
     */
    @Override public BookingActivity getBistroActivity() {
        return (BookingActivity) super.getBistroActivity();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is read only on first creation; when state is restored, the reservation is
        // read back from the saved state.
        if (savedInstanceState != null) {
            reservation = (Reservation) savedInstanceState.getSerializable("bundle_reservation");
        } else {
            Bundle bundle = getArguments();
            String reservationId = null;
            if (bundle != null) {
                reservationId = bundle.getString("bundle_reservation_id");
            }
            if (reservationId != null) {
                // The arguments carry only a key, and the bean itself is fetched from the app's
                // passable-bean store. onEditButtonClicked hands a reservation on the same way.
                reservation = (Reservation) getApp().getPassableBean(reservationId);
            }
        }
        // A missing argument bundle, a missing key and a store miss all end here. Failing early
        // avoids a later crash inside updateViews, which dereferences the reservation without
        // checks.
        if (reservation == null) {
            throw new NullPointerException("Reservation cannot be null at this point");
        }
        order = PBLDbUtils.getOrderForReservation(reservation);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole object is saved, so a recreated fragment takes the first branch in onCreate
        // and does not depend on the bean store.
        outState.putSerializable("bundle_reservation", reservation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reservation_details, container, false);
        ButterKnife.bind(this, view);
        // updateViews writes into the bound fields, so it must run after ButterKnife.bind.
        updateViews();
        getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);
        return view;
    }

    private void updateViews() {
        // Each client field falls back to the no_data text when there is no client or the field is
        // absent.
        clientnameLabel.setText(reservation.hasClientName() ? reservation.getClientName() : getString(R.string.no_data));
        clientNipLabel.setText(reservation.getClient() != null && reservation.getClient().hasNip() ?
                reservation.getClient().getNip() : getString(R.string.no_data));
        clientPhoneLabel.setText(reservation.getClient() != null && reservation.getClient().hasPhone() ?
                reservation.getClient().getPhone() : getString(R.string.no_data));
        clientEmailLabel.setText(reservation.getClient() != null && reservation.getClient().hasEmail() ?
                reservation.getClient().getEmail() : getString(R.string.no_data));
        // Unlike the other fields, a null address hides the label instead of showing the no_data
        // placeholder.
        String clientAddress = reservation.getClient() != null ? reservation.getClient().getAddressInOneLine(getActivity()) : null;
        if (clientAddress != null) {
            clientAddressLabel.setText(clientAddress);
        } else {
            clientAddressLabel.setVisibility(View.GONE);
        }

        commentsLabel.setText(reservation.getComment() != null ? reservation.getComment() : getString(R.string.no_data));
        startsAtLabel.setText(reservation.getStartsAt() != null ? PBLStringUtils.getDateTimeString(reservation.getStartsAt()) :
                getString(R.string.no_data));
        // An end time of epoch zero (getTime() == 0) is treated the same as null and shows
        // no_data.
        endsAtLabel.setText(reservation.getEndsAt() != null && reservation.getEndsAt().getTime() != 0 ?
                PBLStringUtils.getDateTimeString(reservation.getEndsAt()) : getString(R.string.no_data));
        tableLabel.setText(reservation.getTableAndRoomString(getActivity()));
        // A null people count is shown as "0" rather than no_data.
        peopleCountLabel.setText(reservation.getPeopleCount() != null ?
                Integer.toString(reservation.getPeopleCount()) : "0");
        // Status and priority are dereferenced with no null check, so the reservation must carry
        // both.
        statusLabel.setText(reservation.getStatus().getLocalizedName(getActivity()));
        priorityLabel.setText(reservation.getPriority().getLocalizedName(getActivity()));

        if (reservation.getCreatedBy() != null) {
            // The creator is refreshed before its name is read. When there is no creator, the
            // label keeps its layout text.
            reservation.getCreatedBy().refresh();
            creatorLabel.setText(reservation.getCreatedBy().getFullNameOrEmail());
        }

        // A closed reservation hides close and edit but keeps remove. Because closeReservation
        // calls this method again, the buttons disappear right after closing.
        if (reservation.getStatus() == ReservationStatus.closed) {
            closeButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            headerLabel.setText(R.string.booking_closed_reservation_header);
        } else {
            headerLabel.setText(R.string.booking_reservation_header);
        }

        if (order != null) {
            orderLabel.setText(order.getTransactionIdWithTotalPrice(getApp()));
        } else {
            orderLabel.setText(R.string.setting_info_none);
        }
    }

    @OnClick(R.id.back_button)
    public void onBackButtonClicked() {
        getBistroActivity().onBackPressed();
    }

    @SuppressWarnings("ignored")
    @OnClick(R.id.close_button)
    public void onCloseButtonClicked() {
        User user = getApp().getCurrentCashier();
        if (user == null) {
            Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_log_cashier), null, null, null);
            // onCloseCashierResult reads the reservation back from the result under this same key.
            intent.putExtra("bundle_reservation", reservation);
            openActivityForResult(intent, LockPatternActivity.class, this::onCloseCashierResult);
        } else {
            closeReservation(reservation, user);
        }
    }

    /**
     * This reads the reservation back from the result intent into the field, so it works on
     * the copy that went through the pattern screen and the views show its new state.
     */
    private void onCloseCashierResult(Intent data) {
        User user = (User) data.getSerializableExtra("user");
        this.reservation = (Reservation) data.getSerializableExtra("bundle_reservation");
        // Records the returned user as cashier and refreshes the badge before closing with that
        // user.
        getBistroActivity().updateCashier(user);
        getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);
        closeReservation(reservation, user);
    }

    /**
     * The parameter shadows the field. A single Date serves as both closedAt and the persist time,
     * so the two match. updateViews then refreshes the header and the buttons.
     */
    private void closeReservation(Reservation reservation, User user) {
        Date currentDate = PBLDateUtils.getDate();
        reservation.setStatus(ReservationStatus.closed);
        reservation.setClosedBy(user);
        reservation.setClosedAt(currentDate);
        reservation.persistWithTime(currentDate);
        updateViews();
    }

    @SuppressWarnings("ignored")
    @OnClick(R.id.edit_button)
    public void onEditButtonClicked() {
        Bundle bundle = new Bundle();
        // Passes a bean-store key under "bundle_reservation_id", which is the form onCreate reads,
        // so EditReservationFragment gets its reservation the same way.
        prepareBeanToPass(bundle, reservation, "bundle_reservation_id", PBLCommunicationUtils.getPassReservationKey(reservation.getId()));
        Fragment fragment = new EditReservationFragment();
        fragment.setArguments(bundle);
        getBistroActivity().injectFragment(fragment, R.id.content_layout, -1, -1, true, true);
    }

    @SuppressWarnings("ignored")
    @OnClick(R.id.remove_button)
    public void onRemoveButtonClicked() {
        // The target is captured before any pattern screen opens, so the result callbacks know
        // which reservation to remove.
        reservationToRemove = reservation;
        User cashier = getApp().getCurrentCashier();
        if (cashier == null) {
            // With no cashier, the pattern result goes to startCashierWorktime. That method makes
            // the user cashier and does not call deleteReservation.
            openActivityForResult(LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_log_cashier),
                    null, null, null), LockPatternActivity.class, this::startCashierWorktime);
        } else if (shouldAskForPermission("destroy", "OrderReservation", reservation.getTableAndRoomString(getBistroActivity()))) {
            openActivityForResult(LockPatternActivity.getOpeningIntent(getBistroActivity(),
                    getString(R.string.pattern_operation_remove_reservation), null, "destroy", "OrderReservation",
                    reservation.getTableAndRoomString(getBistroActivity())), LockPatternActivity.class, this::onRemovePermissionResult);
        } else {
            // The current cashier may remove without confirmation and is recorded as the deleter.
            deleteReservation(cashier);
        }
    }

    private void onRemovePermissionResult(Intent data) {
        // If no removal is pending, the permission result is ignored.
        if (reservationToRemove != null) {
            deleteReservation((User) data.getSerializableExtra("user"));
        }
    }

    /**
     * A soft delete: the record is marked inactive with deletedBy/deletedAt and persisted, not
     * removed.
     */
    private void deleteReservation(User user) {
        Date currentDate = PBLDateUtils.getDate();
        reservationToRemove.setActive(false);
        reservationToRemove.setDeletedBy(user);
        reservationToRemove.setDeletedAt(PBLDateUtils.getDate());
        reservationToRemove.persistWithTime(currentDate);
        // If the reservation belongs to the activity's current in-memory order, that order is
        // unlinked without persisting. Otherwise the stored order is loaded, unlinked, set to
        // without_table and persisted with the same time.
        if (getBistroActivity().getCurrentOrder() != null &&
                reservationToRemove.equals(getBistroActivity().getCurrentOrder().getReservation())) {
            getBistroActivity().getCurrentOrder().setTarget(Target.without_table);
            getBistroActivity().getCurrentOrder().setReservation(null);
        } else {
            Order o = PBLDbUtils.getOrderForReservation(reservationToRemove);
            if (o != null) {
                o.setTarget(Target.without_table);
                o.setReservation(null);
                o.persistWithTime(currentDate);
            }
        }
        // Clearing the field marks the removal as done, so a repeated permission result deletes
        // nothing.
        reservationToRemove = null;
        // Reselects secondary filter 0 and refreshes its adapter so the listing stops showing the
        // removed reservation.
        getBistroActivity().onSecondaryFilterSelected(0);
        getBistroActivity().getSecondaryFiltersAdapter().notifyDataSetChanged();
    }

    // Sets the logged user as cashier directly, or asks for confirmation when the permission requires it
    private void startCashierWorktime(Intent data) {
        User user = (User) data.getSerializableExtra("user");
        // The permission lookup uses the user's first active role row, matched by user_id.
        TerminalPermission permission = PBLDbUtils.getPermission("start_cashier_worktime", "User",
                UserRolesTableWelroRia.getFirst("active=1 AND user_id =\"" + user.getId().toString() + "\"", null));
        // The user becomes cashier directly only when the permission exists, is active and does
        // not always require confirmation. In every other case, including no permission found, a
        // confirmation pattern opens with work type "other" and the user attached.
        if (permission != null && !permission.isAlwaysConfirm() && permission.isActive()) {
            getBistroActivity().updateCashier(user);
            getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);
        } else {
            Intent intent = LockPatternActivity
                    .getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_start_work_cashier), null,
                            "start_cashier_worktime", "User");
            intent.putExtra("work_type", WorkTime.WorkType.other);
            intent.putExtra("bundle_user_popup_tab", user);
            openActivityForResult(intent, LockPatternActivity.class, this::onCashierPopupResult);
        }
    }

    private void onCashierPopupResult(Intent data) {
        // The user comes back under the same key that startCashierWorktime put into the intent.
        User user = (User) data.getSerializableExtra("bundle_user_popup_tab");
        getBistroActivity().updateCashier(user);
        getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);
    }

}
