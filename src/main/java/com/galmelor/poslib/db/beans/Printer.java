/*
 * Models a printer as a database row in the "printers" table, whose reads and writes go through
 * the generated PrinterTableWelroRia helpers, and as a Parcelable passed between Android
 * components. Printer modes, rooms, place types and targets are kept in memory as string lists.
 * The paired JSON setters and getters turn those lists into the text columns and back, and the
 * setters add to the lists rather than replace them. writeToParcel and the Parcel constructor must
 * read and write the same fields in the same order. The protocol checks, priority scoring and
 * translateWidth read protocol and width to choose how a printer is treated and how wide its
 * output is.
 */
package com.galmelor.poslib.db.beans;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.interfaces.ProtocolListener;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterAbstractCommand;
import com.galmelor.poslib.utils.printing.PrintingCanvas;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDataType;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaField;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.PrinterTableWelroRia;

import unnamed.Defaults;

/**
 * Equality goes by id alone, while ordering goes by terminal short id, so two printers with equal
 * terminal short ids compare as 0 without being equal.
 */
@WelroRiaTable(tableName = "printers", superClass = "AbstractDevice")
public class Printer extends AbstractDevice implements Parcelable, Comparable<Printer> {

    /**
     * Android calls this to rebuild a Printer, and it hands the Parcel to the Parcel constructor,
     * which must be given data written by writeToParcel.
     */
    @SuppressWarnings("unused")
    public static final Creator<Printer> CREATOR = new Creator<Printer>() {
        @Override
        public Printer createFromParcel(Parcel source) {
            return new Printer(source);
        }

        @Override
        public Printer[] newArray(int size) {
            return new Printer[size];
        }
    };

    /**
     * writeToParcel calls toString on this field without a null check, so it must be set before
     * the printer is parcelled.
     */
    @WelroRiaField(columnName = "organization_id", canBeNull = false)
    private UUID organizationId;

    @WelroRiaField(columnName = "selected")
    private boolean selected;

    @WelroRiaField(columnName = "protocol", dataType = WelroRiaDataType.ENUM_STRING)
    private Protocol protocol;

    @WelroRiaField(columnName = "printer_name", canBeNull = false)
    private String printerName;

    @WelroRiaField(columnName = "paper_width", dataType = WelroRiaDataType.ENUM_STRING)
    private PaperWidth width;

    @WelroRiaField(columnName = "receipt_number_reset")
    private int receiptNumberReset;

    @WelroRiaField(columnName = "created_by_user_id")
    private User createdBy;

    @WelroRiaField(columnName = "checked_by_user_id")
    private User checkedBy;

    @WelroRiaField(columnName = "admin_id")
    private UUID adminId;

    @WelroRiaField(columnName = "unchecked_by_user_id")
    private User uncheckedBy;

    @WelroRiaField(columnName = "checked_at")
    private Date checkedAt;

    @WelroRiaField(columnName = "unchecked_at")
    private Date uncheckedAt;

    /**
     * Holds the id from the target_printer_id column, not a Printer object; getPrinter and
     * setPrinter expose the raw UUID.
     */
    @WelroRiaField(columnName = "target_printer_id")
    private UUID printer;

    @WelroRiaField(columnName = "deleted_at")
    private Date deletedAt;

    @WelroRiaField(columnName = "deleted_by_user_id")
    private User deletedBy;

    /**
     * These four JSON columns are transient, so Gson in toString skips them. Their getters never
     * return the stored string; each getter rebuilds JSON from the matching in-memory list.
     */
    @WelroRiaField(columnName = "selected_targets", canBeNull = false)
    private transient String selectedTargetJSON;

    @WelroRiaField(columnName = "selected_modes", canBeNull = false)
    private transient String supportedModeJSON;

    @WelroRiaField(columnName = "selected_room_ids", canBeNull = false)
    private transient String selectedRoomJSON;

    @WelroRiaField(columnName = "selected_places", canBeNull = false)
    private transient String selectedPlacesJSON;

    @WelroRiaField(columnName = "obdera_credentials")
    private String obderaCredentials;

    /**
     * Not a column and not parcelled; the Printer copy constructor does not copy it either, so it
     * lives only on the instance where setDevice was called.
     */
    private transient String deviceIP;

