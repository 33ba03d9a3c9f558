/*
 * Shows the terminal's users and lets them start or stop a regular or cashier shift, with a
 * permission check and, where needed, a lock-pattern screen before the change. In TM mode it is a
 * vertical list backed by tmUsersAdapter; otherwise it is a horizontal grid backed by
 * usersAdapter, kept in step with the host activity's side list of active users. onUserStartsWork
 * and onUserStopsWork decide between acting at once and opening LockPatternActivity; the result
 * handlers read position, work type and user back from the result extras and call onWorkStarted or
 * onWorkStopped. startWork handles the cashier handover and cash report start, and may finish the
 * host activity. updateActiveUser decides, from a user's last worktime, whether that user sits in
 * the side list or in the current-cashier header.
 */
package org.velterix.galmelor.fragments.terminal.users;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.interfaces.reports.OnCashReportStartedListener;
import com.galmelor.poslib.tasks.reports.CashReportDriverStartAsync;
import com.galmelor.poslib.tasks.reports.CashReportStartAsync;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.UsersPopupActivity;
import org.velterix.galmelor.adapters.tm.TMUsersRecyclerAdapter;
import org.velterix.galmelor.adapters.users.UsersRecyclerAdapter;
import org.velterix.galmelor.interfaces.OnUsersWorkingListener;
import org.welroria.generated.UserRolesTableWelroRia;

