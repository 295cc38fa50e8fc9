/*
 * Sets up and cancels per-flow delegation (agent) records for a user, and works out which agent
 * acts for a set of users on one flow. agentUserSet builds a map from SQL text to parameter rows.
 * It can add handover, track-log and agent-log rows for the user's open worklist items, sends
 * notices, and then runs the whole map in one executeMultiUpdate call. getAgentUser queries the
 * agent rows active at the current time, writes an agent-log row for each user given an agent, and
 * returns the users joined with ";". One lazily created instance holds the persistence adapter
 * that every method uses.
 */
package com.evtetec.wf.api;

import com.evtetec.third.Persistence;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.entity.db.DBHandover;
import com.evtetec.wf.entity.db.DBLog;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.global.DateUtilExtend;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.pool.XMLTodoPub;
import com.evtetec.wf.tools.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AgentUtil {
    private AgentUtil() {

    }

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private volatile static AgentUtil singleClass = null;

    /**
     * The first check avoids locking once the instance exists; the second check, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static AgentUtil getInstance() {
        if (singleClass == null) {
            synchronized (AgentUtil.class) {
                if (singleClass == null) {
                    singleClass = new AgentUtil();
                }
            }
        }
        return singleClass;
    }

    /**
     * Taken from the factory once, when the single instance is built, and shared by every query
     * and batch update below.
     */
    private Persistence persistenceImpl = ThirdAdapterFactory.getPersistenceInstance();

    private final String Table_Agent = "TW_HZ_AGENT";
    private final String Table_AgentLog = "TW_HZ_AGENT_LOG";

    /**
     * 代办设置
     * @param hashMap Map&lt;String,String&gt; where:<br>
     * hashMap.get("userid") : 目标用户ID<br>
     * hashMap.get("username") : 目标用户名<br>
     * hashMap.get("userdeptname") : 目标用户所属机构名<br>
     * hashMap.get("agentName") : 代办人名<br>
     * hashMap.get("agentID") : 代办人ID<br>
     * hashMap.get("noticetype") :提醒方式<br>
     * hashMap.get("ids"): 格式: id1~flowname1;id2~flowname2...<br>
     * hashMap.get("actionName"):1 设代办 否则：取消<br>
     * hashMap.get("movetodo"): 代办生效后，是否把目标人已应办转交给代办 0:不需要 1 需要<br>
     * hashMap.get("begindate") : 代办开始时间 <br>
     * hashMap.get("enddate"): 代办结束时间<br>
     * @param tenantid 租户ID
     * @param identifier 版本标识
     * @return true 成功
     */
    public boolean agentUserSet(Map<String, String> hashMap, String tenantid, String identifier) {
        // All inputs are read up front; "ids" must be present because it is split at once, and
        // each of its entries has the form "flowid~second part".
        String userid = hashMap.get("userid");
        String username = hashMap.get("username");
        String userdeptname = hashMap.get("userdeptname");
        String agentName = hashMap.get("agentName");
        String agentID = hashMap.get("agentID");
        String noticetype = hashMap.get("noticetype");
        // For "F1~Leave;F2~Expense" this gives two entries, and each is split again on "~" below
        // into the flow ID and the second part.
        String[] ids = hashMap.get("ids").split(";");
        String actionName = hashMap.get("actionName");
        String movetodo = hashMap.get("movetodo");
        String begindate = hashMap.get("begindate");
        String enddate = hashMap.get("enddate");
        String sql1 = "UPDATE TW_HZ_AGENT SET STATUS=? WHERE FLOWID=? AND USERID=?";
        String sql2 = "INSERT INTO TW_HZ_AGENT(ID,USERID,USERNAME,AGENTUSERID,AGENTUSERNAME,FLOWID,FLOWNAME,STATUS,BEGINDATE,ENDDATE) VALUES(?,?,?,?,?,?,?,?,?,?)";
        String sql3 = "UPDATE TW_HZ_AGENT SET STATUS='0' WHERE ID=?"; // 失效代办
        // Keys are SQL texts and values are lists of parameter rows; the LinkedHashMap keeps
        // statements in the order they are added, so sql1 is queued before sql2.
        Map<String, List<Object>> saveMap = new LinkedHashMap<>();
        int n = ids.length;
        List<String> idlst = new ArrayList<>(n);
        Map<String, String> objectIdMap = new LinkedHashMap<>();
        // Any other actionName, including null, takes the cancel branch.
        if ("1".equals(actionName)) {//设置代办
            // With a blank agentID nothing is queued, but sendNoticeForAgent is still called and
            // an empty map is passed to executeMultiUpdate.
            if (agentID != null && agentID.trim().length() > 0) {
                List<Object> lst1 = new ArrayList<>(n);
                List<Object> lst2 = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    String[] tmpID = ids[i].split("~");
                    List<Object> tmplst1 = new ArrayList<>();
                    // Parameters for sql1 are status "0", flow ID and user ID, setting this user's
                    // existing rows for the flow to status 0 before the new row is inserted.
                    tmplst1.add("0");
                    tmplst1.add(tmpID[0]);
                    tmplst1.add(userid);
                    lst1.add(tmplst1);

                    // Each new agent row gets its own unique ID, which objectIdMap records under
                    // the flow ID.
                    String id = StaticFunExtend.getUnid();
                    List<Object> tmplst2 = new ArrayList<>();
                    tmplst2.add(id);
                    tmplst2.add(userid);
                    tmplst2.add(username);
                    tmplst2.add(agentID);
                    tmplst2.add(agentName);
                    tmplst2.add(tmpID[0]);
                    tmplst2.add(tmpID[1]);
                    // New rows are inserted with status "1", the status that getAgentUser queries
                    // for.
                    tmplst2.add("1");
                    tmplst2.add(begindate);
                    tmplst2.add(enddate);
                    lst2.add(tmplst2);
                    idlst.add(tmpID[0]);
                    objectIdMap.put(tmpID[0], id);
                }
                saveMap.put(sql1, lst1);
                saveMap.put(sql2, lst2);

                // Only when movetodo is "1" are the user's current worklist items handed over at
                // once.
                if ("1".equals(movetodo)) {
                    //将应办事宜交给代办人
                    PubInfo pubInfo = PubInfo.getPubInfo(tenantid);
                    Map<String, String> para = new HashMap<>();
                    para.put("identifier", identifier);
                    para.put("actionname", pubInfo.getInfo("Agent_Msg0001", "代办移交"));
                    para.put("actionUserid", userid);
                    para.put("actionUsername", username);
                    para.put("agentId", agentID);
                    para.put("agentName", agentName);
                    // The "|name|" placeholder in the message text is replaced with the agent's
                    // name.
                    para.put("memo", pubInfo.getInfo("Agent_Msg0002", "移交给[|name|]").replace("|name|", agentName));
                    para.put("tenantid", tenantid);

                    movetodoForAgent(saveMap, idlst, para, objectIdMap);
                }
            }
        } else {//取消代办
            List<Object> lst = new ArrayList<>(n);
            // Cancel entries without a second part are skipped; for the rest, the second part is
            // bound as the ID in sql3 and the first part goes to idlst.
            for (int i = 0; i < n; i++) {
                String[] tmpID = ids[i].split("~");
                if (tmpID != null && tmpID.length > 1) {
                    List<Object> tmplst = new ArrayList<>();
                    tmplst.add(tmpID[1]);
                    lst.add(tmplst);
                    idlst.add(tmpID[0]);
                }
            }
            // An empty list is still stored under sql3 when no entry is valid.
            saveMap.put(sql3, lst);
        }


        //发送提醒
        String backMsg = sendNoticeForAgent(userid, username, userdeptname, actionName, noticetype, ids, agentID, tenantid, identifier);

        // Notices were sent just above, before the batch runs, so they go out whether or not the
        // update succeeds.
        StaticFunExtend.println(backMsg);

        // Every queued statement goes into this single call, and its result is the method's return
        // value.
        return this.persistenceImpl.executeMultiUpdate(saveMap, identifier);
    }

    /**
     * 将应办事宜转交给代办人
     */
    private void movetodoForAgent(Map<String, List<Object>> saveMap, List<String> idlst, Map<String, String> para, Map<String, String> objectIdMap) {
        // Builds the flow-ID condition: one ID gives "FLOWID  =(?)" and two give "FLOWID  in
        // (?,?)".
        StringBuilder sql = new StringBuilder(1000);
        String userid = para.get("actionUserid");
        String identifier = para.get("identifier");
        String agentId = para.get("agentId");
        String username = para.get("actionUsername");
        String agentName = para.get("agentName");
        int n = idlst.size();
        sql.append("");
        for (int i = 0; i < n; i++) {
            sql.append(",?");
        }
        // Removes the leading comma left by the loop, so ",?,?" becomes "?,?".
        sql.deleteCharAt(0);

        if (n == 1) {
            sql.insert(0, "=(");
        } else {
            sql.insert(0, " in (");
        }

        sql.append(")");
        // Only this user's worklist rows whose STATUS contains "Author" are selected.
        sql.insert(0, "SELECT * FROM TW_HZ_WORKLIST WHERE AUTH_ID=? AND STATUS LIKE '%Author%' AND FLOWID  ");

        // 第一个参数为AUTH_ID，其余为流程ID
        List<String> queryPara = new ArrayList<>(n + 1);
        queryPara.add(userid);
        queryPara.addAll(idlst);

        List<DBTodo> resultlst = this.persistenceImpl.getMultiObject(sql.toString(), queryPara, DBTodo.class, identifier);
        if (resultlst != null && !resultlst.isEmpty()) {
            // The agent's auth user is looked up once and reused for every item.
            AuthUserImpl newAuth = AuthUserImpl.getAuthUserByStr(agentId);
            for (DBTodo todo : resultlst) {
                DBHandover xHandover = new DBHandover();
                xHandover.setId(StaticFunExtend.getUnid());
                xHandover.setWorkid(todo.getWorkid());
                xHandover.setTrackid(todo.getTrackid());
                xHandover.setOlduser(todo.getAuthId());
                xHandover.setOldsubjection(todo.getSubjectionId());
                xHandover.setOldsubjectiontype(todo.getSubjectionType());
                xHandover.setNewuser(newAuth.getAuthId());
                xHandover.setNewuserid(agentId);
                xHandover.setNewname(agentName);
                xHandover.setOldname(username);
                xHandover.setPreservepermissions("2");
                xHandover.setStatus("0");//待办
                // The shared saveMap is passed in so that the handover's statements can join the
                // batch that agentUserSet runs.
                xHandover.getSQL(saveMap);

                // para is reused for every item, and workid and trackid are overwritten each time
                // before the track log is built from it.
                para.put("workid", todo.getWorkid());
                para.put("trackid", todo.getTrackid());
                DBLog trackLog = StaticFunExtend.getActionCommon().makeDbLogForMgr(para);
                trackLog.getSQL(saveMap);

                // Each handed-over item also gets an agent-log row with the agent's ID as
                // OBJECTID.
                this.insertAgentLog(saveMap, agentId, todo.getWorkid(), todo.getFlowid());
            }
        }
    }

    /**
     * The SQL text is the same on every call, so repeated calls add rows under one key instead of
     * replacing earlier rows.
     */
    private void insertAgentLog(Map<String, List<Object>> saveMap, String objectid, String workid, String flowid) {
        String logSql = "INSERT INTO "+this.Table_AgentLog+"(ID,SAVETIME,OBJECTID,WORKID,FLOWID) VALUES(?,?,?,?,?)";
        List<String> row = new ArrayList<>(5);
        // Row order follows the column order ID, SAVETIME, OBJECTID, WORKID, FLOWID.
        row.add(persistenceImpl.getUUID());
        row.add(DateUtilExtend.getNow());
        row.add(objectid);
        row.add(workid);
        row.add(flowid);
        if (null == saveMap.get(logSql)) {
            List<Object> lstcondition = new ArrayList<>();
            lstcondition.add(row);
            saveMap.put(logSql, lstcondition);
        } else {
            List<Object> lstcondition = saveMap.get(logSql);
            lstcondition.add(row);
            saveMap.put(logSql, lstcondition);
        }
    }

    /**
     * One message map is reused for every flow, with only TITLE and USERID changed, and it is sent
     * once per notice type; noticetype "a|b" gives two sends per flow.
     */
    private String sendNoticeForAgent(String userid, String username, String userdeptname, String actionName, String noticetype, String[] ids, String agentuserid, String tenantid, String identifier) {
        // Nothing is sent, and "" is returned, when there are no flow entries or no notice type.
        if (null == ids || ids.length == 0 || null == noticetype || noticetype.length() == 0) {
            return "";
        }
        PubInfo pubInfo = PubInfo.getPubInfo(tenantid);

        Map<String, Object> todoHM = new LinkedHashMap<>();
        todoHM.put("SENDTIME", DateUtilExtend.getNow()); //发送时间
        todoHM.put("SENDUSERID", userid);  //发送人ID
        todoHM.put("SENDUSERNAME", username);  //发送人名
        todoHM.put("SENDUSERDEPTNAME", userdeptname);  //发送单位
        todoHM.put("IMPORTANCE", "");  //紧急程度
        todoHM.put("URL", "");  //链接地址
        todoHM.put("TIMELIMIT", "0");  //办结时限
        todoHM.put("LIMITTYPE", "1");  //时限类型
        todoHM.put("MODELID", "");  //模块ID
        todoHM.put("MODELNAME", pubInfo.getInfo("Agent_Msg0003", "代办设置"));  //模块名称
        todoHM.put("DATAID", "");
        todoHM.put("IDENTIFIER", identifier);

        String rs = "";
        if (ids != null && ids.length != 0) {
            for (int i = 0; i < ids.length; i++) {
                // Entries without "~" are skipped, as the cancel branch skips them.
                if (ids[i].indexOf("~") == -1) {
                    continue;
                }
                String flowid = ids[i].split("~")[0];
                String flowname = ids[i].split("~")[1];
                // When actionName is "1" the title uses the delegation text, otherwise the
                // withdrawal text, and the flow name and ID are appended.
                todoHM.put("TITLE", username + "(" + userdeptname + ")" + ("1".equals(actionName) ? pubInfo.getInfo("Agent_Msg0004", "设置以下流程由您代为办理") : pubInfo.getInfo("Agent_Msg0005", "取消以下流程的代理权")) + ":" + flowname + "【" + flowid + "】");
                // The recipient is the agent user in both set and cancel mode.
                todoHM.put("USERID", agentuserid);
                // "|" is escaped because split takes a regular expression.
                String[] types = noticetype.split("\\|");
                for (String t : types) {
                    XMLTodoPub.sendMsg(t, todoHM,tenantid);
                }
            }
        }
        // The returned text is the empty string set above.
        return rs;
    }

    /**
     * 获取用户代理人
     * @param userid 例如：manager;admin (多个用;分割)
     * @param workid 协同ID或移交者的authID或取回者的authID
     * @param flowid 流程号
     * @param identifier 第三方流程身份标识符<br>
     * 不会去找代理人的所有流程，只会判断userid的代理人是否能办理该流程。
     * @return String 代理人列表,例如:admin;zhangsan;lisi(用;分割)，
     * 如果要办理的人都没有代理人则返回原userid，userid为空时返回""
     */
    public String getAgentUser(String userid, String workid, String flowid, String identifier) {
        // An empty userid returns "" before any lookup.
        if (userid.length() == 0) {
            return "";
        }

        List<String> para = new ArrayList<>();
        StringBuilder sql = new StringBuilder(1000);

        String nowDate = DateUtil.getNow();

        // userid may hold several users separated by ";", and each is resolved to an auth user.
        List<AuthUserImpl> userLst = AuthUserImpl.getAuthUserList(userid);

        // flowid is the first parameter because the flowID=? placeholder comes before the user
        // condition.
        para.add(flowid);
        int usernum = 0;
        int n = userLst.size();
        for (int i = 0; i < n; i++) {
            AuthUserImpl user = userLst.get(i);
            String authid = user.getAuthId();
            // Only users whose auth ID is not "-null-" and whose agent ID is "-null-" are queried;
            // if none qualify, userid is returned unchanged.
            if (!authid.equals("-null-") && user.getAgentId().equals("-null-")) {
                sql.append(",?");
                para.add(authid);
                usernum++;
            }
        }
        if (sql.length() == 0) {
            return userid;
        }
        sql.deleteCharAt(0);
        // Two eligible users give "in(?,?)" and one gives "=?".
        if (usernum > 1) {
            sql.insert(0, "in(").append(")");
        } else {
            sql.insert(0, "=");
        }

        String paraSql = sql.toString();

        sql.delete(0, sql.length());

        // A row counts only with Status '1' and the current time between begindate and enddate;
        // the time is written into the SQL as text.
        sql.append("SELECT UserID,AgentUserID,id FROM ").append(this.Table_Agent).append(" where Status='1' and begindate <= '")
                .append(nowDate).append("' ")
                .append("and '").append(nowDate).append("' <= enddate  and flowID=? and  userid ").append(paraSql);

        List<List<Object>> result = this.persistenceImpl.getMultiList(sql.toString(), para, identifier);

        // Maps each user ID to its agent ID; if one user has several matching rows, the last row
        // read wins.
        Map<String, String> resultMap = new LinkedHashMap<>();
        if (null != result && !result.isEmpty()) {
            for (List<Object> tmpLst : result) {
                resultMap.put(String.valueOf(tmpLst.get(0)), String.valueOf(tmpLst.get(1)));
            }
        }

        // When no user has an active agent, userid is returned as given.
        if (resultMap.isEmpty()) {
            return userid;
        }

        String logSql = "INSERT INTO "+this.Table_AgentLog+"(ID,SAVETIME,OBJECTID,WORKID,FLOWID) VALUES(?,?,?,?,?)";
        Map<String, List<List<String>>> saveMap = new LinkedHashMap<>();
        List<List<String>> paraList = new ArrayList<>();

        sql.delete(0, sql.length());

        // Every user is added to the result, with or without an agent; for "manager;admin" where
        // only manager has an agent, both names are returned, with manager's taken after
        // setAgentId.
        int n1 = userLst.size();
        for (int i = 0; i < n1; i++) {
            AuthUserImpl user = userLst.get(i);
            String agentid = resultMap.get(user.getAuthId());
            if (agentid != null && !"".equals(agentid)) {
                user.setAgentId(agentid);
                List<String> row = new ArrayList<>(5);
                row.add(persistenceImpl.getUUID());
                row.add(DateUtilExtend.getNow());
                row.add(agentid);
                row.add(workid);
                row.add(flowid);
                paraList.add(row);
            }
            sql.append(";").append(user._getFullNameWithAgent());
        }
        // Drops the leading ";".
        sql.deleteCharAt(0);
        // Agent-log rows are written at once in a separate update, only when at least one agent
        // was set; its result is not checked.
        if (!paraList.isEmpty()) {
            saveMap.put(logSql, paraList);
            this.persistenceImpl.executeMultiUpdate(saveMap, identifier);
        }
        return sql.toString();
    }
}
