package com.evtetec.wf.api;

import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.wf.api.bean.TodoPara;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.plugins.PluginsUtil;
import com.evtetec.wf.tools.AccessUtil;
import com.evtetec.wf.tools.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用户的工作箱(待办表TW_HZ_WORKLIST按STATUS_NO:1待办,2待阅,3已办,4已阅,6传阅)与实例列表(TW_HZ_INSTANCE).
 * 实例还有状态不是170(结束)或180(终止)的轨迹时为运行中,否则已结束
 */
public abstract class WfmWorkList {
	/**
	 * %s names the W column holding the instance id: ID in the instance table and WORKID in the
	 * worklist table. Its two placeholders take 170 and 180.
	 */
	private static final String OPEN_TRACK = "EXISTS(SELECT 1 FROM TW_HZ_TRACK T WHERE T.WORKID=W.%s AND T.FLOWSTATUS NOT IN (?,?))";
	private static final String RUNNING = String.format(OPEN_TRACK, "ID");
	private static final String ENDED = "NOT " + RUNNING;
	private static final String USER_BOX = "W.AUTH_ID=? AND W.STATUS_NO=?";
	/**
	 * Parameters are the user, the box number and the active flag.
	 */
	private static final String TODO_BOX = USER_BOX + " AND W.ISACTIVE=?";
	// 用户的待办与其作为代理人(AGENT_ID)的待办
	private static final String MY_TODO_BOX = "(W.AUTH_ID=? OR W.AGENT_ID=?) AND W.STATUS_NO=? AND W.ISACTIVE=?";
	/**
	 * Selects the user's records whose instance has no open track; the parameters are the user,
	 * 170 and 180.
	 */
	private static final String ALLEND_BOX = "W.AUTH_ID=? AND NOT " + String.format(OPEN_TRACK, "WORKID");
	/**
	 * Parameters are 'U_'+user and 'U_'+user+'/%'; for user u1 this matches creator U_u1 or
	 * anything starting with U_u1/.
	 */
	private static final String MYSTART_BOX = "(W.CREATOR=? OR W.CREATOR LIKE ?)";

	protected String getIdentifierByTenantid(String tenantid) {
		return ThirdAdapterFactory.getIdentifierFromTenantid(tenantid);
	}

	public List<DBTodo> getTodoList(TodoPara tp) {
		return list(DBTodo.class, tp, MY_TODO_BOX, tp.getUserid(), tp.getUserid(), 1, "1");
	}

	public int getTodoCount(TodoPara tp) {
		return count(DBTodo.class, tp, MY_TODO_BOX, tp.getUserid(), tp.getUserid(), 1, "1");
	}

	public List<DBTodo> getHasTodoList(TodoPara tp) {
		return list(DBTodo.class, tp, USER_BOX, tp.getUserid(), 3);
	}

	public int getHasTodoCount(TodoPara tp) {
		return count(DBTodo.class, tp, USER_BOX, tp.getUserid(), 3);
	}

	public List<DBTodo> getHaveReadList(TodoPara tp) {
		return list(DBTodo.class, tp, USER_BOX, tp.getUserid(), 4);
	}

	public int getHaveReadCount(TodoPara tp) {
		return count(DBTodo.class, tp, USER_BOX, tp.getUserid(), 4);
	}

	public List<DBTodo> getToBeReadList(TodoPara tp) {
		return list(DBTodo.class, tp, USER_BOX, tp.getUserid(), 2);
	}

	public int getToBeReadCount(TodoPara tp) {
		return count(DBTodo.class, tp, USER_BOX, tp.getUserid(), 2);
	}

	public List<DBTodo> getCReaderList(TodoPara tp) {
		return list(DBTodo.class, tp, USER_BOX, tp.getUserid(), 6);
	}

	public int getCReaderCount(TodoPara tp) {
		return count(DBTodo.class, tp, USER_BOX, tp.getUserid(), 6);
	}

	// 用户在已结束实例上的待办表记录
	public List<DBTodo> getAllEndList(TodoPara tp) {
		return list(DBTodo.class, tp, ALLEND_BOX, tp.getUserid(), 170, 180);
	}

	public int getAllEndCount(TodoPara tp) {
		return count(DBTodo.class, tp, ALLEND_BOX, tp.getUserid(), 170, 180);
	}

