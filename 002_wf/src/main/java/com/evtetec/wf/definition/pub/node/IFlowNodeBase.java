package com.evtetec.wf.definition.pub.node;

import com.evtetec.wf.definition.pub.node.base.IFlowNodeBaseStartMode;

/**
 * Core node attributes. The start mode, event, merger and special settings all come through the
 * inherited interface chain.
 */
public interface IFlowNodeBase extends IFlowNodeBaseStartMode {

    String getNodeid();

    String getNodename();

    /**
     * Node type is an int code. INodeRouter.setNodetype takes the same int form.
     */
    int getNodetype();

    /**
     * 节点分组
     *
     * @return
     */
    String getNodeGroup();

    /**
     * 后续节点选择方式
     *
     * @return 0:不选择,1:选择一个,2:选择多个
     */
    int getNextSelectType();

    /**
     * 自定义实现类
     *
     * @return
     */
    String getNodeClassName();

    /**
     * 进入规则校验类
     *
     * @return
     */
    String getEntryRulesClassName();

    /**
     * 进入规则传参
     *
     * @return
     */
    String getEntryRulesStrpit();

    /**
     * 离开规则校验类
     *
     * @return
     */
    String getLeaveRulesClassName();

    /**
     * 离开规则传参
     *
     * @return
     */
    String getLeaveRulesScript();

    /**
     * 时限设置(time:毫秒,timeOut:超时策略,<0:不超时,-1同意,0,同意,任务不提交,1:任务提交必须重新选人,-2:移交到指定活动)
     *
     * @return (time:毫秒, timeType:1:工作日类型)
     */
    int[] getNodeLimit();

    /**
     * 备注
     *
     * @return
     */
    String getNodeMemo();

}
