/*
 * Models a point-of-sale cart with its items, discounts, user, addresses and payment details,
 * stored through generated table helper classes and turned into JSON for pushing. refresh()
 * reloads the row and its active items, ingredients and discounts, while persist() writes
 * ingredients, items and discounts before the cart row itself. persistWithTime() first stamps
 * creation times on child rows and then calls persist(). Payment settings are stored as the JSON
 * string paymentSettingsJson and parsed lazily into the transient paymentSettings cache. Child
 * items are reached through their parent's members list, which getCartItemParents fills and which
 * getJSONObject, persist and persistWithTime walk.
 */
package com.galmelor.poslib.db.beans;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.interfaces.OnBaseOpenOrderViewListener;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PaymentSettings;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.CartDiscountTableWelroRia;
import org.welroria.generated.CartItemIngredientTableWelroRia;
import org.welroria.generated.CartItemTableWelroRia;
import org.welroria.generated.CartTableWelroRia;
import org.welroria.generated.PaymentMethodTableWelroRia;

/**
 * The annotation maps the public fields to the carts table. equals and hashCode depend only on id,
 * so two instances loaded for the same row compare equal.
 */
@WelroRiaTable(tableName = "carts", superClass = "PushableAbstractBean")
public class Cart extends PushableAbstractBean implements OnBaseOpenOrderViewListener {

    /**
     * Many methods iterate this list without a null check, among them getCartItemParents,
     * getHiglights, isReady, isEmpty and persist, so it must be set before they are called.
     */
    public List<CartItem> cartItems;
    /**
     * Discounts that point to a CartItem apply to that item, and those with a null item apply to
     * the whole cart. getPushableRelations and persistWithTime use this list without a null check.
     */
    public List<CartDiscount> cartDiscounts;
    public User directUser;
    public Client client;
    public CartClient invoiceClient;
    public CartClient deliveryAddress;
    public CartClient shortAddress;
    /**
     * This string is the stored form of the payment settings. A null or empty value means
     * hasPayment() returns false.
     */
    public String paymentSettingsJson;
    public LoyaltyCard loyaltyCard;
    public double netPriceTotal;
    public double grossPriceTotal;
    public double taxTotal;
    public CartStatus status;
    public PaymentType paymentType;
    public Target target;
    /**
     * A null guestCount is read as one guest by getGuestCount().
     */
    public Integer guestCount;
    public Date requestedAt;
    public String note;
    public String rejectNote;
    public Order order;
    public Date checkoutedAt;
    public Table table;
    public Room room;
    public Integer cartNo;
    /**
     * This field is nullable. When it is null, getGrossPrice() falls back to grossPriceTotal.
     */
    public Double grossPrice;
    public String url;
    /**
     * Being transient, the cache is skipped by Java serialization and by Gson, so only
     * paymentSettingsJson holds the payment data.
     */
    public transient PaymentSettings paymentSettings;

    public Cart() {}

    /**
     * Returns true when at least one item is not yet synced. The loop does not stop early, an
     * empty list gives false, and a null list throws NullPointerException.
     */
    public static boolean isCartItemsToSend(List<CartItem> cartItems) {
        boolean ret = false;
        for (CartItem cartItem : cartItems) {
            if (cartItem.isSynced() == false) {
                ret = true;
            }
        }
        return ret;
    }

    public Cart(UUID id) {
        this.id = id;
    }

    /**
     * Removes the first active cart-level discount that getCartDiscount finds and appends the new
     * one, so inactive global discounts stay in the list. When no match exists, remove(null)
     * removes only a null entry if the list has one. The discounts list must be non-null.
     */
    public void addCartDiscountGlobal(CartDiscount cartDiscount) {
        CartDiscount oldDiscount = getCartDiscount();
        getCartDiscounts().remove(oldDiscount);
        getCartDiscounts().add(cartDiscount);
    }

    /**
     * Only ids are compared. The receiver's id must be non-null or this throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object other) {
        return (other instanceof Cart && id.equals(((Cart)other).getId()));
    }

    /**
     * Returns the first discount, in list order, that has no item and is active. It returns null
     * for a null list or when there is no match.
     */
    public CartDiscount getCartDiscount() {
        if (cartDiscounts != null) {
            for (CartDiscount cartDiscount : cartDiscounts) {
                if (cartDiscount.getCartItem() == null && cartDiscount.isActive()) {
                    return cartDiscount;
                }
            }
        }

        return null;
    }

