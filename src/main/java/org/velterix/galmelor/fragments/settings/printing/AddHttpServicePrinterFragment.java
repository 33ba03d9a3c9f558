package org.velterix.galmelor.fragments.settings.printing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractDevice;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceConnectionType;

import org.apache.http.conn.util.InetAddressUtils;
import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

public class AddHttpServicePrinterFragment extends AbstractSettingsFragment implements Constants {
    /**
     * Spinner entries. Each must be an exact Printer.Protocol constant name, because the listener
     * turns the selected text back into the enum with valueOf after replacing "-" with "_".
     */
    public static final String[] protocolNames = new String[]{ Printer.Protocol.FLINK.name(), Printer.Protocol.ASPA.name() };

    @BindView(R.id.add_printer)
    ImageButton addButton;
    @BindView(R.id.edittext_printer_ip)
    EditText deviceIp;
    @BindView(R.id.edittext_printer_name)
    EditText deviceName;
    @BindView(R.id.printer_protocol)
    Spinner spinnerProtocol;
    @BindView(R.id.textview_protocol_port)
    TextView protocolPort;

    /**
     * Set only by the spinner listener and read by the add button and buildUrl. It stays null
     * until the spinner reports a selection.
     */
    public Printer.Protocol protocol;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across configuration changes, so only the view is
        // rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity's isTm flag picks between two layout variants. Both must contain all five
        // bound view ids.
        View rootView = inflater.inflate(getBistroActivity().isTm()
                ? R.layout.fragment_tm_settings_printer_http_service
                : R.layout.fragment_settings_printer_http_service
                , container, false);
        ButterKnife.bind(this, rootView);

        // The default name matches the first spinner entry. Each protocol selection overwrites it,
        // including a name the user typed.
        deviceName.setText(Printer.Protocol.FLINK.name());

        ArrayAdapter<String> protocolAdapter = new ArrayAdapter<>(getActivity(),
                getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_item,
                android.R.id.text1,
                protocolNames);

        protocolAdapter.setDropDownViewResource(getBistroActivity().isTm()
                ? R.layout.spinner_tm_settings_dropdown_item
                : R.layout.spinner_settings_dropdown_item);
        spinnerProtocol.setAdapter(protocolAdapter);
        spinnerProtocol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Works from the selected text, not the position. For example, "FLINK" maps to
                // Printer.Protocol.FLINK, while a text with no matching constant makes valueOf
                // throw IllegalArgumentException.
                protocol = Printer.Protocol.valueOf(spinnerProtocol.getSelectedItem().toString().replace("-", "_"));
                protocolPort.setText(String.valueOf(protocol.getNetworkPort()));
                deviceName.setText(protocol.name());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                protocolPort.setText("");
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceIpNum = deviceIp.getText().toString();
                // Only dotted IPv4 literals pass. Host names and IPv6 text are rejected with a
                // toast.
                if (InetAddressUtils.isIPv4Address(deviceIpNum)) {
                    // The cashier falls back to getCurrentCashier when the activity holds none.
                    AbstractDevice printer = new Printer(deviceName.getText().toString(),
                            null,
                            DeviceConnectionType.http_service,
                            protocol,
                            getBistroActivity().getApp().getCurrentLocation().getOrganizationId(),
                            getBistroActivity().getApp().getTerminalShortId(),
                            getBistroActivity().getCashier() != null ?
                                    getBistroActivity().getCashier() : getCurrentCashier());
                    printer.setDeviceAddress(buildUrl(deviceIpNum));
                    getBistroActivity().onDeviceSerialIdRetrieveListener(printer);
                } else {
                    getApp().showToast(R.string.error_ip_address, 2);
                }
            }
        });
        return rootView;
    }

    public final String buildUrl(String deviceIpNum) {
        return "http://" + deviceIpNum + ":" + protocol.getNetworkPort();
    }
}
