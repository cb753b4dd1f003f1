package com.zenbetia.define.map;

/**
 * One row of the spatial metadata table GEOMETRY_COLUMNS: a table's geometry column, its
 * dimension, srid and geometry type (the EnumGeometryType code).
 */
public class GEOMETRY_COLUMNS {
	public String f_table_schema;
	public String f_table_name;
	public String f_geometry_column;
	public int coord_dimension;
	public int srid;
	public int type;
}
