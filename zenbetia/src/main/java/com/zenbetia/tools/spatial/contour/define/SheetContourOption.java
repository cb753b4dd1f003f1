/*
 * Plain holder of string settings for sheet-based contour statistics; the key field defaults to
 * "gid".
 */
package com.zenbetia.tools.spatial.contour.define;

public class SheetContourOption {
    public String sheetLayerName = "";
    public String statLayerName = "";
    public String statWhere = "";
    public String statType = "";
    public String statField = "";
    public String values = "";
    public String keyField = "gid";
}
