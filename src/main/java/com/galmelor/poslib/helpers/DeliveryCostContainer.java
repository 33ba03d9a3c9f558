package com.galmelor.poslib.helpers;

import com.galmelor.poslib.db.beans.MealSize;

import org.json.JSONObject;
import org.welroria.generated.MealSizeTableWelroRia;

import java.util.UUID;

/**
 * The delivery cost the back-end computed for an address: the least an order must be worth, and
 * the menu position (meal size) the delivery is charged as.
 */
public class DeliveryCostContainer {

    public final double minDeliveryPrice;

    public final UUID mealSizeId;

    public DeliveryCostContainer(JSONObject data) {
        this.minDeliveryPrice = data.optDouble("min_delivery_price", 0);
        this.mealSizeId = !data.isNull("meal_size_id") && data.has("meal_size_id")
                ? UUID.fromString(data.optString("meal_size_id")) : null;
    }

    public double getMinDeliveryPrice() {
        return minDeliveryPrice;
    }

    public MealSize getMealSize() {
        return mealSizeId != null ? MealSizeTableWelroRia.getMealSize(mealSizeId) : null;
    }
}
