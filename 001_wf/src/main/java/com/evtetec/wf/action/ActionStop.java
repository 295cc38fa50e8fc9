package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.action.base.SubflowEnd;
import com.evtetec.wf.config.HZResourceBundle;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.entity.db.DBChgTodo;
import com.evtetec.wf.entity.db.DBTask;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.plugins.PluginsUtil;
import com.evtetec.wf.tools.DateUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 终止流程
 *
 */
public class ActionStop extends BaseAction implements ICustomAction {

    /**
     * 流程中结束前的所有节点
     */
    private List<DBTrack> tracklst;
    /**
     * Passed to subflowEnd.mainInstanceContinue in actionBeforeSaveToDB, which may add entries;
     * after saving, a non-empty list goes to the task plugin.
     */
    private List<Object> taskLists = new ArrayList<Object>();
    /**
     * 支持子流程实例点退出
     */
    private SubflowEnd subflowEnd = null;

    public ActionStop() {
    }

    /**
     * Always returns true; success or refusal travels through runningdata's back message and
     * result code, where 9 means the stop was refused. For example, isnewdoc 0 or 1 gives result 9
     * and the draft message, with no track touched.
     */
    @Override
    public boolean execute(ITaskNode curTaskNode) {

        IRunUser curUser = getCurUser();
        boolean isManager = curUser.isManager();
        runningdata.setFunname("Stop");
        setActionname("Stop_Msg0001", "终止");
        msg = pubInfo.getInfo("Stop_Msg0002", "终止流程成功");
        if (isnewdoc < 2) {
            result = 9;
            msg = pubInfo.getInfo("Stop_Msg0003", "当前流程处于起草状态，无法终止.");
        } else {
            // Managers stop every track before the end node; other users stop only their own
            // current track.
            if (isManager) {
                managerAction();
            } else {
                authorAction();
            }
        }
        runningdata.setBackMsg(msg);
        runningdata.setResultCode(result);
        return true;
    }

    /**
     * 非管理员的终止
     */
    private void authorAction() {
        DBTrack curTrack = getCurTrack();
        // Statuses 170, 180 and 150 are refused with result 9, matching the end-node,
        // already-stopped and cancelled messages; any other status goes on to the stop.
        if (170 == curTrack.getFlowstatus()) {
            result = 9;
            msg = pubInfo.getInfo("Stop_Msg0004", "结束节点，无法终止.");
        } else if (180 == curTrack.getFlowstatus()) {
            result = 9;
            msg = pubInfo.getInfo("Stop_Msg0005", "流程已经终止.");
        } else if (150 == curTrack.getFlowstatus()) {
            result = 9;
            msg = pubInfo.getInfo("Stop_Msg0006", "撤销状态下不能终止.");
        } else {
            tracklst = runningdata.getAllTrackBeforeEndByWorkid(getWorkid());
            // A single remaining track means this is the last branch, so the task is flagged for
            // update as a full stop; with more tracks only the current track's status is changed.
            if (tracklst.size() == 1) {
                runningdata.setUpdateTask(true);
                memoBuffer.append(pubInfo.getInfo("Stop_Msg0008", "终止流程,流程终止"));
            } else {
                memoBuffer.append(pubInfo.getInfo("Stop_Msg0009", "终止流程,分支终止"));
            }
            curTrack.setFlowstatus(180);
            ac.dowithTimer("cancel", getCurNodeType(), runningdata, getIdentifier());
            //修改xauth
            IRunUser curUser = getCurUser();
            List<DBWorkAuth> auths = getListAuthByTrackid(curTrack.getId());
            // Only the first authorization matching the current user becomes Done; every other
            // one, duplicates of that user included, becomes Reader. For example, auths [A, B, A]
            // for user A give Done, Reader, Reader.
            boolean notFound = true;
            int n = auths.size();
            for (int i = 0; i < n; i++) {
                DBWorkAuth a = auths.get(i);
                a.setId("LIYS");
                if (notFound && a.equalsRunUser(curUser)) {
                    notFound = false;
                    a.setStatus("Done");
                } else {
                    a.setStatus("Reader");
                }
                a.setOldStatus("");
            }
            runningdata.setCurAuthToMap(auths);
            //待办
            List<DBTodo> list = getListTodoByTrackid(curTrack.getId());
            notFound = true;
            if (list != null && !list.isEmpty()) {
                int n1 = list.size();
                for (int i = 0; i < n1; i++) {
                    DBTodo a = list.get(i);
                    DBChgTodo todo = new DBChgTodo();
                    todo.setTrackid(a.getTrackid());
                    todo.setNodeid(a.getNodeid());
                    todo.setStatus(a.getStatus());
                    todo.setAuthId(a.getAuthId());
                    todo.setSubjectionId(a.getSubjectionId());
                    if (notFound && (a.getAuthId().equals(curUser.getUserid()) || a.getAgentId().equals(curUser.getUserid()))) {
                        notFound = false;
                        todo._setStatus("Done");
                    } else {
                        todo._setStatus("Reader");
                    }
                    todo._setDotime(DateUtil.getNow());
                    todo._setTrackstatus(String.valueOf(180));
                    todo._setTitle(pubInfo.getInfo("Stop_Msg0007", "[终止通知]") + a.getTitle());
                    todoLst.add(todo);
                }
            }
        }
    }

