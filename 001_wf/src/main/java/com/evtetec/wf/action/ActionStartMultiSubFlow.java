/*
 * Starts one or more child flows from the current node of a running flow instance. The children
 * are chosen by a ';'-separated id list, with an optional handler list for each. execute checks
 * the request against relation records already saved for this track and node and checks every id
 * against the node's subflow list. startSub then starts each child through one shared
 * StartSubflow. Each child's RunningData is kept in subRunningdatas, which actionBeforeSaveToDB
 * merges into the main save map and actionAfterSaveToDB finishes, so execute must run first. The
 * outcome is reported through result and msg, not the boolean return.
 */
package com.evtetec.wf.action;

import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.action.base.StartSubflow;
import com.evtetec.wf.action.common.ActionExtraData;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeSubflow;
import com.evtetec.wf.entity.db.DBRelationSubflow;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StringUtilExtend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动多个子流程
 */
public class ActionStartMultiSubFlow extends BaseAction   implements ICustomAction {

    /**
     * Relation records of children already started from this track and node, read once in execute.
     * Each successful start is inserted at index 0, and the list is created lazily because the
     * lookup may return null; it goes to resultBean whatever the outcome.
     */
    private List<DBRelationSubflow> subflowWorks;
    /**
     * RunningData of each child started in this call, in start order; both save hooks read it.
     */
    private  List<RunningData> subRunningdatas = new ArrayList<RunningData>();
    @Override
    public boolean execute(ITaskNode curTaskNode) {
        runningdata.setFunname("Subflow");
        this.setActionname("SubFlow_Msg0001", "启动子流程");
        this.isNotSaveToDB = false;
        runningdata.setContinueSave(true);
        
        IFlowNode curNode = getCurFlowNode();
        String subflowid =  paraBean.getSelectSubFlowid();
        List<INodeSubflow> allSubFlowList = curNode.getSubFlowList();
        // Records are found in runningdata's result JSON by track id, node id and identifier;
        // rdyworksize is 0 when the lookup gives null.
        subflowWorks = this.getSubFlowWorks(this.getWorkid(), this.getCurTrackid(), curNode.getNodeid(), this.getIdentifier());
        int rdyworksize = subflowWorks==null?0:subflowWorks.size();
        boolean isMuilt =  curNode.getSubFlowMuilt();
        // 0 means go ahead; 1 and 2 mean checkSubIsStart has already set result and msg. Only the
        // 0 branch starts anything.
        int isStart = checkSubIsStart(isMuilt,subflowid, rdyworksize);
        if(isStart == 0){
            StringBuilder sb = new StringBuilder(1000);
            // Example: "a;b;c" where only "a" is in the node's list builds ";b;c"; deleteCharAt(0)
            // then drops the leading separator so the message names "b;c".
            String[] subflowids= subflowid.split(";");
            for (String subflowId : subflowids) {
                
                if(!this.subflowidExitSubFlowList(subflowId, allSubFlowList)){
                    sb.append(";").append(subflowId);
                 }
            }
            if(sb.length()>0){
                sb.deleteCharAt(0);
                result = 9;
                msg =  this.pubInfo.getInfo("SubFlow_Msg0002", "要启动的子流程[|flowid|]不存在于可启动子流程列表中").replace("|flowid|", sb.toString());
            }else{
                // With multiple starts disabled, exactly one id may be chosen. All ids are checked
                // for existence first, so an unknown id is reported ahead of this rule.
                if(!isMuilt && subflowids.length != 1){
                    result = 9;
                    msg =  this.pubInfo.getInfo("SubFlow_Msg0011", "子流程不允许启动多个时,不能选择多个子流程");
                }else{
                    startSub(allSubFlowList, subflowids,isMuilt);
                    
                }
            }
        }else if(isStart==1 && CollectionUtil.isListEmpty(allSubFlowList)){
            // Reached only when no id was chosen and the node lists no subflows; with a non-empty
            // list the result 15 from checkSubIsStart stays.
            result = 9;
            msg =  this.pubInfo.getInfo("SubFlow_Msg0003", "没有可以启动的子流程");
        }
        resultBean.setSubflows(allSubFlowList);
        resultBean.setSubflowWorks(subflowWorks);
        
        runningdata.setBackMsg(msg);
        runningdata.setResultCode(result);
        // Always true; callers read the outcome from the result code and message set on
        // runningdata.
        return true;
    }

