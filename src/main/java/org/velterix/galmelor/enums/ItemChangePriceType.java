/*
 * Chooses whether an item price change sets a target or a price.
 */
package org.velterix.galmelor.enums;

public enum ItemChangePriceType {
    Target,
    Price;
}
