package com.zenbetia.server.option;

import java.io.Serializable;

/**
 * Serializable request fields for GisServer.export: a bounding box with its spatial reference id,
 * image size and format, and layer selection.
 */
public class ExportOption implements Serializable {

    /**
     * Same literal as the other option classes. Keeping it fixed stops field edits from breaking
     * older serialized instances.
     */
    private static final long serialVersionUID = -6614492411757415602L;

    /**
     * Bounds default to 0.0, so an unset box is a single point at the origin.
     */
    public double xmin;
    public double ymin;
    public double xmax;
    public double ymax;
    public int    bboxSR;
    public int imageWidth;
    public int imageHeight;
    public int    dpi;
    public int    imageSR;
    public boolean transparent;
    public String format;      
    public String layers;      
    public String layerDefs;      
    public boolean bImageReturnURL;                            
    public String  cadExtent; 
    public String   time;
    public String   layerTimeOptions;
}
