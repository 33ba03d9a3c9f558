/*
 * Places for order items, each with a fixed numeric index and a label resource chosen by
 * toStringId.
 */
package com.galmelor.poslib.enums;

import com.galmelor.poslib.R;

public enum PlaceType {
    none(0),
    hot_kitchen(1),
    hot_kitchen2(2),
    cold_kitchen(3),
    bar(4),
    bar2(5),
    confectionery(6),
    ice_cream_stand(7),
    pizza(8),
    stock(9);

    /**
     * Explicit for each constant, from 0 for none to 9 for stock, matching declaration order; the
     * value does not change if the constants are reordered.
     */
    public final int index;

    PlaceType(int index) {
        this.index = index;
    }

    /**
     * Returns a new array in declaration order, equal in content to values().
     */
    public static PlaceType[] getAll() {
        return new PlaceType[]{
                none,
                hot_kitchen,
                hot_kitchen2,
                cold_kitchen,
                bar,
                bar2,
                confectionery,
                ice_cream_stand,
                pizza,
                stock,
        };
    }

    /**
     * Returns a string resource id, not text, so pass it to Context.getString. Each constant
     * except none has its own resource. none and the default branch share the none label, so a
     * constant added without a case shows as none.
     */
    public int toStringId() {
        int resId;
        switch (this) {
            case hot_kitchen:
                resId = R.string.customize_order_item_place_hot_kitchen;
                break;
            case hot_kitchen2:
                resId = R.string.customize_order_item_place_hot_kitchen2;
                break;
            case cold_kitchen:
                resId = R.string.customize_order_item_place_cold_kitchen;
                break;
            case bar:
                resId = R.string.customize_order_item_place_bar;
                break;
            case bar2:
                resId = R.string.customize_order_item_place_bar2;
                break;
            case confectionery:
                resId = R.string.customize_order_item_place_confectionery;
                break;
            case ice_cream_stand:
                resId = R.string.customize_order_item_place_ice_cream_stand;
                break;
            case pizza:
                resId = R.string.customize_order_item_place_pizza;
                break;
            case stock:
                resId = R.string.customize_order_item_place_stock;
                break;
            case none:
            default:
                resId = R.string.customize_order_item_place_none;
                break;
        }
        return resId;
    }
}
