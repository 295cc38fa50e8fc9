package com.evtetec.wf.definition.pub.node.base;

/**
 * Merge behaviour for converging branches. Each leave or active type is paired with a parameter
 * that holds an expression or a class name.
 */
public interface IFlowNodeBaseMerger extends IFlowNodeBaseSpecial {

    /**
     * 分支出去后, 必须全部聚合前才能离开
     */
    boolean isMergeAllMaybeReachNode();
    /**
     * 所有分支全部结束后离开方式
     * @return
     */
    int getMergerLeaveType();

    /**
     *
     * @return 表达式或类名
     */
    String getMergerLeaveParameter();

    /**
     * 所有分支全部结束后激活方式
     * @return
     */
    int getMergerActiveType();

    /**
     *
     * @return 表达式或类名
     */
    String getMergerActiveParameter();

    /**
     * 任意分支提交后, 取消对其它分支的等待
     */
    boolean cancelOtherBranchAfterMergerActivated();

    /**
     * 重新激活后, 是否允许重新打开任务
     */
    boolean allowSubmitAgainAfterMergerSubmitted();

    /**
     * 重新激活后, 是否允许重新选择审批人
     */
    boolean allowReSelectAuthorAfterReActive();
}
