package com.evtetec.wf.global;

/**
 * TW基类静态化属性字段
 */
public interface StaticVarExtend extends StaticVar{

	String	DefaultIdentifier = "system";//默认标识符

	/**
	 * MARK_COMMA and MARK_FLOWVAR_INITVALUE both hold ",", so a string split on one is split on
	 * the other; changing either one separates the two uses.
	 */
	String MARK_COMMA = ",";

	String MARK_NODE_USER = "-";//节点用户,用户组标记

	String MARK_FLOWVAR_INITVALUE = ",";

	/**
	 * Each mark is a single character, and none of them needs escaping if passed to String.split.
	 */
	String MARK_NODE_SPLIT = "&";//节点分隔符标记

	String MARK_NODE_ROUTE = "~";//节点路由分隔符标记

	/**
	 * Status codes are ints: the F_STATUS_ values from 18 to 26 skip 21 and are not declared in
	 * numeric order, while 120 and 299 sit far outside that range.
	 */
	int FlowStatus_Huiqian = 120;

	int Init_OpenEventErr = 299;

	int F_STATUS_AutoSubmit_Not_Continue = 18;//自动提交不继续

	int F_STATUS_AutoSubmit_Not_Node = 19;//自动提交缺少后节点

	int F_STATUS_AutoSubmit_SelectAuthor = 20;//自动提交选择作者

	int F_STATUS_EntryRule_Error = 22;	//进入规则异常

	int F_STATUS_LeaveRule_Error = 23; //离开规则异常

	int F_STATUS_StartRule_Error = 25 ; //启动规则异常

	int F_STATUS_Not_Operator_Nodetype = 24;//用户自选节点 不支持提交、退回操作

	int F_STATUS_Active_Track_Error = 26;//用户自选节点时，后一节点设置了路径规则或者 路由规则，则不支持用户自选节点操作

	String AUTH_SUBFLOW = "StartSubFlow";

	String AUTH_SUBFLOW_AUTHOR = "StartSubFlowAuthor";

	String AUTH_HUIQIAN_CREATOR = "StartHuiQian";

	String AUTH_DONE_HUIQIAN = "DoneHuiQian";//会签只读权限

	String AUTH_DONE_SecondSubmit = "DoneSecond";//辅助提交权限

	String AUTH_CREATOR = "Creator";

	String AUTH_MANAGER = "Manager";

	String OPERATOR_FUNNAME_SUBMIT = "Submit";

	String OPERATOR_FUNNAME_INNER_SUBMIT = "InnerSubmit";

	String OPERATOR_FUNNAME_STARTFLOW = "Startflow";

	String OPERATOR_FUNNAME_SENCOND_SUBMIT = "SecondSubmit";

	String OPERATOR_FUNNAME_AUTO_SUBMIT = "AutoSubmit";

	String OPERATOR_FUNNAME_FREE_SUBMIT = "FreeSubmit";

	String OPERATOR_FUNNAME_ADD_SECONDAUTHOR = "AddSecondAuthor";

	String OPERATOR_FUNNAME_ADD_READER = "AddReader";

	String OPERATOR_FUNNAME_REJECT = "Reject";

	String OPERATOR_FUNNAME_JUMP_REJECT = "JumpReject";

	String OPERATOR_FUNNAME_INNER_REJECT = "InnerReject";

	String OPERATOR_FUNNAME_GOTO = "Goto";

	String OPERATOR_FUNNAME_GATHER = "Gather";

	String OPERATOR_FUNNAME_MOVE = "Move";

	String OPERATOR_FUNNAME_CLAIM = "Claim";

	String OPERATOR_FUNNAME_GRAB = "Grab";

	String OPERATOR_FUNNAME_RECOVERY = "Recovery";

	String OPERATOR_FUNNAME_STOP = "Stop";

	String OPERATOR_FUNNAME_JIAQIAN = "Jiaqian";

	String OPERATOR_FUNNAME_REDUCE_AUTHOR = "ReduceAuthor";

	String OPERATOR_FUNNAME_JIAQIAN_BEFORE = "JiaqianBefore";

