package com.zenbetia.server.option;

import java.io.Serializable;

/**
 * Two coordinate points, held in serializable form.
 */
public class TransectOption implements Serializable{
    public double x0;
    public double y0;
    public double x1;
    public double y1;
}
