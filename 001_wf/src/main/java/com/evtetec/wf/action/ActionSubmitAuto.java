package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseForTask;
import com.evtetec.wf.action.base.IActionForStartSubFlow;
import com.evtetec.wf.action.base.SubflowEnd;
import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.core.node.INextNode;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.definition.pub.node.INodeException;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBTask;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.global.StaticVarExtend;
import com.evtetec.wf.global.StringUtilExtend;
import com.evtetec.wf.plugins.PluginsUtil;
import com.evtetec.wf.rule.jsr94.IRuleEngine;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交行为类，自动处理提交行为及相关的规则处理
 *
 */
public class ActionSubmitAuto extends BaseForTask implements ICustomAction,
        IActionForStartSubFlow {
    /**
     * 支持子流程实例点退出
     */
    private SubflowEnd subflowEnd = null;

    public ActionSubmitAuto() {
    }

    /**
     * Returns false when the robot step refuses or throws, or when routing leaves a non-zero
     * result code in runningdata; otherwise it returns true with the outcome in result and msg.
     */
    @Override
    public boolean execute(ITaskNode curTaskNode) {

        runningdata.setFunname("AutoSubmit");
        paraBean.setActionname(pubInfo.getInfo("Submit_Msg1001", "自动提交"));

        int nodetype = getCurNodeType();
        String className = curTaskNode.getCurNode().getFlowNode()
                .getRobotClassName();
        // With no robot class configured, or a node type other than the three auto types, no robot
        // step runs and submission goes straight to routing.
        if (StringUtilExtend.isNotNull(className)) {
            if (NodeTypeEnum.Node_Auto_Program == nodetype) {
                try {
                    Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
                    IBaseRule br = (IBaseRule) InterfaceFactory.getNewInterface(className);
                    br.setParameter("workParaBean", paraBean);
                    br.setParameter("dbWork", getWork());
                    br.setParameter("curUser", getCurUser());
                    br.setParameter("dbTrack", getCurTrack());
                    // The rule writes any extra save entries into this map; they reach runningdata
                    // only when executeRule returns true.
                    br.setParameter("saveMap", saveMap);
                    br.setRunningData(runningdata);
                    if (!br.executeRule()) {
                        runningdata.setBackMsg(pubInfo.getInfo("Submit_Msg1002", "自动节点规则不允许继续."));
                        runningdata.setResultCode(StaticVarExtend.F_STATUS_AutoSubmit_Not_Continue);
                        return false;
                    } else {
                        if (!saveMap.isEmpty()) {
                            for (Map.Entry<String, List<Object>> entry : saveMap.entrySet()) {
                                runningdata.putSQLToDataMap(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                } catch (Exception e) {
                    //处理异常-获取处理方式
                    INodeException exception = ac.getExceptionByCode("WFE_0200", this.getCurFlowNode().getExceptions());
                    // The handling result is only logged; the submit fails with the not-continue
                    // code whatever handleExceptionDelay returns.
                    boolean res = ac.handleExceptionDelay(exception, runningdata, this.getCurFlowNode());
                    this.runningdata.putMsgToConsole("[msg]handle exception result:" + res);
                    runningdata.setBackMsg(pubInfo.getInfo("Submit_Msg1003", "自动节点程序执行异常."));
                    runningdata.setResultCode(StaticVarExtend.F_STATUS_AutoSubmit_Not_Continue);
                    return false;
                }
            } else if (NodeTypeEnum.Node_Auto_Rule == nodetype) {
                //此处调用接口
                try {
                    IRuleEngine engine = PluginsUtil.getMultiInstance().getRuleEngine();
                    engine.setPara("RunningData", runningdata);
                    Object rs = engine.exctu(className);
                    // A null or non-Boolean engine result throws here and is handled like an
                    // engine failure, under code WFE_0210.
                    boolean execResult = (Boolean) rs;
                    if (!execResult) {
                        runningdata.setBackMsg(pubInfo.getInfo("Submit_Msg1002", "自动节点规则不允许继续."));
                        runningdata.setResultCode(StaticVarExtend.F_STATUS_AutoSubmit_Not_Continue);
                        return false;
                    }
                } catch (Exception e) {
                    //处理异常-获取处理方式
                    INodeException exception = ac.getExceptionByCode("WFE_0210", this.getCurFlowNode().getExceptions());
                    boolean res = ac.handleExceptionDelay(exception, runningdata, this.getCurFlowNode());
                    this.runningdata.putMsgToConsole("[msg]handle exception result:" + res);
                    runningdata.setBackMsg(pubInfo.getInfo("Submit_Msg1003", "自动节点程序执行异常."));
                    runningdata.setResultCode(StaticVarExtend.F_STATUS_AutoSubmit_Not_Continue);
                    return false;
                }
            } else if (NodeTypeEnum.Node_Auto_Service == nodetype) {
                try {
                    boolean execResult = true;
                    if (!execResult) {
                        runningdata.setBackMsg(pubInfo.getInfo("Submit_Msg1002", "自动节点规则不允许继续."));
                        runningdata.setResultCode(StaticVarExtend.F_STATUS_AutoSubmit_Not_Continue);
                        return false;
                    }
                } catch (Exception e) {
                    //处理异常-获取处理方式
                    INodeException exception = ac.getExceptionByCode("WFE_0220", this.getCurFlowNode().getExceptions());
                    boolean res = ac.handleExceptionDelay(exception, runningdata, this.getCurFlowNode());
                    this.runningdata.putMsgToConsole("[msg]handle exception result:" + res);
                    runningdata.setBackMsg(pubInfo.getInfo("Submit_Msg1003", "自动节点程序执行异常."));
                    runningdata.setResultCode(StaticVarExtend.F_STATUS_AutoSubmit_Not_Continue);
                    return false;
                }
            }
        }
        // Routing runs only if doCurNode succeeds; otherwise result and msg keep their earlier
        // values and execution falls through to the authorization update.
        if (curTaskNode.doCurNode()) {
            initNextNodePara();
            INextNode curNode = curTaskNode.getCurNode();
            // leaveByRouter works on the nextNodeList and selectedUsers prepared by
            // initNextNodePara, and reports failure through runningdata's result code.
            runningdata.getCurTaskNode().leaveByRouter(nextNodeList,
                    selectedUsers);
            int initResult = runningdata.getResultCode();
            if (initResult != 0) {
                initResult = runningdata.getResultCode();
                msg = runningdata.getBackMsg();
                return false;
            } else {
                // The node's init result picks the outcome. With 0, if result is still 0 after
                // doWithNextNodeResult, the success message is set, and if it became 4, it is
                // mapped to the select-author status. An initial 2 maps to the no-node status, and
                // any other value passes through unchanged.
                result = curNode.getInitResult();
                msg = curNode.getBackMsg();
                List<INextNode> nextNodes = runningdata.getCurTaskNode().getGNextNodes();
                if (result == 0) {
                    doWithNextNodeResult(true);
                    if (result == 0) {
                        msg = pubInfo.getInfo("Submit_Msg1004", "自动提交成功");
                        // Task update, form ids and the memo are set only when executeEventSave
                        // returns true, though the success message is already set either way.
                        if (executeEventSave()) {
                            runningdata.setUpdateTask(true);
                            runningdata.getInitData().setFormids(ac.setFormIdsByRunningdata(getCurFlowNode(), getCurUser()));
                            memoBuffer.append(pubInfo.getInfo("Submit_Msg1005", "自动提交到节点"));
                            int n = nextNodes.size();
                            // One memo entry is added for each next node.
                            for (int i = 0; i < n; i++) {
                                doMemoAutoGet(nextNodes.get(i));
                            }
                        }
                    } else if (result == 4) {
                        result = StaticVarExtend.F_STATUS_AutoSubmit_SelectAuthor;
                    }
                } else if (result == 2) {
                    result = StaticVarExtend.F_STATUS_AutoSubmit_Not_Node;
                }

                // Next nodes are exposed on resultBean whenever any exist, even when the result is
                // not a success.
                if (CollectionUtil.isListNotEmpty(nextNodes)) {
                    this.resultBean.setNextNodes(nextNodes);
                }
            }
        }

        // Every Author authorization is set to Done and stored as current, on each path reaching
        // here, including a failed doCurNode.
        List<DBWorkAuth> auths = getXAuthList("Author");
        int n = auths.size();
        for (int i = 0; i < n; i++) {
            DBWorkAuth a = auths.get(i);
            a.setStatus("Done");
        }
        //保存当前处理人到Map中
        runningdata.setCurAuthToMap(auths);
        runningdata.setBackMsg(msg);
        runningdata.setResultCode(result);
        return true;
    }

    /**
     * Returns an empty map, not null, when saving is suppressed or the function is Urge, and null
     * only when SubflowEnd refuses at flow end. At flow end, subflowEnd is created here for
     * actionBeforeSaveToDB, and DBTask.delSQLByWorkid is used instead of creating tasks.
     */
    public Map<String, List<Object>> actionForTask() {

        Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
        if (isNotSaveToDB || paraBean.getFunname().equals("Urge")) {
            return saveMap;
        }
        if (runningdata.isFlowEnd()) {
            subflowEnd = new SubflowEnd(this);
            if (!subflowEnd.doWithSubFlowEnd()) {
                runningdata.setResultCode(9);
                return null;
            }
            DBTask.delSQLByWorkid(saveMap, runningdata.getResultJson(), this.runningdata.getWork().getId());
            return saveMap;
        }
        // Otherwise the inherited actionForTask fills the map, and one task object is created for
        // each track in runningdata's next-track list.
        actionForTask(saveMap);
        for (int i = 0, n = runningdata.getNextTrackList().size(); i < n; i++) {
            DBTrack tTrack = runningdata.getNextTrackList().get(i);
            createTaskObj(null, tTrack, saveMap);
        }
        return saveMap;
    }
    
    public void cancelTrackAction(String trackids,
                                  List<DBWorkAuth> auths) {
    }

    /**
     * On recall these four author-type rights become CReader; rights not listed have no mapping.
     */
    public Map<String,String> getCancelTrackAuthRuleMap(){
        Map<String, String> map = new HashMap<String, String>();
        //召回时以下权限变为阅读权
        map.put("Author", "CReader");
        map.put("SecondAuthor", "CReader");
        map.put("StartHuiQianAuthor", "CReader");
        map.put("HuiQianAuthor", "CReader");
        return map;
    }

    public Map<String, List<Object>> actionBeforeSaveToDB() {
        Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
        if (!StaticFunExtend.getActionExtraData().doWithNextNodesExtraData(this)) {
            return null;
        }
        if (subflowEnd != null) {
            if (!subflowEnd.mainInstanceContinue(saveMap, getTaskLists())) {
                return null;
            }
        }
        sendTodo();
        actionBefore(saveMap);

        actionBeforeForSubFlow(saveMap);
        return saveMap;
    }

    @Override
    public void actionAfterSaveToDB() {
        if (isNotSaveToDB) {
            return;
        }
        actionStartTodoThread();
        actionAfterForSubFlow();
        super.actionAfterSaveToDB();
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
    
    /**
     * 发送通知
     */
    protected void sendTodo() {
        // By default only the selected users are notified; subclasses can override this method to
        // change it.
        sendTodoForSelectedUsers();
    }
}
