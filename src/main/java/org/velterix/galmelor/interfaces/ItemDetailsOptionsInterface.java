/*
 * Getter and setter pairs for three pieces of item-detail state: a created-order-item flag, a
 * split quantity, and a first-check-progress flag.
 */
package org.velterix.galmelor.interfaces;

public interface ItemDetailsOptionsInterface {
	void setCreatedOrderItem(boolean isCreatedOrderItem);
	boolean isCreatedOrderItem();
	int getSplitQuantity();
	void setSplitQuantity(int splitQuantity);

	boolean isFirstCheckProgressStatus();
	void setFirstCheckProgressStatus(boolean isFirstCheckProgressStatus);
}
