/*
 * Lists the kinds of image in use; getAll returns every constant in declaration order.
 */
package com.galmelor.poslib.utils;

public enum ImageType {
    CATEGORY, ITEM, USER, EMENU_CATEGORY, EMENU_ITEM, EMENU_ITEM_BIG, LOCATION;

    public static ImageType[] getAll() {
        return new ImageType[] { CATEGORY, ITEM, USER, EMENU_CATEGORY, EMENU_ITEM, EMENU_ITEM_BIG, LOCATION };
    }
}
