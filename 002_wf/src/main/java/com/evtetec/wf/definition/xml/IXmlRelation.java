/*
 * Relation entry listed by IXmlUser.getAllRelations: base, relation, base node, target range and
 * gather type strings.
 */
package com.evtetec.wf.definition.xml;

import com.evtetec.wf.definition.base.IXmlBase;

/**
 * <p/>Title: IXmlRelation</p>
 */
public interface IXmlRelation extends IXmlBase {

	public String getBase();
	public String getRelation();
	public String getBaseNode();
	public String getTargetRange();
	public String getGatherType();
	
}
