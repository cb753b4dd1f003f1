package com.zenbetia.engine.carto;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.geotools.coverage.grid.io.AbstractGridCoverage2DReader;
import org.geotools.styling.SLDParser;
import org.geotools.styling.Style;
import org.geotools.styling.StyleFactoryImpl;

/**
 * 默认样式管理：the styles used when a layer names "point", "line" or "polygon", or has no usable
 * SLD, and the style of raster layers without a style file. Each is a small SLD document.
 */
public class DefaultStyleManager {

	private static final String SLD_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<StyledLayerDescriptor version=\"1.0.0\" xmlns=\"http://www.opengis.net/sld\" xmlns:ogc=\"http://www.opengis.net/ogc\">"
			+ "<NamedLayer><Name>%s</Name><UserStyle><Name>%s</Name><FeatureTypeStyle><Rule>";
	private static final String SLD_TAIL = "</Rule></FeatureTypeStyle></UserStyle></NamedLayer></StyledLayerDescriptor>";

	private static final String POINT = "<PointSymbolizer><Graphic><Mark><WellKnownName>circle</WellKnownName>"
			+ "<Fill><CssParameter name=\"fill\">#FF0000</CssParameter></Fill>"
			+ "<Stroke><CssParameter name=\"stroke\">#000000</CssParameter></Stroke></Mark><Size>6</Size></Graphic></PointSymbolizer>";
	private static final String LINE = "<LineSymbolizer><Stroke><CssParameter name=\"stroke\">#0000FF</CssParameter>"
			+ "<CssParameter name=\"stroke-width\">1</CssParameter></Stroke></LineSymbolizer>";
	private static final String POLYGON = "<PolygonSymbolizer><Fill><CssParameter name=\"fill\">#C0C0C0</CssParameter>"
			+ "<CssParameter name=\"fill-opacity\">0.5</CssParameter></Fill>"
			+ "<Stroke><CssParameter name=\"stroke\">#000000</CssParameter></Stroke></PolygonSymbolizer>";
	private static final String RASTER = "<RasterSymbolizer><Opacity>1.0</Opacity></RasterSymbolizer>";

	/**
	 * 默认矢量样式. kind is "point", "line" or "polygon"; anything else gives null.
	 */
	public static Style getDefaultFeatureStyle(String kind) {
		if ("point".equals(kind)) {
			return parse("point", POINT);
		} else if ("line".equals(kind)) {
			return parse("line", LINE);
		} else if ("polygon".equals(kind)) {
			return parse("polygon", POLYGON);
		}
		return null;
	}

	/**
	 * 默认栅格样式: the image drawn as it is.
	 */
	public static Style getDefaultRasterStyle(AbstractGridCoverage2DReader reader) {
		return parse("raster", RASTER);
	}

	private static Style parse(String name, String symbolizer) {
		String sld = String.format(SLD_HEAD, name, name) + symbolizer + SLD_TAIL;
		SLDParser parser = new SLDParser(new StyleFactoryImpl(), new ByteArrayInputStream(sld.getBytes(StandardCharsets.UTF_8)));
		return parser.readXML()[0];
	}
}
