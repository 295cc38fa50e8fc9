/*
 * Read-only view of the outcome of a workflow step: result code and back message, current node,
 * user, work record and tracks, next nodes and their tracks, authority maps, flow variables,
 * subflow data, buttons and lock state. Several values come in two forms, one from the XML
 * definition (IXmlNode, IXmlFlowInfo, IXmlButton, IXMLSubFlowInfo) and one from the pub definition
 * (IFlowNode, IFlowInfo, INodeButton, INodeSubflow). getRunningdata exposes the RunningData object
 * of the step.
 */
package com.evtetec.wf;

import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.core.node.INextNode;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeSubflow;
import com.evtetec.wf.definition.pub.node.control.INodeButton;
import com.evtetec.wf.definition.xml.IXMLSubFlowInfo;
import com.evtetec.wf.definition.xml.IXmlButton;
import com.evtetec.wf.definition.xml.IXmlFlowInfo;
import com.evtetec.wf.definition.xml.IXmlNode;
import com.evtetec.wf.entity.db.DBRelation;
import com.evtetec.wf.entity.db.DBRelationSubflow;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.entity.user.IRunUser;

import java.util.List;
import java.util.Map;

public interface IWorkResult {
	

    public String getWorkid();
    
    public String getBackMsg();

    public IXmlNode getCurNode();

    public IFlowNode getCurFlowNode();

    public int getResult() ;

    public IRunUser getCurUser() ;

    public DBWork getWork() ;

    public List<INextNode> getNextNodes() ;

    public String getNextNodeids() ;

    public String getDataidByFormid(String formid);

    public String getFlowStatusName(int flowStatus);

    public DBTrack getCurTrackInfo();

    public List<DBTrack> getNextTrackInfos();

    public Map<String, Object> getHashMap();

    /**
     * getFlowinfo and getFlowInfo differ only in the case of one letter; the first returns the pub
     * IFlowInfo, the second the XML IXmlFlowInfo.
     */
    public IFlowInfo getFlowinfo();

    public IXmlFlowInfo getFlowInfo();

    public WorkParaBean getWorkParaBean() ;

    public boolean isNowUserLock();

    public String getLockUser();

    public List<DBRelationSubflow> getSubflowWorks() ;

    public List<IXMLSubFlowInfo> getSubflows();

    public List<INodeSubflow> getNodeSubflows() ;

    public Map<String, String> getFlowVarMap();

    public List<DBRelation> getRelationsByWorkid(String rworkid) ;

    public boolean checkDataidIsNewCreate(String sformid) ;

    public int getNextSelectTypeByNodeid(String nodeid);

    public String getNxtTrackidByNodeid(String nodeid) ;

    public Map<String, String> getTmpAuthorMap();


    /**
     * Returns a nested result of this same interface for subflow work.
     */
    public IWorkResult getSubflowWorkResult();

    public List<IXmlButton> getCurButton();

    public List<INodeButton> getCurNodeButton();

    public Map<String, String> getInitAuthorMap();

    public Map<String, String> getSelectAuthorMap();

    public String getCurNodeAuthor();

    public RunningData getRunningdata() ;

    public String forServiceString();
}
