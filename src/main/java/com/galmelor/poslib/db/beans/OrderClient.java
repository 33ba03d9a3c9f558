/*
 * Holds the name, address, tax and contact identifiers, car details and coordinates of one party
 * tied to an order. Its kind is given by OrderClientType, with optional links to a client, a
 * loyalty card and a user. The copy constructor clones such a record onto another order under a
 * new id. The has* predicates drive the string builders: getFullStreet assembles street, building,
 * apartment and floor, and getAddressInOneLine, getStreetAndCity and the sanitized getters build
 * on it. Storage, JSON and sync rows go through the generated OrderClientTableWelroRia, and
 * persist does nothing until an order is set.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.R;
import com.galmelor.poslib.interfaces.CheckBeanInterface;
import com.galmelor.poslib.interfaces.CheckBeanOrderDependencyInterface;
import com.galmelor.poslib.interfaces.ClientsBasicInterface;
import com.galmelor.poslib.interfaces.OnSendingOrderListener;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.OrderClientTableWelroRia;

/**
 * Bean stored in the "order_clients" table. It is a per-order snapshot of client, recipient,
 * invoice or delivery data, persisted through the generated OrderClientTableWelroRia.
 */
@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "order_clients" )
public class OrderClient extends PushableAbstractBean implements ClientsBasicInterface, WelroRiaInterface, OnSendingOrderListener, CheckBeanInterface, CheckBeanOrderDependencyInterface {

    /**
     * Selects the role of this record; isCar only reports car data for the client role.
     */
    public OrderClientType type;
    public Client client;
    public Order order;
    public LoyaltyCard card;
    public User user;

    public String name;

    public String street;

    public String apartamentNumber;

    public String floorNumber;

    public String buildingNumber;

    public String city;

    public String postCode;

    public String postOffice;

    public String nip;

    public String phone;

    public String regonNumber;

    public String krsNumber;

    public String email;

    public String accountNumber;

    public String note;

    public double distance;

    public boolean deliverySettlement;

    /**
     * Boxed, so a record can carry no coordinates at all. The copy constructor copies them, but
     * getLocation does not read them.
     */
    public Double latitude;

    public Double longitude;

    public String carName;

    public String carNumber;

    public OrderClient() {
        super();
    }

    public OrderClient(UUID id) {
        super();
        this.id = id;
    }

    /**
     * Copies every field from orderClient, but gives the copy a new random id, fresh creation and
     * update times and the order o. Client, card and user are assigned by reference, so changes to
     * those objects show through both records.
     */
    public OrderClient(OrderClient orderClient, Order o) {
        super(orderClient);
        this.id = UUID.randomUUID();
        this.createdAt = PBLDateUtils.getDate();
        this.updatedAt = PBLDateUtils.getDate();
        this.active = orderClient.isActive();
        this.type = orderClient.getType();
        this.name = orderClient.getName();
        this.street = orderClient.getStreet();
        this.apartamentNumber = orderClient.getApartamentNumber();
        this.floorNumber = orderClient.getFloorNumber();
        this.buildingNumber = orderClient.getBuildingNumber();
        this.city = orderClient.getCity();
        this.postCode = orderClient.getPostCode();
        this.postOffice = orderClient.getPostOffice();
        this.nip = orderClient.getNip();
        this.phone = orderClient.getPhone();
        this.regonNumber = orderClient.getRegonNumber();
        this.krsNumber = orderClient.getKrsNumber();
        this.email = orderClient.getEmail();
        this.accountNumber = orderClient.getAccountNumber();
        this.note = orderClient.getNote();
        this.distance = orderClient.getDistance();
        this.deliverySettlement = orderClient.isDeliverySettlement();
        this.client = orderClient.getClient();
        this.order = o;
        this.card = orderClient.getCard();
        this.latitude = orderClient.getLatitude();
        this.longitude = orderClient.getLongitude();
        this.carName = orderClient.getCarName();
        this.carNumber = orderClient.getCarNumber();
        this.user = orderClient.getUser();
    }

