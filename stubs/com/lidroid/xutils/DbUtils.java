// Stand-in for xUtils 2 DbUtils: entities kept in the framework's SQLite, one table per class, rows by field "id".
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class DbUtils {

	private static Context sContext;
	private static SQLiteDatabase sDb;
	private static final Set<String> sCheckedTables = new HashSet<String>();

	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (app != sContext || !sDb.isOpen()) {
			if (sDb != null && sDb.isOpen()) {
				sDb.close();
			}
			sDb = new SQLiteOpenHelper(app, "xUtils.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			}.getWritableDatabase();
			sContext = app;
			sCheckedTables.clear();
		}
		// Each call returns a new wrapper around the one shared database, while xUtils keeps and
		// returns one DbUtils per database name.
		return new DbUtils(sDb);
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, " LIMIT 1");
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, "");
	}

	public boolean saveBindingId(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		try {
			createTableIfNotExist(type);
			List<Field> fields = columns(type);
			Field id = idField(fields);
			fields.remove(id);
			StringBuilder names = new StringBuilder(), marks = new StringBuilder();
			for (Field f : fields) {
				names.append(names.length() == 0 ? "" : ",").append(q(f.getName()));
				marks.append(marks.length() == 0 ? "?" : ",?");
			}
			SQLiteStatement st = db.compileStatement("INSERT INTO " + q(table(type)) + " (" + names + ") VALUES (" + marks + ")");
			try {
				for (int i = 0; i < fields.size(); i++) {
					bind(st, i + 1, fields.get(i).get(entity));
				}
				long rowId = st.executeInsert();
				Class<?> t = id.getType();
				id.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
				return rowId != -1;
			} finally {
				st.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void update(Object entity, String... updateColumnNames) throws DbException {
		Class<?> type = entity.getClass();
		if (!tableExists(type)) {
			return;
		}
		try {
			List<Field> fields = columns(type);
			Field id = idField(fields);
			List<String> only = Arrays.asList(updateColumnNames);
			List<Object> values = new ArrayList<Object>();
			StringBuilder set = new StringBuilder();
			for (Field f : fields) {
				Object v = f.get(entity);
				if (f == id || (only.isEmpty() ? v == null : !only.contains(f.getName()))) {
					continue;
				}
				set.append(set.length() == 0 ? "" : ",").append(q(f.getName())).append("=?");
				values.add(v);
			}
			if (values.isEmpty()) {
				return;
			}
			values.add(id.get(entity));
			SQLiteStatement st = db.compileStatement("UPDATE " + q(table(type)) + " SET " + set + " WHERE " + q(id.getName()) + "=?");
			try {
				for (int i = 0; i < values.size(); i++) {
					bind(st, i + 1, values.get(i));
				}
				st.executeUpdateDelete();
			} finally {
				st.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void updateAll(List<?> entities, String... updateColumnNames) throws DbException {
		for (Object entity : entities) {
			update(entity, updateColumnNames);
		}
	}

	public void delete(Object entity) throws DbException {
		if (entity == null || !tableExists(entity.getClass())) {
			return;
		}
		try {
			Field id = idField(columns(entity.getClass()));
			db.execSQL("DELETE FROM " + q(table(entity.getClass())) + " WHERE " + q(id.getName()) + "=?",
					new Object[] { id.get(entity) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, String limit) throws DbException {
		Class<?> type = selector.getEntityType();
		if (!tableExists(type)) {
			return null;
		}
		Cursor c = null;
		try {
			// Rows always come back in rowid order here, while xUtils adds no ORDER BY unless the
			// Selector asks for one.
			c = db.rawQuery("SELECT * FROM " + q(table(type)) + selector.getWhere() + " ORDER BY rowid" + limit,
					selector.getArgs());
			List<Field> fields = columns(type);
			List<T> list = new ArrayList<T>();
			java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				Object entity = ctor.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0) {
						read(c, i, f, entity);
					}
				}
				list.add((T) entity);
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private void createTableIfNotExist(Class<?> type) {
		String table = table(type);
		if (sCheckedTables.contains(table)) {
			return;
		}
		List<Field> fields = columns(type);
		if (!tableExists(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE " + q(table) + " (");
			for (Field f : fields) {
				sql.append(q(f.getName())).append(' ').append(isId(f) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
				sql.append(f == fields.get(fields.size() - 1) ? ")" : ", ");
			}
			db.execSQL(sql.toString());
		} else {
			Set<String> existing = new HashSet<String>();
			Cursor c = db.rawQuery("PRAGMA table_info(" + q(table) + ")", null);
			try {
				while (c.moveToNext()) {
					existing.add(c.getString(c.getColumnIndex("name")));
				}
			} finally {
				c.close();
			}
			for (Field f : fields) {
				if (!existing.contains(f.getName()) && !isId(f)) {
					db.execSQL("ALTER TABLE " + q(table) + " ADD COLUMN " + q(f.getName()) + " " + sqlType(f.getType()));
				}
			}
		}
		sCheckedTables.add(table);
	}

	private boolean tableExists(Class<?> type) {
		if (sCheckedTables.contains(table(type))) {
			return true;
		}
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[] { table(type) });
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Only String, int, long, boolean, float, double and their wrappers become
				// columns, and xUtils annotations such as @Column and @Transient are not read,
				// whereas xUtils also stores Date, short, byte, char and byte[] fields.
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && sqlType(f.getType()) != null) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	private static boolean isId(Field f) {
		// Only a field named id or _id is the key here; xUtils also accepts a field marked @Id.
		return f.getName().equals("id") || f.getName().equals("_id");
	}

	private static Field idField(List<Field> fields) {
		for (Field f : fields) {
			if (isId(f)) {
				return f;
			}
		}
		throw new RuntimeException("field 'id' not found");
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
			return "REAL";
		}
		if (t == int.class || t == long.class || t == boolean.class || t == Integer.class || t == Long.class
				|| t == Boolean.class) {
			return "INTEGER";
		}
		return null;
	}

	private static void bind(SQLiteStatement st, int index, Object v) {
		if (v == null) {
			st.bindNull(index);
		} else if (v instanceof Float || v instanceof Double) {
			st.bindDouble(index, ((Number) v).doubleValue());
		} else if (v instanceof Number) {
			st.bindLong(index, ((Number) v).longValue());
		} else if (v instanceof Boolean) {
			st.bindLong(index, (Boolean) v ? 1 : 0);
		} else {
			st.bindString(index, v.toString());
		}
	}

	private static void read(Cursor c, int i, Field f, Object entity) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (c.isNull(i)) {
			if (!t.isPrimitive()) {
				f.set(entity, null);
			}
		} else if (t == String.class) {
			f.set(entity, c.getString(i));
		} else if (t == int.class || t == Integer.class) {
			f.set(entity, c.getInt(i));
		} else if (t == long.class || t == Long.class) {
			f.set(entity, c.getLong(i));
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(entity, c.getInt(i) != 0);
		} else if (t == float.class || t == Float.class) {
			f.set(entity, c.getFloat(i));
		} else {
			f.set(entity, c.getDouble(i));
		}
	}

	private static String table(Class<?> type) {
		// A @Table name is not read, so the table is always the class name with dots turned into
		// underscores, which is the name xUtils uses only when @Table is absent.
		return type.getName().replace('.', '_');
	}

	private static String q(String name) {
		return "\"" + name + "\"";
	}
}
