/*
 * Holds one placeholder's key, replacement text and optional text symbol.
 */
package com.zenbetia.map.print;

import com.esri.arcgis.display.ITextSymbol;

class TextPageLayoutClass {
    public String Key;
    public String Value;
    public ITextSymbol pTextSymbol;
}
