/*
 * Holds one row of the clients table: name, contact and address strings, identifiers, coordinates,
 * car details, an availability window, and links to a user, discount, group and location. The hasX
 * presence checks drive the display helpers, which pick or join whichever fields are filled in.
 * Three isBetterDiscount overloads and isSameDiscount decide how the client's own discount stands
 * against an order's or a cart's global discount. Storage, refresh and JSON conversion are
 * delegated to ClientTableWelroRia. persist and update log SQL errors instead of throwing them, so
 * callers get no failure signal.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.R;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.interfaces.CheckBeanInterface;
import com.galmelor.poslib.interfaces.ClientsBasicInterface;
import com.galmelor.poslib.utils.AvailabilityUtils;
import com.galmelor.poslib.utils.ClientDeposit;
import com.galmelor.poslib.utils.PBLEmenuUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.Date;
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
import org.welroria.generated.ClientTableWelroRia;

/**
 * The annotation maps this bean to the clients table and names PushableAbstractBean as the mapping
 * superclass, which matches the extends clause.
 */
@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "clients")
public class Client extends PushableAbstractBean implements ClientsBasicInterface, WelroRiaInterface, CheckBeanInterface {

    public String name;

    public String nip;

    public String street;

    public String apartamentNumber;

    public String buildingNumber;

    public String floorNumber;

    public String email;

    public String city;

    public String phone;

    public String postCode;

    public String postOffice;

    public String krsNumber;

    public String regonNumber;

    public String note;

    public String accountNumber;

    /**
     * setLatitude rounds this value to six decimals, but assigning the public field directly skips
     * that rounding, and the same holds for longitude.
     */
    public Double latitude;

    public Double longitude;

    /**
     * This field is nullable, and getRotation reads null as 0.
     */
    public Double rotation;

    public String payload;

    public String updatedBy;

    public boolean blocked;

    public String carName;

    public String carNumber;

    public Date availableStartsAt;

    public Date availableEndsAt;

    public User user;

    public Discount discount;

    public ClientGroup clientGroup;

    public Location location;

    public User deletedByUser;

    public List<ClientDeposit> deposits;

    /**
     * This is a primitive field, so it stays 0 until setDistance is called.
     */
    public double distance;

    /**
     * Only the inherited id is set here, so every other field stays null, false or 0 until it is
     * assigned or refreshed.
     */
    public Client(UUID id) {
        this.id = id;
    }

    public Client() {

    }

    public User getDeletedByUser() {
        return deletedByUser;
    }

    public void setDeletedByUser(User deletedBy) {
        this.deletedByUser = deletedBy;
    }

    public ClientGroup getClientGroup() {
        return clientGroup;
    }

    public void setClientGroup(ClientGroup clientGroup) {
        this.clientGroup = clientGroup;
    }

    public List<ClientDeposit> getDeposits() {
        return deposits;
    }

    public void setDeposits(List<ClientDeposit> deposits) {
        this.deposits = deposits;
    }

    /**
     * Returns true when getSource() matches any one of the fourteen Source values below. Any other
     * value, including null, gives false, so a new online channel must be added to this chain to
     * count.
     */
    public boolean isOnlineSource() {
        return getSource() == Source.direct
                || getSource() == Source.upmenu
                || getSource() == Source.delivery
                || getSource() == Source.restaumatic
                || getSource() == Source.deployed
                || getSource() == Source.direct_web
                || getSource() == Source.ubereats
                || getSource() == Source.glovo
                || getSource() == Source.takeaway
                || getSource() == Source.restimo
                || getSource() == Source.wolt
                || getSource() == Source.bolt
                || getSource() == Source.test
                || getSource() == Source.order_processing;
    }

    @WelroRiaLazyMethod(values = {"id", "updated_at", "sync_order_column", "is_synced", "active"})
    public void getOldBean() {

    }

    @Override
    public JSONArray getPushableRelations() {
        return null;
    }

    public boolean isFromOrderProcessing() {
        // True only for the order-processing source when a payload is present.
        return source == Source.order_processing && payload != null;
    }

    @Override
    public UUID getMajorId() {
        return getId();
    }


