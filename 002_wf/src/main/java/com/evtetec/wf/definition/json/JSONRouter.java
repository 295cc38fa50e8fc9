/*
 * Represents one outgoing transition of a node, backed by its JSON object, plus two fields not
 * stored in that JSON: the source node id and the shared diagram map. Most accessors map to a
 * single key, with rule data nested in a "rule" object. Include and execution lists are kept as
 * ";"-separated strings that JSONNode reads. setRoutername and setRouterPosition also write to the
 * map line, so setJsonMap must be called first, and setFromNode too before positions are set.
 */
package com.evtetec.wf.definition.json;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.json.map.JsonMapLine;
import com.evtetec.wf.definition.pub.node.INodeRouter;

public class JSONRouter extends JSONDefinitionBase implements INodeRouter {

  /**
   * Source node id, held only in memory and not in the JSON; setRouterPosition writes it as the
   * line's start.
   */
  private String fromNode;

  private JSONMap jsonMap;

  public JSONRouter(JSONObject json){
    super(json);
  }

  public JSONRouter(Object json){
    super(json);
  }



  public String getRouterid(){
    return this.getString("id");
  }

  public void setRouterid(String id){
    this.put("id",id);
  }

  public String getRoutername(){
    return this.getString("name");
  }

  public void setRoutername(String name){
    this.put("name",name);
    // Also creates or updates the map line keyed by the current router id, so setRouterid and
    // setJsonMap must come before this call.
    jsonMap.addNewLine(this.getRouterid()).setName(name);

  }

  public String getNodename(){
    return this.getString("nodeName");
  }

  public void setNodename(String nodeName){
    this.put("nodeName",nodeName);
  }

  public String getNodeid(){
    return this.getString("nodeId");
  }

  public void setNodeid(String nodeId){
    this.put("nodeId",nodeId);
  }

  public int getNodetype(){
    return this.getIntValue("nodeType");
  }

  public void setNodetype(int type){
    this.put("nodeType",type);
  }

  public String getCondition(){
    return this.getString("condition");
  }

  public void setCondition(String condition){
    this.put("condition",condition);
  }

  public String getBCondition(){
    return this.getString("bCondition");
  }

  public void setBCondition(String condition){
    this.put("bCondition",condition);
  }




  private JSONObject getRule(){
    return this.getJSONObjAdd("rule");
  }

  public String getRuleClassName(){
    return this.getString(this.getRule(),"className");
  }

  public void setRuleClassName(String className){
    this.getRule().put("className",className);
  }

  public String getRuleScript(){
    return this.getString(this.getRule(),"script");
  }

  public void setRuleScript(String id,String script,String text){
    // Writes id, script and text of the rule together and leaves className as it is.
    JSONObject rule = this.getRule();
    rule.put("id",id);
    rule.put("script",script);
    rule.put("text",text);
  }

  public String getIncludes(){
    return this.getString("includes");
  }

  public void setIncludes(String includes){
    this.put("includes",includes);
  }

  public String getExecutions(){
    return this.getString("executions");
  }

  public void setExecutions(String executions){
    this.put("executions",executions);
  }

  public String getMemo(){
    return this.getString("memo");
  }

  public void setMemo(String memo){
    this.put("memo",memo);
  }

  public int getSortnum(){
    return this.getIntValue("sort");
  }

  public void setSortnum(int num){
    this.put("sort",num);
  }

  public void setJsonMap(JSONMap jsonMap){
    this.jsonMap = jsonMap;
  }

  public void setFromNode(String node){
    fromNode = node;
  }

  public void setRouterPosition(int x1,int y1,int x2,int y2){
    String id = this.getRouterid();
    String nodeid = this.getNodeid();
    // Does nothing when the router has no target node id.
    if (nodeid==null||nodeid.length()==0)
      return;

    // Updates the map line for this id: line type 1, the router name, both end points, fromNode as
    // the start and the target node id as the end.
    JsonMapLine line = this.jsonMap.getLineById(id);
    line.setLineType(1);
    line.setName(this.getRoutername());
    line.setX1(x1);
    line.setY1(y1);
    line.setX2(x2);
    line.setY2(y2);
    line.setFrom(fromNode);
    line.setTo(this.getNodeid());
  }

  public void setDynamic(boolean isDynamic){
    if (isDynamic)
      this.put("dynamic",isDynamic);
    else
      this.remove("dynamic");
  }

  public boolean isDynamic(){
    return this.getBooleanValue("dynamic");
  }


}
