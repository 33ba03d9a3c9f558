package com.galmelor.poslib.utils.processing.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One chosen component inside a set, of type MEMBER. It has no quantity and no promotion of its
 * own, and groupId records which set group it was picked from.
 */
public class OrderProcessingOrderItemMember implements OrderProcessingProduct {

    public UUID id;

    public UUID groupId;

    public UUID variationId;

    public String variationSku;

    public String name;

    public double price;

    /**
     * Raw List starts empty; its elements are only checked when getAddons() is iterated.
     */
    public List addons = new ArrayList<OrderProcessingAddon>();

    public List<OrderProcessingAddon> getAddons() {

        return this.addons;

    }

    public UUID getGroupId() {

        return this.groupId;

    }

    /**
     * Get order item set member ID
     *
     * @return Order item set member ID
     */
    @Override
    public UUID getId() {

        return this.id;

    }

    /**
     * Get order item set member variation name.
     *
     * @return Order item set member variation name.
     */
    @Override
    public String getName() {

        return this.name;

    }

    /**
     * Get order item set member variation price.
     *
     * @return Order item set member variation price.
     */
    @Override
    public double getPrice() {

        return this.price;

    }

    /**
     * Type tag MEMBER, used to tell set components from top-level order lines.
     */
    @Override
    public OrderProcessingProductType getType() {

        return OrderProcessingProductType.MEMBER;

    }

    /**
     * Always null, since members never carry their own promotion; any promotion belongs to the
     * enclosing set.
     */
    @Override
    public OrderProcessingPromotion getPromotion() {

        return null;

    }

    /**
     * Get order item set variation member variation ID.
     *
     * @return Variation ID.
     */
    public UUID getVariationId() {

        return this.variationId;

    }

    /**
     * Get order item set variation member SKU.
     *
     * @return Order item set variation member SKU
     */
    public String getVariationSku() {

        return this.variationSku;

    }

    public void setAddons(List<OrderProcessingAddon> addons) {

        this.addons = addons;

    }

    public void setGroupId(UUID groupId) {

        this.groupId = groupId;

    }

    /**
     * Set order item set member ID
     *
     * @param id Set member ID
     */
    public void setId(UUID id) {

        this.id = id;

    }

    /**
     * Set order item set member variation  name
     *
     * @param name Order item set member variation name
     */
    public void setName(String name) {

        this.name = name;

    }

    /**
     * Set order item set member variation price
     *
     * @param price Order item set member variation price
     */
    public void setPrice(double price) {

        this.price = price;

    }

    /**
     * Set order item set member variation ID.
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
