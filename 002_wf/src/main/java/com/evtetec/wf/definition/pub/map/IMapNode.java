/*
 * Models one shape in the flow diagram: its id, name, node type, sub value, position and size, and
 * a sub-flow given both as an id and as a fastjson JSONObject. The height getter is named
 * getHeigth and is paired with setHeight.
 */
package com.evtetec.wf.definition.pub.map;

import com.alibaba.fastjson.JSONObject;

public interface IMapNode {
    String getId();

    void setId(String id);

    String getName();

    void setName(String name);

    int getNodeType();

    void setNodeType(int nodeType);

    int getSub();

    void setSub(int sub);

    int getX();

    void setX(int x);

    int getY();

    void setY(int y);

    int getWidth();

    void setWidth(int w);

    int getHeigth();

    void setHeight(int h);

    String getSubflowId();

    void setSubflowId(String id);

    JSONObject getSubflow();

    void setSubflow(JSONObject subflow);
}
