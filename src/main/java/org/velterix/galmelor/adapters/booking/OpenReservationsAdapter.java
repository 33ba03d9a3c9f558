/*
 * Feeds an expandable list of open reservations: group headers are plain strings from groups, and
 * each group's child rows come from the Reservation list stored under that string in
 * reservationsByGroup. Child rows reuse a ButterKnife-bound ViewHolder kept in the view's tag.
 * Each bind fills the client, comment, time range, room and table, party size, status icon and
 * creator avatar, and picks a background from how close the start time is. The row buttons call
 * the listener with the holder's current reservation. destroy nulls every reference, so the list
 * has to stop using the adapter before it is called.
 */
package org.velterix.galmelor.adapters.booking;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ReservationStatus;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;

public class OpenReservationsAdapter extends BaseExpandableListAdapter {
	public GalmelorApplication application;
	public LayoutInflater inflater;
	public OnOpenReservationsAdapterListener listener;

	/**
	 * Each group string is the key into reservationsByGroup; every non-null group needs an entry
	 * there, or getChild and getChildrenCount dereference null.
	 */
	public List groups;
	public HashMap reservationsByGroup;

	public OpenReservationsAdapter(GalmelorApplication application,
			OnOpenReservationsAdapterListener listener,
			List<String> groups, HashMap<String, ArrayList<Reservation>> reservationsByGroup) {
		this.application = application;
		this.groups = groups;
		this.reservationsByGroup = reservationsByGroup;
		this.listener = listener;
		// The inflater is taken from the application context, so it outlives any one screen.
		inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Releases the application, data and listener; any later getView or count call would
	 * dereference null.
	 */
	public void destroy() {
		this.application = null;
		this.groups = null;
		this.reservationsByGroup = null;
		this.listener = null;
		this.inflater = null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Finds the group key by position, then the reservation by index within that group's list.
		return ((ArrayList)reservationsByGroup.get(groups.get(groupPosition))).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are just positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Reservation reservation = (Reservation) getChild(groupPosition, childPosition);

		// A new row inflates the layout and binds a holder. A recycled row reuses its holder and
		// swaps in the new reservation, so the buttons act on the right item.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_open_reservation, parent, false);
			holder = new ViewHolder(convertView, reservation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.setReservation(reservation);
		}

        // By this point setReservation has already stored the null reservation in the holder; the
        // row is returned without refreshing its labels.
        if (reservation == null)
            return convertView;

        // If there is no client name and no direct user, the label is cleared.
        if (!TextUtils.isEmpty(reservation.getClientName())){
            holder.clientLabel.setText(reservation.getClientName());
        } else if (reservation.getDirectUser()!=null) {
            holder.clientLabel.setText(reservation.getDirectUser().getFullNameOrEmail());
        } else {
            holder.clientLabel.setText("");
        }
		holder.commentsLabel.setText(reservation.getComment());

		// Builds "start", or "start - end" when there is an end. The end is shown as a time if it
		// falls on the same calendar day as the start, and as a date otherwise. For example, a
		// start at 19:00 and an end at 21:30 the same day give the two times; an end the next
		// morning gives the start time and the end date.
		String startsAt = PBLStringUtils.getTimeString(reservation.getStartsAt());
		if (reservation.getEndsAt() != null) {
			startsAt = startsAt + " - ";

			Calendar startCalendar = Calendar.getInstance();
			startCalendar.setTime(reservation.getStartsAt());

			Calendar endCalendar = Calendar.getInstance();
			endCalendar.setTime(reservation.getEndsAt());

			// Both year and day of year must match; comparing the day of year alone would treat
			// the same date in different years as one day.
			if (startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR)
					&& startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar.get(Calendar.DAY_OF_YEAR)) {
				startsAt = startsAt + PBLStringUtils.getTimeString(reservation.getEndsAt());
			} else {
				startsAt = startsAt + PBLStringUtils.getDateString(reservation.getEndsAt());
			}
		}
		holder.startsAtLabel.setText(startsAt);

        String roomAndTable = "";

        // The room name is cut to at most 25 characters: a 30-character name shows its first 25.
        // "---" stands in when there is no room or no name.
        String roomName = (reservation.getRoom() != null && reservation.getRoomName() != null) ?
                reservation.getRoomName().substring(0, Math.min(reservation.getRoomName().length(), 25)) :
                "---";

        roomAndTable += roomName;

        // The table number is appended after " - " only when both the table and its number are
        // present, for example "Terrace - 12".
        if (reservation.getTable() != null && reservation.getTableNumber() != null)
            roomAndTable += " - " + reservation.getTableNumber();

		holder.roomAndTableLabel.setText(roomAndTable);
        // A missing party size shows as "0".
        holder.peopleCountLabel.setText(reservation.getPeopleCount() != null ?
                Integer.toString(reservation.getPeopleCount()) : "0");

		// Only the accepted status gets the accepted icon; every other status, including null,
		// shows the pending icon.
		if (ReservationStatus.accepted == reservation.getStatus()) {
			holder.statusIcon.setImageResource(R.drawable.status_accepted);
		} else {
			holder.statusIcon.setImageResource(R.drawable.status_pending);
		}

		User createdBy = reservation.getCreatedBy();

		if (createdBy != null) {
			// The avatar's tag holds the id of the user whose image is loaded, so the refresh and
			// image load are skipped when a recycled row already shows that user. The no-creator
			// branch clears the tag.
			if (!createdBy.getId().equals(holder.avatar.getTag())) {
				createdBy.refresh();
				PBLDisplayUtils.displayImage(createdBy.getImageMediumPath(), holder.avatar, ImageType.USER, application);
				holder.avatar.setTag(createdBy.getId());
			}
		} else {
			// Clearing the tag ensures the next bind with a creator reloads that creator's image.
			PBLDisplayUtils.displayImage(null, holder.avatar, ImageType.USER, application);
			holder.avatar.setTag(null);
		}

		final Date currentDate = PBLDateUtils.getDate();
		// closingDate is one hour (3,600,000 ms) before the start. For a 20:00 start: at 18:30 the
		// row is normal, at 19:30 it is closing, and at 20:05 it is passed. after is strict, so
		// exactly 20:00 still counts as closing.
		final Date closingDate = new Date(reservation.getStartsAt().getTime() - (60 * 60 * 1000));

		if (currentDate.after(reservation.getStartsAt())) {
			// Reservation time has passed
			holder.frontView.setBackgroundResource(R.drawable.selector_cell_reservation_passed);
			holder.alertIcon.setVisibility(View.VISIBLE);
			holder.alertIcon.setImageResource(R.drawable.alert_bell);
		} else if (currentDate.after(closingDate)) {
			// Reservation is closing
			holder.frontView.setBackgroundResource(R.drawable.selector_cell_reservation_closing);
			holder.alertIcon.setVisibility(View.VISIBLE);
			holder.alertIcon.setImageResource(R.drawable.bell_yellow);
		} else {
			holder.frontView.setBackgroundResource(R.drawable.selector_cell_reservation);
			// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
			// between states.
			holder.alertIcon.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// A null group key reports no children instead of looking up the map.
		String group = (String) groups.get(groupPosition);
		if (group == null)
			return 0;
		return ((ArrayList)reservationsByGroup.get(group)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String groupTitle = (String) getGroup(groupPosition);
		HeaderViewHolder holder;
		// Header rows keep their date label in a plain holder in the tag, looked up once with
		// findViewById.
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.cell_reservation_group, parent, false);
			holder.dateLabel = (TextView)convertView.findViewById(R.id.date_label);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		holder.dateLabel.setText(groupTitle);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * An inner (non-static) class, so the click handlers can reach the adapter's listener field.
	 */
	public class ViewHolder {
		@BindView(R.id.alert_icon)
		ImageView alertIcon;
		@BindView(R.id.client_label)
		TextView clientLabel;
		@BindView(R.id.name_label)
		TextView commentsLabel;
		@BindView(R.id.starts_at_label)
		TextView startsAtLabel;
		@BindView(R.id.room_and_table_label)
		TextView roomAndTableLabel;
		@BindView(R.id.people_count_label)
		TextView peopleCountLabel;
		@BindView(R.id.avatar)
		CircularImageView avatar;
		@BindView(R.id.status_icon)
		ImageView statusIcon;
		@BindView(R.id.swipe_front_view)
		LinearLayout frontView;

		/**
		 * The reservation the row's buttons act on; replaced on every recycle by setReservation.
		 */
		public Reservation reservation;

		public ViewHolder(final View view, final Reservation reservation) {
			ButterKnife.bind(this, view);
			this.reservation = reservation;
		}

		public void setReservation(final Reservation reservation) {
			this.reservation = reservation;
		}

		@OnClick(R.id.close_button)
        public void onCloseClicked() {
            listener.onCloseReservation(reservation);
        }

		@OnClick(R.id.remove_button)
        public void onRemoveClicked() {
            listener.onRemoveReservation(reservation);
        }

		@OnClick(R.id.edit_button)
        public void onEditClicked() {
            listener.onEditReservation(reservation);
        }
	}

	public static class HeaderViewHolder {
		public TextView dateLabel;
	}

	/**
	 * Receives the three row actions, each with the reservation shown in the tapped row.
	 */
	public interface OnOpenReservationsAdapterListener {
		void onCloseReservation(Reservation reservation);
		void onEditReservation(Reservation reservation);
		void onRemoveReservation(Reservation reservation);
	}
}
