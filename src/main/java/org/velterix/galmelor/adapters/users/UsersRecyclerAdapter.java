package org.velterix.galmelor.adapters.users;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.terminal.users.UsersWorkFragment;
import org.velterix.galmelor.views.TimeTicker;

/**
 * Work-time grid of users (non-TM). Each cell shows the user's last work entry and starts or stops
 * "other" or cashier work through the fragment.
 */
public class UsersRecyclerAdapter extends RecyclerView.Adapter<UsersRecyclerAdapter.UserHolder> {
  public static final SimpleDateFormat DATE_FORMAT_TIME_START = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
  // Minutes and seconds of a duration given in milliseconds; the hours come from getOnlyHoursDuration
  public static final SimpleDateFormat DATE_FORMAT_TIME_DURATION = new SimpleDateFormat("mm:ss", Locale.getDefault());

  static {
    DATE_FORMAT_TIME_DURATION.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  private final UsersWorkFragment fragment;
  private List<User> users;

  public UsersRecyclerAdapter(UsersWorkFragment fragment, List<User> users) {
    this.fragment = fragment;
    this.users = users;
  }

  /**
   * @param duration work duration in seconds
   * @return the whole hours of it
   */
  public static int getOnlyHoursDuration(long duration) {
    return (int) (duration / 3600L);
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
    notifyDataSetChanged();
  }

  @Override
  public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(fragment.getBistroActivity()).inflate(R.layout.row_users_item, parent, false);
    UserHolder holder = new UserHolder(itemView);
    holder.toggleOtherButton.setTag(holder);
    holder.toggleCashierButton.setTag(holder);
    holder.toggleOtherButton.setOnClickListener(v -> onToggleClicked(v, WorkTime.WorkType.other));
    holder.toggleCashierButton.setOnClickListener(v -> onToggleClicked(v, WorkTime.WorkType.cashier));
    return holder;
  }

  @Override
  public void onBindViewHolder(UserHolder holder, int position) {
    User user = users.get(position);
    holder.textUserName.setText(user.getFullNameOrEmail());
    PBLDisplayUtils.displayImage(user.getImageMediumPath(), holder.imageViewUser, ImageType.USER, fragment.getApp());

    WorkTime lastEntry = user.getLastWorkTime();
    holder.toggleOtherButton.setSelected(false);
    holder.toggleCashierButton.setSelected(false);
    holder.toggleOtherButton.setText(fragment.getString(R.string.user_start).toUpperCase());
    if (lastEntry == null || lastEntry.getStartsAt() == null) {
      holder.textStartWork.setText("--------");
      holder.textStopWork.setText("--------");
      holder.textTimeWork.setText("00:00:00");
      holder.textTimeWork.stop();
    } else if (lastEntry.getEndsAt() == null) {
      // work is running: the matching toggle is selected, a click on it stops the work
      if (user.isCurrentCashier(fragment.getCurrentCashier())) {
        holder.toggleCashierButton.setSelected(true);
      } else {
        holder.toggleOtherButton.setSelected(true);
        holder.toggleOtherButton.setText(fragment.getString(R.string.user_stop).toUpperCase());
      }
      holder.textStartWork.setText(DATE_FORMAT_TIME_START.format(lastEntry.getStartsAt()));
      holder.textStopWork.setText("--------");
      holder.textTimeWork.setBase(lastEntry.getStartsAt().getTime());
      holder.textTimeWork.start();
    } else {
      holder.textStartWork.setText(DATE_FORMAT_TIME_START.format(lastEntry.getStartsAt()));
      holder.textStopWork.setText(DATE_FORMAT_TIME_START.format(lastEntry.getEndsAt()));
      final int hours = getOnlyHoursDuration(lastEntry.getDuration());
      holder.textTimeWork.stop();
      holder.textTimeWork.setText(String.format("%s%d:%s", hours < 10 ? "0" : "", hours, DATE_FORMAT_TIME_DURATION.format(lastEntry.getDuration() * 1000L)));
    }
  }

  private void onToggleClicked(View v, WorkTime.WorkType workType) {
    UserHolder holder = (UserHolder) v.getTag();
    if (v.isSelected()) {
      fragment.onUserStopsWork(holder.getAdapterPosition(), workType, true);
    } else {
      fragment.onUserStartsWork(holder.getAdapterPosition(), workType, true);
    }
  }

  public static class UserHolder extends RecyclerView.ViewHolder {
    public final CircularImageView imageViewUser;
    public final TextView textUserName;
    public final TextView textStartWork;
    public final TimeTicker textTimeWork;
    public final TextView textStopWork;
    public final TextView toggleOtherButton;
    public final TextView toggleCashierButton;

    UserHolder(View view) {
      super(view);
      imageViewUser = view.findViewById(R.id.user_icon);
      textUserName = view.findViewById(R.id.user_name);
      textStartWork = view.findViewById(R.id.user_time_start);
      textTimeWork = view.findViewById(R.id.user_time_time);
      textStopWork = view.findViewById(R.id.user_time_stop);
      toggleOtherButton = view.findViewById(R.id.button_toggle_other);
      toggleCashierButton = view.findViewById(R.id.button_toggle_cashier);
    }
  }
}
