/*
 * Runnable handed to the overdue pool: with a DBTask it runs InstanceExtend.doTask, without one it
 * sleeps a random time below 400 ms as a dummy job, and in both cases it increments the shared
 * CountBean once finished.
 */
package com.evtetec.wf.third.hz.overdue;

import com.evtetec.wf.entity.db.DBTask;

import java.util.Date;
import java.util.Random;

public class TimerTask implements Runnable {

	private DBTask task;
	private Date nowDate;
	private String tenantid;
	private String identifier;
	private CountBean countBean;
	int taskNum;
	
	public TimerTask(CountBean countBean,int taskNum){
		this.countBean = countBean;
		this.taskNum = taskNum;
	}

	public TimerTask(CountBean countBean, DBTask task,Date nowDate,String tenantid,String identifier) {
		this.countBean = countBean;
		this.task = task;
		this.nowDate = nowDate;
		this.tenantid=tenantid;
		this.identifier=identifier;
	}

	public void run() {
		if(this.task==null){
			int sleep = new Random().nextInt(400);
			try {
				Thread.currentThread().sleep(sleep);
				System.out.println("run。。。"+sleep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}else{
			try {
				InstanceExtend.doTask(task,nowDate,tenantid,identifier);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Runs after exceptions from doTask are caught, so waitAllTaskEnd sees each submitted task
		// counted.
		countBean.add();
	}

}
