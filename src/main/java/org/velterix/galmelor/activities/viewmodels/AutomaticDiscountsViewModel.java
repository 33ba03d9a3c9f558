/*
 * Adds nothing to BaseOrderViewModel; only the type itself is new.
 */
package org.velterix.galmelor.activities.viewmodels;

public class AutomaticDiscountsViewModel extends BaseOrderViewModel {
}
