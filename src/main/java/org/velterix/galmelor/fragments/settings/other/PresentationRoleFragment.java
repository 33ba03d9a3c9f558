/*
 * Settings screen that picks which presentation channel a kitchen display shows, in one of two
 * modes. Local mode uses the fixed presentation port and no server, and it offers the KDS
 * selection screen and the e-menu presentation options. Remote mode takes a port and a
 * KitchenServer and offers a start/stop button. kitchenType, local and port are saved and restored
 * across recreation. The channel spinner pushes each choice into kitchenType, records it through
 * PBKDSUtils.addKDS and refreshes the running presentation handler. The e-menu timer converts
 * spinner positions to seconds stored in preferences, and converts them back.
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
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.PresentationChannel;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.PresentationActivity;
import org.velterix.galmelor.adapters.kitchen.KitchenServerWebInterface;
import org.velterix.galmelor.adapters.kitchen.PresentationHandler;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.kitchen.KitchenKDSSelection;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.sync.server.KitchenServer;
import org.velterix.galmelor.utils.PBKDSUtils;
import org.welroria.generated.PresentationChannelTableWelroRia;

public class PresentationRoleFragment extends AbstractSettingsFragment {
    public GalmelorApplication app;
    public KitchenType kitchenType;
    public KitchenServerWebInterface webInterface;
    public int port;
    /**
     * Holds the PresentationChannel rows in the same order as the channel spinner items, so a
     * spinner position indexes this list directly.
     */
    public List channels;
    /**
     * true when the fragment comes from the local factory. It decides which controls onCreateView
     * shows and whether onCreate looks for a running server.
     */
    public boolean local = false;
    /**
     * Labels for the e-menu timer spinner. Index i pairs with case i of saveEMenuTime and
     * setEmenuTimerSelection: 0 is 30 s, 1 is 60 s, 2 is 120 s and 3 is 300 s.
     */
    public static String[] timeOptions = new String[] {"30s", "1 min", "2 min", "5 min"};


    @BindView(R.id.button_kds_settings)
    Button buttonKDSSettings;

    @BindView(R.id.button_kds_start)
    Button buttonStart;

    @BindView(R.id.channel)
    Spinner channel;

    @BindView(R.id.emenu_timer)
    Spinner emenuTimer;

    @BindView(R.id.emenu_timer_label)
    TextView emenuStartLabel;

    @BindView(R.id.checkbox_emenu_start)
    CheckBox emenuStart;

    public static String[] getTimes() {
        return timeOptions;
    }

    /**
     * Local mode: it uses the presentation port constant and leaves webInterface null.
     * onCreateView therefore shows the KDS settings button and, if the module is enabled, the
     * e-menu controls.
     */
    public static PresentationRoleFragment instance(
      KitchenType kitchenType, final GalmelorApplication app) {
        PresentationRoleFragment presentationRoleFragment = new PresentationRoleFragment();
        presentationRoleFragment.setKitchenType(kitchenType);
        presentationRoleFragment.setLocal(true);
        presentationRoleFragment.setPort(Constants.PRESENTATION_TYPE_PORT);
        presentationRoleFragment.setApp(app);

        return presentationRoleFragment;
    }

    /**
     * Remote mode: the given server becomes webInterface. If it is null, the start button reads
     * "start", and toggling asks PBKDSUtils to start a server on this port.
     */
    public static PresentationRoleFragment instance(KitchenType kitchenType,
                                                    int port,
                                                    KitchenServer webInterface, GalmelorApplication app) {
        PresentationRoleFragment presentationRoleFragment = new PresentationRoleFragment();
        presentationRoleFragment.setKitchenType(kitchenType);
        presentationRoleFragment.setLocal(false);
        presentationRoleFragment.setPort(port);
        presentationRoleFragment.setApp(app);
        presentationRoleFragment.setWebInteface(webInterface);

        return presentationRoleFragment;
    }

    /**
     * Recreated by the system (rotation, process restore): the values the factory set are read
     * back from the saved state, and a server still running on the port is found again, as
     * KitchenKDSSelection finds it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // app is not in the saved bundle, so it is taken from getApp() again. It is needed for
            // the server lookup below and for the adapters in onCreateView.
            app = getApp();
            kitchenType = (KitchenType) savedInstanceState.getSerializable("bundle_kitchen_type");
            local = savedInstanceState.getBoolean("bundle_local");
            port = savedInstanceState.getInt("bundle_port");
            // Local fragments never have a server, so the lookup runs only in remote mode. It
            // searches the servers the broadcast receiver currently knows for this port.
            KitchenServer kitchenServer = local ? null : PBKDSUtils.getKitchenServer(port, app.getKitchenBroadcastReceiver().getServers());
            // If no server is found, webInterface stays null and the restored kitchenType is kept,
            // so the button offers to start a server again.
            if (kitchenServer != null) {
                webInterface = kitchenServer;
                // A found server's own kitchen type replaces the one from the bundle, so channel
                // changes go to the object the server uses.
                kitchenType = kitchenServer.getKitchenType();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back.
        outState.putSerializable("bundle_kitchen_type", kitchenType);
        outState.putBoolean("bundle_local", local);
        outState.putInt("bundle_port", port);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_other_presentation_role, container, false);
        ButterKnife.bind(this, view);

        // The query strings select active channels in number order. That order fixes the spinner
        // positions used by channelSelectedListener.
        channels = PresentationChannelTableWelroRia.get("active=1", "number ASC");
        String[] items = new String[channels.size()];
        int selectedIndex = 0;
        for (int i = 0; i < channels.size(); i++) {
            // The label is the name, then " - ", then the number. A channel named Bar with number
            // 2 shows as "Bar - 2".
            items[i] = ((PresentationChannel)channels.get(i)).getName() + " - " + ((PresentationChannel)channels.get(i)).getNumber();
            // kitchenType must be set before the view is created. If no channel equals its current
            // channel, the selection stays at index 0. If several are equal, the last one wins.
            if (((PresentationChannel)channels.get(i)).equals(kitchenType.getChannel())) {
                selectedIndex = i;
            }
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(app, R.layout.spinner_item, items);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_settings_dropdown_item);
        channel.setAdapter(arrayAdapter);
        // The initial selection is set before the listener is attached.
        channel.setSelection(selectedIndex);
        channel.setOnItemSelectedListener(channelSelectedListener);

        // The checkbox is filled from preferences in both modes, although it is only shown in
        // local mode with the e-menu module.
        emenuStart.setChecked(PBLPreferencesUtils.isShowEMenuPresentation());

        if (!local) {
            updateStartButton();
            buttonStart.setVisibility(View.VISIBLE);
            buttonStart.setOnClickListener(this::onStartClicked);
        } else {
            buttonKDSSettings.setVisibility(View.VISIBLE);
            buttonKDSSettings.setOnClickListener(this::onKdsSettingsClicked);
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.emenu, getApp().getCurrentLocation())) {
                emenuStart.setVisibility(View.VISIBLE);
                emenuTimer.setVisibility(View.VISIBLE);
                emenuStartLabel.setVisibility(View.VISIBLE);
                // Each toggle writes the preference at once. There is no separate save step.
                emenuStart.setOnCheckedChangeListener((buttonView, isChecked) -> PBLPreferencesUtils.putShowEMenuPresentation(isChecked));

                ArrayAdapter arrayAdapterTimes = new ArrayAdapter(app, R.layout.spinner_item, PresentationRoleFragment.getTimes());
                arrayAdapterTimes.setDropDownViewResource(R.layout.spinner_settings_dropdown_item);
                emenuTimer.setAdapter(arrayAdapterTimes);
                // The stored seconds are turned back into a position before the listener is
                // attached. A stored value outside 30/60/120/300 leaves the spinner at its default
                // position.
                PresentationRoleFragment.setEmenuTimerSelection(emenuTimer);
                emenuTimer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        PresentationRoleFragment.saveEMenuTime(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {
                emenuStart.setVisibility(View.GONE);
                emenuTimer.setVisibility(View.GONE);
                emenuStartLabel.setVisibility(View.GONE);
            }
        }

        return view;
    }

    private void onStartClicked(View view) {
        toggleKitchenServer();
    }

    private void onKdsSettingsClicked(View view) {
        // This changes the application's kitchen type, not this fragment's, before the selection
        // screen opens.
        getApp().getKitchenType().setServiceType(KitchenType.KitchenServiceType.presentation);
        KitchenKDSSelection kitchenKDSSelection = new KitchenKDSSelection();
        getBistroActivity().injectSettingsFragment(kitchenKDSSelection, false);
    }

    private void updateStartButton() {
        // The label follows webInterface: null means no server is running, so the button offers
        // start; otherwise it offers stop.
        if(webInterface == null) {
            buttonStart.setText(getString(R.string.kitchen_kds_start));
        } else {
            buttonStart.setText(getString(R.string.kitchen_kds_stop));
        }
    }

    public AdapterView.OnItemSelectedListener channelSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                // An exception here or in any later step is caught below and logged. Any step that
                // already ran, such as the new channel on kitchenType, stays in place.
                PresentationChannel presentationChannel = (PresentationChannel) channels.get(position);
                kitchenType.setChannel(presentationChannel);
                // The KDS entry for this port is written again so it holds the newly chosen
                // channel.
                PBKDSUtils.addKDS(port, kitchenType);
                if (webInterface != null) {
                    // The remote factory and onCreate both store a KitchenServer here. The cast
                    // and the PresentationHandler casts below fail into the catch if that does not
                    // hold.
                    KitchenServer kitchenServer = (KitchenServer) webInterface;
                    ((PresentationHandler)kitchenServer.getOrdersHandler()).setChannel(presentationChannel);
                    ((PresentationHandler)kitchenServer.getOrdersHandler()).refreshPresentation();
                } else {
                    // With no server, the channel is passed to the presentation activity's
                    // handler, but only when both the activity and its handler exist.
                    PresentationActivity presentationActivity = getApp().getKitchenBroadcastReceiver().getPresentationActivity();
                    if (presentationActivity != null && presentationActivity.getPresentationHandler() != null) {
                        presentationActivity.getPresentationHandler().setChannel(presentationChannel);
                        presentationActivity.getPresentationHandler().refreshPresentation();
                    }
                }
            } catch (Exception ex) {
               Log.e("GalmeLor", ex.toString(), ex);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private void toggleKitchenServer() {
        // The returned value replaces webInterface. The code treats null as "no server running"
        // and removes the port's KDS entry; otherwise it records the entry.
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
        // The fragment leaves the screen after every toggle, including one whose KDS update failed
        // and was only logged.
        getBistroActivity().returnToPreviousFragment();
    }

    public void setApp(GalmelorApplication app) {
        this.app = app;
    }

    public void setKitchenType(KitchenType kitchenType) {
        this.kitchenType = kitchenType;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public KitchenType getKitchenType() {
        return kitchenType;
    }

    public int getPort() {
        return port;
    }

    public void setWebInteface(KitchenServerWebInterface webInteface) {
        this.webInterface = webInteface;
    }

    /**
     * Converts a timer spinner position to seconds and stores it. For example, position 2 stores
     * 120. Any position other than 0 to 3 writes nothing.
     */
    public static void saveEMenuTime(int position) {
        switch (position) {
            case 0:
                PBLPreferencesUtils.putEMenuPresentationTime(30);
            break;
            case 1:
                PBLPreferencesUtils.putEMenuPresentationTime(60);
                break;
            case 2:
                PBLPreferencesUtils.putEMenuPresentationTime(120);
                break;
            case 3:
                PBLPreferencesUtils.putEMenuPresentationTime(300);
                break;
        }
    }

    /**
     * Converts the stored seconds back to a position. For example, 300 selects position 3. Any
     * other stored value leaves the spinner's selection unchanged.
     */
    public static void setEmenuTimerSelection(Spinner timerSelector) {
        int time = PBLPreferencesUtils.getEMenuPresentationTime();
        switch (time) {
            case 30:
                timerSelector.setSelection(0);
                break;
            case 60:
                timerSelector.setSelection(1);
                break;
            case 120:
                timerSelector.setSelection(2);
                break;
            case 300:
                timerSelector.setSelection(3);
                break;
        }
    }
}
