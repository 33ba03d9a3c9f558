/*
 * Shows the work state of each user in a list: for every row it reads the user's latest work entry
 * and sets the start, stop and running time texts, the card colour, the cashier label and the two
 * toggle buttons from it. The toggles carry their holder in the view tag and one shared listener
 * per work type; a click stops that kind of work if the button is selected and starts it
 * otherwise, handing the row position to the fragment. Tapping a row expands or collapses an extra
 * info panel, and the users whose panel is open are kept in a static set so that rebinding
 * restores it.
 */
package org.velterix.galmelor.adapters.tm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.users.UsersRecyclerAdapter;
import org.velterix.galmelor.fragments.terminal.users.UsersWorkFragment;
import org.velterix.galmelor.views.TimeTicker;

public class TMUsersRecyclerAdapter extends RecyclerView.Adapter<TMUsersRecyclerAdapter.UserHolder> implements Constants {
  private final UsersWorkFragment fragment;
  // Users whose additional info panel is expanded
  private static final Set<User> selectedUsers = new HashSet<>();
  private List<User> users;

  public TMUsersRecyclerAdapter(UsersWorkFragment fragment, List<User> users) {
    super();

    this.fragment = fragment;
    this.users = users;

    // The set is static and so shared by every instance; creating an adapter clears any panels
    // left open by an earlier one.
    selectedUsers.clear();
  }

  public static Set<User> getSelectedUsers() {
    return selectedUsers;
  }

  @Override
  public int getItemCount() {
    return users.size();
  }

  public List<User> getUsers() {
    return users;
  }

