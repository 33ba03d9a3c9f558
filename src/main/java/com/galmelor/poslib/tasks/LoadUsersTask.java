/*
 * Collects the users allowed on this terminal and tidies their open work times on a background
 * thread, then reports to the listener on the main thread. run() calls checkWorkTimes(), which
 * records the current cashier along with the wrongTime and invalidWorkTimeUsers state.
 * postResults() then hands the list to deliverUsers() on the main looper, where handleResults()
 * raises alerts from that state before the listener receives the cashier and the users.
 */
package com.galmelor.poslib.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.interfaces.OnLoadUsersListener;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.welroria.generated.WorkTimeTableWelroRia;

public class LoadUsersTask extends Thread {
    public static final String LOG_TAG = LoadUsersTask.class.getName();
    public final OnLoadUsersListener listener;
    public final Handler handler;
    public final String terminalShortId;
    /**
     * Set during checkWorkTimes; if several users qualify, the last one processed wins.
     */
    public User currentCashier;
    /**
     * Set when an auto-closed work time starts or ends before Constants.BORDER_DATE_TIME.
     */
    public boolean wrongTime = false;
    public ArrayList<User> invalidWorkTimeUsers;

    public LoadUsersTask(OnLoadUsersListener listener, String terminalShortId) {
        this.listener = listener;
        this.terminalShortId = terminalShortId;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Expects the list newest first (starts_at DESC), keeps the first open entry and closes every
     * other open one at the current time. Closed entries stay in the passed list with their new
     * end time, so the caller's loop then treats them as ended. Three open entries close two; a
     * single open entry closes none.
     */
    public final void endDuplicateWorkTimes(List<WorkTime> workTimes) {
        List<WorkTime> toRemove = new ArrayList<>();
        for (WorkTime workTime : workTimes) {
            if (workTime.getEndsAt() == null) {
                toRemove.add(workTime);
            }

        }

        if (toRemove.size() > 1) {
            toRemove.remove(0);
            for (WorkTime workTime : toRemove) {
                Date now = PBLDateUtils.getDate();

                workTime.setEndTerminalShortId(terminalShortId);
                workTime.setEndsAt(now);
                workTime.setUpdatedAt(now);
                // Duration is stored in seconds.
                workTime.setDuration((now.getTime() - workTime.getStartsAt().getTime()) / 1000);
                workTime.persistWorkTimeInDb();
            }
        }

    }

    /**
     * Runs on the main thread; users may be null if checkWorkTimes failed early.
     */
    public final void deliverUsers(List<User> users) {
        handleResults(users);
        listener.onLoadUsersListener(currentCashier, users);
    }

    /**
     * A user is included when the role has a user and either the terminal id is null, the role
     * lists no terminals, or it lists this one. An IllegalStateException ends the scan early and
     * returns the users gathered so far, or null if it came before the list was created.
     */
    public List<User> checkWorkTimes() {
        PBLUtils.setThreadName(this);
        List<User> users = null;
        try {
            List<UserRoles> rolesList = listener.getApp().getUsersRolesForTerminal();
            users = new ArrayList<>();
            for (UserRoles role : rolesList) {
                if (role.getUser() != null && (terminalShortId == null || role.getTerminalShortIds().isEmpty() || role.getTerminalShortIds().contains(terminalShortId))) {
                    users.add(role.getUser());
                    role.getUser().canBeCashier(role.canBeCashier(terminalShortId));
                }
            }
            invalidWorkTimeUsers = new ArrayList<>();
            for (User user : users) {
                if (user != null) {
                    user.setLastWorkTime(user.getLastWorkTimeAsync());
                    // Only open work times started on this terminal are loaded, newest first.
                    List<WorkTime> workTimes = WorkTimeTableWelroRia.get("active = 1 AND user_id='" + user.getId() + "' AND "
                            + "start_terminal_short_id='" + terminalShortId + "' AND "
                            + "ends_at IS NULL"
                            , "starts_at DESC", 0, 0);
                    endDuplicateWorkTimes(workTimes);
                    for (WorkTime workTime : workTimes) {
                        if (workTime.getEndsAt() == null) {
                            Date start = workTime.getStartsAt();
                            Calendar autoClose = Calendar.getInstance();
                            autoClose.setTime(start);
                            // An open work time older than 23 hours is closed at start plus 23
                            // hours, not at now: started at 08:00 and checked at 09:00 the next
                            // day, it ends at 07:00 with a duration of 82800 seconds.
                            autoClose.add(Calendar.HOUR_OF_DAY, 23);
                            Date now = PBLDateUtils.getDate();
                            if (autoClose.getTime().before(now)) {
                                Date endDate = autoClose.getTime();
                                workTime.setEndTerminalShortId(terminalShortId);
                                workTime.setEndsAt(endDate);
                                workTime.setUpdatedAt(endDate);
                                workTime.setDuration((endDate.getTime() - workTime.getStartsAt().getTime()) / 1000);
                                if (workTime.getStartsAt().before(Constants.BORDER_DATE_TIME) || workTime.getEndsAt().before(Constants.BORDER_DATE_TIME)) {
                                    wrongTime = true;
                                }
                                workTime.persistWorkTimeInDb();
                            } else {
                                // An open cashier shift started here that is still within 23 hours
                                // makes this user the current cashier.
                                if (workTime.getWorkType() == WorkTime.WorkType.cashier && workTime.getStartTerminalShortId().equals(terminalShortId)) {
                                    currentCashier = user;
                                }
                            }
                        } else {
                            // Entries closed by endDuplicateWorkTimes reach this branch; when
                            // judged invalid, their user is queued for an alert and the entry is
                            // saved again.
                            if (PBLUtils.checkWorkTimeIsNotValid(workTime)) {
                                invalidWorkTimeUsers.add(workTime.getUser());
                                workTime.persistWithTime(PBLDateUtils.getDate());
                            }
                        }
                    }
                }
            }
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, e.toString());
        }

        return users;

    }

    public final void postResults(final List<User> users) {
        handler.post(() -> deliverUsers(users));
    }

    public User getCurrentCashier() {
        return currentCashier;
    }

    /**
     * The invalid work time alert takes precedence: it clears wrongTime, so the wrong time alert
     * shows only when no user is listed.
     */
    public void handleResults(List<User> result) {
        if (invalidWorkTimeUsers != null && !invalidWorkTimeUsers.isEmpty()) {
            listener.getApp().runUserWorkTimeAlert(invalidWorkTimeUsers);
            wrongTime = false;
        }
        if (wrongTime) {
            listener.getApp().runWrongTimeAlert(false);
        }
    }

    @Override
    public void run() {
        postResults(checkWorkTimes());
    }
}