	/**
	 * Starts every chosen id in order with one StartSubflow, changing only its author between
	 * starts. execute has already checked each id, so getSubFlowInfo finds a match here. A failed
	 * start returns at once, with result and msg taken from that failure. Flow status, submit flag
	 * and event save run only after every start succeeded.
	 */
	private void startSub(List<INodeSubflow> allSubFlowList, String[] subflowids, boolean isMuilt) {
		IFlowNode curNode = getCurFlowNode();
		List<String> subworkidLst = new ArrayList<String>();
		StartSubflow subflow = new StartSubflow(this.runningdata, this.pubInfo,curNode, this.getCurTrackid());
		for (String subflowId : subflowids ) {
			INodeSubflow subFlowInfo = getSubFlowInfo(subflowId, allSubFlowList);
			// Handlers are looked up by subflow id. A value such as "u1;u2" starts the same
			// subflow once per handler, while a null or empty value starts it once with an empty
			// author.
			String  allAuthors = selectedUsers.get(subFlowInfo.getSubFlowId());  
			if(StringUtilExtend.isNotNull(allAuthors)){
				String[] authors = allAuthors.split(";");
				// Without multiple starts only one handler is allowed, so "u1;u2" ends with result
				// 9 before this subflow is started.
				if(!isMuilt && authors.length != 1){
					result = 9;
					msg =  this.pubInfo.getInfo("SubFlow_Msg0012", "子流程不允许启动多个时,不能选择多个办理人");
					delRdySubInstance(subworkidLst);
					return;
				}
				for(String author : authors){
					subflow.setAuthor(author);
					if(!startSubAction(subflow, subFlowInfo,subworkidLst)){
						delRdySubInstance(subworkidLst);
						return;
					}
				}
			}else{
				subflow.setAuthor("");
				if(!startSubAction(subflow, subFlowInfo,subworkidLst)){
					delRdySubInstance(subworkidLst);
					return;
				}
			}
		}
		 changeflowstatus(curNode);
		 this.paraBean.setSubmitflag("0");
		 // Form ids are reset from the current node and user only when the event save returns
		 // true.
		 if(executeEventSave()){
		     runningdata.getInitData().setFormids(ac.setFormIdsByRunningdata(curNode, getCurUser()))  ;   //表单
		 }
	}

	/**
	 * Maps one start to result and msg: null or code 4 give result 9 with a message naming the
	 * subflow, 100 counts as success, and any other code is copied with the child's own message.
	 * It returns true only on 100, which the loop in startSub needs in order to go on. On success
	 * msg is overwritten, so after several starts it holds the last one's message.
	 */
	private boolean startSubAction(StartSubflow subflow, INodeSubflow subFlowInfo,List<String> subworkidLst) {
		IWorkResult wr = subflow.startAndSaveFlow(subFlowInfo);
		if(null ==wr){
		    result = 9;
		    msg =  this.pubInfo.getInfo("SubFlow_Msg0006", "启动子流程[|flowname|]失败").replace("|flowname|", subFlowInfo.getSubFlowName());
		    return false;
		}else if(wr.getResult()== 4){
		    result = 9;
		    msg =  this.pubInfo.getInfo("SubFlow_Msg0010", "子流程[|flowname|]第一个节点的办理人未知或者人数和节点类型不匹配").replace("|flowname|", subFlowInfo.getSubFlowName());
		    return false;
		}else if(wr.getResult()==100){
		    result = 0;
		    msg =  this.pubInfo.getInfo("SubFlow_Msg0007", "启动子流程成功");
		    subworkidLst.add(wr.getWorkid());
		    DBRelationSubflow s = subflow.getDBRelationSubflow();
		     //子流程关联的数据
		    if(subflowWorks==null){
		        subflowWorks = new ArrayList<DBRelationSubflow>();
		    }
		    // Index 0 keeps the newest relation record first.
		    subflowWorks.add(0,s);
		     
		     memoBuffer.append(this.pubInfo.getInfo("SubFlow_Msg0009", "启动子流程[|flowname|]实例ID[|workid|].").replace("|workid|", wr.getWorkid()).replace("|flowname|", wr.getWork().getFlowname()));
		     //到最后再保存子流程
		     subRunningdatas.add(wr.getRunningdata());
		     return true;
		}else{
		    result = wr.getResult();
		    msg = wr.getBackMsg();
		    return false;
		}
	}

	private void delRdySubInstance(List<String> subworkidLst) {
	}
    private List<DBRelationSubflow> getSubFlowWorks(String workid,String trackid,String nodeid,String identifier) {
        
        return DBRelationSubflow.getListByTrackidAndNodeid(runningdata.getResultJson(),trackid, nodeid,identifier);
    }
    
