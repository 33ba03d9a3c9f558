/*
 * Lets the user pick a payment-terminal protocol and register a terminal for it, through network
 * discovery, bonded Bluetooth devices, a typed IPv4 address or a local soft-POS entry.
 * onCreateView binds the views and fills the spinner from one of four protocol lists. Its
 * selection listener shows or hides the credential panels, port label and buttons for each
 * protocol. refresh starts a DiscoverTerminalTask whose listener callbacks drive the progress bar
 * and list, and the running flag decides whether a result is still wanted. addTerminal,
 * onLocalTerminalAdded and handleViva, when they complete, mark a Device selected and connected
 * and hand it to the activity's onDeviceSerialIdRetrieveListener.
 */
package org.velterix.galmelor.fragments.settings.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tellalix.cardeasemobile.CardEaseMobile;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode;
import com.tellalix.cardeasemobile.CardEaseMobileProperties;
import com.tellalix.cardeasemobile.ICardEaseMobileInitialisationListener;
import com.google.android.material.textfield.TextInputLayout;
import com.galmelor.poslib.activity.BaseLibActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.MerchantCredential;
import com.galmelor.poslib.device.terminal.factories.softpos.viva.VivaWalletConnectionUtils;
import com.galmelor.poslib.device.terminal.factories.softpos.viva.VivaWalletResponseEvent;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.interfaces.OnDiscoverPrintersListener;
import com.galmelor.poslib.tasks.DiscoverTerminalTask;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.DiscoverResult;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.fenvevo.merchant.api.SumUpAPI;
import com.fenvevo.merchant.api.SumUpLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.conn.util.InetAddressUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.adapters.printers.NetworkTerminalAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

/**
 * The fragment is the listener of its own DiscoverTerminalTask, through the
 * OnDiscoverPrintersListener callbacks publishProgress, setMax and onDiscoverPrinters below. It is
 * also an EventBus subscriber for the Viva Wallet response.
 */
public class AddTerminalFragment extends AbstractSettingsFragment implements OnDiscoverPrintersListener, Constants {

    public final static int REQUEST_ENABLE_BT = 1;
    @BindView(R.id.connected_usb_printer_list) ListView printerList;
    @BindView(R.id.printer_protocol) Spinner spinnerProtocol;
    @BindView(R.id.button_setting_refresh_devices) Button buttonRefresh;
    @BindView(R.id.edit_pos_id) EditText editText;
    /**
     * This container, like loginInput and paswordInput, may be missing from the inflated layout
     * because the binding is nullable, so every use checks it for null first.
     */
    @Nullable
    @BindView(R.id.edit_pos_id_container) TextInputLayout editTextContainer;
    @BindView(R.id.pridalia_layout) View pridaliaLayout;
    @BindView(R.id.paymax_layout) View paymaxLayout;
    @BindView(R.id.edit_merchant_pridalia)
    EditText editMerchantPridalia;
    @BindView(R.id.edit_login_pridalia)
    EditText editLoginPridalia;
    @BindView(R.id.edit_password_pridalia)
    EditText editPasswordPridalia;
    @BindView(R.id.edit_login) EditText editLogin;
    @BindView(R.id.edit_password) EditText editPassword;
    @BindView(R.id.button_login) Button buttonLogin;
    @BindView(R.id.textview_protocol_port) TextView protocolPort;
    @BindView(R.id.textview_protocol_port_label) TextView protocolPortLabel;
    @Nullable
    @BindView(R.id.edit_login_input) TextInputLayout loginInput;
    @Nullable
    @BindView(R.id.edit_password_input) TextInputLayout paswordInput;
    @BindView(R.id.button_sumup) Button buttonSumUp;
    @BindView(R.id.button_pax) Button buttonPAX;
    @BindView(R.id.search_progress) ProgressBar progress;

