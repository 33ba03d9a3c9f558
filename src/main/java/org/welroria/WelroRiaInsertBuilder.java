package org.welroria;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects rows for a multi-row INSERT. The generated code hands in values that are already SQL
 * ready (text quoted with DatabaseUtils.sqlEscapeString, dates as epoch milliseconds); booleans are
 * written as 1/0 and null as NULL. Rows are then taken in batches with getNumberOfValues(n) while
 * isNext() says rows remain.
 */
public class WelroRiaInsertBuilder {

	private final List<Map<String, Object>> rows = new ArrayList<>();

	private Map<String, Object> current = new LinkedHashMap<>();

	private int next;

	public void put(String column, Object value) {
		current.put(column, value);
	}

	/**
	 * Closes the row being built; the next put starts a new one.
	 */
	public void endBean() {
		rows.add(current);
		current = new LinkedHashMap<>();
	}

	/**
	 * "(c1,c2,...)" in the column order of the first row.
	 */
	public String getColumns() {
		StringBuilder columns = new StringBuilder("(");
		if (!rows.isEmpty()) {
			boolean first = true;
			for (String column : rows.get(0).keySet()) {
				if (!first) {
					columns.append(',');
				}
				columns.append(column);
				first = false;
			}
		}
		return columns.append(')').toString();
	}

	/**
	 * "(v..),(v..)" for the next rows, at most count of them, and moves past them.
	 */
	public String getNumberOfValues(int count) {
		StringBuilder values = new StringBuilder();
		int end = Math.min(rows.size(), next + Math.max(count, 1));
		for (int i = next; i < end; i++) {
			if (i > next) {
				values.append(',');
			}
			values.append('(');
			boolean first = true;
			Map<String, Object> row = rows.get(i);
			for (String column : rows.get(0).keySet()) {
				if (!first) {
					values.append(',');
				}
				Object value = row.get(column);
				values.append(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value == null ? "NULL" : value.toString());
				first = false;
			}
			values.append(')');
		}
		next = end;
		return values.toString();
	}

	public boolean isNext() {
		return next < rows.size();
	}
}
