/*
 * Reads and writes user-relation settings straight to JSON keys, storing several values under keys
 * that differ from their accessor names: the gather type under "union", the base node under "node"
 * and the target range under "text", alongside "base" and "relation".
 */
package com.evtetec.wf.definition.json;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.pub.node.user.IUserRelation;

public class JSONRelation extends JSONDefinitionBase implements IUserRelation {


  public JSONRelation(JSONObject json){
    super(json);
  }

  public JSONRelation(Object json){
    super(json);
  }
  public String getBase(){
    return this.getString("base");
  }

  public void setBase(String base){
    this.put("base",base);
  }

  public String getGatherType(){
    return this.getString("union");
  }

  public void setGatherType(String union){
    this.put("union",union);
  }

  public String getRelation(){
    return this.getString("relation");
  }

  public void setRelation(String relation){
    this.put("relation",relation);
  }

  public String getBaseNode(){
    return this.getString("node");
  }

  public void setBaseNode(String node){
    this.put("node",node);
  }

  public String getTargetRange(){
    return this.getString("text");
  }

  public void setTargetRange(String text){
    this.put("text",text);
  }


}
