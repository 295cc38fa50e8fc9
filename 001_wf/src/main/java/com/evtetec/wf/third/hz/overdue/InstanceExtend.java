/*
 * Periodic overdue scan for workflow tasks: reMsg loads the active rows of TW_HZ_TASK, submits one
 * TimerTask per row to a bounded thread pool and blocks until the shared CountBean shows all of
 * them finished. Each TimerTask calls doTask, which either hands an overdue task to the node's
 * configured exception handling through doOverPass or sends an urge reminder through
 * createTaskLog. Both open the work instance as HZWFSYSTEM. The static isRun flag keeps a second
 * call from starting a scan while one is in progress.
 */
package com.evtetec.wf.third.hz.overdue;

import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.action.common.ActionCommon;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.config.HZResourceBundle;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeException;
import com.evtetec.wf.entity.db.DBTask;
import com.evtetec.wf.global.DateUtilExtend;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.plugins.PluginsUtil;
import com.evtetec.wf.tools.AccessUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstanceExtend {
	private final static Logger LOGGER = LoggerFactory.getLogger(InstanceExtend.class);
	/**
	 * Guard read by reMsg; a call made while it is true only logs and returns.
	 */
	private static boolean isRun = false;
	public static void reMsg(String tenantid,String identifier){
		if(isRun){
			LOGGER.info("....超期任务执行中");
			return;
		}
		LOGGER.info("超期任务开始执行....");
		isRun=true;
		try {
		List<DBTask> lst = getTaskList(identifier);
		if(lst == null || lst.isEmpty()){
			LOGGER.info("....没有需要处理的文件.");
			isRun=false;
			LOGGER.info("....超期任务执行结束");
			return;
		}
		
		int corePoolSize = HZResourceBundle.getInstance().getCorePoolSize();
		// Core and maximum size are equal and the queue holds corePoolSize entries, so at most
		// 2*corePoolSize tasks sit in the pool at once; execute would reject one more, which
		// waitFreeThread prevents.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(
				corePoolSize, 
				corePoolSize, //单线程+并发执行
				200, 
				TimeUnit.MILLISECONDS,
				new ArrayBlockingQueue<Runnable>(corePoolSize));
		
		CountBean countBean = new CountBean();
		// Taken once so every task in this scan is compared against the same instant.
		Date nowDate = DateUtilExtend.getNowDate();
		int totalSize = corePoolSize+corePoolSize;
		int size = lst.size();
		for(int i=0;i<size;i++){
			DBTask task = lst.get(i);
			TimerTask myTask = new TimerTask(countBean, task,nowDate,tenantid,identifier);
			executor.execute(myTask);
			// Called after each submission so the next execute finds room; e.g. with corePoolSize
			// 4, totalSize is 8 and the loop waits while 4 threads exist and 4 tasks are queued.
			waitFreeThread(executor, totalSize);
		}
		executor.shutdown();
		// Blocks until every submitted TimerTask has incremented countBean; shutdown alone does
		// not wait.
		waitAllTaskEnd(countBean,size);
		} finally {
		// also after an exception, so that later scans run
		isRun=false;
		}
		LOGGER.info("....超期任务执行结束");
	}
	private static List<DBTask> getTaskList(String identifier){
		String sql="SELECT * FROM TW_HZ_TASK WHERE STATUS=1 AND FLOWSTATUS!=140";
		return AccessUtil.getInstance().getMultiObject(sql,null,DBTask.class,identifier);
	}

	/**
	 * 判断任务超期状态
	 * @param task 任务
	 * @param nowDate 当前系统时间
	 * @param tenantid 租户
	 * @param identifier 库标识
	 */
	public static void doTask(DBTask task,Date nowDate,String tenantid,String identifier){
		
		//判断流程超期
		int ftime = task.getFlowlimitdate();	
		// The flow limit is checked first; status 4 is set before doOverPass because doOverPass
		// writes getStatus into its update, and the node checks are then skipped.
		if(ftime > 0){
			if(DateUtilExtend.date1BeforeDate2(task.getFlowlimittime(), nowDate)){
				task.setStatus(4);
				doOverPass(task, tenantid, identifier,true);
				return;
			}
		}
		
		//判断节点超期
		ftime = task.getNodelimitdate();
		// Reached when no flow limit is set or it has not passed; a passed node limit sets status
		// 3 the same way.
		if(ftime > 0){
			if(DateUtilExtend.date1BeforeDate2(task.getNodelimittime(), nowDate)){
				task.setStatus(3);
				doOverPass(task, tenantid, identifier,false);
				return;
			}
			//超期提醒判断
			//1、超期提醒次数判断
			//2、超提醒期时间判断
			if(task.getRemsgnum()>0 && task.getRemsgnum() <= task.getRedonenum()){
				//提醒次数用完，不在提醒
				return;
			}
			// Reached only while reminders are unlimited (remsgnum 0) or not used up. A reminder
			// goes out only when a warning period is set and its time (that many units before the node limit) has come.
			ftime = task.getWaringdate();
			// The period passed to isOverPass is the node limit minus the warning, counted from
			// receivetime in waringtype units with the tenant calendar: node limit 5 and warning 2
			// give 3.
			if(ftime > 0 && DateUtilExtend.isOverPass(DateUtilExtend.formatDateTime(nowDate, "yyyy-MM-dd HH:mm:ss"), task.getReceivetime(),
					task.getNodelimitdate() - ftime, task.getWaringtype(), PluginsUtil.getMultiInstance().getCalendar(tenantid))){
				//发送消息，插入日志
				createTaskLog(task, tenantid, identifier);
			}
		}
	}
	
	private static String UPDATESQL="UPDATE TW_HZ_TASK SET REDONENUM=?,STATUS=? WHERE ID=?";
	/**
	 * Picks the node's exception definition for flow or node overdue and runs it through
	 * ActionCommon.handleException; the close in finally runs whenever open has returned.
	 */
	private static void doOverPass(DBTask xdTask, String tenantid, String identifier,boolean isAllPass){
		IWorkflowOperator ica = WorkflowFactory.getWorkflowOperator();
		WorkParaBean paraBean = new WorkParaBean();	
		paraBean.setUserId("HZWFSYSTEM");
		paraBean.setFlowIdentifier(identifier);
		paraBean.setTenantCode(tenantid);
		paraBean.setWorkId(xdTask.getWorkid());
		paraBean.setTrackId(xdTask.getTrackid());
		IWorkResult wb = ica.open(paraBean);
		try {
		paraBean.setUrlApp("/workflow/module/workflow/index.html?workId=|workid|"
				.replace("|workid|", xdTask.getWorkid()));
		paraBean.setTitle(xdTask.getTitle());

		// 100 is treated as a successful open; any other result is only printed.
		if(100 == wb.getResult()){
			IFlowNode node = wb.getFlowinfo().getNodeById(xdTask.getNodeid());
			//自动做掉
			String exceptionCode="WFE_0010";//节点超期
			if(isAllPass)	exceptionCode="WFE_0230";//流程超期
			INodeException exception = ActionCommon.getInstance().getExceptionByCode(exceptionCode,node.getExceptions());
			if(exception == null){
				StaticFunExtend.println("[Msg]"+xdTask.getTitle()+"(Trackid="+xdTask.getTrackid()+")未定义超期处理方式.");
				return;
			}
			String exceptionDealType = exception.getExceptionDealType();
			//自定义节点未进行文件类型的修改
			if(!"2".equals(exceptionDealType) && !"4".equals(exceptionDealType)){
				Map<String,List<Object>> saveMap = new LinkedHashMap<String,List<Object>>();
				List<Object> para = new ArrayList<Object>();
				para.add(new Integer(xdTask.getRedonenum()));
				para.add(Integer.valueOf(xdTask.getStatus()));
				para.add(xdTask.getId());
				saveMap.put(UPDATESQL, para);
				paraBean.putOtherPara("UPDATETASK",saveMap);
			}
			ActionCommon.getInstance().handleException(exception, node, paraBean, wb.getRunningdata());
		}else{
			StaticFunExtend.println("[msg]"+xdTask.getTitle()+",open error.result:"+wb.getResult()+",msg:"+wb.getBackMsg());
		}
		} finally {
		ica.close(xdTask.getWorkid(),xdTask.getTrackid(), "HZWFSYSTEM",identifier); 
		}
	}

	
	/**
	 * Sends an urge reminder: after a successful open it runs ActionReMsg's urge function with the
	 * localized ReMsg_Msg0005 comment; operator result 0 counts as success, otherwise the instance
	 * is closed.
	 */
	private static String createTaskLog(DBTask xdTask, String tenantid, String identifier){
		IWorkflowOperator ica = WorkflowFactory.getWorkflowOperator();
		WorkParaBean xfb = new WorkParaBean();
		xfb.setUserId("HZWFSYSTEM");
		xfb.setFlowIdentifier(identifier);
		xfb.setTenantCode(tenantid);
		xfb.setWorkId(xdTask.getWorkid());
		xfb.setTrackId(xdTask.getTrackid());
		IWorkResult wb = ica.open(xfb);

		int result = wb.getResult();
		if(result == 100){
			xfb.setSubmitflag("0");
			xfb.setUrlApp("/horizon/workflowframe/publishframe/xmlwork.index.example.jsp?workid=" + xdTask.getWorkid()
					+ "&dbIdentifier=" + identifier + "&isembedded=false");
			xfb.setActionClass("com.evtetec.wf.action.ActionReMsg");
			xfb.setFunname("urge");
			xfb.setComment(PubInfo.getPubInfo(tenantid).getInfo("ReMsg_Msg0005","催办"));
			xfb.setTitle(xdTask.getTitle());

			wb = ica.operator(xfb);
			result = wb.getResult();
			if(result == 0){
				return "urge success";
			}else{
				ica.close(xdTask.getWorkid(),xdTask.getTrackid(),"HZWFSYSTEM");
				return "urge error";
			}
		}else{
			return "urge error";
		}
	}
	
	private static void waitFreeThread(ThreadPoolExecutor executor,int totalSize){
		// Pool size counts live threads, which stay at corePoolSize once started, so in practice
		// this waits for queue space.
		while(executor.getPoolSize() + executor.getQueue().size() >=totalSize){
			try {
				Thread.currentThread().sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private static void waitAllTaskEnd(CountBean countBean,int size){
		// Busy-waits in 1 ms steps and returns only when the count equals size exactly.
		while(countBean.getNum()!=size){
			try {
				Thread.currentThread().sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void main(String[] args){
		// Runs oneAction with 5000 sleeping dummy tasks on a 334-thread pool and prints the
		// elapsed milliseconds.
		long time = oneAction(5000, 334, 334);
		System.out.println("result="+time);
	}
	private static long oneAction(int size,int corePoolSize,int maximumPoolSize){
		ThreadPoolExecutor executor = new ThreadPoolExecutor(
				corePoolSize, 
				maximumPoolSize, //单线程+并发执行
				200, 
				TimeUnit.MILLISECONDS,
				new ArrayBlockingQueue<Runnable>(maximumPoolSize));
		
		CountBean countBean = new CountBean();
		
		long start = System.currentTimeMillis();
		// Same free-slot limit as reMsg: maximum pool size plus queue capacity.
		int totalSize = corePoolSize+maximumPoolSize;
		for(int i=0;i<size;i++){
			TimerTask myTask = new TimerTask(countBean, i);
			executor.execute(myTask);
			waitFreeThread(executor, totalSize);
		}
		executor.shutdown();
		waitAllTaskEnd(countBean,size);
		
		return (System.currentTimeMillis()-start);
	}
}