	String OPERATOR_FUNNAME_REPLACE_AUTHOR = "Replace";

	String OPERATOR_FUNNAME_RESTORE = "Restore";

	String OPERATOR_FUNNAME_REISSUE = "Reissue";

	String OPERATOR_FUNNAME_URGE = "Urge";

	/**
	 * Day kinds are the strings "0" and "1", so they are compared as strings, not ints.
	 */
	String Day_Work = "0";//工作日

	String Day_Normal = "1";//自然日

	String EVENT_IN = "flowin";

	String EVENT_OUT = "flowout";

	String EVENT_OPEN = "flowopen";

	String EVENT_SAVE = "flowsave";

	String EVENT_OVER = "flowover";

	String EVENT_CREATEINSTANCE = "createinstance";

	String SUBFLOW_IN = "IN";

	String SUBFLOW_OUT = "OUT";

	String SUBFLOW_INOUT = "INOUT";

	String Table_Subflow_Record = "TW_HZ_SUBFLOW_RECORD";

	String Table_Subflow_Record_Ver = "TW_HZ_SUBFLOW_RECORD_VER";

	String Table_Relation_Timer = "TW_HZ_RELATION_TIMER";

	String Table_Relation_Timer_Log = "TW_HZ_RELATION_TIMER_LOG";

	String Table_Node_Message_Trigger = "TW_HZ_MSG_TRIGGER";

	String Table_Node_Message_Trigger_Log = "TW_HZ_MSG_TRIGGER_LOG";

	String Table_Node_Signal_Trigger = "TW_HZ_SIGNAL_TRIGGER";

	String Table_Node_Signal_Trigger_Log = "TW_HZ_SIGNAL_TRIGGER_LOG";

	String Table_Node_Task_Trigger = "TW_HZ_TASK_TRIGGER";

	String Table_Node_Task_Trigger_log = "TW_HZ_TASK_TRIGGER_LOG";

	String Table_Exterior_User = "TW_HZ_EXTERIOR_USER";
	//工作交办
	String Table_Handover = "TW_HZ_HANDOVERWORK";

	String Table_Handover_Log = "TW_HZ_HANDOVERWORK_SUCCESS";

	/**
	 * Most table names carry the TW_HZ_ prefix, but this one and Table_Relation_Subflow use
	 * TWR_HZ_, and Table_Handover_Log names a table ending in _SUCCESS, not _LOG.
	 */
	String Table_WorkApp = "TWR_HZ_INSTANCE";

	String Table_Todo_Success = "TW_HZ_TODO_SUCCESS";

	String Table_Mutual = "TW_HZ_MUTUAL";

	String Table_Robot_Task = "TW_HZ_ROBOT_TASK";

	String Table_Robot_Event = "TW_HZ_ROBOT_EVENT";

	String Table_Relation_Subflow = "TWR_HZ_SUBFLOW";

	String Table_Done = "TW_HZ_DONE";//已办表

	String Node_Control_OuterSelect = "OuterSelect";

	String Node_Control_ManualSelect = "ManualSelect";

	String Node_Control_IsOnlyUser = "OnlySelectUser";

	String Node_Control_FreeSelect = "FreeSelect";

	String Node_Control_AutoPass = "AutoPass";

	String Node_Control_AutoPassCurUser = "PassCurUser";

	String Node_Control_AutoPassNodeUser = "PassNodeUser";

	String Node_Control_Offered = "Offered";

	String Node_Control_AgentFlag = "AgentFlag";

	/**
	 * Unlike the other Node_Control values, this one and assignParticipants start with a lowercase
	 * letter; string matching is case-sensitive, so the exact spelling matters.
	 */
	String Node_Control_AllParticipants = "allParticipants";

	String Node_Control_AssignParticipants = "assignParticipants";

	String Activation_Type_Flow = "flow-activation";

	String Activation_Type_Node = "node-activation";

	String Signal_Event_Type_Node = "node-event";

	String Signal_Type_Flow = "flowStart";

