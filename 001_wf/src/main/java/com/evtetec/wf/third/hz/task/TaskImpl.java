package com.evtetec.wf.third.hz.task;

import com.evtetec.task.TaskScheduler;
import com.evtetec.task.api.model.JobBean;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.expand.impl.ITaskInterface;
import com.evtetec.wf.global.DateUtilExtend;
import com.evtetec.wf.tools.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default bridge to the task scheduler: builds the jobs of the adapters in third.hz.task.adapter and
 * hands them to the scheduler. Jobs taken off by pause wait here, per work, for restore.
 */
public class TaskImpl implements ITaskInterface {
	private static final String ADAPTER = "com.evtetec.wf.third.hz.task.adapter.";
	private static final Map<String, List<JobBean>> PAUSED = new HashMap<String, List<JobBean>>();

	private static JobBean job(String adapter, Date due, Map<String, Object> data) {
		return new JobBean(adapter.contains(".") ? adapter : ADAPTER + adapter, due, data);
	}

	/**
	 * Schedules the jobs built by makeTaskBean / makeTaskBeanForAutoSubmit, once the action is saved.
	 */
	public void addTask(List<Object> tasks) {
		for (Object task : tasks) {
			TaskScheduler.addJob((JobBean) task);
		}
	}

	/**
	 * Called as (workid, ids of the queued TW_HZ_TEMPTODO messages, identifier): one TodoTask each.
	 */
	public void addTaskForTodo(String workid, List<String> tmpIds, String identifier) {
		for (String tmpid : tmpIds) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("workid", workid);
			data.put("tmpid", tmpid);
			data.put("identifier", identifier);
			TaskScheduler.addJob(job("TodoTask", new Date(), data));
		}
	}

	/**
	 * Called as (workid, trackid, identifier): sends the to-dos of a track activated without messages.
	 */
	public void addTaskForTodoNoActiveMsg(String workid, String trackid, String identifier) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("workid", workid);
		data.put("trackid", trackid);
		data.put("identifier", identifier);
		TaskScheduler.addJob(job("TodoTaskForNoActive", new Date(), data));
	}

	/**
	 * Timer job of a node: EventNodeTask for a timer event node (82), else NodeActivationTask (start
	 * mode "timer"). First run at the node's time date ("yyyy-MM-dd HH:mm:ss"; now when blank or
	 * unreadable), then every time cycle seconds (blank or 0: once); modeNum is the node's retry count.
	 */
	public Object makeTaskBean(RunningData rd, IFlowNode node, Map<String, List<Object>> saveMap, DBTrack track) {
		boolean event = node.getNodetype() == NodeTypeEnum.Node_Event_Timer;
		String date = event ? node.getEventTimeDate() : node.getStartModeTimeDate();
		String cycle = event ? node.getEventTimeCycle() : node.getStartModeTimeCycle();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("workid", rd.getWork().getId());
		data.put("trackid", track.getId());
		data.put("nodeid", node.getNodeid());
		data.put("modeNum", event ? node.getEventNum() : node.getStartModeNum());
		data.put("tenantid", rd.getInitData().getTenantid());
		data.put("identifier", rd.getInitData().getFlowIdentifier());
		Date due = DateUtilExtend.getDateTime(date);
		JobBean job = job(event ? "EventNodeTask" : "NodeActivationTask", due == null ? new Date() : due, data);
		if (StringUtil.hasValue(cycle)) {
			job.setRepeatInterval(Long.parseLong(cycle.trim()) * 1000);
		}
		return job;
	}

	/**
	 * A job due now of the adapter para names as jbClassName, with para as its values.
	 */
	public Object makeTaskBeanForAutoSubmit(Map<String, List<Object>> saveMap, Map<String, String> para) {
		return job(para.get("jbClassName"), new Date(), new HashMap<String, Object>(para));
	}

	/**
	 * Called as (work, track, tenantid, identifier) when a received instance did not submit itself:
	 * schedules the auto-submit of its node again.
	 */
	public boolean addTaskForMutualReceive(DBWork work, DBTrack track, String tenantid, String identifier) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("workid", work.getId());
		data.put("trackid", track.getId());
		data.put("nodeid", track.getNodeid());
		data.put("tenantid", tenantid);
		data.put("identifier", identifier);
		TaskScheduler.addJob(job("NodeAutoSubmitTask", new Date(), data));
		return true;
	}

	/**
	 * ids are work ids: every job of each work waits for restore.
	 */
	public void pause(String[] ids, Map<String, List<Object>> metaData, String text) {
		for (String workid : ids) {
			pause(workid, null, metaData, text);
		}
	}

	/**
	 * Called as (workid, nodeid, saveMap, identifier): the node's jobs (all the work's jobs when
	 * nodeid is null) leave the scheduler until restore.
	 */
	public void pause(String workId, String nodeid, Map<String, List<Object>> metaData, String text) {
		Map<String, Object> match = new HashMap<String, Object>();
		match.put("workid", workId);
		if (nodeid != null) {
			match.put("nodeid", nodeid);
		}
		List<JobBean> jobs = TaskScheduler.removeJobs(match);
		synchronized (PAUSED) {
			PAUSED.computeIfAbsent(workId, k -> new ArrayList<JobBean>()).addAll(jobs);
		}
	}

	public void restore(String[] guids, Map<String, List<Object>> metaData, String text) {
		for (String workid : guids) {
			restore(workid, null, metaData, text);
		}
	}

	/**
	 * Called as (workid, nodeid, saveMap, identifier): the paused jobs of the node (of the whole work
	 * when nodeid is null) go back to the scheduler.
	 */
	public void restore(String workId, String nodeid, Map<String, List<Object>> metaData, String text) {
		synchronized (PAUSED) {
			List<JobBean> jobs = PAUSED.getOrDefault(workId, new ArrayList<JobBean>());
			jobs.removeIf(job -> {
				boolean match = nodeid == null || nodeid.equals(job.getJobData().get("nodeid"));
				if (match) {
					TaskScheduler.addJob(job);
				}
				return match;
			});
			if (jobs.isEmpty()) {
				PAUSED.remove(workId);
			}
		}
	}

	/**
	 * Called as (workid, version, saveMap, identifier) when the work goes back to a version: its
	 * paused jobs go back to the scheduler.
	 */
	public void restore(String workId, int ridseed, Map<String, List<Object>> metaData, String messageRid) {
		restore(workId, (String) null, metaData, messageRid);
	}

	public void remove(Object one) {
		TaskScheduler.removeJob((JobBean) one);
	}

	public boolean deleteFlowStartTask(String flowId) {
		Map<String, Object> match = new HashMap<String, Object>();
		match.put("flowid", flowId);
		TaskScheduler.removeJobs(match);
		return true;
	}

	/**
	 * Timed flow start of a design, called with startTime, repeatInterval (seconds; "0": once), flowid,
	 * identifier and tenantid: FlowStartTask at the start time (now when blank or unreadable), repeating by
	 * the cycle.
	 */
	public boolean addFlowStartTask(Map<String, Object> parameter) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("flowid", parameter.get("flowid"));
		data.put("identifier", parameter.get("identifier"));
		data.put("tenantid", parameter.get("tenantid"));
		Date due = DateUtilExtend.getDateTime((String) parameter.get("startTime"));
		JobBean job = job("FlowStartTask", due == null ? new Date() : due, data);
		job.setRepeatInterval(Long.parseLong(String.valueOf(parameter.get("repeatInterval")).trim()) * 1000);
		TaskScheduler.addJob(job);
		return true;
	}
}
