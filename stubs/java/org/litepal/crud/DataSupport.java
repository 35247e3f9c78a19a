// Stand-in for LitePal's DataSupport (the library is not served): a small model base over
// Android's own SQLite. Table = class name; columns = plain-typed fields (via get/set) + auto "id".
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataSupport {
    private static final Object LOCK = new Object();
    private static final Set<Class<?>> PLAIN = new HashSet<Class<?>>(Arrays.<Class<?>>asList(int.class,
            long.class, short.class, byte.class, boolean.class, float.class, double.class, String.class));
    private static final Map<Class<?>, List<Column>> COLUMNS = new HashMap<>();
    private static final Set<Class<?>> CREATED = new HashSet<>();
    private static SQLiteDatabase db;
    private static Context dbContext;

    private long id;

    public DataSupport() {
    }

    /** Inserts this object (and takes its new id), or updates its row if it was saved or loaded. */
    public void save() {
        synchronized (LOCK) {
            SQLiteDatabase d = open(getClass());
            ContentValues values = values(this);
            if (id > 0) {
                d.update(table(getClass()), values, "id = ?", new String[]{String.valueOf(id)});
            } else {
                // insertOrThrow lets a failed insert throw, and save returns nothing; LitePal's
                // save returns false on failure instead.
                id = d.insertOrThrow(table(getClass()), null, values);
            }
        }
    }

    /** Sets every column of the rows matching {condition, args...} to this object's values. */
    public int updateAll(String... whereAndArgs) {
        synchronized (LOCK) {
            // Writes every column, including zeros, false and null; LitePal's updateAll skips
            // fields left at their default values unless setToDefault names them.
            return open(getClass()).update(table(getClass()), values(this), selection(whereAndArgs),
                    args(whereAndArgs));
        }
    }

    /** Deletes this object's row (known only if it was saved or loaded). */
    public int delete() {
        synchronized (LOCK) {
            if (id <= 0) {
                return 0;
            }
            int n = open(getClass()).delete(table(getClass()), "id = ?", new String[]{String.valueOf(id)});
            id = 0;
            return n;
        }
    }

    /** {condition, args...}; no arguments selects every row. */
    public static Query where(String... whereAndArgs) {
        return new Query(selection(whereAndArgs), args(whereAndArgs));
    }

    public static class Query {
        private final String selection;
        private final String[] args;
        private String orderBy;

        Query(String selection, String[] args) {
            this.selection = selection;
            this.args = args;
        }

        public Query order(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        public <T> ArrayList<T> find(Class<T> modelClass) {
            synchronized (LOCK) {
                ArrayList<T> list = new ArrayList<>();
                Cursor c = open(modelClass).query(table(modelClass), null, selection, args, null, null, orderBy);
                try {
                    Constructor<T> constructor = modelClass.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    while (c.moveToNext()) {
                        T model = constructor.newInstance();
                        ((DataSupport) model).id = c.getLong(c.getColumnIndexOrThrow("id"));
                        for (Column column : columns(modelClass)) {
                            column.set(model, c, c.getColumnIndexOrThrow(column.name));
                        }
                        list.add(model);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                } finally {
                    c.close();
                }
                return list;
            }
        }

        public int count(Class<?> modelClass) {
            synchronized (LOCK) {
                return (int) DatabaseUtils.queryNumEntries(open(modelClass), table(modelClass), selection, args);
            }
        }
    }

    private static String selection(String[] whereAndArgs) {
        return whereAndArgs == null || whereAndArgs.length == 0 ? null : whereAndArgs[0];
    }

    private static String[] args(String[] whereAndArgs) {
        return whereAndArgs == null || whereAndArgs.length < 2 ? null
                : Arrays.copyOfRange(whereAndArgs, 1, whereAndArgs.length);
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    /** The database of the running application (reopened when the application changes), with the table of modelClass. */
    private static SQLiteDatabase open(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        if (db == null || context != dbContext) {
            if (db != null) {
                db.close();
            }
            // The database name is fixed here; LitePal takes it from litepal.xml.
            db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
            dbContext = context;
            CREATED.clear();
        }
        if (!CREATED.contains(modelClass)) {
            // Each table is created on first use from the class's fields; LitePal creates the
            // tables listed in litepal.xml when the database is made.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(modelClass))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Column column : columns(modelClass)) {
                sql.append(", ").append(column.name).append(column.sqlType());
            }
            db.execSQL(sql.append(')').toString());
            CREATED.add(modelClass);
        }
        return db;
    }

    private static ContentValues values(DataSupport model) {
        ContentValues values = new ContentValues();
        try {
            for (Column column : columns(model.getClass())) {
                Object v = column.get(model);
                if (v == null) {
                    values.putNull(column.name);
                } else if (v instanceof Boolean) {
                    values.put(column.name, (Boolean) v ? 1 : 0);
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(column.name, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(column.name, ((Number) v).longValue());
                } else {
                    values.put(column.name, (String) v);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static List<Column> columns(Class<?> modelClass) {
        List<Column> columns = COLUMNS.get(modelClass);
        if (columns == null) {
            columns = new ArrayList<>();
            for (Class<?> c = modelClass; c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Only primitives and String become columns here; LitePal also maps Date and
                    // the boxed types.
                    if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && PLAIN.contains(field.getType())) {
                        columns.add(new Column(modelClass, field));
                    }
                }
            }
            COLUMNS.put(modelClass, columns);
        }
        return columns;
    }

    /** A column: a field, read through its getter and written through its setter when it has them. */
    private static final class Column {
        final String name;
        final Field field;
        final Method getter;
        final Method setter;

        Column(Class<?> modelClass, Field field) {
            this.name = field.getName();
            this.field = field;
            field.setAccessible(true);
            String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            Method g = method(modelClass, "get" + cap);
            if (g == null && field.getType() == boolean.class) {
                g = method(modelClass, "is" + cap);
            }
            this.getter = g != null && g.getReturnType() == field.getType() ? g : null;
            this.setter = method(modelClass, "set" + cap, field.getType());
        }

        private static Method method(Class<?> c, String name, Class<?>... params) {
            try {
                return c.getMethod(name, params);
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        String sqlType() {
            Class<?> t = field.getType();
            return t == String.class ? " TEXT" : t == float.class || t == double.class ? " REAL" : " INTEGER";
        }

        Object get(Object model) throws ReflectiveOperationException {
            return getter != null ? getter.invoke(model) : field.get(model);
        }

        void set(Object model, Cursor c, int i) throws ReflectiveOperationException {
            Class<?> t = field.getType();
            Object v;
            if (t == String.class) {
                v = c.getString(i);
            } else if (t == int.class) {
                v = c.getInt(i);
            } else if (t == long.class) {
                v = c.getLong(i);
            } else if (t == short.class) {
                v = c.getShort(i);
            } else if (t == byte.class) {
                v = (byte) c.getInt(i);
            } else if (t == boolean.class) {
                v = c.getInt(i) != 0;
            } else if (t == float.class) {
                v = c.getFloat(i);
            } else {
                v = c.getDouble(i);
            }
            if (setter != null) {
                setter.invoke(model, v);
            } else {
                field.set(model, v);
            }
        }
    }
}
