package org.velterix.galmelor.activities.orderactivities.terminal;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.KitchenAlert;
import com.galmelor.poslib.db.beans.KitchenAlert.KitchenAlertType;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.db.beans.UserNotification.UserAlertType;
import com.galmelor.poslib.db.beans.UserNotificationTimestamp;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLAppConnectionUtils;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.RightFilterDrawerActivity;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.activities.viewmodels.ChatViewModel;
import org.velterix.galmelor.adapters.chat.ChatChannelContainer;
import org.velterix.galmelor.adapters.chat.ChatRecyclerAdapter;
import org.velterix.galmelor.adapters.chat.ChatRecyclerAdapter.UserNotificationAndDateContainer;
import org.velterix.galmelor.adapters.chat.ChatUsersAdapter;
import org.velterix.galmelor.fragments.ChatMainFilterFragment;
import org.velterix.galmelor.fragments.ChatMainFilterFragment.ActionSubjectContainer;
import org.velterix.galmelor.fragments.MainFiltersFragment;
import org.velterix.galmelor.interfaces.OnLoadUserAlertAuthorizationsListener;
import org.velterix.galmelor.interfaces.OnTakeoverWaiterNotificationListener;
import org.velterix.galmelor.interfaces.OnUserNotificationActionClick;
import org.velterix.galmelor.interfaces.chat.OnLoadUserAlertsListener;
import org.velterix.galmelor.tasks.TakeoverWaiterNotificationTask;
import org.velterix.galmelor.tasks.chat.LoadAuthorizationsTask;
import org.velterix.galmelor.tasks.chat.LoadUserAlertsTask;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.generated.KitchenAlertTableWelroRia;
import org.welroria.generated.UserNotificationTimestampTableWelroRia;
import org.welroria.generated.UserRolesTableWelroRia;

