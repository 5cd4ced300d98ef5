// Stand-in for xUtils 2 Selector, written for this project: a SELECT over one entity's table with
// AND-ed conditions (values bound as parameters) and an optional order.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {

	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<String> args = new ArrayList<String>();
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String column, String op, Object value) {
		return and(column, op, value);
	}

	public Selector and(String column, String op, Object value) {
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append(column).append(' ').append(op).append(" ?");
		args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = desc ? column + " DESC" : column;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String toSql(String table) {
		return "SELECT * FROM " + table + (where.length() > 0 ? " WHERE " + where : "")
				+ (orderBy != null ? " ORDER BY " + orderBy : "");
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
