// Stand-in for the maker's platform library: the task scheduler's job (com.evtetec.task.api.model.JobBean).
package com.evtetec.task.api.model;

import java.util.Date;
import java.util.Map;

/** One job: the adapter class to run, when to run it, how often to repeat it, and its values. */
public class JobBean {
	private final String jbClassName;
	private Date dueTime;
	private long repeatInterval; // milliseconds; 0 runs once
	private final Map<String, Object> jobData;

	public JobBean(String jbClassName, Date dueTime, Map<String, Object> jobData) {
		this.jbClassName = jbClassName;
		this.dueTime = dueTime;
		this.jobData = jobData;
	}

	public String getJbClassName() {
		return jbClassName;
	}

	public Date getDueTime() {
		return dueTime;
	}

	public void setDueTime(Date dueTime) {
		this.dueTime = dueTime;
	}

	public long getRepeatInterval() {
		return repeatInterval;
	}

	public void setRepeatInterval(long repeatInterval) {
		this.repeatInterval = repeatInterval;
	}

	public Map<String, Object> getJobData() {
		return jobData;
	}
}
