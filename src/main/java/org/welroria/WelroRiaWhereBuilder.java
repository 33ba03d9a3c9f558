package org.welroria;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

/**
 * Builds a WHERE condition as a stack: each comparison pushes one condition, and(n) / or(n) pop
 * the last n conditions and push them joined. build() joins whatever is left with AND. Values are
 * encoded as in WelroRiaUpdateBuilder.
 */
public class WelroRiaWhereBuilder {

	private final Deque<String> conditions = new ArrayDeque<>();

	private WelroRiaWhereBuilder compare(String column, String operator, Object value) {
		conditions.push(column + " " + operator + " " + WelroRiaSql.literal(value));
		return this;
	}

	public WelroRiaWhereBuilder eq(String column, Object value) {
		return value == null ? isNull(column) : compare(column, "=", value);
	}

	public WelroRiaWhereBuilder notEq(String column, Object value) {
		return value == null ? isNotNull(column) : compare(column, "<>", value);
	}

	public WelroRiaWhereBuilder lt(String column, Object value) {
		return compare(column, "<", value);
	}

	public WelroRiaWhereBuilder ge(String column, Object value) {
		return compare(column, ">=", value);
	}

	public WelroRiaWhereBuilder isNull(String column) {
		conditions.push(column + " IS NULL");
		return this;
	}

	public WelroRiaWhereBuilder isNotNull(String column) {
		conditions.push(column + " IS NOT NULL");
		return this;
	}

	/**
	 * An empty collection matches nothing.
	 */
	public WelroRiaWhereBuilder in(String column, Collection<?> values) {
		if (values.isEmpty()) {
			conditions.push("0");
			return this;
		}
		StringBuilder list = new StringBuilder();
		for (Object value : values) {
			if (list.length() > 0) {
				list.append(',');
			}
			list.append(WelroRiaSql.literal(value));
		}
		conditions.push(column + " IN (" + list + ")");
		return this;
	}

	/**
	 * "column IN" the ids of the beans; no beans match nothing.
	 */
	public WelroRiaWhereBuilder inObject(String column, Collection<? extends WelroRiaInterface> beans) {
		java.util.List<Object> ids = new java.util.ArrayList<>();
		for (WelroRiaInterface bean : beans) {
			ids.add(bean.getId());
		}
		return in(column, ids);
	}

	public WelroRiaWhereBuilder raw(String condition) {
		conditions.push(condition);
		return this;
	}

	public WelroRiaWhereBuilder and(int count) {
		return join(count, " AND ");
	}

	public WelroRiaWhereBuilder or(int count) {
		return join(count, " OR ");
	}

	private WelroRiaWhereBuilder join(int count, String operator) {
		if (count > conditions.size()) {
			throw new IllegalStateException("Only " + conditions.size() + " conditions to join, " + count + " asked");
		}
		if (count > 1) {
			String joined = conditions.pop();
			for (int i = 1; i < count; i++) {
				joined = conditions.pop() + operator + joined;
			}
			conditions.push("(" + joined + ")");
		}
		return this;
	}

	public String build() {
		if (conditions.isEmpty()) {
			return null;
		}
		StringBuilder where = new StringBuilder();
		for (java.util.Iterator<String> it = conditions.descendingIterator(); it.hasNext(); ) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append(it.next());
		}
		return where.toString();
	}
}
