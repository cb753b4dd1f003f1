/*
 * Wraps a caller-supplied SQL select as a read-only feature class whose shape field, srid,
 * geometry type and dimension are fixed at construction. search rewrites the select to either
 * convert the shape column to text or drop it, and inserts the filter condition before any order
 * by. It then runs the query paged or whole and turns each row into a Feature. getFeatureCount
 * wraps the same select in a count. The last search result is kept in a field that getFields
 * reads, so search must run before getFields.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.datatable.DataTypes;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.exception.EcityException;
import com.zenbetia.util.EsriObjectUtil;
import com.esri.schemas.arcgis._10.EsriFieldType;

import java.util.ArrayList;
import java.util.List;

public class SearchFeatureClass extends FeatureClass {
	/**
	 * The base select, used as plain text: conditions are appended and the shape column is
	 * rewritten by string replacement.
	 */
	private String sql = null;
	private String shapeField2 = null;
	/**
	 * Set by each search call and read by getFields.
	 */
	private DataTable table = null;
	private int srid = 0;
	private int geometryType2 = 0;//[EnumGeometryType] 
	private int dim = 2; //2维还是3维

	public SearchFeatureClass(IWorkspace workspace,IECityDb objDb,String sql,String shapeField,int srid,int geometryType2,int dim) throws EcityException {
		super(workspace,objDb);
		this.dim = dim;
		this.geometryType2 = geometryType2;
		this.srid = srid;
		this.sql = sql;
		this.shapeField2 = shapeField;
	}

	@Override
	public String getOIDField()throws EcityException {
		// Each chain removes the first occurrence of the name bounded by whitespace or commas; a
		// shorter result means the name is present. Names are tried in the order gid, objectid,
		// id0, id. For example, "select id0, name from t" matches " id0," and returns id0.
		if(sql.toLowerCase().replaceFirst("(\\s)+gid(\\s)+", "").
				replaceFirst("(\\s)+gid(\\s)*,", "").
				replaceFirst(",(\\s)*gid(\\s)+", "").
				replaceFirst(",(\\s)*gid(\\s)*,", "").length()<sql.length())
			return "gid";
		else if(sql.toLowerCase().replaceFirst("(\\s)+objectid(\\s)+", "").
				replaceFirst("(\\s)+objectid(\\s)*,", "").
				replaceFirst(",(\\s)*objectid(\\s)+", "").
				replaceFirst(",(\\s)*objectid(\\s)*,", "").length()<sql.length())
			return "objectid";
		if(sql.toLowerCase().replaceFirst("(\\s)+id0(\\s)+", "").
				replaceFirst("(\\s)+id0(\\s)*,", "").
				replaceFirst(",(\\s)*id0(\\s)+", "").
				replaceFirst(",(\\s)*id0(\\s)*,", "").length()<sql.length())
			return "id0";
		
		else if(sql.toLowerCase().replaceFirst("(\\s)+id(\\s)+", "").
				replaceFirst("(\\s)+id(\\s)*,", "").
				replaceFirst(",(\\s)*id(\\s)+", "").
				replaceFirst(",(\\s)*id(\\s)*,", "").length()<sql.length())
			return "id";
		else
			return "gid"; //默认为gid
	}

	@Override
	public int getGeometryType() {
		return this.geometryType2;
	}
	@Override
	public int getDim() {
		return this.dim;
	}

	@Override
	public int getSrid() {
		return this.srid;
	}

	@Override
	public String getShapeField() throws EcityException {
		return this.shapeField2;
	}

	@Override
	public int getFeatureCount(QueryFilter queryFilter) throws EcityException {
		// A null filter becomes an empty one, so the condition is empty and the whole select is
		// counted.
		if(queryFilter==null) queryFilter = new QueryFilter();
		String sql2 = this.sql;
		String where = getWhereByFilter(queryFilter);
		if(where!=null&&where.length()>0){
			// If "where" appears anywhere in the select, ignoring case, the condition is joined to
			// it with and.
			if(sql2.toLowerCase().contains("where"))
				sql2 += " and " + where;
			else 
				sql2 += " " + where;
		}
		// Wrapping the select as derived table t lets count(*) run over any select; the count is
		// read from row 0, column 0.
		DataTable countTable = this.objDb.executeSql("select count(*) from (" + sql2 + ") t");
		return countTable.getRows().get(0).getInt(0); //取第一行，第一列的值
	}

	@Override
	public List<Feature> search(QueryFilter queryFilter) throws EcityException {
		if(queryFilter==null) queryFilter = new QueryFilter();
		String sql2 = this.sql;
		String shapeField = this.shapeField2;
		String shapeAsText = "";
		// The first match of the shape field is replaced by its text-conversion expression,
		// aliased with the column name without its table prefix, so rows carry the geometry as
		// text under that name.
		if(queryFilter.isReturnGeometry()){ //若需要返回几何字段
			int ipos = shapeField.indexOf(".");
			if(ipos>0) shapeField = shapeField.substring(ipos+1);//去掉表名前缀
			// replaceFirst treats the shape field as a regular expression, so a "." in "t.shape"
			// matches any character.
			shapeAsText = sql.replaceFirst(this.shapeField2, getShapeAsText(this.shapeField2) + " " + shapeField);
			sql2 = shapeAsText;
		}else{
			// Without geometry, the shape column is removed with its adjacent comma: first a
			// trailing comma, then a leading one.
			sql2 = sql.replaceAll(this.shapeField2 + "(\\s)*,", "");
			sql2 = sql2.replaceAll(","+"(\\s)*" + this.shapeField2, "");
		}
		String where = getWhereByFilter(queryFilter);
		
		//如果含有order by ,则加入
		String orderPart = "";
		// The order by part is split off, ignoring case, so the condition lands before it; only
		// strs[1] is put back after the condition.
		if(sql2.toLowerCase().contains("order by")){
			String[] strs = sql2.split("(?i)order by");
			sql2 = strs[0];
			orderPart = " order by " + strs[1];
		}
		if(where!=null&&where.length()>0){
			if(sql2.toLowerCase().contains("where"))
				sql2 += " and " + where;
			else 
				sql2 += " " + where;
		}
		String sqlForExecute = sql2 + " " + orderPart;
		// The result goes into table so that getFields can describe its columns later.
		if(queryFilter.getPageno()>0)
			table = this.objDb.executeSqlForPage(sqlForExecute, queryFilter.getPageno(), queryFilter.getPagesize());
		else
			table = this.objDb.executeSql(sqlForExecute);
		return getFeaturesByTable(table, queryFilter.isReturnGeometry());
	}

	@Override
	public List<Feature> getFeaturesByTable(DataTable table2,boolean isFillGeometry)throws EcityException {
		List<Feature> features = new ArrayList<Feature>();
		// Each row becomes a Feature owned by this class, with the row as its attributes. The
		// geometry text is read from the shape field without its prefix, matching the alias search
		// gave it: "t.shape" is read from column "shape".
		for(int i=0;i<table2.getRows().size();i++){
			DataRow dataRow = table2.getRows().get(i);
			Feature feature = new Feature();
			feature.setFeatureClass(this);
			feature.setAttribute(dataRow);
			if(isFillGeometry){
				String shapeField = this.getShapeField();
				int ipos = shapeField.indexOf(".");
				if(ipos>0) shapeField = shapeField.substring(ipos+1);//去掉表名前缀
				feature.setGeometry(this.getGeometryBySqlGeometry(dataRow.getString(shapeField)));
			}
			features.add(feature);
		}
		return features;
	}
	@Override
	public List<DbMetaField> getFields()throws EcityException {
		// Column information exists only after a search, so calling this first throws.
		if(table==null) throw new EcityException("先调用search");
		List<DbMetaField> dbMetaFields = new ArrayList<DbMetaField>();
		DataColumnCollection columns = table.getColumns();
		for(int i=0;i<columns.size();i++){
			// The column whose name equals the shape field, ignoring case, is skipped.
			if(columns.get(i).getColumnName().equalsIgnoreCase(this.getShapeField())){ //不返回原始的几何字段信息
			}else{
				DbMetaField dbMetaField = new DbMetaField();
				dbMetaField.setName(columns.get(i).getColumnName());
				dbMetaField.setAlias(dbMetaField.getName());
				dbMetaField.setDatatype(columns.get(i).getDataType());
				String nmField = dbMetaField.getName();
				int dataType = columns.get(i).getDataType();
				String dataTypeName = columns.get(i).getDataTypeName();
				EsriFieldType esriFieldType;
				// gid and objectid map to OID, and guid maps to GUID. A geometry type name, or the
				// names geom, geometry or shape, map to geometry. Any other column is mapped from
				// its data type by EsriObjectUtil.
				if(nmField.toLowerCase().equalsIgnoreCase("gid")||nmField.toLowerCase().equalsIgnoreCase("objectid"))
					esriFieldType = EsriFieldType.ESRI_FIELD_TYPE_OID;
				else if(nmField.toLowerCase().equalsIgnoreCase("guid"))
					esriFieldType = EsriFieldType.ESRI_FIELD_TYPE_GUID;
				else if(dataTypeName.equalsIgnoreCase("geometry")||nmField.toLowerCase().equalsIgnoreCase("geom")||nmField.toLowerCase().equalsIgnoreCase("geometry")
					||nmField.toLowerCase().equalsIgnoreCase("shape"))
					esriFieldType = EsriFieldType.ESRI_FIELD_TYPE_GEOMETRY;
				else
					esriFieldType = EsriObjectUtil.toEsriFieldTypeResponse(dataType);
				dbMetaField.setEsriFieldType(esriFieldType);
				dbMetaField.setDataTypeName(columns.get(i).getDataTypeName());
				// Date columns get display type 2 and all others 1; every returned field is marked
				// visible.
				if(columns.get(i).getDataType()==DataTypes.DATE)
					dbMetaField.setDisptype(2);
				else
					dbMetaField.setDisptype(1);
				dbMetaField.setVisible(1);
				dbMetaFields.add(dbMetaField);
			}
		}
		return dbMetaFields;
	}
}
