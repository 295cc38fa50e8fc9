package com.evtetec.wf.expand.impl;

import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWork;

import java.util.List;
import java.util.Map;

/**
 * 获取从平台发送过来数据并更新to do
 * 任务类型：
 * 主题，发起人，标识，描述词，创建时间，工作id，流程图id,当前到达
 */
public interface ITaskInterface {
	/**
	 * 实现to do的任务
	 *
	 * @param userlist 用户列表：格式为授权角色名标识:当前用户;下一个授权角色名标识:下一个用户(不要带上部门)
	 *                 上传的信息
	 *                 String itemTitle = lx[0].toString();标题
	 *                 String flowTitle = lx[1].toString();流程名称
	 *                 String souceUser = lx[2].toString();发起人
	 *                 String entityId = lx[3].toString();流程id
	 *                 String workId = lx[4].toString();工作id
	 *                 String trackId = lx[5].toString();轨迹id
	 *                 String itemtype = lx[6].toString();
	 *                 * 0 多人员：发送多人员待办
	 *                 * 1 多人： 只发起人员多人待办，其它正常
	 *                 * 2 多人： 只发起人多个待办，其它正常
	 *                 * 3 多人： 多人员正常待办，发起人多个待办
	 *                 * 4 单人:自动结束
	 *                 String lastOwner = lx[7].toString(); 用于恢复json数据格式
	 *                 String actor = lx[8].toString() == null ? "" : lx[8].toString();自动提交用户名称
	 *                 String boperator = lx[9].toString();操作者authcode
	 */
	void addTask(List<Object> userlist);
	
	/**
	 * 增加to do:相对比后couch model没有权限直接驳回来
	 * 如果只有部门+编号,只替换成gid，正常更新 部门如：conf_dept_100001;conf_xxxxx;2012-01-16 12:00:00
	 *
	 * @param djType   多待办状态(''表示正常,'signpDone'表示签认标识)
	 * @param userX    userX需要变化为如:加签用户加_1.json,加签子流程加_2.json
	 * @param itemdesc 描述信息[标题;流程名]
	 */
	void addTaskForTodo(String djType, List<String> userX, String itemdesc);
	
	/**
	 * 不生成待办(直接驳回，直接发送给特送，隐藏等时，不需要生成待办的时候)
	 *
	 * @param djType   多待办状态(''表示正常,'signpDone'表示签认标识)
	 * @param userX    userX需要变化为如:加签用户加_1.json,加签子流程加_2.json
	 * @param itemdesc 描述信息[标题;流程名]
	 */
	void addTaskForTodoNoActiveMsg(String djType, String userX, String itemdesc);
	
	/**
	 * 获得构架好的待办任务信息(如果为null则表示使用平台提供的方式)
	 *
	 * @param workParameterObj 工作参数对象bean
	 * @param flowNodeObject   当前流程节点对象
	 * @param resultMap        由回调脚本返回的值,不需要处理参数,就可以进行替换
	 * @param hisTrackObject   下一个到达的轨迹轨迹信息,也可以为历史轨迹信息
	 * @return 返回一个对象(代表一个待办任务,而由该对象解析成任务信息,后面可以扩展待办类型), 可以写自己的解析方式如 HZTask
	 */
	Object makeTaskBean(RunningData workParameterObj, IFlowNode flowNodeObject, Map<String, List<Object>> resultMap, DBTrack hisTrackObject);
	
	/**
	 * 获得构架好的待办任务信息(如果为null则表示使用平台提供的方式)(当自动提交时候的待办信息,主要用于领用,会签等操作)
	 *
	 * @param itemInfoMap itemInfoMap中主要包含的键和含义如下:
	 *                    itemtitle 待办任务标题
	 *                    curuserid 当前用户
	 *                    nextuserids(ne_%userX%) 变化属性到下一个用户
	 *                    nexttrackid(nt_%userX%) 变化属性到下一个用户
	 *                    nextdeptid(nd_%userX%) 变化属性到下一个用户()
	 *                    nextstatus(ns_%userX%) 变化属性到下一个用户
	 *                    nextauthor(na_%userX%) 变化属性到下一个用户
	 *                    flowTitle 流程名称
	 *                    souceUser 发起人
	 *                    entityId  流程id
	 *                    workId 工作id
	 *                    trackId 轨迹id
	 *                    itemtype 待办类型
	 * @param lxren       [itemdesc,curuser,actruser,mode,subuser]itemdesc数组为:任务标题,操作者authcode,操作者用户名,测试参数
	 * @return 返回一个对象(代表一个待办任务,而由该对象解析成任务信息)， 可以写自己的解析方式如 HZTask
	 */
	Object makeTaskBeanForAutoSubmit(Map<String, List<Object>> itemInfoMap, Map<String, String> lxren);
	
	/**
	 * (目前会签使用)在本方法内增加实现用户关联
	 *
	 * @param hisworkBean 历史任务
	 * @param trackbean   移动到达轨迹
	 * @param authname    目标authname
	 * @param userid      目标userid
	 * @return true 成功/否 失败
	 */
	boolean addTaskForMutualReceive(DBWork hisworkBean, DBTrack trackbean, String authname, String userid);
	
	/**
	 * 暂停事项(临时)
	 *
	 * @param ids      GUID
	 * @param metaData 相关工作参数
	 * @param text     提示
	 */
	void pause(String[] ids, Map<String, List<Object>> metaData, String text);
	
	/**
	 * 暂停事项(临时)
	 *
	 * @param workId   工作ID
	 * @param trackId  轨迹ID
	 * @param metaData 相关工作参数
	 * @param text     提示
	 */
	void pause(String workId, String trackId, Map<String, List<Object>> metaData, String text);
	
	/**
	 * 恢复删除事项
	 *
	 * @param guids    GUID
	 * @param metaData 相关工作参数
	 * @param text     提示
	 */
	void restore(String[] guids, Map<String, List<Object>> metaData, String text);
	
	/**
	 * 恢复删除事项
	 *
	 * @param workId   工作ID
	 * @param trackId  轨迹ID
	 * @param metaData 相关工作参数
	 * @param text     提示
	 */
	void restore(String workId, String trackId, Map<String, List<Object>> metaData, String text);
	
	/**
	 * 恢复删除事项
	 *
	 * @param workId     工作ID
	 * @param ridseed    不使用
	 * @param metaData   相关工作参数
	 * @param messageRid 组织的id
	 */
	void restore(String workId, int ridseed, Map<String, List<Object>> metaData, String messageRid);
	
	/**
	 * 销毁待办
	 *
	 * @param one 待办任务信息
	 */
	void remove(Object one);
	
	/**
	 * 发起人创建字符串,支持多人时自动展开(目前平台结束的请求使用，如果流程结束，处于激活状态，不能进行删除，
	 * 因为处于激活状态进行删除，可能会对流程流转过程中的其他设置产生影响)(如果流程已经发起人待办已经拟稿或是驳回状态，相当于全部删除对应待办)
	 * 也相当于重新实现了下列类:SystemDelTask
	 *
	 * @param flowId 流程id
	 * @return 是或否
	 */
	boolean deleteFlowStartTask(String flowId);
	
	/**
	 * 新增发起人待办
	 *
	 * @param parameter 相关参数
	 * @return 成功还是失败
	 */
	boolean addFlowStartTask(Map<String, Object> parameter);
}
