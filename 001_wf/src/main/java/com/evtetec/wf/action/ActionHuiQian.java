/*
 * Handles countersigning on a task node. execute resolves the chosen countersigners from the
 * selectedUsers map and checks the node type. addAuth then turns each new person into a
 * HuiQianAuthor work authority and changes the current holder's own authority to
 * StartHuiQianAuthor. The outcome is reported through result and msg on runningdata, not through
 * the return value. The filtered name list that addAuth leaves in selectUser is reused by sendTodo
 * when actionBeforeSaveToDB runs, so execute must run before the save hooks.
 */
package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.api.AgentUtil;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.definition.pub.node.INodeAuthUser;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StaticVarExtend;
import com.evtetec.wf.global.StringUtilExtend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 会签业务类
 */

public class ActionHuiQian extends BaseAction implements ICustomAction {
    /**
     * 选中的会签人
     */
    private String selectUser = "";
    /**
     * Key under which doWithSelectUser found selectUser; addAuth reuses it to blank the stored
     * name of rejected users and to look up the memo name.
     */
    private String selectedKey;

    /**
     * 会签处理：<br>
     * 会签人列表从selectedUsers中取出，为空时提示：请指定会签人
     * 会签人列表会去除那些已经是办理人或会签人的用户，全部被去除时提示：不能会签给办理人和已经是会签的人,请重新选择会签人.
     * 给每个会签人添加一个工作权限，并发送待办；执行成功，提示会签成功
     */
    @Override
    public boolean execute(ITaskNode curTaskNode) {
        runningdata.setFunname("Huiqian");
        setActionname("Huiqian_Msg0001", "会签");
        int nodetype = getCurNodeType(); // 判断该节点的类型

        doWithSelectUser();
        // Result codes: 24 for an unsupported node type, 4 when nobody is selected, 9 when every
        // selected person already holds an authority on this track, and 0 for success.
        if (!nodetypeSupportHuiqian(nodetype)) {
            runningdata.putMsgToConsole("[msg]huiqian operator :not support nodetype.nodetype:" + nodetype);
            result = 24;
            msg = pubInfo.getInfo("Huiqian_Msg0002", "该节点类型不支持会签操作");

        } else if (StringUtilExtend.isNull(selectUser)) {
            runningdata.putMsgToConsole("[msg]huiqian operator need select author.");
            result = 4;
            msg = pubInfo.getInfo("Huiqian_Msg0003", "请指定会签人");

        } else {
            runningdata.putMsgToConsole("[msg]huiqian operator start.");
            // The track is switched to the countersign flow status before addAuth runs, so the
            // status is already set when addAuth returns null.
            getCurTrack().setFlowstatus(StaticVarExtend.FlowStatus_Huiqian);// 会签的时候冻结自己

            /**
             * 去除已经是本工作会签人的用户
             */
            List<DBWorkAuth> newAuths = addAuth();
            if (newAuths == null) {
                runningdata.putMsgToConsole("[msg]huiqian operator need select author.");
                result = 9;
                msg = pubInfo.getInfo("Huiqian_Msg0004", "不能会签给办理人和已经是会签的人,请重新选择会签人.");

            } else {
                // The new HuiQianAuthor entries and the re-statused current entries go to the
                // authority map, and the task is flagged for update.
                runningdata.setCurAuthToMap(newAuths);
                runningdata.setUpdateTask(true);
                result = 0;
                msg = pubInfo.getInfo("Huiqian_Msg0005", "会签成功");
                executeEventSave();
                runningdata.putMsgToConsole("[msg]huiqian operator end.");
            }
        }
        runningdata.setBackMsg(msg);
        runningdata.setResultCode(result);
        // Always true; callers read success from the result code set just above.
        return true;
    }

    private boolean nodetypeSupportHuiqian(int nodetype) {
        // Accepts single, multi-single, order and multi nodes; any other type is rejected with
        // code 24.
        if (NodeTypeEnum.Node_Single == nodetype || NodeTypeEnum.Node_Multi_Single == nodetype || NodeTypeEnum.Node_Order == nodetype || NodeTypeEnum.Node_Multi == nodetype) {
            return true;
        }
        return false;
    }

