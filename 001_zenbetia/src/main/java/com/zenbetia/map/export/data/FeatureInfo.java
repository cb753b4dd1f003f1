/*
 * Pairs a feature's Esri geometry with the symbol that draws it.
 */
package com.zenbetia.map.export.data;

import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.geometry.IGeometry;

class FeatureInfo {
	public IGeometry pGeometry;
	public ISymbol pSymbol;
}
