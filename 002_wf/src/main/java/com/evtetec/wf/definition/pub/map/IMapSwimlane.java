/*
 * Holds the diagram's swimlane: its id, name, lane type and lane count. Per-lane names and widths
 * can only be set through this interface.
 */
package com.evtetec.wf.definition.pub.map;

public interface IMapSwimlane {


    String getId();

    void setId(String id);

    String getName();

    void setName(String name);

    int getLanetype();

    void setLanetype(int lanetype);

    int getLaneNum();

    void setLanNum(int lanNum);

    void setLaneName(String[] laneName);

    void setLaneWidth(int[] laneWidth);
}
