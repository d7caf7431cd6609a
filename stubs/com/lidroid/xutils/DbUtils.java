/*
 * Stand-in for the xUtils 2 class DbUtils, written for this app (the library is not served by any
 * registry). Stores plain entity objects in an Android SQLite database by reflection: the table is
 * the class's full name with dots replaced by '_', the columns are its non-static, non-transient
 * fields of type int, long, boolean, float, double (or their boxes) and String, and an int or
 * long field named "id" is an autoincrement primary key. Differences from the real library:
 * findAll returns an empty list when the table does not exist, and save of an entity whose id is
 * already set replaces that row instead of adding another, as saveOrUpdate does.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

    private static final String DEFAULT_DB_NAME = "xUtils.db";

    private final Context context;
    private final String dbName;
    private SQLiteDatabase database;

    private DbUtils(Context context, String dbName) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.dbName = dbName;
    }

    /**
     * Each call builds a new instance with its own connection, and their synchronized methods do
     * not lock each other out, while the real create returns one cached instance per database
     * name.
     */
    public static DbUtils create(Context context) {
        return new DbUtils(context, DEFAULT_DB_NAME);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        List<T> list = new ArrayList<>();
        try {
            SQLiteDatabase db = open();
            if (!tableExists(db, tableName(type))) {
                return list;
            }
            List<Field> fields = columns(type);
            try (Cursor cursor = db.query(quote(tableName(type)), null,
                    selector.getWhereClause(), selector.getWhereArgs(), null, null, null)) {
                while (cursor.moveToNext()) {
                    Object entity = newInstance(type);
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index >= 0 && !cursor.isNull(index)) {
                            field.set(entity, read(cursor, index, field.getType()));
                        }
                    }
                    list.add((T) entity);
                }
            }
            return list;
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    /** Inserts the entity and sets its id, or replaces the row of the id it already has. */
    public synchronized void save(Object entity) throws DbException {
        try {
            SQLiteDatabase db = open();
            Class<?> type = entity.getClass();
            createTable(db, type);
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field field : columns(type)) {
                Object value = field.get(entity);
                if (isId(field)) {
                    idField = field;
                    if (value == null || ((Number) value).longValue() <= 0) {
                        continue;
                    }
                }
                put(values, quote(field.getName()), value);
            }
            // Writing the new row id back into the entity is done here by save itself, while the
            // real library does it only in saveBindingId and its plain save leaves the id field
            // unset.
            long rowId = db.replaceOrThrow(quote(tableName(type)), null, values);
            if (idField != null) {
                Class<?> idType = idField.getType();
                boolean isInt = idType == int.class || idType == Integer.class;
                idField.set(entity, isInt ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    /** Replaces the row of the id the entity already has, or inserts it. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        save(entity);
    }

    /** Saves every entity in one transaction. */
    public synchronized void saveAll(List<?> entities) throws DbException {
        SQLiteDatabase db;
        try {
            db = open();
            db.beginTransaction();
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        try {
            for (Object entity : entities) {
                save(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void dropTable(Class<?> entityType) throws DbException {
        try {
            open().execSQL("DROP TABLE IF EXISTS " + quote(tableName(entityType)));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Deletes the database file; a later call opens a new, empty one. */
    public synchronized void dropDb() throws DbException {
        try {
            if (database != null) {
                database.close();
                database = null;
            }
            context.deleteDatabase(dbName);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private SQLiteDatabase open() {
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        }
        return database;
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static boolean tableExists(SQLiteDatabase db, String table) {
        try (Cursor cursor = db.rawQuery(
                "SELECT 1 FROM sqlite_master WHERE type='table' AND name=?",
                new String[] {table})) {
            return cursor.moveToFirst();
        }
    }

    private static void createTable(SQLiteDatabase db, Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(quote(tableName(type))).append(" (");
        List<Field> fields = columns(type);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(field.getName())).append(' ');
            sql.append(isId(field) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(field.getType()));
        }
        db.execSQL(sql.append(')').toString());
    }

    // The stored fields of the class and its superclasses, made accessible.
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> cls = type; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Fields whose type sqlType does not map, such as short, char, byte[] or Date, are
                // silently left out of the table here, while the real library stores those through
                // its column converters.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic() || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isId(Field field) {
        Class<?> type = field.getType();
        return "id".equals(field.getName()) && (type == int.class || type == Integer.class
                || type == long.class || type == Long.class);
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class
                || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Long) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getString(index);
    }

    private static Object newInstance(Class<?> type) throws ReflectiveOperationException {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
