package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.api.AgentUtil;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.track.json.impl.ITrackUserJson;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.definition.pub.node.INodeAuthUser;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StringUtilExtend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 加签业务类
 */
public class ActionJiaQian extends BaseAction implements ICustomAction {
    /**
     * Holds accepted names as ';'-joined text; the order-node helpers clear and rebuild it, and
     * sendTodo reads it.
     */
    protected StringBuilder sendAuthor = new StringBuilder("");
    /**
     * 选中的加签人
     */
    private String selectUser = "";
    protected String selectedKey;

    /**
     * Overridable hook setting the function and action names recorded for this operation.
     */
    protected void setFunnameToRunningdata() {
        runningdata.setFunname("Jiaqian");
        setActionname("Jiaqian_Msg0001", "加签");
    }

    @Override
    public boolean execute(ITaskNode curTaskNode) {
        setFunnameToRunningdata();

        if (isJiaQian()) {

            List<DBWorkAuth> auths = getXAuthList("Author");
            runningdata.putMsgToConsole("[msg]jiaqian operator start.");
            // A null result means no selection or nothing new to add; addAuth has already set msg.
            // Result becomes 9, and unlike the validation failures this path returns false.
            List<DBWorkAuth> newAuth = addAuth(auths);
            if (newAuth == null) {
                result = 9;
                runningdata.setBackMsg(msg);
                runningdata.setResultCode(result);
                return false;
            }
            runningdata.setCurAuthToMap(newAuth);
            runningdata.putMsgToConsole("[msg]jiaqian operator real author is :" + sendAuthor);

            result = 0;
            msg = pubInfo.getInfo("Jiaqian_Msg0002", "加签成功");

            executeEventSave(); // 判断是否有“保存后事件”

            runningdata.putMsgToConsole("[msg]jiaqian operator is end.");
        }
        runningdata.setBackMsg(msg);
        runningdata.setResultCode(result);
        return true;
    }

    private boolean isJiaQian() {
        // 判断该节点的类型
        int nodetype = getCurNodeType();
        // Codes: 24 for an unsupported node type, 9 when the caller does not hold Author, and 4
        // for an empty selection map.
        if (!nodetypeSupportJiaqian(nodetype)) {
            runningdata.putMsgToConsole("[msg]jiaqian operator :not support nodetype.nodetype:" + nodetype);
            result = 24;
            msg = pubInfo.getInfo("Jiaqian_Msg0003", "该节点类型不支持加签操作");
            return false;
        }
        // 判断当前人员是否有加签的权限
        if (!getCurAuthName().equals("Author")) {
            runningdata.putMsgToConsole("[msg]curUser auth can't jiaqian operator.");
            result = 9;
            msg = pubInfo.getInfo("Jiaqian_Msg0004", "当前人的权限不允许加签");
            return false;
        }

        if (CollectionUtil.isMapEmpty(selectedUsers) == true) { // 如果传递的加签参数为空
            runningdata.putMsgToConsole("[msg]jiaqian operator need select author.");
            result = 4;
            msg = pubInfo.getInfo("Jiaqian_Msg0005", "请指定加签人");
            return false;
        }

        return true;
    }

