/*
 * Describes a peripheral stored in the devices table: its type, its protocol as a string, whether
 * it is selected and connected, and a Bluetooth profile. The two constructors that take hardware
 * data build a selected, unconnected device with a fresh UUID. They copy the name and address from
 * a USB or Bluetooth handle or from an address string. Protocol strings are turned back into enums
 * with valueOf, and the nested enums supply scanner labels, terminal company names and network
 * ports. isSameDevice matches devices by connection type, then by USB identifiers or address;
 * persistence goes through the generated DeviceTableWelroRia helper.
 */
package com.galmelor.poslib.db.beans;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.google.gson.Gson;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.interfaces.ProtocolListener;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.DeviceTableWelroRia;

/**
 * Mapped to the devices table, with AbstractDevice named as the superclass for the generated
 * helper.
 */
@WelroRiaTable(tableName = "devices",superClass = "AbstractDevice")
public class Device extends AbstractDevice {

    public DeviceType type;

    /**
     * Holds an enum constant name; getTerminalProtocol and getScaleProtocol parse it back with
     * valueOf, so it must match a constant exactly, case included.
     */
    public String protocol;

    public boolean selected;

    public boolean connected;

    /**
     * Only the Bluetooth branch of the handle-based constructor and the address-based constructor
     * set it; otherwise it stays 0.
     */
    public int deviceProfile;

    public Device() {
        super();
    }

    /**
     * Unlike the hardware constructors this one sets only the id, leaving selected and connected
     * false.
     */
    public Device(UUID id) {
        this.id = id;
    }

    public DeviceType getType() {
        return type;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public int getDeviceProfile() {
        return deviceProfile;
    }

    public void setDeviceProfile(int deviceProfile) {
        this.deviceProfile = deviceProfile;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface dateInferface) throws JSONException {
        return DeviceTableWelroRia.getPushableRow(this, dateInferface);
    }

    @Override
    public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        return null;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateInferface) throws JSONException {
        return DeviceTableWelroRia.getJSONObject(this, dateInferface);
    }

    /**
     * Identifies this class among AbstractDevice kinds by returning the device constant.
     */
    @Override
    public AbstractDeviceType getDeviceType() {
        return AbstractDeviceType.device;
    }

