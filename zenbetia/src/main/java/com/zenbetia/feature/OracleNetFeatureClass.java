/*
 * Wraps one layer of a pipe network as an Oracle feature class, using a DbMetaNetFeature for its
 * field list, dno and network name. Writes stamp crttime/guid/dno or modtime where the feature
 * table has those columns, delegate to the parent class, then record a log entry coded 0 (add), 1
 * (delete), 2 (modify) or 3 (topology). For geo_type 4, reads that involve geometry join the
 * network's "_lin" table (t2) to this layer (t1) on t2.pipeid = t1.gid, prefix shared column names
 * with "t1.", and build each feature's polyline from its line rows. For other geo types, reads add
 * a "dno=" clause to the filter before delegating; in both cases the caller's QueryFilter is
 * changed in place.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.Record;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

/**
 * 管网图层
 */
public class OracleNetFeatureClass extends OracleFeatureClass {
	// 类型元数据信息
	private DbMetaNetFeature meta = null;
	/**
	 * The layer name passed to the parent comes from the metadata, and the log manager is looked
	 * up by the network name rather than by the layer name.
	 */
	public OracleNetFeatureClass(IWorkspace workspace, DbMetaNetFeature meta, IECityDb objDb)
			throws EcityException {
		super(workspace, meta.getLayername(), objDb);
		this.meta = meta;
		this.logManager = workspace.getLogManager(meta.getNetName());
	}

	/**
	 * 获取输出要素类的字段列表
	 * 
	 * @return Field[]
	 */
	@Override
	public List<DbMetaField> getFields() {
		// Fields come from the metadata object, not from the database table's own columns.
		return meta.getListField();
	}

	/**
	 * 获取要素类类型
	 */
	@Override 
	public String getFeatureClassType() throws EcityException  {
		return "EnumFeatureClassTypeNetGeom";
	}

	@Override
	public DbMetaNetFeature getMeta() throws EcityException {
		return meta;
	}

	/**
	 * Case-insensitive linear scan of the metadata fields; an empty list or a null name gives
	 * false, since equalsIgnoreCase(null) is false.
	 */
	@Override
	public boolean containsField(String fieldName) {
		List<DbMetaField> fields = this.getFields();
		for (int i = 0; i < fields.size(); i++) {
			DbMetaField field = fields.get(i);
			if (field.getName().equalsIgnoreCase(fieldName))
				return true;
		}
		return false;
	}

