/*
 * Builds and alters PostgreSQL schema objects for a layer and network metadata catalog, filling in
 * the database-specific hooks of MetaManager. Most create methods first run an always-false select
 * against a table and issue CREATE TABLE only when that probe throws, so repeated calls leave
 * existing tables alone. createANet and createAFeatureClass are the public entry points: they
 * validate a DbMetaInfo against m_dbmeta, create the physical tables, insert a row into m_dbmeta
 * and add the info to the cached list from getMetas(). Geometry columns never appear in the CREATE
 * TABLE text here; they are registered through the workspace geometry metadata instead.
 */
package com.zenbetia.meta;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataColumn;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.AttFieldVal;
import com.zenbetia.define.common.DB_TYPES;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.map.GEOMETRY_COLUMNS;
import com.zenbetia.exception.EcityException;

import java.util.ArrayList;
import java.util.List;

public class PostgreMetaManager extends MetaManager {

	/**
	 * Hands both handles straight to the superclass; this class declares no fields of its own, so
	 * workspace, objDb and layerid used below are inherited.
	 */
	public PostgreMetaManager(IWorkspace workspace, IECityDb db) {
		super(workspace, db);
	}

	@Override
	protected List<DbMetaField> getNetNodSysFields() throws EcityException {
		List<DbMetaField> list = new ArrayList<DbMetaField>();
		DbMetaField field = new DbMetaField();
		field.setName("dno");
		field.setDataTypeName("integer");
		list.add(field);
		field = new DbMetaField();
		field.setName("crttime");
		field.setDataTypeName("timestamp without time zone");
		list.add(field);
		field = new DbMetaField();
		field.setName("modtime");
		field.setDataTypeName("timestamp without time zone");
		list.add(field);
		field = new DbMetaField();
		field.setName("crtuser");
		field.setDataTypeName("character varying");
		field.setPrecision(32);
		list.add(field);
		field = new DbMetaField();
		field.setName("moduser");
		field.setDataTypeName("character varying");
		field.setPrecision(32);
		list.add(field);
		field = new DbMetaField();
		field.setName("guid");
		field.setDataTypeName("character varying");
		field.setPrecision(64);
		list.add(field);
		// 旧管网(_old表)的还原把原gid写入ogid
		field = new DbMetaField();
		field.setName("ogid");
		field.setDataTypeName("integer");
		list.add(field);
		return list;
	}

	@Override
	protected List<DbMetaField> getNetLinSysFields() throws EcityException {
		List<DbMetaField> list = new ArrayList<DbMetaField>();
		DbMetaField field = new DbMetaField();
		field.setName("dno");
		field.setDataTypeName("integer");
		list.add(field);
		field = new DbMetaField();
		field.setName("stnod");
		field.setDataTypeName("integer");
		list.add(field);
		field = new DbMetaField();
		field.setName("ednod");
		field.setDataTypeName("integer");
		list.add(field);
		field = new DbMetaField();
		field.setName("pipeid");
		field.setDataTypeName("integer");
		list.add(field);
		field = new DbMetaField();
		field.setName("crttime");
		field.setDataTypeName("timestamp without time zone");
		list.add(field);
		field = new DbMetaField();
		field.setName("modtime");
		field.setDataTypeName("timestamp without time zone");
		list.add(field);
		field = new DbMetaField();
		field.setName("crtuser");
		field.setDataTypeName("character varying");
		field.setPrecision(32);
		list.add(field);
		field = new DbMetaField();
		field.setName("moduser");
		field.setDataTypeName("character varying");
		field.setPrecision(32);
		list.add(field);
		field = new DbMetaField();
		field.setName("guid");
		field.setDataTypeName("character varying");
		field.setPrecision(64);
		list.add(field);
		// 旧管网(_old表)的还原把原gid写入ogid
		field = new DbMetaField();
		field.setName("ogid");
		field.setDataTypeName("integer");
		list.add(field);
		return list;
	}

	@Override
	protected List<DbMetaField> getNetNetSysFields() throws EcityException {
		List<DbMetaField> list = new ArrayList<DbMetaField>();
		DbMetaField field = new DbMetaField();
		field.setName("crttime");
		field.setDataTypeName("timestamp without time zone");
		list.add(field);
		field = new DbMetaField();
		field.setName("modtime");
		field.setDataTypeName("timestamp without time zone");
		list.add(field);
		field = new DbMetaField();
		field.setName("crtuser");
		field.setDataTypeName("character varying");
		field.setPrecision(32);
		list.add(field);
		field = new DbMetaField();
		field.setName("moduser");
		field.setDataTypeName("character varying");
		field.setPrecision(32);
		list.add(field);
		field = new DbMetaField();
		field.setName("guid");
		field.setDataTypeName("character varying");
		field.setPrecision(64);
		list.add(field);
		return list;
	}

