/*
 * Keeps an in-memory catalogue of the layers, pipe networks and tables recorded in the m_dbmeta
 * table of one database, and keeps that catalogue and the database schema in step as callers add,
 * change or drop entries. init reads m_dbmeta into a DbMetaSet held in a static map keyed by
 * connection URL and user, so every instance pointed at the same URL and user shares one set; when
 * m_dbmeta cannot be had, it reads the workspace's geometry columns instead. Each pipe network row
 * expands into device classes read from its <name>_M_MT table and fields read from
 * <name>_M_MT_FLD, with physical tables named by suffixes such as _nod, _lin and _net. The create,
 * update, delete and move methods first run SQL through the database handle and then patch the
 * shared set, mostly inside a workspace edit or a database transaction that is rolled back on
 * failure. The lookup methods go through getMetas, so init or setMetas must have run for this URL
 * and user first.
 */
package com.zenbetia.meta;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataColumn;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.AttFieldVal;
import com.zenbetia.define.common.DB_TYPES;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.enums.EnumDbType;
import com.zenbetia.define.map.GEOMETRY_COLUMNS;
import com.zenbetia.exception.EcityException;
import com.zenbetia.util.EsriObjectUtil;
import com.esri.schemas.arcgis._10.EsriFieldType;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;

/**
 * Several protected hooks, among them createMDbMetaTable, checkAndCreateTaskTable,
 * checkAndCreateLogTable, createATable, deleteField and the getNet*SysFields trio, throw
 * EcityException in this class, so the paths that reach them depend on the surrounding catch
 * blocks.
 */
public class MetaManager implements IMetaManager{

	//数据库链接
	protected IECityDb objDb= null;
	//所有文件地里数据库元数据
	protected static Hashtable<String, DbMetaSet> _metas = null;
	
	// 所有的几何元数据
	protected List<GEOMETRY_COLUMNS> geometryMeta = null;
	
	/**
	 * Next layer id to hand out. init resets it to 0 before a reload, and every place that assigns
	 * a layer id (plain layers, each device class of a network, the marker layer, new feature
	 * classes and tables) takes layerid++ from it. It is per instance, while _metas is static.
	 */
	protected int layerid = 0;
	
	/**
	 * Supplies the database type, the geometry-column metadata and the
	 * startEdit/endEdit/rollbackEdit calls that bracket most schema changes. Some methods run SQL
	 * through workspace.getDb() and others through objDb.
	 */
	protected IWorkspace workspace = null;
	
	/**
	 * Catalogue table with one row per layer, table or pipe network, located by layername; the
	 * create methods check that column for duplicates before inserting.
	 */
	final protected String table_dbmeta = "m_dbmeta";
	
	//锁对象
	private static Object syncLock=new Object(); 
	
	/**
	 * Suffixes appended to a network name to form its node, line and net tables, plus the _old and
	 * _del copy of each. They are passed through getNetXXXTabName, which upper-cases them on
	 * Oracle.
	 */
	protected String strLin = "_lin";
	protected String strLinOld = "_lin_old";
	protected String strLinDel = "_lin_del";
	protected String strNod = "_nod";
	protected String strNodOld = "_nod_old";
	protected String strNodDel = "_nod_del";
	protected String strNet = "_net";
	protected String strNetOld = "_net_old";
	protected String strNetDel = "_net_del";
	
	/**
	 * Database kind read once from the workspace in the constructor. It picks the table-name
	 * casing and the column type words used when columns are added.
	 */
	private EnumDbType dbType = EnumDbType.EnumDbTypeNull;
	
	//构造函数
	public MetaManager(IWorkspace workspace, IECityDb db) {
		// Both handles are kept as given. db carries most SQL and also supplies the URL and user
		// that form the cache key.
		objDb = db;
		
		this.workspace = workspace;
		
		dbType = workspace.getDbType();
		
		this.geometryMeta = this.workspace.getGeometryMeta().getGeometryMeta();
	}
	
