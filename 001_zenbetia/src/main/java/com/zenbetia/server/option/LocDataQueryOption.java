package com.zenbetia.server.option;

import java.io.Serializable;

/**
 * Serializable request fields for GisServer.locDataQuery.
 */
public class LocDataQueryOption implements Serializable {
    public String text;    
    public String layerCode;   
    /**
     * Defaults to 200 when the caller sets nothing.
     */
    public int max = 200;
}
