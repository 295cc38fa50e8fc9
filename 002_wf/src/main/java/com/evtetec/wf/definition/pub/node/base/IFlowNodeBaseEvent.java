package com.evtetec.wf.definition.pub.node.base;

/**
 * Event settings of a node, grouped into timer, message and signal sections. The timer date and
 * cycle are strings, and the count and retry flag are separate getters. This interface also
 * inherits all merger and special settings.
 */
public interface IFlowNodeBaseEvent extends IFlowNodeBaseMerger {
    /**
     * 事件扩展类
     *
     * @return
     */
    String getEventClassName();

    /*----------------------------- TimerEventDefinition ---------------------------------*/
    /**
     *
     * @return 日期格式
     */
    String getEventTimeDate();

    /**
     *
     * @return 间隔格式
     */
    String getEventTimeCycle();

    /**
     *
     * @return timeDate,timeCycle转换成cron表达式支持计时服务重启后继续执行
     */
    boolean getEventTimeRetry();

    /**
     *
     * @return 超时次数
     */
    int getEventNum();

    /**
     *
     * @return 事件实现类
     */
    String getEventTimeClass();

    /*------------------------- MessageEventDefinition -----------------------------------*/
    String getEventTriggerMessageType();

    /**
     *
     * @return 消息ID
     */
    String getEventTriggerMessageID();

    /**
     *
     * @return 消息名称
     */
    String getEventTriggerMessageName();

    /**
     *
     * @return 消息发送方
     */
    String getEventTriggerMessageFrom();

    /**
     *
     * @return 消息接收方KEY
     */
    String getEventTriggerMessageTo();

    /**
     *
     * @return 消息数据KEY
     */
    String getEventTriggerMessagePara();

    /**
     *
     * @return 消息事件的生命周期控制类,为空时使用默认的控制类
     */
    String getEventTriggerMessageClass();

    /*--------------------------- SignalEventDefinition ----------------------------------*/
    /**
     *
     * @return 信号数据KEY
     */
    String getEventSignalPara();

    /**
     *
     * @return 信号事件的生命周期控制类
     */
    String getEventSignalClass();
}
