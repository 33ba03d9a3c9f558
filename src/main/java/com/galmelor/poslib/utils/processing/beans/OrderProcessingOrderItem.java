package com.galmelor.poslib.utils.processing.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Plain product line of type SIMPLE. It carries one variation, a quantity, optional addons and an
 * optional promotion.
 */
public class OrderProcessingOrderItem implements OrderProcessingProduct {

    public UUID id;

    public UUID variationId;

    public String name;

    public String variationName;

    public String variationSku;

    public double price;

    public double quantity;

    public OrderProcessingPromotion promotion;

    /**
     * Raw List starts empty. Elements other than OrderProcessingAddon are only caught when
     * getAddons() is iterated.
     */
    public List addons = new ArrayList<OrderProcessingAddon>();

    public List<OrderProcessingAddon> getAddons() {

        return this.addons;

    }

    /**
     * Get order item name
     *
     * @return Order item name
     */
    @Override
    public String getName() {

        return this.name;

    }

    /**
     * Get order item ID
     *
     * @return Order item ID
     */
    @Override
    public UUID getId() {

        return this.id;

    }

    /**
     * Get order item price.
     *
     * @return Order item price.
     */
    @Override
    public double getPrice() {

        return this.price;

    }

    /**
     * Returns null when no promotion is attached; hasPromotion() gives the same answer as a
     * boolean.
     */
    @Override
    public OrderProcessingPromotion getPromotion() {

        return this.promotion;

    }

    /**
     * Get order item quantity.
     *
     * @return Order item quantity.
     */
    public double getQuantity() {

        return this.quantity;

    }

    /**
     * Fixed type tag that lets callers tell this class apart from other OrderProcessingProduct
     * types without instanceof.
     */
    @Override
    public OrderProcessingProductType getType() {

        return OrderProcessingProductType.SIMPLE;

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
     * Get order item variation name.
     *
     * @return Variation name.
     */
    public String getVariationName() {

        return this.variationName;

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
     * True only when a promotion object is set. An attached promotion with no voucher codes still
     * counts.
     */
    public boolean hasPromotion() {

        return (this.promotion != null) ? true : false;

    }

    /**
     * Keeps the given list by reference; null replaces the empty default.
     */
    public void setAddons(List<OrderProcessingAddon> addons) {

        this.addons = addons;

    }

    /**
     * Set order item id.
     *
     * @param id Order item id
     */
    public void setId(UUID id) {

        this.id = id;

    }

    /**
     * Set order item name
     *
     * @param name Order item name
     */
    public void setName(String name) {

        this.name = name;

    }

    /**
     * Set order item price
     *
     * @param price Order item price
     */
    public void setPrice(double price) {

        this.price = price;

    }

    public void setPromotion(OrderProcessingPromotion promotion) {

        this.promotion = promotion;

    }

    /**
     * Set order item quantity.
     *
     * @param quantity Order item quantity
     */
    public void setQuantity(double quantity) {

        this.quantity = quantity;

    }

    /**
     * Set order item variation ID.
     *
     * @param variationId Variation ID.
     */
    public void setVariationId(UUID variationId) {

        this.variationId = variationId;

    }

    /**
     * Set order item variation name.
     *
     * @param variationName Variation name.
     */
    public void setVariationName(String variationName) {

        this.variationName = variationName;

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
