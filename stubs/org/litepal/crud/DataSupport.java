/*
 * Stand-in for LitePal's DataSupport: the base of the app's stored models, kept in SQLite
 * (litepal.db in the app's database folder). One table per model class, named after the class,
 * with an "id" key and a column for each non-static, non-transient String, int, long or double
 * field, its own or inherited; a table is created on first use.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.litepal.LitePalApplication;

/**
 * Unlike LitePal, no litepal.xml is read here, so the database file name is fixed. Only String,
 * int, long and double fields are stored, and a table, once made, never gains columns when its
 * class changes, whereas LitePal upgrades the schema by the configured version.
 */
public abstract class DataSupport {

	private static SQLiteDatabase sDatabase;
	private static Context sDatabaseContext;
	private static final Set<Class<?>> sCheckedTables = new HashSet<Class<?>>();

	// the object's row, once saved or read back; 0 for a new object
	private transient long mRowId;

	/** Inserts the object, or updates its row if it was saved or read before. */
	public boolean save() {
		Class<?> modelClass = getClass();
		try {
			SQLiteDatabase db = getDatabase(modelClass);
			ContentValues values = getValues(this, false);
			if (mRowId > 0 && db.update(quote(modelClass.getSimpleName()), values, "id = ?",
					new String[] { String.valueOf(mRowId) }) > 0) {
				return true;
			}
			mRowId = db.insertOrThrow(quote(modelClass.getSimpleName()), "id", values);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Writes the object's non-default values into every row of its table. */
	public int updateAll() {
		// Takes no conditions here, unlike LitePal's updateAll, which also accepts a where clause
		// with arguments.
		Class<?> modelClass = getClass();
		ContentValues values = getValues(this, true);
		if (values.size() == 0) {
			return 0;
		}
		return getDatabase(modelClass).update(quote(modelClass.getSimpleName()), values, null, null);
	}

	public static <T extends DataSupport> void saveAll(Collection<T> collection) {
		for (T object : collection) {
			object.save();
		}
	}

	public static int deleteAll(Class<?> modelClass) {
		return getDatabase(modelClass).delete(quote(modelClass.getSimpleName()), null, null);
	}

	public static <T extends DataSupport> T findFirst(Class<T> modelClass) {
		List<T> list = query(modelClass, null, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * No ids can be passed here, unlike LitePal's findAll, which takes optional ids to fetch.
	 */
	public static <T extends DataSupport> List<T> findAll(Class<T> modelClass) {
		return query(modelClass, null, null, null);
	}

	/** conditions: a where clause with ? marks, as SQLite takes it, then its arguments. */
	public static Query where(String... conditions) {
		return new Query(conditions);
	}

	/**
	 * Offers only find, unlike LitePal's ClusterQuery, which also chains select, order, limit and
	 * offset.
	 */
	public static class Query {

		private final String[] mConditions;

		Query(String[] conditions) {
			mConditions = conditions;
		}

		public <T extends DataSupport> List<T> find(Class<T> modelClass) {
			return query(modelClass, clause(mConditions), arguments(mConditions), null);
		}
	}

	private static String clause(String[] conditions) {
		return conditions == null || conditions.length == 0 ? null : conditions[0];
	}

	private static String[] arguments(String[] conditions) {
		return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	private static <T extends DataSupport> List<T> query(Class<T> modelClass, String selection, String[] args, String limit) {
		Cursor cursor = getDatabase(modelClass).query(quote(modelClass.getSimpleName()), null, selection, args, null, null, "id", limit);
		List<T> list = new ArrayList<T>();
		try {
			Map<String, Field> fields = getFields(modelClass);
			while (cursor.moveToNext()) {
				T object = modelClass.getDeclaredConstructor().newInstance();
				((DataSupport) object).mRowId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					Field field = fields.get(cursor.getColumnName(i));
					if (field != null && !cursor.isNull(i)) {
						field.set(object, readValue(cursor, i, field.getType()));
					}
				}
				list.add(object);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static Object readValue(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(index);
		} else if (type == int.class) {
			return cursor.getInt(index);
		} else if (type == long.class) {
			return cursor.getLong(index);
		}
		return cursor.getDouble(index);
	}

	/** The column values of an object; with skipDefaults, nulls and zeros are left out. */
	private static ContentValues getValues(Object object, boolean skipDefaults) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : getFields(object.getClass()).values()) {
				String name = field.getName();
				Object value = field.get(object);
				if (skipDefaults && (value == null || value instanceof Number && ((Number) value).doubleValue() == 0)) {
					continue;
				}
				String key = quote(name);
				if (value == null) {
					values.putNull(key);
				} else if (value instanceof Double) {
					values.put(key, ((Number) value).doubleValue());
				} else if (value instanceof Number) {
					values.put(key, ((Number) value).longValue());
				} else {
					values.put(key, (String) value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	/** The stored fields by name, the class's own first, then those it inherits below DataSupport. */
	private static Map<String, Field> getFields(Class<?> modelClass) {
		Map<String, Field> fields = new LinkedHashMap<String, Field>();
		for (Class<?> c = modelClass; c != DataSupport.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && columnType(field.getType()) != null
						&& !fields.containsKey(field.getName())) {
					field.setAccessible(true);
					fields.put(field.getName(), field);
				}
			}
		}
		return fields;
	}

	private static String columnType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		} else if (type == int.class || type == long.class) {
			return "INTEGER";
		} else if (type == double.class) {
			return "REAL";
		}
		return null;
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	/** The database, with the model class's table. */
	private static synchronized SQLiteDatabase getDatabase(Class<?> modelClass) {
		Context context = LitePalApplication.getContext();
		if (sDatabase == null || !sDatabase.isOpen() || sDatabaseContext != context) {
			if (sDatabase != null && sDatabase.isOpen()) {
				sDatabase.close();
			}
			sDatabase = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
			sDatabaseContext = context;
			sCheckedTables.clear();
		}
		if (sCheckedTables.add(modelClass)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + quote(modelClass.getSimpleName())
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : getFields(modelClass).values()) {
				sql.append(", ").append(quote(field.getName())).append(' ').append(columnType(field.getType()));
			}
			sDatabase.execSQL(sql.append(')').toString());
		}
		return sDatabase;
	}
}
