package org.welroria;

import java.util.Date;

/**
 * Turns a date into its JSON form when beans are written out for the server.
 */
public interface WelroRiaDateInferface {
	Object parse(Date date);
}
