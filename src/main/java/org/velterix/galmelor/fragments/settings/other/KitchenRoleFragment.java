/*
 * Settings screen for one kitchen display, either the local kitchen screen or a kitchen server
 * listening on a port. Each factory fills the fragment's fields, and onCreateView copies the
 * kitchen type and stored preferences into checkboxes, a spinner and generated room and target
 * boxes, attaching listeners only afterwards. Listener changes write into the shared kitchenType
 * or into preferences, most hand the kitchen type to PBKDSUtils.addKDS with the port, and several
 * set dirty flags. When the view is destroyed, refreshDisplays reads those flags on a new thread
 * and triggers only the matching refreshes, while onSaveInstanceState and onCreate carry the
 * factory values across recreation.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.adapters.kitchen.KitchenServerWebInterface;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.kitchen.KitchenKDSSelection;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.sync.server.KitchenServer;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBExtensionsUtils;
import org.velterix.galmelor.utils.PBKDSUtils;

/**
 * Holds its configuration in public fields set by the factories rather than in fragment arguments,
 * so after system recreation onCreate must restore them from the saved bundle before onCreateView
 * reads kitchenType, app and local.
 */
public class KitchenRoleFragment extends AbstractSettingsFragment {

    // checkboxes
    @BindView(R.id.checkbox_show_only_supported_position)
    CheckBox showOnlySupportedPosition;
    @BindView(R.id.checkbox_show_completed)
    CheckBox showCompletedCheckbox;
    @BindView(R.id.checkbox_show_notification)
    CheckBox showNotificationCheckbox;
    @BindView(R.id.checkbox_sort_created_time)
    CheckBox checkBoxSortByCreatedTime;
    @BindView(R.id.checkbox_without_table)
    CheckBox ignoreCheckTable;

    // buttons
    @BindView(R.id.button_kds_start)
    Button buttonStart;
    @BindView(R.id.button_kds_settings)
    Button buttonKDSSettings;
    @BindView(R.id.button_settings_color_picker)
    Button buttonColorPicker;

    // spinner and other checkboxes
    @BindView(R.id.service_type)
    Spinner showCompletingSpinner;
    @BindView(R.id.check_system_sound)
    CheckBox checkboxSystemSound;
    @BindView(R.id.checkbox_auto_taken)
    CheckBox checkBoxAutoTaken;
    @BindView(R.id.check_mute)
    CheckBox checkboxMute;

    /**
     * Null means no kitchen server is running for this screen; updateStartButton and
     * toggleKitchenServer branch on that, and refreshDisplays refreshes the page only when it is
     * set. The local factory sets the KitchenActivity, the remote one a KitchenServer.
     */
    public KitchenServerWebInterface webInterface;
    /**
     * Key under which the kitchen type is passed to addKDS and removeKDS; the local factory uses
     * Constants.KITCHEN_TYPE_PORT, the remote one the port it was given.
     */
    public int port = 0;
    public KitchenType kitchenType;
    /**
     * Notification setting as it was when the fragment was created; refreshDisplays compares
     * against it, so turning notifications on and off again triggers no refreshAllOrders. The
     * remote factory leaves it false, and the notification box is hidden there.
     */
    public boolean notifiedAt;
    /**
     * True for the kitchen screen's own settings, false for a server configured from settings;
     * onCreateView decides from it which controls to show.
     */
    public boolean local;
    public GalmelorApplication app;
    /**
     * Dirty flags set by the listeners and read once by refreshDisplays: pageDirty refreshes the
     * web page, ordersDirty the server's orders, allOrdersDirty all orders and sortDirty the sort
     * order. Nothing in this class clears them.
     */
    public boolean pageDirty = false;
    public boolean ordersDirty = false;
    public boolean sortDirty = false;
    public boolean allOrdersDirty = false;
    /**
     * Cleared while ignoreTableListener toggles the room boxes itself, so onRoomChecked skips its
     * own adjustment of the ignore-table box during those programmatic changes.
     */
    public boolean syncIgnoreTable = true;
    /**
     * Room checkboxes created in onCreateView, kept raw-typed and cast back to CheckBox by
     * ignoreTableListener.
     */
    public List roomBoxes = new ArrayList<>();