	@Override
	protected void createTableByTable(String newTableName, String sourceTableName) throws EcityException {
		// The condition is never true, so the query returns no rows and is used only for its
		// column metadata.
		String querySql = "select * from " + sourceTableName + " where 1 > 2";
		DataTable sourceTable = this.objDb.executeSql(querySql);
		String createSql = "CREATE TABLE " + newTableName + "(";
		String geometryColumn = "";
		DataColumnCollection columns = sourceTable.getColumns();
		DataColumn column;
		String columnDef;
		String columnName;
		for (int i = 0; i < columns.size(); i++) {
			columnName = (column = columns.get(i)).getColumnName();
			String typeName;
			// Maps the JDBC type name to a database type name; the geometry column is left out of
			// the CREATE TABLE text, and if several columns map to geometry only the last one is
			// registered.
			if ((typeName = this.objDb.getDataTypeNameByJdbc(column.getDataTypeName())).equalsIgnoreCase("geometry")) {
				// the geometry column is registered separately after the table is created
				geometryColumn = columnName;
			} else {
				columnDef = "";
				// DECIMAL or NUMBER types get precision and scale, so a decimal column with
				// precision 10 and scale 2 becomes amount decimal(10,2); this test runs before the
				// CHAR test.
				if ((typeName.toUpperCase().indexOf("DECIMAL") >= 0) || (typeName.toUpperCase().indexOf("NUMBER") >= 0)) {
					columnDef = columnName + " " + typeName + "(" + column.getPrecision() + "," + column.getScale() + ")";
				} else if (typeName.toUpperCase().indexOf("CHAR") >= 0) {
					columnDef = columnName + " " + typeName + "(" + column.getPrecision() + ")";
				} else {
					columnDef = columnName + " " + typeName;
				}
				createSql = createSql + columnDef;
				createSql = createSql + ",";
			}
		}
		// Every column definition is followed by a comma, so the last character is cut off before
		// the closing parenthesis is added.
		createSql = createSql.substring(0, createSql.length() - 1);
		createSql = createSql + ")";
		// The CREATE TABLE and the geometry registration run in one transaction, so a failure in
		// either step rolls back both.
		this.objDb.beginTransaction();
		try {
			this.objDb.executeSqlNoQuery(createSql);
			if (geometryColumn.length() > 0) {
				// Srid, geometry type and dimension are read from the source table's geometry
				// metadata, not from the copied columns.
				int srid = this.workspace.getGeometryMeta().getSrid(sourceTableName);
				int geometryType = this.workspace.getGeometryMeta().getGeometryType(sourceTableName);
				GEOMETRY_COLUMNS geometryColumns;
				(geometryColumns = new GEOMETRY_COLUMNS()).coord_dimension = this.workspace.getGeometryMeta().getDim(sourceTableName);
				geometryColumns.f_geometry_column = geometryColumn;
				geometryColumns.f_table_name = newTableName;
				geometryColumns.srid = srid;
				geometryColumns.type = geometryType;
				this.workspace.getGeometryMeta().appendAGeometryField(geometryColumns);
			}
			this.objDb.commitTransaction();
		} catch (Exception e) {
			this.objDb.rollbackTransaction();
			e.printStackTrace();
			throw new EcityException("创建表" + newTableName + "失败:" + e.getMessage());
		}
	}

	@Override
	protected int insertANetFeatureClass(String netName, DbMetaNetFeature feature) throws EcityException {
		String dname = feature.getDname();
		String dalias = feature.getDalias();
		// Text values go through escapeLiteral, which doubles single quotes; geo_type, bs_prop and
		// cnn_num are written as plain numbers.
		String values = "'" + escapeLiteral(dname) + "'," + feature.getGeo_type() + ",'" + escapeLiteral(dalias) + "'," + feature.getBs_prop() + "," + feature.getCnn_num();
		// The next dno is the current maximum plus one: if the highest dno in the table is 12, the
		// new row gets 13.
		int dno = this.objDb.executeSql("select max(dno) dno from " + netName + "_M_MT").getRows().get(0).getInt("dno") + 1;
		values = dno + "," + values;
		String insertSql = "insert into " + netName + "_M_MT (dno, dname,geo_type,dalias,bs_prop,cnn_num) values (" + values + ")";
		// The row is read with objDb but written with workspace.getDb().
		this.workspace.getDb().executeSqlNoQuery(insertSql);
		return dno;
	}

