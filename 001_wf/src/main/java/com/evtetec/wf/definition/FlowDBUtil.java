/*
 * Grants monitoring readers on an instance: for each active track and each user it queues a
 * CReader auth row and a matching CReader to-do row, all saved in one multi-update.
 */
package com.evtetec.wf.definition;

import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.tools.AccessUtil;
import com.evtetec.wf.tools.DateUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 实例权责的数据库操作
 */
public class FlowDBUtil {

	/**
	 * 添加监控用户: each user gets a CReader right and a CReader to-do row on every active track of the instance
	 * @param workId	实例ID
	 * @param users		用户(userid, 或 U_userid/D_dept 形式)
	 * @return 成功返回success, 失败返回原因
	 */
	public static String addCReader(String workId, List<String> users, String identifier) {
		List<DBTrack> tracks = AccessUtil.getInstance().getMultiObject("SELECT * FROM TW_HZ_TRACK WHERE WORKID=? AND ACTIVE=1",
				Arrays.asList(workId), DBTrack.class, identifier);
		// With no active track, a message is returned and nothing is saved.
		if (tracks.isEmpty()) {
			return "no active track of instance " + workId;
		}
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		// The instance is read once, and its flow, title and version are copied into every to-do
		// row.
		DBWork work = DBWork.getWorkById(null, workId, identifier);
		for (DBTrack track : tracks) {
			for (String user : users) {
				// Each track and user pair gets its own auth, so 2 active tracks and 3 users give
				// 6 auth rows and 6 to-do rows.
				DBWorkAuth auth = AuthUserImpl.getAuthUserByStr(user).copyToWorkAuth();
				auth.setWorkid(workId);
				auth.setTrackid(track.getId());
				auth.setNodeid(track.getNodeid());
				auth.setNodenum(track.getNodenum());
				auth.setStatus("CReader");
				auth.getSQL(saveMap, null);
				// 传阅箱读取的待办记录
				DBTodo todo = new DBTodo();
				todo.setWorkid(workId);
				todo.setFlowid(work.getFlowid());
				todo.setFlowname(work.getFlowname());
				todo.setTitle(work.getTitle());
				todo.setWorkver(work.getVersion());
				todo.setTrackid(track.getId());
				todo.setNodeid(track.getNodeid());
				todo.setNodename(track.getNodename());
				todo.setTrackactive(String.valueOf(track.getActive()));
				todo.setTrackstatus(String.valueOf(track.getFlowstatus()));
				// The to-do row carries the auth's id and subjection, which links it to the auth
				// just queued.
				todo.setAuthId(auth.getAuthId());
				todo.setSubjectionId(auth.getSubjectionId());
				todo.setSubjectionType(auth.getSubjectionType());
				todo.setStatus("CReader");
				todo.setSendtime(DateUtil.getNow());
				todo.setIsactive("1");
				todo.getSQL(saveMap, null);
			}
		}
		// Returns success, or save failed when the multi-update fails.
		return AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier) ? "success" : "save failed";
	}
}
