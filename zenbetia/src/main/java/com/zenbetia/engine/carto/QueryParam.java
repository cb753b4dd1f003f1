package com.zenbetia.engine.carto;

import com.vividsolutions.jts.geom.Geometry;

import java.util.HashMap;
import java.util.List;

/**
 * 数据查询条件类
 * 
 */
public class QueryParam {
	/**
	 * 空间查询对象
	 */
	private Geometry geometry = null;
	/**
	 * All fields start null. This class sets no defaults and does no checks.
	 */
	private SpatialFilterType spatialFilterType = null;

	private String where = null;
	private List<String> properties = null;
	private  HashMap<String, String> mapHZField = null;

	/**
	 * @return the mapHZField
	 */
	public HashMap<String, String> getMapHZField() {
		return mapHZField;
	}

	/**
	 * @param mapHZField the mapHZField to set
	 */
	public void setMapHZField(HashMap<String, String> mapHZField) {
		this.mapHZField = mapHZField;
	}

	/**
	 * @return the geometry
	 */
	public Geometry getGeometry() {
		return geometry;
	}

	/**
	 * @param geometry
	 *            the geometry to set
	 */
	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	/**
	 * @return the spatialFilterType
	 */
	public SpatialFilterType getSpatialFilterType() {
		return spatialFilterType;
	}

	/**
	 * @param spatialFilterType
	 *            the spatialFilterType to set
	 */
	public void setSpatialFilterType(SpatialFilterType spatialFilterType) {
		this.spatialFilterType = spatialFilterType;
	}

	/**
	 * @return the where
	 */
	public String getWhere() {
		return where;
	}

	/**
	 * @param where
	 *            the where to set
	 */
	public void setWhere(String where) {
		this.where = where;
	}

	/**
	 * @return the properties
	 */
	public List<String> getProperties() {
		return properties;
	}

	/**
	 * @param properties
	 *            the properties to set
	 */
	public void setProperties(List<String> properties) {
		// The list is stored by reference, so later changes by the caller show through.
		this.properties = properties;
	}
}
