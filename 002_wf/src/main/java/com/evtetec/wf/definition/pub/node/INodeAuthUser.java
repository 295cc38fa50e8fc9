/*
 * Extends the XML user contract for a node participant, so that its approval relations are typed
 * as IUserRelation.
 */
package com.evtetec.wf.definition.pub.node;

import com.evtetec.wf.definition.pub.node.user.IUserRelation;
import com.evtetec.wf.definition.xml.IXmlUser;

import java.util.List;

public interface INodeAuthUser extends IXmlUser {
    /**
     * 所有审批关系
     *
     * @return
     */
    @Override
    List<IUserRelation> getAllRelations();
}
