package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBWorkAuth;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存-保存并关闭 action
 *
 * 该Action,当isnewdoc=0时，会保存一条信息:current auth,主要是保存创建人信息到DBWorkAuth表中
 */
public class ActionSaveAndClose extends BaseAction implements ICustomAction
{
    @Override
    public boolean execute(ITaskNode curTaskNode)
    {
        //保存
        runningdata.setFunname("Save");
        setActionname("Save_Msg0001", "暂存");
        // A Creator row with auth type U is queued only while isnewdoc is 0. isNewDoc("1") then
        // flags the document as no longer new.
        if (isnewdoc == 0)
        {
            String doneId = this.getCurUser().getFullName();
            List<DBWorkAuth> auths = new ArrayList<DBWorkAuth>();
            DBWorkAuth creator = this.makeAuthByAuthId(doneId, "Creator", "");
            creator.setAuthType("U");
            auths.add(creator);
            runningdata.setCurAuthToMap(auths);
            this.isNewDoc("1");
        }
        String msg = pubInfo.getInfo("Save_Msg0002", "保存成功!");
        int initResult = 0;
        //不保存版本号
        runningdata.setAddVersion(false);
        this.memoBuffer.append(msg);
        this.runningdata.setBackMsg(msg);
        this.runningdata.setResultCode(initResult);
        return true;
    }

    /**
     * Builds a row for the current node, track and work, with authNo, nodenum and version all set
     * to 0.
     */
    private DBWorkAuth makeAuthByAuthId(String authId, String status, String oldStatus)
    {
        DBWorkAuth auth = new DBWorkAuth();
        auth.setAuthId(authId);
        auth.setAuthNo(0);
        auth.setNodeid(this.getCurNodeid());
        auth.setNodenum(0);
        auth.setStatus(status);
        auth.setOldStatus(oldStatus);
        auth.setTrackid(this.getCurTrackid());
        auth.setVersion(0);
        auth.setWorkid(this.getWorkid());
        return auth;
    }

    public Map<String, List<Object>> actionForTask()
    {
        return null;
    }

    public void cancelTrackAction(String trackids, List<DBWorkAuth> auths)
    {
    }

    public Map<String, String> getCancelTrackAuthRuleMap()
    {
        return null;
    }

    public void actionAfterSaveToDB()
    {
        this.actionStartTodoThread();//发送待办
    }

    public Map<String, List<Object>> actionBeforeSaveToDB()
    {
        Map<String, List<Object>> saveMap = new LinkedHashMap<>();
        this.sendTodo();
        this.actionBefore(saveMap);
        return saveMap;
    }

    public boolean chgCurNodeAuth(List<DBWorkAuth> auths)
    {
        // Passes the list on without checking for an empty list, and always returns true.
        this.makeSendInfoByCurAuthList(auths);
        return true;
    }

    protected void sendTodo()
    {
        if (isnewdoc == 0)
        {
            runningdata.putMsgToConsole("[msg]todo send start.");
            DBTodo todo = this.makeDefaultDBTodo();
            this.makeSendInfoForNewAuth(todo, this.getCurUser().getFullName(),
                    "Creator", "Todo", null, this.getCurTrack(), this.getCurFlowNode()
            );
        }
    }
}
