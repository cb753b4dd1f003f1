/*
 * Holds one geometry together with the ArcGIS symbol paired with it.
 */
package com.zenbetia.map.print;

import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.geometry.IGeometry;

final class FeatureSymbol {
    public IGeometry geometry;
    public ISymbol symbol;
}
