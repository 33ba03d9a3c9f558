/*
 * Adds no members to BaseOrderViewModel, so it has only the shared order state.
 */
package org.velterix.galmelor.activities.viewmodels;

public class OpenOrdersViewModel extends BaseOrderViewModel {
}
