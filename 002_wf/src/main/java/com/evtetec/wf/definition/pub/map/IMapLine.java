/*
 * Models one connector in the flow diagram, read and written through paired getters and setters.
 * It holds an id, a name and a line type, from and to references, two end-point coordinates and a
 * point array. The dynamic flag can be set but not read through this interface.
 */
package com.evtetec.wf.definition.pub.map;

public interface IMapLine {
    String getId();

    void setId(String id);

    String getName();

    void setName(String name);

    int getLineType();

    void setLineType(int type);

    int[] getPoint();

    void setPoint(int[] points);

    String getFrom();

    void setFrom(String from);

    String getTo();

    void setTo(String to);

    int getX1();

    void setX1(int x1);

    int getY1();

    void setY1(int y1);

    int getX2();

    void setX2(int x2);

    int getY2();

    void setY2(int y2);

    void setDynamic(boolean dynamic);
}
