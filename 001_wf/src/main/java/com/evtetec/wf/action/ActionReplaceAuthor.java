package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.api.AgentUtil;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.track.json.impl.ITrackNodeJson;
import com.evtetec.wf.core.track.json.impl.ITrackUserJson;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.definition.pub.node.INodeAuthUser;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StringUtilExtend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 替换当前节点的办理人,仅管理员可执行
 */
   public class ActionReplaceAuthor extends BaseAction implements ICustomAction
   {
       /**
        * addNewAuth sets it to the agent-resolved selection, narrowed to one user on single,
        * merger and order nodes. While it is empty, sendTodo sends nothing.
        */
       private String sendTodoUserid = "";
       /**
        * The selectedUsers key that held the chosen users. execute passes it to the username
        * lookup for the memo.
        */
       private String selectedKey = "";

       @Override
       public boolean execute(ITaskNode curTaskNode)
       {
           runningdata.setFunname("Replace");
           setActionname("Replace_Msg0001","替换办理人");
           //查找是否选择了替换后新的人员
           if (null == selectedUsers || selectedUsers.isEmpty())
           {
               // Result 4 means no replacement user was given, and no auth rows change.
               this.result = 4;
               this.msg = pubInfo.getInfo("Replace_Msg0002", "请指定替换后的办理人");
           }
           else if (isReplaceAuthor())
           {
               List<DBWorkAuth> newAuths = new ArrayList<DBWorkAuth>();
               //获取原始作者的信息
               List<DBWorkAuth> auths = this.getXAuthList("Author");
               // Returns early with result 9 when there are no Author rows. This path skips the
               // clear-temp-user flag set at the end.
               if (auths == null || auths.isEmpty())
               {
                   this.result = 9;
                   this.msg = pubInfo.getInfo("Replace_Msg0006", "未能获取到要替换的办理人(可能是办理人的状态变更为其他状态,比如会签时)");
                   this.runningdata.setBackMsg(this.msg);
                   this.runningdata.setResultCode(this.result);
                   return true;
               }
               //将原始作者更改为普通抄送
               for (int i = 0, n = auths.size(); i < n; i++)
               {
                   // The old rows stay in newAuths with status CReader, so they are saved together
                   // with the new Author rows.
                   DBWorkAuth auth = auths.get(i);
                   newAuths.add(auth);
                   auth.setStatus("CReader");
               }
               //实例化人员所需要的属性信息
               List<DBWorkAuth> lst = addNewAuth(auths.get(0));
               if (lst == null)
               {
                   this.result = 4;
                   this.msg = pubInfo.getInfo("Replace_Msg0002", "请指定替换后的办理人");
               }
               else
               {
                   newAuths.addAll(lst);
                   runningdata.setCurAuthToMap(newAuths);
                   this.msg = pubInfo.getInfo("Replace_Msg0003", "替换处理人成功");
                   result = 0;
                   // Result stays 0 whatever executeEventSave returns. Only the task update, the
                   // title and the memo depend on it.
                   if (this.executeEventSave())
                   {
                       runningdata.setUpdateTask(true);
                       runningdata.setTitle(this.paraBean.getTitle());
                       String username = getUsernameFormSelectedOrFromDB(selectedKey, this.sendTodoUserid);
                       this.memoBuffer.append(pubInfo.getInfo("Replace_Msg0005", "替换办理人为:|username|").replace("|username|", username));
                   }
               }
           }
           else
           {
               this.result = 9;
           }
           this.runningdata.setBackMsg(this.msg);
           this.runningdata.setResultCode(this.result);
           this.runningdata.setClearAllTempUser(true);
           return true;
       }

       /**
        * On refusal it sets msg as well as result 9; the else branch in execute supplies only the
        * result and relies on this message.
        */
       private boolean isReplaceAuthor()
       {
           //判断当前人员是否为管理员（组）人员
           if (this.getCurUser().isManager())
           {
               return true;
           }
           this.msg = pubInfo.getInfo("Replace_Msg0004", "当前人不是管理员，不能执行当前操作.");
           this.result = 9;
           return false;
       }


       /**
        * Keys are tried in this order: Author, nodeid-Author, Manager, nodeid-Manager, Done,
        * nodeid-Done. Returns null when none holds a value.
        */
       private List<DBWorkAuth> addNewAuth(DBWorkAuth auth)
       {
           List<DBWorkAuth> newAuths = new ArrayList<DBWorkAuth>();
           //首选办理人
           String status = "Author";
           // selectedKey follows each lookup, so it ends on the key that matched. status ends as
           // that key's group; for example, a value found only under nodeid-Manager leaves status
           // as Manager.
           selectedKey = status;
           String selectedUser = this.selectedUsers.get(status);
           //第二选择当前节点的所有办理人员
           if (StringUtilExtend.isNull(selectedUser))
           {
               selectedKey = this.getCurNodeid() + "-" + status;
               selectedUser = this.selectedUsers.get(selectedKey);
           }
           //其次选择管理人（组）
           if (StringUtilExtend.isNull(selectedUser))
           {
               status = "Manager";
               selectedKey = status;
               selectedUser = this.selectedUsers.get(status);
           }
           //其次选择当前节点的管理人（组）人员
           if (StringUtilExtend.isNull(selectedUser))
           {
               selectedKey = this.getCurNodeid() + "-" + status;
               selectedUser = this.selectedUsers.get(selectedKey);
           }
           //其次选择已阅人员
           if (StringUtilExtend.isNull(selectedUser))
           {
               status = "Done";
               selectedKey = status;
               selectedUser = this.selectedUsers.get(status);
           }
           //其次选择当前节点上的已阅人员
           if (StringUtilExtend.isNull(selectedUser))
           {
               selectedKey = this.getCurNodeid() + "-" + status;
               selectedUser = this.selectedUsers.get(selectedKey);
           }
           // null makes execute report result 4.
           if (StringUtilExtend.isNull(selectedUser))
           {
               return null;
           }
           //================获取当前执行人的代理设置
           INodeAuthUser xmluser = this.getCurFlowNode().getParticipantsUser("Author");
           // The whole ;-separated string goes through agent substitution before it is split.
           if (null != xmluser && xmluser.getControlAttribute().indexOf("AgentFlag") != -1)
           {
               selectedUser = AgentUtil.getInstance().getAgentUser(selectedUser, this.getWorkid(), this.getWork().getFlowid(), this.getIdentifier());
           }
           String[] selectedUsers = selectedUser.split(";");
           this.sendTodoUserid = selectedUser;
           ITrackNodeJson trackNode = this.getCurTrack()._getTrackNode();
           int nodetype = this.getCurNodeType();
           boolean isUpdateTrackOther = false;
           for (String user : selectedUsers)
           {
               DBWorkAuth newAuth = new DBWorkAuth();
               newAuth.setAuthId(user);
               newAuth.setAuthNo(auth.getAuthNo());
               newAuth.setNodeid(auth.getNodeid());
               newAuth.setStatus("Author");
               newAuth.setOldStatus("");
               newAuth.setTrackid(auth.getTrackid());
               // Each new row's version is one above the template's.
               newAuth.setVersion(auth.getVersion() + 1);
               newAuth.setWorkid(auth.getWorkid());
               newAuth.setNodenum(auth.getNodenum());
               newAuths.add(newAuth);
               if (NodeTypeEnum.Node_Single == nodetype || NodeTypeEnum.Node_Merger == nodetype)
               {
                   sendTodoUserid = user;
                   ITrackUserJson aPlanUser = trackNode.getTrackUserImpl("Author");
                   runningdata.setPlanId_ForTrackUser(aPlanUser, sendTodoUserid);
                   break;
               }
               else if (NodeTypeEnum.Node_Order != nodetype)
               {
                   isUpdateTrackOther = true;
               }
               else
               {
                   ITrackUserJson trackRdyUser = trackNode.getTrackUserImpl("Done", "Author");
                   runningdata.setNowId_ForTrackUser(trackRdyUser, "");
                   ITrackUserJson trackAuthorUser = trackNode.getTrackUserImpl("Author");
                   runningdata.setPlanId_ForTrackUser(trackAuthorUser, selectedUser);
                   sendTodoUserid = user;
                   break;
               }
           }
           //计划办理IDS
           if (isUpdateTrackOther)
           {
               ITrackUserJson aPlanUser = trackNode.getTrackUserImpl("Author");
               runningdata.setPlanId_ForTrackUser(aPlanUser, sendTodoUserid);
           }
           // The map is reduced to a single entry from status to sendTodoUserid, so later readers
           // see only the final recipients.
           this.selectedUsers.clear();
           this.selectedUsers.put(status, sendTodoUserid);
           return newAuths;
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

       public boolean chgCurNodeAuth(List<DBWorkAuth> auths)
       {
           if (CollectionUtil.isListNotEmpty(auths))
           {
               this.makeSendInfoByCurAuthList(auths);
           }
           return true;
       }

       protected void sendTodo()
       {
           // Nothing is sent when addNewAuth never ran or found no selection.
           if (StringUtilExtend.isNull(this.sendTodoUserid))
           {
               return;
           }
           // The send type comes from the node's Author settings and paraBean.
           String msgSendType = this.getSendType(this.getCurFlowNode(), "Author", paraBean);
           DBTodo todo = makeDefaultDBTodo();
           this.makeSendInfoForNewAuth(todo, this.sendTodoUserid, "Author", "Todo", msgSendType, this.getCurTrack(), this.getCurFlowNode());
       }
   }
