/*
 * Manages a network layer's features, adding write bookkeeping and, when the metadata's geo type
 * is 4, geometry taken from the companion "<netName>_lin" table. Writes stamp crttime, guid, dno
 * or modtime when the feature table has those columns. They then hand the work to the superclass,
 * or to a workspace table class for type-4 appends, and record a log entry with an operation code.
 * Deletes first copy the row into "<layer>_del", using a static cache of the shared column names.
 * Type-4 queries join the lin table as t2 to the layer as t1 on t2.pipeid = t1.gid and prefix
 * shared field names with t1, while other queries are limited by "dno=" plus the metadata's dno.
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
 * <pre>
 * 功能描述：带拓扑的网络图层的操作实现
 * 使用范例：
 * 在类内部被调用
 *
 * </pre>
 */
public class SqlNetFeatureClass extends SqlFeatureClass
{
	/**
	 * Network metadata that supplies the field list, dno, net name and the geo type that chooses
	 * between the two branches of most methods below.
	 */
	private DbMetaNetFeature meta = null;

	/**
	 * 构造函数
	 * 
	 * @param workspace 类所属工作空间对象 
	 * @param meta 类所对应的元数据对象
	 * @param objDb 类所使用的数据库对象
	 * @throws EcityException 可能抛出的异常
	 */
	public SqlNetFeatureClass(IWorkspace workspace, DbMetaNetFeature meta,
			IECityDb objDb) throws EcityException
	{
		super(workspace, meta.getLayername(), objDb);
		this.meta = meta; 
		// The log manager is keyed by the net name rather than the layer name, so every appendLog
		// call below writes to the network's log.
		logManager = workspace.getLogManager(meta.getNetName());
	}
	
	/**
	 * 获得要素类拥有的字段
	 */
	@Override
	public List<DbMetaField> getFields()
	{
		return meta.getListField();
	}

	/** 
	 * 获取要素类的类型
	 * 
	 * @return 要素类的类型
	 */
	@Override
	public String getFeatureClassType() throws EcityException
	{
		return "EnumFeatureClassTypeNetGeom";
	}
	
	/**
	 * 获取要素类对应的元数据信息
	 * 
	 * @return 元数据对象
	 */
	@Override
	public DbMetaNetFeature getMeta() throws EcityException
	{
		return meta;
	}
	
	/**
	 * 判断该要素类是否包含某个字段
	 * 
	 * @param sFieldName 字段名
	 * @return 是否包含该字段
	 */
	@Override
	public boolean containsField(String sFieldName)
	{
		List<DbMetaField> fields = getFields();
		for(int i = 0; i < fields.size(); i++)
		{
			// Matches names case-insensitively against the metadata field list, not against
			// featureTable's columns.
			if(fields.get(i).getName().equalsIgnoreCase(sFieldName))
				return true;
		}
		return false;
	}
	
