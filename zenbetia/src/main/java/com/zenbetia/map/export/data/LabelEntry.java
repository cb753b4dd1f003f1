package com.zenbetia.map.export.data;

import com.esri.arcgis.display.ITextSymbol;

/**
 * 标注数据结构
 */
final class LabelEntry {
    /** 值 */
    public String value;

    /** 标注 */
    public String label;

    /** 文字符号 */
    public ITextSymbol textSymbol;
}
