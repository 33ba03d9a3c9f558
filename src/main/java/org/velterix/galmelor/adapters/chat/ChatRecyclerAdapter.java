/*
 * Feeds a RecyclerView with a mixed list of notification rows and day header rows, held in alerts
 * as containers that carry either a UserNotification with its creation date or only a date. Alerts
 * enter through addUserAlert (one new item on top), appendUserAlerts (items added at the end) or
 * prependUserAlerts (items added at the front, optionally followed by a newest-first sort). Each
 * path inserts a header where consecutive items fall on different calendar days and replaces an
 * entry in place when its id is already present. getItemViewType tells the two row kinds apart by
 * whether a notification is set, and onCreateViewHolder and onBindViewHolder use that to pick and
 * fill layouts. Row clicks pass the notification at the clicked position to actionListener.
 */
package org.velterix.galmelor.adapters.chat;

import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.CallWaiterType;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ChatActivity;
import org.velterix.galmelor.interfaces.OnUserNotificationActionClick;
import org.velterix.galmelor.views.ChatRelativeLayout;
import org.welroria.generated.UserTableWelroRia;

public class ChatRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Display order of rows. An entry with a notification is a row of type 1; an entry with only a
     * date is a header of type 0. Holders read this list by adapter position.
     */
    public List<UserNotificationAndDateContainer> alerts = new ArrayList<>();
    public ChatActivity activity;
    /**
     * Compared with the sender for the background rule and with the receiver id of waiter and
     * public API rows.
     */
    public User currentUser;
    /**
     * Day of the last item handled by appendUserAlerts, used to decide whether the next appended
     * item needs a header. When it is null, the next append starts without a header;
     * removeAllAlerts sets it back to null.
     */
    public Calendar lastAlertCalendar = null;
    /**
     * Receives the takeover or show clicks and the remove clicks from notification rows.
     */
    public OnUserNotificationActionClick actionListener;

    /**
     * Full timestamp in the device locale for notifications not created today; DATE_ONLY_FORMAT
     * labels header rows.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
    public static final DateFormat DATE_ONLY_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    /**
     * Rows created after this moment get the new-notification background; while it is null, every
     * row stays white.
     */
    public Date lastSeenDate;

    /**
     * Only stores the collaborators. alerts starts empty, and rows appear only through the add
     * methods.
     */
    public ChatRecyclerAdapter(ChatActivity activity,
                               List<UserNotification> appended,
                               User currentUser,
                               OnUserNotificationActionClick actionListener) {
        super();

        this.activity = activity;
        this.currentUser = currentUser;
        this.actionListener = actionListener;
    }

    /**
     * Puts a single notification at index 0. If the list already has entries, the calendar day of
     * the first entry's notification is compared with the new one. When the day of year or the
     * year differs, a header carrying the new notification's date is inserted first, so it ends up
     * just below the new row. Example: a first entry at 23:50 and a new one at 00:05 the next day
     * give [new, header(new date), old, ...].
     */
    public void addUserAlert(UserNotification notification) {
        if (!alerts.isEmpty()) {
            Calendar firstCalendar = Calendar.getInstance();
            firstCalendar.setTime(alerts.get(0).getUserNotification().getCreatedAt());

            Calendar alertCalendar = Calendar.getInstance();
            alertCalendar.setTime(notification.getCreatedAt());

            // a new day starts above the newest alert, so insert a date header first
            if (firstCalendar.get(Calendar.DAY_OF_YEAR) != alertCalendar.get(Calendar.DAY_OF_YEAR) ||
                    firstCalendar.get(Calendar.YEAR) != alertCalendar.get(Calendar.YEAR)) {
                UserNotificationAndDateContainer dateContainer = new UserNotificationAndDateContainer();
                dateContainer.setDate(notification.getCreatedAt());

                alerts.add(0, dateContainer);
            }
        }

        UserNotificationAndDateContainer dateContainer = new UserNotificationAndDateContainer();
        dateContainer.setUserNotification(notification);
        dateContainer.setDate(notification.getCreatedAt());

        // Inserted last so it lands above any header just added.
        alerts.add(0, dateContainer);
    }

    /**
     * Delegates to appendUserAlerts without any sorting.
     */
    public void addUserAlerts(List<UserNotification> arrayList) {
        List<UserNotification> appended = arrayList;
        appendUserAlerts(appended);
    }

    /**
     * Inserts the items at the front, then sorts the whole list newest first by container date
     * through compareTo. Collections.sort is stable, so a header keeps its place relative to a
     * notification with the same timestamp.
     */
    public void addUserAlertsToFrontOrSort(List<UserNotification> arrayList) {
        List<UserNotification> prepend = arrayList;
        prependUserAlerts(prepend);

        Collections.sort(alerts);
    }

    /**
     * Walks the items in list order and adds each one at the end. After an empty start or
     * removeAllAlerts, the first item only sets lastAlertCalendar. For each later item, a day
     * change from the previous item adds a header carrying the previous item's date before the new
     * row, so each header closes the group of the day above it. Example: items at day 5 10:00, day
     * 5 09:00 and day 4 18:00 give [n1, n2, header(day 5 09:00), n3]. An item whose id already
     * exists replaces that entry and adds nothing.
     */
    public final void appendUserAlerts(List<UserNotification> appended) {
        for (UserNotification notification : appended) {
            if (lastAlertCalendar == null) {
                lastAlertCalendar = Calendar.getInstance();
                lastAlertCalendar.setTime(notification.getCreatedAt());

                if (!replaceExistingAlert(notification)) {
                    UserNotificationAndDateContainer dateContainer = new UserNotificationAndDateContainer();
                    dateContainer.setUserNotification(notification);
                    dateContainer.setDate(notification.getCreatedAt());

                    alerts.add(dateContainer);
                }
            } else {
                Calendar alertCalendar = Calendar.getInstance();
                alertCalendar.setTime(notification.getCreatedAt());

                if (!replaceExistingAlert(notification)) {
                    // Both day of year and year are compared, so the same day number in two
                    // different years still counts as a change.
                    if (lastAlertCalendar.get(Calendar.DAY_OF_YEAR) != alertCalendar.get(Calendar.DAY_OF_YEAR) ||
                            lastAlertCalendar.get(Calendar.YEAR) != alertCalendar.get(Calendar.YEAR)) {
                        UserNotificationAndDateContainer dateContainer = new UserNotificationAndDateContainer();
                        dateContainer.setDate(lastAlertCalendar.getTime());

                        alerts.add(dateContainer);
                    }

                    UserNotificationAndDateContainer dateContainer = new UserNotificationAndDateContainer();
                    dateContainer.setUserNotification(notification);
                    dateContainer.setDate(notification.getCreatedAt());

                    alerts.add(dateContainer);
                }

                // Updated even when the item replaced an existing entry, so the next item is
                // compared with this item's day.
                lastAlertCalendar = alertCalendar;
            }
        }
    }

    /**
     * Adds each item at index 0 in list order, so the last item of the argument ends up on top.
     * The reference day is the first entry's date, or the current time when the list is empty.
     * Whenever an item's day differs from the reference, a header dated with that item is inserted
     * just before the item is added, which leaves the header directly below it. Callers that need
     * date order must sort afterwards, as addUserAlertsToFrontOrSort does.
     */
    public final void prependUserAlerts(List<UserNotification> appended) {
        // Calendar.getInstance starts at the current time, which acts as the reference when there
        // are no entries yet. For example, a first item from yesterday gets a header.
        Calendar lastCalendar = Calendar.getInstance();
        if (!alerts.isEmpty()) {
            lastCalendar.setTime(alerts.get(0).getDate());
        }

        for (UserNotification notification : appended) {
            if (lastCalendar == null) {
                lastCalendar = Calendar.getInstance();
                lastCalendar.setTime(notification.getCreatedAt());

                if (!replaceExistingAlert(notification)) {
                    UserNotificationAndDateContainer dateContainer = new UserNotificationAndDateContainer();
                    dateContainer.setDate(notification.getCreatedAt());

                    alerts.add(0, dateContainer);

                    dateContainer = new UserNotificationAndDateContainer();
                    dateContainer.setUserNotification(notification);
                    dateContainer.setDate(notification.getCreatedAt());

                    alerts.add(0, dateContainer);
                }
            } else {
                Calendar alertCalendar = Calendar.getInstance();
                alertCalendar.setTime(notification.getCreatedAt());

                if (!replaceExistingAlert(notification)) {
                    if (lastCalendar.get(Calendar.DAY_OF_YEAR) != alertCalendar.get(Calendar.DAY_OF_YEAR) ||
                            lastCalendar.get(Calendar.YEAR) != alertCalendar.get(Calendar.YEAR)) {
                        UserNotificationAndDateContainer dateContainer = new UserNotificationAndDateContainer();
                        dateContainer.setDate(notification.getCreatedAt());

                        alerts.add(0, dateContainer);
                    }

                    UserNotificationAndDateContainer dateContainer = new UserNotificationAndDateContainer();
                    dateContainer.setUserNotification(notification);
                    dateContainer.setDate(notification.getCreatedAt());

                    alerts.add(0, dateContainer);
                }

                // The next item is compared with this item's day, not with the existing first
                // entry.
                lastCalendar = alertCalendar;
            }
        }
    }

    /**
     * Maps an order target to its green icon, used when the current user is the receiver. Any
     * target not listed falls through to the takeout icon. A null target throws
     * NullPointerException at the switch.
     */
    public final int getGreenIconRes(Target target) {
        switch (target) {
            case reservation:
                return R.drawable.reservation_green;
            case delivery:
                return R.drawable.delivery_green;
            case catering:
                return R.drawable.catering_green;
            case in_restaurant:
                return R.drawable.table_green;
            case preorder:
                return R.drawable.preorder_green;
            default:
                return R.drawable.takeout_green;
        }
    }

    /**
     * Blue variant, used for unclaimed public API rows, with the same fallback as getGreenIconRes.
     */
    public final int getBlueIconRes(Target target) {
        switch (target) {
            case reservation:
                return R.drawable.reservation_blue;
            case delivery:
                return R.drawable.delivery_blue;
            case catering:
                return R.drawable.catering_blue;
            case in_restaurant:
                return R.drawable.table_blue;
            case preorder:
                return R.drawable.preorder_blue;
            default:
                return R.drawable.takeout_blue;
        }
    }

    /**
     * Light gray variant, used for rows claimed by another user.
     */
    public final int getLightGrayIconRes(Target target) {
        switch (target) {
            case reservation:
                return R.drawable.reservation_lgray;
            case delivery:
                return R.drawable.delivery_lgray;
            case catering:
                return R.drawable.catering_lgray;
            case in_restaurant:
                return R.drawable.table_lgray;
            case preorder:
                return R.drawable.preorder_lgray;
            default:
                return R.drawable.takeout_lgray;
        }
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    // 1 = notification row, 0 = date header
    @Override
    public int getItemViewType(int position) {
        // Only headers are built without a notification.
        if (alerts.get(position).getUserNotification() != null) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass the header and replace
     * logic of the add methods.
     */
    public List<UserNotificationAndDateContainer> getUserNotificationAndDateContainers() {
        return alerts;
    }

    /**
     * Builds the title line of a row from the notification type. For waiter calls, the payload is
     * parsed as JSON and its event field chooses between the payment and call texts. A missing
     * payload or event keeps the call text, and any parsing error is logged and also keeps it.
     * Chat titles show the sender's name or email only for channels containing user or equal to
     * messages, and are empty otherwise. Printer titles always show the sender's name. Both cases
     * call refresh on the sender before reading the name.
     */
    public final String getTypeNameText(UserNotification userNotification) {
        switch (userNotification.getType()) {
            case waiter:
                String notificationText = activity.getString(R.string.chat_user_alert_call_waiter);

                try {
                    if (userNotification.getPayload() != null) {
                        JSONObject object = new JSONObject(userNotification.getPayload());
                        if (object.has("event")) {
                            // object.get returns an Object, so this equals check matches only when
                            // the event is the string form of the enum name.
                            if (CallWaiterType.payment.name().equals(object.get("event"))) {
                                notificationText = activity.getString(R.string.chat_user_alert_call_waiter_payment);
                            } else if (CallWaiterType.call.name().equals(object.get("event"))) {
                                notificationText = activity.getString(R.string.chat_user_alert_call_waiter);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(ChatRecyclerAdapter.class.getSimpleName(), e.toString(), e);
                }

                return notificationText;
            case chat:
                if (userNotification.getChannel().contains("user") || "messages".equals(userNotification.getChannel())) {
                    userNotification.getSenderUser().refresh();
                    return userNotification.getSenderUser().getFullNameOrEmail();
                }
                return "";
            case kitchen:
                return activity.getString(R.string.chat_type_kitchen_completed);
            case printer:
                userNotification.getSenderUser().refresh();
                return userNotification.getSenderUser().getFullNameOrEmail();
            case authorization:
                return activity.getString(R.string.chat_type_authorization);
            default:
                return "";
        }
    }

    /**
     * Searches the notification rows one by one and skips headers. On an id match, the entry is
     * swapped for a fresh container holding the new notification and its date, which also resets
     * its swiped state to zero, and the method returns true. No header is added or removed, so a
     * changed creation date keeps the old position.
     */
    public final boolean replaceExistingAlert(UserNotification notification) {
        for (int i = 0; i < alerts.size(); i++) {
            if (alerts.get(i).getUserNotification() != null &&
                    alerts.get(i).getUserNotification().getId().equals(notification.getId())) {
                UserNotificationAndDateContainer dateContainer = new UserNotificationAndDateContainer();
                dateContainer.setUserNotification(notification);
                dateContainer.setDate(notification.getCreatedAt());

                alerts.set(i, dateContainer);
                return true;
            }
        }
        return false;
    }

    /**
     * Fills a recycled holder. A holder can come back for any notification type, so views a branch
     * leaves untouched keep whatever the previous row set on them.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserAlertHolder) {
            UserAlertHolder userAlertHolder = (UserAlertHolder) holder;

            // Swiped rows are shifted left by the remove button's measured width to reveal it.
            // Before the first layout pass that width is 0, so the row shows unshifted.
            float swipedBackgroundWidth = userAlertHolder.getSwipableBackgroundView().getMeasuredWidth();
            if (alerts.get(position).isSwiped()) {
                userAlertHolder.mainLayout.setTranslationX(-swipedBackgroundWidth);
            } else {
                userAlertHolder.mainLayout.setTranslationX(0);
            }

            // The divider shows only between two notification rows: it is hidden on the last row
            // and above a header. The size check comes first, so position + 1 is never read past
            // the end.
            if ((alerts.size() - 1 != position) && (alerts.get(position + 1).getUserNotification() != null)) {
                userAlertHolder.divider.setVisibility(View.VISIBLE);
            } else {
                userAlertHolder.divider.setVisibility(View.GONE);
            }

            UserNotification userNotification = alerts.get(position).getUserNotification();

            // Own messages in channels other than notifications, online_notifications and
            // reservations stay white. Other rows created after lastSeenDate are highlighted.
            // Example: with lastSeenDate at 10:00, a row from another sender at 10:05 makes
            // compareTo negative and gets the highlight.
            if (this.lastSeenDate != null) {
                if (userNotification.getSenderUser().equals(currentUser) &&
                        !("notifications".equals(userNotification.getChannel()) ||
                                "online_notifications".equals(userNotification.getChannel()) ||
                                "reservations".equals(userNotification.getChannel()))) {
                    userAlertHolder.mainLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                } else if (this.lastSeenDate.compareTo(userNotification.getCreatedAt()) < 0) {
                    userAlertHolder.mainLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.chat_row_new_notification));
                } else {
                    userAlertHolder.mainLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                }
            } else {
                userAlertHolder.mainLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            }

            userAlertHolder.typeNameLabel.setText(getTypeNameText(userNotification));

            // Each listed source shows its label in one of two colors, chat_source_db or
            // emenu_yellow_chat. Any other value, null included, hides the view so a recycled
            // label does not linger.
            if (PushableAbstractBean.Source.direct == userNotification.getSource()) {
                userAlertHolder.source.setVisibility(View.VISIBLE);
                userAlertHolder.source.setText(activity.getString(R.string.chat_source_direct));
                userAlertHolder.source.setTextColor(ContextCompat.getColor(activity, R.color.chat_source_db));
            } else if (PushableAbstractBean.Source.direct_web == userNotification.getSource()) {
                userAlertHolder.source.setVisibility(View.VISIBLE);
                userAlertHolder.source.setText(activity.getString(R.string.chat_source_direct_web));
                userAlertHolder.source.setTextColor(ContextCompat.getColor(activity, R.color.chat_source_db));
            } else if (PushableAbstractBean.Source.delivery == userNotification.getSource()) {
                userAlertHolder.source.setVisibility(View.VISIBLE);
                userAlertHolder.source.setText(activity.getString(R.string.chat_source_delivery));
                userAlertHolder.source.setTextColor(ContextCompat.getColor(activity, R.color.chat_source_db));
            } else if (PushableAbstractBean.Source.restaumatic == userNotification.getSource()) {
                userAlertHolder.source.setVisibility(View.VISIBLE);
                userAlertHolder.source.setText(activity.getString(R.string.chat_source_restaumatic));
                userAlertHolder.source.setTextColor(ContextCompat.getColor(activity, R.color.chat_source_db));
            } else if (PushableAbstractBean.Source.deployed == userNotification.getSource()) {
                userAlertHolder.source.setVisibility(View.VISIBLE);
                userAlertHolder.source.setText(activity.getString(R.string.chat_source_deployed));
                userAlertHolder.source.setTextColor(ContextCompat.getColor(activity, R.color.chat_source_db));
            } else if (PushableAbstractBean.Source.emenu == userNotification.getSource()) {
                userAlertHolder.source.setVisibility(View.VISIBLE);
                userAlertHolder.source.setTextColor(ContextCompat.getColor(activity, R.color.emenu_yellow_chat));
                userAlertHolder.source.setText(activity.getString(R.string.chat_source_emenu));
            } else if (PushableAbstractBean.Source.upmenu == userNotification.getSource()) {
                userAlertHolder.source.setVisibility(View.VISIBLE);
                userAlertHolder.source.setTextColor(ContextCompat.getColor(activity, R.color.chat_source_db));
                userAlertHolder.source.setText(activity.getString(R.string.chat_source_upmenu));
            } else if (PushableAbstractBean.Source.ubereats == userNotification.getSource()) {
                userAlertHolder.source.setVisibility(View.VISIBLE);
                userAlertHolder.source.setTextColor(ContextCompat.getColor(activity, R.color.chat_source_db));
                userAlertHolder.source.setText(activity.getString(R.string.chat_source_ubereats));
            } else if (PushableAbstractBean.Source.glovo == userNotification.getSource()) {
                userAlertHolder.source.setVisibility(View.VISIBLE);
                userAlertHolder.source.setTextColor(ContextCompat.getColor(activity, R.color.chat_source_db));
                userAlertHolder.source.setText(activity.getString(R.string.chat_source_glovo));
            } else if (PushableAbstractBean.Source.takeaway == userNotification.getSource()) {
                userAlertHolder.source.setVisibility(View.VISIBLE);
                userAlertHolder.source.setTextColor(ContextCompat.getColor(activity, R.color.chat_source_db));
                userAlertHolder.source.setText(activity.getString(R.string.chat_source_takeaway));
            } else if (PushableAbstractBean.Source.poskiosk == userNotification.getSource()) {
                userAlertHolder.source.setVisibility(View.VISIBLE);
                userAlertHolder.source.setTextColor(ContextCompat.getColor(activity, R.color.emenu_yellow_chat));
                userAlertHolder.source.setText(activity.getString(R.string.chat_source_poskiosk));
            } else if (PushableAbstractBean.Source.postable == userNotification.getSource()) {
                userAlertHolder.source.setVisibility(View.VISIBLE);
                userAlertHolder.source.setTextColor(ContextCompat.getColor(activity, R.color.emenu_yellow_chat));
                userAlertHolder.source.setText(activity.getString(R.string.chat_source_postable));
            } else if (PushableAbstractBean.Source.kekemeke == userNotification.getSource()) {
                userAlertHolder.source.setVisibility(View.VISIBLE);
                userAlertHolder.source.setTextColor(ContextCompat.getColor(activity, R.color.emenu_yellow_chat));
                userAlertHolder.source.setText(activity.getString(R.string.chat_source_kekemeke));
            } else if (PushableAbstractBean.Source.wolt == userNotification.getSource()) {
                userAlertHolder.source.setVisibility(View.VISIBLE);
                userAlertHolder.source.setTextColor(ContextCompat.getColor(activity, R.color.emenu_yellow_chat));
                userAlertHolder.source.setText(activity.getString(R.string.chat_source_wolt));
            } else if (PushableAbstractBean.Source.bolt == userNotification.getSource()) {
                userAlertHolder.source.setVisibility(View.VISIBLE);
                userAlertHolder.source.setTextColor(ContextCompat.getColor(activity, R.color.emenu_yellow_chat));
                userAlertHolder.source.setText(activity.getString(R.string.chat_source_bolt));
            } else if (PushableAbstractBean.Source.restimo == userNotification.getSource()) {
                userAlertHolder.source.setVisibility(View.VISIBLE);
                userAlertHolder.source.setTextColor(ContextCompat.getColor(activity, R.color.emenu_yellow_chat));
                userAlertHolder.source.setText(activity.getString(R.string.chat_source_restimo));
            } else if (PushableAbstractBean.Source.test == userNotification.getSource()) {
                userAlertHolder.source.setVisibility(View.VISIBLE);
                userAlertHolder.source.setTextColor(ContextCompat.getColor(activity, R.color.emenu_yellow_chat));
                userAlertHolder.source.setText(activity.getString(R.string.chat_source_test));
            } else {
                userAlertHolder.source.setVisibility(View.GONE);
            }

            // Rows from today show only the time; older rows show the full DATE_FORMAT timestamp.
            if (DateUtils.isToday(userNotification.getCreatedAt().getTime())) {
                userAlertHolder.dateLabel.setText(AbstractBean.getHourFormat().format(userNotification.getCreatedAt()));
            } else {
                userAlertHolder.dateLabel.setText(DATE_FORMAT.format(userNotification.getCreatedAt()));
            }

            // For waiter calls, the receiver id tells whether the call is unclaimed (null), taken
            // by the current user, or taken by someone else. That choice selects blue, green or
            // gray icons and decides whether the takeover button shows.
            if (UserNotification.UserAlertType.waiter == userNotification.getType()) {
                UUID waiterUserId = userNotification.getReceiverUserId();

                userAlertHolder.avatar.setVisibility(View.VISIBLE);
                userAlertHolder.avatarCircular.setVisibility(View.GONE);

                if (waiterUserId == null) {
                    userAlertHolder.takeoverButton.setVisibility(View.VISIBLE);
                    // The takeover view is an ImageView in the tm layout and a Button otherwise.
                    // onCreateViewHolder inflates by the same isTm check, so the cast matches only
                    // while isTm stays the same for existing holders.
                    if (activity.isTm()) {
                        ((ImageView) userAlertHolder.takeoverButton).setImageResource(R.drawable.plus_gray_tm);
                    } else {
                        ((Button) userAlertHolder.takeoverButton).setText(activity.getString(R.string.chat_action_takeover));
                    }

                    userAlertHolder.actionInfoLabel.setVisibility(View.GONE);
                    userAlertHolder.actionInfo.setVisibility(View.GONE);
                    if (userNotification.isWaiterPayment()) {
                        userAlertHolder.avatar.setImageResource(R.drawable.waiter_payment_blue);
                    } else {
                        userAlertHolder.avatar.setImageResource(R.drawable.waiter_blue);
                    }
                } else if (waiterUserId.equals(currentUser.getId())) {
                    userAlertHolder.actionInfoLabel.setVisibility(View.VISIBLE);
                    userAlertHolder.actionInfo.setVisibility(View.VISIBLE);
                    userAlertHolder.actionInfo.setText(activity.getString(R.string.chat_yours));
                    userAlertHolder.actionInfo.setTextColor(ContextCompat.getColor(activity, R.color.open_orders_green));

                    userAlertHolder.takeoverButton.setVisibility(View.GONE);
                    if (userNotification.isWaiterPayment()) {
                        userAlertHolder.avatar.setImageResource(R.drawable.waiter_payment_green);
                    } else {
                        userAlertHolder.avatar.setImageResource(R.drawable.waiter_green);
                    }
                } else {
                    userAlertHolder.takeoverButton.setVisibility(View.GONE);
                    // This is a database lookup on every bind. If the waiter is not found, the
                    // action info views are hidden.
                    User waiter = UserTableWelroRia.getFirst("id='" + waiterUserId + "'", null);
                    if (waiter != null) {
                        userAlertHolder.actionInfoLabel.setVisibility(View.VISIBLE);
                        userAlertHolder.actionInfo.setVisibility(View.VISIBLE);
                        userAlertHolder.actionInfo.setText(waiter.getFullNameOrEmail());
                        userAlertHolder.actionInfo.setTextColor(ContextCompat.getColor(activity, R.color.gray));
                    } else {
                        userAlertHolder.actionInfoLabel.setVisibility(View.GONE);
                        userAlertHolder.actionInfo.setVisibility(View.GONE);
                    }

                    if (userNotification.isWaiterPayment()) {
                        userAlertHolder.avatar.setImageResource(R.drawable.waiter_payment_gray);
                    } else {
                        userAlertHolder.avatar.setImageResource(R.drawable.waiter_lgray);
                    }
                }

                // The message is produced as HTML and rendered through Html.fromHtml.
                userAlertHolder.messageLabel.setText(Html.fromHtml(userNotification.generateCallWaiterMessageForChat(activity)));
            } else if (UserNotification.UserAlertType.public_api == userNotification.getType()) {
                // For public API rows, a JSON payload with an order_no key switches to the
                // order-based title, icon and message. Otherwise the receiver chooses the icon
                // color and the takeover button, as for waiter calls, and the title comes from
                // generatePublicApiTypeTextNew when unclaimed or generatePublicApiTypeText when
                // claimed.
                UUID waiterUserId = userNotification.getReceiverUserId();
                Target publicApiTarget = userNotification.getPublicApiTarget();
                // Records which path ran, so the target-based message after the payload check is
                // skipped for order payloads.
                boolean newAPI = false;

                try {
                    if (userNotification.getPayload() != null) {
                        JSONObject payloadJson = new JSONObject(userNotification.getPayload());
                        if (payloadJson.has("order_no")) {
                            newAPI = true;

                            userAlertHolder.typeNameLabel.setText(userNotification.generatePublicApiTypeTextWithOrder(activity));

                            userAlertHolder.avatar.setImageResource(R.drawable.table_plus);
                            userAlertHolder.takeoverButton.setVisibility(View.VISIBLE);
                            if (activity.isTm()) {
                                ((ImageView) userAlertHolder.takeoverButton).setImageResource(R.drawable.right_tm);
                            } else {
                                ((Button) userAlertHolder.takeoverButton).setText(activity.getString(R.string.chat_action_show));
                            }

                            userAlertHolder.avatarCircular.setVisibility(View.GONE);
                            userAlertHolder.avatar.setVisibility(View.VISIBLE);

                            // This message is used instead of the target-based message set after
                            // the try block.
                            userAlertHolder.messageLabel.setText(Html.fromHtml(userNotification.generatePublicApiMessageWithOrder(activity)));
                        }
                    }

                    if (!newAPI) {
                        if (waiterUserId == null) {
                            userAlertHolder.avatar.setImageResource(getBlueIconRes(publicApiTarget));

                            userAlertHolder.takeoverButton.setVisibility(View.VISIBLE);
                            userAlertHolder.actionInfoLabel.setVisibility(View.GONE);
                            userAlertHolder.actionInfo.setVisibility(View.GONE);
                            if (activity.isTm()) {
                                ((ImageView) userAlertHolder.takeoverButton).setImageResource(R.drawable.right_tm);
                            } else {
                                ((Button) userAlertHolder.takeoverButton).setText(activity.getString(R.string.chat_action_show));
                            }

                            userAlertHolder.typeNameLabel.setText(userNotification.generatePublicApiTypeTextNew(activity));
                        } else if (waiterUserId.equals(currentUser.getId())) {
                            userAlertHolder.avatar.setImageResource(getGreenIconRes(publicApiTarget));

                            userAlertHolder.actionInfoLabel.setVisibility(View.VISIBLE);
                            userAlertHolder.actionInfo.setVisibility(View.VISIBLE);
                            userAlertHolder.actionInfo.setText(activity.getString(R.string.chat_yours));
                            userAlertHolder.actionInfo.setTextColor(ContextCompat.getColor(activity, R.color.open_orders_green));

                            userAlertHolder.takeoverButton.setVisibility(View.GONE);

                            userAlertHolder.typeNameLabel.setText(userNotification.generatePublicApiTypeText(activity));
                        } else {
                            userAlertHolder.avatar.setImageResource(getLightGrayIconRes(publicApiTarget));

                            userAlertHolder.takeoverButton.setVisibility(View.GONE);
                            userAlertHolder.typeNameLabel.setText(userNotification.generatePublicApiTypeText(activity));

                            User waiter = UserTableWelroRia.getFirst("id='" + waiterUserId + "'", null);
                            if (waiter != null) {
                                userAlertHolder.actionInfoLabel.setVisibility(View.VISIBLE);
                                userAlertHolder.actionInfo.setVisibility(View.VISIBLE);
                                userAlertHolder.actionInfo.setText(waiter.getFullNameOrEmail());
                                userAlertHolder.actionInfo.setTextColor(ContextCompat.getColor(activity, R.color.gray));
                            }
                        }
                    }

                    // Both paths use the square avatar, so it is set again after either one.
                    userAlertHolder.avatarCircular.setVisibility(View.GONE);
                    userAlertHolder.avatar.setVisibility(View.VISIBLE);

                    // Without an order payload, in_restaurant targets get their own message text
                    // and every other target gets the general one.
                    if (!newAPI && publicApiTarget == Target.in_restaurant) {
                        userAlertHolder.messageLabel.setText(Html.fromHtml(userNotification.generatePublicApiMessageForInRestaurant(activity)));
                    } else if (!newAPI) {
                        userAlertHolder.messageLabel.setText(Html.fromHtml(userNotification.generatePublicApiMessage(activity)));
                    }
                } catch (JSONException e) {
                    // A malformed payload is logged and ends this branch early, so later views in
                    // the branch keep their previous contents.
                    Log.e(ChatRecyclerAdapter.class.getSimpleName(), e.toString(), e);
                }
            } else if (UserNotification.UserAlertType.reservation == userNotification.getType()) {
                // Reservation rows use a fixed gray icon and show no takeover button or action
                // info.
                userAlertHolder.messageLabel.setText(userNotification.generateReservationMessage(activity));
                userAlertHolder.takeoverButton.setVisibility(View.GONE);
                userAlertHolder.actionInfoLabel.setVisibility(View.GONE);
                userAlertHolder.actionInfo.setVisibility(View.GONE);

                userAlertHolder.avatar.setImageResource(R.drawable.reservation_gray);
                userAlertHolder.avatar.setVisibility(View.VISIBLE);
                userAlertHolder.avatarCircular.setVisibility(View.GONE);
            } else if (UserNotification.UserAlertType.chat == userNotification.getType()) {
                // Chat rows load the sender's medium image into the circular avatar and hide the
                // square one.
                PBLDisplayUtils.displayImage(userNotification.getSenderUser().getImageMediumPath(),
                        userAlertHolder.avatarCircular, ImageType.USER, activity.getApp());

                userAlertHolder.avatar.setVisibility(View.GONE);
                userAlertHolder.avatarCircular.setVisibility(View.VISIBLE);

                userAlertHolder.actionInfoLabel.setVisibility(View.GONE);
                userAlertHolder.actionInfo.setVisibility(View.GONE);

                userAlertHolder.messageLabel.setText(userNotification.getMessage());
                userAlertHolder.takeoverButton.setVisibility(View.GONE);
            } else if (UserNotification.UserAlertType.kitchen == userNotification.getType()) {
                userAlertHolder.avatar.setVisibility(View.VISIBLE);
                userAlertHolder.actionInfoLabel.setVisibility(View.GONE);
                userAlertHolder.actionInfo.setVisibility(View.GONE);

                userAlertHolder.avatar.setImageResource(R.drawable.complete_green);
                userAlertHolder.avatarCircular.setVisibility(View.GONE);

                userAlertHolder.messageLabel.setText(Html.fromHtml(userNotification.generateKitchenMessage(activity)));
                userAlertHolder.takeoverButton.setVisibility(View.GONE);
            } else if (UserNotification.UserAlertType.printer == userNotification.getType()) {
                userAlertHolder.avatar.setVisibility(View.GONE);
                // Printer and authorization rows both use the chat_printers image in the circular
                // avatar.
                userAlertHolder.avatarCircular.setImageResource(R.drawable.chat_printers);

                userAlertHolder.actionInfoLabel.setVisibility(View.GONE);
                userAlertHolder.actionInfo.setVisibility(View.GONE);
                userAlertHolder.avatarCircular.setVisibility(View.VISIBLE);

                userAlertHolder.messageLabel.setText(userNotification.getMessage());
                userAlertHolder.takeoverButton.setVisibility(View.GONE);
            } else if (UserNotification.UserAlertType.authorization == userNotification.getType()) {
                userAlertHolder.avatar.setVisibility(View.GONE);
                userAlertHolder.avatarCircular.setImageResource(R.drawable.chat_printers);

                userAlertHolder.actionInfoLabel.setVisibility(View.GONE);
                userAlertHolder.actionInfo.setVisibility(View.GONE);
                userAlertHolder.avatarCircular.setVisibility(View.VISIBLE);

                // The authorization text also depends on the isTm layout mode.
                userAlertHolder.messageLabel.setText(Html.fromHtml(userNotification.generateAuthorizationMessage(this.activity, this.activity.isTm())));
                userAlertHolder.takeoverButton.setVisibility(View.GONE);
            }

            // The notification is marked displayed and persisted the first time it is bound. Later
            // binds of the same object skip the persist call.
            if (!userNotification.isDisplayed()) {
                userNotification.setDisplayed(true);
                userNotification.persist();
            }
        } else if (holder instanceof DateHolder) {
            // Header rows show only the day part of their container's date.
            UserNotificationAndDateContainer container = alerts.get(position);

            ((DateHolder) holder).dateLabel.setText(DATE_ONLY_FORMAT.format(container.getDate()));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == 1) {
            View view;

            if (this.activity.isTm()) {
                view = LayoutInflater.from(this.activity).inflate(R.layout.cell_chat_activity_tm, parent, false);
            } else {
                view = LayoutInflater.from(this.activity).inflate(R.layout.cell_chat_activity, parent, false);
            }

            holder = new UserAlertHolder(view);
        } else {
            View view;

            if (this.activity.isTm()) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_chat_activity_date_tm, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_chat_activity_date, parent, false);
            }

            holder = new DateHolder(view);
        }

        return holder;
    }

    /**
     * Clearing lastAlertCalendar makes the next appendUserAlerts start without a leading header.
     * lastSeenDate is kept.
     */
    public void removeAllAlerts() {
        alerts.clear();
        lastAlertCalendar = null;
    }

    /**
     * Rows are compared with this value on their next bind; rows already bound keep their
     * background until they are rebound.
     */
    public void setLastSeenDate(Date lastSeenDate) {
        this.lastSeenDate = lastSeenDate;
    }

    /**
     * Holds the views of one notification row. The fields are filled by ButterKnife.bind in the
     * constructor and must not be read before that call.
     */
    public class UserAlertHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.type_name)
        TextView typeNameLabel;

        @BindView(R.id.date)
        TextView dateLabel;

        @BindView(R.id.message)
        TextView messageLabel;

        @BindView(R.id.action_info)
        TextView actionInfo;

        @BindView(R.id.action_info_label)
        TextView actionInfoLabel;

        @BindView(R.id.takeover)
        View takeoverButton;

        @BindView(R.id.avatar_circular)
        CircularImageView avatarCircular;

        @BindView(R.id.avatar)
        ImageView avatar;

        @BindView(R.id.source)
        TextView source;

        @BindView(R.id.divider)
        View divider;

        @BindView(R.id.button_client_remove)
        ImageView backgroundLayout;

        @BindView(R.id.main_layout)
        ChatRelativeLayout mainLayout;

        public UserAlertHolder(View view) {
            super(view);

            // Must come before the next line, which reads the bound fields.
            ButterKnife.bind(this, view);

            // Gives mainLayout a reference to the remove button that lies behind it.
            mainLayout.setBackgroundImageView(this.backgroundLayout);
        }

        /**
         * Finds the clicked row through getAdapterPosition, which is negative while the holder has
         * no position, and such clicks are ignored. The notification goes to actionListener, which
         * decides what takeover or show does.
         */
        @OnClick(R.id.takeover)
        public void onTakeoverClick() {
            int position = getAdapterPosition();

            if (position >= 0) {
                UserNotification notification = alerts.get(position).getUserNotification();

                actionListener.onUserNotificationActionClick(notification);
            }
        }

        /**
         * Uses the same position guard and passes the notification to onUserNotificationRemove;
         * the adapter itself removes nothing from alerts.
         */
        @OnClick(R.id.button_client_remove)
        public void onBackgroundClick() {
            int position = getAdapterPosition();

            if (position >= 0) {
                UserNotification notification = alerts.get(position).getUserNotification();

                actionListener.onUserNotificationRemove(notification);
            }
        }

        public View getSwipableView() {
            return mainLayout;
        }

        /**
         * This view's width sets the swipe offset in onBindViewHolder.
         */
        public View getSwipableBackgroundView() {
            return backgroundLayout;
        }

    }

    public class DateHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.date)
        TextView dateLabel;

        public DateHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

    /**
     * Entry of alerts: a notification row when userNotification is set, and a header otherwise.
     * date orders the entries and, for headers, is the day shown.
     */
    public class UserNotificationAndDateContainer implements Comparable<UserNotificationAndDateContainer> {

        public UserNotification userNotification;
        /**
         * Non-zero means the row is shown swiped open; an entry swapped in by replaceExistingAlert
         * starts again at zero.
         */
        public int swiped = 0;
        public Date date;

        public UserNotification getUserNotification() {
            return userNotification;
        }

        public void setUserNotification(UserNotification userNotification) {
            this.userNotification = userNotification;
        }

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public boolean isSwiped() {
            return swiped != 0;
        }

        public int getSwiped() {
            return swiped;
        }

        public void setSwiped(int swiped) {
            this.swiped = swiped;
        }

        /**
         * The comparison is reversed, with the argument first, so sorting puts newer dates first.
         * For example, a container dated 10:00 compared with one dated 09:00 returns a negative
         * value. A null date on either side throws.
         */
        @Override
        public int compareTo(UserNotificationAndDateContainer o) {
            return o.getDate().compareTo(getDate());
        }
    }

}
