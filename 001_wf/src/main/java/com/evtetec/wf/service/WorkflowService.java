package com.evtetec.wf.service;

import com.evtetec.wf.api.bean.TodoPara;
import com.evtetec.wf.bean.WorkParaBeanBase;
import com.evtetec.wf.entity.db.DBHandover;
import com.evtetec.wf.entity.db.DBLog;
import com.evtetec.wf.entity.db.DBTask;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.service.impl.AgentParaData;
import com.evtetec.wf.service.impl.BooleanMapAdapter;
import com.evtetec.wf.service.impl.HandoverParaData;

import java.util.HashMap;
import java.util.List;

import javax.jws.WebService;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@WebService
public interface WorkflowService {
	/**
	 * @功能描述：创建流程，流程实例和当前人任务会被创建出来。返回XML包含新创建的实例ID和当前人任务ID。
	 * @param workPara 包含流程ID，流程参数等一些相关信息。
     * 类定义参见WorkParaBeanBase
	 */ 
    public String createInstanceService(WorkParaBeanBase workPara);
    public String openInstanceService(WorkParaBeanBase workPara);
	public String operatorService(WorkParaBeanBase workPara);
	/**
	 * closeInstance is the only operation here that returns no result.
	 */
	public void closeInstance(String flowid,String version,String sign);
	public List<DBLog> getHistory(final String wdid,final String linkid);
	/**
	 * The users, work and track ids, the tenant and the database identifier all arrive in one
	 * HandoverParaData bean, and one boolean comes back.
	 */
	public boolean handoverWork(HandoverParaData handoverPara);
	public String receiveHandoverWork(List<DBHandover> lsit,final String userinfoId,final String identifier);
	public boolean replaceWork(final String wdid,final int dealtype,final String creator,final String operator);
	public int getWorkMaxVersion(final String oldflowid,final String wdid,final String identifier);
	/**
	 * The batch operations differ in result: pause and stop return a string, delete returns a
	 * single boolean and update returns a map of booleans.
	 */
	public String pauseWorkMulti(final String[] oldflowid,final String[] wdid,final String linkid,final String identifier);
	public String stopWorkMulti(final String[] oldflowid,final String[] wdid,final String linkid,final String identifier);
	public int getSelectType(final String curnode, final String wdid,
			final String creator, final String operator);
	public boolean replaceAuthor(final String wdid,final String newauthor,final String userinfoId,final String linkid,final String identifier);
	public boolean deleteWorkMulti(final String[] oldflowid,final String userinfoId,final String identifier);
	/**
	 * Returns one Boolean per key rather than a single overall result.
	 * The JAX-WS wrapper cannot carry a Map as its return element, so the adapter sends it as a bean.
	 */
	@XmlJavaTypeAdapter(BooleanMapAdapter.class)
	public HashMap<String,Boolean> updateWorkMulti(final String[] oldflowid,final String userinfoId,final String identifier);
    public List<DBTodo> getTodoList(final TodoPara todoPara); 
	public int getTodoCount(final TodoPara todoPara);
	public List<DBTodo> getHasTodoList(final TodoPara todoPara);
	public int getHasTodoCount(final TodoPara todoPara);
	public List<DBTodo> getHaveReadList(final TodoPara todoPara);
	public int getHaveReadCount(final TodoPara todoPara);
	public List<DBTodo> getCReaderList(final TodoPara todoPara);
	public int getCReaderCount(final TodoPara todoPara);
	public List<DBWork> getMyStartList(final TodoPara todoPara);
	public int getMyStartCount(final TodoPara todoPara);
	public List<DBTodo> getClaimList(final TodoPara todoPara);
	public int getClaimCount(final TodoPara todoPara);
	public List<DBTodo> getToBeReadList(final TodoPara todoPara);
	public int getToBeReadCount(final TodoPara todoPara);
	/**
	 * Agent settings arrive as one AgentParaData bean.
	 */
	public boolean agentUserSet(final AgentParaData agentPara);
    public List<DBTask> getTask(String flowid,List<String> oid,String linkid,String identifier);
    /**
     * Single-work counterparts of the batch operations, each acting on one wdid and returning one
     * boolean.
     */
    public boolean pauseWork(final String wdid, final String mainid,final String userinfoId,final String linkid);
    public boolean stopWork (final String wdid, final String mainid,final String userinfoId,final String linkid);
    public boolean deleteWork(final String wdid, final String userinfoId,final String linkid);
    public boolean updateWork(final String wdid, final String userinfoId,final String linkid);
}
