package com.zenbetia.server.option;

import java.io.Serializable;

/**
 * Serializable request fields for GisServer.print. Unset strings are null and dpi is 0.
 */
public class PrintOption implements Serializable {

    public String extent;
    public String attvalue;
    public String templateName;
    public String format;
    public String paperSize;
    public String featureInfo;
    public int dpi;
}
