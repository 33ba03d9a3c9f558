/*
 * Persisted discount applied to an order or to a single order item, stored in applied_discounts
 * and pushed through the generated AppliedDiscountTableWelroRia helper. A discount can be built
 * empty, from an id only, from JSON through parseBeanCollection, or as a copy of a template that
 * is attached to a new order, item and authorizing user. Several getters turn null wrapper fields
 * into 0 or false, and setDiscountType and setValue adjust the values they receive. persist fills
 * in a missing source before saving, and refund flips the sign of the value. SQL errors on persist
 * and update are logged, not thrown.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.interfaces.CheckBeanInterface;
import com.galmelor.poslib.interfaces.OnSendingOrderListener;
import com.galmelor.poslib.utils.PBLDateUtils;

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
import org.welroria.generated.AppliedDiscountTableWelroRia;

@WelroRiaTable(tableName = "applied_discounts", superClass = "PushableAbstractBean")
public class AppliedDiscount extends PushableAbstractBean implements CheckBeanInterface, OnSendingOrderListener, WelroRiaInterface {

	/**
	 * allDiscountSources builds a new array on each call with all six constants in declaration
	 * order.
	 */
	public enum DiscountSource {
		global, local, loyalty_card, voucher, kekemeke, order_processing;

		public static DiscountSource[] allDiscountSources() {
			return new DiscountSource[] { global, local, loyalty_card, voucher, kekemeke, order_processing };
		}
	}

	public String authorizedBy;

	public User authorizedByUser;

	public Discount.CalcBase calculationsBase;

	public Discount discount;

	public DiscountSource discountSource;

	public Discount.Type discountType;

	/**
	 * Neither expired nor fromRW is carried over by the copy constructor, so a copy always starts
	 * with both false.
	 */
	public boolean expired = false;

	public boolean fromRW = false;

	public boolean increase;

	public String name;

	public LoyaltyCard loyaltyCard;

	public Order order ;

	public OrderItem orderItem;

	/**
	 * percent and amount are nullable Doubles, but their getters return 0 for null. Code that
	 * needs to tell "unset" from zero must read the fields directly.
	 */
	public Double percent;

	public Date paidAt;

	public OrderItem secondaryOrderItem;

	/**
	 * Both skip flags may be null. isSkipClosedPriceItems and isSkipOtherDiscount report null as
	 * false.
	 */
	public Boolean skipClosedPriceItems;

	public Boolean skipOtherDiscount;

	public Status status;

	public boolean deposit;

	public User user;

	public double value;

	public VoucherCode voucher;

	public String voucherCode;

	public Double amount;

	public String voucherName;

	public AppliedDiscount() {
	}

	/**
	 * Copies the template's settings into a new unsynced row with a fresh random UUID and current
	 * created and updated times, then attaches the given order, item and authorizing user. paidAt,
	 * expired and fromRW are not copied. Because setValue runs after setIncrease, a template with
	 * value -5 and increase false gives a copy with increase true. A null authorizedByUser leaves
	 * authorizedBy null.
	 */
	public AppliedDiscount(AppliedDiscount discount, OrderItem orderItem, Order order, User authorizedByUser) {

		setActive(discount.isActive());
		setAmount(discount.getAmount());
		setCalculationsBase(discount.getCalculationsBase());
		setCreatedAt(PBLDateUtils.getDate());
		setDiscount(discount.getDiscount());
		setDiscountType(discount.getDiscountType());
		setId(UUID.randomUUID());
		setName(discount.getName());
		setPercent(discount.getPercent());
		setSecondaryOrderItem(discount.getSecondaryOrderItem());
		setSource(discount.getSource());
		setStatus(discount.getStatus());
		setSynced(false);
		setUpdatedAt(PBLDateUtils.getDate());
		setUser(discount.getUser());
		setDeposit(discount.isDeposit());
		setDiscountSource(discount.getDiscountSource());
		setIncrease(discount.isIncrease());
		setValue(discount.getValue());
		setDiscountSource(discount.getDiscountSource());
		setAuthorizedBy(authorizedByUser != null ? authorizedByUser.getFullNameOrEmail() : null);
		setAuthorizedByUser(authorizedByUser);
		setOrder(order);
		setOrderItem(orderItem);
		setLoyaltyCard(discount.getLoyaltyCard());
		setSkipClosedPriceItems(discount.isSkipClosedPriceItems());
		setSkipOtherDiscount(discount.isSkipOtherDiscount());
		setVoucher(discount.getVoucher());
		setVoucherCode(discount.getVoucherCode());
		setVoucherName(discount.getVoucherName());
	}

	/**
	 * Sets only the id. All other fields keep their defaults until the row is refreshed or filled
	 * in.
	 */
	public AppliedDiscount(UUID appliedDiscountUUID) {
		this.id = appliedDiscountUUID;
	}

	/**
	 * Parses each JSON element with the shared AbstractBean date format and keeps the array order.
	 * An empty array gives an empty list. An error in any element propagates, and no partial list
	 * is returned.
	 */
	public static List<AppliedDiscount> parseBeanCollection(JSONArray jsonArray) throws Exception {
		List<AppliedDiscount> appliedDiscounts = new LinkedList<AppliedDiscount>();
		for (int i = 0; i < jsonArray.length(); i++) {
			AppliedDiscount appliedDiscount = AppliedDiscountTableWelroRia.parseBean(jsonArray.getJSONObject(i), AbstractBean.getDateFormat());
			appliedDiscounts.add(appliedDiscount);
		}

		return appliedDiscounts;
	}

	public Double getAmount() {
		return amount == null ? 0 : amount;
	}

	public String getAuthorizedBy() {
		return authorizedBy;
	}

	public User getAuthorizedByUser() {
		return authorizedByUser;
	}

	public Discount.CalcBase getCalculationsBase() {
		return calculationsBase;
	}

	public Discount getDiscount() {
		return discount;
	}

	public DiscountSource getDiscountSource() {
		return discountSource;
	}

	public Discount.Type getDiscountType() {
		return discountType;
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface inferface) throws JSONException {
		return AppliedDiscountTableWelroRia.getJSONObject(this, inferface);
	}

	public LoyaltyCard getLoyaltyCard() {
		return loyaltyCard;
	}

	public String getName() {
		return name;
	}

	@Override
	public AbstractBean getOldAbstractBean(String whereString) {
		// Returns the first bean in the helper's result for the where string, or null when the
		// result is empty.
		List<AppliedDiscount> oldBean = AppliedDiscountTableWelroRia.getOldBean(whereString, null, 1, 0);
		return oldBean.isEmpty() ? null : oldBean.get(0);
	}

	@Override
	public Order getOrder() {
		return order;
	}

	@Override
	public UUID getOrderId() {
		// Null when no order is attached. It does not throw.
		return this.order != null ? this.order.getId() : null;
	}

	public OrderItem getOrderItem() {
		return orderItem;
	}

	public Date getPaidAt() {
		return paidAt;
	}

	public Double getPercent() {
		return percent == null ? 0 : percent;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface inferface) throws JSONException {
		return AppliedDiscountTableWelroRia.getPushableRow(this, inferface);
	}

	/**
	 * Returns null, not an empty array, so callers must check for null before using the result.
	 */
	@Override
	public JSONArray getPushableRelations() throws JSONException {
		return null;
	}

	public final OrderItem getSecondaryOrderItem() {
		return secondaryOrderItem;
	}

	public Status getStatus() {
		return status;
	}

	public User getUser() {
		return user;
	}

	public double getValue() {
		return this.value;
	}

	public VoucherCode getVoucher() {
		return voucher;
	}

	public String getVoucherCode() {
		return voucherCode;
	}

	public String getVoucherName() {
		return voucherName;
	}

	public boolean isCustom() {
		return discountType == Discount.Type.custom;
	}

	public boolean isDeposit() {
		return deposit;
	}

	public boolean isExpired() {
		return expired;
	}

	/**
	 * Both conditions must hold: an order_processing source without a voucher code returns false.
	 */
	public boolean isFromOrderProcessing() {
		return discountSource == DiscountSource.order_processing && voucherCode != null;
	}

	public boolean isFromRW() {
		return fromRW;
	}

	/**
	 * No order item means the discount applies to the whole order. Note that persist uses the same
	 * test to pick global or local.
	 */
	public boolean isGlobal() {
		return getOrderItem() == null;
	}

	public boolean isIncrease() {
		return increase;
	}

	public boolean isSkipClosedPriceItems() {
		return skipClosedPriceItems == null ? false : skipClosedPriceItems;
	}

	public boolean isSkipOtherDiscount() {
		return skipOtherDiscount == null ? false : skipOtherDiscount;
	}

	public boolean isTarget() {
		return calculationsBase == Discount.CalcBase.target;
	}

	/**
	 * Counts both the voucher and kekemeke sources as vouchers.
	 */
	public boolean isVoucher() {
		return discountSource == DiscountSource.voucher || discountSource == DiscountSource.kekemeke;
	}

	/**
	 * Any non-custom type returns true. A custom discount returns true only when its source is
	 * voucher or kekemeke, for example custom with source local returns false.
	 */
	public boolean isCustomOrVoucher() {
		return discountType != Discount.Type.custom || isVoucher();
	}

	@Override
	public void persist() {
		// Fills in a missing source just before saving: global when there is no order item, local
		// otherwise. An explicit source is never overwritten.
		if (discountSource == null) {
			if (this.orderItem == null) {
				discountSource = DiscountSource.global;
			} else {
				discountSource = DiscountSource.local;
			}
		}
		try {
			AppliedDiscountTableWelroRia.persist(this);
		} catch (SQLException e) {
			Log.e(AppliedDiscount.class.getSimpleName(), e.toString(), e);
		}
	}

	/**
	 * setDataForPersist(date) runs first so that persist writes the prepared data.
	 */
	@Override
	public void persistWithTime(Date date) {
		setDataForPersist(date);
		persist();
	}

	@Override
	public void refresh() {
		AppliedDiscountTableWelroRia.refresh(this);
	}

	/**
	 * Flips the sign of value directly, bypassing setValue, so increase is unchanged. Calling it
	 * twice restores the original sign. A null refundUser throws at the last line after status,
	 * value and authorizedByUser have already been changed.
	 */
	public void refund(User refundUser) {
		this.status = Status.refunded;
		this.value = -this.value;
		this.authorizedByUser = refundUser;
		this.authorizedBy = refundUser.getFullNameOrEmail();
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public void setAuthorizedBy(String authorizedBy) {
		this.authorizedBy = authorizedBy;
	}

	public void setAuthorizedByUser(User authorizedByUser) {
		this.authorizedByUser = authorizedByUser;
	}

	public void setCalculationsBase(Discount.CalcBase calculationsBase) {
		this.calculationsBase = calculationsBase;
	}

	public void setDeposit(boolean deposit) {
		this.deposit = deposit;
	}

	public void setDiscount(Discount discount) {
		this.discount = discount;
	}

	public void setDiscountSource(DiscountSource orderLevel) {
		this.discountSource = orderLevel;
	}

	/**
	 * Null is stored as custom, so discountType is never null after this setter runs.
	 */
	public void setDiscountType(Discount.Type discountType) {
		this.discountType = discountType != null ? discountType : Discount.Type.custom;
	}

	public void setExpired(boolean isExpired) {
		this.expired = isExpired;
	}

	public void setFromRW(boolean fromRW) {
		this.fromRW = fromRW;
	}

	public void setIncrease(boolean increase) {
		this.increase = increase;
	}

	public void setLoyaltyCard(LoyaltyCard loyaltyCard) {
		this.loyaltyCard = loyaltyCard;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public void setOrderItem(OrderItem orderItem) {
		this.orderItem = orderItem;
	}

	public void setPaidAt(Date paidAt) {
		this.paidAt = paidAt;
	}

	/**
	 * The Double overload accepts null. The double overload boxes its argument and never stores
	 * null.
	 */
	public void setPercent(Double percent) {
		this.percent = percent;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public void setSecondaryOrderItem(OrderItem secondaryOrderItem) {
		this.secondaryOrderItem = secondaryOrderItem;
	}

	public void setSkipClosedPriceItems(Boolean skipClosedPriceItems) {
		this.skipClosedPriceItems = skipClosedPriceItems;
	}

	public void setSkipOtherDiscount(Boolean skipOtherDiscount) {
		this.skipOtherDiscount = skipOtherDiscount;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * A negative value forces increase to true, but a value of zero or more never clears it. After
	 * setValue(-5) then setValue(5), increase stays true.
	 */
	public void setValue(double v) {

		if (v < 0) {
			this.increase = true;
		}

		this.value = v;
	}

	public void setVoucher(VoucherCode voucher) {
		this.voucher = voucher;
	}

	public void setVoucherCode(String code) {
		this.voucherCode = code;
	}

	public void setVoucherName(String voucherName) {
		this.voucherName = voucherName;
	}

	@WelroRiaLazyMethod(values = { "id", "updated_at", "sync_order_column", "active", "status" })
	public void getOldBean() {
	}

	/**
	 * SQL errors are logged under the class's simple name and not rethrown.
	 */
	@Override
	public void update(WelroRiaUpdateBuilder builder) {
		try {
			AppliedDiscountTableWelroRia.update(builder, this);
		} catch (SQLException e) {
			Log.e(AppliedDiscount.class.getSimpleName(), e.toString(), e);
		}
	}
}
