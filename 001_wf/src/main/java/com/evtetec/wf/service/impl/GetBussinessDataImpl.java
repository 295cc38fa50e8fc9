/*
 * Walks the forms configured on the current node's participants control. For each form except the
 * flow track form, it reads the row of that form's data table whose id matches the data id the
 * work result records for the form. setWorkResultBean must be called before getDataJson, since
 * every lookup goes through the stored work result. getDataJson returns an empty string.
 */
package com.evtetec.wf.service.impl;

import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeControl;
import com.evtetec.wf.definition.pub.node.INodeForm;
import com.evtetec.wf.service.IGetBussinessData;
import com.evtetec.wf.tools.AccessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>
 * 
 * @功能描述： 根据node中配置的participants Control获取node中所有的表单，
 * 根据表单的数据表和数据id(从workResult中获取)读取表单的数据行。 <br>
 * 
 */
public class GetBussinessDataImpl implements IGetBussinessData {
	private IWorkResult resultBean;

	/**
	 * 设置所有流程中数据。
	 */
	@Override
	public void setWorkResultBean(IWorkResult resultBean) {
		this.resultBean = resultBean;
	}

	/**
	 * @功能描述： <br>
	 * @see com.evtetec.wf.service.IGetBussinessData#getDataJson()
	 */
	@Override
	public String getDataJson() {
		IFlowInfo flowInfo = resultBean.getFlowinfo();
		//-----获取当前节点的participants Control
		String controlNodeName = resultBean.getCurUser().getControlNodeName();
		IFlowNode curNode = resultBean.getCurFlowNode();
		// If the current user's control node name has no control on this node, no form is read.
		INodeControl iXmlControl = curNode.getParticipantsControl(controlNodeName);
        List<INodeForm> forms=new ArrayList<>();
        if(null!=iXmlControl){
        	forms = iXmlControl.getAllNodeForms();
            int n = forms.size();
            for (int i = 0; i < n; i++) {
                INodeForm form = forms.get(i);
                String formid = form.getFormid();
                // the flow track form has no business data table
                if (!formid.equalsIgnoreCase("FlowTrack")) {
                	String dataid=resultBean.getDataidByFormid(formid);
                	String tablename=flowInfo.getFlowForm(formid).getTableid();
    		        // The table name comes from the flow's form definition. The id is bound as the
    		        // single parameter, and the query runs against the work parameters' data
    		        // identifier.
    		        String sql="select * from "+tablename+" where id=?";
    		        List<String> para=new ArrayList<>(1);
    		        para.add(dataid);
    		        AccessUtil.getInstance().getSingleMap(sql,para,resultBean.getWorkParaBean().getDataIdentifier());
                }
            }
            
        }
        
		return "";
	}

}
