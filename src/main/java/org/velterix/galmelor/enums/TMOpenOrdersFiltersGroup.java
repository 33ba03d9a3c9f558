/*
 * Filter groups for open orders, each able to supply its localized label through a context.
 */
package org.velterix.galmelor.enums;

import android.content.Context;

import org.velterix.galmelor.R;

public enum TMOpenOrdersFiltersGroup {
    creator, category, subcategory;

    public static TMOpenOrdersFiltersGroup[] getAll() {
        return new TMOpenOrdersFiltersGroup[]{creator, category, subcategory};
    }

    /**
     * Every constant has a case, so none of them reaches the trailing null. context must be
     * non-null.
     */
    public String getString(Context context) {
        switch (this) {
            case category:
                return context.getString(R.string.tm_open_orders_filters_category);
            case subcategory:
                return context.getString(R.string.tm_open_orders_filters_subscategory);
            case creator:
                return context.getString(R.string.tm_open_orders_filters_creator);
        }
        return null;
    }
}