	@Override
	protected void createMDbMetaTable() throws EcityException {
		String tableName = "m_dbmeta";
		String checkSql = "select count(*) from " + tableName + " where 1>2";
		try {
			this.objDb.executeSql(checkSql);
			return;
		} catch (Exception e) {
			try {
				String createSql = "CREATE TABLE " + tableName + "(";
				// These columns cover the ones written by the m_dbmeta inserts in
				// createAFeatureClass and createANet; LAYERNAME is the only column declared NOT
				// NULL.
				createSql = createSql + "LAYERNAME character varying(60) NOT NULL,";
				createSql = createSql + "DESCRIBE character varying(60) NULL,";
				createSql = createSql + "CODE character varying(60) NULL,";
				createSql = createSql + "TYPE integer NULL,";
				createSql = createSql + "REMARK character varying(200) NULL,";
				createSql = createSql + "DB_MODE integer NULL,";
				createSql = createSql + "GLNET character varying(60) NULL,";
				createSql = createSql + "ALTRULE character varying(1024) NULL,";
				createSql = createSql + "XH integer NULL";

				createSql = createSql + ")";

				this.objDb.executeSqlNoQuery(createSql);
			} catch (Exception e1) {
				System.out.println("create table " + tableName + "fail:" + e1.getMessage());
				throw new EcityException("create table " + tableName + "fail:" + e1.getMessage());
			}
		}
	}

	@Override
	protected void createMetaTable(String netName) throws EcityException {
		String tableName = netName + "_M_MT";
		String checkSql = "select count(*) from " + tableName + " where 1>2";
		try {
			// 判断是否存在
			this.objDb.executeSql(checkSql);
			return;
		} catch (Exception e) {
			try {
				// 创建表
				String createSql = "CREATE TABLE " + tableName + "(";
				createSql = createSql + "dno integer NOT NULL,";
				createSql = createSql + "major integer NULL,";
				createSql = createSql + "minor integer NULL,";
				createSql = createSql + "dname character varying(128) NULL,";
				createSql = createSql + "dalias character varying(128) NULL,";
				createSql = createSql + "geo_type integer NULL,";
				createSql = createSql + "shape_type integer NULL,";
				createSql = createSql + "cnn_num integer NULL,";
				createSql = createSql + "flag integer NULL,";
				createSql = createSql + "clsid integer NULL,";
				createSql = createSql + "clsname character varying(128) NULL,";
				createSql = createSql + "bs_prop integer NULL,";
				createSql = createSql + "ext_prop bytea NULL,";
				// The constraint name is built from the table name, so each net gets its own
				// primary key name on dno.
				createSql = createSql + "CONSTRAINT pk_" + tableName + "_dno PRIMARY KEY ( dno )";

				createSql = createSql + ")";

				this.objDb.executeSqlNoQuery(createSql);

				// tableName is reassigned here, so a failure from this point on reports the
				// _M_MT_FLD name in its message, even when a later step failed.
				tableName = netName + "_M_MT_FLD";
				createSql = "CREATE TABLE " + tableName + "(";
				createSql = createSql + "dno integer NULL,";
				createSql = createSql + "dname character varying(128) NULL,";
				createSql = createSql + "name character varying(64) NULL,";
				createSql = createSql + "alias character varying(128) NULL,";
				createSql = createSql + "disptype integer NULL,";
				createSql = createSql + "defval character varying(64) NULL,";
				createSql = createSql + "fldval character varying(256) NULL,";
				createSql = createSql + "prop character varying(64) NULL,";
				createSql = createSql + "visible integer NULL,";
				createSql = createSql + "editable integer NULL,";
				createSql = createSql + "nullable integer NULL,";
				createSql = createSql + "findex integer NULL";

				createSql = createSql + ")";

				this.objDb.executeSqlNoQuery(createSql);

				// 检查并创建log表
				checkAndCreateLogTable(netName);
				// These helpers are reached only right after the two metadata tables were created
				// in this call.
				checkAndCreatePipeDelTable(netName);
				checkAndCreatePipeOldTable(netName);
			} catch (Exception e1) {
				System.out.println("创建表" + tableName + "失败:" + e1.getMessage());
				throw new EcityException("创建表" + tableName + "失败:" + e1.getMessage());
			}
		}
	}