    /**
     * 施行管理员权限的终止
     */
    private void managerAction() {

        // Loaded before the cancel check and also returned by getAllOldTrack.
        tracklst = runningdata.getAllTrackBeforeEndByWorkid(getWorkid());
        // A single track in status 150 refuses the whole stop, even if the other tracks could be
        // stopped.
        if (this.checkTrackIsCancel()) {
            result = 9;
            msg = pubInfo.getInfo("Stop_Msg0006", "撤销状态下不能终止.");
        } else {
            runningdata.setUpdateTask(true);
            memoBuffer.append(pubInfo.getInfo("Stop_Msg0008", "终止流程,流程终止"));

            IFlowInfo flowInfo = runningdata.getInstanceDefinition().getFlowinfo();
            int n = tracklst.size();
            for (int i = 0; i < n; i++) {
                DBTrack t = tracklst.get(i);
                // The previous status is recorded per track before it is overwritten, so
                // runningdata keeps both values.
                runningdata.setOldStatus(t.getId(), 180, t.getFlowstatus());
                t.setFlowstatus(180);
                // The base class's current track is matched by id and updated separately, so it
                // also ends at 180; other tracks are tagged with the Stop function name instead.
                if (getCurTrack().getId().equals(t.getId())) {
                    getCurTrack().setFlowstatus(t.getFlowstatus());
                } else {
                    t.setFunname("Stop");
                }
                //根据nodeId取得NodeType
                String nodeid = t.getNodeid();
                // Each track's node type comes from the instance definition, so its timers are
                // cancelled with that node's type rather than the current node's.
                IFlowNode xmlNode = flowInfo.getNodeById(nodeid);
                //修改TIMER
                ac.dowithTimer("cancel", xmlNode.getNodetype(), nodeid, t.getId(), runningdata, getIdentifier());
            }
            //修改xauth
            List<DBWorkAuth> auths = runningdata.getListAuthLikeAuthorByWorkid(getWorkid());
            // Unlike the author path, every author-like authorization of the whole work becomes
            // Reader, and none is marked Done.
            int n1 = auths.size();
            for (int i = 0; i < n1; i++) {
                DBWorkAuth a = auths.get(i);
                a.setId("LIYS");
                a.setStatus("Reader");
                a.setOldStatus("");
            }
            runningdata.setCurAuthToMap(auths);
            //待办
            List<DBTodo> list = getListTodoByWorkid(getWorkid());
            if (list != null && !list.isEmpty()) {
                int n2 = list.size();
                for (int i = 0; i < n2; i++) {
                    DBTodo a = list.get(i);
                    DBChgTodo todo = new DBChgTodo();
                    todo.setTrackid(a.getTrackid());
                    todo.setNodeid(a.getNodeid());
                    todo.setStatus(a.getStatus());
                    todo.setAuthId(a.getAuthId());
                    todo.setSubjectionId(a.getSubjectionId());
                    todo._setStatus("Reader");
                    todo._setDotime(DateUtil.getNow());
                    todo._setTrackstatus(String.valueOf(180));
                    todo._setTitle(pubInfo.getInfo("Stop_Msg0007", "[终止通知]") + a.getTitle());
                    todoLst.add(todo);
                }
            }

        }
    }

