package com.evtetec.wf.entity.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.tools.UUIDFun;

/**
 * Base of the table entities. getSQL queues the entity's statements into a saveMap (SQL text -> parameters).
 * The result JSON of an instance holds one array per entity class (key = simple class name, bean-property keys);
 * an absent array means the records are read from the database.
 */
public abstract class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private int version;
	private boolean isNew;// marker only: the entities write delete+insert either way

	protected abstract void getSQL(Map<String, List<Object>> saveMap);

	/**
	 * Queues the SQL and mirrors this entity, by id, into json[class name] when json holds that array.
	 */
	public void getSQL(Map<String, List<Object>> saveMap, JSONObject json) {
		getSQL(saveMap);
		putToJson(json, getClass().getSimpleName());
	}

	protected void putToJson(JSONObject json, String name) {
		JSONArray arr = json == null ? null : json.getJSONArray(name);
		if (arr != null) {
			arr.removeIf(o -> Objects.equals(((JSONObject) JSON.toJSON(o)).getString("id"), id));
			arr.add(JSON.toJSON(this));
		}
	}

	/**
	 * The parameter list stored under sql, created and put when absent; callers append rows to it.
	 */
	public static List<Object> getParaList(Map<String, List<Object>> saveMap, String sql) {
		List<Object> para = saveMap.get(sql);
		if (para == null) {
			para = new ArrayList<Object>();
			saveMap.put(sql, para);
		}
		return para;
	}

	/**
	 * Appends one row under sql, replacing an earlier row with the same first value (the id).
	 */
	protected static void putRow(Map<String, List<Object>> saveMap, String sql, Object... row) {
		List<Object> para = getParaList(saveMap, sql);
		para.removeIf(r -> r instanceof List && Objects.equals(((List<?>) r).get(0), row[0]));
		para.add(new ArrayList<Object>(Arrays.asList(row)));
	}

	/**
	 * Queues a delete by id and an insert of the values into the columns (the first column is ID).
	 */
	protected void putSaveRow(Map<String, List<Object>> saveMap, String table, String columns, Object... values) {
		if (id == null) {
			id = UUIDFun.getUnid();
		}
		putRow(saveMap, "DELETE FROM " + table + " WHERE ID=?", id);
		Object[] row = new Object[values.length + 1];
		row[0] = id;
		System.arraycopy(values, 0, row, 1, values.length);
		putRow(saveMap, "INSERT INTO " + table + "(" + columns + ") VALUES(" + "?,".repeat(values.length) + "?)", row);
	}

	/**
	 * Entities of json[cls name] whose properties equal the given name/value pairs; null when json has no such array.
	 */
	protected static <T> List<T> findInJson(JSONObject json, Class<T> cls, String... pairs) {
		JSONArray arr = json == null ? null : json.getJSONArray(cls.getSimpleName());
		if (arr == null) {
			return null;
		}
		List<T> lst = new ArrayList<T>();
		for (Object o : arr) {
			JSONObject jo = (JSONObject) JSON.toJSON(o);
			if (matches(jo, pairs)) {
				lst.add(jo.toJavaObject(cls));
			}
		}
		return lst;
	}

	protected static boolean matches(JSONObject jo, String... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			if (!Objects.equals(jo.getString(pairs[i]), pairs[i + 1])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Drops the entries of json[name] whose properties equal the given pairs.
	 */
	protected static void removeFromJson(JSONObject json, String name, String... pairs) {
		JSONArray arr = json == null ? null : json.getJSONArray(name);
		if (arr != null) {
			arr.removeIf(o -> matches((JSONObject) JSON.toJSON(o), pairs));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
