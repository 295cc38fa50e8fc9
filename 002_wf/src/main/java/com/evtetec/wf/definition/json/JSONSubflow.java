/*
 * Holds one subflow entry: the id and name keys plus a "paras" array that maps variables between
 * the main flow and the subflow. Each array element is an object with "mainVar", "subVar" and
 * "type", passed to and from callers as a three-item list in that order.
 */
package com.evtetec.wf.definition.json;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.pub.node.INodeSubflow;

import java.util.ArrayList;
import java.util.List;

public class JSONSubflow extends JSONDefinitionBase implements INodeSubflow {

  public JSONSubflow(JSONObject json){
    super(json);
  }

  public JSONSubflow(Object json){
    super(json);
  }

  public String getSubFlowId(){
    return this.getString("id");
  }

  public void setSubFlowId(String id){
    this.put("id",id);
  }

  public String getSubFlowName(){
    return this.getString("name");
  }
  public void setSubFlowName(String name){
    this.put("name",name);
  }

  public List<List<String>> getSubFlowParaList(){
    // Returns one [mainVar, subVar, type] list per array element, in array order.
    List<List<String>> result = new ArrayList();
    List<String> paraValues;
    JSONArray paras = this.getJSONArrAdd("paras");
    int n = paras.size();
    JSONObject para;
    for(int i=0;i<n;i++){
      paraValues = new ArrayList(2);
      para = paras.getJSONObject(i);
      paraValues.add(para.getString("mainVar"));
      paraValues.add(para.getString("subVar"));
      paraValues.add(para.getString("type"));
      result.add(paraValues);
    }
    return result;
  }

  public void setSubFlowPara(List<List<String>> paras){
    // Each inner list needs at least three items, read as mainVar, subVar and type, or get throws
    // IndexOutOfBoundsException. A null or empty list leaves the existing "paras" unchanged, while
    // a non-empty one replaces it.
    if (paras!=null&&!paras.isEmpty()){
      JSONArray paraArr = new JSONArray();
      JSONObject paraJson;
      for (List<String> para: paras){
        paraJson = new JSONObject();
        paraJson.put("mainVar",para.get(0));
        paraJson.put("subVar",para.get(1));
        paraJson.put("type",para.get(2));
        paraArr.add(paraJson);
      }
      this.put("paras",paraArr);
    }
  }
}