    /**
     * Linear scan that returns true at the first track in status 150 and false for an empty list;
     * tracklst must be loaded first.
     */
    private boolean checkTrackIsCancel() {
        int n = tracklst.size();
        for (int i = 0; i < n; i++) {
            DBTrack t = tracklst.get(i);
            if (t.getFlowstatus() == 150) {
                return true;
            }
        }
        return false;
    }

    /**
     * 本环节中的TODO
     */
    private List<DBTodo> getListTodoByTrackid(String trackid) {
        return DBTodo.getTodoListByTrackid(runningdata.getResultJson(), trackid, getIdentifier());
    }

    /**
     * 本流程中的TODO
     */
    private List<DBTodo> getListTodoByWorkid(String workid) {
        return DBTodo.getTodoListByWorkid(runningdata.getResultJson(), workid, getIdentifier());
    }

    /**
     * 本节点当前的作者类授权对象
     */
    public List<DBWorkAuth> getListAuthByTrackid(String trackid) {
        return runningdata.getListAuthLikeAuthorByTrackid(trackid);
    }

    /**
     * Stays null when no tracks were loaded, for example after a draft refusal or an authorAction
     * refusal.
     */
    @Override
    public List<DBTrack> getAllOldTrack() {
        return this.tracklst;
    }

    public void cancelTrackAction(String trackids, List<DBWorkAuth> auths) {
    }

    public Map<String,String> getCancelTrackAuthRuleMap(){
        return null;
    }

    /**
     * Marks the flow ended and lets SubflowEnd deal with a sub-flow instance; if it refuses, the
     * result code becomes 9 and null is returned. In clear-version mode a fresh map is filled by
     * DBTask.delSQLByWorkid for this work; otherwise null means nothing extra to save.
     */
    public Map<String, List<Object>> actionForTask() {

        runningdata.setFlowEnd(true);
        subflowEnd = new SubflowEnd(this);
        if (!subflowEnd.doWithSubFlowEnd()) {
            runningdata.setResultCode(9);
            return null;
        }
        if (HZResourceBundle.getInstance().IsClearVersion()) {
            Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
            DBTask.delSQLByWorkid(saveMap, runningdata.getResultJson(), this.runningdata.getWork().getId());
            return saveMap;
        } else {
            return null;
        }
    }

    /**
     * Skipped entirely when isNotSaveToDB is set; a task plugin failure is printed and logged to
     * the console instead of propagating.
     */
    public void actionAfterSaveToDB() {
        if (isNotSaveToDB) {
            return;
        }
        actionStartTodoThread();
        if (CollectionUtil.isListNotEmpty(taskLists)) {
            try {
                if (!taskLists.isEmpty()) {
                    PluginsUtil.getSingleInstance().getTaskInterface().addTask(taskLists);
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.runningdata.putMsgToConsole("[msg]add task error!");
            }
        }
    }

    /**
     * Null tells the caller that the main instance must not continue. subflowEnd is set only when
     * actionForTask ran first; without it the sub-flow step is skipped.
     */
    public Map<String, List<Object>> actionBeforeSaveToDB() {
        Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
        if (subflowEnd != null) {
            if (!subflowEnd.mainInstanceContinue(saveMap, taskLists)) {
                return null;
            }
        }
        actionBefore(saveMap);
        return saveMap;
    }
    
    /**
     * Always returns true; send information is built only for a non-empty list.
     */
    public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
        if (CollectionUtil.isListNotEmpty(auths)) {
            makeSendInfoByCurAuthList(auths);
        }
        return true;
    }
}
