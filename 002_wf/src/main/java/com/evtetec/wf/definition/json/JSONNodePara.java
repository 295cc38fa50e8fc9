/*
 * Holds a node parameter definition as JSON: the name under "name", the id under "id" and the
 * initial value under "value". JSONNode.setAllNodePara keys parameters by this id.
 */
package com.evtetec.wf.definition.json;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.pub.node.INodePara;

public class JSONNodePara extends JSONDefinitionBase implements INodePara {

  public JSONNodePara(JSONObject json){
    super(json);
  }

  public JSONNodePara(Object json){
    super(json);
  }

  public String getParaName(){
    return this.getString("name");
  }

  public void setParaName(String name){
    this.put("name",name);
  }

  public String getParaId(){
    return this.getString("id");
  }

  public void setParaId(String id){
    this.put("id",id);
  }

  public String getInitialValue(){
    return this.getString("value");
  }

  public void setInitialValue(String value){
    this.put("value",value);
  }
}
