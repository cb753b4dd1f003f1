/*
 * Plain pair of x and y offsets, both defaulting to 0.0.
 */
package com.zenbetia.tools.coordinateconvert.define;

public class TWOPARAM  {
    public double x_off ;
    public double y_off ;
}
