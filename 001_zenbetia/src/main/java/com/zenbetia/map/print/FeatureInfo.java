/*
 * Pairs a geometry with the symbol used to draw it.
 */
package com.zenbetia.map.print;

import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.geometry.IGeometry;

class FeatureInfo
{
    public IGeometry pGeometry;

    public ISymbol pSymbol;

}
