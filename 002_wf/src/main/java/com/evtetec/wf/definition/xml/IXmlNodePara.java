/*
 * Node parameter listed by IXmlNode.getAllNodePara, with name, id and initial value.
 */
package com.evtetec.wf.definition.xml;

import com.evtetec.wf.definition.base.IXmlBase;

public interface IXmlNodePara extends IXmlBase {

    public String getParaName();

    public String getParaId();

    public String getInitialValue();

}
