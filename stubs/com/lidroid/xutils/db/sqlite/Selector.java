/*
 * Stand-in for the xUtils 2 class Selector, written for this app (the library is not served by
 * any registry). A query on one entity class with at most one where condition, run by
 * DbUtils.findAll.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private String column;
    private String op;
    private Object value;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** Sets the condition "column op value", e.g. where("key", "=", key). */
    public Selector where(String column, String op, Object value) {
        this.column = column;
        this.op = op;
        this.value = value;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE clause without the keyword, or null; its one "?" takes getWhereArgs(). */
    public String getWhereClause() {
        if (column == null) {
            return null;
        }
        String quoted = "\"" + column + "\"";
        if (value == null) {
            if ("=".equals(op)) {
                return quoted + " IS NULL";
            }
            if ("!=".equals(op) || "<>".equals(op)) {
                return quoted + " IS NOT NULL";
            }
            return quoted + " " + op + " NULL";
        }
        return quoted + " " + op + " ?";
    }

    public String[] getWhereArgs() {
        if (column == null || value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return new String[] {((Boolean) value) ? "1" : "0"};
        }
        return new String[] {String.valueOf(value)};
    }
}
