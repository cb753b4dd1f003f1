package com.zenbetia.server.option;

import java.io.Serializable;

/**
 * Serializable request fields for GisServer.pipeGallery3DView, with no behavior.
 */
public class PipeGallery3DViewOption implements Serializable {

    private static final long serialVersionUID = -6614492411757415602L;
    
    public String geometry;           
    /**
     * Capitalized because switch is a Java keyword and cannot name a field.
     */
    public String Switch;  
    public long gisnetLayer;  
    public long noNet;
    public long noNod1;  
    public long noNod2;                          
}
