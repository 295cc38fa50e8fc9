/*
 * Processes a signal by loading every active trigger whose SIGNAL_PARA equals the signal's
 * parameter and handling each by its type. Each trigger gets its own save, made of an optional
 * delete plus a log row. The number of successes is written into the signal as text and also
 * returned.
 */
package com.evtetec.wf.expand.signal;

import com.evtetec.wf.action.event.ExecuteEventSubmit;
import com.evtetec.wf.entity.db.DBNodeSignalTrigger;
import com.evtetec.wf.expand.msg.FlowStartMessage;
import com.evtetec.wf.global.DateUtilExtend;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.tools.AccessUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 信号处理:按信号参数找出等待中的信号触发器,启动流程(flowStart)、提交等待信号的事件节点(node-event)
 * 或激活节点(node-activation),并记录触发日志.
 */
public class SignalProcess implements ISignalProcess {

	private static final String SELECT_SQL = "SELECT * FROM TW_HZ_SIGNAL_TRIGGER WHERE STATUS='1' AND SIGNAL_PARA=?";

	private static final String LOG_SQL = "INSERT INTO TW_HZ_SIGNAL_TRIGGER_LOG(LOGID,ID,FLOWID,WORKID,TRACKID,NODEID,"
			+ "SIGNAL_TYPE,SIGNAL_PARA,SIGNAL_CLASS,STATUS,VERSION,RESULT,SAVETIME) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * @return 处理成功的触发器个数
	 */
	@Override
	public Object doSignalProcess(Signal signal) {
		String identifier = signal.getIdentifier();
		List<Object> para = new ArrayList<Object>(1);
		para.add(signal.getSignalPara());
		List<DBNodeSignalTrigger> triggers = AccessUtil.getInstance().getMultiObject(SELECT_SQL, para,
				DBNodeSignalTrigger.class, identifier);
		int done = 0;
		for (DBNodeSignalTrigger t : triggers) {
			boolean ok;
			if ("flowStart".equals(t.getSignalType())) {
				// Starting a flow uses only the trigger's flow id.
				ok = new FlowStartMessage().createFlow(t.getFlowid(), identifier);
			} else if ("node-activation".equals(t.getSignalType())) {
				ok = StaticFunExtend.getActionCommon().activeTrigger(t.getWorkid(), t.getTrackid(), "信号激活",
						t.getSignalClass(), identifier);
			} else {
				ok = new ExecuteEventSubmit(t.getWorkid(), t.getTrackid(), t.getNodeid(), identifier).excuteSubmit() == 0;
			}
			Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
			// A node trigger fires once; a flow-start trigger stays for the next signal.
			if (ok && !"flowStart".equals(t.getSignalType())) {
				List<Object> id = new ArrayList<Object>(1);
				id.add(t.getId());
				saveMap.put("DELETE FROM TW_HZ_SIGNAL_TRIGGER WHERE ID=?", id);
			}
			// The values must follow the column order of LOG_SQL; the 13 entries match its 13
			// placeholders.
			List<Object> log = new ArrayList<Object>(13);
			log.add(StaticFunExtend.getUnid());
			log.add(t.getId());
			log.add(t.getFlowid());
			log.add(t.getWorkid());
			log.add(t.getTrackid());
			log.add(t.getNodeid());
			log.add(t.getSignalType());
			log.add(t.getSignalPara());
			log.add(t.getSignalClass());
			log.add(t.getStatus());
			log.add(t.getVersion());
			log.add(ok ? "1" : "0");
			log.add(DateUtilExtend.getNow());
			saveMap.put(LOG_SQL, log);
			// The delete and the log row are saved together for each trigger before the next one
			// is handled.
			AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier);
			if (ok) {
				done++;
			}
		}
		// Example: three triggers with two successes set the result "2" and return 2.
		signal.setResult(String.valueOf(done));
		return done;
	}
}