    public List<CartDiscount> getCartDiscounts() {
        return cartDiscounts;
    }

    /**
     * Matches by cartItem.equals and, unlike getCartDiscount, ignores whether the discount is
     * active. cartItem must be non-null.
     */
    public CartDiscount getCartItemDiscount(CartItem cartItem) {
        if (cartDiscounts != null) {
            for (CartDiscount cartDiscount : cartDiscounts) {
                if (cartItem.equals(cartDiscount.getCartItem()))
                    return cartDiscount;
            }
        }

        return null;
    }

    /**
     * Splits the items by isParent, then adds each child to its parent's members list unless it is
     * already there, so repeated calls add no duplicates. Only parents are returned. A child whose
     * parent is not among them is left out, and the parents' member lists are changed in place.
     */
    public List<CartItem> getCartItemParents() {
        ArrayList<CartItem> cartItemParents = new ArrayList<CartItem>();
        ArrayList<CartItem> cartItemChilds = new ArrayList<CartItem>();
        for (CartItem cartItem : cartItems)
            if (cartItem.isParent())
                cartItemParents.add(cartItem);
            else
                cartItemChilds.add(cartItem);

        for (CartItem cartItemChild : cartItemChilds)
            for (CartItem cartItemParent : cartItemParents)
                if (cartItemParent.equals(cartItemChild.getParent()) && cartItemParent.getMembers().contains(cartItemChild) == false)
                    cartItemParent.getMembers().add(cartItemChild);

        return cartItemParents;
    }

    public List<CartItem> getCartItems() {
        return cartItems;
    }

    public Integer getCartNo() {
        return cartNo;
    }

    public Date getCheckoutedAt() {
        return checkoutedAt;
    }

    public Client getClient() {
        return client;
    }

    public CartClient getDeliveryAddress() {
        return deliveryAddress;
    }

    public User getDirectUser() {
        return directUser;
    }

    /**
     * Returns the note after fiscal sanitizing. A null note, or one that sanitizes to an empty
     * string, gives the placeholder "brak".
     */
    public String getFormatedTextToNote(){

        if(this.note != null) {

            String endNote = PBLStringUtils.sanitizeFiscalWithCyrillic(this.note);

            if (TextUtils.isEmpty(endNote)) {
                return "brak";
            } else {
                return endNote;
            }

        }else{
            return "brak";
        }
    }

    public double getGrossPrice() {
        if (grossPrice == null) {
            return grossPriceTotal;
        }
        else {
            return grossPrice;
        }
    }

    public double getGrossPriceTotal() {
        return grossPriceTotal;
    }

    /**
     * Subtracts the global discount only when the gross price is exactly zero and the total is
     * positive, or when the two are exactly equal, which includes a null grossPrice. Example:
     * grossPrice null, total 50, discount 5 gives 45, while grossPrice 40 with total 50 returns 50
     * unchanged.
     */
    public double getGrossPriceTotalWithDiscount(){
        if((getGrossPrice() == 0 && getGrossPriceTotal() > 0) || (getGrossPrice() == getGrossPriceTotal())){
            return grossPriceTotal - getGlobalDiscount();
        }
        return grossPriceTotal;
    }

    public int getGuestCount() {
        if (guestCount == null) {
            return 1;
        }
        else {
            return guestCount;
        }
    }

    /**
     * Joins the names of parent items in list order with ", ", for example "Soup, Steak". With no
     * parents the result is an empty string.
     */
    public String getHiglights() {
        StringBuilder highlightsBuilder = new StringBuilder();
        for (CartItem cartItem : getCartItems()) {
            if (cartItem.isParent()) {
                if (highlightsBuilder.length() > 0)
                    highlightsBuilder.append(", ");
                highlightsBuilder.append(cartItem.getItemName());
            }
        }

        return highlightsBuilder.toString();
    }

    public CartClient getInvoiceClient() {
        return invoiceClient;
    }

