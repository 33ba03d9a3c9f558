/*
 * Settings screen offering up to four kitchen display slots. Each slot's button is tied to a TCP
 * port picked by the app's kitchen service type, and the processor count decides how many slots
 * get wired. A button whose port matches a running KitchenServer in the broadcast receiver's list
 * is relabelled as started. Tapping a button opens the role settings for that port, passing along
 * any server already on it. The screen also shows the device's IP address followed by its Android
 * ID.
 */
package org.velterix.galmelor.fragments.kitchen;

import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.utils.PBLNetworkUtils;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.fragments.settings.other.KitchenRoleFragment;
import org.velterix.galmelor.fragments.settings.other.PresentationRoleFragment;
import org.velterix.galmelor.sync.server.KitchenServer;
import org.velterix.galmelor.utils.PBKDSUtils;

public class KitchenKDSSelection extends AbstractSettingsFragment {
    @BindView(R.id.button_kds_start) Button buttonStart;
    @BindView(R.id.button_kds_start_1) Button buttonStart1;
    @BindView(R.id.button_kds_start_2) Button buttonStart2;
    @BindView(R.id.button_kds_start_3) Button buttonStart3;
    @BindView(R.id.textview_kds_start) TextView serverAddress;

    /**
     * Holds KitchenServer objects from the broadcast receiver. It is set in onCreateView, before
     * any button becomes clickable, and searched by port in updateButtonState and
     * openRoleSettings.
     */
    public List servers;

    /*
     * Map view_id to port number
     */
    public Map buttonIds = new HashMap<Integer, Integer>();

    /**
     * One listener serves all four buttons; which port is meant comes from the clicked view's id.
     */
    public final View.OnClickListener startClickListener = this::onStartButtonClick;

    private void onStartButtonClick(View view) {
        int tcpServerPort = (Integer)buttonIds.get(view.getId());
        openRoleSettings(tcpServerPort);
    }

    public final void openRoleSettings(final int tcpServerPort) {
        // Returns without action once the fragment is no longer attached to a settings activity.
        SettingsActivity settingsActivity = getBistroActivity();
        if(settingsActivity == null)
            return;

        // When no server listens on the port, a fresh KitchenType is used; otherwise the server's
        // own KitchenType is passed on.
        KitchenServer kitchenServer = PBKDSUtils.getKitchenServer(tcpServerPort, servers);
        KitchenType kitchenType = null;
        if(kitchenServer == null)
            kitchenType = new KitchenType();
        else
            kitchenType = kitchenServer.getKitchenType();

        // For pickup and presentation, the app's service type is copied onto the chosen type
        // before the matching role fragment is shown. Any other service type opens the kitchen
        // role fragment with the type unchanged.
        if(settingsActivity.getApp().getKitchenType().getServiceType() == KitchenType.KitchenServiceType.pickup) {
            kitchenType.setServiceType(KitchenType.KitchenServiceType.pickup);
            settingsActivity.injectSettingsFragment(KitchenRoleFragment.instance(kitchenType, tcpServerPort, kitchenServer, settingsActivity.getApp()), false);
        }
        else if(settingsActivity.getApp().getKitchenType().getServiceType() == KitchenType.KitchenServiceType.presentation) {
            kitchenType.setServiceType(KitchenType.KitchenServiceType.presentation);
            settingsActivity.injectSettingsFragment(PresentationRoleFragment.instance(kitchenType, tcpServerPort, kitchenServer, settingsActivity.getApp()), false);
        }
        else {
            settingsActivity.injectSettingsFragment(KitchenRoleFragment.instance(kitchenType, tcpServerPort, kitchenServer, settingsActivity.getApp()), false);
        }
    }

    public final void updateButtonState(Button button) {
        // The button is made visible whether or not a server is found.
        button.setVisibility(View.VISIBLE);
        final int serverPort = (Integer)buttonIds.get(button.getId());
        // When a server already listens on this port, the label becomes the started text plus the
        // port: port 1231 gives "<started text> (port: 1231)". Otherwise the layout's text stays.
        for(KitchenServer kitchenServer : (List<KitchenServer>)servers)
             if (serverPort == kitchenServer.getListeningPort()) {
                 button.setText(getString(R.string.kitchen_kds_started) + " (port: " + serverPort + ")");
                 break;
             }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kitchen_kds_selection, container, false);
        ButterKnife.bind(this, view);

        servers = getApp().getKitchenBroadcastReceiver().getServers();

        KitchenType kitchenType = getApp().getKitchenType();

        // The four buttons take consecutive ports from a base chosen by service type: 1240 for
        // pickup, 1250 for presentation, 1230 otherwise. The first button gets the base, the
        // second base+1, and so on.
        if(kitchenType.getServiceType() == KitchenType.KitchenServiceType.pickup) {
            buttonIds.put(R.id.button_kds_start, 1240);
            buttonIds.put(R.id.button_kds_start_1, 1241);
            buttonIds.put(R.id.button_kds_start_2, 1242);
            buttonIds.put(R.id.button_kds_start_3, 1243);
        } else if(kitchenType.getServiceType() == KitchenType.KitchenServiceType.presentation) {
            buttonIds.put(R.id.button_kds_start, 1250);
            buttonIds.put(R.id.button_kds_start_1, 1251);
            buttonIds.put(R.id.button_kds_start_2, 1252);
            buttonIds.put(R.id.button_kds_start_3, 1253);
        } else {
            buttonIds.put(R.id.button_kds_start, 1230);
            buttonIds.put(R.id.button_kds_start_1, 1231);
            buttonIds.put(R.id.button_kds_start_2, 1232);
            buttonIds.put(R.id.button_kds_start_3, 1233);
        }

        // Buttons are wired by processor count: with one core only the first, with two cores the
        // first two, with more than two all four. Buttons not wired keep their layout state and
        // get no click listener.
        int cores = Runtime.getRuntime().availableProcessors();
        updateButtonState(buttonStart);
        buttonStart.setOnClickListener(startClickListener);

        if(cores == 2) {
            updateButtonState(buttonStart1);
            buttonStart1.setOnClickListener(startClickListener);
        } else if(cores > 2) {
            updateButtonState(buttonStart1);
            updateButtonState(buttonStart2);
            updateButtonState(buttonStart3);
            buttonStart1.setOnClickListener(startClickListener);
            buttonStart2.setOnClickListener(startClickListener);
            buttonStart3.setOnClickListener(startClickListener);
        }

        final InetAddress ipAddress = PBLNetworkUtils.getIPAddress();
        // The literal word "port" stands in the text, followed by the device's Android ID.
        // Locale.US keeps the formatting independent of the device language.
        if(ipAddress != null)
            serverAddress.setText(String.format(Locale.US, "%s:port/%s", ipAddress.getHostAddress(), Settings.Secure
                    .getString(getApp().getContentResolver(), Settings.Secure.ANDROID_ID)));
        else
            serverAddress.setText(getString(R.string.error_connection_while_sync_location));

        return view;
    }
}
