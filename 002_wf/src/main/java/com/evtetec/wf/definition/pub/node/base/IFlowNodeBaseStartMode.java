package com.evtetec.wf.definition.pub.node.base;

/**
 * How a node is started. It mirrors the timer, message and signal getters of IFlowNodeBaseEvent
 * with a StartMode prefix. getStartModeType returns its 0, 1, 2 codes as a String. This is the top
 * of the chain above the event, merger and special interfaces.
 */
public interface IFlowNodeBaseStartMode extends IFlowNodeBaseEvent {
    /*---------------------------------- global ---------------------------------------*/
    /**
     *
     * @return 0:指定API或方法, 1:消息, 2:信号
     */
    String getStartModeType();
    /**
     *
     * @return 日期格式
     */
    String getStartModeTimeDate();
    /**
     *
     * @return 间隔格式
     */
    String getStartModeTimeCycle();
    /**
     *
     * @return timeDate,timeCycle转换成cron表达式支持计时服务重启后继续执行
     */
    boolean getStartModeRetry();
    /**
     *
     * @return 超时次数
     */
    int getStartModeNum();
    /**
     *
     * @return 实现类
     */
    String getStartModeClass();
    /*-------------------------------MessageEventDefinition-----------------------------------*/
    String getStartModeTriggerMessageType();
    /**
     *
     * @return 消息ID
     */
    String getStartModeTriggerMessageID();
    /**
     *
     * @return 消息名称
     */
    String getStartModeTriggerMessageName();
    /**
     *
     * @return 消息发送方
     */
    String getStartModeTriggerMessageFrom();
    /**
     *
     * @return 消息接收方KEY
     */
    String getStartModeTriggerMessageTo();
    /**
     *
     * @return 消息数据KEY
     */
    String getStartModeTriggerMessagePara();
    /**
     *
     * @return 消息事件的生命周期控制类, 为空时使用默认的控制类
     */
    String getStartModeTriggerMessageClass();
    /*--------------------------- SignalEventDefinition ----------------------------------*/
    /**
     *
     * @return 信号数据KEY
     */
    String getStartModeSignalPara();
    /**
     *
     * @return 信号事件的生命周期控制类
     */
    String getStartModeSignalClass();
}
