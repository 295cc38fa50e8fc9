package com.evtetec.wf.mutual;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.core.track.json.impl.TrackJson;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.tools.AccessUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 互认的引擎数据: an instance's row, its copy of the definition, its flow variables and one track with its
 * document, as JSON text for a peer engine; unpacked there into the statements that store them.
 */
public class InstanceDataUtil {

	public static String packageInstanceData(String workid, String trackid, String identifier) {
		AccessUtil au = AccessUtil.getInstance();
		List<Object> para = Arrays.asList(workid);
		JSONObject data = new JSONObject();
		data.put("work", JSON.toJSON(DBWork.getWorkById(null, workid, identifier)));
		data.put("instance", au.getSingleMap("SELECT FLOWVER,WORKXML FROM TW_HZ_INSTANCE_XML WHERE WORKID=?", para, identifier));
		data.put("json", au.getSingleMap("SELECT VERSION,JSONDATA FROM TW_HZ_JSON WHERE WORKID=?", para, identifier));
		para = Arrays.asList(trackid);
		data.put("track", JSON.toJSON(au.getSingleObject("SELECT * FROM TW_HZ_TRACK WHERE ID=?", para, DBTrack.class, identifier)));
		data.put("trackxml", au.getSingleMap("SELECT TRACKXML FROM TW_HZ_TRACK_XML WHERE ID=?", para, identifier).get("trackxml"));
		return data.toJSONString();
	}

	/**
	 * Queues the rows of packageInstanceData's text into saveMap (each replaces the row of the same id);
	 * returns [DBWork, DBTrack, Boolean: the instance was already in this database].
	 */
	public static List<Object> unpackageInstanceData(Map<String, List<Object>> saveMap, String engdata, String identifier) {
		JSONObject data = JSON.parseObject(engdata);
		DBWork work = data.getObject("work", DBWork.class);
		DBTrack track = data.getObject("track", DBTrack.class);
		track._setTrackJson(new TrackJson(data.getString("trackxml")));
		Boolean isExist = DBWork.getWorkById(null, work.getId(), identifier) != null;
		work.getSQL(saveMap, null);
		track.getSQL(saveMap, null);
		JSONObject inst = data.getJSONObject("instance");
		saveMap.put("DELETE FROM TW_HZ_INSTANCE_XML WHERE WORKID=?", new ArrayList<Object>(Arrays.asList(work.getId())));
		saveMap.put("INSERT INTO TW_HZ_INSTANCE_XML(ID,WORKID,FLOWVER,WORKXML) values(?,?,?,?)",
				new ArrayList<Object>(Arrays.asList(work.getId(), work.getId(), inst.get("flowver"), inst.get("workxml"))));
		JSONObject vars = data.getJSONObject("json");
		saveMap.put("DELETE FROM TW_HZ_JSON WHERE WORKID=?", new ArrayList<Object>(Arrays.asList(work.getId())));
		saveMap.put("INSERT INTO TW_HZ_JSON(ID,WORKID,VERSION,JSONDATA) VALUES(?,?,?,?)",
				new ArrayList<Object>(Arrays.asList(work.getId(), work.getId(), vars.get("version"), vars.get("jsondata"))));
		return new ArrayList<Object>(Arrays.asList(work, track, isExist));
	}
}