    //0:可以启动子流程（多个）1：不可以启动子流程 2：不允许多个
    private int checkSubIsStart(boolean isMuilt, String subflowid, int rdyworksize){
        // Returns 0 to start, 1 when no id was chosen (result 15), or 2 when a child already
        // exists and the node forbids several (result 14). An existing child is tested first, so
        // with rdyworksize 1 and isMuilt false the answer is 2 even if no id was chosen.
        boolean isNullSubflowid = (null == subflowid || "".equals(subflowid));
        if(rdyworksize > 0){
            if(!isMuilt){
                result = 14;  //不允许多个子流程
                msg =  this.pubInfo.getInfo("SubFlow_Msg0005", "已经启动过子流程,不允许启动多个");
                return 2 ;
            }else{
                if(isNullSubflowid){
                    result = 15;
                    msg =  this.pubInfo.getInfo("SubFlow_Msg0004", "需要选择子流程");
                    return 1 ;
                }else{
                    
                    return 0;
                }
            }
        } else{
            if(isNullSubflowid){
                result = 15;
                msg =  this.pubInfo.getInfo("SubFlow_Msg0004", "需要选择子流程");
                return 1 ;
            }else{
                
                return 0;
            }
            
        }
    }
    /**
     * Linear search returning the first entry whose id equals subflowid, or null for an empty list
     * or no match.
     */
    private INodeSubflow getSubFlowInfo(String subflowid, List<INodeSubflow> allSubFlowList) {
        if(CollectionUtil.isListNotEmpty(allSubFlowList)){
            int n = allSubFlowList.size();
            for (int i = 0; i < n; i++) {
                INodeSubflow sf = allSubFlowList.get(i);
                if(sf.getSubFlowId().equals(subflowid)){
                    return sf;
                }
            }
        }
        return null;
    }
    
    /**
     * When the node waits for its children, the current track's flow status is set to 160 unless
     * it already is. An empty auth list is handed to setCurAuthToMap in every case.
     */
    private void changeflowstatus(IFlowNode curNode) {
        List<DBWorkAuth> newAuths = new ArrayList<DBWorkAuth>();
        if(curNode.getSubFlowWait()){  //如果子流程等待启动
           int flowstatus =  this.getCurTrack().getFlowstatus();
           if(flowstatus!= 160){ //如果没有设置流程状态
               this.getCurTrack().setFlowstatus(160);
           }
            
        }
        runningdata.setCurAuthToMap(newAuths);
    }
    
    /**
     * True when any entry's id equals subflowid, false for a null or empty list. subflowid is
     * non-null here because checkSubIsStart returns 1 for a null selection.
     */
    private boolean subflowidExitSubFlowList(String subflowid, List<INodeSubflow> allSubFlowList) {
        if(CollectionUtil.isListNotEmpty(allSubFlowList)){
            int n = allSubFlowList.size();
            for (int i = 0; i < n; i++) {
                INodeSubflow sf = allSubFlowList.get(i);
                if(subflowid.equals(sf.getSubFlowId())){
                    return true;
                }
            }
        }
        return false;
    }
    @Override
    public Map<String, List<Object>> actionForTask() {
        return null;
    }
    @Override
    public void cancelTrackAction(String trackids, List<DBWorkAuth> auths) {
        
    }
    @Override
    public Map<String, String> getCancelTrackAuthRuleMap() {
        return null;
    }
    @Override
    public void actionAfterSaveToDB() {
        // Runs each started child's after-save step in start order; nothing happens when none was
        // started.
        if(!subRunningdatas.isEmpty()){
            int n = subRunningdatas.size();
            for (int i = 0; i <n; i++) {
                RunningData subRD = this.subRunningdatas.get(i);
                subRD.excuteAfterSaveToDB_MultiInstanceTransaction() ;
            }
           
        }
       
    }

    @Override
    public Map<String, List<Object>> actionBeforeSaveToDB() {
        Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
        // The main flow's entries go in first. The LinkedHashMap keeps that order, so each child's
        // flow map is merged after them, in start order.
        this.actionBefore(saveMap);
        
        if(!subRunningdatas.isEmpty()){
            int n = subRunningdatas.size();
            for (int i = 0; i <n; i++) {
                RunningData subRD = this.subRunningdatas.get(i);
                ActionExtraData.getInstance().putSubMapToMainMap(saveMap, subRD.getFlowMap());
            }
        }
        return saveMap;
    }

    @Override
    public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
        return true;
    }

}