public class UsersWorkFragment extends AbstractUsersFragment
    implements Constants, OnUsersWorkingListener, OnCashReportStartedListener {

  @BindView(R.id.users) RecyclerView recyclerViewUsers;
  @BindView(R.id.search) EditText search;
  /**
   * Shown by toogleSearch or by typing; only toogleSearch hides it again.
   */
  @BindView(R.id.search_view) LinearLayout searchLayout;

  public static int USERS_PER_PAGE = 2;

  /**
   * Created only outside TM mode, so every use below is guarded by isTm or sits on a non-TM path.
   */
  public UsersRecyclerAdapter usersAdapter;
  /**
   * Created only in TM mode; the TM branches use it in place of usersAdapter.
   */
  public TMUsersRecyclerAdapter tmUsersAdapter;
  /**
   * Horizontal grid, so its span count is the number of rows; layoutListener replaces the initial
   * count with the number of rows that fit.
   */
  public GridLayoutManager gridLayoutManager;
  public SpacesItemDecoration spacesItemDecoration;

  /**
   * Attached to the activity's active-users list. With another fragment shown, it injects a new
   * UsersWorkFragment carrying the tapped user under "user", which onCreateView scrolls to;
   * otherwise it scrolls this grid to the user's index in usersAdapter.
   */
  public AdapterView.OnItemClickListener usersItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      User user = getBistroActivity().getUsersActiveFiltersAdapter().getItem(position);

      if (!(getBistroActivity().getCurrentFragment() instanceof UsersWorkFragment)) {
        UsersWorkFragment fragment = new UsersWorkFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);

        fragment.setArguments(bundle);
        getBistroActivity().injectUserWorkFragment(fragment);

        getBistroActivity().getSecondaryFiltersAdapter().notifyDataSetChanged();
      } else {
        recyclerViewUsers.scrollToPosition(usersAdapter.getUsers().indexOf(user));
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View viewFragment;

    // TM mode uses its own layout and list; both layouts must contain the views bound by
    // ButterKnife.
    if (getBistroActivity().isTm()) {
      viewFragment = inflater.inflate(R.layout.activity_tm_users, container, false);
    } else {
      viewFragment = inflater.inflate(R.layout.fragment_users_work, container, false);
    }

    // Called after inflating, and its return value is ignored; the view inflated here is what this
    // fragment returns.
    super.onCreateView(inflater, container, savedInstanceState);

    // The retained instance outlives its view, which is why onDestroyView detaches the recycler
    // view.
    setRetainInstance(true);

    ButterKnife.bind(this, viewFragment);

    // TM mode: a plain vertical list with a navigation bar whose back button closes the host
    // activity.
    if (getBistroActivity().isTm()) {
      tmUsersAdapter = new TMUsersRecyclerAdapter(this, getBistroActivity().getUsers());

      recyclerViewUsers.setAdapter(tmUsersAdapter);
      recyclerViewUsers.setLayoutManager(new LinearLayoutManager(getBistroActivity()));

      TextView title = (TextView) viewFragment.findViewById(R.id.navigation_title);
      title.setText(getString(R.string.code_assign_user_role));

      View btnBack = viewFragment.findViewById(R.id.navigation_action_button);
      btnBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          getBistroActivity().finish();
        }
      });
    } else {

      // Non-TM mode shows the activity's active-users list and hides the current-user header until
      // updateActiveUser finds a working current cashier.
      usersAdapter = new UsersRecyclerAdapter(this, getBistroActivity().getUsers());
      recyclerViewUsers.setAdapter(usersAdapter);


      getBistroActivity().getUsersListView().setVisibility(View.VISIBLE);
      getBistroActivity().getCurrentUserLayout().setVisibility(View.GONE);
      getBistroActivity().getFiltersListView().setBackgroundResource(R.drawable.filters_group);

      getBistroActivity().getUsersListView().setOnItemClickListener(usersItemClickListener);

      // Three rows in portrait, two in landscape, until layoutListener measures the real space.
      gridLayoutManager = new GridLayoutManager(getBistroActivity(), PBLDisplayUtils.isPortrait(getBistroActivity()) ? 3 : 2, GridLayoutManager.HORIZONTAL, false);
      recyclerViewUsers.setLayoutManager(gridLayoutManager);

      // Gives each item 5 px left and right and 10 px above and below.
      spacesItemDecoration = new SpacesItemDecoration(10);
      recyclerViewUsers.addItemDecoration(spacesItemDecoration);
    }

    Point size = new Point();
    getBistroActivity().getWindowManager().getDefaultDisplay().getSize(size);
    initializeProgressLayout(viewFragment);

    // Both the layout listener and updateAllUsers need gridLayoutManager and usersAdapter, which
    // exist only outside TM mode.
    if (!getBistroActivity().isTm()) {
      viewFragment.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

      updateAllUsers();
    }

    // Index 0 is already the starting position and -1 means the user is not in the list, so only
    // positive indexes scroll.
    if (getArguments() != null && getArguments().containsKey("user")) {
      User user = (User) getArguments().getSerializable("user");
      int position = usersAdapter.getUsers().indexOf(user);

      if (position > 0) {
        recyclerViewUsers.scrollToPosition(position);
      }
    }

    // Each edit refilters the grid through searchUsers; in TM mode usersAdapter is null, so typing
    // filters nothing.
    search.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty query does not hide the bar; only toogleSearch hides it.
        if (search.getText().length() > 0) {
          searchLayout.setVisibility(View.VISIBLE);
        }

        if (usersAdapter != null) {
          usersAdapter.refreshUsers(searchUsers(search.getText().toString()));
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }

    });

    return viewFragment;
  }

  /**
   * Because the fragment is retained, the adapter, layout manager and view field are released here
   * so the old view hierarchy is not held; onCreateView binds fresh ones.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();

    recyclerViewUsers.setAdapter(null);
    recyclerViewUsers.setLayoutManager(null);
    recyclerViewUsers = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Hides the progress layout set up in onCreateView once the view exists.
    hideProgressLayout();
  }

  /**
   * Reloads from the activity's user list; outside TM mode the header is hidden first so that it
   * stays visible only if updateAllUsers finds a working current cashier.
   */
  @Override
  public void loadUsers() {
    if (getBistroActivity().isTm()) {
      tmUsersAdapter.refreshUsers(getBistroActivity().getUsers());
    } else {
      usersAdapter.refreshUsers(getBistroActivity().getUsers());
      getBistroActivity().getCurrentUserLayout().setVisibility(View.GONE);
      updateAllUsers();
    }
  }

  /**
   * Hiding clears the text first, so the watcher sees an empty query and restores the full list;
   * at length 0 it does not show the bar again.
   */
  public void toogleSearch() {
    if (searchLayout.getVisibility() == View.GONE) {
      searchLayout.setVisibility(View.VISIBLE);
    } else {
      search.setText("");
      searchLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Case-insensitive substring match on name, surname, email, or "name surname" joined by a space;
   * && binds tighter than ||, so each has-check guards only its own clause. For example, "ann sm"
   * matches Anna Smith only through the joined form. An empty or null query returns the activity's
   * list itself, not a filtered copy.
   */
  public final List<User> searchUsers(String search) {
    List<User> users = getBistroActivity().getUsers();

    if (!TextUtils.isEmpty(search)) {
      List<User> filteredUsers = new ArrayList<>();

      for (User user : users) {
        if (user.hasName() && user.getName().toLowerCase().contains(search.toLowerCase())
            || user.hasSurname() && user.getSurname().toLowerCase().contains(search.toLowerCase())
            || user.getEmail().toLowerCase().contains(search.toLowerCase())
            || user.hasName() && user.hasSurname()
            && (user.getName() + " " + user.getSurname()).toLowerCase().contains(search.toLowerCase())) {
          filteredUsers.add(user);
        }
      }

      return filteredUsers;
    }

    return users;
  }

  /**
   * Looks up the user's first active role and the start permission for the work type. If that
   * permission is active and does not always ask for confirmation, a user with an unlock pattern
   * confirms with their own pattern, and a user without one starts at once. In every other case
   * the pattern screen is opened with no user, for the permission code and "User".
   */
  @Override
  public void onUserStartsWork(final int position, final WorkTime.WorkType workType, boolean forcePatternValidation) {
    final User user;
    if (getBistroActivity().isTm()) {
      user = tmUsersAdapter.getUsers().get(position);
    } else {
      user = usersAdapter.getUsers().get(position);
    }

    UserRoles userRoles = UserRolesTableWelroRia.getFirst("active=1 AND user_id =\"" + user.getId().toString() + "\"",
        null);

    TerminalPermission permission = workType == WorkTime.WorkType.cashier ?
        PBLDbUtils.getPermission("start_cashier_worktime", "User", userRoles)
        : PBLDbUtils.getPermission("start_user_worktime", "User", userRoles);

    if (permission != null && !permission.isAlwaysConfirm() && permission.isActive()) {
      if (user.getUnlockPattern() != null) {
        Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(),
            workType == WorkTime.WorkType.cashier ?
                getString(R.string.pattern_operation_start_work_cashier)
                : getString(R.string.pattern_operation_start_work_user),
            user,
            "manage",
            "WorkTime");

        // onStartWorkResult reads these same three keys back, so the names must match on both
        // sides.
        intent.putExtra("position", position);
        intent.putExtra("work_type", workType);
        intent.putExtra("bundle_user_popup_tab", user);

        openActivityForResult(intent, LockPatternActivity.class, this::onStartWorkResult);
        return;
      }

      // Direct path: no pattern screen, so the shift starts here and the row is refreshed
      // afterwards.
      onWorkStarted(user, position, workType);

      // Sends the "sync_on_demand" broadcast after the worktime changes; every start and stop path
      // does the same.
      getBistroActivity().sendBroadcast(new Intent("sync_on_demand"));

      if (getBistroActivity().isTm()) {
        tmUsersAdapter.notifyItemChanged(position);
      } else {
        usersAdapter.notifyItemChanged(position);
      }
      return;
    }

    Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(),
        workType == WorkTime.WorkType.cashier ?
            getString(R.string.pattern_operation_start_work_cashier)
            : getString(R.string.pattern_operation_start_work_user),
        null,
        workType == WorkTime.WorkType.cashier ? "start_cashier_worktime" : "start_user_worktime",
        "User");

    intent.putExtra("position", position);
    intent.putExtra("work_type", workType);
    intent.putExtra("bundle_user_popup_tab", user);

    openActivityForResult(intent, LockPatternActivity.class, this::onStartWorkResult);
  }

  /**
   * A null result means nothing came back from the pattern screen, so nothing changes. The user is
   * read from "bundle_user_popup_tab" or else "user", then replaced by the app's own instance with
   * the same id before the shift starts.
   */
  public final void onStartWorkResult(Intent intent) {
    if (intent == null) {
      return;
    }

    User user;
    Bundle bundle = intent.getExtras();

    if (bundle.containsKey("bundle_user_popup_tab")) {
      user = (User) bundle.getSerializable("bundle_user_popup_tab");
    } else {
      user = (User) bundle.getSerializable("user");
    }

    WorkTime.WorkType workType = (WorkTime.WorkType) bundle.getSerializable("work_type");
    int position = bundle.getInt("position");

    // The row is refreshed before and again after the shift starts; the second refresh shows the
    // new state.
    if (getBistroActivity().isTm()) {
      tmUsersAdapter.notifyItemChanged(position);
    } else {
      usersAdapter.notifyItemChanged(position);
      updateUser(usersAdapter.getUsers().get(position));
      getBistroActivity().getUsersActiveFiltersAdapter().notifyDataSetChanged();
    }
    onWorkStarted(PBLUtils.getObjectFromCollection(getApp().getUsers(), user.getId()), position, workType);

    getBistroActivity().sendBroadcast(new Intent("sync_on_demand"));

    if (getBistroActivity().isTm()) {
      tmUsersAdapter.notifyItemChanged(position);
    } else {
      usersAdapter.notifyItemChanged(position);
    }
  }

  /**
   * Same decision as onUserStartsWork, using the stop permission codes; the direct path also
   * updates the side list.
   */
  @Override
  public void onUserStopsWork(final int position, final WorkTime.WorkType workType, boolean forcePatternValidation) {
    final User user;
    if (getBistroActivity().isTm()) {
      user = tmUsersAdapter.getUsers().get(position);
    } else {
      user = usersAdapter.getUsers().get(position);
    }

    UserRoles userRoles = UserRolesTableWelroRia.getFirst("active=1 AND user_id =\"" + user.getId().toString() + "\"",
        null);

    TerminalPermission permission = workType == WorkTime.WorkType.cashier ?
        PBLDbUtils.getPermission("stop_cashier_worktime", "User", userRoles)
        : PBLDbUtils.getPermission("stop_user_worktime", "User", userRoles);

    if (permission != null && !permission.isAlwaysConfirm() && permission.isActive()) {
      if (user.getUnlockPattern() != null) {
        Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(),
            workType == WorkTime.WorkType.cashier ?
                getString(R.string.pattern_operation_stop_work_cashier)
                : getString(R.string.pattern_operation_stop_work_user),
            user,
            "manage",
            "WorkTime");

        intent.putExtra("position", position);
        intent.putExtra("work_type", workType);
        intent.putExtra("bundle_user_popup_tab", user);

        openActivityForResult(intent, LockPatternActivity.class, this::onStopWorkResult);
        return;
      }

      onWorkStopped(user, position);

      getBistroActivity().sendBroadcast(new Intent("sync_on_demand"));

      if (getBistroActivity().isTm()) {
        tmUsersAdapter.notifyItemChanged(position);
      } else {
        usersAdapter.notifyItemChanged(position);
        updateUser(usersAdapter.getUsers().get(position));
        getBistroActivity().getUsersActiveFiltersAdapter().notifyDataSetChanged();
      }
      return;
    }

    Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(),
        workType == WorkTime.WorkType.cashier ?
            getString(R.string.pattern_operation_stop_work_cashier)
            : getString(R.string.pattern_operation_stop_work_user),
        null,
        workType == WorkTime.WorkType.cashier ? "stop_cashier_worktime" : "stop_user_worktime",
        "User");

    intent.putExtra("position", position);
    intent.putExtra("work_type", workType);
    intent.putExtra("bundle_user_popup_tab", user);

    openActivityForResult(intent, LockPatternActivity.class, this::onStopWorkResult);
  }

  /**
   * Like onStartWorkResult, but no work type is needed to close a shift.
   */
  public final void onStopWorkResult(Intent intent) {
    if (intent == null) {
      return;
    }

    User user;

    Bundle bundle = intent.getExtras();

    if (bundle.containsKey("bundle_user_popup_tab")) {
      user = (User) bundle.getSerializable("bundle_user_popup_tab");
    } else {
      user = (User) bundle.getSerializable("user");
    }

    int position = bundle.getInt("position");

    if (getBistroActivity().isTm()) {
      tmUsersAdapter.notifyItemChanged(position);
    } else {
      usersAdapter.notifyItemChanged(position);
      updateUser(usersAdapter.getUsers().get(position));
      getBistroActivity().getUsersActiveFiltersAdapter().notifyDataSetChanged();
    }
    onWorkStopped(PBLUtils.getObjectFromCollection(getApp().getUsers(), user.getId()), position);
    getBistroActivity().sendBroadcast(new Intent("sync_on_demand"));

    if (getBistroActivity().isTm()) {
      tmUsersAdapter.notifyItemChanged(position);
    } else {
      usersAdapter.notifyItemChanged(position);
    }
  }

  /**
   * Work started through this fragment's own flow may always start as cashier.
   */
  public void onWorkStarted(User user, int position, WorkTime.WorkType workType) {

    startWork(user, position, workType, true);
  }

  /**
   * Closes the user's worktime against the activity's current order, then refreshes the row and
   * the side list.
   */
  public void onWorkStopped(User user, int position) {
    PBLDbUtils.onWorkStopped(getBistroActivity().getCurrentOrder(), user, getBistroActivity(), getApp());

    if (getBistroActivity().isTm()) {
      tmUsersAdapter.notifyItemChanged(position);
    } else {
      usersAdapter.notifyItemChanged(position);
      updateUser(usersAdapter.getUsers().get(position));
      getBistroActivity().getUsersActiveFiltersAdapter().notifyDataSetChanged();
    }
    // Stopping the current cashier's shift clears the current cashier.
    if (user.isCurrentCashier(getCurrentCashier())) {
      getApp().setCurrentCashier(null);
    }
  }

  /**
   * A null user, such as an id not found in the app's user list, only shows a toast. A user who is
   * already working has that worktime closed first, so the start always opens a new one.
   */
  public final void startWork(User user, int position, WorkTime.WorkType workType, boolean canStartAsCashier) {
    if (user == null) {
      showToast(getString(R.string.pattern_no_users_permited), 2);
      return;
    }

    boolean cashierReportRemain = false;

    if (user.isCurrentlyWorking()) {
      PBLDbUtils.onWorkStopped(getBistroActivity().getCurrentOrder(), user, getBistroActivity(), getApp());
    }

    Date currentDate = PBLDateUtils.getDate();

    // Cashier handover: the new user becomes current cashier, and the previous cashier's shift is
    // closed and reopened as type other, so they keep working without the cashier role.
    if (workType.equals(WorkTime.WorkType.cashier)) {
      User currentCashier = getApp().getCurrentCashier();

      if (currentCashier != null && !currentCashier.equals(user)) {
        getApp().setCurrentCashier(user);
        PBLDbUtils.onWorkStopped(getBistroActivity().getCurrentOrder(), currentCashier, getBistroActivity(), getApp());
        PBLDbUtils.onWorkStarted(currentCashier, WorkTime.WorkType.other, getApp());

        // From a delivery settlement a driver report is started online; its result decides below
        // whether the activity stays open.
        if (getBistroActivity().isFromDeliverySettlement()) {
          cashierReportRemain = CashReportDriverStartAsync.startDriverReportOnline(getApp(), getBistroActivity(), this, currentDate.getTime(), user);
        } else if (getBistroActivity().isFromReservation() || PBLPreferencesUtils.getDefaultCashReportType(0) == 0) {
          showToast(R.string.users_change_cashier, 0);
        } else {
          // The report task reports back through onCashierReportStartedListener, which closes the
          // activity.
          CashReportStartAsync.startCashierReport(getApp(), getBistroActivity(), this, user, currentDate.getTime());
        }
      } else {
        // No other cashier is current, or it is this same user, so there is nothing to hand over.
        getApp().setCurrentCashier(user);

        if (getBistroActivity().isFromDeliverySettlement()) {
          cashierReportRemain = CashReportDriverStartAsync.startDriverReportOnline(getApp(), getBistroActivity(), this, currentDate.getTime(), user);
        } else if (!getBistroActivity().isFromReservation() && PBLPreferencesUtils.getDefaultCashReportType(0) != 0) {
          CashReportStartAsync.startCashierReport(getApp(), getBistroActivity(), this, user, currentDate.getTime());
        }
      }
    }

    // Opens the new worktime after any handover above.
    PBLDbUtils.onWorkStarted(user, workType, getApp());

    if (getBistroActivity().isTm()) {
      tmUsersAdapter.notifyItemChanged(position);
    } else {
      usersAdapter.notifyItemChanged(position);
      updateUser(usersAdapter.getUsers().get(position));
      getBistroActivity().getUsersActiveFiltersAdapter().notifyDataSetChanged();
    }

    // Evaluated as (report already started and canStartAsCashier) or default type 0. For example,
    // with type 1 and no report yet, the activity stays open until onCashierReportStartedListener
    // closes it.
    if (getBistroActivity().isFromDeliverySettlement()) {
      if (!cashierReportRemain) {
        getBistroActivity().finish();
      }
    } else if (CashReportStartAsync.getCashierReportStarted(user, getApp()) != null && canStartAsCashier || PBLPreferencesUtils.getDefaultCashReportType(0) == 0) {
      getBistroActivity().finish();
    }

    // Refreshes the user's notification state only when PBLUtils.isModuleForSyncToast allows it.
    if (PBLUtils.isModuleForSyncToast()) {
      PBLUtils.checkNotificationStateForUser(getApp(), user, true);
    }
  }

  /**
   * Called by the cash report tasks once a report starts; the host activity can already be gone,
   * hence the null check.
   */
  @Override
  public void onCashierReportStartedListener(CashReport cashierReport) {

    if (getBistroActivity() != null) {
      getBistroActivity().finish();
    }

  }

  /**
   * Syncs the side list for every user in the grid, then refreshes its adapter once instead of
   * once per user.
   */
  public final void updateAllUsers() {
    for (User user : usersAdapter.getUsers()) {

      updateUser(user);
    }

    getBistroActivity().getUsersActiveFiltersAdapter().notifyDataSetChanged();
  }

  public final void updateUser(User user) {

    updateActiveUser(user, user.getLastWorkTime());
  }

  /**
   * A null worktime removes the user from the side list. An open worktime (start set, end null)
   * moves the current cashier into the header with their medium image and adds anyone else once. A
   * closed worktime also keeps the user in the list, added once. A worktime with no start changes
   * nothing.
   */
  public final void updateActiveUser(User user, WorkTime worktime) {
    if (worktime == null) {
      getBistroActivity().getUsersActiveFiltersAdapter().getUsers().remove(user);
    } else if (worktime.getStartsAt() != null && worktime.getEndsAt() == null) {
      if (user.isCurrentCashier(getCurrentCashier())) {
        getBistroActivity().getUsersActiveFiltersAdapter().getUsers().remove(user);
        getBistroActivity().getCurrentUserLayout().setVisibility(View.VISIBLE);

        PBLDisplayUtils.displayImage(user.getImageMediumPath(), getBistroActivity().getCurrentUserView(), ImageType.USER, getApp());
      } else {
        if (!getBistroActivity().getUsersActiveFiltersAdapter().getUsers().contains(user)) {
          getBistroActivity().getUsersActiveFiltersAdapter().getUsers().add(user);
        }
      }
    } else if (worktime.getStartsAt() != null && worktime.getEndsAt() != null) {
      if (!getBistroActivity().getUsersActiveFiltersAdapter().getUsers().contains(user)) {
        getBistroActivity().getUsersActiveFiltersAdapter().getUsers().add(user);
      }
    }
  }

  /**
   * Runs once after the first layout to fit whole rows into the list height. The first child's
   * real height caps childHeight, and its width replaces childWidth. Example: height 1000 and
   * childHeight 300 give 3 rows and leftover 1000 - (900 + 60) = 40, so 20 px padding top and
   * bottom.
   */
  public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

    @Override
    public void onGlobalLayout() {
      int height = recyclerViewUsers.getMeasuredHeight();

      int childHeight = PBLDisplayUtils.convertDpToPixel(getResources().getDimension(R.dimen.users_height), getBistroActivity());
      int childWidth = PBLDisplayUtils.convertDpToPixel(getResources().getDimension(R.dimen.users_width), getBistroActivity());

      if (recyclerViewUsers.getChildCount() > 0) {
        View view = recyclerViewUsers.getChildAt(0);
        int viewHeight = view.getHeight();
        int width = view.getWidth();

        if (viewHeight < childHeight) {
          childHeight = viewHeight;
        }

        childWidth = width;
      }

      // number of rows that fit into the list height
      int i = height / childHeight;
      int childMarginBottom = 20;
      int paddingDp = 100;

      int paddingTopBottom = height - (i * childHeight + i * childMarginBottom);

      // At least one row, even if the list is shorter than one item.
      gridLayoutManager.setSpanCount(i == 0 ? 1 : i);

      float density = getResources().getDisplayMetrics().density;

      // A near-exact fit (0 to 10 px left) on a dense screen with tall items gets fixed padding.
      // Example: density 2 and 2 rows give 100 * 2 / 2 = 100, halved to 50; with childHeight 400
      // and childWidth 300, 350 > 300, so padding becomes 200 px, 100 per side.
      if (paddingTopBottom >= 0 && paddingTopBottom <= 10) {
        if (density >= 2) {
          int paddingDpScaled = (int) (paddingDp * density / i);
          int paddingPix = paddingDpScaled / 2;

          if (childHeight - paddingPix > childWidth) {
            paddingTopBottom = (int) (paddingDp * density);
          }
        }
      }

      int paddingTopBottomHalf = paddingTopBottom / 2;

      recyclerViewUsers.setPadding(0, paddingTopBottomHalf, 0, paddingTopBottomHalf);

      // setPadding triggers another layout pass, so the listener removes itself to run only once.
      getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
  };

  /**
   * Half the spacing on the left and right, so two neighbouring items are a full spacing apart;
   * full spacing above and below, so vertical neighbours end up two spacings apart.
   */
  public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing;

    public SpacesItemDecoration(int spacing) {
      this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      outRect.left = spacing / 2;
      outRect.right = spacing / 2;
      outRect.bottom = spacing;
      outRect.top = spacing;
    }

    /**
     * Changes only the field; getItemOffsets picks up the new value the next time items are laid
     * out.
     */
    public void setSpace(int spacing) {
      this.spacing = spacing;
    }
  }

  /**
   * Returns the superclass's host activity as UsersPopupActivity, so isTm and the list accessors
   * are reached without casts.
   */
  @Override
  public UsersPopupActivity getBistroActivity() {
    return super.getBistroActivity();
  }
}
