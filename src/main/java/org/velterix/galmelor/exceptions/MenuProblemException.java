/*
 * Checked exception for menu problems, created with or without a detail message.
 */
package org.velterix.galmelor.exceptions;

public class MenuProblemException extends Exception {

	public MenuProblemException() {
		super();
	}

	public MenuProblemException(String detailMessage) {
		super(detailMessage);
	}

}