	/**
	 * Overwrites any caller-supplied crttime, guid and dno before the insert, so these columns
	 * always hold the server time as "yyyy-MM-dd HH:mm:ss", a fresh random UUID and the metadata
	 * dno.
	 */
	@Override
	public long append(Feature feature) throws EcityException {
		long oid = 0;
		String fieldName = "crttime";
		if (featureTable.getColumns().contains(fieldName)) {
			feature.setValue(fieldName, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		fieldName = "guid";
		if (featureTable.getColumns().contains(fieldName)) {
			feature.setValue(fieldName,UUID.randomUUID().toString());
		}
		fieldName = "dno";
		if (featureTable.getColumns().contains(fieldName)) {
			feature.setValue(fieldName, meta.getDno());
		}
		// For geo_type 4 the row goes through the workspace's table class of the same layer name;
		// only the attributes are copied into the record, so any geometry on the feature is not
		// written.
		if (this.getMeta().getGeo_type() == 4) {// 如果是属性表
			ITableClass tc = workspace.getTableClass(layerName);
			Record record = tc.createRecord();
			record.setAttribute(feature.getAttribute());
			oid = tc.append(record);
		} else {
			oid = super.append(feature);
		}
		// Logged after either path, with the OID returned by the insert.
		this.appendLog(0, "添加", meta.getDno(), oid);
		return oid;
	}

	/**
	 * modtime is set before super.update so it is written in the same update.
	 */
	@Override
	public void update(long oid, Feature feature) throws EcityException {
		String fieldName = "modtime";
		if (this.featureTable.getColumns().contains(fieldName)) {
			feature.setValue(fieldName, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		super.update(oid, feature);
		
		// One updated name of stnod or ednod (any case) is enough to log a single code-3 entry and
		// return; e.g. updateAtts ["diameter","EDNOD"] gives one topology entry and no code-2
		// entry.
		for (int i = 0; i < feature.updateAtts.size(); i++) {
			if (feature.updateAtts.get(i).equalsIgnoreCase("stnod")
					|| feature.updateAtts.get(i).equalsIgnoreCase("ednod")) {
				this.appendLog(3, "修改拓扑", meta.getDno(), oid);
				return;
			}
		}
		this.appendLog(2, "修改", meta.getDno(), oid);
	}

	/**
	 * Same stamping and topology check as update, but the plain log entry carries the
	 * attribute-update label.
	 */
	@Override
	public void updateAtt(long oid, Feature feature) throws EcityException {
		String fieldName = "modtime";
		if (this.featureTable.getColumns().contains(fieldName)) {
			feature.setValue(fieldName, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		super.updateAtt(oid, feature);
		
		for (int i = 0; i < feature.updateAtts.size(); i++) {
			if (feature.updateAtts.get(i).equalsIgnoreCase("stnod")
					|| feature.updateAtts.get(i).equalsIgnoreCase("ednod")) {
				this.appendLog(3, "修改拓扑", meta.getDno(), oid);
				return;
			}
		}
		this.appendLog(2, "修改属性", meta.getDno(), oid);
	}

	/**
	 * Geometry updates always log code 2; stnod/ednod are not checked here.
	 */
	@Override
	public void updateGeometry(long oid, Feature feature) throws EcityException {
		String fieldName = "modtime";
		if (this.featureTable.getColumns().contains(fieldName)) {
			feature.setValue(fieldName, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		super.updateGeometry(oid, feature);
		this.appendLog(2, "修改图形", meta.getDno(), oid);
	}
	
	/**
	 * The row is copied into layerName+"_del" before super.delete runs, because the copy selects
	 * from the live layer and would find nothing afterwards.
	 */
	@Override
	public void delete(long oid) throws EcityException {
		String tableName = layerName + "_del";
		String cols = "";
		// The copied column list is the set of columns that the _del table and the feature table
		// share, in _del order and compared case-sensitively; it is computed once per table name.
		if(deletedColumnsCache.containsKey(tableName)){
			cols = deletedColumnsCache.get(tableName);
		}else{
			// "2 < 1" is never true, so the query returns no rows and only supplies the _del
			// table's column names.
			DataTable tbColNames = objDb.executeSql("select * from " + tableName + " where 2 < 1");
			for(int i = 0; i < tbColNames.getColumns().size(); i++){
				String colName = tbColNames.getColumns().get(i).getColumnName();
				for(int j = 0; j < featureTable.getColumns().size(); j++){
					if(colName.equals(featureTable.getColumns().get(j).getColumnName())){
						// Example: _del columns (gid, dno, modtime, deltime) and feature columns
						// (gid, dno, modtime, name) give cols "gid,dno,modtime".
						if(cols.length() > 0)cols = cols + ",";
						cols = cols + colName;
						break;
					}
				}
			}
			deletedColumnsCache.put(tableName, cols);
		}
		// 先把要删除的记录复制到 _del 表
		String sql = "insert into " + tableName + " ("+cols+") select "+cols+" from " + layerName + " where " + this.getOIDField() + "=" + oid;
		objDb.executeSqlNoQuery(sql);
		String fieldName = "modtime";
		// indexOf is a substring test on the comma list, so any copied column whose name contains
		// "modtime" triggers this update of the _del rows with that OID.
		if (cols.indexOf(fieldName)>=0) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			sql = "update " + layerName + "_del set "+fieldName+"='"+time+"' where " + this.getOIDField() + "=" + oid;
			objDb.executeSqlNoQuery(sql);
		}
		super.delete(oid);
		
		this.appendLog(1, "删除", meta.getDno(), oid);
	}
	
	/**
	 * Static map from "_del" table name to its copied column list, shared by every instance; the
	 * code only adds entries, so column changes are not picked up while the class stays loaded.
	 */
	private static Hashtable<String,String> deletedColumnsCache = new Hashtable<String,String>();
	/**
	 * Turns the first select item into "distinct(t1.item)" and prefixes "t1." to names found in
	 * both this layer's and the line layer's field lists. The first item ends at the first space
	 * or comma (10000 means not found); e.g. "gid,name,geom" becomes " distinct(t1.gid),name,geom
	 * ", and if name is shared, ",name," becomes ",t1.name,".
	 */
	private String qualifySelectFields(String fields) throws EcityException{
		fields = fields.trim();
		int sidx1 = fields.indexOf(" ")<0?10000:fields.indexOf(" ");
		int sidx2 = fields.indexOf(",")<0?10000:fields.indexOf(",");
		if(sidx1 > sidx2){
			sidx1 = sidx2;
		}
		if(sidx1 == 10000){
			sidx1 = fields.length();
		}
		String split1 = fields.substring(0,sidx1);
		String split2 = sidx1<fields.length()?fields.substring(sidx1):"";
		split1 = "distinct(t1."+split1 + ")";
		// The added leading and trailing spaces let the first and last items match the patterns
		// below, which need whitespace or a comma on both sides.
		fields = " " + split1 + split2 + " ";
		
		List<DbMetaField> pointFields = this.getFields();// 本图层(t1)属性
		List<DbMetaField> lineFields = workspace.getFeatureClass(getMeta().getNetName()+"_lin").getFields();// 管线图层(t2)属性
		//TODO：属性相互覆盖的情形
		for (int i = 0; i < pointFields.size(); i++) {
			for (int j = 0; j < lineFields.size(); j++) {
				if (pointFields.get(i).getName().equalsIgnoreCase(lineFields.get(j).getName())) {
					String fieldName = pointFields.get(i).getName();
					fields = fields.replaceAll("(\\s)+"+fieldName+"(\\s)+"," t1."+fieldName+" ")
						.replaceAll(",(\\s)*"+fieldName+"(\\s)+",",t1."+fieldName+" ")
						.replaceAll(",(\\s)*"+fieldName+",",",t1."+fieldName+",")
						.replaceAll("(\\s)+"+fieldName+"(\\s)*,"," t1."+fieldName+",")
						.replaceAll(","+fieldName+"(\\s)*,",",t1."+fieldName+",");
					// Stops at the first matching line field, so each point field is rewritten
					// once.
					break;
				}
			}
		}
		return fields;
	}
	/**
	 * Prefixes "t1." to shared names that follow whitespace and precede whitespace or >, < or =,
	 * or that directly follow one of those operators. The added leading space lets a name at the
	 * very start match; e.g. "dno=5 and ..." becomes " t1.dno=5 and ...". Names already written as
	 * "t1.x" or "t2.x" are left alone, since a dot precedes them.
	 */
	private String qualifyWhereFields(String where) throws EcityException{
		where = " "+where;
		List<DbMetaField> pointFields = this.getFields();
		List<DbMetaField> lineFields = workspace.getFeatureClass(getMeta().getNetName()+"_lin").getFields();
		for (int i = 0; i < pointFields.size(); i++) {
			for (int j = 0; j < lineFields.size(); j++) {
				if (pointFields.get(i).getName().equalsIgnoreCase(lineFields.get(j).getName())) {
					String fieldName = pointFields.get(i).getName();
					where = where.replaceAll("(\\s)+"+fieldName+"(\\s)+"," t1."+fieldName+" ")
						.replaceAll("(\\s)+"+fieldName+"(\\s)*>"," t1."+fieldName+">")
						.replaceAll("(\\s)+"+fieldName+"(\\s)*<"," t1."+fieldName+"<")
						.replaceAll("(\\s)+"+fieldName+"(\\s)*="," t1."+fieldName+"=")
						.replaceAll("(\\s)*>"+fieldName+"(\\s)+"," >t1."+fieldName+" ")
						.replaceAll("(\\s)*<"+fieldName+"(\\s)+"," <t1."+fieldName+" ")
						.replaceAll("(\\s)*="+fieldName+"(\\s)+"," =t1."+fieldName+" ");
					break;
				}
			}
		}
		return where;
	}
	/**
	 * 根据数据表获取要素集合.当为管网点并且为图形查询的时候，获取的是连线
	 * 
	 * @param table
	 *            DataTable
	 * @param bGetGeometry
	 *            是否获取图形
	 * @return List<Feature>
	 */
	@Override
	public List<Feature> getFeaturesByTable(DataTable table, boolean bGetGeometry) throws EcityException {
		// Only geo_type 4 with geometry requested takes the custom path; every other case uses the
		// parent's mapping.
		if (!bGetGeometry || this.getMeta().getGeo_type() != 4) {
			return super.getFeaturesByTable(table, bGetGeometry);
		}
		String sourceTableName = this.meta.getNetName() + "_lin";
		// These are the line layer's output fields, used to query the line table for each feature.
		String featureFields = workspace.getFeatureClass(sourceTableName).getOutFields("gid", true);
		List<Feature> listFeature = new ArrayList<Feature>();
		for (int i = 0; i < table.getRows().size(); i++) {
			DataRow row = table.getRows().get(i);
			Feature feature = new Feature();
			feature.setFeatureClass(this);
			feature.setAttribute(row);
			if (bGetGeometry) {
				long oid = feature.getOID();
				// Each feature's geometry is built from all line rows whose pipeid equals its OID;
				// their paths are joined into one polyline, whose dim comes from the last row
				// read.
				String sql = "select " + featureFields + " from " + sourceTableName + " where pipeid=" + oid;
				Polyline p = new Polyline();
				DataTable tbShape = objDb.executeSql(sql);
				List paths = new ArrayList();
				for (int j = 0; j < tbShape.getRows().size(); j++) {
					Polyline temp = (Polyline) this.getGeometryBySqlGeometry(tbShape.getRows().get(j).getObject(this.getShapeField()));
					p.dim = temp.dim;
					paths.addAll(temp.getPaths());
				}
				// With no matching line rows the feature still gets a polyline, with an empty path
				// list and dim left unset.
				p.setPaths(paths);
				feature.setGeometry(p);
			}
			listFeature.add(feature);
		}
		return listFeature;
	}
	
	/**
	 * 获取图形空间参考维度
	 * 
	 * @return int
	 */
	@Override
	public int getDim() {
		// For geo_type 4 the dimension comes from the network's line layer; any exception is
		// swallowed and the parent's value is used.
		try {
			if(this.getMeta().getGeo_type() == 4){
				return this.workspace.getFeatureClass(this.getMeta().getNetName()+"_lin").getDim();
			}
		} catch (Exception ex) {
		}
		return super.getDim();
	}

	/**
	 * 获取图形的空间参考
	 * 
	 * @return int
	 */
	@Override
	public int getSrid() {
		// Same delegation to the line layer as getDim, with the same fallback on any exception.
		try {
			if(this.getMeta().getGeo_type() == 4){
				return this.workspace.getFeatureClass(this.getMeta().getNetName()+"_lin").getSrid();
			}
		} catch (Exception ex) {
		}
		return super.getSrid();
	}

	/**
	 * 获取几何图形类型
	 * 
	 * @return 几何类型
	 */
	@Override
	public int getGeometryType() {
		// For geo_type 4 the geometry type is the line layer's type, matching the polylines built
		// in getFeaturesByTable.
		try {
			if(this.getMeta().getGeo_type() == 4){
				return this.workspace.getFeatureClass(this.getMeta().getNetName()+"_lin").getGeometryType();
			}
		} catch (Exception ex) {
		}
		return super.getGeometryType();
	}
	
	/**
	 * 根据ＯＩＤ查询要素
	 * 
	 * @param oid
	 *            ＯＩＤ
	 * @param returnGeometry
	 *            是否返回几何图形
	 * @return 要素
	 */
	@Override
	public Feature getFeature(long oid, boolean returnGeometry) throws EcityException {
		// Only geo_type 4 with geometry requested uses the join; an OID with no matching line row
		// falls back to the parent without geometry.
		if(this.getMeta().getGeo_type() != 4 || !returnGeometry){
			return super.getFeature(oid, returnGeometry);
		}

		String fields = this.getOutFields("*", false);//指定输出字段；
		
		String pointTableName = this.getMeta().getNetName();
		String sql = "select " + qualifySelectFields(fields)
		+ " from "+pointTableName+"_lin t2," + this.layerName + " t1"	
		+ " where t2.pipeid = t1.gid and t1."+this.getOIDField()+"="+oid;
				
		DataTable table = this.objDb.executeSql(sql);
		if (table.getRows().size() == 0) {
			return super.getFeature(oid, false);
		}
		// Only the first row of the joined result becomes the feature, though its polyline still
		// gathers every line row for the OID.
		return this.getFeaturesByTable(table, returnGeometry).get(0);
	}
	
	/**
	 * 获取图形字段
	 * 
	 * @return 字段
	 */
	@Override
	public String getShapeField() throws EcityException {
		// For geo_type 4, getFeaturesByTable also uses this name to read the shape column from the
		// line-table rows.
		if(this.getMeta().getGeo_type() == 4){
			return "geom";
		}
		return super.getShapeField();
	}
	
	/**
	 * 查询要素. 要素过滤器对象
	 * 
	 * @param qf
	 *            过滤器
	 * @return 要素集合(List<Feature>)
	 */
	@Override
	public List<Feature> search(QueryFilter qf) throws EcityException {
		// A null filter becomes an empty one. For geo_type 4, the join is used only when the
		// filter has a geometry or asks for geometry.
		if(qf==null)qf = new QueryFilter();

		if(this.getMeta().getGeo_type() == 4){
			if (qf.getGeometry() == null && !qf.isReturnGeometry()) {
				return super.search(qf);
			}
					
			if(qf==null)qf = new QueryFilter();
			String where = qf.getWhere();
			if (where != null && where.length() > 0) {
				where = where + " and t2.pipeid = t1.gid";
			}else{
				where = "t2.pipeid = t1.gid";
			}
			// The join condition is written back into the caller's filter, so reusing that filter
			// keeps the clause.
			qf.setWhere(where);
			
			String whereSql = getWhereByFilter(qf);
			String fields = getOutFields(qf.getOutFields(), false);
			
			String pointTableName = this.getMeta().getNetName();
			String sql = "select " + qualifySelectFields(fields)
			+ " from "+pointTableName+"_lin t2," + this.layerName + " t1";
			// The where clause from getWhereByFilter already holds the join, and is then qualified
			// so shared names resolve to t1.
			if (whereSql.length() > 0) sql += " where " + qualifyWhereFields(whereSql);
			//排序
			if(qf.getOrderField() != null && !qf.getOrderField().isEmpty()){
				sql += " order by t1."+qf.getOrderField();
			}
			DataTable table = null;
			// Paging applies only when both page size and page number are positive; otherwise
			// every joined row is read.
			if (qf.getPagesize() > 0 && qf.getPageno() > 0) {
				table = this.objDb.executeSqlForPage(sql, qf.getPageno(), qf.getPagesize());
			} else {
				table = this.objDb.executeSql(sql);
			}
			return this.getFeaturesByTable(table, qf.isReturnGeometry());
		}else{			
			String where = qf.getWhere();
			if (where != null && where.length() > 0) {
				where = where + " and dno=" + meta.getDno();
			} else {
				where = "dno=" + meta.getDno();
			}
			// For other geo types, dno is appended so only rows of this layer's dno are returned.
			qf.setWhere(where);
			return super.search(qf);
		}
	}
	
	/**
	 * 查询要素集合
	 * 
	 * @param qf
	 *            过滤器
	 * @return 要素集合(FeatureCollection)
	 */
	@Override
	public FeatureCollection searchCollection(QueryFilter qf) throws EcityException {
		// Same branching and where-building as search, but with no paging; results come from the
		// ResultSet handed to FeatureCollection.
		if(qf==null)qf = new QueryFilter();
		
		if(this.getMeta().getGeo_type() == 4){
			if (qf.getGeometry() == null && !qf.isReturnGeometry()) {
				return super.searchCollection(qf);
			}
			if(qf==null)qf = new QueryFilter();
			String where = qf.getWhere();
			if (where != null && where.length() > 0) {
				where = where + " and t2.pipeid = t1.gid";
			}else{
				where = "t2.pipeid = t1.gid";
			}
			qf.setWhere(where);
			
			String whereSql = getWhereByFilter(qf);
			String fields = getOutFields(qf.getOutFields(), false);
			
			String pointTableName = this.getMeta().getNetName();
			String sql = "select " + qualifySelectFields(fields)
			+ " from "+pointTableName+"_lin t2," + this.layerName + " t1";
			if (whereSql.length() > 0) sql += " where " + qualifyWhereFields(whereSql);
			//排序
			if(qf.getOrderField() != null && !qf.getOrderField().isEmpty()){
				sql += " order by t1."+qf.getOrderField();
			}
			ResultSet rs = this.objDb.executeSqlRs(sql);
			return new FeatureCollection(this, this.objDb, rs);
		}else{			
			String where = qf.getWhere();
			if (where != null && where.length() > 0) {
				where = where + " and dno=" + meta.getDno();
			} else {
				where = "dno=" + meta.getDno();
			}
			qf.setWhere(where);
			return super.searchCollection(qf);
		}
	}
	
	/**
	 * 查询ＯＩＤ值集合
	 * 
	 * @param qf
	 *            过滤器
	 * @return ＯＩＤ值集合
	 */
	@Override
	public List<Integer> queryIds(QueryFilter qf) throws EcityException {
		// For geo_type 4 only a spatial filter triggers the join here; returnGeometry is not
		// checked.
		if(qf==null)qf = new QueryFilter();
		
		if(this.getMeta().getGeo_type() == 4){
			if (qf.getGeometry() == null) {
				return super.queryIds(qf);
			}
			if(qf==null)qf = new QueryFilter();
			String where = qf.getWhere();
			if (where != null && where.length() > 0) {
				where = where + " and t2.pipeid = t1.gid";
			}else{
				where = "t2.pipeid = t1.gid";
			}
			qf.setWhere(where);

			String fields = "t1."+this.getOIDField();
			String whereSql = getWhereByFilter(qf);
			List<Integer> idList = new ArrayList<Integer>();
			
			String pointTableName = this.getMeta().getNetName();
			String sql = "select " + fields
			+ " from "+pointTableName+"_lin t2," + this.layerName + " t1";
			if (whereSql.length() > 0) sql += " where " + qualifyWhereFields(whereSql);
			//排序
			if(qf.getOrderField() != null && !qf.getOrderField().isEmpty()){
				sql += " order by t1."+qf.getOrderField();
			}
			DataTable table = null;
			if (qf.getPagesize() > 0 && qf.getPageno() > 0) {
				table = this.objDb.executeSqlForPage(sql, qf.getPageno(), qf.getPagesize());
			} else {
				// Without paging, page 1 of 100000 rows is read, which caps the joined rows
				// scanned.
				table = this.objDb.executeSqlForPage(sql, 1, 100000);
			}
			// A point joined to several lines yields repeated OIDs; contains keeps the first of
			// each in order, e.g. rows 7,7,9 give [7,9].
			for (int i = 0; i < table.getRows().size(); i++) {
				if (!idList.contains(table.getRows().get(i).getInt(0)))
					idList.add(table.getRows().get(i).getInt(0));
			}
			return idList;
		}else{			
			String where = qf.getWhere();
			if (where != null && where.length() > 0) {
				where = where + " and dno=" + meta.getDno();
			} else {
				where = "dno=" + meta.getDno();
			}
			qf.setWhere(where);
			return super.queryIds(qf);
		}
	}
	
	/**
	 * 返回满足条件的要素个数
	 * 
	 * @param qf
	 *            QueryFilter 过滤器
	 */
	@Override
	public int getFeatureCount(QueryFilter qf) throws EcityException {
		// For geo_type 4 without a geometry, the parent counts as usual.
		if(qf==null)qf = new QueryFilter();
		
		if(this.getMeta().getGeo_type() == 4){
			if (qf.getGeometry() == null) {
				return super.getFeatureCount(qf);
			}
			
			if(qf==null)qf = new QueryFilter();
			String where = qf.getWhere();
			if (where != null && where.length() > 0) {
				where = where + " and t2.pipeid = t1.gid";
			}else{
				where = "t2.pipeid = t1.gid";
			}
			qf.setWhere(where);

			String whereSql = getWhereByFilter(qf);
	
			String pointTableName = this.getMeta().getNetName();
			// count(*) counts joined rows, so one point matched by three line rows adds 3.
			String sql = "select " + "count(*)"
			+ " from "+pointTableName+"_lin t2," + this.layerName + " t1";
			if (whereSql.length() > 0) sql += " where " + qualifyWhereFields(whereSql);
			
			DataTable table = this.objDb.executeSql(sql);
			return table.getRows().get(0).getInt(0);
		}else{			
			String where = qf.getWhere();
			if (where != null && where.length() > 0) {
				where = where + " and dno=" + meta.getDno();
			} else {
				where = "dno=" + meta.getDno();
			}
			qf.setWhere(where);
			return super.getFeatureCount(qf);
		}
	}
	
	/**
	 * 更新按过滤器查询到的部分记录的属性
	 * 
	 * @param names
	 *            属性字段
	 * @param values
	 *            属性值
	 * @param qf
	 *            过滤器
	 */
	@Override
	public void updatePartAttByFilter(List<String> names, List<Object> values, QueryFilter qf) throws EcityException {
		// For geo_type 4 no dno clause is added; both branches log code 2 with OID 0, since the
		// filter may match many records.
		if(qf==null)qf = new QueryFilter();

		if(this.getMeta().getGeo_type() == 4){
			super.updatePartAttByFilter(names, values, qf);
			this.appendLog(2, "修改属性", this.meta
					.getDno(), 0L);
			return;
		}
		
		String where = qf.getWhere();
		if (where != null && where.length() > 0) {
			where = where + " and dno=" + this.meta.getDno();
		} else {
			where = "dno=" + this.meta.getDno();
		}
		qf.setWhere(where);
		super.updatePartAttByFilter(names, values, qf);
		this.appendLog(2, "修改属性", this.meta
				.getDno(), 0L);
	}
}