    /**
     * Builds on the generated row JSON and replaces id with its string form. It then adds the
     * user, without four avatar and unlock keys, the three addresses, and the items, each followed
     * by its members in one flat array, and finally the discounts. An exception after the id step
     * is logged, and the partly built object is returned with only the keys added before it. A
     * null id throws before the try block.
     */
    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface inferface) throws JSONException {
        JSONObject jsonObject= CartTableWelroRia.getJSONObject(this,inferface);

        jsonObject.put("id", getId().toString());

        try {
            if (directUser != null) {
                JSONObject u = directUser.toJSONObject();
                u.remove("unlock_type");
                u.remove("unlock_pattern");
                u.remove("avatar_big_path");
                u.remove("avatar_medium_path");
                jsonObject.put("user", u);
            }
            if (invoiceClient != null)
                jsonObject.put("invoice_address", invoiceClient.toJSONObject());
            if (deliveryAddress != null)
                jsonObject.put("delivery_address", deliveryAddress.toJSONObject());
            if (shortAddress != null)
                jsonObject.put("short_address", shortAddress.toJSONObject());
            JSONArray items = new JSONArray();
            if (cartItems != null) {
                for (CartItem cartItem : cartItems) {
                    items.put(cartItem.getJSONObject(inferface));
                    for(CartItem cartItemMember:cartItem.getMembers()){
                        items.put(cartItemMember.getJSONObject(inferface));
                    }
                }
            }
            jsonObject.put("cart_items", items);

            JSONArray discounts = new JSONArray();
            if (cartDiscounts != null) {
                for (CartDiscount discount : cartDiscounts) {
                    discounts.put(discount.getJSONObject(inferface));
                }
            }
            jsonObject.put("cart_discounts", discounts);

        } catch (Exception e) {
            Log.e(Cart.class.getName(), e.toString(), e);
        }
        return jsonObject;
    }

    public LoyaltyCard getLoyaltyCard() {
        return loyaltyCard;
    }

    public double getNetPriceTotal() {
        return netPriceTotal;
    }

    public String getNote() {
        return note;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * Parses on first use and caches the result. While paymentSettingsJson is null the result
     * stays null, so parsing is retried on every call. A malformed string makes this throw the
     * RuntimeException from parsePaymentSettings.
     */
    public PaymentSettings getPaymentSettings() {
        if (paymentSettings == null)
            paymentSettings = parsePaymentSettings();

        return paymentSettings;
    }

    public String getPaymentSettingsJson() { return paymentSettingsJson; }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    /**
     * Lists related beans as nested JSON through the base class helpers, in the order user,
     * invoice, delivery, short address, items, discounts. The item and discount lists are added
     * only when non-empty, but both must be non-null because size() is called on them. Items are
     * passed as the list itself, without expanding members as getJSONObject does.
     */
    @Override
    public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        JSONArray jsonArray = new JSONArray();

        Collection cartItems = getCartItems();
        Collection cartDiscounts = getCartDiscounts();

        if ( getDirectUser() != null) {
            jsonArray.put(objectToNestedJson("user", getDirectUser()));
        }

        if ( getInvoiceClient() != null) {
            jsonArray.put(objectToNestedJson("invoice_address", getInvoiceClient()));
        }

        if ( getDeliveryAddress() != null) {
            jsonArray.put(objectToNestedJson("delivery_address", getDeliveryAddress()));
        }

        if ( getShortAddress() != null) {
            jsonArray.put(objectToNestedJson("short_address", getShortAddress()));
        }

        if (cartItems.size() > 0) {
            jsonArray.put(collectionToNestedJson("cart_items", cartItems));
        }

        if (cartDiscounts.size() > 0) {
            jsonArray.put(collectionToNestedJson("cart_discounts", cartDiscounts));
        }

        return jsonArray;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface inferface) throws JSONException {
        return CartTableWelroRia.getPushableRow(this, inferface);
    }

    public String getRejectNote() {
        return rejectNote;
    }

    public Date getRequestedAt() {
        return requestedAt;
    }

    public Room getRoom() {
        return room;
    }

    /**
     * Picks the first available date in this order: requested time, checkout time, creation time,
     * then the current date from PBLDateUtils.
     */
    public Date getSafePredictedDate() {
        Date date = null;
        if(getRequestedAt() != null) {
            date = getRequestedAt();
        } else {
            date = getCheckoutedAt();
        }
        if(date == null){
            if(getCreatedAt() != null){
                date = getCreatedAt();
            } else {
                date = PBLDateUtils.getDate();
            }
        }

        return date;
    }

    public CartClient getShortAddress() {
        return shortAddress;
    }

    @Override
    public Source getSource() {
        return source;
    }

    public CartStatus getStatus() {
        return status;
    }

    public Table getTable() {
        return table;
    }

    public Target getTarget() {
        return target;
    }

    /**
     * Maps in_restaurant to table and takeaway to takeout for printing. Other targets, including
     * null, are returned as they are.
     */
    public Target getTargetToPrint() {
        Target targetToRet = target;
        if (target == Target.in_restaurant)
            targetToRet = Target.table;
        if (target == Target.takeaway)
            targetToRet = Target.takeout;

        return targetToRet;
    }

    public double getTaxTotal() {
        return taxTotal;
    }


    /**
     * Gives the whole minutes until requestedAt plus one, and toMinutes truncates toward zero.
     * Example: 10 min 30 s ahead gives 11, 30 s past gives 0 + 1 = 1, and 5 min past gives -4. It
     * returns null when no time was requested.
     */
    public Integer getUpMenuTime() {
        if (this.requestedAt != null) {
            long diff = requestedAt.getTime() - PBLDateUtils.getDate().getTime();
            long upMenuTime = TimeUnit.MILLISECONDS.toMinutes(diff) + 1;
            return (int)upMenuTime;
        }
        else {
            return null;
        }
    }

    public String getUrl() {
        return url;
    }

    public User getUser() {
        return directUser;
    }

    /**
     * Only checks that the JSON string is present and non-empty, without parsing it, so it can be
     * true while getPaymentSettings would throw.
     */
    public boolean hasPayment() {
        return (getPaymentSettingsJson() != null && !getPaymentSettingsJson().isEmpty());
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Returns true as soon as any one item is synced, not only when all of them are. An empty item
     * list gives false.
     */
    public boolean isCartItemsSynced() {
        boolean ret = false;
        for (CartItem cartItem : getCartItems()) {
            if (cartItem.isSynced())
                ret = true;
        }
        return ret;
    }

    /**
     * This triggers the lazy parse, so a malformed payment JSON throws here instead of returning
     * false.
     */
    public boolean isCartReadyToPay() {
        return (getPaymentSettings() != null);
    }

    public boolean isEmpty(){
        return this.cartItems.isEmpty();
    }

    public boolean isLoyaltyCard() {
        return loyaltyCard != null;
    }

    /**
     * Requires every item to be ready. An empty list gives true.
     */
    public boolean isReady() {
        for (CartItem cartItem : cartItems) {
            if (!cartItem.isReady())
                return false;
        }

        return true;
    }

    @Override
    public void onOrderClicked(Order order, int reason) {}

    /**
     * Gathers the top-level items plus their members, then all of their ingredients. Ingredients,
     * items and discounts are written before the cart row. An SQLException at any step is logged,
     * and the writes after it are skipped.
     */
    @Override
    public void persist() {
        try {
            List<CartItem> all = new ArrayList<CartItem>();
            for (CartItem cartItem : getCartItems()) {
                all.add(cartItem);
                all.addAll(cartItem.getMembers());
            }

            List<CartItemIngredient> allIngredients = new ArrayList<CartItemIngredient>();
            for (CartItem cartItem : all)
                allIngredients.addAll(cartItem.getIngredients());

            CartItemIngredientTableWelroRia.persist(allIngredients);
            CartItemTableWelroRia.persist(all);
            CartDiscountTableWelroRia.persist(cartDiscounts);
            CartTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(Cart.class.getName(), e.toString(), e);
        }
    }

    @Override
    public void persistWithTime(Date date) {
        setDataForPersist(date);
        // The rows of cart_items, their ingredients and cart_discounts need a creation time too.
        List<AbstractBean> parts = new ArrayList<AbstractBean>(getCartDiscounts());
        for (CartItem cartItem : getCartItems()) {
            parts.add(cartItem);
            parts.addAll(cartItem.getIngredients());
            for (CartItem member : cartItem.getMembers()) {
                parts.add(member);
                parts.addAll(member.getIngredients());
            }
        }
        for (AbstractBean part : parts) {
            if (part.getCreatedAt() == null) {
                part.setCreatedAt(date);
                part.setUpdatedAt(date);
            }
        }
        persist();
    }

    /**
     * Reloads the cart row, then its active items by cart_id, the active ingredients of each item,
     * and the active discounts. After that it refreshes the linked user, client and addresses.
     * Members are not rebuilt here; getCartItemParents groups them again from the loaded items.
     */
    @Override
    public void refresh() {
        CartTableWelroRia.refresh(this);

        List<CartItem> cartItems = CartItemTableWelroRia.get("active=1 AND cart_id='" + id.toString() + "'", null);
        setCartItems(cartItems);
        for (CartItem cartItem : getCartItems()) {
            List<CartItemIngredient> cartItemIngredients = CartItemIngredientTableWelroRia.get("active=1 AND cart_item_id='" + cartItem.getId().toString() + "'", null);
            cartItem.setIngredients(cartItemIngredients);
        }
        setCartDiscounts(CartDiscountTableWelroRia.get("active=1 AND cart_id='" + id.toString() + "'", null));
        if (directUser != null)
            directUser.refresh();
        if (client != null)
            client.refresh();
        if (deliveryAddress != null)
            deliveryAddress.refresh();
        if (invoiceClient != null)
            invoiceClient.refresh();
        if (shortAddress != null)
            shortAddress.refresh();
    }


    public void setCartDiscounts(List<CartDiscount> cartDiscounts) {
        this.cartDiscounts = cartDiscounts;
    }

    /**
     * Sets each item's back reference to this cart and then sorts the given list in place by
     * CartItem's natural order. The list must be non-null and mutable.
     */
    public void setCartItems(List<CartItem> cartItems) {
        this.cartItems = cartItems;
        for (CartItem cartItem : cartItems)
            cartItem.setCart(this);
        Collections.sort(this.cartItems);
    }

    public void setCartNo(Integer cartNo) {
        this.cartNo = cartNo;
    }

    public void setCheckoutedAt(Date checkoutedAt)
    {
        this.checkoutedAt = checkoutedAt;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void setDeliveryAddress(CartClient deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public void setDirectUser(User directUser) {
        this.directUser = directUser;
    }

    public void setGrossPrice(Double grossPrice) {
        this.grossPrice = grossPrice;
    }

    public void setGrossPriceTotal(double grossPriceTotal) {
        this.grossPriceTotal = grossPriceTotal;
    }

    public void setGuestCount(Integer guestCount) {
        this.guestCount = guestCount;
    }

    /**
     * The guest count as an online order gives it, in text; none for null or empty.
     */
    public void setGuestCount(String guestCount) {
        // Surrounding spaces are trimmed, so " 3 " becomes 3. Text that is not a number, such as
        // "2a", throws NumberFormatException from Integer.valueOf.
        setGuestCount(guestCount == null || guestCount.trim().isEmpty() ? null : Integer.valueOf(guestCount.trim()));
    }

    public void setInvoiceClient(CartClient invoiceClient) {
        this.invoiceClient = invoiceClient;
    }

    public void setLoyaltyCard(LoyaltyCard loyaltyCard) {
        this.loyaltyCard = loyaltyCard;
    }

    public void setNetPriceTotal(double netPriceTotal) {
        this.netPriceTotal = netPriceTotal;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * Sets the cache and the JSON string together so they match. Dates use an ISO-like pattern
     * with milliseconds and a numeric zone offset.
     */
    public void setPaymentSettings(PaymentSettings paymentSettings) {
        this.paymentSettings = paymentSettings;
        GsonBuilder gsonb =  new GsonBuilder();
        Gson gson = gsonb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        this.paymentSettingsJson = gson.toJson(paymentSettings);
    }

    /**
     * The cached paymentSettings object is not cleared here. getPaymentSettings keeps returning an
     * object parsed earlier until setPaymentSettings replaces it.
     */
    public void setPaymentSettingsJson(String paymentSettingsJson) {
        this.paymentSettingsJson = paymentSettingsJson;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public void setRejectNote(String rejectNote) {
        this.rejectNote = rejectNote;
    }

    public void setRequestedAt(Date requestedAt) {
        this.requestedAt = requestedAt;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public void setShortAddress(CartClient shortAddress) {
        this.shortAddress = shortAddress;
    }

    @Override
    public void setSource(Source source) {
        this.source = source;
    }

    public void setStatus(CartStatus status) {
        this.status = status;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public void setTaxTotal(double taxTotal) {
        this.taxTotal = taxTotal;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser(User user){
        this.directUser = user;
    }

    @Override
    public void update(WelroRiaUpdateBuilder updateBuilder) {
        try {
            CartTableWelroRia.update(updateBuilder, this);
        } catch (SQLException e) {
            Log.e(Cart.class.getSimpleName(), e.toString(), e);
        }
    }

    // Global discounts are not applied to carts coming from external ordering sources.
    public final double getGlobalDiscount() {
        // Uses the first active cart-level discount whose source is global or loyalty_card, with
        // its value computed by PBLEmenuUtils.getGlobalDiscountValue. It returns 0 for a null
        // list, for an excluded source, or when there is no match.
        if (cartDiscounts != null &&
                source != Source.delivery &&
                source != Source.restaumatic &&
                source != Source.ubereats &&
                source != Source.deployed &&
                source != Source.glovo &&
                source != Source.takeaway &&
                source != Source.restimo &&
                source != Source.wolt &&
                source != Source.bolt &&
                source != Source.test) {

            for (CartDiscount discount : cartDiscounts) {
                if (discount.isActive() && (discount.getDiscountSource() == AppliedDiscount.DiscountSource.global || discount.getDiscountSource() == AppliedDiscount.DiscountSource.loyalty_card)) {
                    if (discount.getCartItem() == null) {
                        return PBLEmenuUtils.getGlobalDiscountValue(this, discount);
                    }
                }
            }
        }

        return 0d;
    }

    /**
     * The keys amount, change and paymentMethod.id are required, and getDouble or getJSONObject
     * throws when one is missing. paymentTerminalInfo and tip_amount are optional.
     * BigDecimal.valueOf keeps the double's short decimal form, so 12.5 stays 12.5. Any failure is
     * logged and rethrown as RuntimeException, and a null string gives null.
     */
    public final PaymentSettings parsePaymentSettings() {
        PaymentSettings ret = null;
        if (paymentSettingsJson != null) {
            try {
                JSONObject paymentSettingsJSONObj = new JSONObject(paymentSettingsJson);
                BigDecimal amount = BigDecimal.valueOf(paymentSettingsJSONObj.getDouble("amount"));
                BigDecimal change = BigDecimal.valueOf(paymentSettingsJSONObj.getDouble("change"));
                PaymentMethod paymentMethod = PaymentMethodTableWelroRia.getPaymentMethod(UUID.fromString(paymentSettingsJSONObj.getJSONObject("paymentMethod").getString("id")));
                PaymentTerminalInfo paymentTerminalInfo = null;
                if (paymentSettingsJSONObj.has("paymentTerminalInfo")) {
                    paymentTerminalInfo = parsePaymentTerminalInfo(paymentSettingsJSONObj.getJSONObject("paymentTerminalInfo"));
                }
                ret = new PaymentSettings(true, amount, change, paymentMethod, paymentTerminalInfo);
                if (paymentSettingsJSONObj.has("tip_amount")) {
                    ret.setTip(BigDecimal.valueOf(paymentSettingsJSONObj.getDouble("tip_amount")));
                }
            } catch (Exception e) {
                Log.e(Cart.class.getSimpleName(), e.toString(), e);
                throw new RuntimeException(e);
            }
        }

        return ret;
    }

    /**
     * Copies only the keys that are present and leaves the other fields at their defaults.
     * SneakyThrows lets a JSONException, such as a non-numeric tip, escape without a throws
     * clause.
     */
    @SneakyThrows
    public final PaymentTerminalInfo parsePaymentTerminalInfo(JSONObject jsonObject) {
        PaymentTerminalInfo terminalInfo = new PaymentTerminalInfo();

        if (jsonObject.has("aid"))
            terminalInfo.setAid(jsonObject.getString("aid"));
        if (jsonObject.has("authCode"))
            terminalInfo.setAuthCode(jsonObject.getString("authCode"));
        if (jsonObject.has("currencyCode"))
            terminalInfo.setCurrencyCode(jsonObject.getString("currencyCode"));
        if (jsonObject.has("merchantName"))
            terminalInfo.setMerchantName(jsonObject.getString("merchantName"));
        if (jsonObject.has("mid"))
            terminalInfo.setMid(jsonObject.getString("mid"));
        if (jsonObject.has("pan"))
            terminalInfo.setPan(jsonObject.getString("pan"));
        if (jsonObject.has("posid"))
            terminalInfo.setPosid(jsonObject.getString("posid"));
        if (jsonObject.has("tip"))
            terminalInfo.setTip(jsonObject.getDouble("tip"));
        if (jsonObject.has("transactionAuthCode"))
            terminalInfo.setTransactionAuthCode(jsonObject.getString("transactionAuthCode"));
        if (jsonObject.has("transactionCode"))
            terminalInfo.setTransactionCode(jsonObject.getString("transactionCode"));
        if (jsonObject.has("transactionStatus"))
            terminalInfo.setTransactionStatus(jsonObject.getString("transactionStatus"));

        return terminalInfo;
    }

}
