package com.evtetec.wf.definition.pub.node.base;

/**
 * Last link in the node settings chain. getGrabFlag returns its 0 to 3 codes as a String, while
 * getAsyn and getDoPassType return int codes, so compare each in its own type.
 */
public interface IFlowNodeBaseSpecial {

    /**
     * 节点分配任务:存储时写入扩展属性
     * @return 0, 会签抢单
     * 1, 或签抢单
     * 2, 会签抢单(组合状态,提交批次依然保持一致)
     * 3,和签抢单(仅考虑当前待办)
     */
    String getGrabFlag();
    /**
     * 是否异步执行:流程状态先保存,而且继续执行
     * @return 0,等待后台执行回写
     * 1,执行完成后再保存流程
     * 2,留待待办接口发起后续流程
     */
    int getAsyn();

    /**
     * 编辑控制自动长连接
     *
     * @return
     */
    boolean getEditLock();

    /**
     * 多次提交策略
     * 
     * @return 0,正常通过
     * 
     *         1,自动通过
     * 
     *         2,自动否决
     * 
     *         3,自动转交
     */
    int getDoPassType();

    /**
     * 自动通过参数
     *
     * @return
     */
    String getDoPassParameter();

    /**
     * 逐级会签实现类
     *
     * @return
     */
    String getProgressivelyClassName();

    /**
     * 机器人
     *
     * @return
     */
    String getRobotClassName();

    /**
     * 集群调用:判断当前节点的处理机由谁来判定
     *
     * @return
     */
    String getClusterClassName();

    /**
     * 集群调用地址
     *
     * @return
     */
    String getClusterUrl();

    /**
     * 交互使用的类
     *
     * @return
     */
    String getInteractiveClassName();

    /**
     * 获取网关扩展类:
     *
     * @return
     */
    String getGateWayClass();

    /**
     * 获取网关规则:
     * 
     * @return 网关规则,具体取决于网关实现类
     */
    String getGateWayRule();

}