    /**
     * Returns the first filled field, trimmed, in the order name, email, street, note, phone, nip,
     * city. When none is filled it falls back to the clients_data_empty string resource. hasName
     * does not trim, so a name of three spaces is picked and comes back as an empty string.
     */
    public String getNameOrEmailOrStreetOrNoteOrPhoneOrCity(Context context) {
        if (hasName()) {
            return this.name.trim();
        } else if (hasEmail()) {
            return this.email.trim();
        } else if (hasStreet()) {
            return this.street.trim();
        } else if (hasNote()) {
            return this.note.trim();
        } else if (hasPhone()) {
            return this.phone.trim();
        } else if (hasNip()) {
            return this.nip.trim();
        } else if (hasCity()) {
            return city.trim();
        }
        return context.getString(R.string.clients_data_empty);
    }

    /**
     * Passes name through PBLStringUtils.sanitizeFiscalWithCyrillic, and getSanitizedCity does the
     * same for city.
     */
    public String getSanitizedName() {
        return PBLStringUtils.sanitizeFiscalWithCyrillic(name);
    }

    public String getSanitizedCity() {
        return PBLStringUtils.sanitizeFiscalWithCyrillic(city);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String getNip() {
        return nip;
    }

    public void setNip(String nip) {
        this.nip = nip;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Joins street and phone with ", " only when both exist. For example, street Oak and phone 123
     * give "Oak, 123", and phone alone gives "123".
     */
    public String getStreetAndPhone() {
        StringBuilder builder = new StringBuilder();

        if (hasStreet()) {
            builder.append(getStreet());
        }
        if (hasPhone()) {
            if (hasStreet()) {
                builder.append(", ");
            }
            builder.append(getPhone());
        }

        // When neither part is present the result is null rather than an empty string, so callers
        // must check for null.
        if (builder.toString().isEmpty()) {
            return null;
        }
        return builder.toString();
    }

    /**
     * Returns null unless hasStreet is true, and otherwise appends postcode and city to
     * getFullStreet. For example, Oak, building 5 and postcode 00-001 give "Oak 5 , 00-001"
     * because the full street keeps its trailing space.
     */
    public String getAddressInOneLine(Context context) {
        final StringBuilder builder = new StringBuilder();
        if (!hasStreet()) {
            return null;
        } else {
            builder.append(getFullStreet());
            if (hasPostalCode()) {
                builder.append(", ");
                builder.append(getPostCode());
            }
            // Only null is checked here, so an empty city still adds a trailing space.
            if (city != null) {
                builder.append(" ");
                builder.append(city);
            }
        }
        return builder.toString();
    }


    @Override
    public String getPostOffice() {
        return postOffice;
    }

    public void setPostOffice(String postOffice) {
        this.postOffice = postOffice;
    }

    /**
     * Each presence check treats null or zero length as missing. Only hasStreet and hasFloor trim
     * first, so a value of spaces counts as present in the other checks.
     */
    @Override
    public boolean hasName() {
        return name != null && name.length() > 0;
    }

    public boolean hasBuilding() {
        return buildingNumber != null && buildingNumber.length() > 0;
    }

    public boolean hasFloor() {
        return floorNumber != null && floorNumber.trim().length() > 0;
    }

    public boolean hasApartment() {
        return apartamentNumber != null && apartamentNumber.length() > 0;
    }

    @Override
    public boolean hasStreet() {
        return street != null && street.trim().length() > 0;
    }

    @Override
    public String getStreet() {
        return street;
    }

    @Override
    public boolean hasCity() {
        return city != null && city.length() > 0;
    }

    @Override
    public boolean hasPhone() {
        return phone != null && phone.length() > 0;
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
    public boolean hasEmail() {
        return email != null && email.length() > 0;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String getBuildingNumber() {
        return buildingNumber;
    }

    public void setBuildingNumber(String buildingNumber) {
        this.buildingNumber = buildingNumber;
    }

    @Override
    public String getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    @Override
    public String getApartamentNumber() {
        return apartamentNumber;
    }

    public void setApartamentNumber(String apartamentNumber) {
        this.apartamentNumber = apartamentNumber;
    }

    @Override
    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getKrsNumber() {
        return krsNumber;
    }

    public void setKrsNumber(String krsNumber) {
        this.krsNumber = krsNumber;
    }

    @Override
    public Double getLongitude() {
        return longitude;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    @Override
    public boolean hasPostalCode() {
        return postCode != null && postCode.length() > 0;
    }

    public String getRegonNumber() {
        return regonNumber;
    }

    public void setRegonNumber(String regonNumber) {
        this.regonNumber = regonNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    @Override
    public Double getLatitude() {
        return latitude;
    }

    /**
     * Rounds half-up to six places through the decimal string form, so 52.1234565 becomes
     * 52.123457, and null stays null.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude == null ? null : BigDecimal.valueOf(latitude).setScale(6, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Uses the same six-decimal half-up rounding as setLatitude.
     */
    public void setLongitude(Double longitude) {
        this.longitude = longitude == null ? null : BigDecimal.valueOf(longitude).setScale(6, RoundingMode.HALF_UP).doubleValue();
    }

    public double getRotation() {
        return rotation == null ? 0 : rotation;
    }

    public void setRotation(Double rotation) {
        this.rotation = rotation;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Discount getDiscount() {
        return discount;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    /**
     * Appends the street, then building and apartment joined by a slash (or whichever of them
     * exists), then the floor in parentheses. Street Oak, building 5, apartment 2 and floor 3 give
     * "Oak 5/2 (3)". Without the floor the result is "Oak 5/2 " with a trailing space, and with
     * nothing filled it is the empty string.
     */
    @Override
    public String getFullStreet() {
        String s = "";
        if (hasStreet()) {
            s += street + " ";
        }
        if (hasBuilding() && hasApartment()) {
            s += buildingNumber + "/" + apartamentNumber + " ";
        } else if (hasBuilding()) {
            s += buildingNumber + " ";
        } else if (hasApartment()) {
            s += apartamentNumber + " ";
        }

        if (hasFloor()) {
            s += "(" + floorNumber + ")";
        }
        return s;
    }

    /**
     * Returns true only when the client's discount is active, available and available now. It must
     * also either face an order with no active global discount, or yield a strictly larger global
     * value from CalcHelper than order.getDiscountGlobal(). A client without a discount always
     * gives false.
     */
    public boolean isBetterDiscount(Order order) {
        if (discount == null) {
            return false;
        }
        // Refreshes the linked discount before the checks below read its state.
        discount.refresh();
        return discount.isActive() && discount.isAvailable() && AvailabilityUtils.isAvailableNow(discount)
                && (order.getActiveGlobalDiscount() == null
                || CalcHelper.getGlobalDiscountValue(order, discount) > order.getDiscountGlobal());
    }

    /**
     * The parameter shadows the field, hence this.discount. When the order has an active global
     * discount, the client's discount wins only if its CalcHelper value for this order is strictly
     * greater than the given discount's value, so a tie keeps the existing one.
     */
    public boolean isBetterDiscount(Order order, AppliedDiscount discount) {
        if (this.discount == null) {
            return false;
        }
        this.discount.refresh();
        return this.discount.isActive() && this.discount.isAvailable() && AvailabilityUtils.isAvailableNow(this.discount)
                && (order.getActiveGlobalDiscount() == null
                || CalcHelper.getGlobalDiscountValue(order, this.discount) > CalcHelper.getGlobalDiscountValue(order, discount));
    }

    /**
     * Unlike the order overloads, this version does not test for a missing cart discount. Once the
     * client's discount passes the three checks, the PBLEmenuUtils values are compared, and the
     * result is true only if the client's value is strictly greater.
     */
    public boolean isBetterDiscount(Cart cart, CartDiscount discount) {
        if (this.discount == null) {
            return false;
        }
        this.discount.refresh();
        return this.discount.isActive() && this.discount.isAvailable() && AvailabilityUtils.isAvailableNow(this.discount)
                && PBLEmenuUtils.getGlobalDiscountValue(cart, this.discount) > PBLEmenuUtils.getGlobalDiscountValue(cart, discount);
    }

    /**
     * Returns true only when the client has a discount, the order has an active global discount,
     * and the discount behind it equals the client's.
     */
    public boolean isSameDiscount(Order order) {
        return discount != null
                && order.getActiveGlobalDiscount() != null
                && discount.equals(order.getActiveGlobalDiscount().getDiscount());
    }


    /**
     * Returns the first row that ClientTableWelroRia.getOldBean finds for oldBeanId, or null when
     * the list is empty.
     */
    @Override
    public AbstractBean getOldAbstractBean(String oldBeanId) {
        List<Client> oldBeans = ClientTableWelroRia.getOldBean(oldBeanId, null, 1, 0);
        if (oldBeans.isEmpty()) {
            return null;
        }
        return oldBeans.get(0);
    }

    @Override
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Compares eleven text fields: name, nip, phone, email, street, floor, apartment, building,
     * postcode, note and city. Each pair must be both null or equal under case-sensitive
     * String.equals with no trimming, so an empty string and null differ. Coordinates, car fields,
     * links and ids are not compared. client must not be null, because its getters are called
     * directly.
     */
    public boolean isTheSameClient(Client client) {
        if ((name != null && client.getName() != null && !client.getName().equals(name)) || (name == null && client.getName() != null) || name != null && client.getName() == null) {
            return false;
        }
        if ((nip != null && client.getNip() != null && !client.getNip().equals(nip)) || (nip == null && client.getNip() != null) || nip != null && client.getNip() == null) {
            return false;
        }
        if ((phone != null && client.getPhone() != null && !client.getPhone().equals(phone)) || (phone == null && client.getPhone() != null || phone != null && client.getPhone() == null)) {
            return false;
        }
        if ((email != null && client.getEmail() != null && !client.getEmail().equals(email)) || (email == null && client.getEmail() != null) || email != null && client.getEmail() == null) {
            return false;
        }
        if ((street != null && client.getStreet() != null && !client.getStreet().equals(street)) || (street == null && client.getStreet() != null) || street != null && client.getStreet() == null) {
            return false;
        }
        if ((floorNumber != null && client.getFloorNumber() != null && !client.getFloorNumber().equals(floorNumber)) || (floorNumber == null && client.getFloorNumber() != null) || floorNumber != null && client.getFloorNumber() == null) {
            return false;
        }
        if ((apartamentNumber != null && client.getApartamentNumber() != null && !client.getApartamentNumber().equals(apartamentNumber)) || (apartamentNumber == null && client.getApartamentNumber() != null) || apartamentNumber != null && client.getApartamentNumber() == null) {
            return false;
        }
        if ((buildingNumber != null && client.getBuildingNumber() != null && !client.getBuildingNumber().equals(buildingNumber)) || (buildingNumber == null && client.getBuildingNumber() != null) || buildingNumber != null && client.getBuildingNumber() == null) {
            return false;
        }
        if ((postCode != null && client.getPostCode() != null && !client.getPostCode().equals(postCode)) || (postCode == null && client.getPostCode() != null) || postCode != null && client.getPostCode() == null) {
            return false;
        }
        if ((note != null && client.getNote() != null && !client.getNote().equals(note)) || (note == null && client.getNote() != null) || note != null && client.getNote() == null) {
            return false;
        }
        if ((city != null && client.getCity() != null && !client.getCity().equals(city)) || (city == null && client.getCity() != null) || city != null && client.getCity() == null) {
            return false;
        }
        return true;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return ClientTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return ClientTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    @Override
    public Order getOrder() {
        return null;
    }

    @Override
    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    @Override
    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public Date getAvailableStartsAt() {
        return availableStartsAt;
    }

    public void setAvailableStartsAt(Date availableStartsAt) {
        this.availableStartsAt = availableStartsAt;
    }

    public Date getAvailableEndsAt() {
        return availableEndsAt;
    }

    public void setAvailableEndsAt(Date availableEndsAt) {
        this.availableEndsAt = availableEndsAt;
    }

    /**
     * A SQLException is logged under this class's simple name and swallowed, so a failed write
     * looks like success to the caller.
     */
    @Override
    public void persist() {
        try {
            ClientTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(Client.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * setDataForPersist(date) runs before the write so whatever it sets is included in the stored
     * row. Swapping the two calls would store the row without it.
     */
    @Override
    public void persistWithTime(Date date) {
        setDataForPersist(date);
        persist();
    }

    @Override
    public void refresh() {
        ClientTableWelroRia.refresh(this);
    }

    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        try {
            ClientTableWelroRia.update(welroRiaUpdateBuilder, this);
        } catch (SQLException e) {
            Log.e(Client.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * carName Van with carNumber 12 gives "Van 12", and either one alone gives just that value.
     * TextUtils.isEmpty treats null and "" alike, so with neither present the result is an empty
     * string, never null.
     */
    @Override
    public String getCar() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(carName)) {
            builder.append(carName);
            if (!TextUtils.isEmpty(carNumber)) {
                builder.append(" ");
                builder.append(carNumber);
            }
        } else if (!TextUtils.isEmpty(carNumber)) {
            builder.append(carNumber);
        }
        return builder.toString();
    }

    /**
     * Returns true whenever getFullStreet yields any text, so a building, apartment or floor alone
     * is enough even when there is no street.
     */
    @Override
    public boolean hasFullStreet() {
        return !TextUtils.isEmpty(getFullStreet());
    }

}
