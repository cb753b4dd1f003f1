/*
 * Bundles a string key and value with an ArcGIS text symbol.
 */
package com.zenbetia.map.print;

import com.esri.arcgis.display.ITextSymbol;

final class TextItem {
    public String key;
    public String value;
    public ITextSymbol symbol;
}
