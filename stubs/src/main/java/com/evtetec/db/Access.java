// Stand-in for the maker's platform library: com.evtetec.db.Access, JDBC data access by data-source identifier.
package com.evtetec.db;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.evtetec.profile.AppConfig;

/**
 * Data source "identifier" (empty = "system"): configuration keys datasource.&lt;identifier&gt;.url, .user, .password, and
 * .schema, a classpath SQL script run once per JVM on the first connection. A system property of the same name
 * overrides the file (the tests use this for an in-memory database).
 */
public class Access {
	private static final Logger LOG = LoggerFactory.getLogger(Access.class);
	private static final Set<String> READY = ConcurrentHashMap.newKeySet();
	private static final Map<String, Map<String, Member>> PROPS = new ConcurrentHashMap<>();

	private interface RowReader<T> {
		T read(ResultSet rs) throws Exception;
	}

	private static String conf(String id, String key) {
		String name = id + "." + key;
		return System.getProperty("datasource." + name, AppConfig.get("datasource", name));
	}

	static Connection getConnection(String identifier) throws SQLException {
		String id = identifier == null || identifier.isEmpty() ? "system" : identifier;
		String url = conf(id, "url");
		if (url == null) {
			throw new SQLException("no datasource." + id + ".url configured");
		}
		Connection con = DriverManager.getConnection(url, conf(id, "user"), conf(id, "password"));
		if (!READY.contains(id)) {
			init(con, id);
		}
		return con;
	}

