/*
 * Holds one location's settings and derives display values from them. It builds two address lines
 * with their own rules for null and empty parts, and fills receipt templates by putting values
 * from an Order into their placeholders. It also gives dates shifted a fixed number of days from
 * stored dates. Its getters give defaults for several nullable fields: empty prefixes and true for
 * two unset Boolean flags. Storage and JSON go to the generated LocationTableWelroRia. refresh
 * also reloads the disabled-module list and the linked Business, so business must be set before
 * refresh is called.
 */
package com.galmelor.poslib.db.beans;

import android.text.TextUtils;
import android.util.Log;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.DisabledModuleTableWelroRia;
import org.welroria.generated.LocationTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "locations")
public class Location extends AbstractBean implements
        WelroRiaInterface {

    /**
     * Java serialization checks this value to decide whether a stream matches this class, so it
     * must stay unchanged for stored instances to keep loading.
     */
    private static final long serialVersionUID = 1536683366368793189L;

    public String name;

    public int endOfDayOffset;

    public String street;

    public String building;

    public String apartment;

    public String city;

    public String postcode;

    /**
     * Base date for getNotificationAtToCheck. That method fails if this is still null.
     */
    public Date notificationAt;

    public String phone;

    public String email;

    public String nip;

    public boolean terminalBlocked;

    public boolean forceBlocked;

    public boolean smartSchank;

    public String smartSchankIP;

    public int smartSchankPort;

    public String networkNames;

    public String networkMask;

    public boolean averagePizzaPrice;

    public int tablesNumber;

    public boolean alreadyUnlocked;

    public int roomsNotificationBusyTime;

    public Double latitude;

    public Double longitude;

    /**
     * Base date for getBlockAtEndOfDay, which needs it to be non-null.
     */
    public Date blockAt;

    public String additionalInformation;

    public String accountStatus;

    public String qrDescription;

    public String qrLink;

    /**
     * May be null; getCashInPrefix and getCashOutPrefix turn null into an empty string.
     */
    public String cashInPrefix;

    public String cashOutPrefix;

    /**
     * Boxed, so null stays possible and is returned by the getter as it is.
     */
    public Integer autoOrderPutOff;

    /**
     * Null is read as true by isCashierIncludesDriver.
     */
    public Boolean cashierIncludesDriver;

    /**
     * Null is read as true by isAutoPayOnlineOrder.
     */
    public Boolean autoPayOnlineOrder;

    /**
     * Template text in which getDirectBistroString replaces %{number} and %{recipe_code}. Null or
     * empty turns the feature off through hasDirectBistro.
     */
    public String directbistro;

    /**
     * Template handled the same way as directbistro, but getKekemekeString fills %{number} from
     * the order's kekemeke points.
     */
    public String kekemeke;

    /**
     * Must be non-null before refresh, which calls refresh on it.
     */
    public Business business;

    public Date paidUntil;

    public Collection<Tax> taxes;

    /**
     * refresh replaces this whole collection with the result of
     * DisabledModuleTableWelroRia.getAll, so changes made here in memory do not survive a refresh.
     */
    public Collection<DisabledModule> disabledModules;

    public String currency;

    public boolean showAvatar;

    public String avatarMediumPath;

    public String avatarBigPath;

    public String description;

    public UUID adminId;

    public UUID organizationId;

    public User owner;

    public String idNumber;

    public boolean terminalBlockedThroughSubscription;

    public Location() {
    }

    public Location(UUID id) {
        // Only the inherited id is set, so toString falls back to the id-based form until a name
        // is loaded.
        this.id = id;
    }

    /**
     * Returns null only when city and postcode are both null. Otherwise a missing city becomes "-"
     * and a missing postcode becomes "", which leaves a trailing space. For example, city null and
     * postcode "00-001" give "- 00-001", and city "Town" with postcode null gives "Town ". Only
     * null is tested here, not emptiness as in hasCity, so an empty city gives " 00-001".
     */
    public String formatAddressLineCity() {

        if (getCity() == null && getPostcode() == null) {
            return null;
        } else {
            String city = getCity() == null ? "-" : getCity();
            String postcode = getPostcode() == null ? "" : getPostcode();

            return String.format("%s %s", city, postcode);
        }
    }

    /**
     * Joins the parts that are non-null and non-empty, in the fixed order street, space and
     * building, then slash and apartment. For example "Main", "5", "2" give "Main 5/2". Without a
     * street the leading space is cut by trim, so "5" and "2" give "5/2". An apartment alone gives
     * "/2". The result is never null and is "" when all three parts are missing.
     */
    public String formatAddressLineStreet() {
        StringBuilder sb = new StringBuilder();

        if (hasStreet()) {
            sb.append(getStreet());
        }
        if (hasBuilding()) {
            sb.append(" ");
            sb.append(getBuilding());
        }
        if (hasApartment()) {
            sb.append("/");
            sb.append(getApartment());
        }

        String streetNumber = sb.toString();

        // trim removes the leading space that the building part adds when there is no street.
        return streetNumber.trim();
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public String getAdditionalInformation() {
        return additionalInformation;
    }

    public UUID getAdminId() {
        return adminId;
    }

    public String getApartment() {
        return apartment;
    }

    public Integer getAutoOrderPutOff() {
        return autoOrderPutOff;
    }

    public String getAvatarBigPath() {
        return avatarBigPath;
    }

    public String getAvatarMediumPath() {
        return avatarMediumPath;
    }

    public Date getBlockAt() {
        return blockAt;
    }

    /**
     * Adds one calendar day in the default time zone and keeps the time of day, so 10:00 on the
     * 3rd becomes 10:00 on the 4th. Calendar.setTime throws NullPointerException if blockAt is
     * null.
     */
    public Date getBlockAtEndOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(blockAt);
        calendar.add(Calendar.DAY_OF_YEAR, 1);

        return calendar.getTime();
    }

    public String getBuilding() {
        return building;
    }

    public Business getBusiness() {
        return business;
    }

    /**
     * Never returns null, so callers can concatenate the prefix without a check.
     */
    public String getCashInPrefix() {
        if (cashInPrefix == null) {
            return "";
        } else {
            return cashInPrefix;
        }
    }

    public String getCashOutPrefix() {
        if (cashOutPrefix == null) {
            return "";
        } else {
            return cashOutPrefix;
        }
    }

    public String getCity() {
        return city;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }


    /**
     * Returns "" when the template is null or empty, and then order is not read at all. Otherwise
     * every %{number} becomes the order's loyalty-point total, formatted by a default-locale
     * DecimalFormat (grouping and up to three fraction digits). Every %{recipe_code} becomes the
     * order's barcode. For example "Pts %{number} #%{recipe_code}" with 1234.5 points and barcode
     * "X1" gives "Pts 1,234.5 #X1" in an English locale.
     */
    public String getDirectBistroString(Order order) {
        if (hasDirectBistro()) {
            DecimalFormat decimalFormat = new DecimalFormat();
            // The percent sign and braces are escaped because replaceAll treats its first argument
            // as a regular expression.
            return directbistro
                    .replaceAll("\\%\\{number\\}", decimalFormat.format(order.getLoyaltyPointsTotal()))
                    .replaceAll("\\%\\{recipe_code\\}", order.getBarcode());
        } else {
            return "";
        }
    }

    public String getDirectbistro() {
        return directbistro;
    }

    public Collection<DisabledModule> getDisabledModules() {
        return disabledModules;
    }

    public String getEmail() {
        return email;
    }

    public int getEndOfDayOffset() {
        return endOfDayOffset;
    }

    public String getIdNumber() {
        return idNumber;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateInferface) throws JSONException {
        return LocationTableWelroRia.getJSONObject(this, dateInferface);
    }

    public String getKekemeke() {
        return kekemeke;
    }

    /**
     * Works like getDirectBistroString with the kekemeke template, but %{number} is taken from
     * getKekemekePoints instead of the loyalty-point total.
     */
    public String getKekemekeString(Order order) {
        if (hasKekemeke()) {
            DecimalFormat decimalFormat = new DecimalFormat();
            return kekemeke
                    .replaceAll("\\%\\{number\\}", decimalFormat.format(order.getKekemekePoints()))
                    .replaceAll("\\%\\{recipe_code\\}", order.getBarcode());
        } else {
            return "";
        }
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getNetworkMask() {
        return networkMask;
    }

    public String getNetworkNames() {
        return networkNames;
    }

    public String getNip() {
        return nip;
    }

    public Date getNotificationAt() {
        return notificationAt;
    }

    /**
     * Five calendar days after notificationAt, at the same time of day. For example, 08:00 on the
     * 1st gives 08:00 on the 6th. notificationAt must be non-null.
     */
    public Date getNotificationAtToCheck() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(notificationAt);
        calendar.add(Calendar.DAY_OF_YEAR, 5);
        return calendar.getTime();
    }

    public UUID getOrganizationId() {
        return organizationId;
    }

    public User getOwner() {
        return owner;
    }

    public Date getPaidUntil() {
        return paidUntil;
    }

    public String getPhone() {
        return phone;
    }

    public String getPostcode() {
        return postcode;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface dateInferface) throws JSONException {
        return LocationTableWelroRia.getPushableRow(this, dateInferface);
    }

    public String getQrDescription() {
        return qrDescription;
    }

    public String getQrLink() {
        return qrLink;
    }

    public int getRoomsNotificationBusyTime() {
        return roomsNotificationBusyTime;
    }

    public String getSmartSchankIP() {
        return smartSchankIP;
    }

    public int getSmartSchankPort() {
        return smartSchankPort;
    }

    public String getStreet() {
        return street;
    }

    public int getTablesNumber() {
        return tablesNumber;
    }

    public Collection<Tax> getTaxes() {
        return taxes;
    }

    /**
     * True for any non-null string with at least one character, so a string of only spaces still
     * counts as present. The other has* checks on address and name fields use the same test.
     */
    public boolean hasAdditionalInfo() {
        if (additionalInformation != null && additionalInformation.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasApartment() {
        if (apartment != null && apartment.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasBuilding() {
        if (building != null && building.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasCity() {
        if (city != null && city.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * TextUtils.isEmpty is true for null or length zero, so this gives the same result as the
     * explicit checks in the other has* methods.
     */
    public boolean hasDirectBistro() {

        if (TextUtils.isEmpty(directbistro)) {
            return false;
        } else {
            return true;
        }
    }

    public boolean hasKekemeke() {

        if (TextUtils.isEmpty(kekemeke)) {
            return false;
        } else {
            return true;
        }
    }

    public boolean hasName() {
        if (name != null && name.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasNip() {
        if (nip != null && nip.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasPostalCode() {
        if (postcode != null && postcode.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both the description and the link must be non-empty; if only one of them is set, the result
     * is false.
     */
    public boolean hasQrPromo() {
        boolean hasQrDescription = TextUtils.isEmpty(qrDescription) == false;
        boolean hasQrLink = TextUtils.isEmpty(qrLink) == false;

        return hasQrDescription && hasQrLink;
    }

    public boolean hasStreet() {
        if (street != null && street.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAlreadyUnlocked() {
        return alreadyUnlocked;
    }

    /**
     * An unset (null) value counts as enabled, so locations loaded without this column pay online
     * orders automatically.
     */
    public boolean isAutoPayOnlineOrder() {
        if (autoPayOnlineOrder != null) {
            return autoPayOnlineOrder;
        } else {
            return true;
        }
    }

    public boolean isAveragePizzaPrice() {
        return averagePizzaPrice;
    }

    /**
     * Like isAutoPayOnlineOrder, null gives true; only an explicit false turns it off.
     */
    public boolean isCashierIncludesDriver() {

        if (cashierIncludesDriver == null) {
            return true;
        } else {
            return cashierIncludesDriver;
        }
    }

    public boolean isForceBlocked() {
        return forceBlocked;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public boolean isSmartSchank() {
        return smartSchank;
    }

    public boolean isTerminalBlocked() {
        return terminalBlocked;
    }

    public boolean isTerminalBlockedThroughSubscription() {
        return terminalBlockedThroughSubscription;
    }

    @Override
    public void persist() {
        try {
            // A failed write is only logged under the tag "Location", and the caller gets no
            // signal.
            LocationTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(Location.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * The order matters. The location row is reloaded first, then the disabled modules, then the
     * linked business. If business is null, the last call throws after the first two steps have
     * already changed this object.
     */
    @Override
    public void refresh() {
        LocationTableWelroRia.refresh(this);
        // The getAll call gets no argument tied to this location's id.
        setDisabledModules(DisabledModuleTableWelroRia.getAll(null, 0, 0));
        getBusiness().refresh();
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public void setAdminId(UUID adminId) {
        this.adminId = adminId;
    }

    public void setAlreadyUnlocked(boolean alreadyUnlocked) {
        this.alreadyUnlocked = alreadyUnlocked;
    }

    public void setApartment(String apartment) {
        this.apartment = apartment;
    }

    public void setAutoOrderPutOff(Integer autoOrderPutOff) {
        this.autoOrderPutOff = autoOrderPutOff;
    }

    public void setAutoPayOnlineOrder(Boolean autoPayOnlineOrder) {
        this.autoPayOnlineOrder = autoPayOnlineOrder;
    }

    public void setAvatarBigPath(String avatarBigPath) {
        this.avatarBigPath = avatarBigPath;
    }

    public void setAvatarMediumPath(String avatarMediumPath) {
        this.avatarMediumPath = avatarMediumPath;
    }

    public void setAveragePizzaPrice(boolean averagePizzaPrice) {
        this.averagePizzaPrice = averagePizzaPrice;
    }

    public void setBlockAt(Date blockAt) {
        this.blockAt = blockAt;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setBusiness(Business business) {
        this.business = business;
    }

    public void setCashInPrefix(String cashInPrefix) {
        this.cashInPrefix = cashInPrefix;
    }

    public void setCashOutPrefix(String cashOutPrefix) {
        this.cashOutPrefix = cashOutPrefix;
    }

    public void setCashierIncludesDriver(Boolean cashierIncludesDriver) {
        this.cashierIncludesDriver = cashierIncludesDriver;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDirectbistro(String directbistro) {
        this.directbistro = directbistro;
    }

    public void setDisabledModules(Collection<DisabledModule> disabledModules) {
        this.disabledModules = disabledModules;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEndOfDayOffset(int endOfDayOffset) {
        this.endOfDayOffset = endOfDayOffset;
    }

    public void setForceBlocked(boolean forceBlocked) {
        this.forceBlocked = forceBlocked;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setKekemeke(String kekemeke) {
        this.kekemeke = kekemeke;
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

    public void setNetworkMask(String networkMask) {
        this.networkMask = networkMask;
    }

    public void setNetworkNames(String networkNames) {
        this.networkNames = networkNames;
    }

    public void setNip(String nip) {
        this.nip = nip;
    }

    public void setNotificationAt(Date notificationAt) {
        this.notificationAt = notificationAt;
    }

    public void setOrganizationId(UUID organizationId) {
        this.organizationId = organizationId;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public void setPaidUntil(Date paidUntil) {
        this.paidUntil = paidUntil;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setQrDescription(String qrDescription) {
        this.qrDescription = qrDescription;
    }

    public void setQrLink(String qrLink) {
        this.qrLink = qrLink;
    }

    public void setRoomsNotificationBusyTime(int roomsNotificationBusyTime) {
        this.roomsNotificationBusyTime = roomsNotificationBusyTime;
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void setSmartSchank(boolean smartSchank) {
        this.smartSchank = smartSchank;
    }

    public void setSmartSchankIP(String smartSchankIP) {
        this.smartSchankIP = smartSchankIP;
    }

    public void setSmartSchankPort(int smartSchankPort) {
        this.smartSchankPort = smartSchankPort;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setTablesNumber(int tablesNumber) {
        this.tablesNumber = tablesNumber;
    }

    public void setTaxes(Collection<Tax> taxes) {
        this.taxes = taxes;
    }

    public void setTerminalBlocked(boolean terminalBlocked) {
        this.terminalBlocked = terminalBlocked;
    }

    public void setTerminalBlockedThroughSubscription(boolean terminalBlockedThroughSubscription) {
        this.terminalBlockedThroughSubscription = terminalBlockedThroughSubscription;
    }


    /**
     * Any non-null name is returned as it is, even an empty one. Only a null name gives the
     * "nullname a[<id>]" form, which needs a non-null id.
     */
    @Override
    public String toString() {
        String locationName = getName();

        if (locationName != null) {
            return locationName;
        }

        return String.format("nullname a[%s]", getId().toString());
    }

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            // The builder's changes are applied to this row. A SQLException is logged and
            // swallowed, as in persist.
            LocationTableWelroRia.update(builder, this);
        } catch (SQLException e) {
            Log.e(Location.class.getSimpleName(), e.toString(), e);
        }
    }

}
