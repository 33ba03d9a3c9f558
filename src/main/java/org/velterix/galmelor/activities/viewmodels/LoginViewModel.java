/*
 * Adds nothing to BistroViewModel, so it carries only the current order.
 */
package org.velterix.galmelor.activities.viewmodels;

public class LoginViewModel extends BistroViewModel {
}