	@Override
	protected void checkAndCreateAttachTable() throws EcityException {
		String tableName = "Feature_Attach";
		String checkSql = "select count(*) from " + tableName + " where 1>2";
		try {
			// 判断是否存在
			this.objDb.executeSql(checkSql);

			// The table exists; this second probe checks for the creator column, and a throw means
			// the column has to be added.
			checkSql = "select creator from " + tableName + " where 1>2";
			try {
				this.objDb.executeSql(checkSql);
				return; // 存在返回
			} catch (Exception e2) {
				// Adds creator as character varying of length 64 through the inherited
				// createAField helper.
				createAField(tableName,"creator","character varying",64,0,true,"");
				return;
			}
		} catch (Exception e) {

			try {
				// 创建表
				String createSql = "CREATE TABLE " + tableName + "(";
				// serial makes PostgreSQL fill gid from a sequence when no value is given.
				createSql = createSql + "gid serial NOT NULL,";
				createSql = createSql + "datasize integer NULL,";
				createSql = createSql + "name character varying(64) NULL,";
				createSql = createSql + "data bytea NULL,";
				createSql = createSql + "content_type character varying(64) NULL,";
				createSql = createSql + "type character varying(64) NULL,";
				createSql = createSql + "remark character varying(128) NULL,";
				createSql = createSql + "adddate timestamp without time zone NULL,";
				createSql = createSql + "dbtype integer NULL,";
				createSql = createSql + "filename character varying(128) NULL,";
				createSql = createSql + "creator character varying(64) NULL";

				createSql = createSql + ")";

				this.objDb.executeSqlNoQuery(createSql);

				tableName = "Feature_AttachREL";
				createSql = "CREATE TABLE " + tableName + "(";
				createSql = createSql + "guid character varying(128) NOT NULL,";
				createSql = createSql + "attachmentid integer NULL";

				createSql = createSql + ")";

				this.objDb.executeSqlNoQuery(createSql);
			} catch (Exception e1) {
				// Failures are only printed and not rethrown, so a caller cannot tell from this
				// method whether the tables now exist.
				System.out.println("创建表" + tableName + "失败:" + e1.getMessage());
			}
		}
	}

	@Override
	protected void checkAndCreateLshTable() throws EcityException {
		String lshTableName = "MT_FIELD_LSH";
		String sql = "select count(*) from " + lshTableName + " where 1>2";
		try {
			// 判断是否存在
			this.objDb.executeSql(sql);
		} catch (Exception e1) {
			try {
				// 创建表
				String createTableSql = "CREATE TABLE " + lshTableName + "(";
				createTableSql = createTableSql + "gid serial NOT NULL,";
				createTableSql = createTableSql + "lshkey character varying(64) NULL,";
				createTableSql = createTableSql + "lsh integer NULL";

				createTableSql = createTableSql + ")";

				this.objDb.executeSqlNoQuery(createTableSql);
			} catch (Exception e2) {
				System.out.println("创建表" + lshTableName + "失败:" + e2.getMessage());
			}
		}
	}

