/*
 * Holds the settings that describe one layer as plain fields with getters and setters: name,
 * visibility, editability, data source type and string, charset, style text, group and net flags,
 * extent, scale range and attribute filter. CityLayerFactory reads it to decide which kind of
 * layer to build, and the built layer keeps a reference to it. Only setStyle does more than
 * assign, since it also clears mementoString.
 */
package com.zenbetia.engine.layer;

import com.vividsolutions.jts.geom.Envelope;

/**
 * 图层描述信息类.
 */
public class CityLayerInfo {

	private String name = null; // 图层名称 1
	private String typeName = null; // 图层类型名称
	private boolean visible = false; // 是否可见 1
	private boolean editable = false; // 是否可编辑
	/**
	 * CityLayerFactory lower-cases this before comparing, so "PostGIS" and "postgis" both select
	 * the database branch; the values it acts on are "file", "postgis" and "sqlserver", and for
	 * "sqlserver" the data source uses the same seven comma-separated fields as for postgis.
	 */
	private String dataSourceType = null; // 数据源类型 file，shp、postgis... 1

	// 当 dataSourceType 为 file 时，为文件路径
	// 当 dataSourceType 为 postgis 时，为“host,port,username,pwd,dbname,schemaName,typeName”
	private String dataSource = null; // 数据源 1
	private String charset = null; // 数据源字符集
	/**
	 * Besides SLD text, the factory accepts the keywords "point", "line" or "polygon" here, and
	 * for raster files reads it as a path to an SLD file.
	 */
	private String style = null; // sld字符串
	private String mementoString = null;
	private String styleFile = null;
	/**
	 * The factory checks net before group, so setting both yields a network group layer.
	 */
	private boolean group = false; // 图层组 1
	private boolean net = false;
	private String fatherLayer = null;

	// 图层的范围
	private Envelope fullExtent = null;

	// 图层显示的最小比例尺
	private double minScale = 1000000;
	// 图层显示的最大比例尺
	private double maxScale = 0.5;
	
	// 图层过滤器，用于简单的属性查询。
	private String layerFilter = null;
	
	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getStyleFile() {
		return styleFile;
	}

	public void setStyleFile(String styleFile) {
		this.styleFile = styleFile;
	}

	public String getMementoString() {
		return mementoString;
	}

	public void setMementoString(String mementoString) {
		this.mementoString = mementoString;
	}

	public String getFatherLayer() {
		return fatherLayer;
	}

	public void setFatherLayer(String fatherLayer) {
		this.fatherLayer = fatherLayer;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public boolean isNet() {
		return net;
	}

	public void setNet(boolean net) {
		this.net = net;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public String getDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getStyle() {
		return style;
	}

	/**
	 * 设置sld字符串，同时将mementoString设置为null。
	 */
	public void setStyle(String style) {
		this.mementoString = null;
		this.style = style;
	}

	public Envelope getFullExtent() {
		return fullExtent;
	}

	public void setFullExtent(Envelope fullExtent) {
		this.fullExtent = fullExtent;
	}

	public double getMinScale() {
		return minScale;
	}

	public void setMinScale(double minScale) {
		this.minScale = minScale;
	}

	public double getMaxScale() {
		return maxScale;
	}

	public void setMaxScale(double maxScale) {
		this.maxScale = maxScale;
	}

	public String getLayerFilter() {
		return layerFilter;
	}

	/**
	 * A filter containing "dno in (...)" also decides which entries CityNetFeatureLayer.getDevInfo
	 * marks visible.
	 */
	public void setLayerFilter(String layerFilter) {
		this.layerFilter = layerFilter;
	}
	
}