	String Activation_Trigger_Timing = "timing";

	String Activation_Trigger_Messages = "messages";

	String Huiqian_Record_Type_Huiqian = "huiqian";

	String Huiqian_Record_Type_Creator = "creator";

	/**
	 * Submit_Flag "1" equals STATUS_TODO, Day_Normal and Signal's default type, and
	 * Submit_Flag_Commit "0" equals Day_Work, so these values are ambiguous outside their own
	 * field.
	 */
	String Submit_Flag = "1";

	String Submit_Flag_Commit = "0";

	String Start_Node_Id = "Start";

	/**
	 * Exception codes share the WFE_ prefix with gaps in the numbering (0001, 0010, 0020 and so
	 * on), and each value here is distinct.
	 */
	String Exception_Code_EventCreateInstanceError = "WFE_0001";

	String Exception_Code_OverTime = "WFE_0010";

	String Exception_Code_NodeEventInterfaceError = "WFE_0020";

	String Exception_Code_NodeEventAutoSubmitError = "WFE_0030";

	String Exception_Code_GateWayNodeInterfaceError = "WFE_0040";

	String Exception_Code_EventInError = "WFE_0060";

	String Exception_Code_EventOutError = "WFE_0070";

	String Exception_Code_EventOpenError = "WFE_0080";

	String Exception_Code_EventSaveError = "WFE_0090";

	String Exception_Code_NodeEntryRuleError = "WFE_0120";

	String Exception_Code_NodeLeaveRuleError = "WFE_0130";

	String Exception_Code_NodeAutoActivation = "WFE_0140";

	String Exception_Code_NodeEndRuleError = "WFE_0160";

	String Exception_Code_NodeAutoProgramError = "WFE_0200";

	String Exception_Code_NodeAutoRuleError = "WFE_0210";

	String Exception_Code_NodeAutoServiceError = "WFE_0220";
	//系统所有异常
	String Exception_Code_All_OverTime = "WFE_0230";

	/**
	 * Task run states are the ints 1 and 0, unlike the string flags elsewhere in this interface.
	 */
	int Task_Execute = 1; //定时任务正常运行

	int Task_NonExecute = 0;//定时任务暂停运行

	/**
	 * The |workid| marker is literal text in this URL, not an id; a real work id has to replace it
	 * before the link points at a work item.
	 */
	String Todo_Default_URL = "/workflow/module/workflow/index.html?workId=|workid|";//默认工作URL地址

	/**
	 * The Parameter_ values are short string keys, all distinct within the group, so no two of
	 * them collide when used as keys.
	 */
	String Parameter_WorkParaBean = "workParaBean";

	String Parameter_DBWork = "dbWork";

	String Parameter_DBTrack = "dbTrack";

	String Parameter_RunUser = "curUser";

	String Parameter_SaveMap = "saveMap";

	String Parameter_Current_IFlowNode = "curXmlNode";

	String Parameter_IFlowNode = "paraXmlNode";

	String Parameter_GateWay_Alltracks = "allTracks";

	String Parameter_GateWay_IFlowNode = "xmlNode";

	String Parameter_Exception_INodeException = "xmlException";

	String Parameter_CustomeUser_Para = "customeUserPara";//自定义参与者传递参数

	String Parameter_CustomeUser_IFlowNode = "customeUserNodeXml";//返回自定义参与者参数

	String Parameter_Progressive_Userid = "startUserid";//工作流实例启动者

	String Parameter_Merger_IFlowNode = "mergerXmlNode";//聚合节点

	String Task_Default_Group_Workflow = "workflowTaskDefaultGroup";//工作流默认定时任务分组

	String Task_Default_Group_Todo = "todoTaskDefaultGroup";//待办默认定时任务分组

	String STATUS_TODO = "1";//待办

	String STATUS_TOBEREAD_AUTO = "2";//待阅(自动)

	String STATUS_HASTODO = "3";//已办

	String STATUS_HASREAD = "4";//已阅

	String STATUS_TOBEREAD_MANUAL = "6";//待阅(手动)
}
