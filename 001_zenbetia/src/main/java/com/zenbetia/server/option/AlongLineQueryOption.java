package com.zenbetia.server.option;

import java.io.Serializable;

/**
 * Plain serializable pair of start and end layer and object ids.
 */
public class AlongLineQueryOption implements Serializable {
    public int startLayerId;
    public int startOjectid;
    public int endLayerId;
    public int endObjectid;
}
