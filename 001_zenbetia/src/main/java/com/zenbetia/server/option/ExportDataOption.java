package com.zenbetia.server.option;

import java.io.Serializable;

/**
 * Serializable request fields for GisServer.exportData. Unset fields keep Java defaults, null or
 * false.
 */
public class ExportDataOption implements Serializable {

    /**
     * A fixed UID lets serialized instances still load after fields change; without it Java
     * derives one from the class shape.
     */
    private static final long serialVersionUID = -6614492411757415602L;
    
    public String layers;      
    public String layerDefs;      
    public String geometry;           
    public String geometryType;
    public String dnos;            
    public boolean returnCadData;                            
    public boolean returnTemplateOnly; 
    public String  taskname;
}
