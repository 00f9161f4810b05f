/*
 * Small replacement for xUtils 3 (org.xutils.db.DbManagerImpl), written here for LoveLearn: the
 * DbManager over Android SQLite. A bean class is a table named by @Table; its @Column fields
 * (String, int, long, short, boolean, float, double, their boxes and enums) are its columns. A
 * table is created the first time a bean of it is saved. All values go to SQLite as bind args.
 */
package org.xutils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DbManagerImpl implements DbManager {

	private static final HashMap<String, DbManagerImpl> INSTANCES = new HashMap<String, DbManagerImpl>();
	private static final HashMap<Class<?>, TableEntity> TABLES = new HashMap<Class<?>, TableEntity>();

	private final SQLiteDatabase database;
	private final Set<String> createdTables = new HashSet<String>();

	private DbManagerImpl(DaoConfig config) {
		SQLiteOpenHelper helper = new SQLiteOpenHelper(x.app(), config.getDbName(), null, config.getDbVersion()) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Tables are created when their first bean is saved.
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// As xUtils does without an upgrade listener: a new version starts empty.
				dropAllTables(db);
			}

			@Override
			public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				dropAllTables(db);
			}
		};
		this.database = helper.getWritableDatabase();
	}

	/** One manager per database name. */
	public static synchronized DbManagerImpl getInstance(DaoConfig config) {
		if (config == null) {
			config = new DaoConfig();
		}
		DbManagerImpl db = INSTANCES.get(config.getDbName());
		if (db == null) {
			db = new DbManagerImpl(config);
			INSTANCES.put(config.getDbName(), db);
		}
		return db;
	}

	private static void dropAllTables(SQLiteDatabase db) {
		List<String> names = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ?",
				new String[]{"table", "sqlite_%"});
		try {
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		for (String name : names) {
			// A table name cannot be a bind arg; it is quoted as an identifier.
			db.execSQL("DROP TABLE IF EXISTS " + quote(name));
		}
	}

	private static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

	@Override
	public void saveOrUpdate(Object entity) throws DbException {
		writeEach(entity, new RowWriter() {
			@Override
			public void write(TableEntity table, Object item) throws Exception {
				createTableIfNotExist(table);
				ColumnEntity id = table.id;
				if (id.autoGen) {
					Object idValue = id.get(item);
					if (idValue == null || ((Number) idValue).longValue() == 0) {
						insert(table, item);
					} else {
						updateRow(table, item, null);
					}
				} else {
					database.replaceOrThrow(quote(table.name), null, toValues(table, item, true, null));
				}
			}
		});
	}

	@Override
	public void update(Object entity, final String... updateColumnNames) throws DbException {
		writeEach(entity, new RowWriter() {
			@Override
			public void write(TableEntity table, Object item) throws Exception {
				// Nothing to update in a table that does not exist yet.
				if (tableIsExist(table)) {
					updateRow(table, item, updateColumnNames);
				}
			}
		});
	}

	@Override
	public void delete(Object entity) throws DbException {
		writeEach(entity, new RowWriter() {
			@Override
			public void write(TableEntity table, Object item) throws Exception {
				if (!tableIsExist(table)) {
					return;
				}
				Object idValue = table.id.get(item);
				if (idValue == null) {
					throw new DbException("this entity[" + item.getClass() + "]'s id value is null");
				}
				database.delete(quote(table.name), quote(table.id.name) + " = ?",
						new String[]{idArg(idValue)});
			}
		});
	}

	/** One bean's row change in writeEach. */
	private interface RowWriter {
		void write(TableEntity table, Object item) throws Exception;
	}

	/**
	 * Writes each bean of entity (a bean or a List of beans) in one transaction; any failure
	 * rolls all of them back and is thrown as a DbException.
	 */
	private void writeEach(Object entity, RowWriter writer) throws DbException {
		List<?> items = asList(entity);
		if (items.isEmpty()) {
			return;
		}
		synchronized (this) {
			database.beginTransaction();
			try {
				for (Object item : items) {
					writer.write(tableOf(item.getClass()), item);
				}
				database.setTransactionSuccessful();
			} catch (DbException e) {
				throw e;
			} catch (Exception e) {
				throw new DbException(e);
			} finally {
				database.endTransaction();
			}
		}
	}

	@Override
	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		TableEntity table = tableOf(entityType);
		if (idValue == null || !tableIsExist(table)) {
			return null;
		}
		List<T> rows = query(entityType, table, quote(table.id.name) + " = ?", new String[]{idArg(idValue)}, "1");
		return rows.isEmpty() ? null : rows.get(0);
	}

	@Override
	public <T> Selector<T> selector(Class<T> entityType) throws DbException {
		return new Selector<T>(this, entityType);
	}

	/** Every row of the bean's table, in row order; null when the table does not exist. */
	<T> List<T> queryAll(Class<T> entityType) throws DbException {
		TableEntity table = tableOf(entityType);
		if (!tableIsExist(table)) {
			return null;
		}
		return query(entityType, table, null, null, null);
	}

	/** The rows of table that match where (null: all), at most limit (null: no limit) of them. */
	private <T> List<T> query(Class<T> entityType, TableEntity table, String where, String[] args, String limit)
			throws DbException {
		synchronized (this) {
			Cursor c = null;
			try {
				c = database.query(quote(table.name), null, where, args, null, null, null, limit);
				List<T> result = new ArrayList<T>();
				while (c.moveToNext()) {
					result.add(fromCursor(entityType, table, c));
				}
				return result;
			} catch (Exception e) {
				throw new DbException(e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	// ---- rows ----

	private void insert(TableEntity table, Object item) throws Exception {
		ContentValues values = toValues(table, item, !table.id.autoGen, null);
		long rowId = database.insertOrThrow(quote(table.name), null, values);
		if (table.id.autoGen) {
			// The bean learns the number SQLite gave it, as saveBindingId does.
			Class<?> type = table.id.field.getType();
			if (type == int.class || type == Integer.class) {
				table.id.field.set(item, (int) rowId);
			} else {
				table.id.field.set(item, rowId);
			}
		}
	}

	private void updateRow(TableEntity table, Object item, String[] columnNames) throws Exception {
		Object idValue = table.id.get(item);
		if (idValue == null) {
			throw new DbException("this entity[" + item.getClass() + "]'s id value is null");
		}
		ContentValues values = toValues(table, item, false, columnNames);
		if (values.size() == 0) {
			return;
		}
		database.update(quote(table.name), values, quote(table.id.name) + " = ?", new String[]{idArg(idValue)});
	}

	private static ContentValues toValues(TableEntity table, Object item, boolean withId, String[] columnNames)
			throws DbException {
		Set<String> only = null;
		if (columnNames != null && columnNames.length > 0) {
			only = new HashSet<String>(Arrays.asList(columnNames));
		}
		ContentValues values = new ContentValues();
		for (ColumnEntity column : table.columns) {
			if (column.isId && !withId) {
				continue;
			}
			if (only != null && !only.contains(column.name)) {
				continue;
			}
			putValue(values, column, column.get(item));
		}
		return values;
	}

	private static void putValue(ContentValues values, ColumnEntity column, Object value) {
		String name = column.name;
		if (value == null) {
			values.putNull(name);
		} else if (value instanceof String) {
			values.put(name, (String) value);
		} else if (value instanceof Boolean) {
			values.put(name, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Enum) {
			values.put(name, ((Enum<?>) value).name());
		} else if (value instanceof Double || value instanceof Float) {
			values.put(name, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			values.put(name, ((Number) value).longValue());
		} else {
			// Other types go in as their toString() text and are refused when read back in
			// fromCursor; xUtils has converters for Date, byte[], char and byte columns.
			values.put(name, value.toString());
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static <T> T fromCursor(Class<T> entityType, TableEntity table, Cursor c) throws Exception {
		java.lang.reflect.Constructor<T> constructor = entityType.getDeclaredConstructor();
		constructor.setAccessible(true);
		T item = constructor.newInstance();
		for (ColumnEntity column : table.columns) {
			int index = c.getColumnIndex(column.name);
			if (index < 0) {
				continue;
			}
			Class<?> type = column.field.getType();
			if (c.isNull(index)) {
				// A primitive keeps its default; an object field stays null.
				if (!type.isPrimitive()) {
					column.field.set(item, null);
				}
				continue;
			}
			Object value;
			if (type == String.class) {
				value = c.getString(index);
			} else if (type == int.class || type == Integer.class) {
				value = c.getInt(index);
			} else if (type == long.class || type == Long.class) {
				value = c.getLong(index);
			} else if (type == short.class || type == Short.class) {
				value = c.getShort(index);
			} else if (type == boolean.class || type == Boolean.class) {
				value = c.getInt(index) != 0;
			} else if (type == double.class || type == Double.class) {
				value = c.getDouble(index);
			} else if (type == float.class || type == Float.class) {
				value = c.getFloat(index);
			} else if (type.isEnum()) {
				value = Enum.valueOf((Class<Enum>) type, c.getString(index));
			} else {
				throw new DbException("column type not supported: " + type);
			}
			column.field.set(item, value);
		}
		return item;
	}

	private static String idArg(Object idValue) {
		if (idValue instanceof Enum) {
			return ((Enum<?>) idValue).name();
		}
		return String.valueOf(idValue);
	}

	private static List<?> asList(Object entity) {
		if (entity == null) {
			return new ArrayList<Object>();
		}
		if (entity instanceof List) {
			return (List<?>) entity;
		}
		List<Object> one = new ArrayList<Object>();
		one.add(entity);
		return one;
	}

	// ---- tables ----

	private boolean tableIsExist(TableEntity table) throws DbException {
		synchronized (this) {
			if (createdTables.contains(table.name)) {
				return true;
			}
			Cursor c = null;
			try {
				c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
						new String[]{"table", table.name});
				if (c.moveToNext() && c.getInt(0) > 0) {
					createdTables.add(table.name);
					return true;
				}
				return false;
			} catch (Exception e) {
				throw new DbException(e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	private void createTableIfNotExist(TableEntity table) throws DbException {
		if (tableIsExist(table)) {
			return;
		}
		// Adds no constraint beyond the primary key; xUtils also appends each @Column's property
		// text and runs the @Table onCreated SQL after creating the table.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(quote(table.name)).append(" (");
		ColumnEntity id = table.id;
		sql.append(quote(id.name));
		if (id.autoGen) {
			sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		} else {
			sql.append(' ').append(id.sqlType()).append(" PRIMARY KEY");
		}
		for (ColumnEntity column : table.columns) {
			if (column.isId) {
				continue;
			}
			sql.append(", ").append(quote(column.name)).append(' ').append(column.sqlType());
		}
		sql.append(")");
		try {
			database.execSQL(sql.toString());
			createdTables.add(table.name);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private static synchronized TableEntity tableOf(Class<?> type) throws DbException {
		TableEntity table = TABLES.get(type);
		if (table == null) {
			table = new TableEntity(type);
			TABLES.put(type, table);
		}
		return table;
	}

	private static final class TableEntity {
		final String name;
		final List<ColumnEntity> columns = new ArrayList<ColumnEntity>();
		ColumnEntity id;

		TableEntity(Class<?> type) throws DbException {
			Table t = type.getAnnotation(Table.class);
			if (t == null) {
				throw new DbException("missing @Table on " + type.getName());
			}
			name = t.name();
			// Fields of the class and of its superclasses.
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					Column column = f.getAnnotation(Column.class);
					if (column == null || Modifier.isStatic(f.getModifiers())) {
						continue;
					}
					f.setAccessible(true);
					ColumnEntity entity = new ColumnEntity(f, column);
					columns.add(entity);
					if (entity.isId) {
						id = entity;
					}
				}
			}
			if (id == null) {
				throw new DbException("missing id column (@Column isId) in " + type.getName());
			}
		}
	}

	private static final class ColumnEntity {
		final Field field;
		final String name;
		final boolean isId;
		final boolean autoGen;

		ColumnEntity(Field field, Column column) {
			this.field = field;
			this.name = column.name();
			this.isId = column.isId();
			Class<?> t = field.getType();
			// Only a numeric key can be numbered by SQLite.
			this.autoGen = isId && column.autoGen()
					&& (t == int.class || t == Integer.class || t == long.class || t == Long.class);
		}

		Object get(Object item) throws DbException {
			try {
				return field.get(item);
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}

		String sqlType() {
			Class<?> t = field.getType();
			if (t == int.class || t == Integer.class || t == long.class || t == Long.class
					|| t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
				return "INTEGER";
			}
			if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
				return "REAL";
			}
			return "TEXT";
		}
	}
}