    /**
     * Modes, place types and targets hold enum constant names, and selectedRooms holds room ids.
     * The add methods and the JSON setters skip values already present.
     */
    private List<String> supportedModes = new LinkedList<>(), selectedRooms = new LinkedList<>(),
            supportedPlaces = new LinkedList<>(), supportedTargets = new LinkedList<>();

    public Printer() {
        super();
    }

    public Printer(UUID id) {
        super();
        this.id = id;
    }

    /**
     * printerDevice must match connectionType: a BluetoothDevice for bluetooth and a UsbDevice for
     * usb, or the cast throws ClassCastException. For other types it is never read. The new
     * printer gets a random id, small paper and no selection, and it is marked as checked by the
     * user who created it.
     */
    public Printer(String printerName, Object printerDevice, DeviceConnectionType connectionType,
                   Protocol protocol, UUID organizationId, String terminalShortId, User user) {
        super();
        this.id = UUID.randomUUID();
        this.connectionType = connectionType;
        this.protocol = protocol;
        this.printerName = (String) Defaults.orDefault(printerName, "UNDEFINED");
        selected = false;
        this.width = PaperWidth.small;
        this.lastTimeSeenAt = null;

        switch (connectionType) {
            case bluetooth:
                BluetoothDevice btDevice = (BluetoothDevice) printerDevice;
                this.deviceName = btDevice.getName();
                this.deviceAddress = btDevice.getAddress();
                break;
            case usb:
                UsbDevice usbDevice = (UsbDevice) printerDevice;
                this.deviceName = usbDevice.getDeviceName();
                // A UsbDevice has no separate address, so its device name serves as the address
                // too. isSameDevice still matches USB printers by vendor and product id.
                this.deviceAddress = usbDevice.getDeviceName();
                this.vendorId = usbDevice.getVendorId();
                this.productId = usbDevice.getProductId();
                break;
            case http_service:
                // Under http_service only FLINK and ASPA get a device name. Other protocols leave
                // deviceName as it was after super().
                if (protocol == Protocol.FLINK || protocol == Protocol.ASPA) {
                    this.deviceName = printerName;
                }
                break;
            default:
                // Every remaining connection type, net and app among them, uses the printer name
                // as the device name.
                this.deviceName = printerName;
        }

        this.terminalShortId = terminalShortId;
        this.organizationId = organizationId;
        this.supportedModes = new LinkedList<>();
        this.selectedRooms = new LinkedList<>();
        this.supportedPlaces = new LinkedList<>();
        this.supportedTargets = new LinkedList<>();
        this.createdBy = user;
        this.checkedBy = user;
        // Copies the inherited createdAt as it stands after super(), so checkedAt and createdAt
        // start out as the same value.
        this.checkedAt = createdAt;

    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; moving one read shifts every
     * later value. Each list arrives as a count followed by that many strings.
     */
    public Printer(Parcel source) {
        this.id = UUID.fromString(source.readString());
        this.organizationId = UUID.fromString(source.readString());
        this.connectionType = DeviceConnectionType.valueOf(source.readString());
        this.protocol = Protocol.valueOf(source.readString());
        this.printerName = source.readString();
        this.deviceName = source.readString();
        this.vendorId = source.readInt();
        this.productId = source.readInt();
        this.receiptNumberReset = source.readInt();
        this.deviceSerialNumber = source.readString();
        this.deviceAddress = source.readString();
        this.terminalShortId = source.readString();
        // writeToParcel writes 0 for a null time, so that case comes back as the epoch Date(0),
        // not null.
        this.lastTimeSeenAt = new Date(source.readLong());
        this.selected = source.readByte() == 1;
        this.width = PaperWidth.valueOf(source.readString());

        int supportedModeTypesLength = source.readInt();
        supportedModes = new LinkedList<>();
        for (int i = 0; i < supportedModeTypesLength; i++) {
            try {
                // readString runs before valueOf can throw, so a bad name is consumed, logged and
                // dropped, and the stream stays aligned for the next field.
                addSupportedMode(Mode.valueOf(source.readString()));
            } catch (Exception e) {
                Log.e(Printer.class.getSimpleName(), e.toString(), e);
            }
        }

        int selectedRoomTypesLength = source.readInt();
        selectedRooms = new LinkedList<>();
        for (int i = 0; i < selectedRoomTypesLength; i++) {
            try {
                String roomId = source.readString();
                // A null room id is still read from the stream, but it is not added to the list.
                if (roomId != null) {
                    addSupportedRoom(roomId);
                }
            } catch (Exception e) {
                Log.e(Printer.class.getSimpleName(), e.toString(), e);
            }
        }

        int supportedPlacesTypes = source.readInt();
        supportedPlaces = new LinkedList<>();
        for (int i = 0; i < supportedPlacesTypes; i++) {
            try {
                addSupportedPlaceType(PlaceType.valueOf(source.readString()));
            } catch (Exception e) {
                Log.e(Printer.class.getSimpleName(), e.toString(), e);
            }
        }

        int supportedTargetsSize = source.readInt();
        supportedTargets = new LinkedList<>();
        for (int i = 0; i < supportedTargetsSize; i++) {
            try {
                addSupportedTarget(Target.valueOf(source.readString()));
            } catch (Exception e) {
                Log.e(Printer.class.getSimpleName(), e.toString(), e);
            }
        }

    }

    /**
     * The four lists are copied into new LinkedLists, so editing the copy's lists leaves the
     * source untouched. User and Date objects are shared, not cloned. deviceIP and the transient
     * JSON strings are not copied.
     */
    public Printer(Printer source) {
        this.active = source.active;
        this.id = source.id;
        this.deviceAddress = source.deviceAddress;
        this.connectionType = source.connectionType;
        this.protocol = source.protocol;
        this.printerName = source.printerName;
        this.deviceName = source.deviceName;
        this.vendorId = source.vendorId;
        this.productId = source.productId;
        this.receiptNumberReset = source.receiptNumberReset;
        this.deviceSerialNumber = source.deviceSerialNumber;
        this.terminalShortId = source.terminalShortId;
        this.lastTimeSeenAt = source.lastTimeSeenAt;
        this.selected = source.selected;
        this.width = source.width;
        this.supportedModes = new LinkedList<>(source.supportedModes);
        this.organizationId = source.organizationId;
        this.selectedRooms = new LinkedList<>(source.selectedRooms);
        this.createdBy = source.getCreatedBy();
        this.supportedPlaces = new LinkedList<>(source.supportedPlaces);
        this.supportedTargets = new LinkedList<>(source.supportedTargets);
        this.checkedBy = source.checkedBy;
        this.adminId = source.adminId;
        this.uncheckedBy = source.uncheckedBy;
        this.checkedAt = source.checkedAt;
        this.uncheckedAt = source.uncheckedAt;
        this.printer = source.printer;
        this.deletedAt = source.deletedAt;
        this.deletedBy = source.deletedBy;
        this.obderaCredentials = source.obderaCredentials;
    }

    /**
     * Maps a kitchen or bar place type to the Mode of the same station; for example, hot_kitchen2
     * gives KITCHEN2. Any PlaceType without a case here returns null, and a null place throws
     * NullPointerException in the switch.
     */
    @SuppressWarnings("ConstantConditions")
    public static Mode getCorrespondingMode(PlaceType place) {

        switch (place) {
            case cold_kitchen:
                return Mode.COLD_KITCHEN;

            case hot_kitchen:
                return Mode.HOT_KITCHEN;

            case confectionery:
                return Mode.CONFECTIONERY;

            case ice_cream_stand:
                return Mode.ICE_CREAM_STAND;

            case bar:
                return Mode.BAR;

            case hot_kitchen2:
                return Mode.KITCHEN2;

            case bar2:
                return Mode.BAR2;

            case pizza:
                return Mode.PIZZA;

            case stock:
                return Mode.STOCK;
        }
        return null;
    }

    /**
     * Stores mode.name() and skips it when already present, so repeated calls leave one entry.
     */
    public void addSupportedMode(@NonNull Mode mode) {
        if (!supportedModes.contains(mode.name())) {
            supportedModes.add(mode.name());
        }
    }

    public void addSupportedPlaceType(@NonNull PlaceType place) {
        if (!supportedPlaces.contains(place.name())) {
            supportedPlaces.add(place.name());
        }
    }

    public void addSupportedRoom(@NonNull String roomId) {
        if (!selectedRooms.contains(roomId)) {
            selectedRooms.add(roomId);
        }
    }

    public void addSupportedTarget(@NonNull Target target) {
        if (!supportedTargets.contains(target.name())) {
            supportedTargets.add(target.name());
        }
    }

    public void clearPlaceTypes() {
        supportedPlaces.clear();
    }

    public void clearTargets() {
        supportedTargets.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares ids only, and throws NullPointerException if this printer's id is null.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Printer && id.equals(((Printer) o).getId());
    }

    /**
     * net and app printers are never looked up and always give -1. For other types the result is
     * the position of the first printer in app.getPrinters() that isSameDevice accepts; a match at
     * the third position returns 2.
     */
    public int findInAddedPrinters(POSlibApp app) {
        if (connectionType == DeviceConnectionType.net || connectionType == DeviceConnectionType.app)
            return -1;

        int index = 0;
        for (Printer printer : app.getPrinters()) {
            if (isSameDevice(printer))
                return index;

            index++;
        }

        return -1;
    }

    public UUID getAdminId() {
        return adminId;
    }

    public Date getCheckedAt() {
        return checkedAt;
    }

    public User getCheckedBy() {
        return checkedBy;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public User getDeletedBy() {
        return deletedBy;
    }

    public String getDevice() {
        return deviceIP;
    }

    @Override
    public AbstractDeviceType getDeviceType() {
        return AbstractDeviceType.printer;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateInterface) throws JSONException {
        return PrinterTableWelroRia.getJSONObject(this, dateInterface);
    }

    public UUID getOrganizationId() {
        return organizationId;
    }

    public String getObderaCredentials() {
        return obderaCredentials;
    }

    public UUID getPrinter() {
        return printer;
    }

    public String getPrinterName() {
        return printerName;
    }

    /**
     * Higher score means more preferred. For example, a OBDERA printer that supports FISCAL
     * scores 100 + 50 + 30 = 180; an ESCPOS printer with INVOICE scores 30.
     */
    public int getPriority() {
        int score = isFiscal() ? 100 : 0;

        if (protocol == Protocol.OBDERA)
            score += 50;

        if (supportsMode(Mode.FISCAL) || supportsMode(Mode.INVOICE))
            score += 30;

        return score;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    /**
     * This printer pushes no related rows; callers receive null, not an empty array.
     */
    @Override
    public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        return null;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface dateInterface) throws JSONException {
        return PrinterTableWelroRia.getPushableRow(this, dateInterface);
    }

    public int getReceiptNumberReset() {
        return receiptNumberReset;
    }

    /**
     * LinkedHashSet drops repeats but keeps first-seen order, and nulls are skipped. For example,
     * the list [bar, pizza, bar] gives ["bar","pizza"].
     */
    public String getSelectedPlacesJSON() {
        JSONArray places = new JSONArray();

        for (String placeName : new LinkedHashSet<>(supportedPlaces)) {
            if (placeName != null)
                places.put(placeName);
        }

        return places.toString();
    }

    /**
     * Removes repeats as the places getter does, but null room ids are not filtered out here.
     */
    public String getSelectedRoomJSON() {
        JSONArray roomJSON = new JSONArray();

        for (String roomId : new LinkedHashSet<>(selectedRooms)) {
            roomJSON.put(roomId);
        }

        return roomJSON.toString();
    }

    public List<String> getSelectedRooms() {
        return selectedRooms;
    }

    /**
     * Unlike the other JSON getters, this one keeps repeated targets, because it iterates the list
     * directly rather than through a LinkedHashSet.
     */
    public String getSelectedTargetJSON() {
        JSONArray targetJSON = new JSONArray();

        for (String target : supportedTargets) {
            if (target != null)
                targetJSON.put(target);
        }

        return targetJSON.toString();
    }

    public String getSupportedModeJSON() {
        JSONArray modesJSON = new JSONArray();

        for (String modeName : new LinkedHashSet<>(supportedModes)) {
            if (modeName != null)
                modesJSON.put(modeName);
        }

        return modesJSON.toString();
    }

    /**
     * Like getSupportedPlaces, this throws on any stored name that is not a Mode constant.
     */
    public List<Mode> getSupportedModes() {
        List<Mode> modes = new ArrayList<>();
        for (String modeName : supportedModes) {
            modes.add(Mode.valueOf(modeName));
        }
        return modes;
    }

    /**
     * Each stored name goes through PlaceType.valueOf, so one unknown name throws
     * IllegalArgumentException for the whole call. Names that came in through
     * setSelectedPlacesJSON are never checked.
     */
    public List<PlaceType> getSupportedPlaces() {
        List<PlaceType> places = new ArrayList<>();
        for (String placeName : supportedPlaces) {
            places.add(PlaceType.valueOf(placeName));
        }
        return places;
    }

    /**
     * Like the other typed getters, this throws when a stored name is not a Target constant.
     */
    public List<Target> getSupportedTargets() {
        List<Target> targets = new ArrayList<>();
        for (String targetName : supportedTargets) {
            targets.add(Target.valueOf(targetName));
        }
        return targets;
    }

    public Date getUncheckedAt() {
        return uncheckedAt;
    }

    public User getUncheckedBy() {
        return uncheckedBy;
    }

    public PaperWidth getWidth() {
        return width;
    }

    public boolean hasModes() {
        return supportedModes.size() > 0;
    }

    public boolean hasPlaceTypes() {
        return supportedPlaces.size() > 0;
    }

    public boolean hasTargets() {
        return supportedTargets.size() > 0;
    }

    public boolean isAppPrinter() {
        return connectionType == DeviceConnectionType.app;
    }

    /**
     * True only for an app-connected printer whose address is the loopback address.
     */
    public boolean isDev() {
        return connectionType == DeviceConnectionType.app && isLocalhost();
    }

    /**
     * This differs from Protocol.isFiscal. Here FLINK, ASPA, POSNET_P, POSCONNECT, ESCPOS and STAR
     * all count as non-fiscal. That changes the priority score: a FLINK printer gets no 100-point
     * bonus.
     */
    public boolean isFiscal() {
        return protocol == Protocol.NOVITUS ||
                protocol == Protocol.NOVITUS_ONLINE ||
                protocol == Protocol.POSNET ||
                protocol == Protocol.THERMAL ||
                protocol == Protocol.PEGAS ||
                protocol == Protocol.EXORIGO ||
                protocol == Protocol.POSNET_ONLINE ||
                protocol == Protocol.OBDERA;
    }

    public boolean isLocalhost() {
        // An exact string compare: "localhost" or any other spelling of loopback does not count.
        return "127.0.0.1".equals(deviceAddress);
    }

    public boolean isNonFiscal() {
        return protocol == Protocol.ESCPOS || protocol == Protocol.STAR;
    }

    /**
     * True only for PEGAS.
     */
    public boolean isNotChat() {
        return protocol == Protocol.PEGAS;
    }

    /**
     * Devices must be Printers with the same connection type. USB printers match on vendor and
     * product id, so two units of the same model match each other. Address-based types compare
     * addresses and throw if this printer's address is null. Any other type falls back to id
     * equality.
     */
    @Override
    public boolean isSameDevice(AbstractDevice device) {
        if (!(device instanceof Printer)) {
            return false;
        }

        if (getConnectionType() != device.getConnectionType()) {
            return false;
        }

        switch (getConnectionType()) {
            case usb:
                return getVendorId() == device.getVendorId() && getProductId() == device.getProductId();
            case app:
            case bluetooth:
            case http_service:
            case net:
                return getDeviceAddress().equals(device.getDeviceAddress());
            default:
                return equals(device);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isSupportVerification() {
        return protocol == Protocol.POSNET_ONLINE ||
                protocol == Protocol.POSNET ||
                protocol == Protocol.NOVITUS ||
                protocol == Protocol.NOVITUS_ONLINE ||
                protocol == Protocol.THERMAL ||
                protocol == Protocol.STAR ||
                protocol == Protocol.OBDERA ||
                protocol == Protocol.ESCPOS;
    }

    /**
     * For ESCPOS, a serial counts only if it is non-empty, is not "UNKNOWN" and starts with a
     * listed prefix. For example, "T800N42" passes and "ABC1" fails. Every other protocol accepts
     * any non-empty serial.
     */
    public boolean isUniqueSerialNumber() {
        if (protocol == Protocol.ESCPOS)
            return !TextUtils.isEmpty(deviceSerialNumber) && !("UNKNOWN").equals(deviceSerialNumber) && (
                    deviceSerialNumber.startsWith("WTP800") ||
                            deviceSerialNumber.startsWith("WTP801") ||
                            deviceSerialNumber.startsWith("WTP802") ||
                            deviceSerialNumber.startsWith("WTP803") ||
                            deviceSerialNumber.startsWith("WTP804") ||
                            deviceSerialNumber.startsWith("WTP805") ||
                            deviceSerialNumber.startsWith("T800N") ||
                            deviceSerialNumber.startsWith("TP800N") ||
                            deviceSerialNumber.startsWith("N3142") ||
                            deviceSerialNumber.startsWith("N4392") ||
                            deviceSerialNumber.startsWith("N4112"));

        return !TextUtils.isEmpty(deviceSerialNumber);
    }

    @Override
    public void persist() {
        try {
            PrinterTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(Printer.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void persistWithTime(Date timestamp) {
        // setDataForPersist runs first so the timestamp is on the object before the row is
        // written.
        setDataForPersist(timestamp);
        persist();
    }

    @Override
    public void refresh() {
        PrinterTableWelroRia.refresh(this);
    }

    /**
     * List.remove drops only the first match, so the loop repeats until every copy of the mode is
     * gone. The other remove methods drop one occurrence.
     */
    public void removeSupportedMode(@NonNull Mode mode) {
        while (supportedModes.contains(mode.name())) {
            supportedModes.remove(mode.name());
        }
    }

    public void removeSupportedPlaceType(@NonNull PlaceType placeType) {
        supportedPlaces.remove(placeType.name());
    }

    /**
     * roomId is a String, so this calls remove(Object) and drops the first equal id.
     */
    public void removeSupportedRoom(@NonNull String roomId) {
        selectedRooms.remove(roomId);
    }

    public void removeSupportedTarget(@NonNull Target target) {
        supportedTargets.remove(target.name());
    }

    public void setAdminId(UUID adminId) {
        this.adminId = adminId;
    }

    public void setCheckedAt(Date checkedAt) {
        this.checkedAt = checkedAt;
    }

    public void setCheckedBy(User checkedBy) {
        this.checkedBy = checkedBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setDeletedBy(User deletedBy) {
        this.deletedBy = deletedBy;
    }

    public void setDevice(String device) {
        this.deviceIP = device;
    }

    public void setOrganizationId(UUID organizationId) {
        this.organizationId = organizationId;
    }

    public void setObderaCredentials(String obderaCredentials) {
        this.obderaCredentials = obderaCredentials;
    }

    public void setPrinter(UUID printer) {
        this.printer = printer;
    }

    public void setPrinterName(String name) {
        printerName = name;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public void setReceiptNumberReset(int number) {
        receiptNumberReset = number;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A null input counts as "[]". Entries are merged into the existing list without clearing it.
     * For example, a list of [bar] given ["bar","pizza"] becomes [bar, pizza]. To replace the
     * list, call clearPlaceTypes first. If the text is not a JSON array, the error is logged, the
     * raw string is still stored and the list is unchanged.
     */
    public void setSelectedPlacesJSON(String placesJSON) {
        if (placesJSON == null) placesJSON = "[]";

        selectedPlacesJSON = placesJSON;
        try {
            JSONArray array = new JSONArray(selectedPlacesJSON);
            for (int i = 0; i < array.length(); i++) {
                String placeType = array.getString(i);
                if (!supportedPlaces.contains(placeType)) {
                    supportedPlaces.add(placeType);
                }
            }
        } catch (JSONException e) {
            Log.e(Printer.class.getName(), e.toString(), e);
        }
    }

    /**
     * Works like the places setter: null counts as "[]", new ids are added to existing ones, and
     * malformed JSON is logged without changing the list.
     */
    public void setSelectedRoomJSON(String roomsJSON) {
        if (roomsJSON == null) roomsJSON = "[]";

        selectedRoomJSON = roomsJSON;
        try {
            JSONArray array = new JSONArray(selectedRoomJSON);
            for (int i = 0; i < array.length(); i++) {
                String roomId = array.getString(i);
                if (!selectedRooms.contains(roomId)) {
                    selectedRooms.add(roomId);
                }
            }
        } catch (JSONException e) {
            Log.e(Printer.class.getName(), e.toString(), e);
        }
    }

    /**
     * Entries are not checked against Target, so an unknown name stored here makes
     * getSupportedTargets throw later. Call clearTargets first to replace rather than merge.
     */
    public void setSelectedTargetJSON(String targetJSONStr) {
        if (targetJSONStr == null) targetJSONStr = "[]";

        selectedTargetJSON = targetJSONStr;

        try {
            JSONArray targetJSONArray = new JSONArray(selectedTargetJSON);
            for (int i = 0; i < targetJSONArray.length(); i++) {
                String target = targetJSONArray.getString(i);
                if (!supportedTargets.contains(target)) {
                    supportedTargets.add(target);
                }
            }
        } catch (JSONException e) {
            Log.e(Printer.class.getName(), e.toString(), e);
        }
    }

    /**
     * Merges mode names without checking them against Mode, so supportsMode reports false for an
     * unknown name while getSupportedModes throws on it. There is no clear method for modes;
     * removeSupportedMode drops them one at a time.
     */
    public void setSupportedModeJSON(String modeJSONStr) {

        if (modeJSONStr == null) modeJSONStr = "[]";

        supportedModeJSON = modeJSONStr;

        try {
            JSONArray modesJSONArray = new JSONArray(supportedModeJSON);
            for (int i = 0; i < modesJSONArray.length(); i++) {
                String mode = modesJSONArray.getString(i);
                if (!supportedModes.contains(mode)) {
                    supportedModes.add(mode);
                }
            }
        } catch (JSONException e) {
            Log.e(Printer.class.getName(), e.toString(), e);
        }
    }

    public void setUncheckedAt(Date uncheckedAt) {
        this.uncheckedAt = uncheckedAt;
    }

    public void setUncheckedBy(User uncheckedBy) {
        this.uncheckedBy = uncheckedBy;
    }

    public void setWidth(PaperWidth width) {
        this.width = width;
    }

    /**
     * A null mode gives false instead of an exception; the place and target checks below follow
     * the same rule.
     */
    public boolean supportsMode(Mode mode) {
        return mode != null && supportedModes.contains(mode.name());
    }

    public boolean supportsPlaceType(PlaceType placeType) {
        return placeType != null && supportedPlaces.contains(placeType.name());
    }

    public boolean supportsTarget(Target target) {
        return target != null && supportedTargets.contains(target.name());
    }

    @Override
    @NonNull
    public String toString() {
        // Gson skips transient fields, so the JSON column strings and deviceIP never appear in
        // this output. The lists and all other fields do.
        return new Gson().toJson(this);
    }

    /**
     * Maps paper width to a canvas. Non-STAR printers and STAR printers that
     * StarRasterAbstractCommand.isPax accepts map one to one. Other STAR printers shift up one
     * size: small gives Medium, and medium or large give Large. A null width throws
     * NullPointerException at the first switch.
     */
    public PrintingCanvas translateWidth() {
        if (protocol != Protocol.STAR)
            switch (width) {
                case small:
                    return PrintingCanvas.Small;
                case medium:
                    return PrintingCanvas.Medium;
                case large:
                    return PrintingCanvas.Large;
            }


        if (StarRasterAbstractCommand.isPax(this))
            switch (width) {
                case small:
                    return PrintingCanvas.Small;
                case medium:
                    return PrintingCanvas.Medium;
                case large:
                    return PrintingCanvas.Large;
            }


        switch (width) {
            case small:
                return PrintingCanvas.Medium;

            case medium:
            case large:
                return PrintingCanvas.Large;
        }
        // A switch over an enum with no default branch still needs a trailing return to compile.
        return null;
    }

    @Override
    public void update(WelroRiaUpdateBuilder updateBuilder) {
        // Like persist, this logs a SQLException without passing it on.
        try {
            PrinterTableWelroRia.update(updateBuilder, this);
        } catch (SQLException e) {
            Log.e(Printer.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * The write order must mirror the Parcel constructor exactly. id, organizationId,
     * connectionType and protocol are dereferenced, so each must be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id.toString());
        dest.writeString(organizationId.toString());
        dest.writeString(connectionType.name());
        dest.writeString(protocol.name());
        dest.writeString(printerName);
        dest.writeString(deviceName);
        dest.writeInt(vendorId);
        dest.writeInt(productId);
        dest.writeInt(receiptNumberReset);
        dest.writeString(deviceSerialNumber);
        dest.writeString(deviceAddress);
        dest.writeString(terminalShortId);
        // A null time is written as 0, which the reader turns into the epoch, not null.
        dest.writeLong(lastTimeSeenAt == null ? 0 : lastTimeSeenAt.getTime());
        dest.writeByte((byte) (selected ? 1 : 0));
        // A null width is written as small, so every parcelled printer comes back with a width.
        dest.writeString(width == null ? PaperWidth.small.toString() : width.name());

        // Each list is deduplicated before writing, so the count matches the strings that follow.
        // Targets are deduplicated here even though getSelectedTargetJSON keeps repeats.
        LinkedHashSet<String> uniqueSupportedSet = new LinkedHashSet<>(supportedModes);
        dest.writeInt(uniqueSupportedSet.size());
        for (String mode : uniqueSupportedSet) {
            dest.writeString(mode);
        }

        uniqueSupportedSet = new LinkedHashSet<>(selectedRooms);
        dest.writeInt(uniqueSupportedSet.size());
        for (String roomId : uniqueSupportedSet) {
            dest.writeString(roomId);
        }

        uniqueSupportedSet = new LinkedHashSet<>(supportedPlaces);
        dest.writeInt(uniqueSupportedSet.size());
        for (String placeType : uniqueSupportedSet) {
            dest.writeString(placeType);
        }

        uniqueSupportedSet = new LinkedHashSet<>(supportedTargets);
        dest.writeInt(uniqueSupportedSet.size());
        for (String target : uniqueSupportedSet) {
            dest.writeString(target);
        }
    }

    @Override
    public int compareTo(@NonNull Printer another) {
        // Orders by terminal short id as String.compareTo does, and throws NullPointerException
        // when either id is null.
        return this.getTerminalShortId().compareTo(another.getTerminalShortId());
    }

    /**
     * Each constant passes itself back through getEnum to satisfy ProtocolListener.
     */
    public enum Protocol implements ProtocolListener {
        POSNET_ONLINE, POSNET, NOVITUS, NOVITUS_ONLINE, ESCPOS, THERMAL, PEGAS, STAR, FLINK, POSNET_P, ASPA, EXORIGO, OBDERA, POSCONNECT;

        /**
         * Builds a new array on every call, so callers may change it freely. It lists all fourteen
         * constants in declaration order.
         */
        public static Protocol[] getAllProtocols() {
            return new Protocol[]{POSNET_ONLINE, POSNET, NOVITUS, NOVITUS_ONLINE, ESCPOS, THERMAL, PEGAS, STAR, FLINK, POSNET_P, ASPA, EXORIGO, OBDERA, POSCONNECT};
        }

        /**
         * POSNET variants share 6666, and ESCPOS and STAR share 9100. PEGAS and POSCONNECT have no
         * case and get -1, so callers must treat -1 as no known port.
         */
        public int getNetworkPort() {
            switch (this) {
                case POSNET:
                case POSNET_ONLINE:
                case POSNET_P:
                    return 6666;

                case NOVITUS:
                case NOVITUS_ONLINE:
                    return 6001;

                case EXORIGO:
                    return 6090;

                case ESCPOS:
                case STAR:
                    return 9100;

                case THERMAL:
                    return 50001;

                case FLINK:
                    return 5530;

                case ASPA:
                    return 8111;
                case OBDERA:
                    return 5004;

            }
            return -1;
        }

        /**
         * Counts every protocol fiscal except ESCPOS, STAR and POSNET_P, so FLINK, ASPA and
         * POSCONNECT are fiscal here but not in Printer.isFiscal.
         */
        public boolean isFiscal() {
            return (this != ESCPOS && this != STAR && this != Protocol.POSNET_P);
        }

        /**
         * Lists eight of the protocols that the enum's isFiscal accepts. PEGAS, OBDERA and
         * POSCONNECT are left out.
         */
        public boolean isSupportedNotFiscal() {
            return this == Protocol.POSNET ||
                    this == Protocol.NOVITUS ||
                    this == Protocol.NOVITUS_ONLINE ||
                    this == Protocol.THERMAL ||
                    this == Protocol.FLINK ||
                    this == Protocol.ASPA ||
                    this == Protocol.EXORIGO ||
                    this == Protocol.POSNET_ONLINE;
        }

        @Override
        public Serializable getEnum() {
            return this;
        }
    }

    /**
     * Used by translateWidth to choose a canvas, and also supplies a line length of its own.
     */
    public enum PaperWidth {
        small, medium, large;

        /**
         * Returns a new array on each call with the three widths from narrowest to widest.
         */
        public static PaperWidth[] getAllPaperWidths() {
            return new PaperWidth[]{small, medium, large};
        }

        /**
         * small and the default branch share 32, medium gives 40 and large gives 60.
         */
        public int getLineLength() {
            switch (this) {
                case small:
                default:
                    return 32;
                case medium:
                    return 40;
                case large:
                    return 60;
            }
        }
    }
}