public class ChatActivity extends RightFilterDrawerActivity
    implements OnLoadUserAlertsListener, SwipeRefreshLayout.OnRefreshListener,
        OnUserNotificationActionClick, OnTakeoverWaiterNotificationListener, OnLoadUserAlertAuthorizationsListener {
    private static final String BUNDLE_CHAT_CHANNEL_SELECTED_POSITION =
        "bundle_chat_channel_selected_position";
    private static final String BUNDLE_CHAT_CHANNEL_SELECTED_START_AT =
        "bundle_chat_channel_selected_start_at";
    private static final String BUNDLE_CHAT_CHANNEL_SELECTED_ENDS_AT =
        "bundle_chat_channel_selected_ends_at";
    private static final String BUNDLE_CHAT_CHANNEL_SELECTED_SENDER_USER =
        "bundle_chat_channel_selected_sender_user";
    private static final String BUNDLE_CHAT_CHANNEL_SELECTED_CASHIER =
        "bundle_chat_channel_selected_cashier";
    private static final String BUNDLE_CHAT_CHANNEL_SELECTED_ACTION_CONTAINER =
        "bundle_chat_channel_selected_action_container";

    public static final String CHANNEL_NOTIFICATION = "notifications";
    public static final String CHANNEL_ONLINE_NOTIFICATION = "online_notifications";
    public static final String CHANNEL_MESSAGE = "messages";
    public static final String CHANNEL_RESERVATION = "reservations";
    public static final String CHANNEL_AUTHORIZATIONS = "authorizations";

    public static final String BUNDLE_CHAT_CHANNEL_NOTIFICATION = "bundle_chat_channel_notification";

    @BindView(R.id.divider)
    View divider;
    @Nullable
    @BindView(R.id.channel_name)
    TextView channelName;
    @BindView(R.id.message_layout)
    LinearLayout messageLayout;
    @Nullable
    @BindView(R.id.channel_info_layout)
    LinearLayout channelInfoLayout;
    @Nullable
    @BindView(R.id.channel_avatar)
    CircularImageView channelAvatar;
    @BindView(R.id.recycler_chat)
    RecyclerView recyclerChat;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.users)
    ListView listViewUsers;
    @BindView(R.id.edittext_message)
    EditText messageEditText;
    @Nullable
    @BindView(R.id.authorization_filters_layout)
    RelativeLayout authorizationFiltersLayout;
    @Nullable
    @BindView(R.id.button_filters)
    ImageView buttonFilters;

    public ImageView sendButton;
    public ChatUsersAdapter channelsAdapter;
    public User currentUser;
    public ChatRecyclerAdapter chatAdapter;
    public int selectedPosition = 0;
    public UserNotificationTimestamp notificationTimestamp;
    public String notificationChannel;
    public ChatChannelContainer selectedChannel;
    public Date startAt;
    public Date endAt;
    public User senderUser;
    public User cashier;
    public ActionSubjectContainer actionSubjectContainer;
    public UserRoles userRoles;
    public TakeoverWaiterNotificationTask takeoverTask;
    public LoadUserAlertsTask loadAlertsTask;
    public LoadAuthorizationsTask loadAuthorizationsTask;
    public ChatMainFilterFragment mainFilterFragment = new ChatMainFilterFragment();

    @Override
    public MainFiltersFragment getMainFiltersFragmentInstance() {
        return mainFilterFragment;
    }

    @Override
    public MainFiltersFragment getAdditionalFiltersFragmentInstance() {
        return null;
    }

    @Override
    public int[] getSecondaryFiltersIcons() {
        return new int[0];
    }

    @Override
    public int getMainFiltersIconResId() {
        return R.drawable.chat_authorization_filters;
    }

    @Override
    public List<String> getSecondaryFiltersTitles() {
        List<String> filterTitles = new ArrayList<>();
        return filterTitles;
    }

    @Override
    public List<String> getMainFiltersTitles() {
        List<String> filterTitles = new ArrayList<>();
        filterTitles.add(getString(R.string.chat_authorization_filter));
        return filterTitles;
    }

    @Override
    public ChatViewModel getViewModel() {
        return new ViewModelProvider(this).get(ChatViewModel.class);
    }

    @Override
    public int getContentResId() {
        if (isTm()) {
            return R.layout.activity_chat_tm;
        }
        return R.layout.activity_chat;
    }

    @OnClick({R.id.button_old_filters, R.id.button_filters})
    @Optional
    public void onButtonFiltersClick() {
        if (authorizationFiltersLayout != null) {
            authorizationFiltersLayout.setVisibility(
                authorizationFiltersLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (orderReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_sync_new_user_alerts");
            ContextCompat.registerReceiver(this, orderReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
        }
        if (!getApp().isLoggedIn()) {
            NotificationManager notificationManager =
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
            finish();
            return;
        }

        // get bundle data
        if (savedInstanceState == null) {
            currentUser = super.getCurrentCashier();
            setSenderUser(currentUser);
        } else {
            String userKey = savedInstanceState.getString("user");
            if (userKey != null) {
                currentUser = (User)getApp().getPassableBean(userKey);
            }
            userKey = savedInstanceState.getString(BUNDLE_CHAT_CHANNEL_SELECTED_CASHIER);
            if (userKey != null) {
                cashier = (User)getApp().getPassableBean(userKey);
            }
            userKey = savedInstanceState.getString(BUNDLE_CHAT_CHANNEL_SELECTED_SENDER_USER);
            if (userKey != null) {
                senderUser = (User)getApp().getPassableBean(userKey);
            }
            userKey = savedInstanceState.getString(BUNDLE_CHAT_CHANNEL_SELECTED_ACTION_CONTAINER);
            if (userKey != null) {
                actionSubjectContainer = (ActionSubjectContainer)getApp().getPassableBean(userKey);
            }
            if (savedInstanceState.containsKey(BUNDLE_CHAT_CHANNEL_SELECTED_START_AT)) {
                startAt = new Date(savedInstanceState.getLong(BUNDLE_CHAT_CHANNEL_SELECTED_START_AT));
            }
            if (savedInstanceState.containsKey(BUNDLE_CHAT_CHANNEL_SELECTED_ENDS_AT)) {
                endAt = new Date(savedInstanceState.getLong(BUNDLE_CHAT_CHANNEL_SELECTED_ENDS_AT));
            }
        }
        if (currentUser == null) {
            showToast(R.string.bistro_toast_no_cashier, 2);
            finish();
            return;
        }

        NotificationManager notificationManager =
            (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1);

        // fill data
        ButterKnife.bind(this);

        if (isTm()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setTheme(R.style.AppActivityTMTheme);

            sendButton = findViewById(R.id.btn_send);
            findViewById(R.id.menu_layout).setVisibility(View.GONE);
            final SlidingPaneLayout slidingPaneLayout = findViewById(R.id.sliding_pane_layout);
            slidingPaneLayout.setSliderFadeColor(Color.TRANSPARENT);

            findViewById(R.id.close_button).setOnClickListener(this::closeActivity);
            if (channelInfoLayout != null) {
                channelInfoLayout.setOnClickListener(view -> {
                    if (slidingPaneLayout.isOpen()) {
                        slidingPaneLayout.closePane();
                    } else {
                        slidingPaneLayout.openPane();
                    }
                });
            }

            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        getSendButton(ChatActivity.this).setImageResource(R.drawable.send_message_active);
                    } else {
                        getSendButton(ChatActivity.this).setImageResource(R.drawable.send_message_empty);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            messageEditText.addTextChangedListener(textWatcher);
        } else {
            View drawerLayout = findViewById(R.id.drawer_layout);
            drawerLayout.getLayoutParams().width = PBLDisplayUtils.convertDpToPixel(300, this);
        }

        channelsAdapter = new ChatUsersAdapter(this, buildChannelList());
        listViewUsers.setAdapter(channelsAdapter);
        listViewUsers.setOnItemClickListener(channelClickListener);

        chatAdapter = new ChatRecyclerAdapter(this, new ArrayList<>(), currentUser, this);
        recyclerChat.setAdapter(chatAdapter);

        notificationChannel = getIntent().getStringExtra(BUNDLE_CHAT_CHANNEL_NOTIFICATION);
        if (notificationChannel != null) {
            selectChannelByName(notificationChannel);
        }

        // set lv and rv
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerChat.setLayoutManager(linearLayoutManager);
        showProgressLayout(null, recyclerChat);
        recyclerChat.setHasFixedSize(true);

        // initialize refresh layout
        swipeRefreshLayout.setOnRefreshListener(this);
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(BUNDLE_CHAT_CHANNEL_SELECTED_POSITION);
        }
        listViewUsers.setSelection(selectedPosition);

        ChatChannelContainer channelContainer = channelsAdapter.getItem(selectedPosition);
        if (channelContainer != null && channelContainer != selectedChannel) {
            selectChannel(channelContainer);
        }

        startChannelCountRefresh();
        attachSwipeToDelete();
    }

    private void closeActivity(View view) {
        finish();
    }

    public final void attachSwipeToDelete() {
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START | ItemTouchHelper.END) {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    return makeMovementFlags(0, 0);
                }

                return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                if (viewHolder instanceof ChatRecyclerAdapter.DateHolder) {
                    return;
                }
                UserNotificationAndDateContainer container = getChatAdapter(ChatActivity.this).getUserNotificationAndDateContainers().get(viewHolder.getAdapterPosition());
                ChatRecyclerAdapter.UserAlertHolder holder = (ChatRecyclerAdapter.UserAlertHolder)viewHolder;
                View swipableView = holder.getSwipableView();
                float width = holder.getSwipableBackgroundView().getMeasuredWidth();

                switch (direction) {
                    case ItemTouchHelper.START:
                        if (!container.isSwiped()) {
                            container.setSwiped(-1);
                            swipableView.setTranslationX(-width);
                        }
                        break;
                    case ItemTouchHelper.END:
                        if (container.isSwiped() && container.getSwiped() == -1) {
                            container.setSwiped(0);
                            swipableView.setTranslationX(0.0f);
                        }
                        break;
                }
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (viewHolder instanceof ChatRecyclerAdapter.DateHolder) {
                    return;
                }

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    if (viewHolder.getAdapterPosition() == -1) {
                        return;
                    }

                    UserNotificationAndDateContainer container = getChatAdapter(ChatActivity.this).getUserNotificationAndDateContainers().get(viewHolder.getAdapterPosition());
                    ChatRecyclerAdapter.UserAlertHolder holder = (ChatRecyclerAdapter.UserAlertHolder)viewHolder;
                    View swipableView = holder.getSwipableView();
                    float width = holder.getSwipableBackgroundView().getMeasuredWidth();

                    if (!container.isSwiped()) {
                        if (dX < 0) {
                            if (Math.abs(dX) >= width) {
                                dX = -width;
                            }
                            getDefaultUIUtil().onDraw(c, recyclerView, swipableView, dX, dY, actionState, isCurrentlyActive);
                        }
                    } else if (swipableView.getTranslationX() <= 0 && dX >= 0) {
                        getDefaultUIUtil().onDraw(c, recyclerView, swipableView, -width + dX, dY, actionState, isCurrentlyActive);
                    }
                    return;
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        new ItemTouchHelper(simpleCallback).attachToRecyclerView(recyclerChat);
    }

    public AdapterView.OnItemClickListener channelClickListener = (adapterView, v, position, id) -> onChannelItemClick(adapterView, v, position, id);

    public final void onChannelItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        if (adapterView.getAdapter().getClass().isAssignableFrom(ChatUsersAdapter.class)) {
            this.selectedPosition = position;
            selectChannel((ChatChannelContainer)adapterView.getItemAtPosition(position));
        }
    }

    public final void openBookingAfterUnlock(Intent data) {
        BistroActivity openedActivity = getApp().getBistroActivity(ChatActivity.class);
        if (openedActivity instanceof ChatActivity) {
            ((ChatActivity)openedActivity).openBookingActivity();
        }
    }

    public final void removeNotificationAfterUnlock(UserNotification userNotification, Intent data) {
        BistroActivity openedActivity = getApp().getBistroActivity(ChatActivity.class);
        if (openedActivity instanceof ChatActivity) {
            User user = (User)data.getSerializableExtra("user");
            ((ChatActivity)openedActivity).deleteNotificationFromList(userNotification, user);
        }
    }

    public final void onLockPatternCancelled(Intent data) {
        setLockPatternActive(false, 19516);
    }

    /**
     * Refresh channels lists
     */
    public final void refreshChannelList() {
        channelsAdapter.notifyDataSetChanged();
    }

    public final String[] getChannelCountColumns() {
        return new String[] {
            "user_notifications.channel",
            "count(user_notifications.id) AS USER_NOTIFICATION_COUNT" };
    }

    public final void updateChannelCounts() {
        boolean toDisplay = false;
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            StringBuilder where = new StringBuilder();
            where.append("((").append("user_notification_timestamps.active").append("=1")
                .append(" AND ").append("user_notification_timestamps.user_id").append(" = \"").append(currentUser.getId()).append("\"")
                .append(" AND ").append("user_notifications.created_at").append(">").append("user_notification_timestamps.read_at")
                .append(") OR NOT EXISTS (SELECT 1 FROM ").append("user_notification_timestamps")
                .append(" WHERE ").append("user_notifications.channel").append(" = ").append("user_notification_timestamps.channel")
                .append(" AND ").append("user_notification_timestamps.user_id").append(" = \"").append(currentUser.getId()).append("\"")
                .append("))");
            where.append(" AND ").append("user_notifications.active").append("=1")
                .append(" AND ").append("user_notifications.channel").append(" != '").append(selectedChannel.getChannel()).append("'")
                .append(" AND ").append("user_notifications.notification_type").append(" != '").append(UserNotification.UserAlertType.printer).append("'")
                .append(" AND ").append("user_notifications.notification_type").append(" != '").append(UserNotification.UserAlertType.authorization).append("'");

            if (!CHANNEL_NOTIFICATION.equals(selectedChannel.getChannel())) {
                where.append(" AND (")
                    .append("(").append("user_notifications.channel").append("=\"").append(CHANNEL_NOTIFICATION).append("\"")
                    .append(" AND ((").append("user_notifications.notification_type").append("='").append(UserNotification.UserAlertType.kitchen).append("'")
                    .append(" AND ").append("user_notifications.sender_user_id").append("='").append(currentUser.getId().toString()).append("')");

                where.append(" OR (").append("user_notifications.notification_type").append("='").append(UserNotification.UserAlertType.waiter).append("'");
                List<Room> rooms = new ArrayList<>(getApp().getRooms());
                if (getApp().getSelectedRooms().isEmpty()) {
                    rooms.clear();
                } else {
                    rooms.removeAll(getApp().getSelectedRooms());
                }
                if (!rooms.isEmpty()) {
                    where.append("AND (").append("user_notifications.receiver_user_id").append("='").append(currentUser.getId().toString()).append("'")
                        .append(" OR (");
                    for (int i = 0; i < rooms.size(); i++) {
                        where.append("user_notifications.content_id").append(" !='").append(rooms.get(i).getId().toString()).append("'");
                        if (i < rooms.size() - 1) {
                            where.append(" AND ");
                        }
                    }
                    where.append("))");
                }
                where.append(" )")
                    .append(" OR (").append("user_notifications.notification_type").append("='").append(UserNotification.UserAlertType.public_api).append("'")
                    .append(" AND (")
                    .append("user_notifications.receiver_user_id").append("='").append(currentUser.getId().toString()).append("'")
                    .append(" OR ").append("user_notifications.receiver_user_id").append(" IS NULL")
                    .append("))")
                    .append("))")
                    .append(" OR (").append("user_notifications.channel").append("!='").append(CHANNEL_NOTIFICATION).append("'")
                    .append(" AND ").append("user_notifications.sender_user_id").append("!='").append(currentUser.getId().toString()).append("'")
                    .append("))");
            } else {
                where.append(" AND (").append("user_notifications.sender_user_id").append("!='").append(currentUser.getId().toString()).append("'")
                    .append(" OR ").append("user_notifications.notification_type").append("='").append(UserNotification.UserAlertType.reservation).append("')");
            }
            qb.setTables("user_notifications LEFT JOIN user_notification_timestamps ON user_notifications.channel = user_notification_timestamps.channel"
                + " AND user_notification_timestamps.user_id = ?");
            qb.appendWhere(where.toString());
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), getChannelCountColumns(), null, new String[]{currentUser.getId().toString()},
                "user_notifications.channel", null, null);

            while (cursor.moveToNext()) {
                if (toDisplay) {
                    channelsAdapter.updateChannelCountAndCheckIfNew(cursor.getString(0), cursor.getInt(1));
                } else {
                    toDisplay = channelsAdapter.updateChannelCountAndCheckIfNew(cursor.getString(0), cursor.getInt(1));
                }
            }
            if (toDisplay) {
                (new Handler(Looper.getMainLooper())).post(() -> ChatActivity.this.refreshChannelList());
            }
        } catch (Exception e) {
            Log.e(ChatActivity.class.getSimpleName(), e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final void startChannelCountRefresh() {
        (new Thread(() -> updateChannelCounts())).start();
    }

    public final void selectChannelByName(String channel) {
        ChatChannelContainer channelContainer;
        for (int i = 0; i < channelsAdapter.getCount(); i++) {
            channelContainer = channelsAdapter.getItem(i);
            if (channelContainer == null) {
                continue;
            }
            if (channelContainer.getChannel().equals(channel)) {
                selectedPosition = i;
                selectChannel(channelContainer);
                return;
            }
        }
    }

    public final void selectChannel(ChatChannelContainer selectedContainer) {
        selectedChannel = selectedContainer;

        // clear
        selectedContainer.setCount(0);
        if (CHANNEL_NOTIFICATION.equals(selectedContainer.getChannel())
            || CHANNEL_ONLINE_NOTIFICATION.equals(selectedContainer.getChannel())
            || CHANNEL_RESERVATION.equals(selectedContainer.getChannel())
            || CHANNEL_AUTHORIZATIONS.equals(selectedContainer.getChannel())) {
            messageLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            messageLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        if (CHANNEL_AUTHORIZATIONS.equals(selectedContainer.getChannel())) {
            if (isTm()) {
                if (buttonFilters != null) {
                    buttonFilters.setVisibility(View.VISIBLE);
                }
            } else {
                getMainFilterButton().setVisibility(View.VISIBLE);
            }
        } else {
            if (isTm()) {
                if (buttonFilters != null) {
                    buttonFilters.setVisibility(View.GONE);
                }
            } else {
                getMainFilterButton().setVisibility(View.GONE);
            }
        }
        channelsAdapter.notifyDataSetChanged();
        if (isTm()) {
            channelsAdapter.setChannelInfo(selectedChannel, channelName, channelAvatar);
            SlidingPaneLayout slidingPaneLayout = findViewById(R.id.sliding_pane_layout);
            slidingPaneLayout.closePane();
        }

        setSelectedChannel();
    }

    public void setSelectedChannel() {
        unsubscribeChannelLoads();
        chatAdapter.removeAllAlerts();
        chatAdapter.notifyDataSetChanged();
        loadChannelContent(false, selectedChannel.getChannel());
    }

    public ChatChannelContainer getSelectedAbstractBean() {
        return selectedChannel;
    }

    public final void loadChannelContent(boolean isSync, String channel) {
        int currentCount = chatAdapter.getItemCount();
        if (CHANNEL_AUTHORIZATIONS.equals(channel)) {
            loadAuthorizationsTask = new LoadAuthorizationsTask(
                getApp(),
                getStartAt(),
                getEndAt(),
                getSenderUser(),
                getCashier(),
                getActionSubjectContainer() != null ? getActionSubjectContainer().getAction() : null,
                getActionSubjectContainer() != null ? getActionSubjectContainer().getSubject() : null,
                20,
                currentCount
            );
            loadAuthorizationsTask.subscribe(this);
        } else {
            if (isSync) {
                currentCount = 0;
            }
            loadAlertsTask = new LoadUserAlertsTask(getApp(), currentCount,
                20, currentUser, userRoles, channel, isSync);
            loadAlertsTask.subscribe(this);
        }
    }

    @Override
    public void finish() {
        if (notificationChannel != null) {
            PBLUtils.checkNotificationStateForUser(getApp(), currentUser, false);
        }
        super.finish();
    }

    public final void addNotificationToChat(UserNotification userNotification) {
        // add notification to chat
        chatAdapter.addUserAlert(userNotification);
        chatAdapter.notifyDataSetChanged();
        recyclerChat.scrollToPosition(0);
        if (UserAlertType.kitchen == userNotification.getType()) {
            Date currentDate = PBLDateUtils.getDate();
            deactivateKitchenAlert(userNotification, currentDate);
        }
    }

    public final void deactivateKitchenAlert(UserNotification userNotification, Date currentDate) {
        if (userNotification.getPayload() != null) {
            try {
                JSONObject payloadObject = new JSONObject(userNotification.getPayload());
                KitchenAlert kitchenAlert = KitchenAlertTableWelroRia.parseBean((JSONObject)payloadObject.get("kitchen_alert"), AbstractBean.getDateFormat());
                if (kitchenAlert != null && kitchenAlert.isActive() && KitchenAlertType.kitchen_alert == kitchenAlert.getType()) {
                    kitchenAlert.setActive(false);
                    kitchenAlert.persistWithTime(currentDate);
                    payloadObject = new JSONObject(userNotification.getPayload());
                    payloadObject.put("kitchen_alert", kitchenAlert.toJSONObject());
                    userNotification.setPayload(payloadObject.toString());
                    userNotification.persistWithTime(currentDate);
                }
            } catch (Exception e) {
                Log.e(ChatActivity.class.getSimpleName(), e.toString(), e);
            }
        }
    }

    @Override
    public void reloadContent(String action, Order filterOrder) {
        if (action != null && action.equals("action_sync_new_user_alerts")) {
            loadChannelContent(true, selectedChannel.getChannel());
            startChannelCountRefresh();
        }
    }

    /** Stops the authorization and alert loads, so an earlier channel's results are not shown. */
    private void unsubscribeChannelLoads() {
        if (loadAuthorizationsTask != null) {
            loadAuthorizationsTask.unsubscribe();
        }
        if (loadAlertsTask != null) {
            loadAlertsTask.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        unsubscribeChannelLoads();
        super.onDestroy();
        try {
            unregisterReceiver(orderReceiver);
        } catch (Exception e) {
            Log.e(ChatActivity.class.getSimpleName(), e.toString(), e);
        }
        if (takeoverTask != null) {
            takeoverTask.unsubscribe();
        }
        mainFilterFragment = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (currentUser != null) {
            prepareObjectToPass(outState, currentUser, "user", PBLCommunicationUtils.getPassBetweenActivitiesKey(currentUser.getId(), ChatActivity.class.getSimpleName()));
        }
        outState.putInt(BUNDLE_CHAT_CHANNEL_SELECTED_POSITION, selectedPosition);
        if (startAt != null) {
            outState.putLong(BUNDLE_CHAT_CHANNEL_SELECTED_START_AT, startAt.getTime());
        }
        if (endAt != null) {
            outState.putLong(BUNDLE_CHAT_CHANNEL_SELECTED_ENDS_AT, endAt.getTime());
        }
        if (senderUser != null) {
            prepareObjectToPass(outState, senderUser, BUNDLE_CHAT_CHANNEL_SELECTED_SENDER_USER, PBLCommunicationUtils.getPassBetweenActivitiesKey(senderUser.getId(), ChatActivity.class.getSimpleName()));
        }
        if (cashier != null) {
            prepareObjectToPass(outState, cashier, BUNDLE_CHAT_CHANNEL_SELECTED_CASHIER, PBLCommunicationUtils.getPassBetweenActivitiesKey(cashier.getId(), ChatActivity.class.getSimpleName()));
        }
        if (actionSubjectContainer != null) {
            prepareObjectToPass(outState, actionSubjectContainer, BUNDLE_CHAT_CHANNEL_SELECTED_ACTION_CONTAINER, PBLCommunicationUtils.getPassBetweenActivitiesKey(UUID.randomUUID(), ChatActivity.class.getSimpleName()));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRefresh() {
        loadChannelContent(false, selectedChannel.getChannel());
    }

    @OnClick(R.id.btn_send)
    public void onSendClick() {
        if (messageEditText.getText().toString().isEmpty()) {
            return;
        }
        if ((selectedChannel.getAbstractBean() instanceof User)
            || (selectedChannel.getAbstractBean() instanceof UserRoles)) {
            UserNotification userNotification = new UserNotification();
            userNotification.setType(UserNotification.UserAlertType.chat);
            userNotification.setChannel(selectedChannel.getChannel());
            userNotification.setSenderUser(currentUser);
            userNotification.setMessage(messageEditText.getText().toString());
            userNotification.persistWithTime(PBLDateUtils.getDate());
            PBLAppConnectionUtils.sendUserNotificationToOtherDevices(getApp(), userNotification);
            addNotificationToChat(userNotification);
        } else if (selectedChannel.getAbstractBean() instanceof Printer) {
            Printer printer = (Printer)selectedChannel.getAbstractBean();
            if (printer.isSelected() || printer.getConnectionType() != DeviceConnectionType.app) {
                UserNotification userNotification = new UserNotification();
                userNotification.setType(UserNotification.UserAlertType.printer);
                userNotification.setChannel(selectedChannel.getChannel());
                userNotification.setSenderUser(currentUser);
                userNotification.setMessage(messageEditText.getText().toString());
                userNotification.persistWithTime(PBLDateUtils.getDate());
                PBLPrinterUtils.sendUserNotificationPrinterIntent(printer, getApp(),
                    userNotification);
                addNotificationToChat(userNotification);
            } else {
                showToast(R.string.error_app_printer_turned_off, 0);
            }
        } else if (CHANNEL_MESSAGE.equals(selectedChannel.getChannel())) {
            UserNotification userNotification = new UserNotification();
            userNotification.setType(UserNotification.UserAlertType.chat);
            userNotification.setChannel(CHANNEL_MESSAGE);
            userNotification.setSenderUser(currentUser);
            userNotification.setMessage(messageEditText.getText().toString());
            userNotification.persistWithTime(PBLDateUtils.getDate());
            PBLAppConnectionUtils.sendUserNotificationToOtherDevices(getApp(), userNotification);
            addNotificationToChat(userNotification);
        }
        messageEditText.setText("");
    }

    @Override
    public void onUserNotificationActionClick(UserNotification userNotification) {
        if (UserAlertType.waiter == userNotification.getType()) {
            takeoverTask = new TakeoverWaiterNotificationTask(currentUser, userNotification, getApp());
            takeoverTask.subscribe(this);
        } else if (UserAlertType.public_api == userNotification.getType()) {
            if (userNotification.getPublicApiTarget() == Target.reservation) {
                String permissionName = com.galmelor.poslib.enums.Module.booking.name();
                if (shouldAskForPermission("change_module", "User", permissionName)) {
                    openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_change_modules), null, "change_module", "User", permissionName), LockPatternActivity.class,
                        data -> openBookingAfterUnlock(data));
                } else {
                    openBookingActivity();
                }
            } else {
                finishWithResult(RESULT_OK, "action_activity_chat_open_orders", null);
            }
        }
    }

    @Override
    public void onUserNotificationRemove(UserNotification userNotification) {
        Integer requestCode = 19516;
        String permissionName = buildNotificationTitle(userNotification);
        if (shouldAskForPermission("destroy", "UserNotification", permissionName)
            && !isLockPatternActive(requestCode)) {
            setLockPatternActive(true, requestCode);
            Intent intent = LockPatternActivity.getOpeningIntent(getCurrentFragmentActivity(),
                getString(R.string.pattern_operation_remove_user_notification), null,
                "destroy", "UserNotification", permissionName);
            intent.putExtra("bundle_object1", userNotification);
            openActivityForResult(intent, LockPatternActivity.class,
                data -> removeNotificationAfterUnlock(userNotification, data),
                data -> onLockPatternCancelled(data));
            return;
        }
        deleteNotificationFromList(userNotification, currentUser);
    }

    public final String buildNotificationTitle(UserNotification userNotification) {
        StringBuilder sb = new StringBuilder();
        AbstractBean abstractBean = getSelectedAbstractBean().getAbstractBean();
        String selectedChannel = getSelectedAbstractBean().getChannel();
        if (abstractBean instanceof User) {
            sb.append(((User)abstractBean).getFullNameOrEmail());
        } else if (abstractBean instanceof Printer) {
            sb.append(((Printer)abstractBean).getPrinterName());
        } else if (abstractBean instanceof UserRoles) {
            sb.append(PBLStringUtils.getUserRolesName(((UserRoles)abstractBean).getRoleName(), this));
        } else if (CHANNEL_MESSAGE.equals(selectedChannel)) {
            sb.append(getString(R.string.chat_channel_messages));
        } else if (CHANNEL_NOTIFICATION.equals(selectedChannel)) {
            sb.append(getString(R.string.chat_channel_notifications));
        } else if (CHANNEL_ONLINE_NOTIFICATION.equals(selectedChannel)) {
            sb.append(getString(R.string.chat_channel_online_notifications));
        } else if (CHANNEL_RESERVATION.equals(selectedChannel)) {
            sb.append(getString(R.string.booking_reservations));
        } else if (CHANNEL_AUTHORIZATIONS.equals(selectedChannel)) {
            sb.append(getString(R.string.chat_channel_authorizations));
        }
        sb.append(" - ").append(getString(R.string.open_order_details_created)).append(ChatRecyclerAdapter.DATE_FORMAT.format(userNotification.getCreatedAt()));
        return sb.toString();
    }

    public final void openBookingActivity() {
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.booking, getApp().getCurrentLocation())) {
            getApp().setAlertKitchenActive(false);
            Intent intent = new Intent(getCurrentFragmentActivity(), BookingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getCurrentFragmentActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        } else {
            showToast(R.string.settings_hold_order_target_error, 2);
        }
    }

    @Override
    public void takeoverWaiterNotificationSuccess() {
    }

    @Override
    public void takeoverWaiterNotificationError() {
    }

    @Override
    public void onDeviceResult(String action, Intent resultIntent) {
    }

    @Override
    public void onFiltersChanged() {
    }

    public final void deleteNotificationFromList(UserNotification userNotification, User user) {
        if (userNotification.deleteNotification(user, PBLDateUtils.getDate())) {
            boolean isRemoved = false;
            for (int i = 0; i < chatAdapter.getUserNotificationAndDateContainers().size(); i++) {
                if (userNotification.equals(chatAdapter.getUserNotificationAndDateContainers().get(i).getUserNotification())) {
                    isRemoved = true;
                    chatAdapter.notifyItemRemoved(i);
                    if (i < chatAdapter.getUserNotificationAndDateContainers().size() - 1) {
                        if (chatAdapter.getUserNotificationAndDateContainers().get(i + 1).getUserNotification() == null) {
                            // drop the date header that would be left without any entries
                            if (i == 0 || chatAdapter.getUserNotificationAndDateContainers().get(i - 1).getUserNotification() == null) {
                                chatAdapter.getUserNotificationAndDateContainers().remove(i + 1);
                                chatAdapter.notifyItemRemoved(i);
                            }
                        }
                    }
                }
                if (isRemoved) {
                    chatAdapter.getUserNotificationAndDateContainers().remove(i);
                    break;
                }
            }
        }
    }

    public User getSenderUser() {
        return senderUser;
    }

    public void setSenderUser(User senderUser) {
        this.senderUser = senderUser;
    }

    public User getCashier() {
        return cashier;
    }

    public void setCashier(User cashier) {
        this.cashier = cashier;
    }

    public ActionSubjectContainer getActionSubjectContainer() {
        return actionSubjectContainer;
    }

    public void setActionSubjectContainer(ActionSubjectContainer actionSubjectContainer) {
        this.actionSubjectContainer = actionSubjectContainer;
    }

    public Date getStartAt() {
        return startAt;
    }

    public void setStartAt(Date startAt) {
        this.startAt = startAt;
    }

    public Date getEndAt() {
        return endAt;
    }

    public void setEndAt(Date endAt) {
        this.endAt = endAt;
    }

    @Override
    public void onLoadUserAlerts(List<UserNotification> userNotifications, boolean sync, String updatedChannel) {
        if (userNotifications == null || userNotifications.isEmpty()) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        boolean scrollToBottom = false;
        if (!sync) {
            if (chatAdapter.getUserNotificationAndDateContainers().isEmpty()) {
                if (!CHANNEL_AUTHORIZATIONS.equals(updatedChannel)
                    && (notificationTimestamp == null || !notificationTimestamp.getChannel().equals(updatedChannel))) {
                    notificationTimestamp = UserNotificationTimestampTableWelroRia.getFirst(
                        "channel" + "=\"" + updatedChannel + "\""
                        + " AND " + "user_id" + "=\"" + currentUser.getId().toString() + "\"",
                        "read_at" + " DESC");
                }
                if (notificationTimestamp != null) {
                    chatAdapter.setLastSeenDate(notificationTimestamp.getReadAt());
                }
                scrollToBottom = true;
            }
            chatAdapter.addUserAlerts(userNotifications);
        } else {
            if (chatAdapter.getUserNotificationAndDateContainers().isEmpty()
                || chatAdapter.getUserNotificationAndDateContainers().get(0).getDate().compareTo(userNotifications.get(0).getCreatedAt()) < 0) {
                scrollToBottom = true;
            }
            chatAdapter.addUserAlertsToFrontOrSort(userNotifications);
        }

        chatAdapter.notifyDataSetChanged();
        if (scrollToBottom) {
            recyclerChat.scrollToPosition(0);
        }

        Date currentDate = PBLDateUtils.getDate();
        for (UserNotification userNotification : userNotifications) {
            if (UserAlertType.kitchen == userNotification.getType()) {
                deactivateKitchenAlert(userNotification, currentDate);
            }
        }

        if (!CHANNEL_AUTHORIZATIONS.equals(updatedChannel)) {
            notificationTimestamp = UserNotificationTimestamp.createOrUpdateUserNotification(notificationTimestamp, currentUser, userNotifications.get(0).getUpdatedAt(), updatedChannel);
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadAuthorizations(List<UserNotification> userNotifications) {
        if (!userNotifications.isEmpty()) {
            onLoadUserAlerts(userNotifications, false, CHANNEL_AUTHORIZATIONS);
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onErrorLoadAuthorizations() {
        chatAdapter.removeAllAlerts();
        chatAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        showToast(R.string.error_loading, 0);
    }

    /**
     * Builds the list of chat channels: fixed channels, other users, printers,
     * user roles and authorizations.
     */
    public final List<ChatChannelContainer> buildChannelList() {
        List<ChatChannelContainer> beanList = new ArrayList<>();

        beanList.add(new ChatChannelContainer(null, CHANNEL_NOTIFICATION));
        beanList.add(new ChatChannelContainer(null, CHANNEL_ONLINE_NOTIFICATION));
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.booking, getApp().getCurrentLocation())) {
            beanList.add(new ChatChannelContainer(null, CHANNEL_RESERVATION));
        }
        beanList.add(new ChatChannelContainer(null, CHANNEL_MESSAGE));
        beanList.get(beanList.size() - 1).setDivider(true);

        List<User> users = getUsers();
        for (User user : users) {
            if (!currentUser.equals(user)) {
                beanList.add(new ChatChannelContainer(user, buildChannelKey(user)));
            }
        }
        beanList.get(beanList.size() - 1).setDivider(true);

        List<Printer> printers = getApp().getPrinters();
        for (Printer printer : printers) {
            if (printer.isSelected() && !printer.isNotChat()
                && !printer.supportsMode(Mode.UNAVAILABLE_FOR_NOTIFICATIONS)) {
                beanList.add(new ChatChannelContainer(printer, buildChannelKey(printer)));
            }
        }
        beanList.get(beanList.size() - 1).setDivider(true);

        userRoles = UserRolesTableWelroRia.getFirst("active" + "=1"
            + " AND " + "user_id" + " =\"" + currentUser.getId().toString() + "\"",
            null);
        List<UserRoles> userRolesList = PBLDbUtils.getUserRolesForChat(currentUser, userRoles);
        for (UserRoles userRoles : userRolesList) {
            beanList.add(new ChatChannelContainer(userRoles, buildChannelKey(userRoles)));
        }
        beanList.get(beanList.size() - 1).setDivider(true);
        beanList.add(new ChatChannelContainer(null, CHANNEL_AUTHORIZATIONS));

        return beanList;
    }

    public final String buildChannelKey(AbstractBean abstractBean) {
        if (abstractBean instanceof User) {
            StringBuilder sb = new StringBuilder();
            sb.append("user_");
            if (abstractBean.getId().compareTo(currentUser.getId()) > 0) {
                sb.append(abstractBean.getId().toString()).append("_").append(currentUser.getId().toString());
            } else {
                sb.append(currentUser.getId().toString()).append("_").append(abstractBean.getId().toString());
            }
            return sb.toString();
        }
        if (abstractBean instanceof Printer) {
            return "printer" + "_" + abstractBean.getId();
        }
        if (abstractBean instanceof UserRoles) {
            return "user_role" + "_" + ((UserRoles)abstractBean).getRoleName();
        }
        return null;
    }

    public static ChatRecyclerAdapter getChatAdapter(ChatActivity chatActivity) {
        return chatActivity.chatAdapter;
    }

    public static ImageView getSendButton(ChatActivity chatActivity) {
        return chatActivity.sendButton;
    }

}