	@Override
	protected void checkAndCreateTaskTable() throws EcityException {
		String taskTableName = "task";
		String sql = "select count(*) from " + taskTableName + " where 1>2";
		try {
			// 判断是否存在
			this.objDb.executeSql(sql);
		} catch (Exception e) {
			// 获得srid
			sql = "select distinct(srid) srid from GEOMETRY_COLUMNS";
			DataTable sridTable = this.objDb.executeSql(sql);
			// With no registered geometry the method returns without creating any of the three
			// tables.
			if (sridTable.getRows().size() > 0) {
				int srid = sridTable.getRows().get(0).getInt(0);
				// All three tables and the geometry registration share one transaction, so a
				// failure leaves none of them behind.
				this.objDb.beginTransaction();
				try {
					// 创建表
					String createTableSql = "CREATE TABLE " + taskTableName + "(";
					createTableSql = createTableSql + "gid serial NOT NULL,";
					createTableSql = createTableSql + "name character varying(50) NOT NULL,";
					createTableSql = createTableSql + "type integer NOT NULL,";
					createTableSql = createTableSql + "classify integer NOT NULL,";
					createTableSql = createTableSql + "starttime timestamp without time zone NULL,";
					createTableSql = createTableSql + "endtime timestamp without time zone NULL,";
					createTableSql = createTableSql + "state integer NOT NULL,";
					createTableSql = createTableSql + "sqlurl character varying(200) NULL,";
					createTableSql = createTableSql + "des character varying(2000) NULL,";
					createTableSql = createTableSql + "assignid integer NULL,";
					createTableSql = createTableSql + "creator integer NULL,";
					createTableSql = createTableSql
							+ "createtime timestamp without time zone NOT NULL DEFAULT now(),";
					createTableSql = createTableSql + "exmin double precision NULL,";
					createTableSql = createTableSql + "exmax double precision NULL,";
					createTableSql = createTableSql + "eymin double precision NULL,";
					createTableSql = createTableSql + "eymax double precision NULL,";
					createTableSql = createTableSql + "addr character varying(200) NULL,";
					createTableSql = createTableSql + "CONSTRAINT pk_" + taskTableName
							+ "_id PRIMARY KEY ( gid )";

					createTableSql = createTableSql + ")";

					this.objDb.executeSqlNoQuery(createTableSql);
					GEOMETRY_COLUMNS geometryColumns;
					(geometryColumns = new GEOMETRY_COLUMNS()).coord_dimension = 2;
					geometryColumns.f_geometry_column = "geom";
					geometryColumns.f_table_name = taskTableName;
					geometryColumns.srid = srid;
					geometryColumns.type = 6;
					this.workspace.getGeometryMeta().appendAGeometryField(geometryColumns);

					// taskTableName is reused so the failure message names the table that was
					// being created.
					taskTableName = "TASKFLOW";

					createTableSql = "CREATE TABLE " + taskTableName + "(";
					createTableSql = createTableSql + "gid serial NOT NULL,";
					createTableSql = createTableSql + "taskid integer NULL,";
					createTableSql = createTableSql + "state integer NULL,";
					createTableSql = createTableSql + "des character varying(500) NULL,";
					createTableSql = createTableSql + "assignid integer NULL,";
					createTableSql = createTableSql + "userid integer NULL,";
					createTableSql = createTableSql
							+ "createtime timestamp without time zone NOT NULL DEFAULT now(),";
					createTableSql = createTableSql + "CONSTRAINT pk_" + taskTableName
							+ "_id PRIMARY KEY ( gid )";

					createTableSql = createTableSql + ")";

					this.objDb.executeSqlNoQuery(createTableSql);
					taskTableName = "TASKSCRUTINY";

					createTableSql = "CREATE TABLE " + taskTableName + "(";
					createTableSql = createTableSql + "gid serial NOT NULL,";
					createTableSql = createTableSql + "taskid integer NULL,";
					createTableSql = createTableSql + "flowid integer NULL,";
					createTableSql = createTableSql + "netname character varying(200) NULL,";
					createTableSql = createTableSql + "dno integer NULL,";
					createTableSql = createTableSql + "objectid integer NULL,";
					createTableSql = createTableSql + "des character varying(1000) NULL,";
					createTableSql = createTableSql
							+ "createtime timestamp without time zone NOT NULL DEFAULT now(),";
					createTableSql = createTableSql + "modtime timestamp without time zone NULL,";
					createTableSql = createTableSql + "type character varying(50) NULL,";
					createTableSql = createTableSql + "CONSTRAINT pk_" + taskTableName
							+ "_id PRIMARY KEY ( gid )";

					createTableSql = createTableSql + ")";

					this.objDb.executeSqlNoQuery(createTableSql);
					this.objDb.commitTransaction();
				} catch (Exception e1) {
					this.objDb.rollbackTransaction();
					System.out.println("创建表" + taskTableName + "失败:" + e1.getMessage());
				}
			}
		}
	}

	@Override
	protected void checkAndCreateLogTable(String netName) throws EcityException {
		String tableName = netName + "_log";
		String checkSql = "select count(*) from " + tableName + " where 1>2";
		try {
			// 判断是否存在
			this.objDb.executeSql(checkSql);
		} catch (Exception e) {
			try {
				// 创建表
				String createSql = "CREATE TABLE \"" + tableName + "\"(";
				createSql = createSql + "gid serial NOT NULL,";
				createSql = createSql + "opertype integer,";
				createSql = createSql + "operdesc character varying(64),";
				createSql = createSql + "operuser character varying(64),";
				createSql = createSql + "dno integer,";
				createSql = createSql + "dgid integer,";
				createSql = createSql + "opertime timestamp without time zone NOT NULL DEFAULT now(),";
				createSql = createSql + "querytime character varying(64),";

				createSql = createSql + "CONSTRAINT pk_" + tableName + "_gid PRIMARY KEY ( gid )";
				createSql = createSql + ")";

				this.objDb.executeSqlNoQuery(createSql);
			} catch (Exception e1) {
				System.out.println("创建表" + tableName + "失败:" + e1.getMessage());
			}
		}
	}

