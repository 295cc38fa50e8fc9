/*
 * Holds a node's form settings as JSON keys: the form id under "id", the button string under
 * "buttons", the real form id under "fieldControlId", and an integer sort order under "sort".
 */
package com.evtetec.wf.definition.json;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.pub.node.INodeForm;

public class JSONNodeForm extends JSONDefinitionBase implements INodeForm {


  public JSONNodeForm(JSONObject json){
    super(json);
  }

  public JSONNodeForm(Object json){
    super(json);
  }

  public String getFormid(){
    return this.getString("id");
  }

  public void setFormid(String id){
    this.put("id",id);
  }

  public String getFormButton(){
    return this.getString("buttons");
  }

  public void setFormButton(String buttons){
    this.put("buttons",buttons);
  }

  public String getRealFormid(){
    return this.getString("fieldControlId");
  }

  public void setRealFormid(String fieldControlId){
    this.put("fieldControlId",fieldControlId);
  }

  public int getSort(){
    return this.getIntValue("sort");
  }

  public void setSort(int sort){
    this.put("sort",sort);
  }
}
