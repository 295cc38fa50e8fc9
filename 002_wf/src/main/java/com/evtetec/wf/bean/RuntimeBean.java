/*
 * Runtime state of one workflow instance, built on the EasyBean fields. It holds the parsed flow
 * definition as an IFlowInfo, alongside its string form, a key string and a track string. It also
 * holds per-user JSON objects, a map of lock values, and save and data maps of object lists.
 * Further fields record a JSON string, the current and previous acting users, an open-lock string
 * and an end flag. The user and lock maps are ConcurrentHashMaps whose getters rebuild an empty
 * map when a setter has stored null, so callers can use them without null checks. getAllLockUser
 * reads the lock map through that getter to build a semicolon-joined summary.
 */
package com.evtetec.wf.bean;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.pub.IFlowInfo;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 湜棧貌跡訧蹂
 *
 */
public class RuntimeBean extends EasyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 峈貌跡眈偶(掀埐攞樓宒腕釬)
	 */
	private IFlowInfo workXml;
	/**
	 * 峈貌跡眈偶(巠笱埣縐峈qdpf賦)
	 */
	private String workXmlStr;
	/**
	 * 貌跡眈偶(縐峈qdpf賦)腕釬宒
	 */
	private String xmlKey;
	/**
	 * 貌跡摯僅
	 */
	private String trackXml;

	/**
	 * 蚚誧眈偶
	 */
	private ConcurrentMap<String, JSONObject> userXml = new ConcurrentHashMap<String, JSONObject>();
	/**
	 * 斐胯夔
	 */
	private ConcurrentMap<String, String> lockXml = new ConcurrentHashMap<String, String>();

	/**
	 * 硌隅怀
	 */
	private Map<String, List<Object>> saveMap;

	/**
	 * 斐楹thead躍、tbody躍硌隅
	 */
	private Map<String, List<Object>> dataMap;

	/**
	 * JSON俴僅
	 */
	private String jsonStr = "";

	/**
	 * 絞ヶ珋囮湔赽
	 */
	private String nowUser;

	/**
	 * 奻ㄗ珋囮源
	 */
	private String lastActionUser;

	/**
	 * 岆瘁ICP睺魂跪
	 */
	private String isopenlock = "";
	/**只攝瑤釴 true:岆瘁瑤同峈敦硺*/
	private boolean isEndFlag = false;

	public void MemBean() {

	}

	public IFlowInfo getWorkXml() {
		return workXml;
	}

	public void setWorkXml(IFlowInfo workXml) {
		this.workXml = workXml;
	}

	public String getWorkXmlStr() {
		return workXmlStr;
	}

	public void setWorkXmlStr(String workXmlStr) {
		this.workXmlStr = workXmlStr;
	}

	public String getXmlKey() {
		return xmlKey;
	}

	public void setXmlKey(String xmlKey) {
		this.xmlKey = xmlKey;
	}

	public String getTrackXml() {
		return trackXml;
	}

	public void setTrackXml(String trackXml) {
		this.trackXml = trackXml;
	}

	/**
	 * 迡腕蚚誧眈偶
	 */
	public ConcurrentMap<String, JSONObject> getUserXml() {
		// Lazily replaces a null map, which setUserXml allows, so every caller gets a usable map;
		// the null check and the assignment are not atomic.
		if (userXml == null)
			userXml = new ConcurrentHashMap<String, JSONObject>();
		return userXml;
	}

	/**
	 * 蚚誧眈偶
	 * 
	 * @param userXml
	 *            {蚚誧:眈偶}
	 */
	public void setUserXml(ConcurrentMap<String, JSONObject> userXml) {
		// Accepts null; the next getUserXml call then installs a fresh empty map in its place.
		this.userXml = userXml;
	}

	/**
	 * 忒赽蚚腕釬斐胯眈偶{赽:眈偶}
	 */
	public ConcurrentMap<String, String> getLockXml() {
		// Same lazy rebuild as getUserXml, so getAllLockUser and other readers never see a null
		// lock map.
		if (lockXml == null)
			lockXml = new ConcurrentHashMap<String, String>();
		return lockXml;
	}

	/**
	 * 斐胯眈偶
	 *
	 * @param lockXml
	 *            {赽:眈偶}
	 */
	public void setLockXml(ConcurrentMap<String, String> lockXml) {
		this.lockXml = lockXml;
	}


	public Map<String, List<Object>> getSaveMap() {
		return saveMap;
	}

	public void setSaveMap(Map<String, List<Object>> saveMap) {
		this.saveMap = saveMap;
	}

	public Map<String, List<Object>> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<String, List<Object>> dataMap) {
		this.dataMap = dataMap;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}

	public String getNowUser() {
		return nowUser;
	}

	public void setNowUser(String nowUser) {
		this.nowUser = nowUser;
	}

	public String getLastActionUser() {
		return lastActionUser;
	}

	public void setLastActionUser(String lastActionUser) {
		this.lastActionUser = lastActionUser;
	}

	public String getIsopenlock() {
		return isopenlock;
	}

	public void setIsopenlock(String isopenlock) {
		this.isopenlock = isopenlock;
	}
	
	public boolean isEndFlag() {
		return isEndFlag;
	}

	public void setEndFlag(boolean endFlag) {
		this.isEndFlag = endFlag;
	}

	/**
	 * Joins every lock value with ';' and ignores the keys; the result follows the map's iteration
	 * order, not insertion order.
	 */
	public String getAllLockUser() {
		StringBuilder sb=new StringBuilder(100);
		if (getLockXml()!=null && !getLockXml().isEmpty()) {
			Iterator<Map.Entry<String, String>> iter = getLockXml().entrySet().iterator();
			while (iter.hasNext()) {
			    Map.Entry<String, String> entry = iter.next();
			    // Each value is prefixed with ';'. For entries a->"u1" and b->"u2", the builder
			    // holds ";u1;u2" before the first character is trimmed.
			    sb.append(";").append(entry.getValue());
			}	
		}else{
			// An empty lock map yields an empty string.
			return "";
		}
		// Safe because this point is reached only when the map is non-empty, so a leading ';' is
		// always present; ";u1;u2" becomes "u1;u2".
		sb.deleteCharAt(0);
		return sb.toString();
	}
	
}