	@Override
	public void createAFeatureClass(DbMetaInfo info, GEOMETRY_COLUMNS geometryColumns, List<DbMetaField> fields)
			throws EcityException {
		String layername = info.getLayername();
		int type = info.getType();
		String code = info.getCode();
		// Both layername and code must be non-empty; types 4 and 7 are refused here, and type 4 is
		// handled by createANet.
		if (layername.isEmpty() || code.isEmpty()) {
			throw new EcityException("网名和代码不能为空");
		}
		if (type == 4 || type == 7) {
			throw new EcityException("添加的不是辅助要素类!");
		}
		// A layer name already in m_dbmeta is refused before anything is created.
		String sql = "select count(*) from m_dbmeta where layername='" + escapeLiteral(layername) + "'";
		if (this.workspace.getDb().executeSql(sql).getRows().get(0).getInt(0) > 0) {
			throw new EcityException("已经存在");
		}
		// 判断图层是否存在
		boolean exist = true;
		// If this probe throws, the layer table is taken to be missing and is created from
		// geometryColumns and fields.
		sql = "select count(*) from " + layername + " where 1>2";
		try {
			this.workspace.getDb().executeSql(sql);
		} catch (Exception e) {
			exist = false;
		}
		// 如果不存在，创建要素
		if (!exist) {
			this.workspace.getGeometryMeta().createFeatureClass(geometryColumns, fields);
		}
		try {
			// layerid is post-incremented, so this info takes the current value and the shared
			// counter moves on even if the insert below fails.
			info.setLayerid(layerid++);
			info.setSrid(geometryColumns.srid);
			info.setGeometrytype(geometryColumns.type);

			String values = "'" + escapeLiteral(info.getCode()) + "'," + "'" + escapeLiteral(info.getLayername()) + "'," + "'"
					+ escapeLiteral(info.getDescripe()) + "'," + info.getType() + "," + "'" + escapeLiteral(info.getRemark())
					+ "'," + info.getDb_mode() + "," + "'" + escapeLiteral(info.getGlnet()) + "'";
			sql = "insert into m_dbmeta(code,layername,describe,type,remark,db_mode,glnet) values(" + values + ")";
			this.workspace.getDb().executeSqlNoQuery(sql);
			// The info is added to the cached list only after the insert succeeds; the catch block
			// removes it again so the cache does not keep a layer that failed.
			getMetas().getListDbMetaInfo().add(info);
		} catch (Exception e) {
			getMetas().getListDbMetaInfo().remove(info);
			throw new EcityException(e.getMessage());
		}
	}

	@Override
	protected void createATable(String tableName, List<AttField> fields) throws EcityException {
		String createSql = "CREATE TABLE " + tableName + "(";
		createSql = createSql + "gid serial NOT NULL,";
		try {
			for (int k = 0; k < fields.size(); k++) {
				String columnDef = "";
				AttField field;
				String colname = (field = fields.get(k)).getColname();
				String typeName;
				// NUMBER or DECIMAL types get precision and scale: pressure NUMBER with precision
				// 8 and scale 3 becomes pressure NUMBER(8,3).
				if (((typeName = field.getDataTypeName()).toUpperCase().indexOf("DECIMAL") >= 0)
						|| (typeName.toUpperCase().indexOf("NUMBER") >= 0)) {
					columnDef = colname + " " + typeName + "(" + field.getPrecision() + "," + field.getScale() + ")";
				} else if (typeName.toUpperCase().indexOf("CHAR") >= 0) {
					columnDef = colname + " " + typeName + "(" + field.getPrecision() + ")";
				} else {
					columnDef = colname + " " + typeName;
				}
				createSql = createSql + columnDef;
				// A comma is added after every field except the last, so the text closes cleanly
				// with the parenthesis on the next step.
				if (k < fields.size() - 1) {
					createSql = createSql + ",";
				}
			}
			createSql = createSql + ")";

			this.objDb.executeSqlNoQuery(createSql);
		} catch (Exception e) {
			throw new EcityException("创建表" + tableName + "失败:" + e.getMessage());
		}
	}

