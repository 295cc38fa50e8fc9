package com.evtetec.wf.action;

import com.evtetec.db.Access;
import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.entity.db.DBChgTodo;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.tools.DateUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionCancel extends BaseAction implements ICustomAction{

    private boolean isCancel = false;

    private List<com.evtetec.wf.entity.db.DBTrack> tracklst;

    public boolean execute(ITaskNode curTaskNode)
    {
        tracklst = runningdata.getAllTrackBeforeEndByWorkid(getWorkid());

        // A single track at status 150 is enough to take the restore path; an empty track list
        // leads to cancel.
        isCancel = checkTrackIsCancel();
        if (isCancel) {
            this.restore();
        } else {
            this.cancel();
        }
        memoBuffer.append(msg);
        runningdata.setBackMsg(msg);
        runningdata.setResultCode(result);
        // Always reports true; the outcome travels through the result code and message stored
        // above.
        return true;
    }
    private  boolean checkTrackIsCancel()
    {
        int size = tracklst.size();
        for (int i=0;i<size;i++)
        {
            DBTrack track = tracklst.get(i);
            if (track.getFlowstatus()==150 )
                return true;
        }
    return false;
    }

    private void cancel()
    {
        runningdata.setFunname("Cancel");
        this.setActionname("Cancel_Msg0001","撤办");
        this.result=0;
        this.msg=this.pubInfo.getInfo("Cancel_Msg0002","撤办流程成功");
        IFlowInfo flowInfo = this.runningdata.getInstanceDefinition().getFlowinfo();
        int size = tracklst.size();
        for (int i=0;i<size;i++)
        {
            DBTrack track = tracklst.get(i);
            // The previous status is recorded before it is overwritten, so restore can later look
            // it up by track id.
            runningdata.setOldStatus(track.getId(), 150,track.getFlowstatus());
            track.setFlowstatus(150);
            // The current track object from getCurTrack is kept in step with the list entry; other
            // tracks are instead tagged with funname Cancel.
            if (getCurTrack().getId().equals(track.getId()))
                getCurTrack().setFlowstatus(track.getFlowstatus());
            else
                track.setFunname("Cancel");
            String nodeid = track.getNodeid();
            IFlowNode xmlNode = flowInfo.getNodeById(nodeid);
            // Each track's node timers are handled in cancel mode, using the node type from the
            // instance definition.
            ac.dowithTimer("cancel",xmlNode.getNodetype(),nodeid,track.getId(),this.runningdata,this.getIdentifier());
        }
        List<DBWorkAuth> aulst = runningdata.getListAuthLikeAuthorByWorkid(getWorkid());
        List<DBWorkAuth> daulst = new ArrayList<DBWorkAuth>();
        int size2 = aulst.size();
        for (int i = 0; i < size2; i++) {
            DBWorkAuth dat = aulst.get(i);
            dat.setId("LIYS");
            dat.setStatus("Reader");
            dat.setOldStatus("");

            DBWorkAuth davd = new DBWorkAuth();
            davd.setId("LIYS");
            davd.setStatus("");
            davd.setOldStatus("Reader");
            davd.setAuthId(dat.getAuthId());
            davd.setAgentId(dat.getAgentId());
            davd.setSubjectionId(dat.getSubjectionId());
            davd.setTrackid(dat.getTrackid());
            davd.setNodeid(dat.getNodeid());
            davd.setNodenum(dat.getNodenum());
            davd.setIsclaim(dat.getIsclaim());
            daulst.add(davd);

        }
        // Companion entries go ahead of the rewritten ones: with authorities A and B the map
        // receives [copy of A, copy of B, A, B], the copies carrying empty status and old status
        // Reader.
        aulst.addAll(0,daulst);
        runningdata.setCurAuthToMap(aulst);

        List<DBTodo> list =this.getListTodo();
        if (list==null||list.isEmpty()) return ;
        int lsize = list.size();
        for (int ind=0;ind<lsize;ind++)
        {
            DBTodo oldTodo = list.get(ind);
            DBChgTodo tdc = new DBChgTodo();
            tdc.setTrackid(oldTodo.getTrackid());
            tdc.setNodeid(oldTodo.getNodeid());
            tdc.setStatus(oldTodo.getStatus());
            tdc.setAuthId(oldTodo.getAuthId());
            tdc.setSubjectionId(oldTodo.getSubjectionId());
            tdc._setIsactive("-1");
            tdc._setDotime(DateUtil.getNow());
            todoLst.add(tdc);

            tdc = new DBChgTodo();
            tdc.setTrackid(oldTodo.getTrackid());
            tdc.setNodeid(oldTodo.getNodeid());
            tdc.setStatus("Reader");
            tdc.setAuthId(oldTodo.getAuthId());
            tdc.setSubjectionId(oldTodo.getSubjectionId());
            todoLst.add(tdc);

            oldTodo.setTitle(this.pubInfo.getInfo("Cancel_Msg0003","[撤办通知]")+oldTodo.getTitle());
            oldTodo.setStatus("Reader");
            oldTodo.setId(Access.getUUID());
            todoLst.add(oldTodo);
        }

        
    }

    
    private void restore()
    {

        this.paraBean.setActionname(pubInfo.getInfo("Action_Msg0010","恢复"));
        runningdata.setFunname("Restore");
        this.result=0;
        this.msg=this.pubInfo.getInfo("Cancel_Msg0004","恢复流程成功");
        IFlowInfo flowInfo = this.runningdata.getInstanceDefinition().getFlowinfo();
        int size = tracklst.size();
        for (int i=0;i<size;i++)
        {
            DBTrack track = tracklst.get(i);
            // The current status is passed along with the track id when asking runningdata for the
            // status saved at cancel time.
            track.setFlowstatus(this.runningdata.getTrackOldStatusForCancelRestore(track.getId(),track.getFlowstatus()));
            if (this.getCurTrack().getId().equals(track.getId()))
                getCurTrack().setFlowstatus(track.getFlowstatus());
            else
                track.setFunname("Restore");
            String nodeid = track.getNodeid();
            IFlowNode xmlNode = flowInfo.getNodeById(nodeid);
            ac.dowithTimer("restore",xmlNode.getNodetype(),nodeid,track.getId(),this.runningdata,this.getIdentifier());
        }
        // 撤办时停用的待办(isactive为-1)保留着办理人原来的权责,撤办改为读者(或已阅)的权责按它恢复
        List<DBWorkAuth> aulst = new ArrayList<DBWorkAuth>();
        List<DBTodo> list =this.getListTodo();
        for (DBTodo oldTodo : list)
        {
            // indexOf accepts any status containing Author, so a value such as HuiQianAuthor also
            // qualifies.
            if (!"-1".equals(oldTodo.getIsactive()) || oldTodo.getStatus().indexOf("Author")==-1)
                continue;
            for (DBWorkAuth dat : runningdata.getAllAuths())
            {
                // A match needs the same track, node and auth id; every matching authority in
                // runningdata is updated, not only the first.
                if (oldTodo.getTrackid().equals(dat.getTrackid()) && oldTodo.getNodeid().equals(dat.getNodeid())
                        && oldTodo.getAuthId().equals(dat.getAuthId()))
                {
                    dat.setStatus(oldTodo.getStatus());
                    dat.setOldStatus("");
                    aulst.add(dat);
                }
            }
        }
        this.runningdata.setCurAuthToMap(aulst);
    }

    private void restoreTodo(Map<String,List<Object>> saveMap)
    {
        // Runs only from actionBeforeSaveToDB on the restore path, using the result JSON from
        // runningdata and the work id.
        DBTodo.updateTodoForCancel(saveMap,runningdata.getResultJson(),this.getWorkid());
    }

    /**
     * Returns the list loaded by execute, so it is null before execute runs.
     */
    public List<DBTrack> getAllOldTrack(){
        return tracklst;
    }

    
    private List<DBTodo> getListTodo()
    {
        String workid = this.getWorkid();
        return DBTodo.getTodoListByWorkid(this.runningdata.getResultJson(),workid,this.getIdentifier());
    }

    
    public Map<String,List<Object>> actionForTask(){
        return null;
    }

    
    public void cancelTrackAction(String trackids,List<DBWorkAuth> auths){

    }

    
    public Map<String,String> getCancelTrackAuthRuleMap(){
        return null;
    }

    
    public void actionAfterSaveToDB(){

    }

    
    public Map<String,List<Object>> actionBeforeSaveToDB(){
        Map<String,List<Object>> saveMap = new LinkedHashMap<String,List<Object>>();

        if (this.isCancel)
            this.restoreTodo(saveMap);
        this.actionBefore(saveMap);
        return saveMap;
    }

    //更新人员列表
    public boolean chgCurNodeAuth(List<DBWorkAuth> auths){
        // Only a non-empty list is passed on to build send info; the method reports true either
        // way.
        if (CollectionUtil.isListNotEmpty(auths)) this.makeSendInfoByCurAuthList(auths);
        return true;
    }



}