  public void refreshUsers(final List<User> users) {
    this.users = users;
    // Replaces the list wholesale and redraws every row; selections in the static set are kept.
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(final UserHolder holder, final int position) {
    User user = users.get(position);
    holder.user = user;
    // Tags and listeners are set on every bind because rows are recycled, so a click reaches the
    // holder now showing the row's current user.
    holder.toggleOtherButton.setTag(holder);
    holder.toggleCashierButton.setTag(holder);
    holder.toggleOtherButton.setOnClickListener(otherClickListener);
    holder.toggleCashierButton.setOnClickListener(cashierClickListener);
    holder.textUserName.setText(user.getFullNameOrEmail());
    holder.textUserName.setTag(position);

    WorkTime lastEntry = user.getLastWorkTime();

    PBLDisplayUtils.displayImage(user.getImageMediumPath(), holder.imageViewUser, ImageType.USER, fragment.getApp());


    // Three states follow from the latest entry: none at all shows placeholders and a stopped
    // ticker; a start without an end means work is running; a start and an end show a finished
    // shift. An entry without a start time matches none of the branches, so only the texts set
    // before and after them change.
    if (lastEntry == null) {
      holder.toggleOtherButton.setText(this.fragment.getString(R.string.user_start).toUpperCase());
      holder.textStartWork.setText("--------");
      holder.textStopWork.setText("--------");
      holder.textTimeWork.setText("00:00:00");
      holder.textTimeWork.stop();
      holder.toggleOtherButton.setSelected(false);
      holder.toggleCashierButton.setSelected(false);
      holder.containerFrame.setCardBackgroundColor(ContextCompat.getColor(fragment.getBistroActivity(), R.color.white));
      holder.cashierLabel.setVisibility(View.GONE);
      holder.toggleCashierButton.setText(this.fragment.getString(R.string.printing_print_epos_cashier));
    } else if (lastEntry.getStartsAt() != null && lastEntry.getEndsAt() == null) {
      // While running, only one toggle is selected: the cashier toggle if this user is the current
      // cashier, otherwise the other toggle. The selected state is what the click listeners read,
      // so it decides whether the next tap stops or starts work.
      if (user.isCurrentCashier(fragment.getCurrentCashier())) {
        holder.toggleCashierButton.setSelected(true);
        holder.toggleOtherButton.setSelected(false);
        holder.toggleOtherButton.setText(this.fragment.getString(R.string.user_start).toUpperCase());
        holder.containerFrame.setCardBackgroundColor(ContextCompat.getColor(this.fragment.getBistroActivity(), R.color.tm_item_details_list_select));
        holder.cashierLabel.setVisibility(View.VISIBLE);
        holder.toggleCashierButton.setText(this.fragment.getString(R.string.tm_cashier_finish));
      } else {
        holder.toggleCashierButton.setSelected(false);
        holder.toggleOtherButton.setSelected(true);
        holder.toggleOtherButton.setText(this.fragment.getString(R.string.user_stop).toUpperCase());
        holder.containerFrame.setCardBackgroundColor(ContextCompat.getColor(this.fragment.getBistroActivity(), R.color.white));
        holder.cashierLabel.setVisibility(View.GONE);
        holder.toggleCashierButton.setText(this.fragment.getString(R.string.printing_print_epos_cashier));
      }

      holder.textTimeWork.setBase(lastEntry.getStartsAt().getTime());
      holder.textTimeWork.start();
      holder.textStartWork.setText(UsersRecyclerAdapter.DATE_FORMAT_TIME_START.format(lastEntry.getStartsAt()));
      holder.textStopWork.setText("--------");
    } else if (lastEntry.getStartsAt() != null && lastEntry.getEndsAt() != null) {
      holder.toggleOtherButton.setSelected(false);
      holder.toggleOtherButton.setText(this.fragment.getString(R.string.user_start).toUpperCase());
      holder.toggleCashierButton.setSelected(false);
      holder.textStartWork.setText(UsersRecyclerAdapter.DATE_FORMAT_TIME_START.format(lastEntry.getStartsAt()));
      holder.textStopWork.setText(UsersRecyclerAdapter.DATE_FORMAT_TIME_START.format(lastEntry.getEndsAt()));

      // Hours are written separately from the rest of the duration, which is multiplied by 1000 so
      // a value in seconds is formatted as milliseconds. Hours below ten get a leading zero: 7
      // hours begin the text with "07:", while 12 begin with "12:".
      final int hours = UsersRecyclerAdapter.getOnlyHoursDuration(lastEntry.getDuration());
      final String hoursString = hours < 10 ? "0" : "";

      holder.textTimeWork.setText(String.format("%s%d:%s", hoursString, hours, UsersRecyclerAdapter.DATE_FORMAT_TIME_DURATION.format(lastEntry.getDuration() * 1000L)));
      holder.textTimeWork.stop();
      holder.containerFrame.setCardBackgroundColor(ContextCompat.getColor(this.fragment.getBistroActivity(), R.color.white));
      holder.cashierLabel.setVisibility(View.GONE);
      holder.toggleCashierButton.setText(this.fragment.getString(R.string.printing_print_epos_cashier));
    }

    // Panel visibility is restored from the shared set, so a recycled row does not keep the
    // previous user's open panel.
    holder.additionalInfoLayout.setVisibility(selectedUsers.contains(holder.user) ? View.VISIBLE : View.GONE);

  }

  @Override
  public UserHolder onCreateViewHolder(ViewGroup parent, int position) {
    final View itemView = LayoutInflater.from(fragment.getBistroActivity()).inflate(R.layout.row_tm_users_item, parent, false);
    final UserHolder holder = new UserHolder(itemView);
    holder.toggleOtherButton.setTag(holder);
    holder.toggleCashierButton.setTag(holder);
    itemView.setTag(holder);
    return holder;
  }

  /**
   * Both helpers pass the holder's position at the time of the click, not at bind time, to the
   * fragment.
   */
  private void startUserWork(final UserHolder holder, final WorkTime.WorkType workType) {
    fragment.onUserStartsWork(holder.getPosition(), workType, true);
  }

  private void stopUserWork(final UserHolder holder, final WorkTime.WorkType workType) {
    fragment.onUserStopsWork(holder.getPosition(), workType, true);
  }

  private View.OnClickListener otherClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      final UserHolder holder = ((UserHolder) v.getTag());

      // Selected means this work type is running for the user, as set during binding.
      if (v.isSelected()) {
        stopUserWork(holder, WorkTime.WorkType.other);
      } else {
        startUserWork(holder, WorkTime.WorkType.other);
      }
    }
  };

  private View.OnClickListener cashierClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      final UserHolder holder = ((UserHolder) v.getTag());

      if (v.isSelected()) {
        stopUserWork(holder, WorkTime.WorkType.cashier);
      } else {
        startUserWork(holder, WorkTime.WorkType.cashier);
      }
    }
  };

  public static class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    User user;
    @BindView(R.id.user_icon)
    public CircularImageView imageViewUser;
    @BindView(R.id.user_name)
    TextView textUserName;
    @BindView(R.id.container_time_start)
    View containerStartWork;
    @BindView(R.id.user_time_start)
    TextView textStartWork;
    @BindView(R.id.user_time_time)
    TimeTicker textTimeWork;
    @BindView(R.id.user_time_stop)
    TextView textStopWork;
    @BindView(R.id.button_toggle_other)
    TextView toggleOtherButton;
    @BindView(R.id.button_toggle_cashier)
    TextView toggleCashierButton;
    @BindView(R.id.container_frame)
    CardView containerFrame;
    @BindView(R.id.layout_additional_info)
    LinearLayout additionalInfoLayout;
    @BindView(R.id.cashier_label)
    TextView cashierLabel;

    boolean currentWorkStarted;

    UserHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
      view.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
      // Toggles the panel directly and records the user in the shared set, so the choice survives
      // scrolling and data refreshes until a new adapter clears it.
      int visibility = additionalInfoLayout.getVisibility();
      if (visibility == View.VISIBLE) {
        additionalInfoLayout.setVisibility(View.GONE);
        getSelectedUsers().remove(this.user);
      } else {
        additionalInfoLayout.setVisibility(View.VISIBLE);
        getSelectedUsers().add(this.user);
      }
    }
  }
}
