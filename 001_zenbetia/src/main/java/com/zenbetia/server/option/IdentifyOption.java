package com.zenbetia.server.option;

import java.io.Serializable;

/**
 * Serializable request fields for GisServer.identify: a geometry and layer selection, plus a map
 * extent and image size.
 */
public class IdentifyOption implements Serializable {

    public String geometry;
    public String geometryType;
    public int    sr;
    public String layers;
    public String layerDefs;
    
    public String   time;
    public String   layerTimeOptions;
    public int    tolerance;
    public double xmin;
    public double ymin;
    public double xmax;
    public double ymax;
    public int imageWidth;
    public int imageHeight;
    public int    dpi;
    
    public boolean returnGeometry;
    /**
     * An int here, while FindOption and the query options hold this as a double.
     */
    public int maxAllowableOffset;
}