    /**
     * 添加加签
     *
     * @param oldAuths 旧待办
     * @return 新增的待办
     */
    private List<DBWorkAuth> addAuth(List<DBWorkAuth> oldAuths) {
        if (CollectionUtil.isMapEmpty(selectedUsers)) {
            runningdata.putMsgToConsole("[msg]before jiaqian operator getAuthor is null from selectedUsers.");
            return null;
        }
        // Looks up '<nodeid>-Author' first, then plain 'Author'; a non-empty map holding neither
        // key still ends with null here.
        selectedKey = getCurNodeid() + "-" + "Author";//节点id-authorstatus
        selectUser = selectedUsers.get(selectedKey);
        if (StringUtilExtend.isNull(selectUser)) {
            selectedKey = "Author";//直接获取selectedUsers.get(Author)
            selectUser = selectedUsers.get(selectedKey);
        }
        if (StringUtilExtend.isNull(selectUser)) {
            msg = pubInfo.getInfo("Jiaqian_Msg0005", "请指定加签人");
            return null;
        }
        INodeAuthUser xmluser = getCurFlowNode().getParticipantsUser("Author");
        if (null != xmluser) {
            // When the node's Author participant carries AgentFlag, the selected users are
            // replaced by their agents before parsing.
            if (xmluser.getControlAttribute().indexOf("AgentFlag") != -1) {
                selectUser = AgentUtil.getInstance().getAgentUser(selectUser, getWorkid(), getWork().getFlowid(), getIdentifier());
            }
        }
        List<AuthUserImpl> sList = AuthUserImpl.getAuthUserList(selectUser);
        List<DBWorkAuth> newAuths = new ArrayList<DBWorkAuth>();

        DBTrack track = getCurTrack();

        String authname = getCurAuthName();
        int n = sList.size();
        for (int i = 0; i < n; i++) {//筛选出新增人
            AuthUserImpl newAuth = sList.get(i);
            boolean noHave = true;
            int m = oldAuths.size();
            // A selected user is dropped if any current Author entry matches it.
            for (int j = 0; j < m; j++) {
                DBWorkAuth oldAuth = oldAuths.get(j);
                if (oldAuth.isSameAuth(newAuth)) {
                    noHave = false;
                    break;
                }
            }
            if (noHave) {
                sendAuthor.append(";").append(newAuth._getFullNameWithAgent());
                /*
                 * 拷贝待办参数
                 */
                DBWorkAuth nAuth = newAuth.copyToWorkAuth();
                nAuth.setNodeid(track.getNodeid());
                nAuth.setStatus(authname);
                nAuth.setTrackid(track.getId());
                // New authorities get the track version plus one, while node, track, work and
                // nodenum are copied from the current track.
                nAuth.setVersion(track.getVersion() + 1);
                nAuth.setWorkid(track.getWorkid());
                nAuth.setNodenum(track.getNodenum());
                newAuths.add(nAuth);
            }
        }
        /*
         * check是否重复加签
         */
        if (sendAuthor.length() > 0) {
            sendAuthor.deleteCharAt(0);
            return dowithForOrderNode(track, oldAuths, newAuths);
        } else {
            msg = pubInfo.getInfo("Jiaqian_Msg0006", "指定加签人已存在当前办理人列表中.");
            return null;
        }
    }

    /**
     * 处理顺序节点的特殊加签 顺序节点返回空列表(加签人重复时返回null),其他情况返回newAuths
     *
     * @param track
     * @param oldAuths
     * @return
     */
    protected List<DBWorkAuth> dowithForOrderNode(DBTrack track, List<DBWorkAuth> oldAuths, List<DBWorkAuth> newAuths) {
        ITrackUserJson tUser = track._getTrackNode().getTrackUserImpl("Author");
        // Order nodes record newcomers only in the planId and return an empty list, so no
        // authority is added now and sendTodo finds sendAuthor empty.
        if (getCurNodeType() == NodeTypeEnum.Node_Order) {
            if (doWithForOrderNode(tUser, oldAuths)) {
                return null;
            } else {
                String username = getUsernameFormSelectedOrFromDB(selectedKey, sendAuthor.toString());
                memoBuffer.append(pubInfo.getInfo("Jiaqian_Msg0007", "加签给:|username|").replace("|username|", username));
                sendAuthor.delete(0, sendAuthor.length());
                return new ArrayList<DBWorkAuth>();
            }
        }
        // 处理非顺序节点特殊加签需要保存节点新增人的ID
        String username = getUsernameFormSelectedOrFromDB(selectedKey, sendAuthor.toString());
        memoBuffer.append(pubInfo.getInfo("Jiaqian_Msg0007", "加签给:|username|").replace("|username|", username));
        String newAuthors = sendAuthor.toString();
        // Non-order nodes put the new names in front of the old planId: new C;D with planId A;B
        // gives C;D;A;B. sendAuthor is then restored to just C;D, so sendTodo sends to the
        // newcomers only.
        sendAuthor.append(";").append(tUser.getPlanId());
        runningdata.setPlanId_ForTrackUser(tUser, sendAuthor.toString());
        sendAuthor.delete(0, sendAuthor.length());
        sendAuthor.append(newAuthors);
        return newAuths;
    }

