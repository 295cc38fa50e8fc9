package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.api.AgentUtil;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.track.json.impl.ITrackNodeJson;
import com.evtetec.wf.core.track.json.impl.ITrackUserJson;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.definition.pub.node.INodeAuthUser;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StringUtilExtend;
import com.evtetec.wf.tools.CStrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 内部退回Action
 *
 * 该action为多人顺序\内部循环，单人节点不支持此功能
 *
 * 操作时，会更改之前的办理人，更新待阅人士，更改curAuthDetail表，更新
 * 退回人的办理历史记录。
 *
 * 在业务待阅人中是包含已阅人士在其中的，所以该处更改待阅人员后，不需要其他额外操作。
 *
 */
   public class ActionRejectForInner extends BaseAction implements ICustomAction
   {
       private int nodeType;
       /**
        * Starts empty. checkInnerReject sets it to the last Done entry, then execute replaces it
        * with doWithCurNodeAuth's result, which may be that user's agent.
        */
       private String prevUser = "";
       /**
        * Set by checkInnerReject. execute uses it, together with curAuth, to build the
        * selectedUsers key after checkInnerReject returns true.
        */
       private ITrackNodeJson trackNode;
       private String curAuth = "";

       @Override
       public boolean execute(ITaskNode curTaskNode)
       {
           //内部退回
           runningdata.setFunname("InnerReject");
           setActionname("Reject_Msg2001","内部退回");
           //取得当前人所在结点的类型
           nodeType = this.getCurFlowNode().getNodetype();
           // Any node type other than order or progressive stops here with result 9, and no auth
           // rows or track lists change.
           if (nodeType != NodeTypeEnum.Node_Order && nodeType != NodeTypeEnum.Node_Progressively)
           {
               runningdata.putMsgToConsole("[msg]nodetype!=NodeTypeEnum.Node_Order && != NodeTypeEnum.Node_Progressively");
               this.result = 9;
               this.msg = pubInfo.getInfo("Reject_Msg2002", "节点类型不是多人顺序或者内部循环类型,不支持内部退回操作");
           }
           else if (checkInnerReject())
           {
               // Reassigned because the returned name may be the agent of the last Done user. The
               // key built next maps to that final name; for example, node N1 with auth Author
               // gives "N1-Author".
               prevUser = doWithCurNodeAuth(prevUser);
               String key = trackNode.getNodeid() + "-" + curAuth;
               this.selectedUsers.put(key,prevUser);
               this.result = 0;
               this.msg = pubInfo.getInfo("Reject_Msg2004", "内部退回成功");
               String username = getUsernameFormSelectedOrFromDB(key, prevUser);
               this.memoBuffer.append(pubInfo.getInfo("Reject_Msg2005", "内部退回给:|username|").replace("|username|", username));
           }
           else
           {
               runningdata.putMsgToConsole("[msg]The first one who does not support the return handle.");
               this.result = 9;
               this.msg = pubInfo.getInfo("Reject_Msg2003", "第一个办理人,不支持内部退回.");
           }
           // Reached on every branch, so the caller always gets a message and a result code.
           // execute returns true even when the return was refused.
           this.runningdata.setBackMsg(this.msg);
           this.runningdata.setResultCode(this.result);
           return true;
       }

       protected boolean checkInnerReject()
       {
           DBTrack track = this.getCurTrack();
           //获取办理节点
           trackNode = track._getTrackNode();
           IRunUser curUser = this.runningdata.getCurUser();
           //当前办理的权限名
           curAuth = curUser.getAuthName();
           // Reads the Done list for the current auth name. With no earlier finisher there is
           // nobody to return to, so the method reports false.
           ITrackUserJson trackRdyUser = trackNode.getTrackUserImpl("Done", curAuth);
           //首先判断已阅人列表中是否有值，有值才能进行内部退回操作
           String doneid = trackRdyUser.getNowId();
           if (doneid == null || "".equals(doneid))
           {
               return false;
           }
           else
           {
               prevUser = getPreUser(trackNode, curUser);
           }
           //如果没有上一个办理人，说明当前人为第一个办理人,不能进行内部退回操作
           if ("".equals(prevUser))
           {
               return false;
           }
           return true;
       }

       /**
        * Returns the last Done entry, with agent, as the person to return to. For a Done list
        * "A;B" it returns B, and it returns "" when the list parses empty.
        */
       private String getPreUser(ITrackNodeJson trackNode, IRunUser curUser)
       {
           ITrackUserJson trackRdyUser = trackNode.getTrackUserImpl("Done", curUser.getAuthName());
           String rdy = trackRdyUser.getNowId();
           List<AuthUserImpl> rdyusers = AuthUserImpl.getAuthUserList(rdy);
           if (rdyusers.isEmpty())
           {
               return "";
           }
           return rdyusers.get(rdyusers.size() - 1)._getFullNameWithAgent();
       }

       /**
        * Builds the auth rows for the return, rewrites the Done list and returns the person the
        * work now goes to. If agent resolution yields an empty name, it returns oldUser without
        * changing any row or track list.
        */
       private String doWithCurNodeAuth(String oldUser)
       {
           runningdata.putMsgToConsole("[msg]huiqian operator get auth start.");

           String curAuthname = this.getCurAuthName();
           List<DBWorkAuth> allAuths = this.getXAuthList(curAuthname);

           List<DBWorkAuth> newAuths = new ArrayList<DBWorkAuth>();
           //查找当前人的节点定义，如果不具备代理设置，则直接写user就可以
           INodeAuthUser xmluser = this.getCurFlowNode().getParticipantsUser("Author");
           String preUser = oldUser;
           // Agent substitution happens only when the node's Author participant has AgentFlag in
           // its control attribute. Otherwise preUser stays the last Done user.
           if (null != xmluser && xmluser.getControlAttribute().indexOf("AgentFlag") != -1)
           {
               preUser = AgentUtil.getInstance().getAgentUser(oldUser, this.getWorkid(), this.getWork().getFlowid(), this.getIdentifier());
           }
           if (StringUtilExtend.isNull(preUser))
           {
               runningdata.putMsgToConsole("[msg]huiqian operator get author is null from selectedMap.");
               return oldUser;
           }
           IRunUser user = this.getCurUser();
           int nodenum = 0;
           int authno = 0;
           // Only the first auth matching the current user is marked Done and kept. nodenum comes
           // from the first auth in the list and authno from the last. If nothing matches, both
           // stay 0 and every new row below carries zeros.
           if (CollectionUtil.isListNotEmpty(allAuths))
           {
               for (int i = 0, n = allAuths.size(); i < n; i++)
               {
                   DBWorkAuth auth = allAuths.get(i);
                   if (auth.equalsRunUser(this.getCurUser()))
                   {
                       auth.setStatus("Done");
                       newAuths.add(auth);
                       nodenum = allAuths.get(0).getNodenum();
                       authno = allAuths.get(allAuths.size() - 1).getAuthNo();
                       break;
                   }
               }
           }
           // Row for the current user, with old status Done, auth type U and add-new off.
           // addNewAuth sets its status to the current auth name.
           DBWorkAuth dAuth = addNewAuth(user.getFullName(), nodenum, authno, curAuthname);
           dAuth.setOldStatus("Done");
           dAuth.setAuthType("U");
           dAuth._setClearJson(false);
           dAuth.setAddNew(false);

           // The target gets a new row under the same auth name, with the same nodenum and authno
           // as the other rows.
           newAuths.add(addNewAuth(preUser, nodenum, authno, curAuthname));//被退回人
           DBWorkAuth pAuth = addNewAuth(oldUser, nodenum, authno, curAuthname);//退回给
           pAuth.setOldStatus("Done");
           pAuth.setAddNew(false);
           boolean isDelDB = false; //配置文件决定外的退回，数据库将不进行数据的update和delete操作
           if (isDelDB)
           {
               ITrackNodeJson trackNode = this.getCurTrack()._getTrackNode();
               ITrackUserJson xUser = trackNode.getTrackUserImpl("Done", "Author");
               String rdy = xUser.getNowId();
               //dAuth
               AuthUserImpl tmpdAuth = AuthUserImpl.getAuthUserByStr(dAuth.getAuthId());
               tmpdAuth.copyToWorkAuth(dAuth);
               rdy = CStrUtil.replaceSpecialAuth(rdy, dAuth);
               //pAuth
               AuthUserImpl tmppAuth = AuthUserImpl.getAuthUserByStr(pAuth.getAuthId());
               tmppAuth.copyToWorkAuth(pAuth);
               rdy = CStrUtil.replaceSpecialAuth(rdy, pAuth);
               runningdata.setNowId_ForTrackUser(xUser, rdy);
           }
           else
           {
               newAuths.add(dAuth);
               newAuths.add(pAuth);
           }
           //check使用者代理信息在
           this.checkAgentAndChgPlanId(oldUser, preUser);
           //被退回人移出已办列表(已办列表中最后一个人),以便其按顺签顺序重新办理
           ITrackUserJson trackRdyUser = this.getCurTrack()._getTrackNode().getTrackUserImpl("Done", curAuthname);
           List<AuthUserImpl> rdyDoneList = AuthUserImpl.getAuthUserList(trackRdyUser.getNowId());
           StringBuilder sb = new StringBuilder(200);
           // Joins every entry except the last with ";". For example, Done list A;B;C becomes A;B,
           // and a one-entry list becomes an empty string.
           for (int i = 0, n = rdyDoneList.size() - 1; i < n; i++)
           {
               sb.append(i == 0 ? "" : ";").append(rdyDoneList.get(i)._getFullNameWithAgent());
           }
           // The now id and the plan id of the Done list both get the shortened string.
           runningdata.setNowId_ForTrackUser(trackRdyUser, sb.toString());
           runningdata.setPlanId_ForTrackUser(trackRdyUser, sb.toString());
           // All collected rows go to the running data in one call, after the track lists have
           // been edited.
           runningdata.setCurAuthToMap(newAuths);
           return preUser;
       }

       /**
        * When agent resolution changed the target, puts the agent into that slot of the auth
        * name's plan list. Returns at once when the two names are equal.
        */
       private void checkAgentAndChgPlanId(String oldUser, String newUser)
       {
           if (oldUser.equals(newUser))
           {
               return;
           }
           ITrackNodeJson trackNode = this.getCurTrack()._getTrackNode();
           String curAuthname = this.getCurAuthName();
           ITrackUserJson trackUser = trackNode.getTrackUserImpl(curAuthname);
           String allplan = trackUser.getPlanId();
           List<AuthUserImpl> allPlanList = AuthUserImpl.getAuthUserList(allplan);
           ITrackUserJson trackRdyUser = trackNode.getTrackUserImpl("Done", curAuthname);
           String rdy = trackRdyUser.getNowId();
           List<AuthUserImpl> rdyDoneList = AuthUserImpl.getAuthUserList(rdy);
           //取出已阅中最后一个人 -- 即当前办理人,作为全文中被替换的人
           int m = rdyDoneList.size() - 1;
           //转换被替换上去的人
           AuthUserImpl newAuth = AuthUserImpl.getAuthUserByStr(newUser);
           //删除已阅的用户最后一个人
           allPlanList.remove(m);
           //将当前已阅中的最后一个人,添加到办理人计划到指定位置
           allPlanList.add(m, newAuth);
           //重新拼成String
           StringBuilder sb = new StringBuilder(200);
           for (int i = 0, n = allPlanList.size(); i < n; i++)
           {
               // Every name, including the last, is followed by ";".
               sb.append(allPlanList.get(i)._getFullNameWithAgent()).append(";");
           }
           this.getRunningData().setPlanId_ForTrackUser(trackUser, sb.toString());
       }

       /**
        * Creates a row in the current node, track and work. Its status takes the authname argument
        * rather than a fixed value, and its version is not set here.
        */
       private DBWorkAuth addNewAuth(String author, int nodenum, int authno, String authname)
       {
           DBWorkAuth newAuth = new DBWorkAuth();
           newAuth.setAuthId(author);
           newAuth.setAuthNo(authno);
           newAuth.setNodeid(this.getCurNodeid());
           newAuth.setStatus(authname);
           newAuth.setTrackid(this.getCurTrackid());
           newAuth.setWorkid(this.getWorkid());
           newAuth.setNodenum(nodenum);
           return newAuth;
       }

       /**
        * Lets the base class fill the map first, then adds a task object for each next track in
        * the running data. The LinkedHashMap keeps that insertion order.
        */
       public Map<String, List<Object>> actionForTask()
       {
           Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
           this.actionForTask(saveMap);
           for (int i = 0, n = runningdata.getNextTrackList().size(); i < n; i++)
           {
               DBTrack tTrack = runningdata.getNextTrackList().get(i);
               this.createTaskObj(null, tTrack, saveMap);
           }
           return saveMap;
       }

       public void cancelTrackAction(String trackids, List<DBWorkAuth> auths)
       {
       }

       /**
        * Returns an empty map when isNotSaveToDB is set; otherwise it maps Author to CReader.
        */
       public Map<String, String> getCancelTrackAuthRuleMap()
       {
           Map<String, String> map = new HashMap<String, String>();
           if (!this.isNotSaveToDB)
           {
               map.put("Author", "CReader");
           }
           return map;
       }

       public void actionAfterSaveToDB()
       {
           if (this.isNotSaveToDB)
           {
               return;
           }
           this.actionStartTodoThread();//发送待办
       }

       public Map<String, List<Object>> actionBeforeSaveToDB()
       {
           Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
           this.sendTodo();
           this.actionBefore(saveMap);
           return saveMap;
       }

       /**
        * Passes the list on only when it has entries, and always returns true.
        */
       public boolean chgCurNodeAuth(List<DBWorkAuth> auths)
       {
           if (CollectionUtil.isListNotEmpty(auths))
           {
               this.makeSendInfoByCurAuthList(auths);
           }
           return true;
       }
       //支持选人后发送待办
       protected void sendTodo()
       {
           // Reads selectedUsers, which execute filled with the nodeid-authname key pointing at
           // the return target.
           this.sendTodoForSelectedUsers();
       }
   }
