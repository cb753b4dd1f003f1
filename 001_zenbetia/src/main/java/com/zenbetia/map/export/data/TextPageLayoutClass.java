/*
 * One placeholder value: a key, its text and optional text symbol.
 */
package com.zenbetia.map.export.data;

import com.esri.arcgis.display.ITextSymbol;

/**
 * 模板中的文字
 */
class TextPageLayoutClass {
	public String Key;
	public String Value;
	public ITextSymbol pTextSymbol;
}