    /**
     * Parses each element in order with the shared date format; a malformed element throws and the
     * whole collection is abandoned.
     */
    public static List<OrderClient> parseBeanCollection(JSONArray parsedObjects) throws Exception {
        List<OrderClient> list = new LinkedList<>();
        for (int i = 0; i < parsedObjects.length(); i++)
            list.add(OrderClientTableWelroRia.parseBean(parsedObjects.getJSONObject(i),getDateFormat()));
        return list;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * Returns null when there is no street part at all, so a postcode and city alone are never
     * printed here. Example: street "Main", building "5", apartment "2", postcode "00-001" and
     * city " Town " give "Main 5/2, 00-001 Town". The postcode is appended untrimmed, while the
     * city is trimmed.
     */
    public String getAddressInOneLine() {
        StringBuilder addressToPrint = new StringBuilder();
        if(!hasFullStreet()) {
            return null;
        }
        addressToPrint.append(getFullStreet());

        if(hasPostalCode()){
            addressToPrint.append(", ").append(getPostCode());
        }

        if(hasCity()){
            addressToPrint.append(" ").append(city.trim());
        }
        return addressToPrint.toString();
    }

    @Override
    public String getApartamentNumber() {
        return apartamentNumber;
    }

    @Override
    public String getBuildingNumber() {
        return buildingNumber;
    }

    /**
     * Joins name and number with a space when both are present. For example, "Focus" and "AB123"
     * give "Focus AB123", a number alone gives "AB123", and neither gives an empty string, not
     * null.
     */
    @Override
    public String getCar() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(this.carName)) {
            builder.append(carName);
            if (!TextUtils.isEmpty(this.carNumber)) {
                builder.append(" ").append(this.carNumber);
            }
        } else if (!TextUtils.isEmpty(this.carNumber)) {
            builder.append(carNumber);
        }
        return builder.toString();
    }

    @Override
    public String getCarName() {
        return carName;
    }

    @Override
    public String getCarNumber() {
        return carNumber;
    }

    public LoyaltyCard getCard() {
        return card;
    }

    @Override
    public String getCity() {
        return city;
    }

    public Client getClient() {
        return client;
    }

    public double getDistance() {
        return distance;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getFloorNumber() {
        return floorNumber;
    }

    /**
     * The street is trimmed and followed by a space, then building and apartment are joined by a
     * slash (or whichever one exists is used), then the floor is added in parentheses. Example: "
     * Main ", "5", "2", "3" give "Main 5/2 (3)". With only a street the result keeps a trailing
     * space, and with nothing set it is an empty string, which hasFullStreet treats as absent.
     */
    @Override
    public String getFullStreet() {
        StringBuilder street = new StringBuilder();

        if (hasStreet())
            street.append(getStreet().trim()).append(" ");

        if (hasBuilding() && hasApartment())
            street.append(buildingNumber.trim()).append("/").append(apartamentNumber.trim());
        else if (hasBuilding())
            street.append(buildingNumber.trim());
        else if (hasApartment())
            street.append(apartamentNumber.trim());

        if (hasFloor())
            street.append(" ").append("(").append(floorNumber.trim()).append(")");

        return street.toString();
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return OrderClientTableWelroRia.getJSONObject(this,welroRiaDateInferface);
    }

    public String getKrsNumber() {
        return krsNumber;
    }

    @Override
    public Double getLatitude() {
        return latitude;
    }

    /**
     * Taken from the linked client, not from this record's latitude and longitude, so client must
     * be non-null.
     */
    @Override
    public Location getLocation() {
        return getClient().getLocation();
    }

    @Override
    public Double getLongitude() {
        return longitude;
    }

    /**
     * Identifies the record by its client's id when linked to a client, so records for the same
     * client share one major id; otherwise falls back to this record's own id.
     */
    @Override
    public UUID getMajorId() {
        if (client != null)
            return client.getId();
        else
            return getId();
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the first present value in the order name, email, street, note, phone, nip, city,
     * and the localized empty-data string when none is set. Values are returned untrimmed, and for
     * name, note, phone and nip a whitespace-only value counts as present and is returned as is.
     */
    public String getNameOrEmailOrStreetOrNoteOrPhoneOrCity(Context context) {
        if (hasName()) {
            return name;
        }

        if (hasEmail()) {
            return email;
        }

        if (hasStreet()) {
            return street;
        }

        if (hasNote()) {
            return note;
        }

        if (hasPhone()) {
            return phone;
        }

        if (hasNip()) {
            return nip;
        }

        if (hasCity()) {
            return city;
        }

        return context.getString(R.string.clients_data_empty);
    }

    @Override
    public String getNip() {
        return nip;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public AbstractBean getOldAbstractBean(String where){
        // Fetches at most one matching row and returns null when none matches.
        List<OrderClient> orderClients = OrderClientTableWelroRia.getOldBean(where, null, 1, 0);
        if (orderClients.isEmpty())
            return null;
        return orderClients.get(0);
    }

    @WelroRiaLazyMethod(values = {"id", "updated_at", "sync_order_column", "is_synced", "active"})
    public void getOldBean() {}

    @Override
    public Order getOrder() {
        return order;
    }

    /**
     * Null while the record is not tied to an order.
     */
    @Override
    public UUID getOrderId() {
        if (order != null)
            return order.getId();
        else
            return null;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getPostCode() {
        return postCode;
    }

    @Override
    public String getPostOffice() {
        return postOffice;
    }

    /**
     * Returns null: these records push no related rows.
     */
    @Override
    public JSONArray getPushableRelations() {
        return null;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return OrderClientTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    public String getRegonNumber() {
        return regonNumber;
    }

    /**
     * Each sanitized getter passes the raw or composed value through
     * PBLStringUtils.sanitizeFiscalWithCyrillic; a null field is passed to it as is.
     */
    public String getSanitizedCity() {
        return PBLStringUtils.sanitizeFiscalWithCyrillic(city);
    }

    public String getSanitizedFullStreet() {
        return PBLStringUtils.sanitizeFiscalWithCyrillic(getFullStreet());
    }

    public String getSanitizedName() {
        return PBLStringUtils.sanitizeFiscalWithCyrillic(name);
    }

    public String getSanitizedNip() {
        return PBLStringUtils.sanitizeFiscalWithCyrillic(nip);
    }

    public String getSanitizedPostCode() {
        return PBLStringUtils.sanitizeFiscalWithCyrillic(postCode);
    }

    public String getSanitizedStreetAndCity() {
        return PBLStringUtils.sanitizeFiscalWithCyrillic(getStreetAndCity());
    }

    @Override
    public String getStreet() {
        return street;
    }

    /**
     * Joins the full street and the trimmed city with ", " only when both exist. For example,
     * "Main 5" and "Town" give "Main 5, Town", and a record with neither returns null rather than
     * an empty string.
     */
    public String getStreetAndCity() {
        StringBuilder streetAndCity = new StringBuilder();

        if (hasFullStreet()) {
            streetAndCity.append(getFullStreet());
        }

        if (hasCity()) {
            if(streetAndCity.length() > 0){
                streetAndCity.append(", ");
            }
            streetAndCity.append(getCity().trim());
        }

        if (streetAndCity.toString().isEmpty()) {
            return null;
        } else {
            return streetAndCity.toString();
        }
    }

    public OrderClientType getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    /**
     * These address predicates trim before checking the length, so whitespace-only values count as
     * absent.
     */
    public boolean hasApartment() {
        return apartamentNumber != null && apartamentNumber.trim().length() > 0;
    }

    @Override
    public boolean hasBuilding() {
        return buildingNumber != null && buildingNumber.trim().length() > 0;
    }

    @Override
    public boolean hasCity() {
        return city != null && city.trim().length() > 0;
    }

    @Override
    public boolean hasEmail() {
        return email != null && email.trim().length() > 0;
    }

    /**
     * Unlike the trimmed address predicates, the floor, name, nip, note and phone checks do not
     * trim, so a value made only of spaces counts as present.
     */
    public boolean hasFloor() {
        return floorNumber != null && floorNumber.length() > 0;
    }

    /**
     * Builds the full street on every call just to test it for emptiness.
     */
    @Override
    public boolean hasFullStreet() {
        return !TextUtils.isEmpty(getFullStreet());
    }

    @Override
    public boolean hasName() {
        return name != null && name.length() > 0;
    }

    @Override
    public boolean hasNip() {
        return nip != null && nip.length() > 0;
    }

    @Override
    public boolean hasNote() {
        return note != null && note.length() > 0;
    }

    @Override
    public boolean hasPhone() {
        return phone != null && phone.length() > 0;
    }

    @Override
    public boolean hasPostalCode() {
        return postCode != null && postCode.trim().length() > 0;
    }

    /**
     * True when the sanitized full street is non-null and non-empty; this can differ from
     * hasFullStreet if sanitizing removes every character.
     */
    public boolean hasSanitizedFullStreet() {
        return getSanitizedFullStreet() != null && getSanitizedFullStreet().length() > 0;
    }

    @Override
    public boolean hasStreet() {
        // TextUtils.isEmpty covers null and the empty string, and the trim check then rejects
        // whitespace-only streets.
        return !TextUtils.isEmpty(street) && street.trim().length() > 0;
    }

    /**
     * Only client-type records can be cars; any other type returns false even when a car name or
     * number is filled in.
     */
    public boolean isCar() {
        if (this.type == OrderClientType.client)
            return !TextUtils.isEmpty(getCarName()) || !TextUtils.isEmpty(getCarNumber());

        return false;
    }

    public boolean isDeliverySettlement() {
        return deliverySettlement;
    }

    public boolean isLoyaltyCard() {
        return card != null;
    }

    @Override
    public void persist() {
        // Records without an order are skipped without any error, so setOrder must be called
        // before persisting. SQL errors are logged and swallowed.
        if( getOrder() == null ) {
            return;
        }
        try {
            OrderClientTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(OrderClient.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void persistWithTime(Date time) {
        // setDataForPersist must run before persist so that the write includes the data it sets.
        setDataForPersist(time);
        persist();
    }

    @Override
    public void refresh() {
        OrderClientTableWelroRia.refresh(this);
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setApartamentNumber(String apartamentNumber) {
        this.apartamentNumber = apartamentNumber;
    }

    public void setBuildingNumber(String buildingNumber) {
        this.buildingNumber = buildingNumber;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public void setCard(LoyaltyCard card) {
        this.card = card;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void setDeliverySettlement(boolean deliverySettlement) {
        this.deliverySettlement = deliverySettlement;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    public void setKrsNumber(String krsNumber) {
        this.krsNumber = krsNumber;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNip(String nip) {
        this.nip = nip;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setPostOffice(String postOffice) {
        this.postOffice = postOffice;
    }

    public void setRegonNumber(String regonNumber) {
        this.regonNumber = regonNumber;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setType(OrderClientType type) {
        this.type = type;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        // SQL errors from the update are logged and swallowed, as in persist.
        try {
            OrderClientTableWelroRia.update(welroRiaUpdateBuilder, this);
        } catch (SQLException e) {
            Log.e(OrderClient.class.getSimpleName(), e.toString(), e);
        }
    }

    public enum OrderClientType {
        client, recipient, invoice, catering, takeout, in_restaurant, reservation, preorder, short_recipient;

        /**
         * Lists the same nine constants as values(), in declaration order; a new constant must be
         * added here too.
         */
        public static OrderClientType[] getAll() {
            return new OrderClientType[] { client, recipient, invoice, catering, takeout, in_restaurant, reservation, preorder, short_recipient };
        }
    }

}
