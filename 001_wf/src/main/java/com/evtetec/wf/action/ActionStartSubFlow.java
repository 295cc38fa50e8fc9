/*
 * Starts a single child flow from the current node of a running flow instance. execute reads the
 * relation records already saved for this track and node and checks the request with
 * checkSubIsStart and the node's subflow list. startSub then starts the child through
 * StartSubflow. On success the child's RunningData is kept in subRd, which actionBeforeSaveToDB
 * merges into the main save map and actionAfterSaveToDB finishes; both skip the child when subRd
 * is null. The outcome travels in result and msg, and execute always returns true.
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
 * 启动子流程
 */
public class ActionStartSubFlow extends BaseAction implements ICustomAction {

    /**
     * Relation records of children already started from this track and node. A new record is
     * inserted at index 0 after a successful start, with the list created lazily because the
     * lookup may return null.
     */
    private List<DBRelationSubflow> subflowWorks;
    /**
     * Set only when the start succeeds and executeEventSave returns true; otherwise it stays null
     * and both save hooks skip the child.
     */
    private RunningData subRd;
    @Override
    public boolean execute(ITaskNode curTaskNode) {
        runningdata.setFunname("Subflow");
        this.setActionname("SubFlow_Msg0001", "启动子流程");
        this.isNotSaveToDB = false;
        runningdata.setContinueSave(true);
        
        IFlowNode curNode = getCurFlowNode();
        String subflowid = paraBean.getSelectSubFlowid();
        // Null and empty both count as no selection.
        boolean isNullSubflowid = (null == subflowid || "".equals(subflowid));
        List<INodeSubflow> allSubFlowList = curNode.getSubFlowList();
        subflowWorks = this.getSubFlowWorks(this.getWorkid(), this.getCurTrackid(), curNode.getNodeid(), this.getIdentifier());
        int rdyworksize = subflowWorks==null?0:subflowWorks.size();
        // 0 means start; 1 and 2 mean result and msg are already set. Example: one child exists
        // and the node forbids several, so the code is 2 with result 14 even though an id was
        // chosen.
        int isStart = checkSubIsStart(curNode.getSubFlowMuilt(),isNullSubflowid, rdyworksize);
        if(isStart==0){
            
            // The id must appear in the node's subflow list; this check also keeps getSubFlowInfo
            // from returning null to startSub.
            if(this.subflowidExitSubFlowList(subflowid, allSubFlowList)){
                INodeSubflow subFlowInfo = getSubFlowInfo(subflowid, allSubFlowList);
                startSub(subFlowInfo,curNode);
            }else{
                result = 9;
                msg =  this.pubInfo.getInfo("SubFlow_Msg0002", "要启动的子流程不存在于可启动子流程列表中");
            }
        }else if(isStart==1 && CollectionUtil.isListEmpty(allSubFlowList)){
            // Code 9 replaces the 15 set in checkSubIsStart only when no id was chosen and the
            // node lists no subflows.
            result = 9;
            msg =  this.pubInfo.getInfo("SubFlow_Msg0003", "没有可以启动的子流程");
        }
        // The subflow list and relation records go back to the caller on every path, failures
        // included.
        resultBean.setSubflows(allSubFlowList);
        resultBean.setSubflowWorks(subflowWorks);
        runningdata.setBackMsg(msg);
        runningdata.setResultCode(result);
        return true;
    }

    private List<DBRelationSubflow> getSubFlowWorks(String workid,String trackid,String nodeid,String identifier) {
        
        return DBRelationSubflow.getListByTrackidAndNodeid(runningdata.getResultJson(),trackid, nodeid,identifier);
    }
    
