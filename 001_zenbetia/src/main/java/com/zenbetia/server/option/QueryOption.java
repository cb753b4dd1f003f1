package com.zenbetia.server.option;

import java.io.Serializable;

/**
 * Serializable request fields for the single-layer GisServer.query and queryIds calls. Every field
 * keeps Java's default when unset: 0, false or null. inSR and outSR therefore read 0 when the
 * caller gives none.
 */
public class QueryOption implements Serializable {
    public int layerId;
    public String text;      
    public String geometry;
    public String geometryType;
    public int inSR;               
    public String spatialRel;
    public String relationParam;      
    public String objectIds;
    public String where;
    public String time;
    public boolean returnGeometry; 
    public boolean returnIdsOnly;      
    public String orderByFields;          
    public int outSR;              
    public String outFields;             
    public String groupByFieldsForStatistics;
    public String outStatistics;
    public double maxAllowableOffset;
    /**
     * Defaults to false, like returnIdsOnly and returnGeometry.
     */
    public boolean returnCountOnly;
}
