// Stand-in for the maker's platform library: base class of the scheduler's job adapters (com.evtetec.task.adapter.AbstractEntityTaskAdapter).
package com.evtetec.task.adapter;

import com.evtetec.task.api.model.JobBean;
import com.evtetec.task.exception.HorizonTaskException;

/** The scheduler creates a subclass by name and calls execute(JobBean); the subclass reads the job's values. */
public abstract class AbstractEntityTaskAdapter {
	private JobBean jobBean;

	public boolean execute(JobBean jobBean) {
		this.jobBean = jobBean;
		return execute();
	}

	protected abstract boolean execute();

	protected JobBean getJobBean() throws HorizonTaskException {
		if (jobBean == null) {
			throw new HorizonTaskException("no job given to " + getClass().getName());
		}
		return jobBean;
	}

	@SuppressWarnings("unchecked")
	protected <T> T getValue(String key) throws HorizonTaskException {
		return (T) getJobBean().getJobData().get(key);
	}
}
