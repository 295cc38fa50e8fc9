/*
 * Control settings that a node returns from getParticipantsControl: an authority id, buttons,
 * get-back and reject node values, and node forms that can be listed, fetched or deleted by form
 * id.
 */
package com.evtetec.wf.definition.xml;

import com.evtetec.wf.definition.base.IXmlBase;

import java.util.List;

/**
 * <p/>Title: IXmlControl</p>
 */
public interface IXmlControl extends IXmlBase {

	
	public String getAuthId();
	public <T> List<IXmlButton> getButton();
	public String getAllowGetBackNode();
	public String getAllowRejectNode();
	public String getDefaultShowFormID();
    public <T> List<IXmlNodeForm> getAllNodeForms();
    public IXmlNodeForm getNodeForm(String formid);
    /**
     * 删除节点表单
     *
     * @param formId String
     * @return boolean
     */
    public boolean delNodeForm(String formId);
}
