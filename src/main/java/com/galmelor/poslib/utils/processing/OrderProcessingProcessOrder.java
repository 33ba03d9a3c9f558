/*
 * Applies the vouchers from an order-processing request to a stored Order: first the order-wide
 * promotion, then each product's promotion, and then a recalculation through Calc. Both voucher
 * steps keep any active discount with the same promotion id. Otherwise they replace an existing
 * discount only when the voucher is worth strictly more.
 */
package com.galmelor.poslib.utils.processing;

import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.calc.PromoDiscountVerifier;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.utils.processing.beans.OrderProcessingOrder;
import com.galmelor.poslib.utils.processing.beans.OrderProcessingProduct;

import lombok.SneakyThrows;

public class OrderProcessingProcessOrder {

	/**
	 * Matches the product's id against the order's items; a null result makes applyItemVouchers
	 * skip that product.
	 */
	public static OrderItem findOrderItem(final Order order, final OrderProcessingProduct product) {
		return order.getOrderItem(product.getId(), false);
	}

	/**
	 * Lombok's SneakyThrows lets checked exceptions from the discount helpers propagate without a
	 * throws clause, so process still receives them.
	 */
	@SneakyThrows
	public static void applyOrderVoucher(final Order order, final OrderProcessingOrder orderProcessingOrder) {
		
		if (orderProcessingOrder.getPromotion() == null) {
			return;
		}
		
		// Only a promotion carrying a voucher code is applied; any other promotion leaves the
		// order unchanged.
		if (orderProcessingOrder.getPromotion().hasVoucherCode()) {
			final AbstractBean orderDiscount = order.getActiveGlobalDiscount();
			if (orderDiscount != null) {
				if (orderDiscount.getId().equals(orderProcessingOrder.getPromotion().getPromotionId())) {
					return;
				}
				
				// This is the voucher's worth as a global discount on this order. For example, an
				// active discount worth 5.0 is kept against a voucher worth 4.0 or 5.0 and
				// replaced by one worth 6.0.
				final double vouchergorderValue = CalcHelper.getGlobalDiscountValue(order, orderProcessingOrder.getPromotion().toDiscount());
				
				if (vouchergorderValue <= order.getDiscountGlobal()) {
					return;
				}
				
				order.removeGlobalDiscountIfPossible();
			}
			
			// Reached when there is no active global discount, or after the weaker one has been
			// passed to removeGlobalDiscountIfPossible.
			final AppliedDiscount globalDiscount = PromoDiscountVerifier.createAppliedDiscount(orderProcessingOrder.getPromotion().toDiscount(), order, null, order.getUser());
			globalDiscount.setVoucherCode(orderProcessingOrder.getPromotion().getFirstVoucherCode());
			globalDiscount.setDiscountSource(AppliedDiscount.DiscountSource.order_processing);
			globalDiscount.setVoucherName(orderProcessingOrder.getPromotion().getPromotionName());
			order.addAppliedDiscount(globalDiscount);
		}
	}

	@SneakyThrows
	public static void applyItemVouchers(final Order order, final OrderProcessingOrder orderProcessingOrder) {

		for (final OrderProcessingProduct product : orderProcessingOrder.getProducts()) {
			
			if (product.getPromotion() == null) {
				continue;
			}
			
			if (product.getPromotion().hasVoucherCode() == false) {
				continue;
			}
			
			final OrderItem orderItem = findOrderItem(order, product);
			if (orderItem == null) {
				continue;
			}
			
			final AbstractBean orderItemDiscount = orderItem.getActiveDiscount();
			if (orderItemDiscount != null) {
				
				if (orderItemDiscount.getId().equals(product.getPromotion().getPromotionId())) {
					continue;
				}
				
				// The candidate is built from the product's own promotion, the same one the
				// checks above read.
				final AppliedDiscount vouchergItemDiscount = PromoDiscountVerifier.createAppliedDiscount(product.getPromotion().toDiscount(), order, orderItem, order.getUser());
				// The candidate's value has to be computed against this item before it can be
				// compared with the item's current discount.
				CalcHelper.calcLocalDiscount(vouchergItemDiscount, orderItem);
				
				if (vouchergItemDiscount.getValue() <= orderItem.getDiscountItem()) {
					continue;
				}
				
				vouchergItemDiscount.setVoucherCode(product.getPromotion().getFirstVoucherCode());
				vouchergItemDiscount.setDiscountSource(AppliedDiscount.DiscountSource.order_processing);
				vouchergItemDiscount.setVoucherName(product.getPromotion().getPromotionName());
				orderItem.addAppliedDiscount(vouchergItemDiscount);
				
			} else {
				// With no active item discount, the voucher is added without any value comparison.
				final AppliedDiscount vouchergItemDiscount = PromoDiscountVerifier.createAppliedDiscount(product.getPromotion().toDiscount(), order, orderItem, order.getUser());
				vouchergItemDiscount.setVoucherCode(product.getPromotion().getFirstVoucherCode());
				vouchergItemDiscount.setDiscountSource(AppliedDiscount.DiscountSource.order_processing);
				vouchergItemDiscount.setVoucherName(product.getPromotion().getPromotionName());
				orderItem.addAppliedDiscount(vouchergItemDiscount);
			}
		}
	}

	public static void process(final Order order, final OrderProcessingOrder orderProcessingOrder) throws Exception {
		
		// The order voucher goes first and the item vouchers second, and the full recalculation
		// comes last so it includes every discount just added.
		applyOrderVoucher(order, orderProcessingOrder);
		
		applyItemVouchers(order, orderProcessingOrder);
		
		Calc.calculateOrder(order);
	}

}
