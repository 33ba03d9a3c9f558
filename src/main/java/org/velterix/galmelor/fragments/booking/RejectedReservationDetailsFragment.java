/*
 * Shows a read-only view of one rejected reservation. onCreate resolves the reservation, either
 * from the saved state or from a bean the application holds under the id passed in the arguments.
 * onCreateView then inflates the layout, binds the views and calls fillLabels to write every
 * field. While filling, it hides the edit, close and remove buttons and the order section.
 * onSaveInstanceState stores the whole reservation, so a recreated fragment does not need the
 * passed bean again.
 */
package org.velterix.galmelor.fragments.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.views.CircularImageView;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.fragments.BistroFragment;

/**
 * Reservation details fragment
 */
public class RejectedReservationDetailsFragment extends BistroFragment implements Contract.TerminalPermission {

    /**
     * Set in onCreate and read without null checks by fillLabels, so it must be non-null before
     * onCreateView runs.
     */
    public Reservation reservation;
    public GalmelorApplication app;

    @BindView(R.id.header_label)
    TextView headerLabel;
    @BindView(R.id.client_name_label)
    TextView clientnameLabel;
    @BindView(R.id.client_nip_label)
    TextView clientNipLabel;
    @BindView(R.id.client_phone_label)
    TextView clientPhoneLabel;
    @BindView(R.id.client_email_label)
    TextView clientEmailLabel;
    @BindView(R.id.client_address_label)
    TextView clientAddressLabel;
    /**
     * Receives the reservation comment in fillLabels, although it is bound to the name_label view.
     */
    @BindView(R.id.name_label)
    TextView commentsLabel;
    @BindView(R.id.starts_at_label)
    TextView startsAtLabel;
    @BindView(R.id.ends_at_label)
    TextView endsAtLabel;
    @BindView(R.id.table_label)
    TextView tableLabel;
    @BindView(R.id.people_count_label)
    TextView peopleCountLabel;
    @BindView(R.id.status_label)
    TextView statusLabel;
    @BindView(R.id.priority_label)
    TextView priorityLabel;
    @BindView(R.id.order_label)
    TextView orderLabel;
    @BindView(R.id.creator_label)
    TextView creatorLabel;

    @BindView(R.id.close_button)
    Button closeButton;
    @BindView(R.id.edit_button)
    Button editButton;
    @BindView(R.id.remove_button)
    Button removeButton;
    @BindView(R.id.order_layout)
    LinearLayout orderLayout;
    @BindView(R.id.user_id)
    View userIdView;
    @BindView(R.id.user_cashier_image)
    CircularImageView userCashierImage;
    @BindView(R.id.user_cashier_text)
    TextView userCashierText;

    /**
     * Fill reservation details to the labels
     */
    public final void fillLabels() {
        // Each client field falls back to the no_data string when there is no client or the client
        // lacks that value.
        clientnameLabel.setText(reservation.hasClientName() ? reservation.getClientName() : getString(R.string.no_data));
        clientNipLabel.setText(reservation.getClient() != null && reservation.getClient().hasNip() ? reservation.getClient().getNip() : getString(R.string.no_data));
        clientPhoneLabel.setText(reservation.getClient() != null && reservation.getClient().hasPhone() ? reservation.getClient().getPhone() : getString(R.string.no_data));
        clientEmailLabel.setText(reservation.getClient() != null && reservation.getClient().hasEmail() ? reservation.getClient().getEmail() : getString(R.string.no_data));
        // The address row is hidden rather than showing no_data when there is no client or the
        // one-line address comes back null.
        String address = reservation.getClient() != null ? reservation.getClient().getAddressInOneLine(getActivity()) : null;
        if (address != null) {
            clientAddressLabel.setText(address);
        } else {
            clientAddressLabel.setVisibility(View.GONE);
        }

        commentsLabel.setText(reservation.getComment() != null ? reservation.getComment() : getString(R.string.no_data));
        startsAtLabel.setText(reservation.getStartsAt() != null ? PBLStringUtils.getDateTimeString(reservation.getStartsAt()) : getString(R.string.no_data));
        // An end time equal to the epoch (getTime() == 0) counts as unset, the same as null, so it
        // shows no_data.
        endsAtLabel.setText(reservation.getEndsAt() != null && reservation.getEndsAt().getTime() != 0 ? PBLStringUtils.getDateTimeString(reservation.getEndsAt()) : getString(R.string.no_data));
        tableLabel.setText(reservation.getTableAndRoomString(getActivity()));
        // A missing people count is shown as "0" instead of no_data.
        peopleCountLabel.setText(reservation.getPeopleCount() != null ? Integer.toString(reservation.getPeopleCount()) : "0");
        // Status and priority have no fallback, so both are expected to be set on every
        // reservation.
        statusLabel.setText(reservation.getStatus().getLocalizedName(getActivity()));
        priorityLabel.setText(reservation.getPriority().getLocalizedName(getActivity()));
        // Without a creator the label keeps whatever text the layout gives it; refresh() runs
        // before the name or email is read.
        if (reservation.getCreatedBy() != null) {
            reservation.getCreatedBy().refresh();
            creatorLabel.setText(reservation.getCreatedBy().getFullNameOrEmail());
        }
        // All action buttons and the order section are hidden, so nothing on this screen can
        // change the reservation.
        editButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        removeButton.setVisibility(View.GONE);
        orderLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.back_button)
    public void onBackButtonClicked() {
        // Back is handed to the hosting activity, which pops this fragment like a system back
        // press.
        getBistroActivity().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id is read only on a fresh creation; after a state restore the reservation is read
        // back from the saved state.
        String reservationId = null;
        // A saved state takes priority, and the argument id is then ignored; the id is only read
        // on a fresh creation.
        if (savedInstanceState != null) {
            reservation = (Reservation) savedInstanceState.getSerializable("bundle_reservation");
        } else if (getArguments() != null) {
            reservationId = getArguments().getString("bundle_reservation_id");
        }

        if (reservationId != null) {
            // The bean is fetched from the application by the key the list fragment put in the
            // arguments; if nothing is found, reservation stays null and the check below throws.
            reservation = (Reservation) getApp().getPassableBean(reservationId);
        }

        if (reservation == null) {
            // Fails here with a clear message instead of later inside fillLabels.
            throw new NullPointerException("Reservation cannot be null at this point");
        }

        this.app = getApp();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The full serializable reservation is stored, which is what lets onCreate skip the
        // application lookup after recreation.
        outState.putSerializable("bundle_reservation", reservation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reservation_details, container, false);
        // Binding must come before fillLabels, since the label fields stay null until bound.
        ButterKnife.bind(this, view);

        fillLabels();
        getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);

        return view;
    }

    @Override
    public BookingActivity getBistroActivity() {
        // The cast assumes the fragment is always hosted by a BookingActivity; any other host
        // throws ClassCastException.
        return (BookingActivity) super.getBistroActivity();
    }

}