    /**
     * 顺序节点，需要修改节点的planId
     *
     * @param tUser
     * @param oldAuths
     * @return
     */
    private boolean doWithForOrderNode(ITrackUserJson tUser, List<DBWorkAuth> oldAuths) {
        // Expects at least one old authority; its first entry marks the current holder's place in
        // the planId.
        DBWorkAuth oldAuth = oldAuths.get(0);
        String oldPlanId = tUser.getPlanId();
        StringBuilder newPlanId = new StringBuilder();
        List<AuthUserImpl> oList = AuthUserImpl.getAuthUserList(oldPlanId);
        List<AuthUserImpl> sList = AuthUserImpl.getAuthUserList(sendAuthor.toString());
        int pos = 0;

        int size = oList.size();
        // pos ends one past the matching entry, or at size when nobody matches; in that case the
        // duplicate check below compares against nothing.
        for (int i = 0; i < size; i++) {// 获取当前人在旧列表的位置
            pos++;
            AuthUserImpl oUser = oList.get(i);
            if (oldAuth.isSameAuth(oUser)) {
                break;
            }
        }
        // 去除后面列表里重复的
        sendAuthor.delete(0, sendAuthor.length());
        int n = sList.size();
        for (int k = 0; k < n; k++) {
            AuthUserImpl aAuth = sList.get(k);
            boolean noHave = true;
            // Only entries after the current holder count as duplicates; names earlier in the
            // planId can be selected again.
            for (int i = pos; i < size; i++) {
                AuthUserImpl oUser = oList.get(i);
                if (aAuth.isSameAuth(oUser)) {
                    noHave = false;
                    break;
                }
            }
            if (noHave) {
                sendAuthor.append(";").append(aAuth._getFullNameWithAgent());
            }
        }
        // Example: planId A;B;C with current holder A and sendAuthor C;D. C is found after A and
        // dropped, so the planId becomes A;B;C;D and sendAuthor becomes D.
        if (sendAuthor.length() > 0) {
            newPlanId.append(oldPlanId);
            newPlanId.append(sendAuthor);
            sendAuthor.deleteCharAt(0);
            // 保存当前修改的planId
            runningdata.setPlanId_ForTrackUser(tUser, newPlanId.toString());
            return false;
        } else {
            // Returning true makes the caller return null, which execute reports as code 9.
            msg = pubInfo.getInfo("Jiaqian_Msg0006", "指定加签人已存在当前办理人列表中.");
            return true;
        }
    }

    protected boolean nodetypeSupportJiaqian(int nodetype) {
        // Narrower than countersigning: only order and multi nodes are accepted.
        if (NodeTypeEnum.Node_Order == nodetype || NodeTypeEnum.Node_Multi == nodetype) {
            return true;
        }
        return false;
    }

    /**
     * 此处空控制
     */
    public Map<String, List<Object>> actionForTask() {
        // Returns null, so this action builds no task-level save map.
        return null;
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
        // Send info is built only for a non-empty list; the result is always true.
        if (CollectionUtil.isListNotEmpty(auths)) {
            makeSendInfoByCurAuthList(auths);
        }
        return true;
    }

    protected void sendTodo() {
        String todoUserids = sendAuthor.toString();
        if (StringUtilExtend.isNull(todoUserids)) {
            return;
        }
        String msgSendType = getSendType(getCurFlowNode(), "Author", paraBean);
        DBTodo todo = makeDefaultDBTodo();
        makeSendInfoForNewAuth(todo, todoUserids, "Author", "Todo", msgSendType, getCurTrack(), getCurFlowNode());
    }
}