	private static synchronized void init(Connection con, String id) throws SQLException {
		String script = conf(id, "schema");
		if (READY.contains(id) || script == null) {
			READY.add(id);
			return;
		}
		try (InputStream in = Access.class.getClassLoader().getResourceAsStream(script); Statement st = con.createStatement()) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("--[^\n]*", "");
			for (String sql : text.split(";")) {
				if (!sql.isBlank()) {
					st.execute(sql);
				}
			}
		} catch (Exception e) {
			throw new SQLException("schema " + script + " failed for " + id, e);
		}
		READY.add(id);
	}

	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Runs every statement of the map, in map order, in one transaction; false after a rollback. A value is null
	 * (no parameters), one flat row, a list of rows, or several flat rows end to end (cut by the count of '?').
	 */
	public static boolean executeMultiUpdate(Map<String, ? extends List<?>> saveMap, String identifier) {
		try (Connection con = getConnection(identifier)) {
			con.setAutoCommit(false);
			try {
				for (Map.Entry<String, ? extends List<?>> e : saveMap.entrySet()) {
					try (PreparedStatement ps = con.prepareStatement(e.getKey())) {
						for (List<?> row : rows(e.getKey(), e.getValue())) {
							bind(ps, row);
							ps.addBatch();
						}
						ps.executeBatch();
					}
				}
				con.commit();
				return true;
			} catch (SQLException e) {
				con.rollback();
				LOG.error("executeMultiUpdate rolled back: {}", e.toString());
				return false;
			}
		} catch (SQLException e) {
			LOG.error("executeMultiUpdate failed", e);
			return false;
		}
	}

	public static boolean executeUpdate(String sql, List<String> para, String identifier) {
		return executeMultiUpdate(Collections.singletonMap(sql, para), identifier);
	}

	static List<List<?>> rows(String sql, List<?> para) {
		List<List<?>> rows = new ArrayList<>();
		int p = 0;
		boolean quoted = false;
		for (char c : sql.toCharArray()) {
			quoted ^= c == '\'';
			p += !quoted && c == '?' ? 1 : 0;
		}
		if (p == 0) {
			return List.of(List.of());
		}
		List<Object> flat = new ArrayList<>();
		for (Object o : para == null ? List.of() : para) {
			if (o instanceof List || o instanceof Object[]) {
				rows.add(o instanceof List ? (List<?>) o : Arrays.asList((Object[]) o));
			} else {
				flat.add(o);
				if (flat.size() == p) {
					rows.add(flat);
					flat = new ArrayList<>();
				}
			}
		}
		if (!flat.isEmpty() || rows.isEmpty()) {
			rows.add(flat);
		}
		return rows;
	}

	private static void bind(PreparedStatement ps, List<?> row) throws SQLException {
		for (int i = 0; i < row.size(); i++) {
			ps.setObject(i + 1, row.get(i));
		}
	}

	private static <T> List<T> query(String sql, List<?> para, String identifier, RowReader<T> reader) {
		List<T> lst = new ArrayList<>();
		try (Connection con = getConnection(identifier); PreparedStatement ps = con.prepareStatement(sql)) {
			bind(ps, para == null ? List.of() : para);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					lst.add(reader.read(rs));
				}
			}
		} catch (Exception e) {
			LOG.error("query failed: " + sql, e);
		}
		return lst;
	}

	private static Object value(ResultSet rs, int i) throws SQLException {
		Object v = rs.getObject(i);
		return v instanceof Clob ? ((Clob) v).getSubString(1, (int) ((Clob) v).length()) : v;
	}

	/**
	 * Rows as value lists in SELECT order (CLOB read as text).
	 */
	public static List<List<Object>> getMultiList(String sql, List<?> para, String identifier) {
		return query(sql, para, identifier, rs -> {
			List<Object> row = new ArrayList<>();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				row.add(value(rs, i));
			}
			return row;
		});
	}

	/**
	 * Rows as maps keyed by the lower-case column label.
	 */
	public static List<Map<String, Object>> getMultiMap(String sql, List<?> para, String identifier) {
		return query(sql, para, identifier, rs -> {
			Map<String, Object> row = new LinkedHashMap<>();
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				row.put(md.getColumnLabel(i).toLowerCase(), value(rs, i));
			}
			return row;
		});
	}

	/**
	 * One new cls object per row; a column fills the property of the same name, ignoring case and '_'.
	 */
	public static <T> List<T> getMultiObject(String sql, List<?> para, Class<T> cls, String identifier) {
		Map<String, Member> props = props(cls);
		return query(sql, para, identifier, rs -> {
			T o = cls.getDeclaredConstructor().newInstance();
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				Member m = props.get(norm(md.getColumnLabel(i)));
				Object v = value(rs, i);
				if (m instanceof Method) {
					((Method) m).invoke(o, convert(v, ((Method) m).getParameterTypes()[0]));
				} else if (m != null) {
					((Field) m).set(o, convert(v, ((Field) m).getType()));
				}
			}
			return o;
		});
	}

	public static int getRsCount(String sql, List<?> para, String identifier) {
		List<List<Object>> r = getMultiList("SELECT COUNT(*) FROM (" + sql + ") T", para, identifier);
		return r.isEmpty() ? 0 : ((Number) r.get(0).get(0)).intValue();
	}

	/**
	 * Names of the tables of the data source's current schema, in the case the database stores them.
	 */
	public static List<Object> getAllTablesNameList(String identifier) {
		List<Object> lst = new ArrayList<>();
		try (Connection con = getConnection(identifier);
				ResultSet rs = con.getMetaData().getTables(con.getCatalog(), con.getSchema(), "%", new String[] { "TABLE", "BASE TABLE" })) {
			while (rs.next()) {
				lst.add(rs.getString("TABLE_NAME"));
			}
		} catch (SQLException e) {
			LOG.error("getAllTablesNameList failed", e);
		}
		return lst;
	}

	/**
	 * Inserts each entity into the table named by its key: every column of the table that has a property of the
	 * same name (ignoring case and '_') takes its value.
	 */
	public static boolean saveObjectData(Map<String, ?> map, String identifier) {
		Map<String, List<?>> saveMap = new LinkedHashMap<>();
		for (Map.Entry<String, ?> e : map.entrySet()) {
			List<String> cols = columns(e.getKey(), identifier);
			if (cols.isEmpty()) {
				return false;
			}
			List<Object> row = new ArrayList<>();
			StringBuilder names = new StringBuilder();
			for (String col : cols) {
				Field f = field(e.getValue().getClass(), norm(col));
				if (f != null) {
					try {
						row.add(f.get(e.getValue()));
					} catch (IllegalAccessException ex) {
						return false;
					}
					names.append(names.length() == 0 ? "" : ",").append(col);
				}
			}
			saveMap.put("INSERT INTO " + e.getKey() + "(" + names + ") VALUES(" + "?,".repeat(row.size() - 1) + "?)", row);
		}
		return executeMultiUpdate(saveMap, identifier);
	}

	private static List<String> columns(String table, String identifier) {
		List<String> cols = new ArrayList<>();
		try (Connection con = getConnection(identifier); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT * FROM " + table + " WHERE 1=0")) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				cols.add(rs.getMetaData().getColumnLabel(i));
			}
		} catch (SQLException e) {
			LOG.error("columns of " + table + " failed", e);
		}
		return cols;
	}

	private static String norm(String name) {
		return name.replace("_", "").toLowerCase();
	}

	private static Field field(Class<?> cls, String name) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && norm(f.getName()).equals(name)) {
					f.setAccessible(true);
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Writable properties of cls by normalised name: the one-argument setter, else the field.
	 */
	private static Map<String, Member> props(Class<?> cls) {
		return PROPS.computeIfAbsent(cls.getName(), k -> {
			Map<String, Member> m = new ConcurrentHashMap<>();
			Set<String> seen = new HashSet<>();
			for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (!Modifier.isStatic(f.getModifiers()) && seen.add(norm(f.getName()))) {
						f.setAccessible(true);
						m.put(norm(f.getName()), f);
					}
				}
			}
			for (Method me : cls.getMethods()) {
				if (me.getName().startsWith("set") && me.getParameterCount() == 1 && !Modifier.isStatic(me.getModifiers())) {
					m.put(norm(me.getName().substring(3)), me);
				}
			}
			return m;
		});
	}

	private static Object convert(Object v, Class<?> type) {
		if (v == null) {
			return type.isPrimitive() ? (type == boolean.class ? Boolean.FALSE : convert(0, type)) : null;
		}
		String s = v.toString().trim();
		if (type == String.class) {
			return v.toString();
		} else if (type == int.class || type == Integer.class) {
			return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(s.isEmpty() ? "0" : s);
		} else if (type == long.class || type == Long.class) {
			return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(s.isEmpty() ? "0" : s);
		} else if (type == double.class || type == Double.class) {
			return v instanceof Number ? ((Number) v).doubleValue() : Double.valueOf(s.isEmpty() ? "0" : s);
		} else if (type == boolean.class || type == Boolean.class) {
			return "1".equals(s) || "true".equalsIgnoreCase(s);
		}
		return type.isInstance(v) ? v : null;
	}
}
