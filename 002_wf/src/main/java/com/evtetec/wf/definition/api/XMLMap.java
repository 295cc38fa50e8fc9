/*
 * Read-only view of a flow map's XML element that implements IFlowMap. It reads the title,
 * bgcolor, NodeNum and LineNum attributes and lists child elements named node and line. The node
 * and line lists are raw HZElement objects, not typed map objects.
 */
package com.evtetec.wf.definition.api;

import com.evtetec.wf.definition.impl.XmlBaseImpl;
import com.evtetec.wf.definition.pub.IFlowMap;
import com.evtetec.wf.definition.pub.map.IMapLine;
import com.evtetec.wf.definition.pub.map.IMapNode;
import com.evtetec.wf.definition.pub.map.IMapSwimlane;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

import java.util.List;

public class XMLMap extends XmlBaseImpl implements IFlowMap {
   
    /**
     *  무폣늴貫
     * @param XML
     */
    public XMLMap(HZElement XML) {
        super(XML);
        
    }
    @Override
    public HZElement getXML(){
        return super.getXML();
    }
    /**
     * 삿혤囹圖츰냔
     */
    public String getTitle() {
        return XMLParseUtil.getAttribute(getXML(),"title");
    }
    /**
     * 삿혤좃蹶냥
     */
    public String getBgColor() {
        return XMLParseUtil.getAttribute(getXML(),"bgcolor");
    }
    
    
	@Override
	public String getFlowid() {
		 
		return null;
	}
	@Override
	public String getFlowname() {
		 
		// The flow name is the map's title attribute.
		return this.getTitle();
	}
	@Override
	public int getNodeNum() {
		
		// Integer.parseInt throws NumberFormatException when NodeNum is missing or not a decimal
		// integer.
		return Integer.parseInt(XMLParseUtil.getAttribute(getXML(),"NodeNum"));
	}
	@Override
	public int getLineNum() {
		
		// LineNum must hold a decimal integer for the same reason; it is not cross-checked against
		// the number of line elements.
		return Integer.parseInt(XMLParseUtil.getAttribute(getXML(),"LineNum"));
	}
	@Override
	public IMapSwimlane getSwimlane() {
		 
		return null;
	}
	public List<HZElement> getAllNodes() {
		 
		// The child elements are returned as HZElement objects with no node wrapper applied.
		return XMLParseUtil.getElements(getXML(), "node");
	}
	public List<HZElement> getAllLines() {
		 
		return XMLParseUtil.getElements(getXML(), "line");
	}
	@Override
	public IMapLine getLineById(String id) {
		 
		return null;
	}
	@Override
	public IMapNode getNodeById(String id) {
		 
		return null;
	}
	@Override
	public void deleteLineById(String id) {
		 

	}
	
	@Override
	public void deleteNodeByid(String id) {
		
	}
   
}
