/*
 * Serializable holder of public request fields, with no behavior, passed to GisServer.accident.
 */
package com.zenbetia.server.option;

import java.io.Serializable;

public class AccidentOption implements Serializable {
    public String geometry;
    public Integer layerId;
    public Integer objectId;
    public String valveNods;
    public boolean isExact;
    public boolean returnGeometry;
    public String layerIds;
    public String objectIds;
}
