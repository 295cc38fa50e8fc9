/*
 * Integer codes for workflow node kinds, grouped in numeric bands: start kinds 0–3, manual nodes
 * 10–30, automatic 40–43, gateways 70–73, events 80–85, ends 100–101, and special kinds above 200.
 * getNodePreFix maps a code to the prefix used for default node names.
 */
package com.evtetec.wf.definition.tools;

public class NodeTypeEnum {
	public static final int Node_Start = 0;
	public static final int Node_Timer_Start = 1;
	public static final int Node_Signal_Start = 2;
	public static final int Node_Msg_Start = 3;
	/**
	 * Max_Start has the value 10, the same as Node_Single, and every start kind lies below it.
	 */
	public static final int Max_Start = 10;

	public static final int Node_Single = 10;
	public static final int Node_Multi_Single = 11;
	public static final int Node_Multi = 20;
	public static final int Node_Order = 25;
	public static final int Node_Merger = 30;

	public static final int Node_Auto = 40;
	public static final int Node_Auto_Program = 41;
	public static final int Node_Auto_Rule = 42;
	public static final int Node_Auto_Service = 43;

	public static final int Node_Progressively = 50;
	public static final int Node_Sub = 60;
	public static final int Node_Gateway = 70;
	
	public static final int Node_GateWay_Split =71;
	public static final int Node_GateWay_Merge =72;
	
	public static final int Node_AutoUnit =73; // 简单点的流程逻辑
	

	public static final int Node_Event = 80;
	public static final int Node_Event_Intermediate = 81;
	public static final int Node_Event_Timer = 82;
	public static final int Node_Event_Message = 83;
	public static final int Node_Event_Signal_Throw = 84;
	public static final int Node_Event_Signal_Catch = 85;

	// 流程片段
	public static final int Node_Flow_Fragment = 91;
	
	
	public static final int Node_End = 100;
	public static final int Node_End_Instance = 101;

	/**
	 * 穿互流
	 */
	public static final int Node_Mutual = 210;

	// 自定义扩充功能专用
	public static final int Node_Virtual = 900;

	
	/**
	 *  生成节点默认名称时的前缀
	 *
	 * @param nodetype
	 * @return
	 */
	public static String getNodePreFix(int nodetype)
	{
		// Several codes share one prefix. For example, Node_Auto_Rule (42) returns "Robot" and
		// Node_GateWay_Merge (72) returns "Gateway".
		switch (nodetype) {
		case NodeTypeEnum.Node_Auto:
		case NodeTypeEnum.Node_Auto_Program:
		case NodeTypeEnum.Node_Auto_Rule:
		case NodeTypeEnum.Node_Auto_Service:			
			return "Robot";
		case NodeTypeEnum.Node_Event:
		case NodeTypeEnum.Node_Event_Intermediate:
		case NodeTypeEnum.Node_Event_Message:
		case NodeTypeEnum.Node_Event_Signal_Catch:
		case NodeTypeEnum.Node_Event_Signal_Throw:
		case NodeTypeEnum.Node_Event_Timer:
			return "Event";
		case NodeTypeEnum.Node_Gateway:
		case NodeTypeEnum.Node_GateWay_Split:
		case NodeTypeEnum.Node_GateWay_Merge:
			return "Gateway";		
		case NodeTypeEnum.Node_Sub:
			return "SubFlow";
		case NodeTypeEnum.Node_Mutual:
			return "Cluster";
		case NodeTypeEnum.Node_End:
		case NodeTypeEnum.Node_End_Instance:
			return "End";
		// Any code not listed above returns "Node", including the start kinds, Node_Single through
		// Node_Merger, Node_AutoUnit (73), Node_Flow_Fragment and Node_Virtual.
		default:
			return "Node";
		}
	}



	 
}