    /**
     * Local variant: the KitchenActivity is both the web interface and the source of the app, and
     * notifiedAt snapshots the current notification setting for the later comparison in
     * refreshDisplays.
     */
    public static KitchenRoleFragment instance(KitchenType kitchen, KitchenActivity activity) {
        KitchenRoleFragment af = new KitchenRoleFragment();
        af.setKitchenType(kitchen);
        af.setLocal(true);
        af.setPort(Constants.KITCHEN_TYPE_PORT);
        af.setWebInterface(activity);
        af.setApp(activity.getApp());
        af.setNotifiedAt(kitchen.isShowNotification());

        return af;
    }

    /**
     * Remote variant for a kitchen server on the given port; the server becomes the web interface,
     * which makes the start/stop button read Stop.
     */
    public static KitchenRoleFragment instance(KitchenType kitchen, int port, KitchenServer server, GalmelorApplication app) {
        KitchenRoleFragment af = new KitchenRoleFragment();
        af.setKitchenType(kitchen);
        af.setLocal(false);
        af.setPort(port);
        af.setWebInterface(server);
        af.setApp(app);
        return af;
    }

    /**
     * The Mode is derived from the checkbox's view id with the same fromCheckboxId mapping
     * onCreateView uses for the initial state, so one listener serves all nine mode boxes.
     */
    public CompoundButton.OnCheckedChangeListener modeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton v, boolean checked) {
            Mode mode = PBExtensionsUtils.fromCheckboxId(v.getId());
            if (checked) {
                kitchenType.addSupportedMode(mode);
            } else {
                kitchenType.removeSupportedMode(mode);
            }

            // A failure in addKDS is only logged; the in-memory kitchenType keeps the change and
            // the page is still marked dirty.
            try {
                PBKDSUtils.addKDS(port, kitchenType);
            } catch (Exception e) {
                Log.e(BistroFragment.LOG_TAG, e.toString(), e);
            }

            pageDirty = true;
        }
    };

    /**
     * Here, as in showCompletedListener, pageDirty is set inside the try, so the page is marked
     * dirty only when addKDS did not throw.
     */
    public CompoundButton.OnCheckedChangeListener onlySupportedListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton v, boolean checked) {
            try {
                kitchenType.setShowOnlySupportedPosition(checked);

                PBKDSUtils.addKDS(port, kitchenType);

                pageDirty = true;
            } catch (Exception e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        }
    };

    /**
     * System sound and auto-taken live in preferences, not in the kitchen type, so they are not
     * passed to addKDS and set no dirty flag.
     */
    public CompoundButton.OnCheckedChangeListener systemSoundListener = (v, checked) -> {
        try {
            PBLPreferencesUtils.putSystemSound(checked);
        } catch (Exception e) {
            Log.e("GalmeLor", e.toString(), e);
        }
    };

    public CompoundButton.OnCheckedChangeListener autoTakenListener = (v, checked) -> {
        try {
            PBLPreferencesUtils.putAutoTaken(checked);
        } catch (Exception e) {
            Log.e("GalmeLor", e.toString(), e);
        }
    };

    public CompoundButton.OnCheckedChangeListener showCompletedListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton v, boolean checked) {
            try {
                kitchenType.setShowCompleted(checked);

                PBKDSUtils.addKDS(port, kitchenType);

                pageDirty = true;
            } catch (Exception e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        }
    };

    /**
     * Sort order lives in preferences, yet the kitchen type is still passed to addKDS; only
     * sortDirty is raised, so refreshDisplays calls refreshSortOrders.
     */
    public CompoundButton.OnCheckedChangeListener sortByCreatedListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton v, boolean checked){
            try {
                PBLPreferencesUtils.putKitchenSortByCreatedAt(checked);
                PBKDSUtils.addKDS(port, kitchenType);
                sortDirty = true;
            } catch (Exception e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        }
    };

    /**
     * Sets allOrdersDirty rather than pageDirty; refreshAllOrders runs only if the final value
     * differs from notifiedAt, so off, on, off ends equal and causes no refresh. This box is wired
     * only in local mode.
     */
    public CompoundButton.OnCheckedChangeListener notificationListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton v, boolean checked) {
            try {
                kitchenType.setShowNotification(checked);

                PBKDSUtils.addKDS(port, kitchenType);

                allOrdersDirty = true;
            } catch (Exception e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        }
    };

    public AdapterView.OnItemSelectedListener serviceTypeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parentView, View selectedItemView, int position, long id) {
            try {
                // Position order must match the items array built in onCreateView: 0 preparing, 1
                // enqueued, 2 in_progress, and any other position completing.
                if (position == 0) {
                    kitchenType.setServiceType(KitchenType.KitchenServiceType.preparing);
                } else if (position == 1) {
                    kitchenType.setServiceType(KitchenType.KitchenServiceType.enqueued);
                } else if (position == 2) {
                    kitchenType.setServiceType(KitchenType.KitchenServiceType.in_progress);
                } else {
                    kitchenType.setServiceType(KitchenType.KitchenServiceType.completing);
                }

                PBKDSUtils.addKDS(port, kitchenType);

                pageDirty = true;
            } catch (Exception e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        }
        @Override
        public void onNothingSelected(AdapterView parentView) {

        }

    };

    /**
     * Keeps the ignore-table box and the room boxes consistent: choosing to ignore tables clears
     * every checked room, and un-ignoring while no room is selected checks every room.
     */
    public CompoundButton.OnCheckedChangeListener ignoreTableListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton v, boolean checked) {
            try {
                // Each setChecked below fires onRoomChecked, which updates the rooms list but,
                // with this flag false, leaves the ignore-table box alone. Example: room A
                // checked, the user ticks ignore, A is unchecked and removed from the list, and
                // ignore stays ticked.
                syncIgnoreTable = false;
                if (kitchenType.isRoomsListContainsSelectedRooms() && checked) {
                    for (Object o : roomBoxes) {
                        CheckBox button = (CheckBox) o;
                        if (button.isChecked()) {
                            button.setChecked(false);
                        }
                    }
                } else if (!kitchenType.isRoomsListContainsSelectedRooms() && !checked) {
                    for (Object o : roomBoxes) {
                        CheckBox button = (CheckBox) o;
                        if (!button.isChecked()) {
                            button.setChecked(true);
                        }
                    }
                }
                // Restored before the final writes so that later manual room clicks again drive
                // the ignore-table box.
                syncIgnoreTable = true;
                kitchenType.setIgnoreCheckTable(checked);
                PBKDSUtils.addKDS(port, kitchenType);
                pageDirty = true;
            } catch (Exception e) {
                Log.e(BistroFragment.LOG_TAG, e.toString(), e);
            }
        }
    };

    /**
     * Room tags hold the room's UUID, set in onCreateView. After updating the list, the
     * ignore-table box is kept as the inverse of having selected rooms: selecting the first room
     * unticks it, removing the last one ticks it. Those setChecked calls run ignoreTableListener,
     * which records the new ignore value and calls addKDS itself.
     */
    private void onRoomChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            kitchenType.getRoomsList().add((UUID)buttonView.getTag());
        } else {
            kitchenType.getRoomsList().remove(buttonView.getTag());
        }

        if (syncIgnoreTable && kitchenType.isRoomsListContainsSelectedRooms() && ignoreCheckTable.isChecked()) {
            ignoreCheckTable.setChecked(false);
        } else if (syncIgnoreTable && !kitchenType.isRoomsListContainsSelectedRooms() && !ignoreCheckTable.isChecked()) {
            ignoreCheckTable.setChecked(true);
        }

        try {
            PBKDSUtils.addKDS(port, kitchenType);
        } catch (Exception e) {
            Log.e("GalmeLor", e.toString(), e);
        }

        // Room changes affect which orders belong here, so both the page and, for a server, its
        // orders are refreshed later.
        pageDirty = true;
        ordersDirty = true;
    }

    /**
     * Target tags are the enum names written in onCreateView and are turned back into targets with
     * Target.valueOf.
     */
    private void onTargetChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            kitchenType.addSupportedTarget(Target.valueOf((String) buttonView.getTag()));
        } else {
            kitchenType.removeSupportedTarget(Target.valueOf((String) buttonView.getTag()));
        }

        try {
            PBKDSUtils.addKDS(port, kitchenType);
        } catch (Exception e) {
            Log.e("GalmeLor", e.toString(), e);
        }

        pageDirty = true;
        ordersDirty = true;
    }

    private void onStartClicked(View view) {
        toggleKitchenServer();
    }

    /**
     * Opens the KDS selection screen inside the settings activity; nothing happens if
     * getBistroActivity returns null.
     */
    private void onKdsSettingsClicked(View view) {
        KitchenKDSSelection select = new KitchenKDSSelection();

        SettingsActivity sa = this.getBistroActivity();
        if (sa != null) {
            sa.injectSettingsFragment(select, false);
        }
    }

    /**
     * Called from onDestroyView on a worker thread. Each flag maps to one refresh: orders only
     * when the interface is a KitchenServer, all orders only when the notification setting really
     * changed, and the page whenever an interface exists.
     */
    public final void refreshDisplays() {
        if (webInterface instanceof KitchenServer && ordersDirty) {
            app.getKitchenBroadcastReceiver().refreshOrders(((KitchenServer)webInterface).getOrdersHandler(), false);
        }
        if (allOrdersDirty && kitchenType.isShowNotification() != notifiedAt) {
            app.getKitchenBroadcastReceiver().refreshAllOrders();
        }
        if (webInterface != null && pageDirty) {
            webInterface.refreshPage();
        }
        if (sortDirty) {
            app.getKitchenBroadcastReceiver().refreshSortOrders();
        }
    }

    /**
     * Label reflects whether a server is running: a null interface offers Start, otherwise Stop.
     */
    public final void updateStartButton() {
        if (webInterface == null) {
            buttonStart.setText(getString(R.string.kitchen_kds_start));
        } else {
            buttonStart.setText(getString(R.string.kitchen_kds_stop));
        }
    }

    /**
     * startOrStopKitchenServer returns the new interface, so afterwards the field tells whether a
     * server runs: non-null registers the kitchen type for the port, null removes that port's
     * entry. The screen is then closed, so the button label is not updated here.
     */
    public final void toggleKitchenServer() {
        webInterface = PBKDSUtils.startOrStopKitchenServer(webInterface, kitchenType, app, port);

        try {
            if (webInterface != null) {
                PBKDSUtils.addKDS(port, kitchenType);
            } else {
                PBKDSUtils.removeKDS(port);
            }
        } catch (Exception e) {
            Log.e(BistroFragment.LOG_TAG, e.toString(), e);
        }

        // get out of here
        this.getBistroActivity().returnToPreviousFragment();
    }

    /**
     * Recreated by the system (rotation, process restore): the values the factory set are read
     * back from the saved state; the web interface is again the kitchen screen (local) or a server
     * still running on the port, as KitchenKDSSelection finds it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            app = getApp();
            // In remote mode this is replaced below by the kitchen type of the server found on the
            // port, so edits go to the object that server holds.
            kitchenType = (KitchenType) savedInstanceState.getSerializable("bundle_kitchen_type");
            local = savedInstanceState.getBoolean("bundle_local");
            port = savedInstanceState.getInt("bundle_port");
            notifiedAt = savedInstanceState.getBoolean("bundle_notified_at");
            // Local mode never looks up a server; remote mode searches the receiver's servers by
            // port and gets null if none runs, which leaves the start button on Start.
            KitchenServer kitchenServer = local ? null : PBKDSUtils.getKitchenServer(port, app.getKitchenBroadcastReceiver().getServers());
            webInterface = local ? app.getBistroActivity(KitchenActivity.class) : kitchenServer;
            if (kitchenServer != null) {
                kitchenType = kitchenServer.getKitchenType();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the four factory values that onCreate reads back; webInterface and app are rebuilt
        // there instead.
        outState.putSerializable("bundle_kitchen_type", kitchenType);
        outState.putBoolean("bundle_local", local);
        outState.putInt("bundle_port", port);
        outState.putBoolean("bundle_notified_at", notifiedAt);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the main view
        View v = inflater.inflate(R.layout.fragment_settings_other_kitchen_role, container, false);
        // Binding must come before any use of the annotated fields below.
        ButterKnife.bind(this, v);

        // fetch all mode checkboxes
        for (int id : new int[] {R.id.checkbox_mode_bar, R.id.checkbox_mode_hot_kitchen,
                R.id.checkbox_mode_cold_kitchen, R.id.checkbox_mode_confectionery, R.id.checkbox_mode_ice_cream_stand,
                R.id.checkbox_mode_kitchen2, R.id.checkbox_mode_bar2, R.id.checkbox_mode_pizza, R.id.checkbox_mode_stock}) {
            // Mode boxes are looked up by id rather than bound. Here, as with every control below,
            // the state is set before the listener is attached, so filling the screen triggers no
            // addKDS and no dirty flag.
            CheckBox modeCheckbox = (CheckBox)v.findViewById(id);
            modeCheckbox.setChecked(this.kitchenType.supportsMode(PBExtensionsUtils.fromCheckboxId(id)));
            modeCheckbox.setOnCheckedChangeListener(this.modeListener);
            PBDisplayUtils.fixCheckboxMargins(modeCheckbox, this.getBistroActivity());
        }

        // fetch "show only supported positions" checkbox
        this.showOnlySupportedPosition.setChecked(this.kitchenType.isShowOnlySupportedPosition());
        this.showOnlySupportedPosition.setOnCheckedChangeListener(this.onlySupportedListener);
        PBDisplayUtils.fixCheckboxMargins(this.showOnlySupportedPosition, app);

        // fetch "show completed" checkbox
        this.showCompletedCheckbox.setChecked(this.kitchenType.isShowCompleted());
        this.showCompletedCheckbox.setOnCheckedChangeListener(this.showCompletedListener);
        PBDisplayUtils.fixCheckboxMargins(this.showCompletedCheckbox, app);

        // fetch "show notification" checkbox
        if (this.local) {
            this.showNotificationCheckbox.setChecked(this.kitchenType.isShowNotification());
            this.showNotificationCheckbox.setOnCheckedChangeListener(this.notificationListener);
            PBDisplayUtils.fixCheckboxMargins(this.showNotificationCheckbox, app);
        } else {
            this.showNotificationCheckbox.setVisibility(View.GONE);
            this.checkBoxSortByCreatedTime.setVisibility(View.GONE);
            this.showCompletingSpinner.setVisibility(View.VISIBLE);

            String[] items = new String[4];
            items[0] = this.app.getString(R.string.settings_preparing);
            items[1] = this.app.getString(R.string.settings_enqueued);
            items[2] = this.app.getString(R.string.settings_in_progress);
            items[3] = this.app.getString(R.string.settings_completing);

            // Create an ArrayAdapter using the string array and a default spinner layout
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.app, R.layout.spinner_item, items);

            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.spinner_settings_dropdown_item);
            // Apply the adapter to the spinner
            this.showCompletingSpinner.setAdapter(adapter);

            // Inverse of serviceTypeListener's mapping; any other service type shows position 0,
            // preparing.
            if (this.kitchenType.getServiceType() == KitchenType.KitchenServiceType.completing) {
                this.showCompletingSpinner.setSelection(3);
            } else if(this.kitchenType.getServiceType() == KitchenType.KitchenServiceType.enqueued) {
                this.showCompletingSpinner.setSelection(1);
            } else if (this.kitchenType.getServiceType() == KitchenType.KitchenServiceType.in_progress) {
                this.showCompletingSpinner.setSelection(2);
            } else {
                this.showCompletingSpinner.setSelection(0);
            }

            this.showCompletingSpinner.setOnItemSelectedListener(this.serviceTypeListener);
        }

        this.ignoreCheckTable.setChecked(this.kitchenType.isIgnoreCheckTable());
        this.ignoreCheckTable.setOnCheckedChangeListener(this.ignoreTableListener);
        PBDisplayUtils.fixCheckboxMargins(this.ignoreCheckTable, app);

        this.checkboxSystemSound.setChecked(PBLPreferencesUtils.getSystemSound());
        this.checkboxSystemSound.setOnCheckedChangeListener(this.systemSoundListener);
        PBDisplayUtils.fixCheckboxMargins(this.checkboxSystemSound, this.getApp());

        this.checkBoxAutoTaken.setChecked(PBLPreferencesUtils.getAutoTaken());
        this.checkBoxAutoTaken.setOnCheckedChangeListener(this.autoTakenListener);
        PBDisplayUtils.fixCheckboxMargins(this.checkBoxAutoTaken, this.getApp());

        this.checkBoxSortByCreatedTime.setChecked(PBLPreferencesUtils.isKitchenSortByCreatedAt());
        this.checkBoxSortByCreatedTime.setOnCheckedChangeListener(this.sortByCreatedListener);
        PBDisplayUtils.fixCheckboxMargins(this.checkBoxSortByCreatedTime, this.getApp());

        LinearLayout checkBoxLinearLayout = (LinearLayout)v.findViewById(R.id.rooms_list_layout);
        // Cleared because onCreateView runs again whenever the view is recreated, and old boxes
        // would otherwise remain in the list that ignoreTableListener walks.
        this.roomBoxes.clear();

        // One checkbox per room of the app, tagged with the room's UUID for onRoomChecked and
        // ticked when that id is already in the kitchen type's rooms list.
        for (Room room : this.app.getRooms()) {
            CheckBox roomCheckBox = new CheckBox(this.getBistroActivity());
            if (kitchenType.getRoomsList().contains(room.getId())) {
                roomCheckBox.setChecked(true);
            } else {
                roomCheckBox.setChecked(false);
            }
            roomCheckBox.setText(room.getName());
            roomCheckBox.setButtonDrawable(R.drawable.checkbox_printer);
            roomCheckBox.setPadding(5, 0, 0, 0);
            roomCheckBox.setTag(room.getId());
            roomCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onRoomChecked(buttonView, isChecked));
            PBDisplayUtils.fixCheckboxMargins(roomCheckBox, this.getBistroActivity());

            this.roomBoxes.add(roomCheckBox);
            checkBoxLinearLayout.addView(roomCheckBox);
        }

        LinearLayout targetsLayout = (LinearLayout)v.findViewById(R.id.targets_list_layout);
        // Same pattern for each target from KitchenType.getTargets, tagged with the enum name;
        // these boxes are not kept in roomBoxes.
        for (Target target : KitchenType.getTargets()) {
            CheckBox roomCheckBox = new CheckBox(this.getBistroActivity());
            if (kitchenType.supportsTarget(target)) {
                roomCheckBox.setChecked(true);
            } else {
                roomCheckBox.setChecked(false);
            }
            roomCheckBox.setText(PBLStringUtils.getOrderTargetString(this.getBistroActivity(), target));
            roomCheckBox.setButtonDrawable(R.drawable.checkbox_printer);
            roomCheckBox.setPadding(5, 0, 0, 0);
            roomCheckBox.setTag(target.name());
            roomCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onTargetChecked(buttonView, isChecked));

            PBDisplayUtils.fixCheckboxMargins(roomCheckBox, this.getBistroActivity());

            targetsLayout.addView(roomCheckBox);
        }

        // Remote servers get the start/stop button and the local screen gets the KDS settings
        // button; the colour picker is shown only locally.
        if (!this.local) {
            this.updateStartButton();
            this.buttonStart.setVisibility(View.VISIBLE);
            this.buttonStart.setOnClickListener(view -> onStartClicked(view));
        } else {
            this.buttonKDSSettings.setVisibility(View.VISIBLE);
            this.buttonKDSSettings.setOnClickListener(view -> onKdsSettingsClicked(view));
        }

        this.buttonColorPicker.setVisibility(this.local ? View.VISIBLE : View.GONE);

        // Checks the application's kitchen type, not this fragment's, and hides the display
        // options for pickup service; the room and target lists stay visible.
        if (this.getApp().getKitchenType().getServiceType() == KitchenType.KitchenServiceType.pickup) {
            this.showOnlySupportedPosition.setVisibility(View.GONE);
            this.showCompletedCheckbox.setVisibility(View.GONE);
            this.showNotificationCheckbox.setVisibility(View.GONE);
            this.showCompletingSpinner.setVisibility(View.GONE);
        }

        this.checkboxMute.setChecked(this.kitchenType.isMute());
        this.checkboxMute.setOnCheckedChangeListener((buttonView, isChecked) -> onMuteChecked(buttonView, isChecked));
        PBDisplayUtils.fixCheckboxMargins(this.checkboxMute, this.getApp());

        return v;
    }

    /**
     * Only changes kitchenType in memory; unlike the other kitchen-type options it calls no addKDS
     * and sets no dirty flag.
     */
    public final void onMuteChecked(CompoundButton v, boolean isChecked) {
        this.kitchenType.setMute(isChecked);
    }

    @Override
    public void onDestroyView() {
        // call super first
        super.onDestroyView();

        // Refreshes run on a new thread after the view is gone, once per flag accumulated while
        // the screen was open.
        new Thread(() -> KitchenRoleFragment.this.refreshDisplays()).start();
    }

    /**
     * These setters are called by the two factories before the fragment is attached.
     */
    public void setApp(GalmelorApplication app) {
        this.app = app;
    }

    public void setKitchenType(KitchenType kitchenType) {
        this.kitchenType = kitchenType;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setNotifiedAt(boolean notifiedAt) {
        this.notifiedAt = notifiedAt;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setWebInterface(KitchenServerWebInterface webInterface) {
        this.webInterface = webInterface;
    }
}
