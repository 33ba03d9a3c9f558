/*
 * A contract for assigning a time item given as a string, returning a boolean outcome.
 */
package org.velterix.galmelor.interfaces;

public interface CheckTimeItemInterface {
	boolean assignTimeItem(String timeItem);
}
