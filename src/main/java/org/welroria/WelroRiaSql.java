package org.welroria;

import android.database.DatabaseUtils;

import com.galmelor.poslib.db.beans.AbstractBean;

import java.util.Date;

/**
 * Turns a Java value into an SQLite literal for the statements the builders assemble: text, UUIDs
 * and enums (by name) are escaped and quoted, a bean (a foreign key) becomes its id, dates become
 * epoch milliseconds, booleans 1 or 0, null becomes NULL.
 */
final class WelroRiaSql {

	private WelroRiaSql() {
	}

	static String literal(Object value) {
		if (value == null) {
			return "NULL";
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		if (value instanceof Number) {
			return value.toString();
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		if (value instanceof AbstractBean) {
			return literal(((AbstractBean) value).getId());
		}
		if (value instanceof Enum) {
			return DatabaseUtils.sqlEscapeString(((Enum<?>) value).name());
		}
		return DatabaseUtils.sqlEscapeString(value.toString());
	}
}
