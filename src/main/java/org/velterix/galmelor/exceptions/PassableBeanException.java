/*
 * Checked exception that can only be created with a detail message.
 */
package org.velterix.galmelor.exceptions;

public class PassableBeanException extends Exception {

	public PassableBeanException(String detailMessage) {
		super(detailMessage);
	}

}
