package com.zenbetia.server.option;

import java.io.Serializable;

/**
 * Serializable request fields for GisServer.pipeGalleryTransect: two geometry strings, a group
 * name and two sizes.
 */
public class PipeGalleryTransectOption implements Serializable {

    private static final long serialVersionUID = -6614492411757415602L;
    
    public String geometry1;     
    public String geometry2; 
    public String grpName; 
    public int  bJust;
    public double height;  
    public double width;                           
}
