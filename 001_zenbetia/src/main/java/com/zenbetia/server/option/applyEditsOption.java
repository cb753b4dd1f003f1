package com.zenbetia.server.option;

import java.io.Serializable;

/**
 * Serializable edit request for GisServer.applyEditsOfLayer. The edit strings default to empty,
 * but gdbVersion defaults to null.
 */
public class applyEditsOption implements Serializable{
    public int layerId =0;
    public String adds = "";
    public String updates = "";
    public String deletes = "";
    public String gdbVersion;
    public boolean rollbackOnFailure;
}