    /**
     * 添加会签权限最小单元
     *
     * @return
     */
    private List<DBWorkAuth> addAuth() {
        runningdata.putMsgToConsole("[msg]huiqian operator get auth start.");
        DBTrack track = getCurTrack();
        int nodenum = track.getNodenum();
        int version = track.getVersion();
        List<DBWorkAuth> newAuths = new ArrayList<DBWorkAuth>();

        // When reached from execute, selectUser is already known to be non-empty.
        if (StringUtilExtend.isNotNull(selectUser)) {
            INodeAuthUser xmluser = getCurFlowNode().getParticipantsUser("Author");
            if (null != xmluser) {
                // When the node's Author participant carries AgentFlag, the selected list is
                // replaced by the agents of those users before parsing.
                if (xmluser.getControlAttribute().indexOf("AgentFlag") != -1) {
                    selectUser = AgentUtil.getInstance().getAgentUser(selectUser, getWorkid(), getWork().getFlowid(), getIdentifier());
                }
            }
            String status = "HuiQianAuthor";
            List<AuthUserImpl> authors = AuthUserImpl.getAuthUserList(selectUser); // 取得选中的会签人
            StringBuilder tmpUser = new StringBuilder(1000);
            IRunUser curUser = getCurUser();
            List<DBWorkAuth> allAuths = null;

            if (CollectionUtil.isListNotEmpty(authors)) {
                allAuths = runningdata.getListAuthLikeAuthorByTrackid(track.getId());
                // i counts only accepted users, so authNo runs without gaps; selecting A;B;C where
                // B already holds an authority gives A authNo 1 and C authNo 2.
                int i = 1;
                int n = authors.size();
                for (int k = 0; k < n; k++) {
                    AuthUserImpl newAuth = authors.get(k);
                    if (isHaveAuth(newAuth, allAuths)) {
                        // A rejected user blanks the display name stored under selectedKey.
                        selectedUserNames.put(selectedKey, "");
                    } else {
                        newAuths.add(addNewAuth(newAuth, nodenum, version, i++, status));
                        tmpUser.append(newAuth._getFullNameWithAgent()).append(";");
                    }
                }
            }

            // Returning here also keeps getCurAuthList from running while allAuths is still null,
            // which happens when no users were parsed.
            if (newAuths.isEmpty()) {
                return null;
            }

            // 处理当前节点todo和track
            List<DBWorkAuth> auths = getCurAuthList(getCurAuthName(), allAuths);
            DBWorkAuth startAuth = null;
            int nodetype = getCurFlowNode().getNodetype();
            boolean isMultiNode = NodeTypeEnum.Node_Multi_Single == nodetype;
            if (CollectionUtil.isListNotEmpty(auths)) {
                int n = auths.size();
                for (int i = 0; i < n; i++) {
                    DBWorkAuth curAuth = auths.get(i);
                    boolean isCurUser = curAuth.equalsRunUser(curUser);
                    // On multi-single nodes every Author entry is rewritten: the current user's
                    // entry becomes StartHuiQianAuthor and everyone else's becomes CReader. On
                    // other node types only the current user's entry changes, and the loop stops
                    // at it.
                    if (isMultiNode && "Author".equals(curAuth.getStatus())) {
                        if (isCurUser) {
                            curAuth.setStatus("StartHuiQianAuthor");
                            newAuths.add(curAuth);
                            startAuth = curAuth;
                        } else {
                            curAuth.setStatus("CReader");
                            newAuths.add(curAuth);
                        }
                    } else if (isCurUser) {
                        curAuth.setStatus("StartHuiQianAuthor");
                        newAuths.add(curAuth);
                        startAuth = curAuth;
                        break;
                    }
                }
            }
            // selectUser now holds only the accepted names, each followed by ';'. This narrowed
            // list is what sendTodo sends to and what is written back under Author.
            selectUser = tmpUser.toString();
            // startAuth is null when no entry of the current user matched.
            runningdata.recordHuiQian(startAuth, selectUser);
            runningdata.putMsgToConsole("[msg]huiqian operator auth end.");
            String username = getUsernameFormSelectedOrFromDB(selectedKey, selectUser);
            memoBuffer.append(pubInfo.getInfo("Huiqian_Msg0006", "会签给:|username|").replace("|username|", username));
            selectedUsers.put("Author", selectUser); // 重新整理合法的会签人
        } else {
            runningdata.putMsgToConsole("[msg]huiqian operator get author is null from selectedMap.");
        }
        return newAuths;

    }

