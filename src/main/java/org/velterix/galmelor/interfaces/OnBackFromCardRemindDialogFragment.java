/*
 * A result callback reporting whether a card number was assigned in the card reminder dialog.
 */
package org.velterix.galmelor.interfaces;

public interface OnBackFromCardRemindDialogFragment {
	void clientCardRemind(boolean isCardNumberAssigned);
}
