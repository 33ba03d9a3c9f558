/*
 * Presents closed reservations in an expandable list grouped by date. Group positions index the
 * dates list, and each date string keys the map to that day's reservations, so getChild and
 * getChildrenCount both resolve through dates first. getChildView fills a recycled or newly
 * inflated row with client, comment, time range, room and table, party size, creator avatar and a
 * remove button. The ViewHolder remembers the row's reservation, so a remove tap is passed to the
 * listener with it. Group headers show the date string itself.
 */
package org.velterix.galmelor.adapters.booking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ReservationStatus;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;

public class ClosedReservationsAdapter extends BaseExpandableListAdapter {

    /**
     * Implemented by the owner to act on a remove tap; the adapter itself does not change its
     * data.
     */
    public interface OnClosedReservationsAdapterListener {
        void onRemoveReservation(Reservation reservation);
    }

    public GalmelorApplication application;
    public Map reservationsByDate;
    public List dates;
    public OnClosedReservationsAdapterListener listener;
    public LayoutInflater inflater;

    public ClosedReservationsAdapter(GalmelorApplication application, OnClosedReservationsAdapterListener listener, List<String> dates, Map<String, ? extends List<Reservation>> reservationsByDate) {
        this.application = application;
        // The list and the map are held as given rather than copied, so they must stay consistent:
        // every date in dates needs a list in reservationsByDate for getChild and
        // getChildrenCount.
        this.dates = dates;
        this.reservationsByDate = reservationsByDate;
        this.listener = listener;
        this.inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        View _view = view;
        ViewHolder _holder;
        Reservation _reservation = (Reservation) getChild(groupPosition, childPosition);

        if (_view == null) {
            LayoutInflater _inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _view = _inflater.inflate(R.layout.cell_closed_reservation, null, true);

            // New holders get the reservation when they are built; recycled ones are updated
            // below, or a remove tap would report the row's previous reservation.
            _holder = new ViewHolder(_view, _reservation);
            _view.setTag(_holder);

        } else {

            _holder = (ViewHolder) _view.getTag();
            _holder.setReservation(_reservation);
        }

        // A null reservation leaves the row with whatever a recycled view last displayed.
        if (_reservation != null) {

            String _time;

            _holder.clientLabel.setText(_reservation.getClientName());
            _holder.nameLabel.setText(_reservation.getComment());

            _time = PBLStringUtils.getTimeString(_reservation.getStartsAt());

            // With an end on the same calendar day, e.g. "18:00 - 21:00", only the end time is
            // added; otherwise the end date is added after the dash.
            if (_reservation.getEndsAt() != null) {
                _time = _time + " - ";

                Calendar _startsAt = Calendar.getInstance();
                _startsAt.setTime(_reservation.getStartsAt());

                Calendar _endsAt = Calendar.getInstance();
                _endsAt.setTime(_reservation.getEndsAt());

                //same day
                if (_startsAt.get(Calendar.YEAR) == _endsAt.get(Calendar.YEAR)
                        && _startsAt.get(Calendar.DAY_OF_YEAR) == _endsAt.get(Calendar.DAY_OF_YEAR)) {
                    _time = _time + PBLStringUtils.getTimeString(_reservation.getEndsAt());
                } else {
                    _time = _time + PBLStringUtils.getDateString(_reservation.getEndsAt());
                }
            }

            _holder.startsAtLabel.setText(_time);

            // make sure to have no more than 25 letters in room name
            final String _roomName = _reservation.getRoom() != null && _reservation.getRoomName() != null ?
                    _reservation.getRoomName().substring(0, _reservation.getRoomName().length() > 25 ? 25 : _reservation.getRoomName().length()) : "---";
            // Example: room "Terrace" with table 12 gives "Terrace - 12". No room gives "---", and
            // no table drops the suffix.
            final String _roomAndTableText = _roomName + (_reservation.getTable() == null || _reservation.getTableNumber() == null ? "" : " - " + Integer.toString(_reservation.getTableNumber()));

            _holder.roomAndTableLabel.setText(_roomAndTableText);

            // A missing party size shows as "0".
            _holder.peopleCountLabel.setText(_reservation.getPeopleCount() == null ? "0" : Integer.toString(_reservation.getPeopleCount()));

            User _user = _reservation.getCreatedBy();

            if (_user != null) {

                // The avatar tag holds the id of the user whose image is shown, so a recycled row
                // with the same creator skips the refresh and the image reload.
                if (!_user.getId().equals(_holder.avatar.getTag())) {
                    _user.refresh();

                    PBLDisplayUtils.displayImage(_user.getImageMediumPath(),
                            _holder.avatar,
                            ImageType.USER,
                            application);

                    // Recorded only after the load call, so the next bind with this creator takes
                    // the shortcut above.
                    _holder.avatar.setTag(_user.getId());
                }

            } else {
                // The tag is cleared here, so a later row with any creator loads the image.
                PBLDisplayUtils.displayImage(null,
                        _holder.avatar,
                        ImageType.USER,
                        application);
                _holder.avatar.setTag(null);
            }

            if (_reservation.getStatus() == ReservationStatus.rejected) {
                // Other statuses set it back to VISIBLE, so a recycled row shows the button again.
                _holder.remove.setVisibility(View.INVISIBLE);
            } else {
                _holder.remove.setVisibility(View.VISIBLE);
            }
        }

        return _view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null date at this position counts as an empty group.
        String _date = (String) dates.get(groupPosition);

        if (_date == null) {
            return 0;
        } else {
            return ((List<Reservation>) reservationsByDate.get(_date)).size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dates.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return dates.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The date string is both the group object and the header text.
        final String _text = (String) getGroup(groupPosition);
        HeaderViewHolder _holder;

        if (convertView == null) {
            _holder = new HeaderViewHolder();

            convertView = inflater.inflate(R.layout.cell_reservation_group, parent, false);
            // The header holder is filled by findViewById and cached as the view's tag, so later
            // calls reuse the date label.
            _holder.dateLabel = convertView.findViewById(R.id.date_label);

            convertView.setTag(_holder);
        } else {
            _holder = (HeaderViewHolder) convertView.getTag();
        }

        _holder.dateLabel.setText(_text);

        return convertView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within the group, so the same id repeats across groups.
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the position's date, then the reservation at childPosition in that day's list;
        // an index past the end of either list throws.
        return ((List<Reservation>) reservationsByDate.get(dates.get(groupPosition))).get(childPosition);
    }

    public class ViewHolder {

        public Reservation reservation;

        @BindView(R.id.alert_icon) ImageView alertIcon;
        @BindView(R.id.client_label) TextView clientLabel;
        @BindView(R.id.name_label) TextView nameLabel;
        @BindView(R.id.starts_at_label) TextView startsAtLabel;
        @BindView(R.id.room_and_table_label) TextView roomAndTableLabel;
        @BindView(R.id.people_count_label) TextView peopleCountLabel;
        @BindView(R.id.avatar) CircularImageView avatar;
        @BindView(R.id.remove_button) ImageButton remove;

        public ViewHolder(View view, Reservation reservation) {
            ButterKnife.bind(this, view);

            this.reservation = reservation;
        }

        public void setReservation(Reservation reservation) {
            this.reservation = reservation;
        }

        @OnClick(R.id.remove_button)
        public void onRemoveClicked() {
            // Uses the reservation last assigned to this holder, which is the one the row
            // currently shows.
            listener.onRemoveReservation(reservation);
        }
    }

    public class HeaderViewHolder {
        public TextView dateLabel;
    }
}
