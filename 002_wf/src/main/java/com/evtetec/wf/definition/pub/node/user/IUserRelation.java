/*
 * Empty marker interface that sets user relations apart from other XML relations.
 */
package com.evtetec.wf.definition.pub.node.user;

import com.evtetec.wf.definition.xml.IXmlRelation;

public interface IUserRelation extends IXmlRelation {

}
