/*
 * Legend data grouped by layer. layers holds LayerInfo entries, each with a layer id, name, type
 * and scale range, plus its own list of LegendInfo symbol entries. A LegendInfo carries a label, a
 * url, image data, a content type, a height, a width and values. FIELD access with propOrder fixes
 * the XML element order at each level.
 */
package com.zenbetia.define.server.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement( name = "LegendResponse" )
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "LegendResponse",  propOrder = {
        "layers"
})
public class LegendResponse implements Serializable {

	// The defaults describe a 20 by 20 image/png symbol. A producer that fills only label and
	// imageData still sends a size and a content type.
	@XmlAccessorType(XmlAccessType.FIELD)
    @XmlType( name = "",  propOrder = {
            "label",
            "url",
            "imageData",
            "contentType",
            "height",
            "width",
            "values"
    })
    public static class LegendInfo implements Serializable {
        /**
         * 注记
         */
        @XmlElement( required = true )
        public String label;

        /**
         * URL
         */
        @XmlElement( required = true )
        public String url;

        /**
         * 符号图片
         */
        @XmlElement( required = true )
        public String imageData;

        /**
         * 类型
         */
        @XmlElement( required = true )
        public String contentType = "image/png";

        /**
         * 高度
         */
        @XmlElement( required = true )
        public int height  = 20;

        /**
         * 宽度
         */
        @XmlElement( required = true )
        public int width  = 20;

        // values is a plain string with no default, so it is null and left out of the XML until
        // set.
        @XmlElement( required = true )
        public String values;
    }

    // minScale starts at 99999.0 and maxScale at 0, so a LayerInfo with no explicit scales reports
    // that range.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType( name = "",  propOrder = {
            "layerId",
            "layerName",
            "layerType",
            "minScale",
            "maxScale",
            "legend"
    })
    public static class LayerInfo implements Serializable {
        /**
         * 图层ID
         */
        @XmlElement( required = true )
        public int layerId          = 0;

        /**
         * 图层名称
         */
        @XmlElement( required = true )
        public String layerName     = "";

        /**
         * 图层类型
         */
        @XmlElement( required = true )
        public String layerType     = "";

        /**
         * 最小比率
         */
        @XmlElement( required = true )
        public double minScale      = 99999.0;

        /**
         * 最大比率
         */
        @XmlElement( required = true )
        public double maxScale      = 0;

        // legend starts as an empty list, ready for this layer's LegendInfo entries to be
        // appended.
        @XmlElement( required = true )
        public List<LegendInfo> legend = new ArrayList<LegendInfo>();
    }

    // layers starts as an empty list, so a response with no layers marshals with no layer
    // elements.
    @XmlElement( required = true )
    public List<LayerInfo> layers = new ArrayList<LayerInfo>();
}