    /**
     * 获取当前节点所有待办里的指定status
     *
     * @param authName
     * @param auths
     * @return
     */
    private List<DBWorkAuth> getCurAuthList(String authName, List<DBWorkAuth> auths) {
        // Returns a new list holding the same entry objects, so status changes made by addAuth
        // also show in the caller's list.
        List<DBWorkAuth> allAuths = new ArrayList<DBWorkAuth>();
        int n = auths.size();
        for (int i = 0; i < n; i++) {
            DBWorkAuth auth = auths.get(i);
            if (authName.equals(auth.getStatus())) {
                allAuths.add(auth);
            }
        }
        return allAuths;
    }

    private void doWithSelectUser() {
        // Lookup order is '<nodeid>-Author', '<nodeid>-HuiQianAuthor', 'Author', then
        // 'HuiQianAuthor'; the first non-empty value wins, and its key stays in selectedKey.
        selectedKey = getCurNodeid() + "-" + "Author";
        selectUser = selectedUsers.get(selectedKey);
        if (StringUtilExtend.isNull(selectUser)) {
            selectedKey = getCurNodeid() + "-" + "HuiQianAuthor";
            selectUser = selectedUsers.get(selectedKey);
            if (StringUtilExtend.isNull(selectUser)) {
                selectedKey = "Author";
                selectUser = selectedUsers.get(selectedKey);
                if (StringUtilExtend.isNull(selectUser)) {
                    selectedKey = "HuiQianAuthor";
                    selectUser = selectedUsers.get(selectedKey);
                }
            }
        }
    }

    /**
     * 是否包含newAuth
     *
     * @param newAuth 新增用户auth
     * @param auths   待办
     * @return
     */
    private boolean isHaveAuth(AuthUserImpl newAuth, List<DBWorkAuth> auths) {
        int n = auths.size();
        for (int i = 0; i < n; i++) {
            DBWorkAuth auth = auths.get(i);
            // A user with authId '-null-' counts as already present only when auths has at least
            // one entry, because the check sits inside the loop; with an empty list every user is
            // treated as new.
            if (newAuth.getAuthId().equals("-null-")) {
                return true;
            }
            if (auth.isSameAuth(newAuth)) {
                return true;
            }
        }
        return false;
    }

    private DBWorkAuth addNewAuth(AuthUserImpl user, int nodenum, int version, int authno, String authname) {
        // Builds a fresh authority bound to the current node, track and work, using the track's
        // own nodenum and version and an empty old status.
        DBWorkAuth newAuth = user.copyToWorkAuth();
        newAuth.setAuthNo(authno);
        newAuth.setNodeid(getCurNodeid());
        newAuth.setOldStatus("");
        newAuth.setStatus(authname);
        newAuth.setTrackid(getCurTrackid());
        newAuth.setWorkid(getWorkid());
        newAuth.setNodenum(nodenum);
        newAuth.setVersion(version);
        return newAuth;
    }

    public Map<String, List<Object>> actionForTask() {
        // LinkedHashMap keeps the insertion order of whatever the inherited actionForTask puts in.
        Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
        this.actionForTask(saveMap);
        return saveMap;
    }

    public void cancelTrackAction(String trackids, List<DBWorkAuth> auths) {
    }

    public Map<String, String> getCancelTrackAuthRuleMap() {
        return null;
    }

    public void actionAfterSaveToDB() {
        if (isNotSaveToDB) {
            return;
        }
        actionStartTodoThread();
    }

    public Map<String, List<Object>> actionBeforeSaveToDB() {
        Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
        sendTodo();
        actionBefore(saveMap);
        return saveMap;
    }

    /**
     * 根据当前权限列表生成发送信息
     *
     * @param auths
     * @return
     */
    public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
        // A null or empty list leaves the send info untouched; the result is always true.
        if (CollectionUtil.isListNotEmpty(auths)) {
            makeSendInfoByCurAuthList(auths);
        }
        return true;
    }

    protected void sendTodo() {
        // Skipped when execute found no selection; otherwise selectUser is the list narrowed by
        // addAuth.
        if (StringUtilExtend.isNull(selectUser)) {
            return;
        }
        DBTodo todo = makeDefaultDBTodo();
        String msgSendType = getSendType(getCurFlowNode(), "Author", paraBean);
        makeSendInfoForNewAuthForHuiQian(todo, selectUser, "Author", "HuiQianAuthor", "Todo", msgSendType, getCurTrack(), getCurFlowNode());
    }
}