    /**
     * SQL errors are logged and swallowed, so a failed save is not reported to the caller.
     */
    @Override
    public void persist() {
        try {
            DeviceTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(Device.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Fills the superclass persist data with the given time before writing the row.
     */
    @Override
    public void persistWithTime(Date date) {
        setDataForPersist(date);
        this.persist();
    }

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            DeviceTableWelroRia.update(builder, this);
        } catch (SQLException e) {
            Log.e(Device.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        DeviceTableWelroRia.refresh(this);
    }

    /**
     * Devices of another class or another connection type never match. For example, two USB
     * devices with equal vendor and product ids but different serial numbers are different, while
     * two Bluetooth devices with the same address match whatever their names.
     */
    @Override
    public boolean isSameDevice(AbstractDevice d) {
        if (!(d instanceof Device))
            return false;

        if (getConnectionType() != (d.getConnectionType()))
            return false;

        switch (getConnectionType()) {
            case usb:
                // Vendor and product ids are compared with ==, and the serial number with equals
                // called on this device's value.
                return (getVendorId() == d.getVendorId() && getProductId() == d.getProductId() && getDeviceSerialNumber().equals(d.getDeviceSerialNumber()));
            case bluetooth:
            case net:
            case http_service:
                return getDeviceAddress().equals(d.getDeviceAddress());
            default:
                // Connection types without their own rule fall back to equals.
                return equals(d);
        }
    }

    public enum ScannerProtocol implements ProtocolListener {
        BARCODE_PLAIN_TEXT, CARDS, PAN, DBS, QR_CODE,ACR1255U;

        /**
         * Matches the localised label from toString(application), ignoring case, rather than the
         * constant name; a null or unknown string gives null.
         */
        public static ScannerProtocol fromString(POSlibApp application, String string) {
            if (string != null) {
                for (ScannerProtocol sp : ScannerProtocol.values()) {
                    if (string.equalsIgnoreCase(sp.toString(application))) {
                        return sp;
                    }
                }
            }
            return null;
        }

        /**
         * Builds the list of labels offered for selection, leaving out ACR1255U; the order follows
         * values().
         */
        public static String[] getScannerProtocols(POSlibApp application) {
            List<String> protocols = new ArrayList<>();
            for (ScannerProtocol scannerProtocol : ScannerProtocol.values()) {
                if (scannerProtocol != ACR1255U) {
                    protocols.add(scannerProtocol.toString(application));
                }
            }

            return protocols.toArray(new String[0]);
        }

        /**
         * Looks up a string resource for each constant; ACR1255U has no case and returns its
         * constant name.
         */
        public String toString(POSlibApp application) {
            switch (this) {
                case BARCODE_PLAIN_TEXT:
                    return application.getString(R.string.setting_label_barcode);
                case CARDS:
                    return application.getString(R.string.setting_label_smart_card);
                case PAN:
                    return application.getString(R.string.setting_label_smart_card_pan);
                case DBS:
                    return application.getString(R.string.setting_label_dbs);
                case QR_CODE:
                    return application.getString(R.string.setting_label_qr_order);
                default:
                    return this.name();
            }
        }

        @Override
        public Serializable getEnum() {
            return this;
        }

        /**
         * Returns a fresh array in declaration order, including ACR1255U.
         */
        public static ScannerProtocol[] allValues() {
            return new ScannerProtocol[]{BARCODE_PLAIN_TEXT, CARDS, PAN, DBS, QR_CODE,ACR1255U};
        }
    }

    public enum ScaleProtocol implements ProtocolListener {
        CAS_AP1, ELZAB;

        @Override
        public Serializable getEnum() {
            return this;
        }

        /**
         * Fresh array with both constants, in declaration order.
         */
        public static ScaleProtocol[] allValues() {
            return new ScaleProtocol[]{CAS_AP1, ELZAB};
        }
    }

    public enum TerminalProtocol {
        ELAVON,
        PeP,
        FirstData,
        TellaLix,
        eService,
        SumUp,
        PAX,
        PAX_PeP,
        PAX_ELAVON,
        FROB,
        ITCARD,
        PridaliaSoftPos,
        VivaWalletSoftPos,
        PePSoftPos,
        eServiceSoftPos;

        /**
         * Fresh array listing all fifteen constants in declaration order.
         */
        public static TerminalProtocol[] allValues() {
            return new TerminalProtocol[]{ELAVON, PeP, FirstData, TellaLix, eService, SumUp, PAX, PAX_PeP, PAX_ELAVON, FROB, ITCARD, PridaliaSoftPos, VivaWalletSoftPos, PePSoftPos, eServiceSoftPos};
        }

        /**
         * Two pairs of constants return the same name through separate cases, and FirstData falls
         * through to the same string as PridaliaSoftPos; any constant without a case returns its
         * own constant name.
         */
        public String getCompanyName() {
            switch (this) {
                case ELAVON:
                    return "Elavon Financial Services Sp. z o.o.";
                case PeP:
                    return "Polskie ePłatności S.A.";
                case FirstData:
                case PridaliaSoftPos:
                    return "Pridalia Polska S.A.";
                case eService:
                    return "eService Sp. z o.o.";
                case ITCARD:
                    return "ITCARD";
                case PAX_ELAVON:
                    return "Elavon Financial Services Sp. z o.o.";
                case PAX_PeP:
                    return "Polskie ePłatności S.A.";
                case VivaWalletSoftPos:
                    return "Viva Wallet";
                default:
                    return this.name();

            }
        }

        /**
         * Returns -1 for protocols without a fixed port, which are ITCARD-free cases such as
         * PridaliaSoftPos. The PAX, SoftPos, TellaLix and SumUp variants return 80.
         */
        public int getNetworkPort() {
            // Only constants with a case get a port, and the eight grouped cases all return 80;
            // the one constant not listed, the one isPridalia tests, gets -1.
            switch (this) {
                case PeP:
                    return 5010;
                case eService:
                    return 3000;
                case ITCARD:
                    return 4545;
                case ELAVON:
                    return 5188;
                case FirstData:
                    return 8181;
                case FROB:
                    return 5002;
                case TellaLix:
                case PAX:
                case PAX_PeP:
                case PAX_ELAVON:
                case VivaWalletSoftPos:
                case PePSoftPos:
                case eServiceSoftPos:
                case SumUp:
                    return 80;
                default:
                    return -1;
            }
        }

        /**
         * True for five constants, each of which has its own port in getNetworkPort; the constant
         * mapped to 4545 is not among them.
         */
        public boolean isSupportSearch() {
            return this == PeP || this == ELAVON || this == eService || this == FirstData || this == FROB;
        }
    }

    /**
     * True for the constants checked by isSumUp and isVivaWallet; like every check below, it goes
     * through getTerminalProtocol and so throws when protocol is not a terminal constant name.
     */
    public boolean isTerminalWithIntentApi() {
        return isSumUp() || isVivaWallet();
    }

    public boolean isPridalia() {
        return getTerminalProtocol() == TerminalProtocol.PridaliaSoftPos;
    }

    public boolean isPepSoftPos() {
        return getTerminalProtocol() == TerminalProtocol.PePSoftPos;
    }

    public boolean isFrob() {
        return getTerminalProtocol() == TerminalProtocol.FROB;
    }

    public boolean isVivaWallet() {
        return getTerminalProtocol() == TerminalProtocol.VivaWalletSoftPos;
    }

    public boolean isSumUp() {
        return getTerminalProtocol() == TerminalProtocol.SumUp;
    }

    public boolean isPaxPeP() {
        return getTerminalProtocol() == TerminalProtocol.PAX_PeP;
    }

    public boolean isEserviceSoftPos() {
        return getTerminalProtocol() == TerminalProtocol.eServiceSoftPos;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for a string that names no constant and
     * NullPointerException for null.
     */
    public TerminalProtocol getTerminalProtocol() {
        return TerminalProtocol.valueOf(protocol);
    }

    /**
     * Same parsing rule as getTerminalProtocol, applied to the two scale constants.
     */
    public ScaleProtocol getScaleProtocol() {
        return ScaleProtocol.valueOf(protocol);
    }

    /**
     * The device object must be a UsbDevice or BluetoothDevice that fits the connection type, or
     * the cast throws ClassCastException; other connection types leave the name, address and ids
     * unset.
     */
    public Device(Object device, String androidDeviceName, DeviceConnectionType deviceConnectionType, DeviceType deviceType, String protocol, int deviceProfile,String shortId) {

        this.id = UUID.randomUUID();
        this.connectionType = deviceConnectionType;
        this.connected = false;
        this.selected = true;
        this.type = deviceType;
        this.protocol = protocol;
        this.terminalShortId = shortId;

        switch (deviceConnectionType) {
            case usb:
                this.deviceName = androidDeviceName;
                UsbDevice usbDevice = (UsbDevice) device;
                // For USB the address is the system device name from UsbDevice, while deviceName
                // keeps the supplied Android name.
                this.deviceAddress = usbDevice.getDeviceName();
                this.vendorId = usbDevice.getVendorId();
                this.productId = usbDevice.getProductId();
                break;
            case bluetooth:
                this.deviceProfile = deviceProfile;
                BluetoothDevice bluetoothDevice = (BluetoothDevice) device;
                // Bluetooth takes both name and address from the handle and ignores
                // androidDeviceName.
                this.deviceName = bluetoothDevice.getName();
                this.deviceAddress = bluetoothDevice.getAddress();
                break;
        }

    }


    /**
     * Address-based variant that sets the name, address and profile for any connection type
     * without inspecting a hardware handle.
     */
    public Device(String deviceAddress, String androidDeviceName, DeviceConnectionType deviceConnectionType, DeviceType deviceType, String protocol, int deviceProfile,String shortId) {

        this.id = UUID.randomUUID();
        this.connectionType = deviceConnectionType;
        this.connected = false;
        this.selected = true;
        this.type = deviceType;
        this.protocol = protocol;
        this.terminalShortId = shortId;

        this.deviceName = androidDeviceName;
        this.deviceAddress = deviceAddress;
        this.deviceProfile = deviceProfile;
    }

    /**
     * Serialises the fields with Gson into JSON text, so the output changes whenever a field is
     * added.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
