/*
 * Stand-in for the ejp persistence API, which no reachable registry serves: only the members that
 * this application calls, doing real JDBC work.
 * A table is named after the class; a column matches a getter or setter by name, ignoring case
 * and underscores. ":name" in a clause stands for that column, "?" for a parameter.
 */
package ejp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Database {
	private static final Pattern NAME = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)");
	private Connection connection;

	Database(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public void close() {
		try {
			connection.close();
		} catch (Exception e) {
			System.out.println("Error: " + e.toString());
		}
	}

	public <T> Result<T> queryObject(Class<T> c) throws DatabaseException {
		return queryObject(c, "");
	}

	public <T> Result<T> queryObject(Class<T> c, String clause, Object... params) throws DatabaseException {
		try {
			List<String> columns = columns(c);
			Matcher m = NAME.matcher(clause);
			StringBuffer sql = new StringBuffer("select * from `" + c.getSimpleName() + "` ");
			while (m.find()) {
				String column = m.group();
				for (String name : columns) {
					if (norm(name).equals(norm(m.group(1)))) {
						column = "`" + name + "`";
					}
				}
				m.appendReplacement(sql, Matcher.quoteReplacement(column));
			}
			m.appendTail(sql);
			return parameterizedQuery(c, sql.toString(), params);
		} catch (DatabaseException e) {
			throw e;
		} catch (Exception e) {
			throw new DatabaseException(e);
		}
	}

	public <T> Result<T> parameterizedQuery(Class<T> c, String sql, Object... params) throws DatabaseException {
		LinkedList<T> rows = new LinkedList<T>();
		try {
			PreparedStatement stmt = prepare(sql, params);
			ResultSet rs = stmt.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			Constructor<T> constructor = c.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (rs.next()) {
				T object = constructor.newInstance();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					set(object, meta.getColumnLabel(i), rs.getObject(i));
				}
				rows.add(object);
			}
			stmt.close();
		} catch (Exception e) {
			throw new DatabaseException(e);
		}
		return new Result<T>(rows);
	}

	public int executeUpdate(String sql, Object... params) throws DatabaseException {
		try {
			PreparedStatement stmt = prepare(sql, params);
			int count = stmt.executeUpdate();
			stmt.close();
			return count;
		} catch (Exception e) {
			throw new DatabaseException(e);
		}
	}

	/** Inserts when the oid is null or 0 (and sets the new oid back), else updates by oid. */
	public void saveObject(Object object) throws DatabaseException {
		try {
			String table = object.getClass().getSimpleName();
			Object oid = get(object, "oid");
			boolean insert = oid == null || ((Number) oid).intValue() == 0;
			List<Object> values = new LinkedList<Object>();
			StringBuffer names = new StringBuffer();
			for (String name : columns(object.getClass())) {
				Method getter = getter(object.getClass(), name);
				if (getter == null || norm(name).equals("oid")) {
					continue;
				}
				names.append(names.length() == 0 ? "" : ", ").append("`" + name + "`").append(insert ? "" : " = ?");
				values.add(getter.invoke(object));
			}
			if (insert) {
				StringBuffer marks = new StringBuffer();
				for (int i = 0; i < values.size(); i++) {
					marks.append(i == 0 ? "?" : ", ?");
				}
				PreparedStatement stmt = prepare("insert into `" + table + "` (" + names + ") values (" + marks + ")",
						values.toArray());
				stmt.executeUpdate();
				ResultSet keys = stmt.getGeneratedKeys();
				if (keys.next()) {
					set(object, "oid", keys.getObject(1));
				}
				stmt.close();
			} else {
				values.add(oid);
				executeUpdate("update `" + table + "` set " + names + " where oid = ?", values.toArray());
			}
		} catch (Exception e) {
			throw new DatabaseException(e);
		}
	}

	public void deleteObject(Object object) throws DatabaseException {
		try {
			executeUpdate("delete from `" + object.getClass().getSimpleName() + "` where oid = ?", get(object, "oid"));
		} catch (DatabaseException e) {
			throw e;
		} catch (Exception e) {
			throw new DatabaseException(e);
		}
	}

	private PreparedStatement prepare(String sql, Object... params) throws Exception {
		PreparedStatement stmt = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; params != null && i < params.length; i++) {
			stmt.setObject(i + 1, params[i]);
		}
		return stmt;
	}

	private List<String> columns(Class<?> c) throws Exception {
		List<String> columns = new LinkedList<String>();
		Statement stmt = connection.createStatement();
		ResultSetMetaData meta = stmt.executeQuery("select * from `" + c.getSimpleName() + "` where 1 = 0").getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			columns.add(meta.getColumnName(i));
		}
		stmt.close();
		return columns;
	}

	private static String norm(String name) {
		return name.replace("_", "").toLowerCase();
	}

	private static Method getter(Class<?> c, String column) {
		for (Method method : c.getMethods()) {
			String name = method.getName();
			if (method.getParameterTypes().length == 0 && method.getDeclaringClass() != Object.class
					&& (name.startsWith("get") && norm(name.substring(3)).equals(norm(column))
					|| name.startsWith("is") && norm(name.substring(2)).equals(norm(column)))) {
				return method;
			}
		}
		return null;
	}

	private static Object get(Object object, String column) throws Exception {
		return getter(object.getClass(), column).invoke(object);
	}

	/** Calls the setter of the column whose parameter fits the value, converting numbers. */
	private static void set(Object object, String column, Object value) throws Exception {
		Method best = null;
		Object arg = null;
		for (Method method : object.getClass().getMethods()) {
			if (method.getParameterTypes().length != 1 || !method.getName().startsWith("set")
					|| !norm(method.getName().substring(3)).equals(norm(column))) {
				continue;
			}
			Class<?> type = box(method.getParameterTypes()[0]);
			if (value == null ? !method.getParameterTypes()[0].isPrimitive() && type != String.class : type.isInstance(value)) {
				best = method;
				arg = value;
				break;
			}
			Object converted = convert(value, type);
			if (converted != null && (best == null || arg instanceof String)) {
				best = method;
				arg = converted;
			}
		}
		if (best != null) {
			best.invoke(object, arg);
		}
	}

	private static Object convert(Object value, Class<?> type) {
		if (value instanceof Number) {
			Number n = (Number) value;
			if (type == Integer.class) return n.intValue();
			if (type == Long.class) return n.longValue();
			if (type == Double.class) return n.doubleValue();
			if (type == Float.class) return n.floatValue();
			if (type == Short.class) return n.shortValue();
			if (type == BigDecimal.class) return new BigDecimal(n.toString());
			if (type == Boolean.class) return n.intValue() != 0;
		}
		if (value instanceof Boolean && (type == Integer.class)) {
			return ((Boolean) value) ? 1 : 0;
		}
		if (value != null && type == String.class) {
			return value.toString();
		}
		return null;
	}

	private static Class<?> box(Class<?> type) {
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == short.class) return Short.class;
		if (type == boolean.class) return Boolean.class;
		return type;
	}
}