	@Override
	public void createANet(DbMetaInfo info, GEOMETRY_COLUMNS geometryColumns)
			throws EcityException {
		String layername = info.getLayername();
		int type = info.getType();
		String code = info.getCode();
		if (layername.isEmpty() || code.isEmpty()) {
			throw new EcityException("网名和代码不能为空");
		}
		// The duplicate check runs before the try block, so a name that is already registered
		// never triggers the deleteANet cleanup below.
		String sql = "select count(*) from m_dbmeta where layername='" + escapeLiteral(layername) + "'";
		if (this.workspace.getDb().executeSql(sql).getRows().get(0).getInt(0) > 0) {
			throw new EcityException("已经存在");
		}
		try {
			// For type 4 the network is built as three tables: layername_nod and layername_lin
			// share the given dimension, column, schema and srid and differ only in geometry type,
			// and layername_net is a plain table.
			if (type == 4) {
				GEOMETRY_COLUMNS featureColumns;
				(featureColumns = new GEOMETRY_COLUMNS()).coord_dimension = geometryColumns.coord_dimension;
				featureColumns.f_geometry_column = geometryColumns.f_geometry_column;
				featureColumns.f_table_name = (layername + "_nod");
				featureColumns.f_table_schema = geometryColumns.f_table_schema;
				featureColumns.srid = geometryColumns.srid;
				// Node tables are registered with geometry type 1 and line tables with type 3.
				featureColumns.type = 1;

				this.workspace.getGeometryMeta().createFeatureClass(featureColumns, getNetNodFields(info));

				featureColumns = new GEOMETRY_COLUMNS();
				featureColumns.coord_dimension = geometryColumns.coord_dimension;
				featureColumns.f_geometry_column = geometryColumns.f_geometry_column;
				featureColumns.f_table_name = (layername + "_lin");
				featureColumns.f_table_schema = geometryColumns.f_table_schema;
				featureColumns.srid = geometryColumns.srid;
				featureColumns.type = 3;

				this.workspace.getGeometryMeta().createFeatureClass(featureColumns, getNetLinFields(info));

				// Each network field is copied into an AttField tagged with the layername_net
				// table name so that createATable can build the plain table.
				List netFields = getNetNetFields(info);
				List<AttField> attFields = new ArrayList<AttField>();
				for (int j = 0; j < netFields.size(); j++) {
					DbMetaField metaField = (DbMetaField) netFields.get(j);
					AttField attField;
					(attField = new AttField()).setAlias(metaField.getAlias());
					attField.setColname(metaField.getName());
					attField.setDatatype(metaField.getDatatype());
					attField.setDataTypeName(metaField.getDataTypeName());
					attField.setDefval(metaField.getDefval());
					attField.setDisptype(metaField.getDisptype());
					attField.setEditable(metaField.getEditable());
					attField.setEsriFieldType(metaField.getEsriFieldType());
					attField.setFindex(metaField.getFindex());
					attField.setNullable(metaField.getNullable());
					attField.setPrecision(metaField.getPrecision());
					attField.setScale(metaField.getScale());
					attField.setTablename(layername + "_net");
					attField.setVisible(metaField.getVisible());

					List fieldValues = new ArrayList();
					for (int k = 0; k < metaField.getListFldval().size(); k++) {
						String value = metaField.getListFldval().get(k);
						// Null and empty entries are skipped; each remaining value is used as both
						// its stored value and its display value.
						if ((value != null) && (value.length() != 0)) {
							AttFieldVal fieldVal;
							(fieldVal = new AttFieldVal()).setColname(attField.getColname());
							fieldVal.setDbval(value);
							fieldVal.setDispval(value);
							fieldValues.add(fieldVal);
						}
					}
					attField.setListFldval(fieldValues);

					attFields.add(attField);
				}
				createATable(layername + "_net", attFields);

				// Creates the metadata tables of the new net, along with its log, delete and old
				// tables.
				createMetaTable(layername);
			} else {
				// Non-network types only register an existing table; a missing table stops the
				// call with an error before any insert.
				String checkSql = "select count(*) from " + layername + " where 1>2";
				try {
					this.workspace.getDb().executeSql(checkSql);
				} catch (Exception e2) {
					throw new EcityException("表不存在，" + layername);
				}
				// layerid, srid and geometry type are set on the info only on this branch; the
				// type 4 branch leaves them unchanged.
				info.setLayerid(layerid++);
				info.setSrid(geometryColumns.srid);
				info.setGeometrytype(geometryColumns.type);
			}
			String values = "'" + escapeLiteral(info.getCode()) + "'," + "'" + escapeLiteral(info.getLayername()) + "'," + "'" + escapeLiteral(info.getDescripe()) + "'," + info.getType() + "," + "'" + escapeLiteral(info.getRemark()) + "'," + info.getDb_mode() + "," + "'" + escapeLiteral(info.getGlnet()) + "'";
			String insertSql = "insert into m_dbmeta(code,layername,describe,type,remark,db_mode,glnet) values(" + values + ")";
			this.workspace.getDb().executeSqlNoQuery(insertSql);

			// The info is cached before the member feature classes are appended, so a failure in
			// any append still goes through the cleanup below.
			getMetas().getListDbMetaInfo().add(info);
			for (int i = 0; i < info.getNet().size(); i++) {
				appendANetFeatureClass(layername, info.getNet().get(i));
			}
		} catch (Exception e) {
			try {
				// Cleanup drops whatever the network created. An error during cleanup is only
				// printed so that the original error is the one rethrown.
				deleteANet(layername);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			getMetas().getListDbMetaInfo().remove(info);
			throw new EcityException(e.getMessage());
		}
	}

	@Override
	protected void alterDbField(String tableName, String fieldName, String typeName, int precision, int scale, boolean nullable, String defaultValue) throws EcityException {
		String alterSql = "alter table " + tableName + " alter column " + fieldName + " type " + typeName;
		DB_TYPES dbType;
		if ((dbType = this.objDb.getDbTypeByTypeName(typeName)) == null) {
			throw new EcityException("类型不存在!");
		}
		// If the type's default precision is 50 and precision 0 is passed, the statement ends in
		// type character varying(50); scale is appended only when it is greater than zero.
		if (dbType.presicion > 0) {
			if (precision <= 0) {
				precision = dbType.presicion;
			}
			alterSql = alterSql + "(" + precision;
			if (scale > 0) {
				int typeScale = scale;
				alterSql = alterSql + "," + typeScale;
			}
			alterSql = alterSql + ")";
		}

		this.workspace.getDb().executeSqlNoQuery(alterSql);
		// After the type change, a non-empty default is applied through alterFieldDefault.
		if ((defaultValue != null) && (!defaultValue.isEmpty())) {
			alterFieldDefault(tableName, fieldName, typeName, defaultValue);
		}
	}

	@Override
	protected void alterFieldDefault(String tableName, String fieldName, String typeName, String defaultValue) throws EcityException {
		if ((defaultValue != null) && (!defaultValue.isEmpty())) {
			try {
				if (typeName.toLowerCase().contains("char")) {
					defaultValue = "'" + escapeLiteral(defaultValue) + "'";
				}
				String alterSql = "ALTER TABLE " + tableName + " ALTER " + fieldName + " SET DEFAULT " + defaultValue;

				this.objDb.executeSqlNoQuery(alterSql);
			} catch (Exception e) {
				throw new EcityException(e.getMessage());
			}
		}
	}

	/**
	 * Doubles every single quote so a value can sit inside a SQL string literal; String.valueOf
	 * turns null into the four letters null.
	 */
	private static String escapeLiteral(String value) {
		return String.valueOf((Object) value).replace("'", "''");
	}

	@Override
	protected void deleteField(String tableName, String fieldName) throws EcityException {
		// RESTRICT makes PostgreSQL refuse the drop if other objects, such as views, depend on the
		// column.
		String dropSql = "ALTER TABLE " + tableName + " DROP COLUMN " + fieldName + " RESTRICT";

		this.objDb.executeSqlNoQuery(dropSql);
	}

	@Override
	protected void checkAndCreateAttMeta() {
		String tableName = "MT_Att_Field";
		String checkSql = "select count(*) from " + tableName + " where 1>2";
		try {
			this.objDb.executeSql(checkSql);
		} catch (Exception e) {
			try {
				String createSql = "CREATE TABLE " + tableName + "(";
				createSql = createSql + "tablename character varying(64) NOT NULL,";
				createSql = createSql + "name character varying(64) NOT NULL,";
				createSql = createSql + "alias character varying(64),";
				createSql = createSql + "visible integer,";
				createSql = createSql + "editable integer,";
				createSql = createSql + "nullable integer,";
				createSql = createSql + "findex integer,";
				// disptype is required, and rows that leave it out get 1.
				createSql = createSql + "disptype integer NOT NULL DEFAULT (1),";
				createSql = createSql + "defval character varying(64),";
				createSql = createSql + "insertrule character varying(256),";
				createSql = createSql + "updaterule character varying(256)";

				createSql = createSql + ")";
				this.objDb.executeSqlNoQuery(createSql);
			} catch (Exception e1) {
				System.out.println("创建表" + tableName + "失败:" + e1.getMessage());
			}
		}
		// The second table is probed even if creating the first one failed.
		tableName = "MT_Att_Field_Val";
		checkSql = "select count(*) from " + tableName + " where 1>2";
		try {
			this.objDb.executeSql(checkSql);
		} catch (Exception e) {
			try {
				String createSql = "CREATE TABLE " + tableName + "(";
				createSql = createSql + "tablename character varying(64) NOT NULL,";
				createSql = createSql + "name character varying(64) NOT NULL,";
				createSql = createSql + "dbval character varying(64),";
				createSql = createSql + "dispval integer";

				createSql = createSql + ")";

				this.objDb.executeSqlNoQuery(createSql);
			} catch (Exception e1) {
				System.out.println("创建表" + tableName + "失败:" + e1.getMessage());
			}
		}
	}
}
