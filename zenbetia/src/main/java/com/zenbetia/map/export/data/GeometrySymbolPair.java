/*
 * Pairs one geometry with the symbol it should be drawn with, as two public mutable fields.
 */
package com.zenbetia.map.export.data;

import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.geometry.IGeometry;

final class GeometrySymbolPair {
	
	public IGeometry geometry;
	public ISymbol symbol;
}
