// Stand-in for the maker's platform library: the task scheduler (com.evtetec.task), kept in memory.
package com.evtetec.task;

import com.evtetec.profile.AppConfig;
import com.evtetec.task.adapter.AbstractEntityTaskAdapter;
import com.evtetec.task.api.model.JobBean;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps jobs in memory; runDue() runs every due job through its adapter class. Once it holds a job, a daemon timer
 * calls runDue() every task.scheduler.interval seconds (0: only callers run due jobs). The periodic jobs of the
 * configuration (task.job.<name>.class, task.job.<name>.interval in seconds, first run one interval after the
 * start) are added by start(). A system property of the same name overrides a key.
 */
public class TaskScheduler {
	private static final Logger logger = LoggerFactory.getLogger(TaskScheduler.class);
	private static final List<JobBean> jobs = new ArrayList<JobBean>();
	private static final Object RUN = new Object();
	private static Timer timer;
	private static boolean started;

	private static String config(String key) {
		return System.getProperty("task." + key, AppConfig.get("task", key));
	}

	/** Adds the periodic jobs of the configuration, once; the platform (ThirdAdapterFactory) calls it as it loads. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		for (Map.Entry<String, String> e : AppConfig.getSection("task").entrySet()) {
			String key = e.getKey();
			if (key.startsWith("job.") && key.endsWith(".class")) {
				String name = key.substring(4, key.length() - 6);
				long interval = Long.parseLong(config("job." + name + ".interval").trim()) * 1000;
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("job", name);
				JobBean job = new JobBean(config(key).trim(), new Date(System.currentTimeMillis() + interval), data);
				job.setRepeatInterval(interval);
				addJob(job);
			}
		}
	}

	public static synchronized void addJob(JobBean job) {
		jobs.add(job);
		if (timer == null) {
			String interval = config("scheduler.interval");
			long ms = interval == null ? 0 : Long.parseLong(interval.trim()) * 1000;
			if (ms > 0) {
				timer = new Timer("TaskScheduler", true);
				timer.schedule(new TimerTask() {
					public void run() {
						runDue();
					}
				}, ms, ms);
			}
		}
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

	/**
	 * Runs the jobs due by now, earliest first; a repeating job is put back with its next due time. Returns how many
	 * succeeded. One run at a time: a call waits for the timer's run, so what was due has run when it returns.
	 */
	public static int runDue() {
		synchronized (RUN) {
			return runDueNow();
		}
	}

	private static int runDueNow() {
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
