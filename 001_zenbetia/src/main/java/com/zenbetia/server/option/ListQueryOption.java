package com.zenbetia.server.option;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable request fields for the list form of GisServer.query, which returns a FindResponse.
 * It mirrors QueryOption but takes several layer ids.
 */
public class ListQueryOption implements Serializable {
    /**
     * Unlike QueryOption's single layerId and string fields, these lists default to null rather
     * than empty. Readers must allow for a missing list.
     */
    public List<Integer> listLayerId;
    public String text;      
    public String geometry;
    public String geometryType;
    public int inSR;               
    public String spatialRel;
    public String relationParam;      
    public String objectIds;
    public List<String> listWhere;  
    public String time;                   
    public boolean returnGeometry; 
    public boolean returnIdsOnly;      
    public List<String> listOrderByFields;          
    public int outSR;              
    public List<String> listOutFields;             
    public String groupByFieldsForStatistics;
    public String outStatistics;
    public double maxAllowableOffset;
    /**
     * A double with Java's default of 0.0 when unset.
     */
    public double max;
}
