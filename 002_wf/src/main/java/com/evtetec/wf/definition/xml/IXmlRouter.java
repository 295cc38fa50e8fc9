/*
 * Outgoing link of a node, listed by IXmlNode.getRouters and resolved by
 * IXmlFlowInfo.getRouterById. It carries target node data, a rule class or script, conditions and
 * a sort number.
 */
package com.evtetec.wf.definition.xml;

import com.evtetec.wf.definition.base.IXmlBase;

public interface IXmlRouter extends IXmlBase {

    public String getRouterid();

    public String getRoutername();

    public String getNodename();

    public String getNodeid();

    public int getNodetype();

    public String getRuleClassName();

    public String getRuleScript();

    public String getCondition();

    public String getBCondition();

    public String getIncludes();

    public String getExecutions();

    public String getMemo();

    public int getSortnum();
    
	/**
	 * The dynamic flag is the one writable value here, set through setDynamic.
	 */
	public boolean isDynamic();
	
	public void setDynamic(boolean b);

}