	/**
	 * 在线路地图层中添加记录
	 * 
	 * @param feature 要存入的要素对象
	 * @return 返回添加成功的要素的OID
	 */
	@Override
	public long append(Feature feature) throws EcityException
	{
		String sField = "crttime";
		// Each stamp is set only when featureTable has a column of that exact name; otherwise the
		// feature is left as it is.
		if(featureTable.getColumns().contains(sField))
		{
			feature.setValue(sField, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}

		sField = "guid";
		if(featureTable.getColumns().contains(sField))
		{
			feature.setValue(sField, UUID.randomUUID().toString());
		}
		
		sField = "dno";
		if(featureTable.getColumns().contains(sField))
		{
			// Stamping dno from the metadata is what lets the non-type-4 searches below, which all
			// add "dno=" plus this value, find the new row again.
			feature.setValue(sField, meta.getDno());
		}
		
		long retOid = -1;
		// For type 4, geometry is read from the _lin table, so only the attribute values are
		// copied into a record and appended through the table class.
		if(getMeta().getGeo_type() == 4)
		{
			ITableClass tblOperator = workspace.getTableClass(layerName);
			Record record = tblOperator.createRecord();
			record.setAttribute(feature.getAttribute());
			retOid = tblOperator.append(record);
		}
		else
		{
			retOid = super.append(feature);
		}
		// Log codes used in this class are 0 add, 1 delete, 2 modify and 3 topology change; no
		// entry is written if the write above throws.
		appendLog(0, "添加", meta.getDno(), retOid);
		
		return retOid;
	}

	/**
	 * 在线路图层更新记录
	 *
	 * @param oid 要更新的对象的ID
	 * @param feature 要更新的对象
	 */
	@Override
	public void update(long oid, Feature feature) throws EcityException
	{
		String sField = "modtime";
		if(featureTable.getColumns().contains(sField))
		{
			feature.setValue(sField, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		
		// The log is written only after the superclass update succeeds.
		super.update(oid, feature);
		// If any updated attribute is stnod or ednod, exactly one code-3 entry is logged and the
		// method returns. For example, updateAtts ["name","ednod"] logs "修改拓扑" and not the plain
		// code-2 entry.
		for(int i = 0; i < feature.updateAtts.size(); i++)
		{
			if(feature.updateAtts.get(i).equalsIgnoreCase("stnod") || feature.updateAtts.get(i).equalsIgnoreCase("ednod"))
			{
				appendLog(3, "修改拓扑", meta.getDno(), oid);
				return;
			}
		}
		appendLog(2, "修改", meta.getDno(), oid);
	}

	/**
	 * 修改要素的属性信息
	 *
	 * @param oid 要更新的要素的ID
	 * @param feature 要更新的要素
	 */
	@Override
	public void updateAtt(long oid, Feature feature) throws EcityException
	{
		String sField = "modtime";
		if(featureTable.getColumns().contains(sField))
		{
			feature.setValue(sField, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		
		super.updateAtt(oid, feature);
		for(int i = 0; i < feature.updateAtts.size(); i++)
		{
			if(feature.updateAtts.get(i).equalsIgnoreCase("stnod") || feature.updateAtts.get(i).equalsIgnoreCase("ednod"))
			{
				appendLog(3, "修改拓扑", meta.getDno(), oid);
				return;
			}
		}
		appendLog(2, "修改属性", meta.getDno(), oid);
	}

	/**
	 * 修改要素的图形信息
	 *
	 * @param oid 要更新的要素的ID
	 * @param feature 要更新的要素
	 */
	@Override
	public void updateGeometry(long oid, Feature feature) throws EcityException
	{
		String sField = "modtime";
		if(featureTable.getColumns().contains(sField))
		{
			feature.setValue(sField, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		
		super.updateGeometry(oid, feature);
		// Geometry edits always log code 2, with no topology check.
		appendLog(2, "修改图形", meta.getDno(), oid);
	}

	/**
	 * 根据OBJECTID删除要素
	 * 
	 * @param oid 待删除要素对象的ID
	 */
	@Override
	public void delete(long oid) throws EcityException
	{
		// The archive table is the layer name plus "_del", e.g. layer "pipe" archives into
		// "pipe_del".
		String deleteTableName = layerName + "_del";
		String deleteColumns = "";
		// The column list is computed once per archive table name and reused by every instance,
		// because the cache is static, so schema changes after the first delete are not seen.
		if(deleteColumnCache.containsKey(deleteTableName))
		{
			deleteColumns = deleteColumnCache.get(deleteTableName);
		}
		else
		{
			//先读取一条只有架构跟删除表一致的空记录
			String sql = "select * from " + deleteTableName + " where 2 < 1";
			// The condition is never true, so the query returns no rows but still carries the
			// archive table's column schema.
			DataTable tblDel = objDb.executeSql(sql);
			
			//读取删除表跟要素表相同字段
			for(int i = 0; i < tblDel.getColumns().size(); i++)
			{
				String sField = tblDel.getColumns().get(i).getColumnName();
				
				// Keeps columns that exist in both tables, in archive-table order and with a
				// case-sensitive match. For example, _del(gid,name,modtime) and
				// layer(gid,name,geom) give "gid,name".
				for(int j = 0; j < featureTable.getColumns().size(); j++)
				{
					if(sField.equals(featureTable.getColumns().get(j).getColumnName()))
					{
						if(deleteColumns.length() > 0)
							deleteColumns += ",";
						deleteColumns += sField;
						break;
					}
				}
			}
			
			//将结果存下来以备下次使用
			deleteColumnCache.put(deleteTableName, deleteColumns);
		}

		//将当前空间表中的oid记录复制到删除表
		String sqlDel = "insert into " + deleteTableName + " (" + deleteColumns + ") select " + deleteColumns
				+ " from " + layerName + " where " + getOIDField() + "=" + oid;
		// The copy must run before super.delete below while the source row still exists; an empty
		// column list would produce invalid SQL here.
		objDb.executeSqlNoQuery(sqlDel);
		
		//删除表含有modtime字段时，再用一条更新语句更新modtime
		String sField = "modtime";
		// The check searches for the text modtime in the comma-joined column list.
		if(deleteColumns.indexOf(sField) >= 0)
		{
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			sqlDel = "update " + layerName + "_del set " + sField + "='" + time + "' where " + getOIDField() + "=" + oid;
			objDb.executeSqlNoQuery(sqlDel);
		}

		//最后再删除空间表的原记录
		super.delete(oid);
		
		appendLog(1, "删除", meta.getDno(), oid);
	}

	/**
	 * Shared by all instances; Hashtable synchronizes each get and put, but two threads may still
	 * both compute the same entry.
	 */
	private static Hashtable<String, String> deleteColumnCache = new Hashtable<String, String>();

	//为outfields属性中与_lin表同名的字段添加t1表前缀，第一个字段加distinct
	private String qualifyOutFields(String outfields) throws EcityException
	{
		outfields = outfields.trim();
		// The first field ends at the first space or comma, and 10000 marks "not found". For
		// example, "gid, name" has its comma at 3 and a space at 4, giving nIndex 3 and
		// "distinct(t1.gid), name"; a plain "gid" finds neither, so the whole string is used,
		// giving "distinct(t1.gid)".
		int nIndexA = outfields.indexOf(" ") < 0 ? 10000 : outfields.indexOf(" ");
		int nIndexB = outfields.indexOf(",") < 0 ? 10000 : outfields.indexOf(",");
		int nIndex = nIndexA > nIndexB ? nIndexB : nIndexA;
		if (nIndex == 10000)
			nIndex = outfields.length();
		String sField = "distinct(t1." + outfields.substring(0, nIndex) + ")";
		if (nIndex < outfields.length())
			sField += outfields.substring(nIndex);

		// Padding with spaces lets the whitespace-bounded patterns below match a name at the very
		// start or end.
		outfields = " " + sField + " ";
		List<DbMetaField> fields = getFields();
		// Only names that also exist in the lin table are prefixed, since both tables appear in
		// the join and such a name would otherwise be ambiguous.
		List<DbMetaField> linFields = workspace.getFeatureClass(getMeta().getNetName() + "_lin").getFields();
		for (int i = 0; i < fields.size(); i++)
		{
			for (int j = 0; j < linFields.size(); j++)
			{
				if (fields.get(i).getName().equalsIgnoreCase(linFields.get(j).getName()))
				{
					String sName = fields.get(i).getName();
					// The five patterns cover a name between spaces, after a comma, between
					// commas, before a comma, and between commas after a space. For example, "
					// distinct(t1.gid), name " becomes " distinct(t1.gid),t1.name ". The name is
					// used as a regex pattern as it stands.
					outfields = outfields.replaceAll("(\\s)+" + sName + "(\\s)+", " t1." + sName + " ");
					outfields = outfields.replaceAll(",(\\s)*" + sName + "(\\s)+", ",t1." + sName + " ");
					outfields = outfields.replaceAll(",(\\s)*" + sName + ",", ",t1." + sName + ",");
					outfields = outfields.replaceAll("(\\s)+" + sName + "(\\s)*,", " t1." + sName + ",");
					outfields = outfields.replaceAll("," + sName + "(\\s)*,", ",t1." + sName + ",");
					break;
				}
			}
		}

		return outfields;
	}

	//为数据查询的where条件中与_lin表同名的字段添加t1表前缀
	private String qualifyWhereClause(String whereClause) throws EcityException
	{
		// The leading space lets a name at the start of the condition match the patterns that need
		// whitespace before it.
		whereClause = " " + whereClause;
		List<DbMetaField> fields = getFields();
		List<DbMetaField> linFields = workspace.getFeatureClass(getMeta().getNetName() + "_lin").getFields();
		for (int i = 0; i < fields.size(); i++)
		{
			for (int j = 0; j < linFields.size(); j++)
			{
				if (fields.get(i).getName().equalsIgnoreCase(linFields.get(j).getName()))
				{
					String sName = fields.get(i).getName();
					// Covers a name between spaces or on either side of >, < or =. For example, "
					// gid=5 and name='a'" becomes " t1.gid=5 and t1.name='a'" when both names are
					// shared.
					whereClause = whereClause.replaceAll("(\\s)+" + sName + "(\\s)+", " t1." + sName + " ");
					whereClause = whereClause.replaceAll("(\\s)+" + sName + "(\\s)*>", " t1." + sName + ">");
					whereClause = whereClause.replaceAll("(\\s)+" + sName + "(\\s)*<", " t1." + sName + "<");
					whereClause = whereClause.replaceAll("(\\s)+" + sName + "(\\s)*=", " t1." + sName + "=");
					whereClause = whereClause.replaceAll("(\\s)*>" + sName + "(\\s)+", " >t1." + sName + " ");
					whereClause = whereClause.replaceAll("(\\s)*<" + sName + "(\\s)+", " <t1." + sName + " ");
					whereClause = whereClause.replaceAll("(\\s)*=" + sName + "(\\s)+", " =t1." + sName + " ");
					break;
				}
			}
		}
		return whereClause;
	}
	
	/**
	 * 根据DataTable获得要素集合
	 * 
	 * @param tbl DataTable对象
	 * @param bReturnGeometry 是否返回几何图形
	 * @return 返回要素的集合
	 */
	@Override
	public List<Feature> getFeaturesByTable(DataTable tbl, boolean bReturnGeometry) throws EcityException
	{
		if (bReturnGeometry && getMeta().getGeo_type() == 4)
		{
			String geopipe_lin = meta.getNetName() + "_lin";
			// Field list used to read each feature's rows from the lin table.
			String outFields = this.workspace.getFeatureClass(geopipe_lin).getOutFields("gid", true);

			List<Feature> features = new ArrayList<Feature>();
			for (int i = 0; i < tbl.getRows().size(); i++)
			{
				DataRow row = tbl.getRows().get(i);
				Feature feature = new Feature();
				feature.setFeatureClass(this);
				feature.setAttribute(row);
				if (bReturnGeometry)
				{
					long oid = feature.getOID();
					// Each feature costs one extra query; every lin row with pipeid equal to the
					// feature's OID adds its paths to one Polyline. For example, OID 7 with two
					// single-path rows yields a two-path polyline. With no matching rows, the
					// paths list is empty.
					String sql = "select " + outFields + " from " + geopipe_lin + " where pipeid=" + oid;
					Polyline geom = new Polyline();
					DataTable geopipeTbl = objDb.executeSql(sql);
					List paths = new ArrayList<>();
					for (int j = 0; j < geopipeTbl.getRows().size(); j++)
					{
						// getShapeField returns "geom" here because this branch runs only for type
						// 4; dim is taken from the last row read.
						Polyline geom2 = (Polyline) getGeometryBySqlGeometry(geopipeTbl.getRows().get(j).getString(getShapeField()));
						geom.dim = geom2.dim;
						paths.addAll(geom2.getPaths());
					}
					geom.setPaths(paths);
					feature.setGeometry(geom);
				}
				features.add(feature);
			}
			return features;
		}
		else
			return super.getFeaturesByTable(tbl, bReturnGeometry);
	}
	
	/**
	 * 获得要素坐标的维数（二维还是三维）
	 * 
	 * @return 要素坐标的维数（二维还是三维）
	 */
	@Override
	public int getDim()
	{
		try
		{
			// For type 4 the value comes from the lin feature class; any exception there is
			// swallowed and the superclass value is returned instead.
			if(getMeta().getGeo_type() == 4)
			{
				return workspace.getFeatureClass(getMeta().getNetName() + "_lin").getDim();
			}
		}
		catch(Exception ex){}
		return super.getDim();
	}

	/**
	 * 获得要素地图坐标系统
	 * 
	 * @return 地图坐标系统编号
	 */
	@Override
	public int getSrid()
	{
		try
		{
			if(getMeta().getGeo_type() == 4)
			{
				return workspace.getFeatureClass(getMeta().getNetName() + "_lin").getSrid();
			}
		}
		catch(Exception ex){}
		return super.getSrid();
	}

	/**
	 * 获得要素类的几何类型
	 * 
	 * @return 几何类型编号
	 */
	@Override
	public int getGeometryType()
	{
		try
		{
			if(getMeta().getGeo_type() == 4)
			{
				return workspace.getFeatureClass(getMeta().getNetName() + "_lin").getGeometryType();
			}
		}
		catch(Exception ex){}
		return super.getGeometryType();
	}
	
	/**
	 * 根据OBJECTID获得要素
	 * 
	 * @param oid 要查询的要素的OBJECTID
	 * @param bReturnGeometry 是否返回几何图形
	 * @return 查询到的要素对象
	 * @throws EcityException 可能抛出的异常
	 */
	@Override
	public Feature getFeature(long oid, boolean bReturnGeometry) throws EcityException
	{
		if (getMeta().getGeo_type() == 4 && bReturnGeometry)
		{

			String sLayerName = this.layerName;
			String where = this.getOIDField() + "=" + oid;

			String outFields = this.getOutFields("*", false);
			String geopipe_name = this.getMeta().getNetName();
			// Joins the layer to its lin rows and selects the feature by "t1.<oidField>=<oid>".
			String sql = "select " + this.qualifyOutFields(outFields) + " from " + geopipe_name + "_lin t2," + sLayerName + " t1 where t2.pipeid = t1.gid and t1." + where;

			DataTable tbl = this.objDb.executeSql(sql);
			// With no joined lin rows, the feature is still returned, read without geometry
			// through the superclass.
			if (tbl.getRows().size() == 0)
				return super.getFeature(oid, false);

			List<Feature> features = this.getFeaturesByTable(tbl, bReturnGeometry);

			return features.get(0);
		}
		else
			return super.getFeature(oid, bReturnGeometry);
	}
	
	/**
	 * 获取图形字段的名称
	 * 
	 * @return 图形字段的名称
	 */
	@Override
	public String getShapeField() throws EcityException
	{
		if(getMeta().getGeo_type() == 4)
			return "geom";
		return super.getShapeField();
	}
	
	/**
	 * 基于QueryFilter条件的查询方法，返回所有查询到的要素集合
	 * 
	 * @param filter 过滤条件
	 * @return 查询到的要素对象集合
	 */
	@Override
	public List<Feature> search(QueryFilter filter) throws EcityException
	{
		QueryFilter filter2 = filter;
		if (filter2 == null)
			filter2 = new QueryFilter();
		
		if (getMeta().getGeo_type() == 4)
		{
			// Without a spatial filter or geometry to return, no join is needed, so the plain
			// layer query is used.
			if(filter2.getGeometry() == null && !filter2.isReturnGeometry())
				return super.search(filter2);
			String sOldWhere = filter2.getWhere();
			
			QueryFilter filterTemp = filter2;
			
			if (filterTemp == null)
				filterTemp = new QueryFilter();
			// The caller's filter is changed in place to add the join condition; its original
			// where is put back before returning.
			String sWhere = filterTemp.getWhere();
			if (sWhere != null && sWhere.length() > 0)
				sWhere = sWhere + " and t2.pipeid = t1.gid";
			else
				sWhere = "t2.pipeid = t1.gid";
			filterTemp.setWhere(sWhere);

			// The filter, now holding the join condition, is turned into a where string and then
			// qualified with t1 prefixes.
			String where = this.getWhereByFilter(filterTemp);
			
			String outFields = this.getOutFields(filterTemp.getOutFields(), false);
			String geopipe_name = this.getMeta().getNetName();
			
			String sql = "select " + this.qualifyOutFields(outFields) + " from " + geopipe_name + "_lin t2," + this.layerName + " t1";
			if(where.length() > 0)
				sql += " where " + this.qualifyWhereClause(where);
			
			//如果增加了排序
			if (filterTemp.getOrderField() != null && !filterTemp.getOrderField().isEmpty())
			{
				// The order field gets a t1 prefix, so it must name a column of the layer table.
				sql += " order by t1." + filterTemp.getOrderField();
			}
			
			DataTable tbl = null;			
			// Paging applies only when both page size and page number are positive.
			if(filterTemp.getPagesize() > 0 && filterTemp.getPageno() > 0)
			{
				tbl = this.objDb.executeSqlForPage(sql, filterTemp.getPageno(), filterTemp.getPagesize());
			}
			else
			{
				tbl = this.objDb.executeSql(sql);
			}
			
			filterTemp.setWhere(sOldWhere);
			return this.getFeaturesByTable(tbl, filterTemp.isReturnGeometry());
		}
		else
		{
			// The caller's filter is changed in place, e.g. where "a=1" with dno 5 becomes "a=1
			// and dno=5".
			String sWhere = filter2.getWhere();
			if(sWhere != null && sWhere.length() > 0)
				sWhere = sWhere + " and dno=" + meta.getDno();
			else
				sWhere = "dno=" + meta.getDno();
			filter2.setWhere(sWhere);
			
			return super.search(filter2);
		}
	}
	
	/**
	 * 基于QueryFilter条件的查询方法，返回查询到的要素集合对象
	 * 
	 * @param filter 过滤条件
	 * @return 返回数据要素集合对象（FeatureCollection）
	 */
	@Override
	public FeatureCollection searchCollection(QueryFilter filter) throws EcityException
	{
		QueryFilter filter2 = filter;
		if (filter2 == null)
			filter2 = new QueryFilter();

		if (getMeta().getGeo_type() == 4)
		{
			if(filter2.getGeometry() == null && !filter2.isReturnGeometry())
				return super.searchCollection(filter2);
			
			QueryFilter filterTemp = filter2;
			
			if (filterTemp == null)
				filterTemp = new QueryFilter();
			String sWhere = filterTemp.getWhere();
			// As in search, the join condition is appended to the caller's filter, but here it is
			// not removed afterwards.
			if (sWhere != null && sWhere.length() > 0)
				sWhere = sWhere + " and t2.pipeid = t1.gid";
			else
				sWhere = "t2.pipeid = t1.gid";
			filterTemp.setWhere(sWhere);

			String where = this.getWhereByFilter(filterTemp);
			
			String outFields = this.getOutFields(filterTemp.getOutFields(), false);
			String geopipe_name = this.getMeta().getNetName();
			
			String sql = "select " + this.qualifyOutFields(outFields) + " from " + geopipe_name + "_lin t2," + this.layerName + " t1";
			if(where.length() > 0)
				sql += " where " + this.qualifyWhereClause(where);
			
			//如果增加了排序
			if (filterTemp.getOrderField() != null && !filterTemp.getOrderField().isEmpty())
			{
				sql += " order by t1." + filterTemp.getOrderField();
			}
						
			// Paging fields are not applied; the collection reads from the open ResultSet.
			ResultSet rs = this.objDb.executeSqlRs(sql);
			return new FeatureCollection(this, this.objDb, rs);
		}
		else
		{
			String sWhere = filter2.getWhere();
			if(sWhere != null && sWhere.length() > 0)
				sWhere = sWhere + " and dno=" + meta.getDno();
			else
				sWhere = "dno=" + meta.getDno();
			filter2.setWhere(sWhere);
			
			return super.searchCollection(filter2);
		}
	}

	/**
	 * 根据过滤条件返回搜索到的要素的ID列表
	 * 
	 * @param filter 限制条件类
	 * @return 返回要素ID列表
	 */
	@Override
	public List<Integer> queryIds(QueryFilter filter) throws EcityException
	{
		QueryFilter filter2 = filter;
		if (filter2 == null)
			filter2 = new QueryFilter();
		
		if (getMeta().getGeo_type() == 4)
		{
			// Only a spatial filter triggers the join; the geometry-return flag is ignored for
			// IDs.
			if(filter2.getGeometry() == null)
				return super.queryIds(filter2);
			
			QueryFilter filterTemp = filter2;
			
			if (filterTemp == null)
				filterTemp = new QueryFilter();
			String sWhere = filterTemp.getWhere();
			if (sWhere != null && sWhere.length() > 0)
				sWhere = sWhere + " and t2.pipeid = t1.gid";
			else
				sWhere = "t2.pipeid = t1.gid";
			filterTemp.setWhere(sWhere);

			String outFields = "t1." + this.getOIDField();
			String where = this.getWhereByFilter(filterTemp);
			List<Integer> result = new ArrayList<Integer>();
			String geopipe_name = this.getMeta().getNetName();
			
			String sql = "select " + outFields + " from " + geopipe_name + "_lin t2," + this.layerName + " t1";
			if(where.length() > 0)
				sql += " where " + this.qualifyWhereClause(where);
			
			//如果增加了排序
			if (filterTemp.getOrderField() != null && !filterTemp.getOrderField().isEmpty())
			{
				sql += " order by t1." + filterTemp.getOrderField();
			}
						
			DataTable tbl;
			if (filterTemp.getPagesize() > 0 && filterTemp.getPageno() > 0)
			{
				tbl = this.objDb.executeSqlForPage(sql, filterTemp.getPageno(), filterTemp.getPagesize());
			}
			else
			{
				// Without paging, at most 100000 IDs come back (page 1 of size 100000).
				tbl = this.objDb.executeSqlForPage(sql, 1, 100000);
			}
			
			for (int i = 0; i < tbl.getRows().size(); i++)
			{
				int nOid = tbl.getRows().get(i).getInt(0);
				// The join yields one row per lin row, so an OID repeats for every one of its lin
				// rows; duplicates are dropped, keeping first-seen order.
				if (!result.contains(nOid))
					result.add(nOid);
			}
			return result;
		}
		else
		{
			String sWhere = filter2.getWhere();
			if(sWhere != null && sWhere.length() > 0)
				sWhere = sWhere + " and dno=" + meta.getDno();
			else
				sWhere = "dno=" + meta.getDno();
			filter2.setWhere(sWhere);
			
			return super.queryIds(filter2);
		}
	}
	
	/**
	 * 获得符合条件的要素个数
	 *
	 * @param filter 过滤条件
	 * @return 符合条件的要素个数
	 */
	@Override
	public int getFeatureCount(QueryFilter filter) throws EcityException
	{
		QueryFilter filter2 = filter;
		if (filter2 == null)
			filter2 = new QueryFilter();
		
		if (getMeta().getGeo_type() == 4)
		{
			if(filter2.getGeometry() == null)
				return super.getFeatureCount(filter2);
			
			QueryFilter filterTemp = filter2;

			//将两表的关联条件与以前Where-Clause相结合
			if (filterTemp == null)
				filterTemp = new QueryFilter();
			String sWhere = filterTemp.getWhere();
			if (sWhere != null && sWhere.length() > 0)
				sWhere = sWhere + " and t2.pipeid = t1.gid";
			else
				sWhere = "t2.pipeid = t1.gid";
			filterTemp.setWhere(sWhere);

			String where = this.getWhereByFilter(filterTemp);
			
			String geopipe_name = this.getMeta().getNetName();
			
			// count(*) counts the rows of the join, one per matching lin row, not distinct
			// features.
			String sql = "select count(*) from " + geopipe_name + "_lin t2," + this.layerName + " t1";
			if(where.length() > 0)
				sql += " where " + this.qualifyWhereClause(where);

			DataTable tbl = this.objDb.executeSql(sql);
			return tbl.getRows().get(0).getInt(0);
		}
		else
		{
			String sWhere = filter2.getWhere();
			if(sWhere != null && sWhere.length() > 0)
				sWhere = sWhere + " and dno=" + meta.getDno();
			else
				sWhere = "dno=" + meta.getDno();
			filter2.setWhere(sWhere);
			
			return super.getFeatureCount(filter2);
		}
	}
	
	/**
	 * 更新符合过滤条件的记录的部分字段信息
	 * @param sFields 待更新字段名
	 * @param values 待更新的字段名对应的值
	 * @param filter 过滤条件
	 */
	@Override
	public void updatePartAttByFilter(List<String> sFields, List<Object> values, QueryFilter filter) throws EcityException
	{
		QueryFilter filter2 = filter;
		if (filter2 == null)
			filter2 = new QueryFilter();
		
		if (getMeta().getGeo_type() == 4)
		{
			// For type 4 the filter is passed on without a dno condition. Both branches log with
			// OID 0, since many rows may be changed.
			super.updatePartAttByFilter(sFields, values, filter2);
			appendLog(2, "修改属性", meta.getDno(), 0L);
			return;
		}
		
		String sWhere = filter2.getWhere();
		if(sWhere != null && sWhere.length() > 0)
			sWhere = sWhere + " and dno=" + meta.getDno();
		else
			sWhere = "dno=" + meta.getDno();
		filter2.setWhere(sWhere);
		
		super.updatePartAttByFilter(sFields, values, filter2);
		appendLog(2, "修改属性", meta.getDno(), 0L);
	}
}