    /**
     * Kept so that click handlers and loadBondedDevices can look up views that are not bound
     * fields, such as the manual-add layout and its text fields.
     */
    public View rootView;
    /**
     * Only read in onCreateView as the starting maximum of the progress bar; setMax replaces the
     * maximum once a discovery task reports one.
     */
    protected int maxprogress;
    /**
     * Set true when refresh starts and cleared when the Bluetooth path finishes or discovery ends.
     * onDiscoverPrinters ignores any result that arrives while it is false.
     */
    public boolean running;
    /**
     * Survives rotation because the instance is retained, which lets onCreateView show the
     * progress of a scan that is still running.
     */
    public DiscoverTerminalTask discoverTask;
    /**
     * The same list object backs the adapter, so loadBondedDevices changes it in place rather than
     * replacing it.
     */
    public ArrayList<BistroDevice> devices;
    public NetworkTerminalAdapter adapter;
    /**
     * Each spinner entry is turned back into a protocol with TerminalProtocol.valueOf, so every
     * string in these arrays must be the exact name of an enum constant. This default list is used
     * below API 25 when no ITCard or PAX PeP service is present.
     */
    public final static String[] defaultProtocolNames = new String[] { Device.TerminalProtocol.ELAVON.name(),
            Device.TerminalProtocol.PeP.name(),
            Device.TerminalProtocol.FirstData.name(),
            Device.TerminalProtocol.TellaLix.name(),
            Device.TerminalProtocol.eService.name(),
            Device.TerminalProtocol.SumUp.name(),
            Device.TerminalProtocol.VivaWalletSoftPos.name(),
            Device.TerminalProtocol.FROB.name()};
    /**
     * Adds the soft-POS protocols PridaliaSoftPos, PePSoftPos and eServiceSoftPos to the default
     * set. It is chosen on API 25 (N_MR1) and above.
     */
    public final static String[] softPosProtocolNames = new String[] {
            Device.TerminalProtocol.ELAVON.name(),
            Device.TerminalProtocol.PeP.name(),
            Device.TerminalProtocol.FirstData.name(),
            Device.TerminalProtocol.TellaLix.name(),
            Device.TerminalProtocol.eService.name(),
            Device.TerminalProtocol.SumUp.name(),
            Device.TerminalProtocol.VivaWalletSoftPos.name(),
            Device.TerminalProtocol.PridaliaSoftPos.name(),
            Device.TerminalProtocol.FROB.name(),
            Device.TerminalProtocol.PePSoftPos.name(),
            Device.TerminalProtocol.eServiceSoftPos.name() };
    /**
     * Used when the app has an ITCard service. It drops TellaLix and SumUp and offers ITCARD
     * instead.
     */
    public final static String[] itCardProtocolNames = new String[] {
            Device.TerminalProtocol.ELAVON.name(),
            Device.TerminalProtocol.PeP.name(),
            Device.TerminalProtocol.FirstData.name(),
            Device.TerminalProtocol.eService.name(),
            Device.TerminalProtocol.ITCARD.name(),
            Device.TerminalProtocol.VivaWalletSoftPos.name(),
            Device.TerminalProtocol.FROB.name()};
    /**
     * Used when the PAX PeP service flag is set and no ITCard service exists. It drops TellaLix
     * and SumUp and offers PAX_PeP instead.
     */
    public final static String[] paxProtocolNames = new String[] {
            Device.TerminalProtocol.ELAVON.name(),
            Device.TerminalProtocol.PeP.name(),
            Device.TerminalProtocol.FirstData.name(),
            Device.TerminalProtocol.eService.name(),
            Device.TerminalProtocol.PAX_PeP.name(),
            Device.TerminalProtocol.VivaWalletSoftPos.name(),
            Device.TerminalProtocol.FROB.name()};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The TM flag of the activity picks between two layouts. The nullable bindings above cover
        // views that one of them lacks.
        rootView = inflater.inflate(getBistroActivity().isTm() ? R.layout.fragment_tm_settings_terminal_network : R.layout.fragment_settings_terminal_network, container, false);

        ButterKnife.bind(this, rootView);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the list gets 200 pixels of padding on each side. The manual-add block
            // gets the same padding, but only in the non-TM layout.
            printerList.setPadding(200, 0, 200, 0);