    //0:可以启动子流程（多个）1：不可以启动子流程 2：不允许多个
    private int checkSubIsStart(boolean isMuilt, boolean isNullSubflowid, int rdyworksize){
        // An existing child is tested before the selection, so a node that forbids several reports
        // result 14 before any missing id is checked. Otherwise no selection gives result 15 and
        // return 1, and any selection returns 0.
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
     * Flow status is changed before the child is started, so the change stays even if the start
     * fails. Results map as follows: null or code 4 give result 9, 100 counts as success, and
     * anything else copies the child's own result and message.
     */
    private void startSub(INodeSubflow subFlowInfo,IFlowNode curNode) {
        changeflowstatus(curNode);
        //修改主流程的流程状态
       
        //创建子流程
        StartSubflow subflow = new StartSubflow(this.runningdata, this.pubInfo,getCurFlowNode(), this.getCurTrackid());
        // The whole handler string for this subflow id is passed as one author without splitting
        // on ';'. When it is null or empty, no author is set.
        String  allAuthors = selectedUsers.get(subFlowInfo.getSubFlowId());  
        if(StringUtilExtend.isNotNull(allAuthors)){
            subflow.setAuthor(allAuthors)  ;
           }
        //启动子流程
        IWorkResult wr = subflow.startAndSaveFlow(subFlowInfo);
        if(null ==wr){
            result = 9;
            msg =  this.pubInfo.getInfo("SubFlow_Msg0006", "启动子流程[|flowname|]失败").replace("|flowname|", subFlowInfo.getSubFlowName());
        }else if(wr.getResult()== 4){
            result = 9;
            msg =  this.pubInfo.getInfo("SubFlow_Msg0010", "子流程[|flowname|]第一个节点的办理人未知或者人数和节点类型不匹配").replace("|flowname|", subFlowInfo.getSubFlowName());
        }else if(wr.getResult()==100){
            result = 0;
            msg =  this.pubInfo.getInfo("SubFlow_Msg0007", "启动子流程成功");
            //跳转
            paraBean.setUrlApp("/workflow/module/workflow/index.html?workId=|workid|".replace("|workid|", wr.getWorkid()));
            resultBean.setSubflowWorkResult(wr);
            DBRelationSubflow s = subflow.getDBRelationSubflow();
            //子流程关联的数据
            if(subflowWorks==null){
                subflowWorks = new ArrayList<DBRelationSubflow>();
            }
            // Index 0 keeps the newest relation record first.
            subflowWorks.add(0,s);
            this.paraBean.setSubmitflag("0");
            // Submit flag 0 is set just before the event save. The form ids, memo entry and subRd
            // all depend on that save returning true.
            if(executeEventSave()){
                runningdata.getInitData().setFormids(ac.setFormIdsByRunningdata(curNode, getCurUser()))  ;   //表单
                memoBuffer.append(this.pubInfo.getInfo("SubFlow_Msg0009", "启动子流程[|flowname|]实例ID[|workid|]").replace("|workid|", wr.getWorkid()).replace("|flowname|", wr.getWork().getFlowname()));
                //到最后再保存子流程
                subRd = wr.getRunningdata();
            }
           
        }else{
            // Any other code is passed through unchanged with the child's own message.
            result = wr.getResult();
            msg = wr.getBackMsg();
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
     * it already is. An empty auth list is handed to setCurAuthToMap either way.
     */
    private void changeflowstatus(IFlowNode curNode) {
        //如果子流程等待启动
        List<DBWorkAuth> newAuths = new ArrayList<DBWorkAuth>();
        if(curNode.getSubFlowWait()){
           int flowstatus =  this.getCurTrack().getFlowstatus();
            if(flowstatus!= 160){
                getCurTrack().setFlowstatus(160);
            }
            
        }
        runningdata.setCurAuthToMap(newAuths);
    }
    /**
     * True when any entry's id equals subflowid, false for a null or empty list. subflowid is
     * non-null here because execute calls this only after checkSubIsStart returned 0.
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
        // Finishes the child's save only if startSub stored its RunningData.
        if(subRd!=null){
            subRd.excuteAfterSaveToDB_MultiInstanceTransaction() ;
        }
    }

    @Override
    public Map<String, List<Object>> actionBeforeSaveToDB() {
        Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
        // The main flow's entries are added first, and the LinkedHashMap keeps them ahead of the
        // child's merged flow map.
        this.actionBefore(saveMap);
        
        if(subRd!=null){
            ActionExtraData.getInstance().putSubMapToMainMap(saveMap, subRd.getFlowMap());
        }
        return saveMap;
    }

    @Override
    public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
        // Send info is built only for a non-empty auth list; the method returns true either way.
        if(CollectionUtil.isListNotEmpty(auths)){
            this.makeSendInfoByCurAuthList(auths);
        }
        return true;
    }

}
