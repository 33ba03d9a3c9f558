package com.galmelor.poslib.helpers.external;

import android.util.Log;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.Target;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.UpMenuCartTableWelroRia;

/**
 * Table "upmenu_cart": an order placed through the UpMenu online ordering service.
 */
@WelroRiaTable(tableName = "upmenu_cart")
public class UpMenuCart implements WelroRiaInterface {

    /**
     * How the client gets the order, by UpMenu's name, with the target the order takes here.
     */
    public enum UpMenuDeliveryType {
        DELIVERY(Target.delivery),
        TAKEAWAY(Target.takeaway),
        ONSITE(Target.preorder),
        TABLE_ORDER(Target.table);

        public final Target target;

        UpMenuDeliveryType(Target target) {
            this.target = target;
        }

        public Target getTarget() {
            return target;
        }
    }

    /**
     * How the client pays, by UpMenu's name, with the payment type it becomes here.
     */
    public enum UpMenuPaymentType {
        CASH(PaymentType.cash),
        CARD(PaymentType.credit_card),
        ONLINE(PaymentType.online),
        TRANSFER(PaymentType.transfer);

        public final PaymentType paymentType;

        UpMenuPaymentType(PaymentType paymentType) {
            this.paymentType = paymentType;
        }

        public PaymentType getPaymentType() {
            return paymentType;
        }
    }

    public UUID id;

    /**
     * The ordered positions and the invoice address come with the cart from UpMenu; they are not
     * columns of upmenu_cart.
     */
    public List<UpMenuCartItem> items;

    public UpMenuInvoiceAddress upMenuInvoiceAddress;

    public String status;

    public String firstName;

    public String lastName;

    public String email;

    public String phone;

    public String street;

    public String streetNumber;

    public String apartmentNumber;

    public String floorNumber;

    public String city;

    public Double cost;

    public Double oldCost;

    public String url;

    public UpMenuDeliveryType deliveryType;

    public Double deliveryCost;

    public Double packageCost;

    public Double tipCost;

    public Double processingFee;

    public Double latitude;

    public Double longitude;

    public UpMenuPaymentType paymentType;

    public String companyName;

    public String deliveryDate;

    public String orderNumber;

    public String comment;

    public String people;

    public String type;

    public Boolean invoice;

    public String invoiceAddress;

    public String invoiceName;

    public String invoiceTax;

    public Date createdDate;

    public String tableNumber;

    public UpMenuCart() {
    }

    public UpMenuCart(UUID id) {
        this.id = id;
    }

    @Override
    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    /**
     * Takes the id as read from a cursor: a UUID or its text; other types are ignored.
     */
    @Override
    public void setId(Object id) {
        if (id instanceof UUID) {
            this.id = (UUID) id;
        } else if (id instanceof String) {
            this.id = UUID.fromString((String) id);
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The customer's first and last name, as far as given.
     */
    public String getName() {
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{firstName, lastName}) {
            if (part != null && !part.trim().isEmpty()) {
                name.append(name.length() > 0 ? " " : "").append(part.trim());
            }
        }
        return name.toString();
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getApartmentNumber() {
        return apartmentNumber;
    }

    public void setApartmentNumber(String apartmentNumber) {
        this.apartmentNumber = apartmentNumber;
    }

    public String getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public Double getOldCost() {
        return oldCost;
    }

    public void setOldCost(Double oldCost) {
        this.oldCost = oldCost;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UpMenuDeliveryType getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(UpMenuDeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }

    public Double getDeliveryCost() {
        return deliveryCost;
    }

    public void setDeliveryCost(Double deliveryCost) {
        this.deliveryCost = deliveryCost;
    }

    public Double getPackageCost() {
        return packageCost;
    }

    public void setPackageCost(Double packageCost) {
        this.packageCost = packageCost;
    }

    public Double getTipCost() {
        return tipCost;
    }

    public void setTipCost(Double tipCost) {
        this.tipCost = tipCost;
    }

    public Double getProcessingFee() {
        return processingFee;
    }

    public void setProcessingFee(Double processingFee) {
        this.processingFee = processingFee;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public UpMenuPaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(UpMenuPaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean isInvoice() {
        return invoice;
    }

    public void setInvoice(Boolean invoice) {
        this.invoice = invoice;
    }

    public String getInvoiceAddress() {
        return invoiceAddress;
    }

    public void setInvoiceAddress(String invoiceAddress) {
        this.invoiceAddress = invoiceAddress;
    }

    public String getInvoiceName() {
        return invoiceName;
    }

    public void setInvoiceName(String invoiceName) {
        this.invoiceName = invoiceName;
    }

    public String getInvoiceTax() {
        return invoiceTax;
    }

    public void setInvoiceTax(String invoiceTax) {
        this.invoiceTax = invoiceTax;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public List<UpMenuCartItem> getItems() {
        return items;
    }

    public void setItems(List<UpMenuCartItem> items) {
        this.items = items;
    }

    public UpMenuInvoiceAddress getUpMenuInvoiceAddress() {
        return upMenuInvoiceAddress;
    }

    public void setUpMenuInvoiceAddress(UpMenuInvoiceAddress upMenuInvoiceAddress) {
        this.upMenuInvoiceAddress = upMenuInvoiceAddress;
    }

    /**
     * A cart of the reservation type books a table rather than orders food.
     */
    public boolean isResevation() {
        return "reservation".equalsIgnoreCase(type);
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateInterface) throws JSONException {
        return UpMenuCartTableWelroRia.getJSONObject(this, dateInterface);
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface dateInterface) throws JSONException {
        return UpMenuCartTableWelroRia.getPushableRow(this, dateInterface);
    }

    /**
     * SQL failures are logged and swallowed.
     */
    @Override
    public void persist() {
        try {
            UpMenuCartTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(UpMenuCart.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        UpMenuCartTableWelroRia.refresh(this);
    }

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            UpMenuCartTableWelroRia.update(builder, this);
        } catch (SQLException e) {
            Log.e(UpMenuCart.class.getSimpleName(), e.toString(), e);
        }
    }
}
