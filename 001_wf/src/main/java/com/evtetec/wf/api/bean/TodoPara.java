package com.evtetec.wf.api.bean;

/**
 * 待办列表查询的参数(IWorkflowManager的待办列表方法);目前没有调用者读写其属性
 */
public class TodoPara {
}
