package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.core.node.INextNode;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeControl;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StringUtilExtend;
import com.evtetec.wf.tools.AccessUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionGetBack extends BaseAction implements ICustomAction{


    /**
     * Filled in execute only when backToPrevNode yields result 0; sendTodo takes the node id of
     * its first entry, or an empty id while it is null.
     */
    private List<INextNode> nextNodes = null;


    //<editor-fold desc="核心处理">
    public boolean execute(ITaskNode curTaskNode) {

        runningdata.setFunname("Getback");
        this.setActionname("GetBack_Msg0001","拿回");


        if (this.isGetBack()) {
            this.msg = this.pubInfo.getInfo("GetBack_Msg0002","拿回成功");


            // Status is set before backToPrevNode, and again after it.
            this.getCurTrack().setFlowstatus(190);
            this.selectedUsers = new LinkedHashMap<String,String>();
            this.selectedUsers.put("Author", this.getCurUser().getFullName());

            List<DBWorkAuth> curAuth = this.runningdata.getListAuthLikeAuthorByTrackid(
                    this.getCurTrack().getId());
            int size = curAuth.size();
            for (int i = 0; i < size; i++) {
                DBWorkAuth author = curAuth.get(i);
                // Every author-like authority of the current track becomes CReader before the node
                // moves back.
                author.setStatus("CReader");
            }
            this.runningdata.setCurAuthToMap(curAuth);
            curTaskNode.backToPrevNode(this.nextNodeList,this.selectedUsers);
            INextNode curNode = curTaskNode.getCurNode();

            // Result and message now come from the task node, overwriting the success text set
            // before.
            this.result = curNode.getInitResult();
            this.msg = curNode.getBackMsg();
            if (this.result == 0) {
                nextNodes = curTaskNode.getGNextNodes();

                this.getCurTrack().setEnd(true);



                // Timers for the current node type are handled in cancel mode.
                ac.dowithTimer("cancel",
                               this.getCurNodeType(),runningdata,this.getIdentifier());
                // Only a successful save event flags runningdata to update tasks, resets the
                // success message and appends it to the memo; otherwise the node's back message
                // stays.
                if (this.executeEventSave()) {
                    runningdata.setUpdateTask(true);

                    this.msg = this.pubInfo.getInfo("GetBack_Msg0002",
                            "拿回成功");


                    this.memoBuffer.append(msg);
                }



            }

            // Only here: a refused get back leaves the track's status as it was.
            this.getCurTrack().setFlowstatus(190);
        }

        // Both the refused and the allowed path publish result and msg here; execute itself always
        // returns true.
        this.runningdata.setBackMsg(this.msg);
        this.runningdata.setResultCode(this.result);
        return true;
    }

    
    protected boolean isGetBack() {
        // Checks run in a fixed order and the first failure sets result 9 and its message: node
        // type, already handled, latest log entry Save, then track status other than 110.
        if (!this.isNodeGetBack()) {
            this.result = 9;
            this.msg = this.pubInfo.getInfo("GetBack_Msg0003",
                    "当前节点不在可拿回的节点类型范围之内");
            return false;
        }
        if (this.isDone()) {
            this.result = 9;
            this.msg = this.pubInfo.getInfo("GetBack_Msg0004",
                    "当前流程已经办理,无法拿回");
            return false;
        }
        if (this.isSave()) {
            this.result = 9;
            this.msg = this.pubInfo.getInfo("GetBack_Msg0005",
                    "当前流程主办人已暂存,无法拿回");
            return false;
        }
        if (this.getCurTrack().getFlowstatus() != 110) {
            this.result = 9;
            this.msg = this.pubInfo.getInfo("GetBack_Msg0006",
                    "当前流程状态不是正常状态,不允许拿回");
            return false;
        }
        return true;
    }

    
    protected boolean isNodeGetBack() {
        int nodetype = this.getCurNodeType();
        // Only these five node types allow get back; any other type returns false.
        if (nodetype != NodeTypeEnum.Node_Single &&
            nodetype != NodeTypeEnum.Node_Multi_Single &&
            nodetype != NodeTypeEnum.Node_Multi &&
            nodetype != NodeTypeEnum.Node_Order &&
            nodetype!=NodeTypeEnum.Node_Progressively
        ) {
            return false;
        }
        return true;
    }

    
    protected boolean isSave() {
        // Log rows are read newest first, so only the most recent action of this track decides:
        // [Save, Submit] from newest gives true, [Submit, Save] gives false, and no rows gives
        // false.
        String sql = "SELECT L.ACTION FROM TW_HZ_LOG L WHERE L.WORKID=? AND L.TRACKID=? ORDER BY L.ACTIONTIME DESC";
        List<Object> conditions = new ArrayList<Object>();
        conditions.add(this.getWorkid());
        conditions.add(this.getCurTrackid());
        List<List<Object>> workLogs = AccessUtil.getInstance().getMultiList(sql,
                conditions,
                this.getIdentifier());
        if (null != workLogs && !workLogs.isEmpty()) {
            if ("Save".equals(workLogs.get(0).get(0).toString())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    
    protected boolean isDone() {
        // Any Done, HuiQianAuthor or StartHuiQianAuthor entry of the current node counts as already handled.
        List<DBWorkAuth> curAuth = this.runningdata.getXAuthListForCurNode("Done");
        curAuth.addAll(runningdata.getXAuthListForCurNode("HuiQianAuthor"));
        curAuth.addAll(runningdata.getXAuthListForCurNode("StartHuiQianAuthor"));
        return CollectionUtil.isListNotEmpty(curAuth);
    }

    private boolean isCurUserAuthor(){
        List<DBWorkAuth> authors = getXAuthList("Author");
        int size = authors.size();
        for(int i=0;i<size;i++)
        {
            DBWorkAuth author =authors.get(i);
            if (author.equalsRunUser(this.getCurUser()))
            {
                return true;
            }

        }
        return false;
    }

    //</editor-fold>

    
    public Map<String,List<Object>> actionForTask(){
        Map<String,List<Object>> saveMap = new LinkedHashMap<String,List<Object>>();
        this.actionForTask(saveMap);

        // After the base entries, each track in runningdata's next track list gets a task object
        // built with a null first argument.
        int size = runningdata.getNextTrackList().size();
        for (int i=0;i<size;i++)
        {
            DBTrack tTrack = runningdata.getNextTrackList().get(i);
            this.createTaskObj(null,tTrack,saveMap);
        }
        return saveMap;
    }

    
    public void cancelTrackAction(String trackids,List<DBWorkAuth> auths){

    }

    
    public Map<String,String> getCancelTrackAuthRuleMap(){
        return null;
    }

    
    public void actionAfterSaveToDB(){
        if (this.isNotSaveToDB) {
            return;
        }

        // Skipped entirely when isNotSaveToDB is set.
        this.actionStartTodoThread();
    }
    
    public Map<String,List<Object>> actionBeforeSaveToDB(){
        Map<String,List<Object>> saveMap = new LinkedHashMap<String,List<Object>>();
        // sendTodo runs before actionBefore, so its send info is made before the common entries
        // are added.
        this.sendTodo();
        this.actionBefore(saveMap);




        return saveMap;
    }

    //更新人员列表
    public boolean chgCurNodeAuth(List<DBWorkAuth> auths){
        if (CollectionUtil.isListNotEmpty(auths)) this.makeSendInfoByCurAuthList(auths);
        return true;
    }

    protected void sendTodo(){
        String getbackNodeId = this.getGetBackNode(this.runningdata);
        if(StringUtilExtend.isNotNull(getbackNodeId)){
            if (this.isTrackByNodeId(getbackNodeId, 130, this.getWorkid(), this.getIdentifier())) {
                runningdata.putMsgToConsole("[msg]this node have track.");
                return ;
            }
        }
        String todoUser = this.selectedUsers.get("Author");

        DBTodo todo =this.makeDefaultDBTodo();

        String nodeid = "";
        if (this.nextNodes != null) {
            // Only the first next node is used, even when several were returned.
            nodeid = this.nextNodes.get(0).getNodeid();
        }
        IFlowNode node= this.runningdata.getInstanceDefinition().getFlowinfo()
            .getNodeById(nodeid);
        DBTrack track = this.getTrackIdByNodeId(nodeid);

        this.makeSendInfoForNewAuth(todo, todoUser, "Author","Todo", null,
                                    track, node);
    }
    
    private boolean isTrackByNodeId(String nodeid, int status, String workid, String identifier) {
        String sql = "SELECT id FROM TW_HZ_TRACK WHERE WORKID=?" +
                " AND NODEID=? AND FLOWSTATUS=?";
        List<Object> conditionList = new ArrayList<Object>();
        conditionList.add(workid);
        conditionList.add(nodeid);
        conditionList.add(status);
        // Any nonzero row count means such a track exists.
        int count = AccessUtil.getInstance().getRsCount(sql, conditionList, identifier);
        if (count == 0) {
            return false;
        }
        return true;
    }

    private String getGetBackNode(RunningData runningData){
        String allNodes = "";
        IFlowNode node = runningData.getCurFlowNode();
        INodeControl control = node.
            getParticipantsControl(
            "Done_DO");
        if(null!= control){
            // Returns an empty string when the current node has no Done_DO participants control,
            // which makes sendTodo skip the track check.
            allNodes = control.getAllowGetBackNode();
        }
        return allNodes;
    }


}
