// Stand-in for the maker's platform library: the task scheduler (com.evtetec.task), kept in memory.
package com.evtetec.task;

import com.evtetec.task.adapter.AbstractEntityTaskAdapter;
import com.evtetec.task.api.model.JobBean;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Keeps jobs in memory; runDue() runs every due job through its adapter class. */
public class TaskScheduler {
	private static final Logger logger = LoggerFactory.getLogger(TaskScheduler.class);
	private static final List<JobBean> jobs = new ArrayList<JobBean>();

	public static synchronized void addJob(JobBean job) {
		jobs.add(job);
	}

	public static synchronized boolean removeJob(JobBean job) {
		return jobs.remove(job);
	}

	/** Removes and returns the jobs whose values hold every given entry (compared as text). */
	public static synchronized List<JobBean> removeJobs(Map<String, ?> values) {
		List<JobBean> removed = new ArrayList<JobBean>();
		for (Iterator<JobBean> it = jobs.iterator(); it.hasNext();) {
			JobBean job = it.next();
			boolean match = true;
			for (Map.Entry<String, ?> e : values.entrySet()) {
				match &= String.valueOf(e.getValue()).equals(String.valueOf(job.getJobData().get(e.getKey())));
			}
			if (match) {
				it.remove();
				removed.add(job);
			}
		}
		return removed;
	}

	/** Runs the jobs due by now, earliest first; a repeating job is put back with its next due time. Returns how many succeeded. */
	public static int runDue() {
		long now = System.currentTimeMillis();
		List<JobBean> due = new ArrayList<JobBean>();
		synchronized (TaskScheduler.class) {
			for (Iterator<JobBean> it = jobs.iterator(); it.hasNext();) {
				JobBean job = it.next();
				if (job.getDueTime().getTime() <= now) {
					it.remove();
					due.add(job);
				}
			}
		}
		due.sort(Comparator.comparing(JobBean::getDueTime));
		int done = 0;
		for (JobBean job : due) {
			// put back before running, so a job may remove itself
			if (job.getRepeatInterval() > 0) {
				long next = job.getDueTime().getTime();
				while (next <= now) {
					next += job.getRepeatInterval();
				}
				job.setDueTime(new Date(next));
				addJob(job);
			}
			if (run(job)) {
				done++;
			}
		}
		return done;
	}

	private static boolean run(JobBean job) {
		try {
			AbstractEntityTaskAdapter adapter = (AbstractEntityTaskAdapter) Class.forName(job.getJbClassName())
					.getDeclaredConstructor().newInstance();
			return adapter.execute(job);
		} catch (Exception e) {
			logger.error("job " + job.getJbClassName() + " failed", e);
			return false;
		}
	}
}
