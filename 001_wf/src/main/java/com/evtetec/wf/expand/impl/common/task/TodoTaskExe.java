package com.evtetec.wf.expand.impl.common.task;

import com.evtetec.task.api.model.JobBean;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.wf.global.DateUtilExtend;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.pool.XMLTodoPub;
import com.evtetec.wf.tools.AccessUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 发送一条排队的通知(TW_HZ_TEMPTODO),发送成功记入TW_HZ_TODO_SUCCESS;未激活轨迹的通知留待激活时发送.
 */
public class TodoTaskExe {
	private static final TodoTaskExe INSTANCE = new TodoTaskExe();
	/** not sent yet */
	static final String NOT_SENT = " AND NOT EXISTS (SELECT 1 FROM TW_HZ_TODO_SUCCESS S WHERE S.TMPID=T.ID)";
	/**
	 * A row whose track has ACTIVE=0 is left out, so the job reports false for it.
	 */
	private static final String SELECT_SQL = "SELECT * FROM TW_HZ_TEMPTODO T WHERE ID=?" + NOT_SENT
			+ " AND NOT EXISTS (SELECT 1 FROM TW_HZ_TRACK K WHERE K.ID=T.TRACKID AND K.ACTIVE=0)";
	private static final String SUCCESS_SQL = "INSERT INTO TW_HZ_TODO_SUCCESS(ID,WORKID,TMPID,SENDTYPE,SAVETIME) VALUES(?,?,?,?,?)";

	public static TodoTaskExe getInstance() {
		return INSTANCE;
	}

	public boolean execute(JobBean bean, Map<String, String> para, String identifier) {
		// True only when the one selected row was both sent and recorded. A missing, already sent
		// or inactive row gives 0, hence false.
		return send(AccessUtil.getInstance().getMultiMap(SELECT_SQL, Arrays.asList(para.get("tmpid")), identifier), identifier) == 1;
	}

	/**
	 * Sends the notices by their SENDTYPE (keys: upper-case columns, USERID = receiver) and records each
	 * one sent; returns how many were sent.
	 */
	static int send(List<Map<String, Object>> rows, String identifier) {
		String tenantid = ThirdAdapterFactory.getTenantidByIdentifier(identifier);
		int sent = 0;
		for (Map<String, Object> row : rows) {
			Map<String, Object> msg = new HashMap<String, Object>();
			// The message gets upper-cased column names, while the lookups below read the row with
			// lower-case keys.
			row.forEach((k, v) -> msg.put(k.toUpperCase(), v));
			msg.put("USERID", row.get("auth_id"));
			if (XMLTodoPub.sendMsg((String) row.get("sendtype"), msg, tenantid)) {
				Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
				saveMap.put(SUCCESS_SQL, new ArrayList<Object>(Arrays.asList(StaticFunExtend.getUnid(), row.get("workid"), row.get("id"),
						row.get("sendtype"), DateUtilExtend.getNow())));
				// A notice counts as sent only when its success row is also saved. If that save
				// fails, no success row exists, so NOT_SENT still selects the row later.
				if (AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier)) {
					sent++;
				}
			}
		}
		return sent;
	}
}
