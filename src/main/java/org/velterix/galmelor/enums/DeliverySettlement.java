/*
 * Lists the states a delivery can be in, from new to settled, cancelled or undelivered.
 */
package org.velterix.galmelor.enums;

public enum DeliverySettlement {
    new_delivery,
    settled,
    canceled,
    on_the_way,
    not_delivered;
}
