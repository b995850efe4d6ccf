// Stand-in for LitePal's LitePal: models in Android's SQLite, a table per class, a column per plain field.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Database "litepal.db"; each model class gets a table named after it, with a column per
 * non-static field of type String, int, long, double, float or boolean (boxed or not). Other
 * fields, such as lists, are not stored. LitePal.initialize(Context) must run first.
 */
public class LitePal {

    private static final String DB_NAME = "litepal.db";
    /**
     * In this stub the key column is "_id", while LitePal names its key column "id".
     */
    private static final String ID = "_id";
    private static final Field ROW_ID;
    private static final Map<Class<?>, List<Field>> TABLES = new HashMap<>();

    private static Context context;
    private static SQLiteDatabase database;

    static {
        try {
            ROW_ID = LitePalSupport.class.getDeclaredField("rowId");
            ROW_ID.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            // Here the file is only opened, always as litepal.db, and a table appears the first
            // time its class is used. LitePal instead reads the database name, version and model
            // classes from litepal.xml and creates their tables when the database opens.
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        return database;
    }

    public static synchronized <T extends LitePalSupport> List<T> findAll(Class<T> modelClass) {
        List<Field> fields = table(modelClass);
        List<T> models = new ArrayList<>();
        try (Cursor cursor = getDatabase().query(quote(tableName(modelClass)), null, null, null,
                null, null, ID)) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                ROW_ID.setLong(model, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
                for (Field field : fields) {
                    read(cursor, field, model);
                }
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName(), e);
        }
        return models;
    }

    /** Saves every model in one transaction: all are stored, or none. */
    public static synchronized <T extends LitePalSupport> boolean saveAll(Collection<T> models) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (T model : models) {
                if (!save(db, model)) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
        }
    }

    private static boolean save(SQLiteDatabase db, LitePalSupport model) throws IllegalAccessException {
        String table = quote(tableName(model.getClass()));
        ContentValues values = new ContentValues();
        for (Field field : table(model.getClass())) {
            write(values, field, model);
        }
        long rowId = ROW_ID.getLong(model);
        if (rowId > 0 && db.update(table, values, ID + " = ?", new String[]{String.valueOf(rowId)}) > 0) {
            return true;
        }
        rowId = db.insert(table, ID, values);
        if (rowId == -1) {
            return false;
        }
        ROW_ID.setLong(model, rowId);
        return true;
    }

    /** The stored fields of a model class; its table is created, or given missing columns, once. */
    private static List<Field> table(Class<?> modelClass) {
        List<Field> fields = TABLES.get(modelClass);
        if (fields != null) {
            return fields;
        }
        fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isSynthetic() && columnType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        SQLiteDatabase db = getDatabase();
        String table = quote(tableName(modelClass));
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> columns = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
            }
        }
        // A new field becomes a column the first time its class is used here. LitePal changes an
        // existing table only when the version in litepal.xml is raised.
        for (Field field : fields) {
            if (columns.add(field.getName().toLowerCase(Locale.ROOT))) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + quote(field.getName()) + " "
                        + columnType(field.getType()));
            }
        }
        TABLES.put(modelClass, fields);
        return fields;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    /**
     * Fields of any other type get no column, so Date fields and links to other models are dropped
     * here, although LitePal stores them.
     */
    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return null;
    }

    private static void write(ContentValues values, Field field, Object model) throws IllegalAccessException {
        String column = quote(field.getName());
        Object value = field.get(model);
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Long) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, ((Number) value).doubleValue());
        }
    }

    private static void read(Cursor cursor, Field field, Object model) throws IllegalAccessException {
        int index = cursor.getColumnIndexOrThrow(field.getName());
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(model, null);
            }
        } else if (type == String.class) {
            field.set(model, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(model, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(model, cursor.getLong(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(model, cursor.getInt(index) != 0);
        } else if (type == double.class || type == Double.class) {
            field.set(model, cursor.getDouble(index));
        } else {
            field.set(model, cursor.getFloat(index));
        }
    }
}
