/*
 * Supplies the MySQL-side hooks that MetaManager calls to lay out and maintain its metadata
 * tables. It returns fixed lists of system columns for node, line and net tables, builds CREATE
 * TABLE statements by string concatenation, gives new net feature classes the next dno, and
 * records geometry columns in the workspace's geometry metadata. Most check-and-create methods
 * share one probe: they run a "where 1>2" select, which returns no rows, and treat any exception
 * as a sign that the table is missing. Every statement runs through the inherited objDb and
 * workspace. Some steps are grouped in objDb or workspace transactions; the others run one
 * statement at a time.
 */
package com.zenbetia.meta;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataColumn;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.map.GEOMETRY_COLUMNS;
import com.zenbetia.exception.EcityException;

import java.util.ArrayList;
import java.util.List;

public class MySqlMetaManager extends MetaManager {
	public MySqlMetaManager(IWorkspace aWorkspace, IECityDb aDb) {
		super(aWorkspace, aDb);
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeLiteral(String value) {
		// A null value comes back as null, and string concatenation then writes the text "null";
		// for example it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	protected List<DbMetaField> getNetNodSysFields() throws EcityException {
		// Returns six node system columns in this order: dno, crttime, modtime, crtuser, moduser,
		// guid. Only the varchar columns get a precision (32 for the user columns, 64 for guid),
		// which acts as their length.
		List<DbMetaField> fields = new ArrayList<DbMetaField>();
		{
			// Each bare block limits the scope of its own field variable, so every entry is a new
			// DbMetaField and not a reused one.
			DbMetaField field = new DbMetaField();
			field.setName("dno");
			field.setDataTypeName("int");
			fields.add(field);
		}
		{
			DbMetaField field = new DbMetaField();
			field.setName("crttime");
			field.setDataTypeName("datetime");
			fields.add(field);
		}
		{
			DbMetaField field = new DbMetaField();
			field.setName("modtime");
			field.setDataTypeName("datetime");
			fields.add(field);
		}
		{
			DbMetaField field = new DbMetaField();
			field.setName("crtuser");
			field.setDataTypeName("varchar");
			field.setPrecision(32);
			fields.add(field);
		}
		{
			DbMetaField field = new DbMetaField();
			field.setName("moduser");
			field.setDataTypeName("varchar");
			field.setPrecision(32);
			fields.add(field);
		}
		{
			DbMetaField field = new DbMetaField();
			field.setName("guid");
			field.setDataTypeName("varchar");
			field.setPrecision(64);
			fields.add(field);
		}

		return fields;
	}

	@Override
	protected List<DbMetaField> getNetLinSysFields() throws EcityException {
		// Returns the nine line system columns: the node set, with stnod, ednod and pipeid placed
		// right after dno.
		List<DbMetaField> fields = new ArrayList<DbMetaField>();
		{
			DbMetaField field = new DbMetaField();
			field.setName("dno");
			field.setDataTypeName("int");
			fields.add(field);
		}
		{
			DbMetaField field = new DbMetaField();
			field.setName("stnod");
			field.setDataTypeName("int");
			fields.add(field);
		}
		{
			DbMetaField field = new DbMetaField();
			field.setName("ednod");
			field.setDataTypeName("int");
			fields.add(field);
		}
		{
			DbMetaField field = new DbMetaField();
			field.setName("pipeid");
			field.setDataTypeName("int");
			fields.add(field);
		}
		{
			DbMetaField field = new DbMetaField();
			field.setName("crttime");
			field.setDataTypeName("datetime");
			fields.add(field);
		}
		{
			DbMetaField field = new DbMetaField();
			field.setName("modtime");
			field.setDataTypeName("datetime");
			fields.add(field);
		}
		{
			DbMetaField field = new DbMetaField();
			field.setName("crtuser");
			field.setDataTypeName("varchar");
			field.setPrecision(32);
			fields.add(field);
		}
		{
			DbMetaField field = new DbMetaField();
			field.setName("moduser");
			field.setDataTypeName("varchar");
			field.setPrecision(32);
			fields.add(field);
		}
		{
			DbMetaField field = new DbMetaField();
			field.setName("guid");
			field.setDataTypeName("varchar");
			field.setPrecision(64);
			fields.add(field);
		}

		return fields;
	}

	@Override
	protected List<DbMetaField> getNetNetSysFields() throws EcityException {
		// Returns the five net system columns: the node set without dno.
		List<DbMetaField> fields = new ArrayList<DbMetaField>();

		{
			DbMetaField field = new DbMetaField();
			field.setName("crttime");
			field.setDataTypeName("datetime");
			fields.add(field);
		}
		{
			DbMetaField field = new DbMetaField();
			field.setName("modtime");
			field.setDataTypeName("datetime");
			fields.add(field);
		}
		{
			DbMetaField field = new DbMetaField();
			field.setName("crtuser");
			field.setDataTypeName("varchar");
			field.setPrecision(32);
			fields.add(field);
		}
		{
			DbMetaField field = new DbMetaField();
			field.setName("moduser");
			field.setDataTypeName("varchar");
			field.setPrecision(32);
			fields.add(field);
		}
		{
			DbMetaField field = new DbMetaField();
			field.setName("guid");
			field.setDataTypeName("varchar");
			field.setPrecision(64);
			fields.add(field);
		}

		return fields;
	}

	@Override
	protected void createTableByTable(String f_table_name, String sourceTable) throws EcityException {
		// The condition 1 > 2 is never true, so the select returns no rows, only the source
		// table's column metadata, which is then used to copy the structure.
		String sql = "select * from " + sourceTable + " where 1 > 2";
		String createSql = "CREATE TABLE " + f_table_name + "(";
		DataTable data = this.objDb.executeSql(sql);

		DataColumnCollection columns = data.getColumns();
		// Stays empty unless some column's type name is geometry. With more than one geometry
		// column, the last one seen wins.
		String shape = "";
		for (int i = 0; i < columns.size(); i++) {
			DataColumn column = columns.get(i);
			String name = column.getColumnName();

			String dataTypeName = column.getDataTypeName();
			if (dataTypeName.equalsIgnoreCase("geometry"))
				shape = name;
			String type = "";
			// The DECIMAL/NUMBER test runs before the CHAR test. For example, a decimal column
			// with precision 10 and scale 2 becomes "price decimal(10,2)", a varchar with
			// precision 64 becomes "name varchar(64)", and an int stays "id int".
			if (dataTypeName.toUpperCase().indexOf("DECIMAL") >= 0 || dataTypeName.toUpperCase().indexOf("NUMBER") >= 0) {
				type = name + " " + dataTypeName + "(" + column.getPrecision() + "," + column.getScale() + ")";
			} else if (dataTypeName.toUpperCase().indexOf("CHAR") >= 0) {
				type = name + " " + dataTypeName + "(" + column.getPrecision() + ")";
			} else {
				type = name + " " + dataTypeName;
			}
			createSql = createSql + type;
			// The comma goes only between columns, so the column list has no trailing separator.
			if (i < columns.size() - 1)
				createSql += ",";

		}
		createSql += ")";
		// The select above runs outside the transaction. Only the CREATE and the geometry-metadata
		// insert are grouped, so a failed metadata insert rolls back along with the create.
		this.objDb.beginTransaction();
		try {
			this.objDb.executeSqlNoQuery(createSql);

			if (shape.length() > 0) {
				// The SRID, geometry type and coordinate dimension are read from the source
				// table's entry, so the copy is registered with the same spatial settings under
				// the new table name and the found column.
				int srid = this.workspace.getGeometryMeta().getSrid(sourceTable);
				int geotype = this.workspace.getGeometryMeta().getGeometryType(sourceTable);
				GEOMETRY_COLUMNS geocol = new GEOMETRY_COLUMNS();
				geocol.coord_dimension = this.workspace.getGeometryMeta().getDim(sourceTable);
				geocol.f_geometry_column = shape;
				geocol.f_table_name = f_table_name;
				geocol.srid = srid;
				geocol.type = geotype;
				this.workspace.getGeometryMeta().insertAGeometryMeta(geocol);
			}
			this.objDb.commitTransaction();
		} catch (Exception ex) {
			this.objDb.rollbackTransaction();
			// Any failure, checked or runtime, becomes an EcityException that carries the table
			// name and the cause's message, after the rollback.
			throw new EcityException("创建表" + f_table_name + "失败:" + ex.getMessage());
		}

	}

	@Override
	protected void createATable(String tableName, List<AttField> atts) throws EcityException {
		// Every table built here starts with a gid column, ahead of the caller's attributes.
		String sql = "CREATE TABLE " + tableName + "(gid int IDENTITY(1,1) NOT NULL,";
		this.objDb.beginTransaction();
		try {
			for (int i = 0; i < atts.size(); i++) {
				AttField field = atts.get(i);
				String name = field.getColname();
				String dataTypeName = field.getDataTypeName();
				String type = "";
				if (dataTypeName.toUpperCase().indexOf("DECIMAL") >= 0
						|| dataTypeName.toUpperCase().indexOf("NUMBER") >= 0) {
					type = name + " " + dataTypeName + "(" + field.getPrecision() + "," + field.getScale() + ")";
				} else if (dataTypeName.toUpperCase().indexOf("CHAR") >= 0) {
					type = name + " " + dataTypeName + "(" + field.getPrecision() + ")";
				} else {
					type = name + " " + dataTypeName;
				}
				// getDefval must not be null, because length() is called on it. A
				// NullPointerException here is caught below, rolled back and rethrown as
				// EcityException.
				if (field.getDefval().length() > 0) {
					// A character default is quoted and escaped, so O'K becomes default('O''K');
					// any other default goes in raw, for example default(0).
					if (dataTypeName.toUpperCase().indexOf("CHAR") >= 0)
						type += " default('" + escapeLiteral(field.getDefval()) + "')";
					else
						type += " default(" + field.getDefval() + ")";
				}
				sql = sql + type;
				if (i < atts.size() - 1)
					sql += ",";
			}
			sql += ")";
			this.objDb.executeSqlNoQuery(sql);
			this.objDb.commitTransaction();
		} catch (Exception ex) {
			this.objDb.rollbackTransaction();
			throw new EcityException("创建表" + tableName + "失败:" + ex.getMessage());
		}
	}

	@Override
	protected int insertANetFeatureClass(String tableName, DbMetaNetFeature netFeature) throws EcityException {
		// Builds the value list in column order dname, geo_type, dalias, bs_prop, cnn_num. String
		// values are quoted and escaped; numeric values are written as they are.
		String PValue = "'" + escapeLiteral(netFeature.getDname()) + "'," + netFeature.getGeo_type() + ",'"
				+ escapeLiteral(netFeature.getDalias()) + "'," + netFeature.getBs_prop() + "," + netFeature.getCnn_num();
		String getIdSql = "select max(dno) dno from " + tableName + "_M_MT";
		// The next id is the current largest dno plus one. For example, if the largest is 7, the
		// new row gets 8. The read and the insert are separate statements.
		int nextId = objDb.executeSql(getIdSql).getRows().get(0).getInt("dno") + 1;
		PValue = nextId + "," + PValue;
		String InsertSql = "insert into " + tableName
				+ "_M_MT (dno, dname,geo_type,dalias,bs_prop,cnn_num) values (" + PValue + ")";
		// The insert goes through workspace.getDb() instead of objDb. The caller gets back the dno
		// it was given.
		this.workspace.getDb().executeSqlNoQuery(InsertSql);
		return nextId;
	}

	@Override
	protected void createMDbMetaTable() throws EcityException {
		// The m_dbmeta table is created only when the probe select throws. A failure while
		// creating it is rethrown as EcityException and not swallowed.
		String tableName = "m_dbmeta";
		String sql = "select count(*) from " + tableName + " where 1>2";
		try {
			this.objDb.executeSql(sql);
		} catch (Exception ex) {
			try {
				String createSql = "CREATE TABLE " + tableName + "(";
				String temp = "";
				temp = "LAYERNAME varchar(60) NOT NULL,";
				createSql += temp;
				temp = "DESCRIBE varchar(60) NULL,";
				createSql += temp;
				temp = "CODE varchar(60) NULL,";
				createSql += temp;
				temp = "TYPE int NULL,";
				createSql += temp;
				temp = "REMARK varchar(200) NULL,";
				createSql += temp;
				temp = "DB_MODE int NULL,";
				createSql += temp;
				temp = "GLNET varchar(60) NULL,";
				createSql += temp;
				temp = "ALTRULE varchar(1024) NULL,";
				createSql += temp;
				temp = "XH int NULL";
				createSql += temp;
				createSql += ")";
				this.objDb.executeSqlNoQuery(createSql);
			} catch (Exception e1) {
				throw new EcityException("create table " + tableName + "fail:" + e1.getMessage());
			}
		}
	}

	@Override
	protected void createMetaTable(String tableName) throws EcityException {
		// Per-dataset metadata lives in tables named with the _M_MT suffix. For example, dataset
		// pipe gives pipe_M_MT and pipe_M_MT_FLD.
		String realTableName = tableName + "_M_MT";
		String sql = "select count(*) from " + realTableName + " where 1>2";
		try {
			// If pipe_M_MT already exists, none of the tables below are checked, including the
			// field table and the log, delete and old tables.
			this.objDb.executeSql(sql);
		} catch (Exception ex) {
			try {
				String createSql = "CREATE TABLE " + realTableName + "(";
				String temp = "";
				temp = "dno int NOT NULL,";
				createSql += temp;
				temp = "major int NULL,";
				createSql += temp;
				temp = "minor int NULL,";
				createSql += temp;
				temp = "dname varchar(128) NULL,";
				createSql += temp;
				temp = "dalias varchar(128) NULL,";
				createSql += temp;
				temp = "geo_type int NULL,";
				createSql += temp;
				temp = "shape_type int NULL,";
				createSql += temp;
				temp = "cnn_num int NULL,";
				createSql += temp;
				temp = "flag int NULL,";
				createSql += temp;
				temp = "clsid int NULL,";
				createSql += temp;
				temp = "clsname varchar(128) NULL,";
				createSql += temp;
				temp = "bs_prop int NULL,";
				createSql += temp;
				temp = "ext_prop image NULL";
				createSql += temp;
				createSql += ")";
				this.objDb.executeSqlNoQuery(createSql);

				// 创建MT_FLD表
				realTableName = tableName + "_M_MT_FLD";
				// realTableName is reassigned before this create, so an error after this point
				// names the _M_MT_FLD table even when a later step failed.
				createSql = "CREATE TABLE " + realTableName + "(";
				temp = "dno int NULL,";
				createSql += temp;
				temp = "dname varchar(128) NULL,";
				createSql += temp;
				temp = "name varchar(64) NULL,";
				createSql += temp;
				temp = "alias varchar(128) NULL,";
				createSql += temp;
				temp = "disptype int NULL,";
				createSql += temp;
				temp = "defval varchar(64) NULL,";
				createSql += temp;
				temp = "fldval varchar(256) NULL,";
				createSql += temp;
				temp = "prop varchar(64) NULL,";
				createSql += temp;
				temp = "visible int NULL,";
				createSql += temp;
				temp = "editable int NULL,";
				createSql += temp;
				temp = "nullable int NULL,";
				createSql += temp;
				temp = "findex int NULL";
				createSql += temp;
				createSql += ")";
				this.objDb.executeSqlNoQuery(createSql);

				// The log check prints its own creation errors and does not rethrow them, so a
				// failed log table does not abort this method.
				checkAndCreateLogTable(tableName);

				checkAndCreatePipeDelTable(tableName);

				checkAndCreatePipeOldTable(tableName);

			} catch (Exception e1) {
				throw new EcityException("创建表" + realTableName + "失败:" + e1.getMessage());
			}
		}
	}

	@Override
	protected void checkAndCreateAttachTable() throws EcityException {
		// If Feature_Attach exists, a second probe looks for the creator column and, if that
		// select throws, adds it as varchar with 64 through createAField. This lets tables built
		// without the column gain it in place.
		String tableName = "Feature_Attach";
		String sql = "select count(*) from " + tableName + " where 1>2";
		try {
			this.objDb.executeSql(sql);
			sql = "select creator from " + tableName + " where 1>2";
			try {
				this.objDb.executeSql(sql);
			} catch (Exception ex1) {
				this.createAField(tableName, "creator", "varchar", 64, 0, true, "");
			}
		} catch (Exception ex) {
			try {
				String createSql = "CREATE TABLE " + tableName + "(";
				String temp = "";
				// gid is the auto-increment primary key. Unsigned zerofill pads the shown value
				// with zeros up to width 12.
				temp = "gid bigint(12) unsigned zerofill NOT NULL AUTO_INCREMENT,";
				createSql += temp;
				temp = "datasize int(11) NULL,";
				createSql += temp;
				temp = "name varchar(64) NULL,";
				createSql += temp;
				temp = "data blob NULL,";
				createSql += temp;
				temp = "content_type varchar(64) NULL,";
				createSql += temp;
				temp = "type varchar(64) NULL,";
				createSql += temp;
				temp = "remark varchar(128) NULL,";
				createSql += temp;
				temp = "adddate datetime NULL,";
				createSql += temp;
				temp = "dbtype int(2) NULL,";
				createSql += temp;
				temp = "filename varchar(128) NULL,";
				createSql += temp;
				temp = "PRIMARY KEY (gid)";
				createSql += temp;
				createSql += ")";
				this.objDb.executeSqlNoQuery(createSql);

				// Feature_AttachREL is created only together with Feature_Attach. tableName is
				// reassigned so a printed failure names the table that was being built.
				tableName = "Feature_AttachREL";
				createSql = "CREATE TABLE " + tableName + "(";
				temp = "guid varchar(128) NOT NULL,";
				createSql += temp;
				temp = "attachmentid int NULL";
				createSql += temp;
				createSql += ")";
				this.objDb.executeSqlNoQuery(createSql);
			} catch (Exception e1) {
				// Creation errors are printed to standard output and not thrown, so callers carry
				// on even if the tables are missing.
				System.out.println("创建表" + tableName + "失败:" + e1.getMessage());
			}
		}
	}

	@Override
	protected void checkAndCreateLshTable() throws EcityException {
		// MT_FIELD_LSH holds lshkey/lsh pairs plus a gid column. It is created only when the probe
		// fails, and a creation error is printed and not thrown.
		String tableName = "MT_FIELD_LSH";
		String sql = "select count(*) from " + tableName + " where 1>2";
		try {
			this.objDb.executeSql(sql);
		} catch (Exception ex) {
			try {
				String createSql = "CREATE TABLE " + tableName + "(";
				String temp = "";
				temp += "gid int IDENTITY(1,1) NOT NULL,";
				createSql += temp;
				temp = "lshkey varchar(64) NULL,";
				createSql += temp;
				temp = "lsh int NULL";
				createSql += temp;
				createSql += ")";
				this.objDb.executeSqlNoQuery(createSql);
			} catch (Exception e1) {
				System.out.println("创建表" + tableName + "失败:" + e1.getMessage());
			}
		}
	}

	@Override
	protected void checkAndCreateTaskTable() throws EcityException {
		// TASK, TASKFLOW and TASKSCRUTINY are created together, only when the TASK probe throws.
		// If TASK exists, the other two are not checked.
		String tableName = "TASK";
		String sql = "select count(*) from " + tableName + " where 1>2";
		try {
			this.objDb.executeSql(sql);
		} catch (Exception ex) {
			try {
				String createSql = "CREATE TABLE " + tableName + "(";
				String temp = "";
				temp = "gid int IDENTITY(1,1) NOT NULL,";
				createSql += temp;
				temp = "name varchar(50) NOT NULL,";
				createSql += temp;
				temp = "type int NOT NULL,";
				createSql += temp;
				temp = "classify int NOT NULL,";
				createSql += temp;
				temp = "geom geometry NULL,";
				createSql += temp;
				temp = "starttime datetime NULL,";
				createSql += temp;
				temp = "endtime datetime NULL,";
				createSql += temp;
				temp = "state int NOT NULL,";
				createSql += temp;
				temp = "sqlurl varchar(200) NULL,";
				createSql += temp;
				temp = "des varchar(2000) NULL,";
				createSql += temp;
				temp = "assignid int NULL,";
				createSql += temp;
				temp = "creator int NULL,";
				createSql += temp;
				temp = "createtime datetime NULL,";
				createSql += temp;
				temp = "xmin float NULL,";
				createSql += temp;
				temp = "xmax float NULL,";
				createSql += temp;
				temp = "ymin float NULL,";
				createSql += temp;
				temp = "ymax float NULL";
				createSql += temp;
				createSql += ")";
				this.objDb.executeSqlNoQuery(createSql);

				// TASKFLOW and TASKSCRUTINY refer back to TASK through their taskid columns, and
				// TASKSCRUTINY also through flowid. Nothing in these statements declares a
				// constraint.
				tableName = "TASKFLOW";
				createSql = "CREATE TABLE " + tableName + "(";
				temp = "gid int IDENTITY(1,1) NOT NULL,";
				createSql += temp;
				temp = "taskid int NULL,";
				createSql += temp;
				temp = "state int NULL,";
				createSql += temp;
				temp = "des varchar(500) NULL,";
				createSql += temp;
				temp = "assignid int NULL,";
				createSql += temp;
				temp = "userid int NULL,";
				createSql += temp;
				temp = "createtime datetime NULL";
				createSql += temp;
				createSql += ")";
				this.objDb.executeSqlNoQuery(createSql);

				tableName = "TASKSCRUTINY";
				createSql = "CREATE TABLE " + tableName + "(";
				temp = "gid int IDENTITY(1,1) NOT NULL,";
				createSql += temp;
				temp = "taskid int NULL,";
				createSql += temp;
				temp = "flowid int NULL,";
				createSql += temp;
				temp = "netname varchar(200) NULL,";
				createSql += temp;
				temp = "dno int NULL,";
				createSql += temp;
				temp = "objectid int NULL,";
				createSql += temp;
				temp = "des varchar(1000) NULL,";
				createSql += temp;
				temp = "createtime datetime NULL,";
				createSql += temp;
				temp = "modtime datetime NULL,";
				createSql += temp;
				temp = "type varchar(50) NULL";
				createSql += temp;
				createSql += ")";
				this.objDb.executeSqlNoQuery(createSql);
			} catch (Exception e1) {
				// tableName holds the last table this method tried, so the printed message names
				// the table whose create failed.
				System.out.println("创建表" + tableName + "失败:" + e1.getMessage());
			}
		}
	}

	@Override
	protected void checkAndCreateLogTable(String tableName) throws EcityException {
		// Each dataset gets its own log table; for example, pipe gives pipe_log.
		String realTableName = tableName + "_log";
		String sql = "select count(*) from " + realTableName + " where 1>2";
		try {
			this.objDb.executeSql(sql);
		} catch (Exception ex) {
			try {
				String createSql = "CREATE TABLE " + realTableName + "(";
				String temp = "";
				temp += "gid int IDENTITY(1,1) NOT NULL,";
				createSql += temp;
				temp = "opertype int,";
				createSql += temp;
				temp = "operdesc varchar(64),";
				createSql += temp;
				temp = "operuser varchar(64),";
				createSql += temp;
				temp = "dno int,";
				createSql += temp;
				temp = "dgid int,";
				createSql += temp;
				// opertime is NOT NULL with a default, so inserts may leave it out.
				temp = "opertime date NOT NULL DEFAULT (getdate()),";
				createSql += temp;
				temp = "querytime varchar(64)";
				createSql += temp;
				createSql += ")";
				this.objDb.executeSqlNoQuery(createSql);
			} catch (Exception e1) {
				System.out.println("创建表" + realTableName + "失败:" + e1.getMessage());
			}
		}
	}

	@Override
	protected void alterFieldDefault(String tableName, String field, String dataType, String value)
			throws EcityException {
		// 1、去除原默认值 2、添加新默认值
		if (null == value || value.isEmpty())
			return;

		try {
			// The whole lookup, drop and add run inside a workspace edit. Any failure calls
			// rollbackEdit and rethrows the message as EcityException.
			this.workspace.startEdit();
			// Looks up the name of the default constraint bound to the column in the system
			// catalogs. The table and column names are escaped because they sit inside quoted
			// literals.
			String sql = "select name from sysobjects t where id = (select cdefault from syscolumns where id = object_id(N'"
					+ escapeLiteral(tableName) + "') and name='" + escapeLiteral(field) + "')";
			DataTable data = this.objDb.executeSql(sql);
			if (data.getRows().size() > 0) {
				String defaultName = data.getRows().get(0).getString(0);
				// tableName and defaultName are concatenated into the statement without escaping.
				sql = "alter table " + tableName + " drop constraint " + defaultName;
				this.objDb.executeSqlNoQuery(sql);
			}

			// Character types get the value quoted and escaped, so abc becomes 'abc'; for other
			// types the value stays raw, so 5 stays 5.
			if (dataType.toLowerCase().contains("char")) {
				value = "'" + escapeLiteral(value) + "'";
			}

			sql = "ALTER TABLE " + tableName + " add DEFAULT(" + value + ") FOR " + field;
			this.objDb.executeSqlNoQuery(sql);
			this.workspace.endEdit();
		} catch (Exception e) {
			this.workspace.rollbackEdit();
			throw new EcityException(e.getMessage());
		}
	}

	@Override
	protected void deleteField(String tableName, String field) throws EcityException {
		// Runs with no transaction or probe; any exception from executeSqlNoQuery goes straight to
		// the caller.
		String sql = "alter table " + tableName + " drop COLUMN " + field;
		this.objDb.executeSqlNoQuery(sql);
	}

	@Override
	protected void checkAndCreateAttMeta() {
		String tableName = "MT_Att_Field";
		String sql = "select count(*) from " + tableName + " where 1>2";
		try {
			this.objDb.executeSql(sql);
		} catch (Exception ex) {
			try {
				String createSql = "CREATE TABLE " + tableName + "(";
				String temp = "";
				temp = "tablename varchar(64) NOT NULL,";
				createSql += temp;
				temp = "name varchar(64) NOT NULL,";
				createSql += temp;
				temp = "alias varchar(64),";
				createSql += temp;
				temp = "visible int(10),";
				createSql += temp;
				temp = "editable int(10),";
				createSql += temp;
				temp = "nullable int(10),";
				createSql += temp;
				temp = "findex int(10),";
				createSql += temp;
				// disptype is NOT NULL with default 1, so rows inserted without it get 1.
				temp = "disptype int(10) NOT NULL DEFAULT '1',";
				createSql += temp;
				temp = "defval varchar(64),";
				createSql += temp;
				temp = "insertrule varchar(200),";
				createSql += temp;
				temp = "updaterule varchar(200)";
				createSql += temp;
				createSql += ")";
				this.objDb.executeSqlNoQuery(createSql);
			} catch (Exception e1) {
				System.out.println("创建表" + tableName + "失败:" + e1.getMessage());
			}
		}

		// The same probe-then-create step is repeated for the value table, reusing the tableName
		// and sql variables.
		tableName = "MT_Att_Field_Val";
		sql = "select count(*) from " + tableName + " where 1>2";
		try {
			this.objDb.executeSql(sql);
		} catch (Exception ex) {
			try {
				String createSql = "CREATE TABLE " + tableName + "(";
				String temp = "";
				temp = "tablename varchar(64) NOT NULL,";
				createSql += temp;
				temp = "name varchar(64) NOT NULL,";
				createSql += temp;
				temp = "dbval varchar(64),";
				createSql += temp;
				temp = "dispval int(10)";
				createSql += temp;
				createSql += ")";
				this.objDb.executeSqlNoQuery(createSql);
			} catch (Exception e1) {
				System.out.println("创建表" + tableName + "失败:" + e1.getMessage());
			}
		}

	}

}
