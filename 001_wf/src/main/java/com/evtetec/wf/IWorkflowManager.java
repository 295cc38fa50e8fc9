package com.evtetec.wf;

import com.evtetec.wf.api.bean.TodoPara;
import com.evtetec.wf.entity.db.DBHandover;
import com.evtetec.wf.entity.db.DBTask;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBWork;

import java.util.List;
import java.util.Map;

public interface IWorkflowManager {
	 
    /**
     * The work to hand over arrives as a list of string maps and success is a single boolean; the
     * second overload adds an externalmsg argument.
     */
    public boolean handoverWork(List<? extends Map<String,String>> list, boolean overWritten,String identifier);
    
    public boolean handoverWork(List<? extends Map<String,String>> list, boolean overWritten, String identifier,String externalmsg);


    /**
     * Returns a map keyed by each submitted DBHandover with a String value; the overload below
     * adds a reason.
     */
    public Map<DBHandover,String> receiveHandoverWork(List<DBHandover> hlst,String identifier);

    public Map<DBHandover,String> receiveHandoverWork(List<DBHandover> hlst,String identifier,String reason);

    /**
     * The only method in this interface that declares throws Exception, so callers must handle a
     * checked failure.
     */
    public boolean activeTrack(String userid, String workid, String trackid,String identifier,String nodeid,String localIP) throws Exception ;


    public boolean replaceWork(String userOldId, int type,String identifier) ;

    public boolean replaceWork(String userOldId, int type, String identifier, String localIP);

    public List<Integer> getInstanceVers(String userid, String workid,String localIP);

    public List<Integer> getInstanceVers(String userid,String workid);

    public int getWorkMaxVersion(String userid,String workid);

    public int getWorkMaxVersion(String userid,String workid,String localIP);

    public boolean pauseWork(String userid, String workid, String nodeid);

    public boolean pauseWork(String userid, String workid, String nodeid, String localIP);

    /**
     * Batch form taking parallel workids and trackids arrays and returning a String, unlike the
     * boolean of the single-work form.
     */
    public String pauseWork(String[] workids,String[] trackids,String userid);

    public String pauseWork(String[] workids, String[] trackids, String userid,String localIP);


    public boolean stopWork(String workid, String trackid, String userid);

    public boolean stopWork(String workid, String trackid, String userid, String localIP);

    /**
     * Same array-based batch shape as pauseWork, with a String result.
     */
    public String stopWork(String[] workids,String[] trackids,String userid);

    public String stopWork(String[] workids, String[] trackids, String userid,String localIP);


    public int getSelectType(String userid,String workid,String nodeid);

    public int getSelectType(String userid, String workid, String nodeid, String localIP);

    public boolean replaceAuthor(String userid, String workid,String nodeid, String identifier);

    public boolean replaceAuthor(String userid, String workid, String nodeid, String identifier, String localIP) ;

    public boolean deleteWork(String[] workids,String usercode);

    public boolean deleteWork(String[] workids, String usercode,String localIP);


    public boolean deleteWork(String workid, String usercode);


    public boolean deleteWork(String workid, String usercode,String localIP);


    public boolean updateWork(String userid,String nodeid);


    /**
     * Takes workids and trackids as single Strings, unlike the array overloads below that return a
     * Map of String to Boolean.
     */
    public boolean updateWork(String workids,String trackids,String identifier);


    public Map<String, Boolean> updateWork(String[] workids,String identifier);


    public Map<String, Boolean> updateWork(String[] workids, String identifier,String localIP);

    public List<DBTodo> getTodoList(TodoPara tp);

    public int getTodoCount(TodoPara tp);

    public List<DBTodo> getHasTodoList(TodoPara tp);

    public int getHasTodoCount(TodoPara tp);

    public List<DBTodo> getHaveReadList(TodoPara tp);

    public int getHaveReadCount(TodoPara tp);

    public List<DBTodo> getCReaderList(TodoPara tp);

    public int getCReaderCount(TodoPara tp);

    public List<DBTodo> getAllEndList(TodoPara tp);


    public int getAllEndCount(TodoPara tp);


    public List<DBWork> getMyStartList(TodoPara tp);

    public int getMyStartCount(TodoPara tp);

    public List<DBWork> getAllRunningInstanceList(TodoPara tp);

    public int getAllRunningInstanceCount(TodoPara tp);

    public List<DBWork> getAllEndInstanceList(TodoPara tp);

    public int getAllEndInstanceCount(TodoPara tp);

    public List<DBTodo> getClaimList(TodoPara tp);

    public int getClaimCount(TodoPara tp);

    public List<DBTodo> getToBeReadList(TodoPara tp);

    public int getToBeReadCount(TodoPara tp);
    /**
     * @param identifier 数据库标识符
     */
    public boolean agentUserSet(Map<String,String> map,String identifier);

    /**
     * Overload with an extra opt argument alongside the map and the database identifier.
     */
    public boolean agentUserSet(Map<String,String> map,String identifier,String opt);


    /**
     * 查询当前业务中正在运行的任务列表
     * @param nodeid 节点id
     * @param identifier 数据库标识符
     * @return list
     */
    public List<DBTask> getTask(String nodeid,List<? extends Object> list,String identifier);

    public List<DBTask> getTask(String nodeid, List<? extends Object> list, String identifier, String localIP);

    /**
     * 添加传阅
     * @param identifier 数据库标识符
     */
    public String addCReader(String workid, List<String> uil, String identifier, String localIP);
}
