/*
 * Extends the XML control contract with typed buttons and node forms, and looks up a single node
 * form by item name.
 */
package com.evtetec.wf.definition.pub.node;

import com.evtetec.wf.definition.pub.node.control.INodeButton;
import com.evtetec.wf.definition.xml.IXmlControl;

import java.util.List;

public interface INodeControl extends IXmlControl {

    @Override
    List<INodeButton> getButton();

    @Override
    List<INodeForm> getAllNodeForms();

    INodeForm getNodeForm(String itemName);
}
