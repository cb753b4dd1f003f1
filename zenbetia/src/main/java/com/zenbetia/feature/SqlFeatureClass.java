/*
 * Implements a feature class on a SQL Server table using the geometry type's methods. Spatial
 * filters become STxxx(...)=1 expressions, geometries are written with geometry::STGeomFromText
 * and the class srid, and reading goes through a SqlserverGeometryReader. append builds an INSERT
 * from the field list and reads back the identity within a transaction. getExtent aggregates
 * envelope corners. clip declares the filter geometry as @g, selects the intersected shapes along
 * with source and clipped measures, and can scale chosen fields by the clipped fraction.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.reader.IGeometryReader;
import com.zenbetia.geometry.reader.SqlserverGeometryReader;

import java.util.List;

public class SqlFeatureClass extends FeatureClass {
	private IGeometryReader geometryReader = new SqlserverGeometryReader();
	public SqlFeatureClass(IWorkspace workspace,String layerName,IECityDb objDb) throws EcityException {
		super(workspace,layerName,objDb);
	}

	@Override
	public long append(Feature feature)throws EcityException {
		StringBuilder sqlStr = new StringBuilder();
		StringBuilder sqlValuesStr = new StringBuilder();
		sqlStr.append("INSERT INTO ");
		sqlValuesStr.append(" VALUES(");
		sqlStr.append(this.layerName);
		sqlStr.append("(");
		List<DbMetaField> dbMetaFields = this.getFields();
		boolean hasPrevColumn = false;
		this.objDb.beginTransaction();
		try{
			String fieldName;
			for(int i=0;i<dbMetaFields.size();i++){
				DbMetaField dbMetaField = dbMetaFields.get(i);
				fieldName = dbMetaField.getName();
				if(fieldName.equalsIgnoreCase(this.getOIDField())
						||fieldName.equalsIgnoreCase(this.getShapeField()))
					continue;
				String strValue = feature.getStringValue(fieldName);
				if((strValue==null||strValue.length()==0)
						&&(dbMetaField.getDefval()==null || dbMetaField.getDefval().length()==0)) //没有值也没有默认值直接忽略
					continue;
				// The default and the SQL literal form come from getDefVal and
				// getValueByValueDataType; the result is appended to the values as it is.
				String defVal = getDefVal(feature, fieldName, dbMetaField.getDefval());
				strValue = getValueByValueDataType(strValue, defVal, dbMetaField.getDatatype());
				if(hasPrevColumn){
					sqlStr.append(",");
					sqlValuesStr.append(",");
				}
				sqlStr.append(fieldName);
				sqlValuesStr.append(strValue);
				hasPrevColumn = true;
			}
			// Geometry is required. The check runs after the attribute loop, inside the try, so it
			// rolls back.
			if(feature.getGeometry()==null) throw new EcityException("geometry is null");
			//添加shape字段的值
			String fieldName_ = this.getShapeField();
			// For polygon text, getSqlGeometry has already appended .MakeValid(), so it appears
			// twice.
			String strValue = getSqlGeometry(feature.getGeometry(),0) + ".MakeValid()";
			if(hasPrevColumn){
				sqlStr.append(",");
				sqlValuesStr.append(",");
			}
			sqlStr.append(fieldName_);
			sqlValuesStr.append(strValue);
			sqlStr.append(")");
			sqlValuesStr.append(")");
			sqlStr.append(sqlValuesStr);
			String sqlstr = sqlStr.toString();
			this.objDb.executeSqlNoQuery(sqlstr);
			//取insert语句执行后自增长的gid值
			sqlstr = "select @@IDENTITY as 'gid'";
			DataTable dataTable = objDb.executeSql(sqlstr);
			// The gid is read with getInt and widened to long.
			long gid = dataTable.getRows().get(0).getInt("gid");
			this.objDb.commitTransaction();
			return gid;
		}catch(Exception ex){
			this.objDb.rollbackTransaction();
			throw new EcityException(ex);
		}
	}
	

	@Override
	public String getSpatialRelExp(int rel, Geometry geometry, double tolerance)
			throws EcityException {
		// The expression is compared to 1 because these methods return a bit. With geometry text
		// "polygon((...))" it reads
		// shape.STIntersects(geometry::STGeomFromText('polygon((...))',srid).MakeValid())=1.
		String strRel = "STIntersects";
		if(rel==2) strRel = "STContains";
		else if(rel==3) strRel = "STCrosses";
		else if(rel==4) strRel = "STOverlaps";
		else if(rel==5) strRel = "STTouches";
		else if(rel==6) strRel = "STWithin";
		String sqlGeometry = getSqlGeometry(geometry,tolerance);
		return this.getShapeField() + "." + strRel + "(" + sqlGeometry + ")=1";
	}

	@Override
	public String getSpatialRelExp(int rel,String sqlGeometry)throws EcityException {
		String strRel = "STIntersects";
		if(rel==2) strRel = "STContains";
		else if(rel==3) strRel = "STCrosses";
		else if(rel==4) strRel = "STOverlaps";
		else if(rel==5) strRel = "STTouches";
		else if(rel==6) strRel = "STWithin";
		return this.getShapeField() + "." + strRel + "(" + sqlGeometry + ")=1";
	}

	@Override
	public String getShapeAsText(String shapeField) {
		// A dimension of 3 uses AsTextZM so Z values are returned; any other dimension uses
		// STAsText.
		if(this.getDim()==3) //需要把Z值一并返回
			return shapeField + ".AsTextZM()";
		else
			return shapeField + ".STAsText()";
	}

	@Override
	public String getSqlGeometry(Geometry geometry,double tolerance) {
		String strGeoFromText = "geometry::STGeomFromText(" + this.getStringSqlGeometry(geometry,tolerance);
		String strFunc = strGeoFromText + "," + this.getSrid() + ")";
		// The search for "polygon" is case-sensitive, so only lowercase text gets MakeValid.
		if(strFunc.trim().indexOf("polygon")>=0) strFunc += ".MakeValid()";
		return strFunc;
	}

	@Override
	public Envelope getExtent() throws EcityException {
		// Point 1 of each envelope is taken as the minimum corner and point 3 as the maximum; min
		// and max over all rows give the layer box. The column read is named geom.
		String sqlstr = "SELECT min(((geom.STEnvelope()).STPointN(1)).STX) xmin,min(((geom.STEnvelope()).STPointN(1)).STY) ymin," +
				"max(((geom.STEnvelope()).STPointN(3)).STX) xmax,max(((geom.STEnvelope()).STPointN(3)).STY) ymax"+
				" FROM "+  this.layerName;
		DataTable dataTable = objDb.executeSql(sqlstr);
		double xmin = dataTable.getRows().get(0).getDouble("xmin");
		double ymin = dataTable.getRows().get(0).getDouble("ymin");
		double xmax = dataTable.getRows().get(0).getDouble("xmax");
		double ymax = dataTable.getRows().get(0).getDouble("ymax");
		
		Envelope envelope = new Envelope();
		envelope.xmax = xmax;
		envelope.xmin = xmin;
		envelope.ymin = ymin;
		envelope.ymax = ymax;
		envelope.spatialReference = new SpatialReference();
		envelope.spatialReference.wkid = this.getSrid();
		return envelope;
	}
	
	/**得到裁减几何的sql语句
	 * @param fieldName
	 * @param geometry
	 * @return
	 */
	public String getClipGeomField(String fieldName,Geometry geometry){
		// For example, "geom" gives "geom.STIntersection(geometry::STGeomFromText(...))".
		String  sqlGeometry = getSqlGeometry(geometry, 0); 
		String strFormat = "%s.STIntersection(%s)";
		return String.format(strFormat, fieldName, sqlGeometry);
	}

	/**
	 *得到过滤条件where部分
	 * @param filter 
	 * @return
	 */
	@Override
	public String getWhereByFilter(QueryFilter filter) throws EcityException {
		// The spatial expression comes first, joined to the attribute condition with and. A null
		// filter gives "", and a null where counts as empty.
		if(filter==null) return "";
		String where = filter.getWhere()==null?"":filter.getWhere();
		if(filter.getGeometry()!=null){
			String spatialRelExp = getSpatialRelExp(filter.getSpatialRel(), filter.getGeometry(), filter.getTolerance());
			if(where.length()==0) where = spatialRelExp;
			else where = spatialRelExp + " and " + where;
		}
		return where;
	}

	@Override
	public List<Feature> clip(QueryFilter filter,String ratioFields) throws EcityException {
		if(filter==null) filter = new QueryFilter();
		Geometry geometry = filter.getGeometry();
		// The geometry literal is written once into @g. Replacing it in the where text works only
		// where the spatial expression produced identical text, which holds when tolerance is 0.
		String dbSql = "DECLARE @g geometry;\n"; // 如  DECLARE @g geometry; Set @g = geometry::STGeomFromText('polygon((0 0,50 0,50 50,0 50,0 0))',0);
		String strSqlGeometry = getSqlGeometry(geometry,0);
		dbSql += "SET @g =" + strSqlGeometry + ";\n";
		String where = getWhereByFilter(filter);
		where = where.replace(strSqlGeometry,"@g");
		String shapeField = this.getShapeField().toLowerCase();
		// Every "shape." in the output fields becomes "shape.STIntersection(@g).", so shape
		// expressions return the clipped part.
		String fields = getOutFields(filter.getOutFields(),filter.isReturnGeometry()).replace(shapeField + ".", shapeField + ".STIntersection(@g).");//replace global
		// Type 3 adds source and clipped lengths and type 6 adds areas; ratio scaling reads these.
		if(this.getGeometryType()==3){ //线
			String strFmt = "%s.STLength() srclength,%s.STIntersection(@g).STLength() cliplength";
			String str = String.format(strFmt, shapeField,shapeField);
			fields+= "," + str;
		}else if(this.getGeometryType()==6){ //面
			String strFmt = "%s.STArea() srcarea,%s.STIntersection(@g).STArea() cliparea";
			String str = String.format(strFmt, shapeField,shapeField);
			fields+= "," + str;
		}
		String sql = dbSql + "select " + fields + " from " + this.layerName;
		if(geometry!=null){
			//add withIndex ,快速查找
			String indexName = this.objDb.getColumnIndexName(this.layerName, shapeField);
			if(indexName!=null && indexName.length()>0){
				String withIndexDes = this.objDb.getWithIndexDes(indexName);	
				sql += " " + withIndexDes;
			}
		}
		// getWhereByFilter returns no keyword, so "where" is added here.
		if(where.length()>0) sql += " where " + where;
		if(filter.getOrderField()!=null && !filter.getOrderField().isEmpty())
			sql += " order by " + filter.getOrderField(); // 如 ORDER BY Name ASC;
		DataTable dataTable;
		if(filter.getPagesize()>0 && filter.getPageno()>0)
			dataTable = objDb.executeSqlForPage(sql, filter.getPageno(), filter.getPagesize());
		else
			dataTable = objDb.executeSql(sql);
		List<Feature> features = getFeaturesByTable(dataTable,true);
		// Each listed field that exists is multiplied by clipped/source. For example, source
		// length 100, clipped length 25 and value 8 give 2. A source under 1e-7 is skipped to
		// avoid dividing by near zero.
		if(ratioFields!=null && !ratioFields.isEmpty()){
			String[] split = ratioFields.split(",");
			DataColumnCollection columns  = null;
			for(Feature feature : features){
				if(this.getGeometryType()==3 || this.getGeometryType()==6){ //线/面
					boolean isLine = this.getGeometryType()==3;
					double srclength = feature.getDoubleValue(isLine ? "srclength" : "srcarea");
					double cliplength = feature.getDoubleValue(isLine ? "cliplength" : "cliparea");
					columns = feature.getAttribute().getTable().getColumns();
					if(srclength<0.0000001) continue;
					for(String field : split)
						if(columns.contains(field))
							feature.setValue(field, feature.getDoubleValue(field)*cliplength/srclength);
				}
			}
			//删除2个字段："srclength","cliplength";
			if(columns!=null && this.getGeometryType()==3){ 
				// columns holds the collection from the last feature processed; the helper columns
				// are removed only when ratioFields was given.
				columns.remove("srclength");
				columns.remove("cliplength");
			}
			else if(columns!=null && this.getGeometryType()==6){
				columns.remove("srcarea");
				columns.remove("cliparea");
			}
		}
		return features;
	}


	@Override
	public IGeometryReader getGeometryReader()throws EcityException {
		// A single reader instance is created with the object and returned on every call.
		return this.geometryReader;
	}
	
}
