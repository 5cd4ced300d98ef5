// Stand-in for xUtils 2 DbUtils, written for this project: stores plain objects in SQLite, one table
// per class (made on first use), columns from the fields of simple types, values bound as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

	/** Field types that become columns, with their SQLite types; fields of other types are not stored. */
	private static final Map<Class<?>, String> TYPES = new HashMap<Class<?>, String>();
	static {
		// xUtils also maps boxed Long, Float and Double fields and short, byte, char and Date
		// fields through its column converters. This stub skips fields of those types, so they are
		// neither stored nor read back.
		TYPES.put(int.class, "INTEGER");
		TYPES.put(Integer.class, "INTEGER");
		TYPES.put(long.class, "INTEGER");
		TYPES.put(boolean.class, "INTEGER");
		TYPES.put(float.class, "REAL");
		TYPES.put(double.class, "REAL");
		TYPES.put(String.class, "TEXT");
	}

	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		try {
			Entity entity = table(selector.getEntityType());
			List<T> list = new ArrayList<T>();
			Cursor cursor = db.rawQuery(selector.toSql(entity.name), selector.getArgs());
			try {
				while (cursor.moveToNext()) {
					list.add((T) entity.read(cursor));
				}
			} finally {
				cursor.close();
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = findAll(selector);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Inserts, or replaces the row with the same id. An unset (0) generated id is filled in. */
	public void saveOrUpdate(Object object) throws DbException {
		try {
			save(object);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdateAll(List<?> objects) throws DbException {
		db.beginTransaction();
		try {
			for (Object object : objects) {
				save(object);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			db.endTransaction();
		}
	}

	/** Writes the named columns (all when none are named) to the row with the object's id. */
	public void update(Object object, String... columns) throws DbException {
		try {
			Entity entity = table(object.getClass());
			db.update(entity.name, entity.values(object, columns), entity.column(entity.id) + " = ?",
					new String[] { String.valueOf(entity.id.get(object)) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> type) throws DbException {
		try {
			db.delete(table(type).name, null, null);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void dropTable(Class<?> type) throws DbException {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + new Entity(type).name);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private void save(Object object) throws IllegalAccessException {
		Entity entity = table(object.getClass());
		ContentValues values = entity.values(object, null);
		Object id = entity.id.get(object);
		if (entity.autoId && (id == null || ((Number) id).longValue() == 0)) {
			long rowId = db.insertOrThrow(entity.name, null, values);
			entity.id.set(object, entity.id.getType() == long.class ? (Object) rowId : (Object) (int) rowId);
		} else {
			put(values, entity.column(entity.id), id);
			db.replaceOrThrow(entity.name, null, values);
		}
	}

	/** The class's mapping, with its table created if it is not there yet. */
	private Entity table(Class<?> type) {
		Entity entity = new Entity(type);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(entity.name).append(" (");
		for (Field field : entity.fields) {
			if (field != entity.fields.get(0)) {
				sql.append(", ");
			}
			sql.append(entity.column(field)).append(' ').append(TYPES.get(field.getType()));
			if (field == entity.id) {
				sql.append(entity.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		db.execSQL(sql.append(')').toString());
		return entity;
	}

	private static void put(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Boolean) {
			values.put(column, (Boolean) value ? 1 : 0);
		} else if (value instanceof Float || value instanceof Double) {
			values.put(column, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			values.put(column, ((Number) value).longValue());
		} else {
			values.put(column, (String) value);
		}
	}

	private static class Entity {
		final Class<?> type;
		final String name;
		final List<Field> fields = new ArrayList<Field>();
		final Field id;
		final boolean autoId;

		Entity(Class<?> type) {
			this.type = type;
			Table table = type.getAnnotation(Table.class);
			name = table != null ? table.name() : type.getName().replace('.', '_');
			Field key = null;
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
						|| !TYPES.containsKey(field.getType())) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
				if (field.isAnnotationPresent(Id.class)) {
					key = field;
				}
			}
			for (Field field : fields) {
				if (key == null && (field.getName().equals("id") || field.getName().equals("_id"))) {
					key = field;
				}
			}
			if (key == null) {
				throw new IllegalArgumentException("no id field in " + type.getName());
			}
			id = key;
			autoId = !key.isAnnotationPresent(NoAutoIncrement.class);
		}

		String column(Field field) {
			Column column = field.getAnnotation(Column.class);
			return column != null ? column.column() : field.getName();
		}

		/** The non-id columns, or only those named in {@code only} when it is not empty. */
		ContentValues values(Object object, String[] only) throws IllegalAccessException {
			ContentValues values = new ContentValues();
			for (Field field : fields) {
				String column = column(field);
				if (field != id && (only == null || only.length == 0 || Arrays.asList(only).contains(column))) {
					put(values, column, field.get(object));
				}
			}
			return values;
		}

		Object read(Cursor cursor) throws ReflectiveOperationException {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object object = constructor.newInstance();
			for (Field field : fields) {
				int index = cursor.getColumnIndex(column(field));
				if (index == -1 || cursor.isNull(index)) {
					continue;
				}
				Class<?> t = field.getType();
				if (t == int.class || t == Integer.class) {
					field.set(object, cursor.getInt(index));
				} else if (t == long.class) {
					field.set(object, cursor.getLong(index));
				} else if (t == boolean.class) {
					field.set(object, cursor.getInt(index) != 0);
				} else if (t == float.class) {
					field.set(object, cursor.getFloat(index));
				} else if (t == double.class) {
					field.set(object, cursor.getDouble(index));
				} else {
					field.set(object, cursor.getString(index));
				}
			}
			return object;
		}
	}
}
