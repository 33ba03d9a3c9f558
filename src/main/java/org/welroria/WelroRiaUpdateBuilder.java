package org.welroria;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the "c1=v1, c2=v2" part of an UPDATE statement from plain Java values: text, UUIDs and
 * enums (by name) are escaped and quoted, dates become epoch milliseconds, booleans 1/0.
 */
public class WelroRiaUpdateBuilder {

	private final Map<String, String> values = new LinkedHashMap<>();

	public WelroRiaUpdateBuilder put(String column, Object value) {
		values.put(column, WelroRiaSql.literal(value));
		return this;
	}

	public WelroRiaUpdateBuilder putNull(String column) {
		values.put(column, "NULL");
		return this;
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public String build() {
		StringBuilder set = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (set.length() > 0) {
				set.append(", ");
			}
			set.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return set.toString();
	}
}
