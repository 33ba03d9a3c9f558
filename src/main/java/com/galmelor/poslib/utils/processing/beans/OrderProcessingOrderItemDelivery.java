package com.galmelor.poslib.utils.processing.beans;

import java.util.UUID;

/**
 * Delivery charge carried as a product line of type DELIVERY. Unlike the simple item, it has no
 * addons and no variation name.
 */
public class OrderProcessingOrderItemDelivery implements OrderProcessingProduct {

    public UUID id;

    public UUID variationId;

    public String name;

    public String variationSku;

    public double price;

    public double quantity;

    public OrderProcessingPromotion promotion;

    /**
     * Get order delivery name
     *
     * @return Order delivery name
     */
    @Override
    public String getName() {

        return this.name;

    }

    /**
     * Get order delivery ID
     *
     * @return Order delivery ID
     */
    @Override
    public UUID getId() {

        return this.id;

    }

    /**
     * Get order item delivery price.
     *
     * @return Order item delivery price.
     */
    @Override
    public double getPrice() {

        return this.price;

    }

    /**
     * Null when no promotion is attached.
     */
    @Override
    public OrderProcessingPromotion getPromotion() {

        return this.promotion;

    }

    /**
     * Get order item delivery quantity.
     *
     * @return Order item delivery quantity.
     */
    public double getQuantity() {

        return this.quantity;

    }

    /**
     * Type tag DELIVERY lets callers price or skip delivery lines separately from goods.
     */
    @Override
    public OrderProcessingProductType getType() {

        return OrderProcessingProductType.DELIVERY;

    }

    /**
     * Get order item variation ID.
     *
     * @return Variation ID.
     */
    public UUID getVariationId() {

        return this.variationId;

    }

    /**
     * Get order item variation SKU.
     *
     * @return Order item variation SKU
     */
    public String getVariationSku() {

        return this.variationSku;

    }

    /**
     * True only when a promotion object is set, whether or not it holds voucher codes.
     */
    public boolean hasPromotion() {

        return (this.promotion != null) ? true : false;

    }

    /**
     * Set order item delivery id
     *
     * @param id Delivery id
     */
    public void setId(UUID id) {

        this.id = id;

    }

    /**
     * Set order item delivery name
     *
     * @param name Order item delivery name
     */
    public void setName(String name) {

        this.name = name;

    }

    /**
     * Set order item delivery price
     *
     * @param price Order item delivery price
     */
    public void setPrice(double price) {

        this.price = price;

    }

    public void setPromotion(OrderProcessingPromotion promotion) {

        this.promotion = promotion;

    }

    /**
     * Set order item delivery quantity.
     *
     * @param quantity Order item delivery quantity
     */
    public void setQuantity(double quantity) {

        this.quantity = quantity;

    }

    /**
     * Set order item delivery variation ID.
     *
     * @param variationId Variation ID.
     */
    public void setVariationId(UUID variationId) {

        this.variationId = variationId;

    }

    /**
     * Set order item variation SKU.
     *
     * @param variationSku Order item variation SKU
     */
    public void setVariationSku(String variationSku) {

        this.variationSku = variationSku;

    }

}
