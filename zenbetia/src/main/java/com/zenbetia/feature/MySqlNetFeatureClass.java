/*
 * Gives a pipe network layer the behaviour of its MySQL feature-class parent, with the path chosen
 * by the metadata's geo_type. For geo_type 4, records are written through the plain table class.
 * Their geometry is read from the companion "<netName>_lin" feature class, joined on t2.pipeid =
 * t1.gid, with shared column names prefixed by t1. so the join is not ambiguous. Dim, srid and
 * geometry type also come from that class. For other geo_types, reads and bulk updates are
 * narrowed by appending dno=<meta dno> to the filter. Writes stamp the time, guid and dno columns
 * when the table has them and then call appendLog with the layer's dno and oid; delete first
 * copies the row into "<layer>_del".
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

public class MySqlNetFeatureClass  extends MySqlFeatureClass
{
	private DbMetaNetFeature meta=null;
	public MySqlNetFeatureClass(IWorkspace workspace,DbMetaNetFeature meta,IECityDb db) throws EcityException
	{
		super(workspace, meta.getLayername(), db);
		this.meta=meta;
		// The log manager is looked up by the network name, not by the layer name passed to the
		// parent.
		this.logManager=workspace.getLogManager(meta.getNetName());
	}
	@Override
	public List<DbMetaField> getFields()
	{
		return meta.getListField();
	}
	@Override
	public String getFeatureClassType() throws EcityException
	{
		return "EnumFeatureClassTypeNetGeom";
	}

	@Override
	public DbMetaNetFeature getMeta() throws EcityException
	{
		return meta;
	}
	/**
	 * Matches case-insensitively against the metadata field list rather than the database table's
	 * columns; a null name never matches because equalsIgnoreCase(null) is false.
	 */
	@Override
	public boolean containsField(String fieldName)
	{
		List<DbMetaField> fields=getFields();
		for(int i=0;i<fields.size();i++)
		{
			if(fields.get(i).getName().equalsIgnoreCase(fieldName))
				return true;
		}
		return false;
	}
	/**
	 * Sets the creation time as yyyy-MM-dd HH:mm:ss text, a fresh random UUID and the layer's dno
	 * on the feature, each only when featureTable's columns contain that name; the variable
	 * modtime is reused as each column name in turn.
	 */
	@Override
	public long append(Feature feature) throws  EcityException
	{	
		String modtime="crttime";
		if(featureTable.getColumns().contains(modtime))
		{
			feature.setValue(modtime,(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
		}
		modtime="guid";
		if(featureTable.getColumns().contains(modtime))
		{
			feature.setValue(modtime,UUID.randomUUID().toString());
		}
		modtime="dno";
		if(featureTable.getColumns().contains(modtime))
		{
			feature.setValue(modtime,meta.getDno());
		}
		long oid;
		// For geo_type 4 the record is written with attributes only, through the workspace table
		// class, so no geometry is stored; other types go through the parent's feature insert.
		if(getMeta().getGeo_type()==4)//非要素网络
		{
			ITableClass tbl= workspace.getTableClass(layerName);
			Record record=tbl.createRecord();
			record.setAttribute(feature.getAttribute());
			oid=tbl.append(record);
		}
		else
		{
			 oid=super.append(feature);	
		}
		
		// The log entry is written only after the insert has returned an oid, so an insert that
		// throws leaves no log entry.
		appendLog(0,"添加",meta.getDno(), oid);
		return oid;
	}
	/**
	 * Sets modtime, then saves through the parent. If any name in feature.updateAtts is stnod or
	 * ednod (any case), a code 3 topology entry is logged and the method returns; otherwise a code
	 * 2 entry is logged. Example: updateAtts [name, EDNOD] logs code 3 only.
	 */
	@Override
	public void update(long oid, Feature feature) throws  EcityException
	{
		String modtime="modtime";
		if(featureTable.getColumns().contains(modtime))
		{
			feature.setValue(modtime,(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
		}
		super.update(oid, feature);
		for(int i=0;i<feature.updateAtts.size();i++)
		{
			if(feature.updateAtts.get(i).equalsIgnoreCase("stnod") || feature.updateAtts.get(i).equalsIgnoreCase("ednod"))
			{
				appendLog(3,"修改拓扑",meta.getDno(), oid);
				return;
			}
		}
		appendLog(2,"修改",meta.getDno(), oid);
		
	}
	/**
	 * Uses the same logging rule as update, but the parent saves attributes only.
	 */
	@Override
	public void updateAtt(long oid, Feature feature) throws  EcityException
	{
		String modtime="modtime";
		if(featureTable.getColumns().contains(modtime))
		{
			feature.setValue(modtime,(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
		}
		super.updateAtt(oid, feature);
	
		for(int i=0;i<feature.updateAtts.size();i++)
		{
			if(feature.updateAtts.get(i).equalsIgnoreCase("stnod") || feature.updateAtts.get(i).equalsIgnoreCase("ednod"))
			{
				appendLog(3,"修改拓扑",meta.getDno(), oid);
				return;
			}
		}
		appendLog(2,"修改属性",meta.getDno(), oid);
		
	}
	/**
	 * Geometry changes log code 2 whatever updateAtts holds.
	 */
	@Override
	public void updateGeometry(long oid, Feature feature) throws  EcityException
	{
		String modtime="modtime";
		if(featureTable.getColumns().contains(modtime))
		{
			feature.setValue(modtime,(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
		}
		super.updateGeometry(oid, feature);
		appendLog(2,"修改图形",meta.getDno(), oid);
		
	}
	/**
	 * Archives the row before removing it. The column list is the intersection of the
	 * "<layer>_del" columns and the featureTable columns, with exact, case-sensitive names in the
	 * _del table's order. It is cached per _del table name, so the metadata query runs once per
	 * process.
	 */
	@Override
	public void delete(long oid) throws  EcityException
	{
		//添加回收站
		String delLayerName=layerName+"_del";
		String flds="";//回收站为准
		if(deleteColumnCache.containsKey(delLayerName))
		{
			flds=deleteColumnCache.get(delLayerName);
		}
		else
		{
			// The always-false condition returns no rows, only the column metadata of the _del
			// table.
			DataTable tblDel=objDb.executeSql("select * from "+delLayerName+" where 2 < 1");
			for(int i=0;i<tblDel.getColumns().size();i++)
			{
				String delName=tblDel.getColumns().get(i).getColumnName();
				boolean bFound=false;
				for(int j=0;j<featureTable.getColumns().size();j++)
				{
					if(delName.equals(featureTable.getColumns().get(j).getColumnName()))
					{
						bFound=true;
						break;
					}
				}
				if(bFound)
				{
					if(flds.length()>0)
						flds+=",";
					flds+=delName;
				}
			}
			deleteColumnCache.put(delLayerName, flds);
		}
		// The copy has to run before super.delete, or there would be no source row left to select.
		String sqlDel="insert into "+delLayerName+" ("+flds+") select "+flds+" from "+layerName+" where "+getOIDField()+"="+oid;
		objDb.executeSqlNoQuery(sqlDel);
		String modtime="modtime";
		// Overwrites modtime in the archived copy with the deletion time, matched by the same oid;
		// indexOf is a substring test on the comma-joined list.
		if(flds.indexOf(modtime)>=0)
		{
			String modvalue=(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
			sqlDel="update "+layerName+"_del set "+modtime+"='"+modvalue+"' where "+getOIDField()+"="+oid;
			objDb.executeSqlNoQuery(sqlDel);
		}
		super.delete(oid);
		
		appendLog(1,"删除",meta.getDno(), oid);
	}
	/**
	 * Static Hashtable shared by every instance and keyed by _del table name, so a later schema
	 * change to either table is not seen by this process.
	 */
	private static Hashtable<String,String> deleteColumnCache=new Hashtable<String,String>();
	
	/**
	 * Rewrites an out-field list for the t1/t2 join. The first column becomes
	 * distinct(t1.<first>), and any field also present in the _lin feature class gets a t1.
	 * prefix. The first column ends at the first space or comma, with 10000 meaning not found.
	 * Example: "gid, name" has its space at 4 and comma at 3, so pos1=3, giving "
	 * distinct(t1.gid), name "; if name is shared, " name " becomes " t1.name ".
	 */
	private String qualifySelectColumns(String selectColumns) throws EcityException
	{
		selectColumns=selectColumns.trim();

		//加入distinct
		int pos1=10000;
		if(selectColumns.indexOf(" " )>=0)
		{
			pos1=selectColumns.indexOf(" " );
		}
		int pos2=10000;
		if(selectColumns.indexOf(",")>=0)
		{
			pos2=selectColumns.indexOf(",");
		}
		if(pos1>pos2)
		{
			pos1=pos2;
		}
		if(pos1==10000)
		{
			pos1=selectColumns.length();
		}
		String firstColumns="distinct(t1."+selectColumns.substring(0,pos1)+")";
		if(pos1<selectColumns.length())
			firstColumns+=selectColumns.substring(pos1);
		
		// The padding spaces let the whitespace-bounded patterns match a field at the very start
		// or end.
		selectColumns=" "+firstColumns+" ";
		List<DbMetaField> fields=this.getFields();
		List<DbMetaField> linFields=workspace.getFeatureClass(getMeta().getNetName()+"_lin").getFields();
		
		for(int i=0;i<fields.size();i++)
		{
			for(int j=0;j<linFields.size();j++)
			{
				if(fields.get(i).getName().equalsIgnoreCase(linFields.get(j).getName()))
				{
					String fieldName=fields.get(i).getName();
					
					// Field names are inserted into the regex as they are; the patterns cover a
					// name bounded by whitespace or commas on either side.
					selectColumns=selectColumns.replaceAll("(\\s)+"+fieldName+"(\\s)+", " t1."+fieldName+" ");
					selectColumns=selectColumns.replaceAll(",(\\s)*"+fieldName+"(\\s)+", ",t1."+fieldName+" ");
					selectColumns=selectColumns.replaceAll(",(\\s)*"+fieldName+",", ",t1."+fieldName+",");
					selectColumns=selectColumns.replaceAll("(\\s)+"+fieldName+"(\\s)*,", " t1."+fieldName+",");
					selectColumns=selectColumns.replaceAll(","+fieldName+"(\\s)*,", ",t1."+fieldName+",");
					break;
				}
			}
		}
		return selectColumns;
	}
	/**
	 * Prefixes shared field names with t1. when they are bounded by whitespace or directly by >, <
	 * or =. The leading space lets a name at the very start match. Example: "name=5 and t2.pipeid
	 * = t1.gid" with name shared becomes " t1.name=5 and t2.pipeid = t1.gid"; t1.gid is left alone
	 * because a dot, not whitespace, precedes it.
	 */
	private String qualifyWhereClause(String whereClause) throws EcityException
	{
		whereClause=" "+whereClause;
		List<DbMetaField> fields=this.getFields();
		List<DbMetaField> linFields=workspace.getFeatureClass(getMeta().getNetName()+"_lin").getFields();
		
		for(int i=0;i<fields.size();i++)
		{
			for(int j=0;j<linFields.size();j++)
			{
				if(fields.get(i).getName().equalsIgnoreCase(linFields.get(j).getName()))
				{
					String fieldName=fields.get(i).getName();
					
					whereClause=whereClause.replaceAll("(\\s)+"+fieldName+"(\\s)+", " t1."+fieldName+" ");
					whereClause=whereClause.replaceAll("(\\s)+"+fieldName+"(\\s)*>", " t1."+fieldName+">");
					whereClause=whereClause.replaceAll("(\\s)+"+fieldName+"(\\s)*<", " t1."+fieldName+"<");
					whereClause=whereClause.replaceAll("(\\s)+"+fieldName+"(\\s)*=", " t1."+fieldName+"=");
					whereClause=whereClause.replaceAll("(\\s)*>"+fieldName+"(\\s)+", " >t1."+fieldName+" ");
					whereClause=whereClause.replaceAll("(\\s)*<"+fieldName+"(\\s)+", " <t1."+fieldName+" ");
					whereClause=whereClause.replaceAll("(\\s)*="+fieldName+"(\\s)+", " =t1."+fieldName+" ");	
					break;
				}
			}
		}
		return whereClause;
	}
	/**
	 * For geo_type 4 with geometry requested, each row's geometry is built by querying the _lin
	 * table for rows whose pipeid equals the feature's oid. All their paths are merged into one
	 * Polyline, and dim is taken from the last line read. A pipe with no lines gets a Polyline
	 * with no paths, and one query runs per row.
	 */
	@Override
	public List<Feature> getFeaturesByTable(DataTable tbl,boolean bReturnGeometry) throws EcityException
	{
		if(bReturnGeometry && getMeta().getGeo_type()==4)//非要素网络
		{
			String netName=meta.getNetName();
			String linName=netName+"_lin";
			
			// Computed once before the loop and reused for every per-row query.
			String flds=workspace.getFeatureClass(linName).getOutFields("gid", true);
			
			List<Feature> aryFeatures=new ArrayList<Feature>();
			for(int i=0;i<tbl.getRows().size();i++)
			{
				DataRow row=tbl.getRows().get(i);
				Feature feature=new Feature();
				feature.setFeatureClass(this);
				//set attrs;
				feature.setAttribute(row);
				
				if(bReturnGeometry)
				{
					long oid=feature.getOID();
					String sql="select "+flds+" from "+linName+" where pipeid="+oid;
					Polyline polyLine=new Polyline();
					DataTable tblLine=objDb.executeSql(sql);
					List aryLinePaths=new ArrayList();
					for(int k=0;k<tblLine.getRows().size();k++)
					{
						// The shape column is getShapeField(), which is "geom" for geo_type 4, and
						// each value is parsed as a Polyline.
						String geo=tblLine.getRows().get(k).getString(getShapeField());
						Polyline line=(Polyline)getGeometryBySqlGeometry(geo);
						polyLine.dim=line.dim;
						aryLinePaths.addAll(line.getPaths());
					}
					polyLine.setPaths(aryLinePaths);
					feature.setGeometry(polyLine);
				}
				aryFeatures.add(feature);
			}
			return aryFeatures;
		}
		else
		{
			return super.getFeaturesByTable(tbl, bReturnGeometry);
		}
	}
	/**
	 * For geo_type 4 the value comes from the _lin feature class; any exception during that lookup
	 * falls through to the parent's value. getSrid and getGeometryType follow the same rule.
	 */
	@Override
	public int getDim()
	{
		try {
			if(getMeta().getGeo_type()==4)
			{
				return workspace.getFeatureClass(getMeta().getNetName()+"_lin").getDim();
			}
		}
		catch(Exception exp)
		{}
		return super.getDim(); 
		
	}
	@Override
	public int getSrid()
	{
		try {
			if(getMeta().getGeo_type()==4)
			{
				return workspace.getFeatureClass(getMeta().getNetName()+"_lin").getSrid();
			}
		}
		catch(Exception exp)
		{}
		return super.getSrid(); 
	}
	@Override
	public int getGeometryType()
	{
		try {
			if(getMeta().getGeo_type()==4)
			{
				return workspace.getFeatureClass(getMeta().getNetName()+"_lin").getGeometryType();
			}
		}
		catch(Exception exp)
		{}
		return super.getGeometryType(); 
	}
	/**
	 * Joins the layer to its _lin table on pipeid = gid for this one oid. If no line row joins,
	 * the parent returns the feature without geometry. The join yields one row per line, but
	 * getFeaturesByTable gathers all lines by oid for each row, so the first feature is complete.
	 */
	@Override
	public Feature getFeature(long oid,boolean bReturnGeometry) throws EcityException
	{
		if(getMeta().getGeo_type()==4 && bReturnGeometry)
		{
			
			String outFields=getOutFields("*",false);
			String netName=getMeta().getNetName();
			
			String sql="select "+qualifySelectColumns(outFields)+" from "+netName+"_lin t2,"+layerName +" t1 where t2.pipeid = t1.gid and t1."+getOIDField() +"="+oid;
			DataTable dt=objDb.executeSql(sql);
			if(dt.getRows().size()==0)
			{
				return super.getFeature(oid,false);
			}
			List<Feature> aryFeature=getFeaturesByTable(dt, bReturnGeometry);
			
			return aryFeature.get(0);
		}
		return super.getFeature(oid,bReturnGeometry);
	}
	@Override
	public String getShapeField() throws EcityException
	{
		if(getMeta().getGeo_type()==4)
			return "geom";
		return super.getShapeField();
	}
	
	/**
	 * A null filter becomes an empty one. The caller's filter is modified in place: its where text
	 * gains either the join condition or the dno condition.
	 */
	@Override
	public  List<Feature> search(QueryFilter queryFilter) throws EcityException
	{
		if(queryFilter==null)
			queryFilter=new QueryFilter();
		if(getMeta().getGeo_type()==4)//非要素网络
		{
			// Only a geometry filter or a geometry request needs the join; a pure attribute search
			// on geo_type 4 goes to the parent with no dno condition.
			if(queryFilter.getGeometry()!=null ||queryFilter.isReturnGeometry() )
			{
				QueryFilter qf=queryFilter;
				if(qf==null)
					qf=new QueryFilter();
				String whereClause=qf.getWhere();
				if(whereClause!=null && whereClause.length()>0)	
					whereClause+=" and t2.pipeid = t1.gid";
				else
					whereClause="t2.pipeid = t1.gid";
				qf.setWhere(whereClause);
				// The combined where text is qualified with t1. before it is appended to the join
				// query.
				whereClause=getWhereByFilter(qf);
				String outFields=getOutFields(qf.getOutFields(),false);
				String netName=getMeta().getNetName();
				
				String sql="select "+qualifySelectColumns(outFields)+" from "+netName+"_lin t2,"+layerName +" t1";
				if(whereClause.length()>0)
					sql+=" where "+qualifyWhereClause(whereClause);
				if(qf.getOrderField()!=null && !qf.getOrderField().isEmpty())
				{
					sql+=" order by t1."+qf.getOrderField();
				}
				DataTable dt;
				// Paging is used only when both the page size and the page number are positive;
				// otherwise all joined rows are fetched.
				if(qf.getPagesize()>0 && qf.getPageno()>0)
				{
					dt=objDb.executeSqlForPage(sql, qf.getPageno(), qf.getPagesize());					
				}
				else
				{
					dt=objDb.executeSql(sql);
				}
				return getFeaturesByTable(dt, qf.isReturnGeometry());
			}
			else
			{
				return super.search(queryFilter);
			}
		}
		else
		{
			// Other geo_types are limited to this layer's dno. Example: where "a>1" with dno 7
			// becomes "a>1 and dno=7".
			String strWhere=queryFilter.getWhere();
			if(strWhere!=null && strWhere.length()>0)
				strWhere+=" and dno="+meta.getDno();
			else
				strWhere="dno="+meta.getDno();
			queryFilter.setWhere(strWhere);
			return super.search(queryFilter);
		}
	}
	
	/**
	 * Works like search but returns oids; on geo_type 4 only a geometry filter triggers the join,
	 * and isReturnGeometry is not consulted.
	 */
	@Override
	public List<Integer> queryIds(QueryFilter queryFilter) throws EcityException
	{
		if(queryFilter==null)
			queryFilter=new QueryFilter();
		if(getMeta().getGeo_type()==4)//非要素网络
		{
			if(queryFilter.getGeometry()!=null)
			{
				QueryFilter qf=queryFilter;
				if(qf==null)
					qf=new QueryFilter();
				String whereClause=qf.getWhere();
				if(whereClause!=null && whereClause.length()>0)	
					whereClause+=" and t2.pipeid = t1.gid";
				else
					whereClause="t2.pipeid = t1.gid";
				qf.setWhere(whereClause);
				String oidField="t1."+getOIDField();
				whereClause=getWhereByFilter(qf);
				List<Integer> result=new ArrayList<Integer>();
				String netName=getMeta().getNetName();
				
				String sql="select "+oidField+" from "+netName+"_lin t2,"+layerName +" t1";
				if(whereClause.length()>0)
					sql+=" where "+qualifyWhereClause(whereClause);
				if(qf.getOrderField()!=null && !qf.getOrderField().isEmpty())
				{
					sql+=" order by t1."+qf.getOrderField();
				}
				DataTable dt;
				if(qf.getPagesize()>0 && qf.getPageno()>0)
				{
					dt=objDb.executeSqlForPage(sql, qf.getPageno(), qf.getPagesize());					
				}
				else
				{
					// Without paging, only the first 100000 joined rows are read.
					dt=objDb.executeSqlForPage(sql, 1, 100000);
				}
				// The join repeats an oid once per line, so duplicates are dropped in first-seen
				// order; the list lookup makes this quadratic in the row count.
				for(int i=0;i<dt.getRows().size();i++)
				{
					int oid=dt.getRows().get(i).getInt(0);
					if(!result.contains(oid))
						result.add(oid);
				}
				return result;
			}
			else
			{
				return super.queryIds(queryFilter);
			}
		}
		else
		{
			String strWhere=queryFilter.getWhere();
			if(strWhere!=null && strWhere.length()>0)
				strWhere+=" and dno="+meta.getDno();
			else
				strWhere="dno="+meta.getDno();
			queryFilter.setWhere(strWhere);
			return super.queryIds(queryFilter);
		}
	}
	
	/**
	 * geo_type 4 counts through the parent without any dno condition; other types add dno to the
	 * filter in place.
	 */
	@Override
	public int getFeatureCount(QueryFilter queryFilter) throws EcityException
	{
		if(queryFilter==null)
			queryFilter=new QueryFilter();
		if(getMeta().getGeo_type()==4)//非要素网络
		{
			return super.getFeatureCount(queryFilter);
		}
		else
		{
			String strWhere=queryFilter.getWhere();
			if(strWhere!=null && strWhere.length()>0)
				strWhere+=" and dno="+meta.getDno();
			else
				strWhere="dno="+meta.getDno();
			queryFilter.setWhere(strWhere);
			return super.getFeatureCount(queryFilter);
		}
	}	

	/**
	 * geo_type 4 passes the filter straight to the parent; other types first restrict it to this
	 * layer's dno, so rows with other dno values are not updated.
	 */
	@Override
	public void updatePartAttByFilter(List<String> fieldNames,List<Object> values,QueryFilter queryFilter) throws EcityException
	{
		if(queryFilter==null)
			queryFilter=new QueryFilter();
		if(getMeta().getGeo_type()==4)//非要素网络
		{
			super.updatePartAttByFilter(fieldNames,values,queryFilter);
			return;
		}
		String strWhere=queryFilter.getWhere();
		if(strWhere!=null && strWhere.length()>0)
			strWhere+=" and dno="+meta.getDno();
		else
			strWhere="dno="+meta.getDno();
		queryFilter.setWhere(strWhere);
		super.updatePartAttByFilter(fieldNames,values,queryFilter);
	}	
}