	// 待签收:没有办理人(-null-)的Author记录,其组织(部门,组,角色,岗位)为用户所属
	public List<DBTodo> getClaimList(TodoPara tp) {
		List<Object> values = claimValues(tp);
		return list(DBTodo.class, tp, claimBox(values), values.toArray());
	}

	public int getClaimCount(TodoPara tp) {
		List<Object> values = claimValues(tp);
		return count(DBTodo.class, tp, claimBox(values), values.toArray());
	}

	public List<DBWork> getMyStartList(TodoPara tp) {
		return list(DBWork.class, tp, MYSTART_BOX, "U_" + tp.getUserid(), "U_" + tp.getUserid() + "/%");
	}

	public int getMyStartCount(TodoPara tp) {
		return count(DBWork.class, tp, MYSTART_BOX, "U_" + tp.getUserid(), "U_" + tp.getUserid() + "/%");
	}

	public List<DBWork> getAllRunningInstanceList(TodoPara tp) {
		return list(DBWork.class, tp, RUNNING, 170, 180);
	}

	public int getAllRunningInstanceCount(TodoPara tp) {
		return count(DBWork.class, tp, RUNNING, 170, 180);
	}

	public List<DBWork> getAllEndInstanceList(TodoPara tp) {
		return list(DBWork.class, tp, ENDED, 170, 180);
	}

	public int getAllEndInstanceCount(TodoPara tp) {
		return count(DBWork.class, tp, ENDED, 170, 180);
	}

	private List<Object> claimValues(TodoPara tp) {
		// The organization plugin returns the user's ids separated by ';'.
		String ids = PluginsUtil.getMultiInstance().getOrganization(tp.getTenantid()).getAllUserids(tp.getUserid(), identifier(tp));
		List<Object> values = new ArrayList<Object>(Arrays.asList("-null-", 1, "1"));
		values.addAll(Arrays.asList(ids.split(";")));
		return values;
	}

	// values: the three of TODO_BOX, then the ids
	private static String claimBox(List<Object> values) {
		// Gives one placeholder per id: with ids 'd1;g2', values has 5 entries, which yields '?,'
		// once plus '?', two placeholders in all.
		return TODO_BOX + " AND W.SUBJECTION_ID IN (" + "?,".repeat(values.size() - 4) + "?)";
	}

	// 一页记录(limit>0时分页),待办按发送时间,实例按启动时间倒序,时间相同时按ID,使各页不重叠
	private <T> List<T> list(Class<T> cls, TodoPara tp, String cond, Object... values) {
		List<Object> para = new ArrayList<Object>();
		String sql = sql(cls, tp, cond, para, values) + (cls == DBTodo.class ? " ORDER BY W.SENDTIME DESC" : " ORDER BY W.STARTTIME DESC") + ",W.ID";
		// A limit of 0 or less returns all rows. Limit and offset are appended after the other
		// parameters, matching their placeholder order.
		if (tp.getLimit() > 0) {
			sql += " LIMIT ? OFFSET ?";
			para.add(tp.getLimit());
			para.add(tp.getStart());
		}
		return AccessUtil.getInstance().getMultiObject(sql, para, cls, identifier(tp));
	}

	private int count(Class<?> cls, TodoPara tp, String cond, Object... values) {
		List<Object> para = new ArrayList<Object>();
		// The count uses the same condition, without order or paging.
		return AccessUtil.getInstance().getRsCount(sql(cls, tp, cond, para, values), para, identifier(tp));
	}

	private static String sql(Class<?> cls, TodoPara tp, String cond, List<Object> para, Object... values) {
		// The condition's values come first because its placeholders precede the flow filter.
		para.addAll(Arrays.asList(values));
		String sql = "SELECT W.* FROM " + (cls == DBTodo.class ? "TW_HZ_WORKLIST" : "TW_HZ_INSTANCE") + " W WHERE " + cond;
		if (StringUtil.isNotNull(tp.getFlowid())) {
			sql += " AND W.FLOWID=?";
			para.add(tp.getFlowid());
		}
		return sql;
	}

	private String identifier(TodoPara tp) {
		// An explicit identifier takes precedence over the tenant's.
		return StringUtil.isNotNull(tp.getIdentifier()) ? tp.getIdentifier() : getIdentifierByTenantid(tp.getTenantid());
	}
}
