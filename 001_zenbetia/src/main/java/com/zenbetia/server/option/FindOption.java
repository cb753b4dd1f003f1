package com.zenbetia.server.option;

import java.io.Serializable;

/**
 * Serializable request fields for GisServer.find, with no behavior. Unset numbers stay zero.
 */
public class FindOption implements Serializable {

    public String searchText;
    public boolean contains;
    public String searchFields;
    public int    sr;
    public String layerDefs;      
    public String layers;      
    public boolean returnGeometry;
    public double maxAllowableOffset;
          
}