	/**
	 * Only the suffix is upper-cased on Oracle. For network gas and suffix _nod it returns gas_NOD
	 * there and gas_nod on every other database; the network name keeps its own case.
	 */
	protected String getNetXXXTabName(String strNetName, String str_type) {
		if (dbType == EnumDbType.EnumDbTypeOracle) {
			return strNetName + str_type.toUpperCase();
		} else {
			return strNetName + str_type;
		}
	}
	@Override
	public void init(boolean bForce) throws EcityException {
		// The lock is static, so loads for different connections are serialised too, and the lazy
		// creation of the shared map happens under it.
		synchronized(syncLock)
		{
			if (null == _metas){
				_metas = new Hashtable<String, DbMetaSet>();
			}
			// Cache key is URL, an underscore, then user; URL u and user x give u_x. The same
			// expression is rebuilt in every method that touches _metas.
			String key = this.objDb.getDbInfo().getUrl() + "_" + this.objDb.getDbInfo().getUser();
			
			//值不存在时或强制重新加载元数据
			if (!_metas.containsKey(key) || bForce)
			{
				// A reload restarts ids at 0 and builds a fresh set. The old set stays in _metas
				// until the put below replaces it.
				layerid = 0;
				DbMetaSet oDbMetas = new DbMetaSet();
				
				// The count only probes whether m_dbmeta exists; its result is never read.
				String sql = "select count(*) from " + table_dbmeta;
				DataTable oTable;
				
				// Set when a loaded row has code MARKER in any case. If it stays false and the
				// catalogue table was usable, a marker layer is created after the load.
				boolean hasMarker = false;
				
				//元数据表存在或创建成功
				boolean bMetaTableReady = true;
				//验证元数据表
				try
				{
					oTable = this.objDb.executeSql(sql);
				}
				catch(Exception ex)
				{
					// Any exception from the probe, not only a missing table, leads to an attempt
					// to create the table. If that attempt throws, bMetaTableReady turns false and
					// the catalogue is built from the geometry columns instead.
					System.out.println(key + "不存在元数据表" + table_dbmeta);
					try{
						//创建元数据表
						createMDbMetaTable();
					}
					catch (Exception e) {
						e.printStackTrace();
						
						bMetaTableReady = false;
					}					
				}
				
				if(bMetaTableReady)
				{
					
					// 验证元数据表字段
					String altRuleSql = "select altrule from " + table_dbmeta + " where 1 > 2";
					// Selecting altrule under the always-false 1 > 2 returns no rows; an exception
					// from it is read as a missing column. The column is then added as 1024-long
					// nullable text, using the database's own type word.
					try {
						oTable = this.objDb.executeSql(altRuleSql);
					} catch (Exception e) {
						String fieldType = "varchar";
						if(dbType == EnumDbType.EnumDbTypePostgresql){
							fieldType = "character varying";
						}
						else if(dbType == EnumDbType.EnumDbTypeOracle){
							fieldType = "varchar2";
						}						
						createAField(table_dbmeta, "altrule", fieldType, 1024, 0, true, "");
					}
					
					// 验证元数据表字段 xh
					altRuleSql = "select XH from " + table_dbmeta + " where 1 > 2";
					// Same probe for XH. On Oracle the column is added as number with precision 2;
					// elsewhere it is int or integer with precision 0, so createAField falls back
					// to the type's default size when it has one. It is nullable, and 1 is passed
					// on as its default value.
					try {
						oTable = this.objDb.executeSql(altRuleSql);
					} catch (Exception e) {
						String fieldType = "int";
						int precision = 0;
						if(dbType == EnumDbType.EnumDbTypePostgresql){
							fieldType = "integer";
						}
						else if(dbType == EnumDbType.EnumDbTypeOracle){
							fieldType = "number";
							precision = 2;
						}						
						createAField(table_dbmeta, "XH", fieldType,precision, 0, true, "1");
					}
					
					// 查询元数据表内容
					String strSql = "select * from " + table_dbmeta + " order by xh";
					// Rows are read in xh order, which fixes the order of entries in the set and
					// so the layer ids handed out below.
					oTable = this.objDb.executeSql(strSql);										 
					
					for(int i = 0; i < oTable.getRows().size(); i++)
					{
						DataRow oRow = oTable.getRows().get(i);
						DbMetaInfo oDbMetaInfo = new DbMetaInfo();
						
						// Each row is handled inside its own try. An exception from a getter, the
						// JSON parse or the network checks prints a trace and leaves that row out
						// of the set, while the remaining rows still load.
						try{
							//校验并读取每个属性值
							oDbMetaInfo.setCode(oRow.getString("code"));
							oDbMetaInfo.setDb_mode(oRow.getInt("db_mode"));
							oDbMetaInfo.setDescripe(oRow.getString("describe"));
							oDbMetaInfo.setGlnet(oRow.getString("glnet"));
							oDbMetaInfo.setLayername(oRow.getString("layername"));
							oDbMetaInfo.setRemark(oRow.getString("remark"));
							oDbMetaInfo.setType(oRow.getInt("type"));
							// Type 4 marks a pipe network. Its altrule text is parsed as JSON when
							// non-empty, and its device classes are loaded. The network entry
							// itself gets no layer id; only its device classes do, inside
							// loadNetFeatures.
							if (oDbMetaInfo.getType() == 4) //管网
							{
								String altrule = null;
								if ((altrule =oRow.getString("altrule")) != null && altrule.length() > 0)
									oDbMetaInfo.setAltRule(new JSONObject(altrule));
								oDbMetaInfo.setNet(loadNetFeatures(oDbMetaInfo.getLayername()));
								
								//检测_old及_del表并创建
								checkAndCreatePipeOldTable(oDbMetaInfo.getLayername());
								checkAndCreatePipeDelTable(oDbMetaInfo.getLayername());
								
								//检测管网日志表是否存在
								checkAndCreateLogTable(oDbMetaInfo.getLayername());
							}
							else
							{
								// Ids are shared by plain layers and device classes in row order.
								// Rows A (type 1), P (a network with 3 device classes) and B (type
								// 2) give A id 0, P's classes ids 1 to 3, and B id 4.
								oDbMetaInfo.setLayerid(layerid ++);								
								// Type 7 rows are plain tables without geometry, so their geometry
								// type and SRID are left unset.
								if(oDbMetaInfo.getType() != 7)
								{
									oDbMetaInfo.setGeometrytype(this.workspace.getGeometryMeta().getGeometryType(oDbMetaInfo.getLayername()));
									oDbMetaInfo.setSrid(this.workspace.getGeometryMeta().getSrid(oDbMetaInfo.getLayername()));
								}
							}	
							
							if(oDbMetaInfo.getCode().equalsIgnoreCase("MARKER"))
							{
								hasMarker = true;
							}
							
							oDbMetas.getListDbMetaInfo().add(oDbMetaInfo);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}	
					
					//检测任务表、流水号表
					try {
						// The task and serial-number checks share one try whose catch is empty. If
						// checkAndCreateTaskTable throws, checkAndCreateLshTable is not reached
						// and nothing is reported.
						this.checkAndCreateTaskTable();
						this.checkAndCreateLshTable();
					} catch (Exception e) {
					}					
				}
				else
				{
					// Fallback when m_dbmeta is not usable: one entry per geometry column, named
					// after its table, with code NULL, db_mode 1 and the next layer id.
					if(null != this.geometryMeta)
					{
						for(int i = 0; i < this.geometryMeta.size(); i++)
						{
							GEOMETRY_COLUMNS oGeometry = this.geometryMeta.get(i);
							
							DbMetaInfo oDbMetaInfo = new DbMetaInfo();
							// Geometry codes 1 or 2 map to catalogue type 1, 3 to type 0 and 6 to
							// type 2. Any other code leaves the DbMetaInfo type at its default,
							// while the raw code is still stored as geometrytype.
							if (oGeometry.type == 1 || oGeometry.type == 2) { // 点
								oDbMetaInfo.setType(1);
							} else if (oGeometry.type == 3) { // 线
								oDbMetaInfo.setType(0);
							} else if (oGeometry.type == 6) { // 面
								oDbMetaInfo.setType(2);
							}
							oDbMetaInfo.setCode("NULL");
							oDbMetaInfo.setDb_mode(1);
							oDbMetaInfo.setDescripe(oGeometry.f_table_name);
							oDbMetaInfo.setGlnet("");
							oDbMetaInfo.setLayername(oGeometry.f_table_name);
							oDbMetaInfo.setRemark(oGeometry.f_table_name);
							oDbMetaInfo.setGeometrytype(oGeometry.type);
							oDbMetaInfo.setSrid(oGeometry.srid);
							oDbMetaInfo.setLayerid(layerid ++);
							
							oDbMetas.getListDbMetaInfo().add(oDbMetaInfo);
						}
					}
				}
				
				//将_metas赋值
				_metas.put(key, oDbMetas);
				
				//检测marker是否存在，如果不存在就创建marker
				try {
					// The set was stored just above because createMarkerFeatureClass appends to
					// _metas.get(key). The step is skipped in fallback mode, and any exception
					// from it is swallowed.
					if(!hasMarker && bMetaTableReady)
					{
						createMarkerFeatureClass();
					}
				} catch (Exception e) {
				}				
				
				// The attachment and attribute-structure checks run on both the normal and the
				// fallback path. A throw from the first skips the second and is only printed.
				try{
					//检测附件表，如不存在则创建之
					checkAndCreateAttachTable();
					//检测属性结构定义表，如不存在则创建之
					checkAndCreateAttMeta();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}					
	}
	
	//如果附件表不存在，就创建
	protected void checkAndCreateAttachTable() throws EcityException
	{
		throw new EcityException("checkAndCreateAttachTable功能未实现");	
	}
	
	//如果任务表不存在，就创建
	protected void checkAndCreateTaskTable() throws EcityException
	{
		throw new EcityException("checkAndCreateTaskTable功能未实现");	
	}	
	
	//如果流水号lsh不存在，就创建
	protected void checkAndCreateLshTable() throws EcityException
	{
		throw new EcityException("checkAndCreateLshTable功能未实现");	
	}		
	
	//创建Marker要素类
	private void createMarkerFeatureClass() throws EcityException
	{
		// Appends to _metas.get(key), so it works only after init has stored the set for this key.
		String key = this.objDb.getDbInfo().getUrl() + "_" + this.objDb.getDbInfo().getUser();
		String markerTableName = "marker";
		GEOMETRY_COLUMNS oRefGeo;
		GEOMETRY_COLUMNS oSubGeo;
		
		try
		{
			// The marker copies its schema and SRID from the first geometry column. With no
			// geometry columns there is nothing to copy from, and no marker is made.
			if(this.geometryMeta.size() > 0)
			{
				oRefGeo = this.geometryMeta.get(0);
			}
			else
			{
				return;
			}
			
			// Marker is a two-dimensional point layer (type 1) named marker, with geometry column
			// geom.
			oSubGeo = new GEOMETRY_COLUMNS();
			oSubGeo.coord_dimension = 2;
			oSubGeo.f_geometry_column = "geom";
			oSubGeo.f_table_name = markerTableName;
			oSubGeo.f_table_schema = oRefGeo.f_table_schema;
			oSubGeo.srid = oRefGeo.srid;
			oSubGeo.type = 1;
			
			// The m_dbmeta row and the in-memory entry are added only when the workspace reports
			// that the feature class was created. Exceptions anywhere in this method are
			// swallowed, and init carries on.
			boolean bSucess = this.workspace.getGeometryMeta().insertMarkerFeatureClass(oSubGeo);
			if(bSucess)
			{
				//向元数据表添加marker
				String sqlInsert = "insert into " + table_dbmeta + "(code,describe,remark,type,layername) values(";
				sqlInsert += "'MARKER','标签','标签',1,'" + markerTableName + "'";
				sqlInsert += ")";
				
				this.objDb.executeSqlNoQuery(sqlInsert);
				
				DbMetaInfo oDbMetaInfo = new DbMetaInfo();

				oDbMetaInfo.setCode("MARKER");
				oDbMetaInfo.setDb_mode(1);
				oDbMetaInfo.setDescripe("标签");
				oDbMetaInfo.setGlnet("");
				oDbMetaInfo.setLayername(markerTableName);
				oDbMetaInfo.setRemark("标签");
				oDbMetaInfo.setType(1);							
				// The marker takes the next layer id after every row init loaded. Its geometry
				// type and SRID are read back from the workspace rather than taken from oSubGeo.
				oDbMetaInfo.setLayerid(layerid ++);
				
				oDbMetaInfo.setGeometrytype(this.workspace.getGeometryMeta().getGeometryType(oDbMetaInfo.getLayername()));
				oDbMetaInfo.setSrid(this.workspace.getGeometryMeta().getSrid(oDbMetaInfo.getLayername()));
				
				_metas.get(key).getListDbMetaInfo().add(oDbMetaInfo);				
			}
		}
		catch(Exception ex)
		{
		}
		
	}	
	
	//创建元数据表
	protected void createMetaTable(String strLayName) throws EcityException
   	{
		throw new EcityException("createMetaTable功能未实现");  
	}
    
    protected void createMDbMetaTable() throws EcityException
    {
    	throw new EcityException("createMDbMetaTable功能未实现");  
    }
    
    //检测并创建老管网表
    protected void checkAndCreatePipeOldTable(String layername) throws EcityException
    {
    	// Each _old table is copied column by column from its live counterpart: _nod_old from
    	// _nod, _lin_old from _lin and _net_old from _net. The three checks are independent, and a
    	// failed create is printed, not thrown.
    	String nodeTableName = getNetXXXTabName(layername, strNod);
    	String oldNodTabName = getNetXXXTabName(layername, strNodOld);
    	String lineTableName = getNetXXXTabName(layername, strLin);
    	String oldLinTabName = getNetXXXTabName(layername, strLinOld);
    	String netTableName = getNetXXXTabName(layername, strNet);
    	String oldNetTabName = getNetXXXTabName(layername, strNetOld);
    	//_nod_old判断
    	String sql = "select count(*) from " + oldNodTabName + " where 1>2";
    	try {
    	    this.objDb.executeSql(sql);
    	} catch (Exception e) {
    		try {
    			//创建表
                createTableByTable(oldNodTabName, nodeTableName);
    		} catch (Exception ex) {
    			System.out.println("创建表" + oldNodTabName + " 失败:" + ex.getMessage());
    		}
    	}
    	
    	//_lin_old判断
		sql = "select count(*) from " + oldLinTabName + " where 1>2";
    	try {
    	    this.objDb.executeSql(sql);
    	} catch (Exception e) {
    		try {
    			//创建表
                createTableByTable(oldLinTabName, lineTableName);
    		} catch (Exception ex) {
    			System.out.println("创建表" + oldLinTabName + " 失败:" + ex.getMessage());
    		}
    	}
    	
    	//_net_old判断
		sql = "select count(*) from " + oldNetTabName + " where 1>2";
    	try {
    	    this.objDb.executeSql(sql);
    	} catch (Exception e) {
    		try {
    			//创建表
                createTableByTable(oldNetTabName, netTableName);
    		} catch (Exception ex) {
    			System.out.println("创建表" + oldNetTabName + " 失败:" + ex.getMessage());
    		}
    	}    	
    }
    
    //检测并创建删除管网表
    protected void checkAndCreatePipeDelTable(String layername) throws EcityException
    {
    	// Mirror of checkAndCreatePipeOldTable for the _del copies: the same probe, the same copy
    	// from the live table, and failures only printed.
    	String nodeTableName = getNetXXXTabName(layername, strNod);
    	String delNodTabName = getNetXXXTabName(layername, strNodDel);
    	String lineTableName = getNetXXXTabName(layername, strLin);
    	String delLinTabName = getNetXXXTabName(layername, strLinDel);
    	String netTableName = getNetXXXTabName(layername, strNet);
    	String delNetTabName = getNetXXXTabName(layername, strNetDel);
    	//_nod_del判断
    	String sql = "select count(*) from " + delNodTabName + " where 1>2";
    	try {
    	    this.objDb.executeSql(sql);
    	} catch (Exception e) {
    		try {
    			//创建表
                createTableByTable(delNodTabName, nodeTableName);
    		} catch (Exception ex) {
    			System.out.println("创建表" + delNodTabName + " 失败:" + ex.getMessage());
    		}
    	}
    	
    	//_lin_del判断
		sql = "select count(*) from " + delLinTabName + " where 1>2";
    	try {
    	    this.objDb.executeSql(sql);
    	} catch (Exception e) {
    		try {
    			//创建表
                createTableByTable(delLinTabName, lineTableName);
    		} catch (Exception ex) {
    			System.out.println("创建表" + delLinTabName + " 失败:" + ex.getMessage());
    		}
    	}
    	
    	//_net_del判断
		sql = "select count(*) from " + delNetTabName + " where 1>2";
    	try {
    	    this.objDb.executeSql(sql);
    	} catch (Exception e) {
    		try {
    			//创建表
                createTableByTable(delNetTabName, netTableName);
    		} catch (Exception ex) {
    			System.out.println("创建表" + delNetTabName + " 失败:" + ex.getMessage());
    		}
    	}    	
    }
    
    //检测并创建管网日志表
	protected void checkAndCreateLogTable(String layerName)
			throws EcityException {
		throw new EcityException("checkAndCreateLogTable功能未实现");
	}
    
    protected void createTableByTable(String strTabName,String strSrcTabName) throws EcityException
    {
    	// Reads the source's column metadata from an empty result set and emits a CREATE TABLE
    	// holding only column names and mapped type names, in source column order. Keys, defaults,
    	// NOT NULL constraints and indexes are not part of the generated statement.
    	String sql = "select * from " + strSrcTabName + " where 1 > 2";    	
    	DataTable pTable = this.objDb.executeSql(sql);
    	String createTabSql = "CREATE TABLE "+  strTabName + "(";
    	
    	DataColumnCollection oCols = pTable.getColumns();
    	for(int i = 0; i < oCols.size(); i++)
   		{
    		DataColumn oCol = oCols.get(i);
    		
    		String name = oCol.getColumnName();
    		String type = oCol.getDataTypeName();
    		//转换为系统类型
    		type = this.objDb.getDataTypeNameByJdbc(type);
    		String colSql = name + " " + type;
    		// Types containing DECIMAL or NUMBER get (precision,scale). Other types containing
    		// CHAR, which covers VARCHAR and VARCHAR2, get (precision), and the rest get no size.
    		// A varchar column of precision 50 becomes name varchar(50), and a number column of
    		// 10,2 becomes name number(10,2).
    		if(type.toUpperCase().indexOf("DECIMAL")  >= 0 || type.toUpperCase().indexOf("NUMBER")  >= 0)
    		{
    			//decimal走单独处理
    			colSql += "(" + oCol.getPrecision() + "," + oCol.getScale() + ")";
    		}
    		else
    		{
    			if(type.toUpperCase().indexOf("CHAR") >= 0)
    			{
    				colSql += "(" + oCol.getPrecision() + ")";
    			}
    		}
    		createTabSql += colSql;
    		
    		// Commas go between columns, not after the last one.
    		if(i < oCols.size() - 1)
    			createTabSql += ",";
   		}    	
    	createTabSql += ")";
    	
    	this.objDb.executeSqlNoQuery(createTabSql);
    }
	
	//装载文件地里要素相应的文件地里要素类
	private List<DbMetaNetFeature> loadNetFeatures(String netName) throws EcityException
	{
		// Builds one DbMetaNetFeature per row of <net>_M_MT, each with its own layer id, table
		// name, geometry info and field list.
		List<DbMetaNetFeature> oDefNets = new ArrayList<DbMetaNetFeature>();
		DbMetaNetFeature oDefNet = null;
		DataTable oTable;
		DataTable pJkmiNodeTable = null;
		DataTable pJkmiLineTable = null;
		DataTable pJkmiNetTable = null;
		
		//0) 判断并创建字段名称
		String strSql = "select * from "  + netName + "_M_MT";
		// All class rows are read before the fsdata check, so a column added below is not among
		// this result's columns.
		oTable = this.objDb.executeSql(strSql);
		
		// Adds a 256-long nullable fsdata text column to older _M_MT tables.
		strSql = "select fsdata from "  + netName + "_M_MT where 1 > 2";
		try {
			this.objDb.executeSql(strSql);
		} catch (Exception e) {
			String fieldType = "varchar";
			if(dbType == EnumDbType.EnumDbTypeOracle){
				fieldType = "varchar2";
			}
			else if(dbType == EnumDbType.EnumDbTypePostgresql){
				fieldType = "character varying";
			}						
			createAField(netName + "_M_MT", "fsdata", fieldType, 256, 0, true, "");
		}
		
		for(int i = 0; i < oTable.getRows().size(); i++)
		{
			DataRow oRow = oTable.getRows().get(i);
			oDefNet  = new DbMetaNetFeature();
			oDefNet.setBs_prop(oRow.getInt("bs_prop"));
			oDefNet.setClsid(oRow.getInt("clsid"));
			oDefNet.setClsname(oRow.getString("clsname"));
			oDefNet.setCnn_num(oRow.getInt("cnn_num"));
			// A null alias falls back to the class's dname.
			oDefNet.setDalias(oRow.getString("dalias") == null ? oRow.getString("dname") : oRow.getString("dalias"));
			oDefNet.setDname(oRow.getString("dname"));
			oDefNet.setDno(oRow.getInt("dno"));
			oDefNet.setExt_prop(oRow.getInt("ext_prop"));
			oDefNet.setFlag(oRow.getInt("flag"));
			oDefNet.setGeo_type(oRow.getInt("geo_type"));
			oDefNet.setShape_type(oRow.getInt("shape_type"));
			oDefNet.setNetName(netName);
			// Each device class takes the next shared layer id, in _M_MT row order.
			oDefNet.setLayerid(this.layerid ++);
			
			oDefNet.setFsdata(oRow.getStringNull("fsdata"));
			
			DataColumnCollection cols = null;
			
			// geo_type picks the physical table: 1 is node (_nod), 0 is line (_lin) and 4 is net
			// (_net). Each table's columns are fetched at most once per call, through an empty
			// where 2 < 1 select, and reused for every class of that type.
			if (oDefNet.getGeo_type() == 1) //点
			{
				oDefNet.setLayername(getNetXXXTabName(netName, strNod));
				if(null == pJkmiNodeTable)
				{
					strSql = "select * from " + oDefNet.getLayername() + " where 2 < 1";
					pJkmiNodeTable = this.objDb.executeSql(strSql);
				}
				cols = pJkmiNodeTable.getColumns();
			}
			else if (oDefNet.getGeo_type() == 0) //线
			{
				oDefNet.setLayername(getNetXXXTabName(netName, strLin));
				if(null == pJkmiLineTable)
				{
					strSql = "select * from " + oDefNet.getLayername() + " where 2 < 1";
					pJkmiLineTable = this.objDb.executeSql(strSql);
				}
				cols = pJkmiLineTable.getColumns();
			}
			else if (oDefNet.getGeo_type() == 4) //线点网
			{
				// A net class keeps its attributes in the _net table but draws its geometry from
				// the _lin table. Geometry type and SRID therefore come from the line table, and
				// the line table's geom column is appended to the net column set before its fields
				// are loaded.
				oDefNet.setLayername(getNetXXXTabName(netName, strNet));
				if(null == pJkmiNetTable)
				{
					strSql = "select * from " + oDefNet.getLayername() + " where 2 < 1";
					pJkmiNetTable = this.objDb.executeSql(strSql);
				}
				cols = pJkmiNetTable.getColumns();
				
				//线网类，需要合并网的几何字段，需要获取几何类型
				String lineName = getNetXXXTabName(netName, strLin);
				oDefNet.setGeometrytype(this.workspace.getGeometryMeta().getGeometryType(lineName));
				oDefNet.setSrid(this.workspace.getGeometryMeta().getSrid(lineName));
				
				if(null == pJkmiLineTable)
				{
					strSql = "select * from " + lineName + " where 2 < 1";
					pJkmiLineTable = this.objDb.executeSql(strSql);
				}
				
				//添加几何字段
				cols.add(pJkmiLineTable.getColumns().get("geom"));
				
				oDefNet.setListField(loadNetFields(netName ,oDefNet.getDno(), cols));
				oDefNets.add(oDefNet);
				
				// continue skips the shared geometry lookup below, which would otherwise read
				// geometry info under the _net table name.
				continue;
			}
			
			//线点类，注意，此时需要获取几何类型
			oDefNet.setGeometrytype(this.workspace.getGeometryMeta().getGeometryType(oDefNet.getLayername()));
			oDefNet.setSrid(this.workspace.getGeometryMeta().getSrid(oDefNet.getLayername()));
			
			oDefNet.setListField(loadNetFields(netName ,oDefNet.getDno(), cols));
			oDefNets.add(oDefNet);
		}
		
		return oDefNets;
	}
	
	//重置字段序号
	private void resetFieldIndex(String netName,int dno) throws EcityException
	{
		DataTable oTable = null;
		// Finds findex values used more than once within this class. When none repeat, nothing is
		// written.
		String strSql = "select findex from " + netName + "_M_MT_FLD where dno=" + dno + " group by findex having COUNT(findex) > 1";
		oTable = this.objDb.executeSql(strSql);
		if(oTable.getRows().size() > 0)
		{
			
			// Renumbers every field of the class from 1 to n in current findex order, inside one
			// workspace edit. For example, findex 1, 2, 2, 5 become 1, 2, 3, 4; the order of tied
			// rows is whatever the database returns.
			strSql = "select * from "  + netName + "_M_MT_FLD where dno=" + dno + " order by findex asc";
			oTable = this.objDb.executeSql(strSql);
			
			try
			{
				this.workspace.startEdit();
				
				for(int i = 0; i < oTable.getRows().size(); i++)
				{
					DataRow oRow = oTable.getRows().get(i);
					String strName = oRow.getString("name");
					
					strSql = "update " + netName + "_M_MT_FLD set findex=" + (i + 1) + " where dno=" + dno + " and name='" + strName + "'";
					this.objDb.executeSqlNoQuery(strSql);
				}
				
				this.workspace.endEdit();
			}
			catch(Exception ex)
			{
				// Any failure rolls back the whole renumbering and is rethrown, which ends the
				// field load for this class.
				this.workspace.rollbackEdit();
				throw new EcityException(ex,"初始化findex失败:" + netName + "," + dno);
			}	
		}
		
	}
	
	// 装载文件地里要素的字段
	private List<DbMetaField> loadNetFields(String netName,
			int dno,DataColumnCollection cols)
			throws EcityException {
		List<DbMetaField> oDefFields = new ArrayList<DbMetaField>();
		DataTable oTable;
		
		// Duplicate findex values are cleared first, so the findex ordering below is unambiguous.
		resetFieldIndex(netName,dno);

		String strSql = "select * from "  + netName + "_M_MT_FLD where dno=" + dno + " order by findex asc";
		oTable = this.objDb.executeSql(strSql);
		
		// dname starts empty, so the leading system fields get an empty dname. After the loop it
		// holds the dname of the last matched row, which the trailing system fields then take.
		String dname = "";
		
		//强制添加系统字段
		if(cols.contains("gid"))
		{
			// Resulting order: gid, stnod, ednod and dno when the table has them; then defined
			// fields by findex; then pipeid, guid, crttime, modtime, crtuser and moduser. Among
			// system fields only gid is passed as visible.
			addSystemField(cols, dno, dname, "gid", oDefFields,1);
		}
		if(cols.contains("stnod"))
		{
			addSystemField(cols, dno, dname, "stnod", oDefFields,0);
		}
		if(cols.contains("ednod"))
		{
			addSystemField(cols, dno, dname, "ednod", oDefFields,0);
		}
		if(cols.contains("dno"))
		{
			addSystemField(cols, dno, dname, "dno", oDefFields,0);
		}
		
		for (int i = 0; i < oTable.getRows().size(); i++) {
			DataRow oRow = oTable.getRows().get(i);
			
			//检测字段名称是否存在于要素类中
			if(!cols.contains(oRow.getString("name")))
			{
				// Field rows naming a column the physical table lacks are reported and skipped, so
				// the list holds only real columns.
				System.out.println("in dbmeta the pipenet: " + netName + "-" + dno + "-" + dname + "'s field: " + oRow.getString("name") + " is not exist!");
				continue;
			}
			
			dname = oRow.getString("dname");
			DbMetaField oField = new DbMetaField();
			oField.setDno(dno);
			oField.setDname(dname);
			oField.setName(oRow.getString("name"));
			// A null alias falls back to the column name, and a null defval or prop becomes an
			// empty string.
			oField.setAlias(oRow.getString("alias") == null ? oRow.getString("name") : oRow.getString("alias"));
			oField.setDefval(oRow.getString("defval") == null ? "" : oRow.getString("defval"));
			oField.setDisptype(oRow.getInt("disptype"));
			oField.setEditable(oRow.getInt("editable"));
			oField.setFindex(oRow.getInt("findex"));
			oField.setProp(oRow.getString("prop") == null ? "" : oRow.getString("prop"));
			oField.setVisible(oRow.getInt("visible"));
			// Older _M_MT_FLD tables without a nullable column get every field marked nullable
			// (1).
			oField.setNullable(oTable.getColumns().contains("nullable") ? oRow.getInt("nullable") : 1);

			DataColumn col = cols.get(oField.getName());
						
			int fieldType = col.getDataType();
			oField.setDatatype(fieldType);
			String dataTypeName = this.objDb.getDataTypeNameByJdbc(col.getDataTypeName());
			oField.setDataTypeName(dataTypeName);
			// Precision and scale are capped at the maxima in the database type entry. For
			// example, a reported precision of 2147483647 against a type maximum of 4000 is stored
			// as 4000. With no type entry, the raw column values are kept.
			DB_TYPES dbType = this.objDb.getDbTypeByTypeName(dataTypeName);
			if(null != dbType)
			{
				int precision = col.getPrecision();
				int scale = col.getScale();
				//判断字段是否过长
				precision =  (precision > dbType.presicion) ? dbType.presicion : col.getPrecision();
				scale =  (scale > dbType.scale) ? dbType.scale : col.getScale();
				
				oField.setPrecision(precision);
				oField.setScale(scale);
			}
			else
			{
				oField.setPrecision(col.getPrecision());
				oField.setScale(col.getScale());							
			}						
			
			// The Esri type is chosen from the field name first (gid, guid, geometry names) and
			// only then from the JDBC type.
			oField.setEsriFieldType(toEsriFieldType(oField.getName(), fieldType));
			
			//如果是编码字段
			String fldval = null;
			// fldval holds comma-separated coded values: 1,2,3 becomes the three entries 1, 2 and
			// 3 in order. Interior empty pieces stay as empty strings, while trailing ones are
			// dropped by split.
			if(null != (fldval = oRow.getString("fldval")) && fldval.length() > 0)
			{
				String field_values[] = fldval.split(",");
				for(int j=0;j<field_values.length;j++)
				{
					oField.getListFldval().add(field_values[j]);
				}
			}			

			oDefFields.add(oField);
		}

		//强制添加系统字段
		if(cols.contains("pipeid"))
		{
			addSystemField(cols, dno, dname, "pipeid", oDefFields,0);
		}
		if(cols.contains("guid"))
		{
			addSystemField(cols, dno, dname, "guid", oDefFields,0);
		}		
		//添加新的系统字段
		if(cols.contains("crttime"))
		{
			addSystemField(cols, dno, dname, "crttime", oDefFields,0);
		}
		if(cols.contains("modtime"))
		{
			addSystemField(cols, dno, dname, "modtime", oDefFields,0);
		}
		if(cols.contains("crtuser"))
		{
			addSystemField(cols, dno, dname, "crtuser", oDefFields,0);
		}
		if(cols.contains("moduser"))
		{
			addSystemField(cols, dno, dname, "moduser", oDefFields,0);
		}		
		
		return oDefFields;
	}
	
	private void addSystemField(DataColumnCollection cols,int dno,String dname,String strName,List<DbMetaField> oFields,int visible) throws EcityException
	{
		// The column must be in cols, since its type, precision and scale are read from it; every
		// caller checks contains first.
		DbMetaField oField = new DbMetaField();
		DataColumn col = cols.get(strName);
		
		int fieldType = col.getDataType();
		
		oField.setDno(dno);
		oField.setDname(dname);
		oField.setName(strName);
		oField.setAlias(strName);
		// System fields use display type 1, are not editable, and sort after defined fields
		// through findex 10000.
		oField.setDisptype(1);
		oField.setEditable(0);
		oField.setFindex(10000);//特别的一个值，设大点
		oField.setVisible(visible);
		
		oField.setDatatype(fieldType);
		oField.setDataTypeName(this.objDb.getDataTypeNameByJdbc(col.getDataTypeName()));
		oField.setPrecision(col.getPrecision());
		oField.setScale(col.getScale());						
		oField.setEsriFieldType(toEsriFieldType(strName, fieldType));
		
		oField.setSystemField(true);
		
		//检测是否已经存在相同的字段名字
		for(int i = 0 ; i < oFields.size(); i ++)
		{
			// An existing entry with exactly the same name (case-sensitive here) wins, and the
			// system field is dropped.
			DbMetaField oLayerField= oFields.get(i);
			if(oLayerField.getName().equals(oField.getName()))
				return;
		}	
		oFields.add(oField);
	}
	
	// 从地里数据库类型ID转换为ESRI的类型
	private static EsriFieldType toEsriFieldType(String strName, int fieldType) {
		// Case is ignored. gid and objectid map to OID and guid to GUID, while geom, geometry and
		// shape map to GEOMETRY whatever their JDBC type. Other names fall through to the
		// JDBC-type mapping.
		if (strName.toLowerCase().equalsIgnoreCase("gid") || strName.toLowerCase().equalsIgnoreCase("objectid"))
		{
			return EsriFieldType.ESRI_FIELD_TYPE_OID;
		}
		else if (strName.toLowerCase().equalsIgnoreCase("guid"))
		{
			return EsriFieldType.ESRI_FIELD_TYPE_GUID;
		}
		else if (strName.toLowerCase().equalsIgnoreCase("geom") 
				|| strName.toLowerCase().equalsIgnoreCase("geometry") || strName.toLowerCase().equalsIgnoreCase("shape"))
		{
			return EsriFieldType.ESRI_FIELD_TYPE_GEOMETRY;
		}			
		return EsriObjectUtil.toEsriFieldTypeResponse(fieldType);
	}

	// 获取数据库的元数据
	@Override
	public DbMetaSet getMetas() {
		//链接标志
		String key = this.objDb.getDbInfo().getUrl() + "_" + this.objDb.getDbInfo().getUser();
		
		// Returns null when nothing is cached for this URL and user. Callers that chain
		// getListDbMetaInfo onto the result rely on init or setMetas having run.
		if(_metas.containsKey(key))
			return _metas.get(key);
		
		return null;
	}

	// 设置元数据
	@Override
	public void setMetas(DbMetaSet metas)
	{
		// Replaces the set for this connection wholesale, and instances sharing the key see the
		// new object from then on. Layer ids inside it are not renumbered.
		if (null == _metas)
		{
			_metas = new Hashtable<String, DbMetaSet>();
		}
		
		//链接字符
		String key = this.objDb.getDbInfo().getUrl() + "_" + this.objDb.getDbInfo().getUser();
		
		//如果包含先删除
		if (_metas.containsKey(key))
		{
			_metas.remove(key);
		}
		
		_metas.put(key, metas);
	}
	
	// 从元数据中得到要素类元数据
	@Override
	public DbMetaInfo getDbMeta(String strLayerName) throws EcityException
	{
		// Layer names are compared ignoring case, and the first match wins. A name matching no
		// entry throws rather than returning null.
		DbMetaInfo oMeta = null;
		List<DbMetaInfo> oMetas = this.getMetas().getListDbMetaInfo();
		for (int i = 0; i < oMetas.size(); i++)
		{
			if (strLayerName.equalsIgnoreCase(oMetas.get(i).getLayername()))
			{
				oMeta = oMetas.get(i);
				break;
			}
		}
		if (oMeta == null)
		{
			throw new EcityException("net " + strLayerName + " is not in metas");
		}
		return oMeta;
	}

	// 从特定管网中取得特定dno的DbMetaNetFeature定义
	@Override
	public DbMetaNetFeature getNetFeatureMeta(String strPipeName, int dno) throws EcityException
	{
		// Only the first type 4 entry whose name matches, ignoring case, is searched for the dno.
		// No match of either kind throws, with the name and dno in the message.
		DbMetaNetFeature oFeatureMeta = null;
		List<DbMetaInfo> oMetas = this.getMetas().getListDbMetaInfo();
		for (int i = 0; i < oMetas.size(); i++)
		{
			if (oMetas.get(i).getType() == 4)//pipe
			{
				if (strPipeName.equalsIgnoreCase(oMetas.get(i).getLayername()))
				{
					List<DbMetaNetFeature> oNet = oMetas.get(i).getNet();
					
					for(int j = 0; j < oNet.size(); j++)
					{
						if(oNet.get(j).getDno() == dno)
						{
							oFeatureMeta = oNet.get(j);
							break;
						}
					}				
					break;
				}				
			}
		}
		
		if (oFeatureMeta == null)
		{
			String message = String.format("metas is not exist!(net name:%s,dno:%d)", strPipeName, dno);
			throw new EcityException(message);
		}
		
		return oFeatureMeta;
	}

	// 按图层编号取得DbMetaNetFeature定义
	@Override
	public DbMetaNetFeature getNetFeatureMeta(int layerid) throws EcityException {
		// Unlike the name-and-dno overload, this returns null when no device class has the id.
		// Plain layers are not searched.
		DbMetaNetFeature oFeatureMeta = null;
		List<DbMetaInfo> oMetas = this.getMetas().getListDbMetaInfo();
		for (int i = 0; i < oMetas.size(); i++)
		{
			if (oMetas.get(i).getType() == 4)//pipe
			{
				List<DbMetaNetFeature> oNet = oMetas.get(i).getNet();
				
				for(int j = 0; j < oNet.size(); j++)
				{
					if(oNet.get(j).getLayerid() == layerid)
					{
						oFeatureMeta = oNet.get(j);
						return oFeatureMeta;
					}
				}				
			}
		}			
		
		return oFeatureMeta;
	}	
	
	//按图层编号获取图层名称
	@Override
	public String getLayerNameByLayerId(int layerid) throws EcityException
	{
		// Network entries are matched through their device classes, whose layer names are the
		// shared _nod, _lin or _net tables, so several ids can map to one name. Other entries
		// match on their own id, and no match throws.
		List<DbMetaInfo> oMetas = this.getMetas().getListDbMetaInfo();
		for (int i = 0; i < oMetas.size(); i++)
		{
			if (oMetas.get(i).getType() == 4)//pipe
			{
				List<DbMetaNetFeature> oNet = oMetas.get(i).getNet();
				
				for(int j = 0; j < oNet.size(); j++)
				{
					if(oNet.get(j).getLayerid() == layerid)
					{
						return oNet.get(j).getLayername();
					}
				}				
			}
			else
			{
				if(oMetas.get(i).getLayerid() == layerid)
				{
					return oMetas.get(i).getLayername();
				}
			}
		}			
		
		throw new EcityException("layer " + layerid + " is not in metas");
	}
	
	// 在实现类中对不同的数据库的设备类报告表中写入数据
	protected int insertANetFeatureClass(String pipeName,
			DbMetaNetFeature netFeaturemeta) throws EcityException {
		// Returns 0 here. appendANetFeatureClass treats only a positive return as the new dno.
		return 0;
	}

	// 添加设备要素类
	@Override
	public void appendANetFeatureClass(String pipeName, DbMetaNetFeature p_netcls) throws EcityException
	{
		//先验证待添加的设备类对应的表是否存在，存在时再向报告表中添加记录
		if (p_netcls.getGeo_type() != 4 && p_netcls.getGeo_type() != 0 && p_netcls.getGeo_type() != 1)
		{
			throw new EcityException("设备类型应是点或线或网");
		}
		
		// The table defaults to _nod for geo_type 1 and switches to _lin for 0 or _net for 4. That
		// table must exist before any catalogue row is written.
		String layername = getNetXXXTabName(pipeName, strNod);
		if (p_netcls.getGeo_type() == 0)
		{
			layername = getNetXXXTabName(pipeName, strLin);
		}
		else if(p_netcls.getGeo_type() == 4)
		{
			layername = getNetXXXTabName(pipeName, strNet);
		}

		String strSql = "select count(*) from " + layername + " where 1>2";
		try
		{
			this.workspace.getDb().executeSql(strSql);
		}
		catch (Exception e)
		{
			throw new EcityException("网对应的点表或线表不存在，" + layername);
		}

		String dname = p_netcls.getDname();

		String dalias = p_netcls.getDalias();
		// dname must be non-empty and must not already appear in the network's _M_MT.
		if (dname.isEmpty())
		{
			throw new EcityException("设备名称不能为空");
		}

		strSql = "select count(*) from " + pipeName + "_M_MT where dname='" + dname + "'";
		DataTable oTable = this.workspace.getDb().executeSql(strSql);
		int rows = oTable.getRows().get(0).getInt(0);
		if (rows > 0)
		{
			throw new EcityException("设备已经存在");
		}

		this.workspace.startEdit();
		try
		{
			int dno;
			// Only a positive dno counts as success. With 0 or less, the edit is still ended and
			// no class is added.
			if ((dno = insertANetFeatureClass(pipeName, p_netcls)) > 0)
			{
				// The class joins the network's in-memory list before its fields are appended,
				// because appendANetFClsFld finds it again through getNetFeatureMeta by dno.
				List<DbMetaNetFeature> metaNetFeature = this.getDbMeta(pipeName).getNet();
				p_netcls.setDno(dno);
				p_netcls.setNetName(pipeName);
				p_netcls.setLayerid(this.layerid ++);
				
				if (p_netcls.getGeo_type() == 1) // 点
				{
					p_netcls.setLayername(getNetXXXTabName(pipeName, strNod));
				}
				else if (p_netcls.getGeo_type() == 0) // 线
				{
					p_netcls.setLayername(getNetXXXTabName(pipeName, strLin));
				}
				else if (p_netcls.getGeo_type() == 4) // 网
				{
					p_netcls.setLayername(getNetXXXTabName(pipeName, strNet));
				}
				
				//获取要素类的几何信息
				if(p_netcls.getGeo_type() == 4)
				{
					// Net classes take geometry type and SRID from the network's line table, as in
					// loadNetFeatures.
					String name = getNetXXXTabName(pipeName, strLin);
					p_netcls.setGeometrytype(this.workspace.getGeometryMeta().getGeometryType(name));
					p_netcls.setSrid(this.workspace.getGeometryMeta().getSrid(name));
				}
				else
				{
					p_netcls.setGeometrytype(this.workspace.getGeometryMeta().getGeometryType(p_netcls.getLayername()));
					p_netcls.setSrid(this.workspace.getGeometryMeta().getSrid(p_netcls.getLayername()));					
				}
				
				// When an equal class is already listed, it is not added again.
				if (metaNetFeature.indexOf(p_netcls) == -1)
				{
					metaNetFeature.add(p_netcls);
				}

				for (int i = 0; i < p_netcls.getListField().size(); i++)
				{
					appendANetFClsFld(pipeName, dno,
							p_netcls.getListField().get(i));
				}
			}
			this.workspace.endEdit();
		}
		catch (Exception ex)
		{
			this.workspace.rollbackEdit();
			throw new EcityException(ex, "添加要素类到网失败") ;
		}
	}

	// 创建并添加字段
	protected void createAField(String strTableName, String strName, String strType, int presicion, int scale, boolean bCanNull, String strDefaultVal)
			throws EcityException
	{
		// Builds alter table T add C type[(p[,s])] NULL or NOT NULL. Sizes are added only when the
		// type's DB_TYPES entry has a positive precision; a precision of 0 or less then takes that
		// value, and scale appears only when positive. For such a varchar entry, 1024 with scale 0
		// gives alter table m_dbmeta add altrule varchar(1024) NULL.
		String createSql = "alter table " + strTableName + " add " + strName + " " + strType;
		DB_TYPES oDbTypes = this.objDb.getDbTypeByTypeName(strType);
		if(null != oDbTypes)
		{
			if(oDbTypes.presicion > 0)//数值默认精度
			{
				if(presicion <= 0)
				{
					presicion = oDbTypes.presicion;
				}
				createSql += "(" + presicion;
				
				if(scale > 0)
				{
					createSql += "," + scale;
				}
				createSql += ")";
			}
		}
		else
		{
			// An unknown type name throws before any SQL runs.
			throw new EcityException("类型" + strType + "不存在!");
		}
		
		if (bCanNull)
		{
			createSql += " NULL ";
		}
		else
		{
			createSql += " NOT NULL ";
		}
		
		this.workspace.getDb().executeSqlNoQuery(createSql);
		
		// A non-empty default goes through alterFieldDefault after the column exists; that hook
		// does nothing in this class.
		if(null != strDefaultVal && !strDefaultVal.isEmpty())
		{
			//设置默认值
			this.alterFieldDefault(strTableName, strName, strType, strDefaultVal);
		}
	}
	
	//删除字段
	protected void deleteField(String strTableName,String strName) throws EcityException{
		throw new EcityException("未实现deleteField");
	}
	
	//设置字段默认值，默认不处理
	protected void alterFieldDefault(String strTableName,String strName, String strType,String strDefaultVal) throws EcityException
	{
	}
	
	//改变现有字段类型描述
	protected void alterDbField(String strTableName, String strName, String strType,int presicion, int scale, boolean bCanNull, String strDefaultVal) throws EcityException
	{
		// Same size and nullability rules as createAField, but using alter column: for example,
		// alter table T alter column C varchar(100) NULL. Every caller in this class passes true
		// for bCanNull.
		String alterSql = "alter table " + strTableName + " alter column "+ strName + " " +  strType;
		DB_TYPES oDbTypes = this.objDb.getDbTypeByTypeName(strType);
		if(null != oDbTypes)
		{
			if(oDbTypes.presicion > 0)//数值默认精度
			{
				if(presicion <= 0)
				{
					presicion = oDbTypes.presicion;
				}
				alterSql += "(" + presicion;
				
				if(scale > 0)
				{
					alterSql += "," + scale;
				}
				alterSql += ")";
			}
		}
		else
		{
			throw new EcityException("类型" + strType + "不存在!");
		}
		
		if (bCanNull)
		{
			alterSql += " NULL ";
		}
		else
		{
			alterSql += " NOT NULL ";
		}		
		
		this.workspace.getDb().executeSqlNoQuery(alterSql);
		
		if(null != strDefaultVal && !strDefaultVal.isEmpty())
		{
			//设置默认值
			this.alterFieldDefault(strTableName, strName, strType, strDefaultVal);
		}		
	}	

	// 添加设备字段
	@Override
	public void appendANetFClsFld(String pipeName, int dno,
			DbMetaField field) throws EcityException {
		
		// The class is looked up first, so the network and dno must already be in memory. Unknown
		// ones throw before anything is written.
		DbMetaNetFeature oNetFCls = this.getNetFeatureMeta(pipeName, dno);
		
		//判断管线字段是否可以添加
		String fldname = field.getName();
		String dname = field.getDname();
		// The field's own dno is only checked for being non-negative; the row is written under the
		// dno argument.
		if (dname.isEmpty() || field.getDno() < 0)
		{
			throw new EcityException("设备名称和设备编号不能为空");
		}
		
		if (fldname.isEmpty() || field.getDataTypeName().isEmpty())
		{
			throw new EcityException("字段名称和字段类型名不能为空");
		}
		
		//在管线定义里面添加管线字段定义
		//先判断字段名是否已经存在
		String strSql = "select count(*) from " + pipeName + "_M_MT_FLD where dno=" + dno + " and name='" + fldname + "'";
		// Field names must be unique per class in _M_MT_FLD, compared as the database compares
		// strings.
		DataTable oTable = this.workspace.getDb().executeSql(strSql);
		if (oTable.getRows().get(0).getInt(0) > 0)
		{
			throw new EcityException("字段已经存在");
		}
		
		//在图层表中添加图层字段
		strSql = "select " + fldname + " from " + oNetFCls.getLayername() + " where 1 > 2";
		//判断字段是否存在
		boolean bExist = true;
		// If the physical column already exists, it is altered to the requested type instead of
		// created, so a catalogue row can be attached to an existing column.
		try
		{
			this.workspace.getDb().executeSql(strSql);
		}
		catch(Exception ex)
		{
			bExist = false;
			//字段不存在,添加到图层表
			createAField(oNetFCls.getLayername(), fldname, field.getDataTypeName(), field.getPrecision(), field.getScale(), true, field.getDefval());
		}
		
		//修改字段类型
		if(bExist)
		{
			alterDbField(oNetFCls.getLayername(), fldname, field.getDataTypeName(), field.getPrecision(), field.getScale(), true, field.getDefval());
		}
		
		// Values follow the column order of the insert below: dno, dname, name, alias, defval,
		// disptype, editable, findex, prop, visible, fldval, nullable. Text values are wrapped in
		// single quotes.
		List<String> params = new ArrayList<String>();
		params.add(String.valueOf(dno));
		params.add("'" + field.getDname() + "'");
		params.add("'" + field.getName() + "'");
		params.add("'" + field.getAlias() + "'");
		params.add("'" + field.getDefval() + "'");
		params.add(String.valueOf(field.getDisptype()));
		params.add(String.valueOf(field.getEditable()));
		params.add(String.valueOf(field.getFindex()));
		params.add("'" + field.getProp() + "'");
		params.add(String.valueOf(field.getVisible()));
		
		// Coded values are joined with commas, the inverse of the split in loadNetFields. Entries
		// A and B become A,B, and an empty list gives an empty string.
		String fldval = "";
		//如果是编码字段
		if(field.getListFldval().size() > 0)
		{
			fldval = field.getListFldval().get(0);
			for(int i = 1; i < field.getListFldval().size(); i ++)
			{
				String dbVal = field.getListFldval().get(i);
				fldval += "," + dbVal;
			}
		}
		params.add("'" + fldval + "'");
		params.add(String.valueOf(field.getNullable()));
		
		// List.toString gives [v1, v2, ...], and dropping the first and last character leaves v1,
		// v2, ... for the values clause. For example, [3, 'pipe'] becomes 3, 'pipe'.
		String stringParams = params.toString();
		stringParams = stringParams.substring(1, stringParams.length() - 1);

		strSql = "insert into " + pipeName + "_M_MT_FLD " + "(" + 
		"dno," + 
		"dname," + 
		"name," + 
		"alias," + 
		"defval," + 
		"disptype," + 
		"editable," + 
		"findex," + 
		"prop," + 
		"visible," + 
		"fldval," +
        "nullable" +  
		") values(" + stringParams + ")";

		// Only when exactly one row was inserted is the field refreshed from the table's actual
		// column metadata and added to the class's list. The cached type, size and Esri type then
		// match the database.
		if (this.workspace.getDb().executeSqlNoQuery(strSql) == 1)
		{
			//重新赋值
			strSql = "select * from " + oNetFCls.getLayername() + " where 2 < 1";
			oTable = this.objDb.executeSql(strSql);
			
			DataColumn col = oTable.getColumns().get(field.getName());
			int fieldType = col.getDataType();
			field.setDatatype(fieldType);
			field.setDataTypeName(this.objDb.getDataTypeNameByJdbc(col.getDataTypeName()));
			field.setPrecision(col.getPrecision());
			field.setScale(col.getScale());						
			field.setEsriFieldType(toEsriFieldType(field.getName(), fieldType));						
			
			if (oNetFCls.getListField().indexOf(field) == -1)
			{
				oNetFCls.getListField().add(field);
			}
		}
	}

	// 获取管线节点系统地里字段
	protected List<DbMetaField> getNetNodSysFields() throws EcityException {

		throw new EcityException("未实现getNetNoSysFields");
	}

	// 获取管线线系统文件地里字段
	protected List<DbMetaField> getNetLinSysFields() throws EcityException {
		throw new EcityException("未实现getNetNoSysFields");
	}

	// 获取管线网系统文件地里字段
	protected List<DbMetaField> getNetNetSysFields() throws EcityException
	{
		throw new EcityException("未实现getNetNetSysFields");
	}	
	
	// 获取管线节点类地里字段
	protected List<DbMetaField> getNetNodFields(DbMetaInfo oMetaInfo) throws EcityException {

		// Merges the fields of every node device class (geo_type 1), keeping the first field of
		// each name compared ignoring case, to form the _nod table's columns. For example, classes
		// with gid, dia and with DIA, mat give gid, dia, mat.
		List<DbMetaField> mergedFields = new ArrayList<DbMetaField>();
		// 1) 汇总管线节点类的字段,保证字段不重复
		for (int j = 0; j < oMetaInfo.getNet().size(); j++) {
			if (oMetaInfo.getNet().get(j).getGeo_type() != 1) {
				continue;
			}
			List<DbMetaField> lsField = oMetaInfo.getNet().get(j).getListField();
			for (int k = 0; k < lsField.size(); k++) {
				// 检测是否已经存在相同字段名字
				int m = 0;
				for (m = 0; m < mergedFields.size(); m++) {
					DbMetaField addedField = mergedFields.get(m);
					if (addedField.getName().equalsIgnoreCase(lsField.get(k).getName()))
						break;
				}
				if (m >= mergedFields.size()) {
					mergedFields.add(lsField.get(k));
				}
			}
		}
		// A system field whose name matches a class field is dropped, so the class definition's
		// type and size win.
		List<DbMetaField> oSysFields = getNetNodSysFields();
		// 2) 汇总加入管线节点类系统字段
		for (int j = 0; j < oSysFields.size(); j++) {
			int m = 0;
			for (m = 0; m < mergedFields.size(); m++) {
				DbMetaField addedField = mergedFields.get(m);
				if (addedField.getName().equalsIgnoreCase(
						oSysFields.get(j).getName()))
					break;
			}
			if (m >= mergedFields.size()) {
				mergedFields.add(oSysFields.get(j));
			}
		}
		return mergedFields;
	}

	// 获取管线线类地里要素字段
	protected List<DbMetaField> getNetLinFields(DbMetaInfo oMetaInfo) throws EcityException {
		// Same merge as getNetNodFields, over line classes (geo_type 0), giving the _lin table's
		// columns.
		List<DbMetaField> mergedFields = new ArrayList<DbMetaField>();
		// 1) 汇总管线线类的字段,保证字段不重复
		for (int j = 0; j < oMetaInfo.getNet().size(); j++) {
			if (oMetaInfo.getNet().get(j).getGeo_type() != 0) {
				continue;
			}
			List<DbMetaField> lsField = oMetaInfo.getNet().get(j).getListField();
			for (int k = 0; k < lsField.size(); k++) {
				// 检测是否已经存在相同字段名字
				int m = 0;
				for (m = 0; m < mergedFields.size(); m++) {
					DbMetaField addedField = mergedFields.get(m);
					if (addedField.getName().equalsIgnoreCase(lsField.get(k).getName()))
						break;
				}
				if (m >= mergedFields.size()) {
					mergedFields.add(lsField.get(k));
				}
			}
		}
		List<DbMetaField> oSysFields = getNetLinSysFields();
		// 2) 汇总加入管线线类系统字段
		for (int j = 0; j < oSysFields.size(); j++) {
			int m = 0;
			for (m = 0; m < mergedFields.size(); m++) {
				DbMetaField addedField = mergedFields.get(m);
				if (addedField.getName().equalsIgnoreCase(
						oSysFields.get(j).getName()))
					break;
			}
			if (m >= mergedFields.size()) {
				mergedFields.add(oSysFields.get(j));
			}
		}
		return mergedFields;
	}
	
	//获取管线线点类地里要素字段
	protected List<DbMetaField> getNetNetFields(DbMetaInfo oMetaInfo) throws EcityException
	{
		// Same merge over net classes (geo_type 4), giving the columns of the _net attribute
		// table.
		List<DbMetaField> mergedFields = new ArrayList<DbMetaField>();
		// 1) 汇总管线网类的字段,保证字段不重复
		for (int j = 0; j < oMetaInfo.getNet().size(); j++) {
			if (oMetaInfo.getNet().get(j).getGeo_type() != 4) {
				continue;
			}
			List<DbMetaField> lsField = oMetaInfo.getNet().get(j).getListField();
			for (int k = 0; k < lsField.size(); k++) {
				// 检测是否已经存在相同字段名字
				int m = 0;
				for (m = 0; m < mergedFields.size(); m++) {
					DbMetaField addedField = mergedFields.get(m);
					if (addedField.getName().equalsIgnoreCase(lsField.get(k).getName()))
						break;
				}
				if (m >= mergedFields.size()) {
					mergedFields.add(lsField.get(k));
				}
			}
		}
		List<DbMetaField> oSysFields = getNetNetSysFields();
		// 2) 汇总加入管线网类系统字段
		for (int j = 0; j < oSysFields.size(); j++) {
			int m = 0;
			for (m = 0; m < mergedFields.size(); m++) {
				DbMetaField addedField = mergedFields.get(m);
				if (addedField.getName().equalsIgnoreCase(
						oSysFields.get(j).getName()))
					break;
			}
			if (m >= mergedFields.size()) {
				mergedFields.add(oSysFields.get(j));
			}
		}
		return mergedFields;
	}


	// 创建网文件物理表操作
	@Override
	public void createANet(DbMetaInfo net, GEOMETRY_COLUMNS geo)
			throws EcityException {

		// Creates a network, or registers an existing plain layer, then records it in m_dbmeta and
		// the cached set and appends each device class it carries.
		String layername = net.getLayername();
		
		//链接字段
		String key = this.objDb.getDbInfo().getUrl() + "_" + this.objDb.getDbInfo().getUser();
		
		
		int type = net.getType();

		String code = net.getCode();
		
		// Layer name and code must be non-empty, and the layer name must not already be in
		// m_dbmeta.
		if(layername.isEmpty() || code.isEmpty())
		{
			throw new EcityException("网名和代码不能为空");
		}
		
		String strSql = "select count(*) from " + table_dbmeta + " where layername='"
				+ layername + "'";
		DataTable oTable = this.workspace.getDb().executeSql(strSql);
		int rows = oTable.getRows().get(0).getInt(0);
		if (rows > 0)
		{
			throw new EcityException("已经存在");
		}
		
		this.workspace.startEdit();
		try {
			
			// For type 4, the node table (point, type 1) and the line table (type 3) are created
			// from geo's dimension, column name, schema and SRID, with columns merged from the
			// device classes. The <name>_net attribute table follows.
			if (type == 4) //管线类型，需要新建网矢量型 创建对应的表存储要素
			{
				GEOMETRY_COLUMNS oNowSubGeo = new GEOMETRY_COLUMNS();

				oNowSubGeo.coord_dimension = geo.coord_dimension;
				oNowSubGeo.f_geometry_column = geo.f_geometry_column;
				oNowSubGeo.f_table_name = getNetXXXTabName(layername, strNod);
				oNowSubGeo.f_table_schema = geo.f_table_schema;
				oNowSubGeo.srid = geo.srid;
				oNowSubGeo.type = 1;                //点对象

				// 新建空间表
				this.workspace.getGeometryMeta().createFeatureClass(oNowSubGeo, getNetNodFields(net));

				// 第2号要素，线
				oNowSubGeo = new GEOMETRY_COLUMNS();

				oNowSubGeo.coord_dimension = geo.coord_dimension;
				oNowSubGeo.f_geometry_column = geo.f_geometry_column;
				oNowSubGeo.f_table_name = getNetXXXTabName(layername, strLin);
				oNowSubGeo.f_table_schema = geo.f_table_schema;
				oNowSubGeo.srid = geo.srid;
				oNowSubGeo.type = 3;            //线对象

				// 新建空间表
				this.workspace.getGeometryMeta().createFeatureClass(oNowSubGeo, getNetLinFields(net));

				//       第3号要素，这个要素只能是一个网
				List<DbMetaField> oNetFields = getNetNetFields(net);
				//   转换为网字段
				List<AttField> oFields = new ArrayList<AttField>();
				// Each merged net field becomes an AttField for the _net table. Empty coded values
				// are dropped, and each kept value serves as both its stored and its displayed
				// value.
				for(int i = 0; i < oNetFields.size(); i ++)
				{
					DbMetaField dbField = oNetFields.get(i);
					AttField oField = new AttField();
					
					oField.setAlias(dbField.getAlias());
					oField.setColname(dbField.getName());
					oField.setDatatype(dbField.getDatatype());
					oField.setDataTypeName(dbField.getDataTypeName());
					oField.setDefval(dbField.getDefval());
					oField.setDisptype(dbField.getDisptype());
					oField.setEditable(dbField.getEditable());
					oField.setEsriFieldType(dbField.getEsriFieldType());
					oField.setFindex(dbField.getFindex());
					oField.setNullable(dbField.getNullable());
					oField.setPrecision(dbField.getPrecision());
					oField.setScale(dbField.getScale());
					
					oField.setTablename(layername + "_net");
					
					oField.setVisible(dbField.getVisible());
					List<AttFieldVal> oVals = new ArrayList<AttFieldVal>();
					for(int j = 0; j < dbField.getListFldval().size(); j ++)
					{
						String strVal = dbField.getListFldval().get(j);
						if(null != strVal && strVal.length() != 0)
						{
							AttFieldVal oVal = new AttFieldVal();
							oVal.setColname(oField.getColname());
							oVal.setDbval(strVal);
							oVal.setDispval(strVal);
							oVals.add(oVal);
						}
					}
					//将值添加到属性字段中
					oField.setListFldval(oVals);
					
					oFields.add(oField);
				}
				
				createATable(layername + "_net", oFields);

				createMetaTable(layername);
			}
			else //如果只是作为传统类型
			{
				//判断表是否存在
				strSql = "select count(*) from " + layername + " where 1>2";
				
				// Other types must name an existing table, and they only receive a layer id plus
				// geo's SRID and type. A type 4 network gets no layer id here, matching init.
				try
				{
					this.workspace.getDb().executeSql(strSql);
				}
				catch (Exception e)
				{
					throw new EcityException("表不存在，" + layername);
				}
				
				net.setLayerid(this.layerid ++);
				net.setSrid(geo.srid);
				net.setGeometrytype(geo.type);
			}
			
			// glnet and altrule are written as empty strings when null, so the text null never
			// reaches those columns.
			String strInsert = "insert into " + table_dbmeta + "(";
			strInsert += "code,layername,describe,type,remark,db_mode,glnet,altrule";
			strInsert += ") values(";
				
			strInsert += "'" + net.getCode() + "','" + net.getLayername() + "','" + net.getDescripe() + "'," + net.getType() + ",'" + net.getRemark() 
					+ "'," + net.getDb_mode() + ",'" + ((net.getGlnet() == null) ? "" : net.getGlnet().toString()) + "','" + ((net.getAltRule() == null) ? "" : net.getAltRule().toString()) + "'";
				
			strInsert += ")";
			this.workspace.getDb().executeSqlNoQuery(strInsert);

			// The network enters the cached set before its device classes are appended, because
			// appendANetFeatureClass finds it through getDbMeta by layer name.
			_metas.get(key).getListDbMetaInfo().add(net);
			for (int k = 0; k < net.getNet().size(); k++)
			{
				appendANetFeatureClass(layername, net.getNet().get(k));
			}

			this.workspace.endEdit();
		}
		catch (Exception ex)
		{
			// On failure the edit is rolled back and the entry is removed from the cached set
			// before the exception is rethrown.
			this.workspace.rollbackEdit();
			_metas.get(key).getListDbMetaInfo().remove(net);
			throw new EcityException(ex, "创建网失败");
		}
	}

	// 删除设备要素类
	@Override
	public void deleteANetFeatureClass(String strPipeName, int dno) throws EcityException
	{
		// Deletes the class row and all its field rows from the network's definition tables inside
		// one edit. The physical tables and their data are left alone.
		this.workspace.startEdit();
		try
		{
			// 删除设备类定义
			this.objDb.executeSqlNoQuery("delete from " + strPipeName + "_M_MT where dno=" + dno);
			//删除字段信息
			if (this.objDb.executeSqlNoQuery("delete from " + strPipeName + "_M_MT_FLD where dno=" + dno) >= 0)
			{
				// The count check above also passes for zero deleted rows, so the class leaves
				// memory whenever the delete did not throw.
				List<DbMetaNetFeature> netFCls = this.getDbMeta(strPipeName).getNet();
				for (int j = 0; j < netFCls.size(); j++)
				{
					if (netFCls.get(j).getDno() == dno)
					{
						netFCls.remove(j);
						break;
					}
				}
			}

			this.workspace.endEdit();
		}
		catch (Exception ex)
		{
			this.workspace.rollbackEdit();
			// The rethrown exception carries only the message, not the original cause.
			throw new EcityException(ex.getMessage());
		}
	}

	// 删除设备字段
	@Override
	public void deleteANetFClsFld(String strPipeName, int dno,
			String fldname) throws EcityException {

		// Removes one field row. Memory changes only when exactly one row was deleted, and the
		// table column itself stays.
		String strSql = "delete from " + strPipeName + "_M_MT_FLD where dno=" + dno + " and name='" + fldname + "'";

		if(this.objDb.executeSqlNoQuery(strSql) == 1)
		{
			DbMetaNetFeature netFCls = this.getNetFeatureMeta(strPipeName,dno);
			
			List<DbMetaField> oFields = netFCls.getListField();

			for (int i = 0; i < oFields.size(); i++)
			{
				if (oFields.get(i).getDno() == dno
						&& oFields.get(i).getName().equalsIgnoreCase(fldname))
				{
					oFields.remove(i);
					break;
				}
			}
		}
	}

	// 删除图层,同时会删除图形视图中的内容
	@Override
	public void deleteANet(String strPipeName) throws EcityException
	{
		String strSql = "delete from " + table_dbmeta + " where layername='" + strPipeName + "'";
		
		int deleted = this.workspace.getDb().executeSqlNoQuery(strSql);
		
		String key = this.objDb.getDbInfo().getUrl() + "_" + this.objDb.getDbInfo().getUser();
		
		// Nothing further happens unless exactly one m_dbmeta row was removed.
		if (deleted == 1)
		{
			// 删除网定义
			
			List<DbMetaInfo> oMetas = _metas.get(key).getListDbMetaInfo();

			// type stays 0 when the name is not in the cached set, and the network's tables are
			// then left alone.
			int type = 0;
			
			for (int j = 0; j < oMetas.size(); j++)
			{
				if (oMetas.get(j).getLayername().equalsIgnoreCase(strPipeName))
				{
					type = oMetas.get(j).getType();
					
					oMetas.remove(j);
					break;
				}
			}
			
			if(type == 4) //管网
			{
				// For networks, the two definition tables are dropped outright. Each of the nine
				// data tables then goes through deleteAFeatureClass, which refuses tables holding
				// rows; every failure there is ignored, so tables with data remain.
				this.deleteTable(strPipeName + "_M_MT");
				this.deleteTable(strPipeName + "_M_MT_FLD");
				
				List<String> tables = new ArrayList<String>();
				tables.add(getNetXXXTabName(strPipeName, strNod));
				tables.add(getNetXXXTabName(strPipeName, strLin));
				tables.add(getNetXXXTabName(strPipeName, strNet));
				tables.add(getNetXXXTabName(strPipeName, strNodDel));
				tables.add(getNetXXXTabName(strPipeName, strLinDel));
				tables.add(getNetXXXTabName(strPipeName, strNetDel));
				tables.add(getNetXXXTabName(strPipeName, strNodOld));
				tables.add(getNetXXXTabName(strPipeName, strLinOld));
				tables.add(getNetXXXTabName(strPipeName, strNetOld));
				
				for(int m = 0;m < tables.size(); m ++)
				{
					try{
						//删除要素类
						this.deleteAFeatureClass(tables.get(m));
					}
					catch(Exception ex)
					{
						//不管具体报错
					}
				}
				
			}
		}
	}

	// 编辑更新设备要素类
	@Override
	public void updateANetFeatureClass(DbMetaNetFeature oldNetCls,
			DbMetaNetFeature newNetCls) throws EcityException {
		DataTable oTable;

		// Rewrites one device class in _M_MT and then updates oldNetCls in place.
		int NetCls_no = newNetCls.getDno();
		String dname = newNetCls.getDname();
		String dalias = newNetCls.getDalias();
		String netName = newNetCls.getNetName();
		// dno must be non-negative and dname non-empty. A change of geo_type is refused below.
		if (NetCls_no < 0 || dname.isEmpty())
		{
			throw new EcityException("设备名称不能为空");
		}
		String strSql;
		int rows;

		// 图元对象类型不能更新，否则在图形编辑时操作时可能出现对象自己给保存到别的图层上。
		if (newNetCls.getGeo_type() != oldNetCls.getGeo_type())
		{
			throw new EcityException("图形类型不能更新");
		}
		else
		{
			// dno发生变化时，检查新的dno是否已被占用
			if (newNetCls.getDno() != oldNetCls.getDno())
			{
				// A changed dno must not already be used in _M_MT; an unchanged dno skips this
				// check.
				strSql = "select count(*) from " + netName + "_M_MT where dno=" + NetCls_no;

				oTable = this.workspace.getDb().executeSql(strSql);
				rows = oTable.getRows().get(0).getInt(0);
				if (rows > 0)
				{
					throw new EcityException("设备已经存在");
				}
			}
		}

		// 更新管线定义
		String strUpdate = "dno=" + NetCls_no + ",dname='" + dname + "',geo_type=" + newNetCls.getGeo_type()
				+ ",dalias='" + dalias + "'" + ",bs_prop="
				+ newNetCls.getBs_prop() + ",cnn_num=" + newNetCls.getCnn_num();
		// The row is located by the old dno and gets the new dno, dname, geo_type, dalias, bs_prop
		// and cnn_num in one update.
		strSql = "update " + newNetCls.getNetName() + "_M_MT set " + strUpdate + " where dno="
				+ oldNetCls.getDno();

		// Only when exactly one row changes are the field rows moved to the new dno, through a
		// prepared statement, and the old in-memory object and its fields updated in place.
		if (this.workspace.getDb().executeSqlNoQuery(strSql) == 1)
		{
			// 设备字段随新的dno一起更新
			this.workspace.getDb().executePreparedSqlNoQuery("update " + netName + "_M_MT_FLD set dno=? where dno=?",
					new String[] { "int", "int" }, new Object[] { NetCls_no, oldNetCls.getDno() });
			for (DbMetaField oField : oldNetCls.getListField())
			{
				oField.setDno(NetCls_no);
			}
			oldNetCls.setDno(NetCls_no);
			oldNetCls.setBs_prop(newNetCls.getBs_prop());
			oldNetCls.setCnn_num(newNetCls.getCnn_num());
			oldNetCls.setDalias(newNetCls.getDalias());
			oldNetCls.setDname(newNetCls.getDname());
		}
	}

	// 更新设备字段
	@Override
	public void updateANetFClsFld(String strPipeName, int dno,
			DbMetaField oldNetClsFld,
			DbMetaField newNetClsFld) throws EcityException {
		// 判断管线字段是否可以修改
		
		DbMetaNetFeature oNetFCls = this.getNetFeatureMeta(strPipeName, dno);

		// The class lookup above throws for an unknown network or dno before any of this
		// validation.
		String fldname = newNetClsFld.getName();
		String dname = newNetClsFld.getDname();
		if (dname.isEmpty() || newNetClsFld.getDno() < 0)
		{
			throw new EcityException("设备名称和设备编号不能为空");
		}

		if (fldname.isEmpty() || newNetClsFld.getDataTypeName().isEmpty())
		{
			throw new EcityException("字段名称和字段类型名不能为空");
		}
		
		String strSql;
		
		// On a rename, the new name must be free in _M_MT_FLD, and a column of that name is added
		// when the table lacks it. The column under the old name is neither dropped nor renamed.
		if(!newNetClsFld.getName().equalsIgnoreCase(oldNetClsFld.getName())) //名字发生修改
		{
			// 先判断字段名是否已经存在
			strSql = "select count(*) from " + strPipeName + "_M_MT_FLD where dno=" + dno + " and name='" + fldname + "'";
			
			DataTable oTable = this.workspace.getDb().executeSql(strSql);
			int rows = oTable.getRows().get(0).getInt(0);
			if (rows > 0)
			{
				throw new EcityException("字段已经存在");
			}

			// 在图层表中添加图层字段
			strSql = "select " + fldname + " from " + oNetFCls.getLayername() + " where 1 > 2";
			//判断字段是否存在
			try
			{
				this.workspace.getDb().executeSql(strSql);
			}
			catch(Exception ex)
			{
				//字段不存在,添加到图层表
				this.createAField(oNetFCls.getLayername(), fldname, newNetClsFld.getDataTypeName(), newNetClsFld.getPrecision(), newNetClsFld.getScale(), true,newNetClsFld.getDefval());
			}
		}
		else{
			
			//字段名没变化，判断字段类型名是否变化
			if(!newNetClsFld.getDataTypeName().equalsIgnoreCase(oldNetClsFld.getDataTypeName()))
			{
				//字段类型名发生变化，暂时不允许变化
				throw new EcityException("字段类型不能修改");
			}
			else{
				
				//如果长度，或者小数点不一样，则需要修改一下
				if(newNetClsFld.getPrecision() != oldNetClsFld.getPrecision() 
						|| newNetClsFld.getScale() != oldNetClsFld.getScale()
						|| !newNetClsFld.getDefval().equalsIgnoreCase(oldNetClsFld.getDefval()))
				{
					int precision = newNetClsFld.getPrecision() > oldNetClsFld.getPrecision() ? newNetClsFld.getPrecision() : oldNetClsFld.getPrecision();
					int scale = newNetClsFld.getScale() > oldNetClsFld.getScale() ? newNetClsFld.getScale() : oldNetClsFld.getScale();
					
					// With the name unchanged, the type word may not change. The column is altered
					// with the new precision, scale and default whenever any of the three differs.
					this.alterDbField(oNetFCls.getLayername(),fldname, newNetClsFld.getDataTypeName(), newNetClsFld.getPrecision(), newNetClsFld.getScale(), true, newNetClsFld.getDefval());
				}
			}
		}

		// Update values in SET form, joined the same way as in appendANetFClsFld. findex is not
		// among them; field order is changed through the move methods.
		List<String> params = new ArrayList<String>();
		params.add("dno=" + dno);
		params.add("dname='" + newNetClsFld.getDname() + "'");
		params.add("name='" + newNetClsFld.getName() + "'");
		params.add("alias='" + newNetClsFld.getAlias() + "'");
		params.add("defval='" + newNetClsFld.getDefval() + "'");
		params.add("disptype=" + newNetClsFld.getDisptype());
		params.add("editable=" +  newNetClsFld.getEditable());
		params.add("nullable=" + newNetClsFld.getNullable());
		params.add("prop='" + newNetClsFld.getProp() + "'" );
		params.add("visible=" + newNetClsFld.getVisible());
		
		String fldval = "";
		//如果是编码字段
		if(newNetClsFld.getListFldval().size() > 0)
		{
			fldval = newNetClsFld.getListFldval().get(0);
			for(int i = 1; i < newNetClsFld.getListFldval().size(); i ++)
			{
				String dbVal = newNetClsFld.getListFldval().get(i);
				fldval += "," +  dbVal;
			}
		}
		params.add("fldval='" + fldval + "'");
		
		String stringParams = params.toString();
		stringParams = stringParams.substring(1, stringParams.length() - 1);

		// The row is located by the old name, so a rename rewrites the same row.
		strSql = "update " + strPipeName + "_M_MT_FLD set " + stringParams + " where dno=" + dno + " and name='" + oldNetClsFld.getName() + "'";

		//更新字段定义
		if (this.workspace.getDb().executeSqlNoQuery(strSql) == 1)
		{
			//更新管线中字段
			// 重新赋值
			strSql = "select * from " + oNetFCls.getLayername() + " where 2 < 1";
			// After exactly one row changes, the new field's type data is refreshed from the live
			// column and then copied onto oldNetClsFld in place.
			DataTable oTable = this.objDb.executeSql(strSql);

			DataColumn col = oTable.getColumns().get(newNetClsFld.getName());
			
			int fieldType = col.getDataType();
			newNetClsFld.setDatatype(fieldType);
			newNetClsFld.setDataTypeName(this.objDb.getDataTypeNameByJdbc(col.getDataTypeName()));
			newNetClsFld.setPrecision(col.getPrecision());
			newNetClsFld.setScale(col.getScale());
						
			newNetClsFld.setEsriFieldType(toEsriFieldType(newNetClsFld.getName(), fieldType));						
						
			oldNetClsFld.setAlias(newNetClsFld.getAlias());
			oldNetClsFld.setDatatype(fieldType);
			oldNetClsFld.setDataTypeName(newNetClsFld.getDataTypeName());
			oldNetClsFld.setDefval(newNetClsFld.getDefval());
			oldNetClsFld.setDisptype(newNetClsFld.getDisptype());
			oldNetClsFld.setDname(newNetClsFld.getDname());
			oldNetClsFld.setDno(newNetClsFld.getDno());
			oldNetClsFld.setEditable(newNetClsFld.getEditable());
			oldNetClsFld.setEsriFieldType(newNetClsFld.getEsriFieldType());
			oldNetClsFld.setFindex(newNetClsFld.getFindex());
			oldNetClsFld.setName(newNetClsFld.getName());
			oldNetClsFld.setPrecision(newNetClsFld.getPrecision());
			oldNetClsFld.setProp(newNetClsFld.getProp());
			oldNetClsFld.setScale(newNetClsFld.getScale());
			oldNetClsFld.setVisible(newNetClsFld.getVisible());
		}	
	}

	/**
	 * Validates and rewrites one m_dbmeta row, then copies the new values onto pAndVerDefNet in
	 * place.
	 */
	@Override
	public void updateANet(DbMetaInfo pAndVerDefNet, DbMetaInfo newNet) throws EcityException {

		String layername = newNet.getLayername();
		
		int type = newNet.getType();

		String code = newNet.getCode();
		
		if(layername.isEmpty() || code.isEmpty())
		{
			throw new EcityException("网名和代码不能为空");
		}
		
		// Name uniqueness is checked only when the layer name changes, ignoring case.
		if(!newNet.getLayername().equalsIgnoreCase(pAndVerDefNet.getLayername()))//如果名字发生更变时，需要验证网名称是否重复
		{
			String strSql = "select count(*) from " + table_dbmeta + " where layername='"
					+ layername + "'";
			DataTable oTable = this.workspace.getDb().executeSql(strSql);
			int rows = oTable.getRows().get(0).getInt(0);
			if (rows > 0)
			{
				throw new EcityException("已经存在");
			}
		}

		if (type == 4)
		{
			String pipePointLayer = getNetXXXTabName(layername, strNod);
			String pipeLineLayer = getNetXXXTabName(layername, strLin);
			// For networks, a cross join of the _nod and _lin tables under where 1>2 tests both
			// tables in one query and fails if either is missing.
			String strSql = "select count(*) from " + pipePointLayer + " t1, " 
			+ pipeLineLayer + " t2 where 1>2";
			try
			{
				this.workspace.getDb().executeSql(strSql);
			}
			catch (Exception e)
			{
				throw new EcityException("网对应的点表和线表不存在，" + pipePointLayer + "-" + pipeLineLayer);
			}
		}
		else
		{
			// 判断表是否存在
			String strSql = "select count(*) from " + layername + " where 1>2";

			try
			{
				this.workspace.getDb().executeSql(strSql);
			}
			catch (Exception e)
			{
				throw new EcityException("表不存在，" + layername);
			}
		}

		// 编辑管网
		String strUpdate = "code='" + newNet.getCode() + "',layername='" + newNet.getLayername() + "',describe='" + newNet.getDescripe() + "',type=" + newNet.getType() 
			+ ",remark='" + newNet.getRemark() + "',db_mode=" + newNet.getDb_mode() +
			",glnet='" + newNet.getGlnet() + "'" + ",altrule='" + ((newNet.getAltRule() == null) ? "" : newNet.getAltRule().toString()) + "'";
		// The row is located by the old layer name. altrule is written as an empty string when
		// null.
		String strSql = "update " + table_dbmeta + " set " + strUpdate
				+ " where layername='" + pAndVerDefNet.getLayername() + "'";

		if (this.workspace.getDb().executeSqlNoQuery(strSql) == 1)
		{
			pAndVerDefNet.setLayername(layername);
			pAndVerDefNet.setCode(code);
			pAndVerDefNet.setDescripe(newNet.getDescripe());
			pAndVerDefNet.setDb_mode(newNet.getDb_mode());
			pAndVerDefNet.setRemark(newNet.getRemark());
			pAndVerDefNet.setType(newNet.getType());
			pAndVerDefNet.setGlnet(newNet.getGlnet());
		}
	}

	// 将设备字段移到下一个
	@Override
	public void moveNetFClsFieldToAfter(String strPipeName, int dno,
			String fldname) throws EcityException {
		
		// Swaps a field with the one after it, both in the class's list and in the findex column.
		DbMetaNetFeature oNetFCls = this.getNetFeatureMeta(strPipeName,dno);
		
		int index = -1;
		// 在内存中将其位置换后面元素
		List<DbMetaField> oLayerField = oNetFCls.getListField();
		for (int i = 0; i < oNetFCls.getListField().size(); i++)
		{
			if (oLayerField.get(i).getName().equalsIgnoreCase(fldname))
			{
				index = i;
				break;
			}
		}

		// A name not in the class's list throws, and so does the last field.
		if (index < 0)
		{
			throw new EcityException("字段不存在");
		}

		if (index >= oLayerField.size() - 1)
		{
			throw new EcityException("字段已经在最后");
		}

		// List positions and findex values are swapped before the writes. For example, a (findex
		// 3) followed by b (findex 5) becomes b then a, with a at 5 and b at 3.
		DbMetaField oCurField = oLayerField.get(index);
		DbMetaField oNextField = oLayerField.get(index + 1);
		oLayerField.remove(index);
		oLayerField.add(index + 1, oCurField);

		int index2 = oCurField.getFindex();
		oCurField.setFindex(oNextField.getFindex());
		oNextField.setFindex(index2);

		// Both rows are written inside one edit. If either write fails, the edit is rolled back
		// and the list and findex values are swapped back, so memory matches the database again.
		try
		{
			this.workspace.startEdit();
			// 在定义表中更改位置
			String strSql = "update " + strPipeName + "_M_MT_FLD set findex="
					+ oCurField.getFindex() + " where dno=" + dno
					+ " and name='" + fldname + "'";
			this.workspace.getDb().executeSqlNoQuery(strSql);
			// 更新下一个
			strSql = "update " + strPipeName + "_M_MT_FLD set findex="
					+ oNextField.getFindex() + " where dno=" + dno
					+ " and name='" + oNextField.getName() + "'";
			this.workspace.getDb().executeSqlNoQuery(strSql);
			this.workspace.endEdit();
		}
		catch (Exception ex)
		{
			this.workspace.rollbackEdit();
			oLayerField.remove(index + 1);
			oLayerField.add(index, oCurField);
			oNextField.setFindex(oCurField.getFindex());
			oCurField.setFindex(index2);
			throw new EcityException(ex, "移动字段失败");
		}

	}

	// 将设备字段移到前一个
	@Override
	public void moveNetFClsFieldToPre(String strPipeName, int dno,
			String fldname) throws EcityException {
		
		// index starts at 0, so a name not in the list is reported the same way as the first
		// field: as already at the front.
		DbMetaNetFeature oNetFCls = this.getNetFeatureMeta(strPipeName,dno);
		
		int index = 0;
		List<DbMetaField> oLayerField = oNetFCls.getListField();
		for (int i = 0; i < oNetFCls.getListField().size(); i++)
		{
			if (oLayerField.get(i).getName().equalsIgnoreCase(fldname))
			{
				index = i;
				break;
			}
		}

		if (index <= 0)
		{
			throw new EcityException("字段已经在最前");
		}

		DbMetaField oCurField = oLayerField.get(index);
		DbMetaField oNextField = oLayerField.get(index - 1);
		oLayerField.remove(index);
		oLayerField.add(index - 1, oCurField);

		// Swaps findex with the previous field, as in moveNetFClsFieldToAfter; these writes go
		// through objDb rather than workspace.getDb().
		int index2 = oCurField.getFindex();
		oCurField.setFindex(oNextField.getFindex());
		oNextField.setFindex(index2);
		
		try
		{
			this.workspace.startEdit();
			// 在定义表中更改位置
			String strSql = "update " + strPipeName + "_M_MT_FLD set findex="
					+ oCurField.getFindex() + " where dno=" + dno
					+ " and name='" + fldname + "'";
			this.objDb.executeSqlNoQuery(strSql);
			// 更新前一个
			strSql = "update " + strPipeName + "_M_MT_FLD set findex="
					+ oNextField.getFindex() + " where dno=" + dno
					+ " and name='" + oNextField.getName() + "'";
			this.objDb.executeSqlNoQuery(strSql);
			this.workspace.endEdit();
		}
		catch (Exception ex)
		{
			// Rollback puts the field back at index and restores both findex values.
			this.workspace.rollbackEdit();
			oLayerField.remove(index - 1);
			oLayerField.add(index, oCurField);
			oNextField.setFindex(oCurField.getFindex());
			oCurField.setFindex(index2);
			throw new EcityException(ex, "移动字段失败");
		}
	}

	protected void checkAndCreateAttMeta() throws EcityException {
		throw new EcityException("checkAndCreateAttMeta未实现");
	}
	
	//新建要素类
	@Override
	public void createAFeatureClass(DbMetaInfo oMetaInfo, GEOMETRY_COLUMNS pNowSubGeo,List<DbMetaField> oFields)
			throws EcityException {

		// Registers a feature class that is neither a network nor a table, creating its spatial
		// table first when it does not exist.
		String layername = oMetaInfo.getLayername();
		
		int type = oMetaInfo.getType();

		String code = oMetaInfo.getCode();
		
		//链接字段
		String key = this.objDb.getDbInfo().getUrl() + "_" + this.objDb.getDbInfo().getUser();
		
		if(layername.isEmpty() || code.isEmpty())
		{
			throw new EcityException("网名和代码不能为空");
		}
			
		boolean bTabExist = true;
		// Types 4 (network) and 7 (table) are refused; any other type needs a layer name not yet
		// in m_dbmeta.
		if(type == 4 || type == 7)
		{
			throw new EcityException("添加的不是辅助要素类!");
		}
		else
		{
			String strSql = "select count(*) from " + table_dbmeta + " where layername='" + layername + "'";
		
			DataTable oTable = this.workspace.getDb().executeSql(strSql);
			int rows = oTable.getRows().get(0).getInt(0);
			if (rows > 0)
			{
				throw new EcityException("已经存在");
			}
			
			//判断表是否已经存在
			strSql = "select count(*) from " + layername + " where 1>2";
			// A failing probe means the table is absent, so it will be created from pNowSubGeo and
			// oFields; an existing table is registered as it is.
			try{
				this.workspace.getDb().executeSql(strSql);
			}
			catch(Exception ex)
			{
				//如果发生异常，表示表不存在
				bTabExist = false;
			}//判断表是否已经存在 到此结束
		}
		
		this.workspace.startEdit();
		try
		{
			if(!bTabExist)
			{
				// 新建空间表
				this.workspace.getGeometryMeta().createFeatureClass(pNowSubGeo, oFields);
			}
			
			//添加id和编码
			oMetaInfo.setLayerid(this.layerid ++);
			// The entry takes its SRID and geometry type from pNowSubGeo even when the table
			// already existed.
			oMetaInfo.setSrid(pNowSubGeo.srid);
			oMetaInfo.setGeometrytype(pNowSubGeo.type);
			
			//向表中添加记录
			String strValues = "'" + oMetaInfo.getCode() + "','" + oMetaInfo.getLayername() + "','" + oMetaInfo.getDescripe() + "'," + oMetaInfo.getType() +
					",'" + oMetaInfo.getRemark() + "'," + oMetaInfo.getDb_mode() + ",'" + oMetaInfo.getGlnet() + "'";
			
			// Unlike createANet, this insert leaves the altrule column out.
			String strSql = "insert into " + table_dbmeta + "(code,layername,describe,type,remark,db_mode,glnet) values(";
			
			strSql += strValues + ")";
			
			this.workspace.getDb().executeSqlNoQuery(strSql);
			
			//将信息添加到元数据集合中
			_metas.get(key).getListDbMetaInfo().add(oMetaInfo);
			
			//提交数据库编辑
			this.workspace.endEdit();
		}
		catch(Exception ex)
		{
			// Failure rolls back the edit and drops the entry from the cached set; the remove
			// changes nothing when the add was never reached.
			this.workspace.rollbackEdit();
			_metas.get(key).getListDbMetaInfo().remove(oMetaInfo);
			throw new EcityException(ex.getMessage());
		}
	}
	
	//添加要素类属性字段 
	@Override
	public void createAFeatureClassField(String strLayerName, DbMetaField oDbField) throws EcityException
	{
		// A column that already exists ends the call at once, with no MT_Att_Field row written.
		// Otherwise the column and its MT_Att_Field row are added in one objDb transaction.
		String colName = oDbField.getName();
		//判断字段是否存在 空间属性字段是否存在
		String strSql = "select " + colName + " from " + strLayerName + " where 1 > 2";
		//判断字段是否存在，如果不存在，则创建字段
		try{
			this.workspace.getDb().executeSql(strSql);
			return;
		}
		catch(Exception ex)
		{
			objDb.beginTransaction();
			
			try{
				//添加字段
				createAField(strLayerName,colName,oDbField.getDataTypeName(),oDbField.getPrecision(),oDbField.getScale(),true, oDbField.getDefval());
				
				//向MT_Att_Field表中添加记录，创建为属性字段
				strSql = "insert into MT_Att_Field(tablename,name,alias,visible,editable,nullable,findex,disptype,defval) values(";
				// The alias is written as the column name; the field's own alias is not used.
				strSql += "'" + strLayerName + "',";
				strSql += "'" + colName + "',";
				strSql += "'" + colName + "',";
				strSql += oDbField.getVisible() + ",";
				strSql += oDbField.getEditable() + ",";
				strSql += oDbField.getNullable() + ",";
				strSql += oDbField.getFindex() + ",";
				strSql += oDbField.getDisptype() + ",";
				strSql += "'" + oDbField.getDefval() + "'";
				strSql += ")";
				
				objDb.executeSqlNoQuery(strSql);
				
				objDb.commitTransaction();
			}
			catch(Exception e1)
			{
				objDb.rollbackTransaction();
				throw new EcityException(e1,"添加一个要素类字段失败");
			}
		}	
	}
	
	//添加一个表类
	protected void createATable(String strTableName , List<AttField> oFields) throws EcityException
	{
		throw new EcityException("未实现createATable");
	}
	
	//删除表
	protected void deleteTable(String strTableName) throws EcityException
	{
		// Drops the table with no existence check, so a missing table throws from the database
		// call.
		String strSql = "drop table " + strTableName;
		
		this.workspace.getDb().executeSqlNoQuery(strSql);
	}
	
	//2.创建一个表类，无空间属性
	@Override
	public void createATableClass(DbMetaInfo oMetaInfo, List<AttField> oFields) throws EcityException {

		// Registers a table without geometry, creating it first when it does not exist.
		String layername = oMetaInfo.getLayername();
		
		int type = oMetaInfo.getType();

		String code = oMetaInfo.getCode();
		
		//链接字段
		String key = this.objDb.getDbInfo().getUrl() + "_" + this.objDb.getDbInfo().getUser();
		
		if(layername.isEmpty() || code.isEmpty())
		{
			throw new EcityException("网名和代码不能为空");
		}
			
		// Only type 7 entries are accepted, and their layer name must be new in m_dbmeta.
		if(type != 7)
		{
			throw new EcityException("添加的不是表类型!");
		}
		else
		{
			String strSql = "select count(*) from " + table_dbmeta + " where layername='" + layername + "'";
		
			DataTable oTable = this.workspace.getDb().executeSql(strSql);
			int rows = oTable.getRows().get(0).getInt(0);
			if (rows > 0)
			{
				throw new EcityException("已经存在");
			}		
		}
		
		this.workspace.startEdit();
		try
		{
			//判断表是否已经存在
			String strSql = "select count(*) from " + layername + " where 1>2";
			boolean bTabExist = true;
			try{
				this.workspace.getDb().executeSql(strSql);
			}
			catch(Exception ex)
			{
				//如果发生异常，表示表不存在
				bTabExist = false;
			}//判断表是否已经存在 到此结束
			
			// createATable runs only when the probe fails; an existing table is registered with
			// its current columns.
			if(!bTabExist)
			{
				//创建表
				createATable(layername,oFields);
			}
			
			//添加id和编码
			oMetaInfo.setLayerid(this.layerid ++);
			
			//向表中添加记录
			String strValues = "'" + oMetaInfo.getCode() + "','" + oMetaInfo.getLayername() + "','" + oMetaInfo.getDescripe() + "'," + oMetaInfo.getType() +
					",'" + oMetaInfo.getRemark() + "'," + oMetaInfo.getDb_mode() + ",'" + oMetaInfo.getGlnet() + "'";
			
			// Table entries get a layer id but no SRID or geometry type.
			strSql = "insert into " + table_dbmeta + "(code,layername,describe,type,remark,db_mode,glnet) values(";
			
			strSql += strValues + ")";
			
			this.workspace.getDb().executeSqlNoQuery(strSql);
					
			//将信息添加到元数据集合中
			_metas.get(key).getListDbMetaInfo().add(oMetaInfo);
									
			//提交数据库编辑
			this.workspace.endEdit();
		}
		catch(Exception ex)
		{
			this.workspace.rollbackEdit();
			_metas.get(key).getListDbMetaInfo().remove(oMetaInfo);
			throw new EcityException(ex,"创建表失败");
		}		
	}
	
	//3.添加表类属性字段
	@Override
	public void createATableClassField(String strTableName, AttField oAttField) throws EcityException
	{
		// Same flow as createAFeatureClassField for an AttField: an existing column returns at
		// once; otherwise the column and its MT_Att_Field row go in one transaction.
		String colName = oAttField.getColname();
		//判断字段是否存在 空间属性字段是否存在
		String strSql = "select " + colName + " from " + strTableName + " where 1 > 2";
		//判断字段是否存在，如果不存在，则创建字段
		try{
			this.workspace.getDb().executeSql(strSql);
			return;
		}
		catch(Exception ex)
		{
			objDb.beginTransaction();
			
			try{
				//添加字段
				createAField(strTableName,colName,oAttField.getDataTypeName(),oAttField.getPrecision(),oAttField.getScale(),true,oAttField.getDefval());
				
				//向MT_Att_Field表中添加记录，创建为属性字段
				strSql = "insert into MT_Att_Field(tablename,name,alias,visible,editable,nullable,findex,disptype,defval) values(";
				strSql += "'" + strTableName + "',";
				strSql += "'" + colName + "',";
				strSql += "'" + colName + "',";
				strSql += oAttField.getVisible() + ",";
				strSql += oAttField.getEditable() + ",";
				strSql += oAttField.getNullable() + ",";
				strSql += oAttField.getFindex() + ",";
				strSql += oAttField.getDisptype() + ",";
				strSql += "'" + oAttField.getDefval() + "'";
				strSql += ")";
				
				objDb.executeSqlNoQuery(strSql);
				
				objDb.commitTransaction();
			}
			catch(Exception e1)
			{
				objDb.rollbackTransaction();
				throw new EcityException(e1);
			}
		}	
	}
	
	//4.删除一个要素类
	@Override
	public void deleteAFeatureClass(String strLayerName) throws EcityException
	{
		//判断表类中是否存在数据
		String strSql = "select count(*) from " + strLayerName;
		// Any row in the table blocks the delete; a count of 1 throws before anything is dropped.
		DataTable oTable = this.objDb.executeSql(strSql);
		int rows = oTable.getRows().get(0).getInt(0);
		if (rows > 0)
		{
			throw new EcityException("存在要素数据不能删除!");
		}
		// The drop, the geometry-meta removal, the m_dbmeta and MT_Att_Field deletes and the
		// in-memory removal all run inside one objDb transaction.
		objDb.beginTransaction();
		try{
			//删除物理表
			deleteTable(strLayerName);
			
			workspace.getGeometryMeta().deleteAGeometryMeta(strLayerName);

			//从元数据表中删除记录
			strSql = "delete from " + table_dbmeta + " where layername='" + strLayerName + "'";
			objDb.executeSqlNoQuery(strSql);
			
			//从MT_Att_Field中删除记录
			strSql = "delete from MT_Att_Field where tablename='" + strLayerName + "'";
			objDb.executeSqlNoQuery(strSql);
			
			//从内存中删除相应要素类信息
			List<DbMetaInfo> oMetas =  getMetas().getListDbMetaInfo();
			// Only the first entry whose name matches, ignoring case, is removed from the cached
			// set.
			for(int i = 0; i < oMetas.size(); i ++)
			{
				if(oMetas.get(i).getLayername().equalsIgnoreCase(strLayerName))
				{
					oMetas.remove(i);
					break;
				}
			}
			
			objDb.commitTransaction();
		}
		catch(Exception ex)
		{
			objDb.rollbackTransaction();
			throw new EcityException(ex,"从网中删除一个要素类失败");
		}
	}

	//5.删除设备要素类字段
	@Override
	public void deleteAFeatureClassField(String strLayerName, String strColName)
			throws EcityException {
		
		// The column drop comes first, so the MT_Att_Field row is deleted only if deleteField
		// returns.
		deleteField(strLayerName,strColName);
		
		//从字段定义表中删除记录
		String strSql = "delete from MT_Att_Field where tablename='" + strLayerName + "' and name='" + strColName + "'";
		objDb.executeSqlNoQuery(strSql);
	}

	//6.删除一个表
	@Override
	public void deleteATableClass(String strTableName) throws EcityException{
		
		//判断表类中是否存在数据
		String strSql = "select count(*) from " + strTableName;
		// Same guard and steps as deleteAFeatureClass, without the geometry-meta removal.
		DataTable oTable = this.objDb.executeSql(strSql);
		int rows = oTable.getRows().get(0).getInt(0);
		if (rows > 0)
		{
			throw new EcityException("存在要素数据不能删除!");
		}
		objDb.beginTransaction();
		try{
			//删除物理表
			deleteTable(strTableName);
			
			//从元数据表中删除记录
			strSql = "delete from " + table_dbmeta + " where layername='" + strTableName + "'";
			objDb.executeSqlNoQuery(strSql);
			
			//从MT_Att_Field中删除记录
			strSql = "delete from MT_Att_Field where tablename='" + strTableName + "'";
			objDb.executeSqlNoQuery(strSql);
			
			//从内存中删除相应要素类信息
			List<DbMetaInfo> oMetas =  getMetas().getListDbMetaInfo();
			for(int i = 0; i < oMetas.size(); i ++)
			{
				if(oMetas.get(i).getLayername().equalsIgnoreCase(strTableName))
				{
					oMetas.remove(i);
					break;
				}
			}
			
			objDb.commitTransaction();
		}
		catch(Exception ex)
		{
			objDb.rollbackTransaction();
			throw new EcityException(ex,"删除表失败");
		}
		
	}

	//7.删除表字段
	@Override
	public void deleteATableClassField(String strTableName, String strColName)
			throws EcityException {
		// As in deleteAFeatureClassField, the MT_Att_Field row is deleted only after deleteField
		// returns.
		deleteField(strTableName,strColName);
		
		//从字段定义表中删除记录
		String strSql = "delete from MT_Att_Field where tablename='" + strTableName + "' and name='" + strColName + "'";
		objDb.executeSqlNoQuery(strSql);
	}

	//8.修改要素类属性字段
	@Override
	public void updateAFeatureClassField(String strLayerName,DbMetaField oOldField,DbMetaField oDbField)
			throws EcityException {

		// The column keeps its old name: only type, size and default change through alterDbField,
		// and the MT_Att_Field row gets the old name as both name and alias.
		String colName = oOldField.getName();
		this.objDb.beginTransaction();
		
		try{
			//修改字段
			alterDbField(strLayerName,colName,oDbField.getDataTypeName(),oDbField.getPrecision(),oDbField.getScale(),true, oDbField.getDefval());
			
			//修改MT_Att_Field表的记录
			String strSql= "update MT_Att_Field set ";
			strSql += "tablename='" + strLayerName + "',";
			strSql += "name='" + colName + "',";
			strSql += "alias='" + colName + "',";
			strSql += "visible=" + oDbField.getVisible() + ",";
			strSql += "editable=" + oDbField.getEditable() + ",";
			strSql += "nullable=" + oDbField.getNullable() + ",";
			strSql += "findex=" + oDbField.getFindex() + ",";
			strSql += "disptype=" + oDbField.getDisptype() + ",";
			strSql += "defval='" + oDbField.getDefval() + "'";
			strSql += " where tablename='" + strLayerName + "',";
			
			objDb.executeSqlNoQuery(strSql);
			
			objDb.commitTransaction();
		}
		catch(Exception e1)
		{
			objDb.rollbackTransaction();
			throw new EcityException(e1,"修改要素类字段失败");
		}
	}

	//9.修改要素类定义
	@Override
	public void updateAFeatureClassMeta(DbMetaInfo oOldMeta, DbMetaInfo oMetaInfo)
			throws EcityException {

		// The layer name serves only as the key. describe, code, type, remark, db_mode and glnet
		// are rewritten, and the cached DbMetaInfo objects are not touched.
		String strLayerName = oOldMeta.getLayername();
		
		String strSql = "update m_dbmeta set ";
		strSql += "describe='" + oMetaInfo.getDescripe() + "',";
		strSql += "code='" + oMetaInfo.getCode() + "',";
		strSql += "type=" + oMetaInfo.getType() + ",";
		strSql += "remark='" + oMetaInfo.getRemark() + "',";
		strSql += "db_mode=" + oMetaInfo.getDb_mode() + ",";
		strSql += "glnet='" + oMetaInfo.getGlnet() + "'";
		strSql += " where layername='" + strLayerName + "'";
		
		objDb.executeSql(strSql);
	}

	//8.修改表类属性字段
	@Override
	public void updateATableClassField(String strTableName,AttField oOldField,AttField oAttField)
			throws EcityException {

		// The old column name is kept, as in updateAFeatureClassField. Type, size and default go
		// through alterDbField inside the objDb transaction, which is rolled back on failure.
		String colName = oOldField.getColname();
		this.objDb.beginTransaction();
		
		try{
			//修改字段
			alterDbField(strTableName,colName,oAttField.getDataTypeName(),oAttField.getPrecision(),oAttField.getScale(),true, oAttField.getDefval());
			
			//修改MT_Att_Field表的记录
			String strSql= "update MT_Att_Field set ";
			strSql += "tablename='" + strTableName + "',";
			strSql += "name='" + colName + "',";
			strSql += "alias='" + colName + "',";
			strSql += "visible=" + oAttField.getVisible() + ",";
			strSql += "editable=" + oAttField.getEditable() + ",";
			strSql += "nullable=" + oAttField.getNullable() + ",";
			strSql += "findex=" + oAttField.getFindex() + ",";
			strSql += "disptype=" + oAttField.getDisptype() + ",";
			strSql += "defval='" + oAttField.getDefval() + "'";
			strSql += " where tablename='" + strTableName + "'";
			
			objDb.executeSqlNoQuery(strSql);
			
			objDb.commitTransaction();
		}
		catch(Exception e1)
		{
			objDb.rollbackTransaction();
			throw new EcityException(e1,"修改表字段失败");
		}
	}
	
	//9.修改表类定义信息
	@Override
	public void updateATableClassMeta(DbMetaInfo oOldMeta, DbMetaInfo oMetaInfo)
			throws EcityException {
		// Same statement as updateAFeatureClassMeta, keyed by the old table name; the cache is not
		// updated.
		String strClassName = oOldMeta.getLayername();
		
		String strSql = "update m_dbmeta set ";
		strSql += "describe='" + oMetaInfo.getDescripe() + "',";
		strSql += "code='" + oMetaInfo.getCode() + "',";
		strSql += "type=" + oMetaInfo.getType() + ",";
		strSql += "remark='" + oMetaInfo.getRemark() + "',";
		strSql += "db_mode=" + oMetaInfo.getDb_mode() + ",";
		strSql += "glnet='" + oMetaInfo.getGlnet() + "'";
		strSql += " where layername='" + strClassName + "'";
		
		objDb.executeSql(strSql);
	}
}