            if(!getBistroActivity().isTm()) {
                rootView.findViewById(R.id.add_manually_main_layout).setPadding(200, 0, 200, 0);
            }
        }

        devices = new ArrayList<>();
        // A new list and adapter are made on every view creation, so a retained instance starts
        // each new view with an empty list.
        adapter = new NetworkTerminalAdapter(getBistroActivity(), 1, devices);
        progress.setMax(maxprogress);

        // An ongoing scan is read from the activity's syncing flag rather than from this fragment.
        // It is resumed only when discoverTask is still set from an earlier refresh on this
        // retained instance.
        if(getBistroActivity().isSyncing() && discoverTask != null) {
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(discoverTask.getCheckedAddresses());

            buttonRefresh.setEnabled(false);
            spinnerProtocol.setEnabled(false);
        }
        else {
            progress.setProgress(0);
            progress.setVisibility(View.GONE);

            buttonRefresh.setEnabled(true);
            spinnerProtocol.setEnabled(true);
        }

        printerList.setAdapter(adapter);
        printerList.setEmptyView(rootView.findViewById(R.id.add_manually_main_layout));
        buttonRefresh.setOnClickListener(this::onRefreshClick);

        // The list is chosen in this order: ITCard service present, then the PAX PeP flag, then
        // API level. For example, with no ITCard service, the PAX flag false and API 26,
        // softPosProtocolNames is used.
        final ArrayAdapter<?> arrayAdapter = new ArrayAdapter<String>(getBistroActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_item, android.R.id.text1,
                getApp().getITCardService() != null ? itCardProtocolNames : getApp().getPaxPepService() ? paxProtocolNames : Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ? softPosProtocolNames : defaultProtocolNames);
        arrayAdapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);
        spinnerProtocol.setAdapter(arrayAdapter);

        spinnerProtocol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view,
                                       final int position, final long id) {
                // The protocol is read back from the selected string, not from position, because
                // the four arrays order their entries differently.
                final Device.TerminalProtocol protocol = Device.TerminalProtocol.valueOf(spinnerProtocol.getSelectedItem().toString());
                protocolPort.setText(String.valueOf(protocol.getNetworkPort()));

                // The adapter is given the new protocol and redrawn with the current devices, so
                // existing rows are shown for the selected protocol.
                adapter.setProtocol(protocol);
                adapter.notifyDataSetChanged(devices);

                // The POS id field is shown only for PeP. Its text is later passed to discovery
                // and to the manual IP probe.
                if (protocol == Device.TerminalProtocol.PeP) {
                    editText.setVisibility(View.VISIBLE);

                    if(editTextContainer != null)
                        editTextContainer.setVisibility(View.VISIBLE);
                } else {
                    editText.setVisibility(View.GONE);

                    if(editTextContainer != null)
                        editTextContainer.setVisibility(View.GONE);
                }

                // TellaLix shows the login panel with terminal-id and transaction-key hints and
                // disables network refresh until login succeeds. In the TM layout the hints go on
                // the TextInputLayouts and the EditText hints are cleared so the two do not
                // overlap.
                if(protocol == Device.TerminalProtocol.TellaLix) {
                    paymaxLayout.setVisibility(View.VISIBLE);
                    pridaliaLayout.setVisibility(View.GONE);
                    buttonRefresh.setEnabled(false);
                    buttonSumUp.setVisibility(View.GONE);
                    buttonPAX.setVisibility(View.GONE);

                    if(getBistroActivity().isTm()) {
                        if(loginInput != null && paswordInput != null) {
                            loginInput.setHint(getString(R.string.credit_terminal_id));
                            paswordInput.setHint(getString(R.string.credit_transaction_key));

                            editLogin.setHint(null);
                            editPassword.setHint(null);
                        }
                    } else {
                        editLogin.setHint(R.string.credit_terminal_id);
                        editPassword.setHint(R.string.credit_transaction_key);
                    }

                    buttonLogin.setText(R.string.credit_login_title);

                    // The SDK must be initialised before its stored properties can be fetched.
                    // When it is not yet initialised, the fields are filled from the completion
                    // callback instead of right away.
                    if(!CardEaseMobile.isInitialised()) {
                        CardEaseMobile.initialise(new ICardEaseMobileInitialisationListener() {
                            @Override
                            public void cemInitialisationCompleted(boolean success, CardEaseMobileErrorCode.StorageErrorCode storageErrorCode) {
                                if(success) {
                                    BaseLibActivity activity = getBistroActivity();
                                    if(activity != null && !activity.isDestroyed()) {
                                        // Both results are posted through the activity handler,
                                        // and the isAdded checks inside the posted methods skip
                                        // view updates if the fragment has been detached in the
                                        // meantime.
                                        activity.getHandler().post(this::loadCredentials);
                                    }
                                } else {
                                    BaseLibActivity activity = getBistroActivity();
                                    if(activity != null && !activity.isDestroyed()) {
                                        activity.getHandler().post(this::hidePaymaxLayout);
                                    }
                                }
                            }

                            // Pre-fills the login fields with the saved test terminal id and
                            // transaction key, matching where login stores them.
                            public void loadCredentials() {
                                if(isAdded()) {
                                    CardEaseMobileProperties properties = CardEaseMobileProperties.fetch();
                                    editLogin.setText(properties.getTestCardEaseTerminalId());
                                    editPassword.setText(properties.getTestTransactionKey());
                                }
                            }

                            private void hidePaymaxLayout() {
                                if(isAdded())
                                    paymaxLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void passwordRequired(int remainingAttempts) {
                                // Both password callbacks supply the current location's id, as a
                                // string, as the SDK password.
                                CardEaseMobile.setPassword(getApp().getCurrentLocation().getId().toString(), getApp());
                            }

                            @Override
                            public void newPasswordRequired() {
                                CardEaseMobile.setPassword(getApp().getCurrentLocation().getId().toString(), getApp());
                            }
                        }, getApp(), getString(R.string.app_name));
                    } else {
                        // Already initialised: the saved test credentials are read straight away,
                        // with no callback.
                        CardEaseMobileProperties properties = CardEaseMobileProperties.fetch();
                        editLogin.setText(properties.getTestCardEaseTerminalId());
                        editPassword.setText(properties.getTestTransactionKey());
                    }
                } else if(protocol == Device.TerminalProtocol.SumUp) {
                    paymaxLayout.setVisibility(View.GONE);
                    pridaliaLayout.setVisibility(View.GONE);
                    buttonRefresh.setEnabled(false);
                    buttonSumUp.setVisibility(View.VISIBLE);
                    buttonPAX.setVisibility(View.GONE);
                } else if (protocol == Device.TerminalProtocol.PAX_ELAVON || protocol == Device.TerminalProtocol.PAX_PeP || protocol == Device.TerminalProtocol.ITCARD || protocol == Device.TerminalProtocol.VivaWalletSoftPos  || protocol == Device.TerminalProtocol.PePSoftPos || protocol ==Device.TerminalProtocol.eServiceSoftPos) {
                    paymaxLayout.setVisibility(View.GONE);
                    pridaliaLayout.setVisibility(View.GONE);
                    buttonRefresh.setEnabled(false);
                    buttonSumUp.setVisibility(View.GONE);
                    buttonPAX.setVisibility(View.VISIBLE);
                } else if (protocol == Device.TerminalProtocol.PridaliaSoftPos) {
                    paymaxLayout.setVisibility(View.GONE);
                    pridaliaLayout.setVisibility(View.VISIBLE);
                    buttonRefresh.setEnabled(false);
                    buttonSumUp.setVisibility(View.GONE);
                    buttonPAX.setVisibility(View.VISIBLE);
                } else {
                    pridaliaLayout.setVisibility(View.GONE);
                    paymaxLayout.setVisibility(View.GONE);
                    buttonRefresh.setEnabled(true);
                    buttonPAX.setVisibility(View.GONE);
                    buttonSumUp.setVisibility(View.GONE);
                }

                // The port label is hidden for protocols that are not reached on a network port
                // through this screen.
                if (protocol == Device.TerminalProtocol.TellaLix || protocol == Device.TerminalProtocol.SumUp || protocol == Device.TerminalProtocol.PAX) {
                    protocolPort.setVisibility(View.GONE);
                    protocolPortLabel.setVisibility(View.GONE);
                } else {
                    protocolPort.setVisibility(View.VISIBLE);
                    protocolPortLabel.setVisibility(View.VISIBLE);
                }

                // Manual IP entry is offered only for ELAVON, FirstData, eService and FROB. This
                // same view is also the list's empty view.
                rootView.findViewById(R.id.add_manually_main_layout).setVisibility(protocol == Device.TerminalProtocol.ELAVON || protocol == Device.TerminalProtocol.FirstData || protocol == Device.TerminalProtocol.eService || protocol == Device.TerminalProtocol.FROB ? View.VISIBLE : View.GONE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the port text is cleared so no port from an earlier
                // choice stays on screen.
                protocolPort.setText("");
            }

        });

        return rootView;
    }

    private void onRefreshClick(View v) {
        refresh();
    }

    private void refresh() {
        // The protocol is read again at refresh time and the adapter is given it, so results are
        // labelled for the protocol that was current when the scan began.
        final Device.TerminalProtocol protocol = Device.TerminalProtocol.valueOf(spinnerProtocol.getSelectedItem().toString());

        running = true;
        adapter.setProtocol(protocol);

        spinnerProtocol.setEnabled(false);
        buttonRefresh.setEnabled(false);

        // For TellaLix the device list comes from bonded Bluetooth devices instead of a network
        // scan, and no DiscoverTerminalTask is started.
        if(protocol == Device.TerminalProtocol.TellaLix) {
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(bluetoothAdapter == null) {
                showToast(R.string.setting_printing_printers_bluetooth_unsupported, 2);
                buttonRefresh.setEnabled(true);
                spinnerProtocol.setEnabled(true);
                running = false;
            } else {
                if (!bluetoothAdapter.isEnabled()) {
                    // While Bluetooth is off, the system enable request is launched and this
                    // screen goes back to idle right away. The result callback runs refresh again,
                    // and refresh checks once more whether the adapter is enabled.
                    openActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), null, data -> onBluetoothEnableResult(data));
                    getBistroActivity().getGroup().setClickable(true);
                    getBistroActivity().setClickableRadioButtons(true);
                    buttonRefresh.setEnabled(true);
                    getBistroActivity().setSyncing(false);
                    progress.setVisibility(View.GONE);
                    progress.setProgress(0);
                    publishProgress(0);
                    spinnerProtocol.setEnabled(true);
                    running = false;
                } else {
                    final BaseLibActivity activity = getBistroActivity();

                    if(activity != null && !activity.isDestroyed()) {
                        // Loading the bonded devices is posted through the activity handler. The
                        // controls are re-enabled at once, because no long-running task is
                        // involved.
                        activity.getHandler().post(() -> loadBondedDevices(bluetoothAdapter));
                    }

                    buttonRefresh.setEnabled(true);
                    spinnerProtocol.setEnabled(true);
                    running = false;
                }
            }
        } else {
            // Activity navigation is locked and the activity marked as syncing. onDiscoverPrinters
            // undoes both, and onCreateView reads the syncing flag after rotation.
            getBistroActivity().getGroup().setClickable(false);
            getBistroActivity().setClickableRadioButtons(false);
            getBistroActivity().setSyncing(true);
            progress.setVisibility(View.VISIBLE);
            progress.setIndeterminate(false);

            // Passes the POS id text, which matters for PeP. Progress and the result come back to
            // this fragment through the listener methods it implements.
            discoverTask = new DiscoverTerminalTask(getApp(), protocol, editText.getText().toString());
            discoverTask.subscribe(this);
        }
    }

    /**
     * Ignores the returned data and reruns refresh, whose Bluetooth check decides what happens
     * next.
     */
    public final void onBluetoothEnableResult(final Intent data) {
        refresh();
    }

    @Override
    public void publishProgress(final int progress) {
        // Progress is counted as checked addresses, the same unit onCreateView restores from
        // discoverTask.getCheckedAddresses.
        this.progress.setProgress(progress);
    }

    @Override
    public void setMax(final int max) {
        this.progress.setMax(max);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing first keeps the task from calling back into a destroyed fragment.
        // Unregistering from EventBus then balances the register call in onCreate.
        if(discoverTask != null)
            discoverTask.unsubscribe();

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(final boolean running) {
        this.running = running;
    }

    @OnClick(R.id.button_pax)
    public void onLocalTerminalAdded() {
        // The selected protocol picks how the local terminal is found or built. Most branches
        // first look up an existing device for this terminal's short id and create a new Device
        // only when none is found.
        final Device.TerminalProtocol protocol = Device.TerminalProtocol.valueOf(spinnerProtocol.getSelectedItem().toString());
        Device terminal;

        if(protocol == Device.TerminalProtocol.ITCARD) {
            // ITCARD is stored as a net device at the loopback address, named after its protocol,
            // with port 0.
            terminal = PBLDeviceUtils.getITCardPaymentTerminal(getApp().getTerminalShortId());

            if(terminal == null) {
                terminal = new Device("127.0.0.1", Device.TerminalProtocol.ITCARD.name(), DeviceConnectionType.net, DeviceType.payment_terminal, Device.TerminalProtocol.ITCARD.name(), 0, getApp().getTerminalShortId());
            }
        } else if(protocol == Device.TerminalProtocol.VivaWalletSoftPos) {
            // Viva Wallet adds no device here. It starts a transaction in the external app, and
            // handleViva creates the device when the response event arrives.
            VivaWalletConnectionUtils.startTransaction(getApp(), VivaWalletConnectionUtils.getModeRequest(1));
            return;
        } else if(protocol == Device.TerminalProtocol.PridaliaSoftPos) {
            // All three Pridalia fields are checked before returning, so every empty field gets its
            // own error message at once.
            boolean errors = false;
            if(editLoginPridalia.getText().toString().isEmpty()) {
                errors = true;
                editLoginPridalia.setError(getString(R.string.no_data));
            }
            if(editPasswordPridalia.getText().toString().isEmpty()) {
                errors = true;
                editPasswordPridalia.setError(getString(R.string.no_data));
            }
            if(editMerchantPridalia.getText().toString().isEmpty()) {
                errors = true;
                editMerchantPridalia.setError(getString(R.string.no_data));
            }

            if(errors) return;

            // Reuses any saved Pridalia terminal for this terminal id, so adding again overwrites
            // its stored credentials instead of making a second device.
            terminal = PBLDeviceUtils.getAllPridaliaPaymentTerminal(getApp().getTerminalShortId());
            if(terminal == null) {
                terminal = new Device(Device.TerminalProtocol.PridaliaSoftPos.name(), Device.TerminalProtocol.PridaliaSoftPos.name(), DeviceConnectionType.local_socket, DeviceType.payment_terminal, Device.TerminalProtocol.PridaliaSoftPos.name(), 0, getApp().getTerminalShortId());
            }
            // The Pridalia credentials are stored in the device serial number field as the string
            // form of the credential object.
            terminal.setDeviceSerialNumber(MerchantCredential.createPridaliaObject(editLoginPridalia.getText().toString(), editPasswordPridalia.getText().toString(), editMerchantPridalia.getText().toString()).toString());
        } else if(protocol == Device.TerminalProtocol.PePSoftPos) {
            terminal = PBLDeviceUtils.getPepSoftPosPaymentTerminal(getApp().getTerminalShortId());
            if(terminal == null) {
                terminal = new Device(Device.TerminalProtocol.PePSoftPos.name(), Device.TerminalProtocol.PePSoftPos.name(), DeviceConnectionType.local_socket, DeviceType.payment_terminal, Device.TerminalProtocol.PePSoftPos.name(), 0, getApp().getTerminalShortId());
            }
            terminal.setProtocol(Device.TerminalProtocol.PePSoftPos.name());
        } else if(protocol == Device.TerminalProtocol.eServiceSoftPos) {
            terminal = PBLDeviceUtils.getEserviceSoftposPaymentTerminal(getApp().getTerminalShortId());
            if(terminal == null) {
                terminal = new Device(Device.TerminalProtocol.eServiceSoftPos.name(), Device.TerminalProtocol.eServiceSoftPos.name(), DeviceConnectionType.local_socket, DeviceType.payment_terminal, Device.TerminalProtocol.eServiceSoftPos.name(), 0, getApp().getTerminalShortId());
            }
            terminal.setProtocol(Device.TerminalProtocol.eServiceSoftPos.name());
        }else {
            terminal = PBLDeviceUtils.getAllPAXPaymentTerminal(getApp().getTerminalShortId());

            if(terminal == null) {
                terminal = new Device(Device.TerminalProtocol.PAX.name(), Device.TerminalProtocol.PAX.name(), DeviceConnectionType.local_socket, DeviceType.payment_terminal, Device.TerminalProtocol.PAX.name(), 0, getApp().getTerminalShortId());
            }
        }

        // Overwrites the protocol of whichever device was found or created with the spinner's
        // choice. For example, choosing PAX_PeP gives a device named PAX with protocol PAX_PeP.
        terminal.setProtocol(protocol.name());
        terminal.setSelected(true);
        terminal.setConnected(true);
        getBistroActivity().onDeviceSerialIdRetrieveListener(terminal);
    }

    @OnClick(R.id.button_sumup)
    public void onSumUpAdd() {
        // SumUp needs an API level above 22 (LOLLIPOP_MR1). Older devices only get a toast.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            SumUpLogin sumupLogin = SumUpLogin.builder("YOUR_SUMUP_AFFILIATE_KEY").build();

            if (!SumUpAPI.isLoggedIn()) {
                // Open the LoginActivity to authenticate the merchant
                SumUpAPI.openLoginActivity(getBistroActivity(), sumupLogin, 9525);
            } else { // If a user is already logged in, then open the PaymentSettingsActivity
                SumUpAPI.openPaymentSettingsActivity(getBistroActivity(), 9527);
            }
        } else {
            showToast(R.string.setting_sum_up_unsupported, 2);
        }
    }

    @OnClick(R.id.button_setting_manually_add)
    public void onManuallyAddClick() {
        // Both values are read on the UI thread before the background job starts. The protocol is
        // fixed at click time, even if the spinner changes while the probe runs.
        final EditText ip = rootView.findViewById(R.id.manually_add_layout).findViewById(R.id.edittext_printer_ip);
        final String hostname = ip.getText().toString();
        final Device.TerminalProtocol protocol  = Device.TerminalProtocol.valueOf(spinnerProtocol.getSelectedItem().toString());

        getApp().getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                PBLUtils.setThreadName(this);

                if(!hostname.isEmpty() && InetAddressUtils.isIPv4Address(hostname)) {
                    // The probe is a blocking network check, which is why it runs on the app's
                    // thread pool. A null result means nothing answered, and nothing is added.
                    final BistroDevice device = DiscoverTerminalTask.getTerminal(hostname, editText.getText().toString(), protocol, getApp());

                    if(device != null) {
                        // addTerminal is called from the pool thread, so it reads the name field
                        // and calls the activity listener from that thread.
                        addTerminal(device, hostname, protocol);
                    }
                }
            }
        });
    }

    @OnClick(R.id.button_login)
    public void login() {
        final Device.TerminalProtocol protocol = Device.TerminalProtocol.valueOf(spinnerProtocol.getSelectedItem().toString());

        // Credentials are saved only for TellaLix and only when both fields are filled. They are
        // always stored as test-mode values, since live mode is switched off.
        if(protocol == Device.TerminalProtocol.TellaLix && !TextUtils.isEmpty(editLogin.getText()) && !TextUtils.isEmpty(editPassword.getText())) {
            try {
                final CardEaseMobileProperties properties = CardEaseMobileProperties.fetch();
                properties.setLiveMode(false);
                properties.setTestCardEaseTerminalId(editLogin.getText().toString());
                properties.setTestTransactionKey(editPassword.getText().toString());
                properties.save();
                paymaxLayout.setVisibility(View.GONE);
                buttonRefresh.setEnabled(true);
                showToast(R.string.paymax_login_success, 0);
            } catch(Exception e) {
                Log.e(BistroFragment.LOG_TAG, e.toString(), e);
            }
        }
    }

    public final void addTerminal(final BistroDevice device, final String ip, final Device.TerminalProtocol protocol) {
        final EditText printerName = rootView.findViewById(R.id.manually_add_layout).findViewById(R.id.edittext_printer_name);
        final String printerNameString = printerName.getText().toString();
        // A typed name overrides the discovered one. For example, an empty name field with a
        // device reporting its own name stores that name. The device is stored as a net payment
        // terminal at the given IP with port 0.
        final Device terminal = new Device(ip, printerNameString.isEmpty() ? device.getName() : printerNameString, DeviceConnectionType.net, DeviceType.payment_terminal, protocol.name(), 0, getApp().getTerminalShortId());
        terminal.setSelected(true);
        terminal.setConnected(true);
        getBistroActivity().onDeviceSerialIdRetrieveListener(terminal);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps discoverTask, running and the EventBus registration across
        // configuration changes, but onCreateView still runs again and rebuilds the view state.
        setRetainInstance(true);

        // Registration happens once per instance in onCreate and is undone in onDestroy. With
        // setRetainInstance the fragment is not recreated on rotation, so the pair stays balanced.
        EventBus.getDefault().register(this);
    }

    public final void loadBondedDevices(BluetoothAdapter bluetoothAdapter) {
        // This runs later from the handler, so it checks again that the fragment is still attached
        // before touching the adapter.
        if(isAdded()) {
            final List<BistroDevice> addressesList = new ArrayList<>();
            final Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

            for (BluetoothDevice bluetoothDevice : pairedDevices) {
                // Each bonded device becomes a BistroDevice on the TellaLix port. The original
                // BluetoothDevice is kept as its tag for later connection.
                final BistroDevice device = new BistroDevice(bluetoothDevice.getName(), bluetoothDevice.getAddress(), Device.TerminalProtocol.TellaLix.getNetworkPort(), getApp().getTerminalShortId());
                device.setTag(bluetoothDevice);
                addressesList.add(device);
            }

            // The bonded set replaces the whole list, so devices that were unpaired since the last
            // refresh disappear.
            devices.clear();
            devices.addAll(addressesList);
            // The no-argument notify is used here because devices, the adapter's own list, was
            // changed in place.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDiscoverPrinters(@Nullable DiscoverResult arg) {
        // Results that come after running was cleared, for example after a Bluetooth refresh or a
        // finished scan, are dropped without touching the UI.
        if(!running)
            return;

        final SettingsActivity activity = getBistroActivity();

        // The UI reset is skipped if the activity is gone, but running is still cleared afterwards
        // so a later result is ignored.
        if(activity != null && !activity.isDestroyed()) {
            activity.getGroup().setClickable(true);
            activity.setClickableRadioButtons(true);

            buttonRefresh.setEnabled(true);

            activity.setSyncing(false);
            progress.setVisibility(View.GONE);
            progress.setProgress(0);
            publishProgress(0);

            spinnerProtocol.setEnabled(true);

            if(arg != null) {
                // Discovered devices are passed straight to the adapter rather than copied into
                // devices, so loadBondedDevices and this path fill the list in different ways.
                adapter.notifyDataSetChanged(arg.getDevices());
            }
        }

        running = false;
    }

    /**
     * Because the subscription is sticky, a response posted while no fragment was registered is
     * delivered when the next instance registers in onCreate. It is delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleViva(VivaWalletResponseEvent event) {
        // Like the other soft-POS paths, this reuses the saved Viva terminal for this terminal id
        // if there is one, else creates it.
        Device terminal = PBLDeviceUtils.getVivaPaymentTerminal(getApp().getTerminalShortId());

        if(terminal == null) {
            terminal = new Device(Device.TerminalProtocol.VivaWalletSoftPos.name(), Device.TerminalProtocol.VivaWalletSoftPos.name(), DeviceConnectionType.local_socket, DeviceType.payment_terminal, Device.TerminalProtocol.VivaWalletSoftPos.name(), 0, getApp().getTerminalShortId());
        }

        terminal.setProtocol(Device.TerminalProtocol.VivaWalletSoftPos.name());
        terminal.setSelected(true);
        terminal.setConnected(true);
        getBistroActivity().onDeviceSerialIdRetrieveListener(terminal);
        // Removing the sticky event stops the same response from adding the terminal again on the
        // next registration.
        EventBus.getDefault().removeStickyEvent(event);
    }
}
