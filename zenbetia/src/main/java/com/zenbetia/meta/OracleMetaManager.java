/*
 * Builds Oracle DDL and metadata rows for the workspace's meta tables, feature tables and fields,
 * as the Oracle form of MetaManager. Most checkAndCreate and create methods probe a table with a
 * "where 1>2" query, which returns no rows but throws when the table is missing, and create the
 * table only on that failure. objDb, workspace and geometryMeta are inherited state shared by all
 * methods. createMetaTable chains into the log, pipe-del and pipe-old checks, and the pipe-old
 * check copies the live node, line and net tables. Incoming type names pass through
 * normalizeDbType, which maps them to number, varchar2, clob, date or blob.
 */
package com.zenbetia.meta;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataColumn;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.DB_TYPES;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.map.GEOMETRY_COLUMNS;
import com.zenbetia.exception.EcityException;

import java.util.ArrayList;
import java.util.List;

public class OracleMetaManager extends MetaManager{

	public OracleMetaManager(IWorkspace workspace, IECityDb db) {
		super(workspace,db);
	}

	/**
	 * Builds six node system columns in a fixed order. Only the varchar2 entries get a precision,
	 * used as their length; the number and date entries keep whatever precision DbMetaField starts
	 * with.
	 */
	@Override
	protected List<DbMetaField> getNetNodSysFields() throws EcityException
	{
	    List<DbMetaField> fields = new ArrayList<DbMetaField>(); 
		DbMetaField field;
		field = new DbMetaField();
		field.setName("dno");
		field.setDataTypeName("number");
		fields.add(field);
		field = new DbMetaField();
		field.setName("crttime");
		field.setDataTypeName("date");
		fields.add(field);
		field = new DbMetaField();
		field.setName("modtime");
		field.setDataTypeName("date");
		fields.add(field);
		field = new DbMetaField();
		field.setName("crtuser");
		field.setDataTypeName("varchar2");
		field.setPrecision(32);
		fields.add(field);		
		field = new DbMetaField();
		field.setName("moduser");
		field.setDataTypeName("varchar2");
		field.setPrecision(32);
		fields.add(field);	
		field = new DbMetaField();
		field.setName("guid");
		field.setDataTypeName("varchar2");
		field.setPrecision(64);
		fields.add(field);	
		return fields;
	}
	/**
	 * Builds nine line system columns: dno, then stnod, ednod and pipeid, then the same five audit
	 * columns as the node list, in that order.
	 */
	@Override
	protected List<DbMetaField> getNetLinSysFields() throws EcityException
	{
	    List<DbMetaField> fields = new ArrayList<DbMetaField>(); 
		DbMetaField field;
		field = new DbMetaField();
		field.setName("dno");
		field.setDataTypeName("number");
		fields.add(field);
		
		field = new DbMetaField();
		field.setName("stnod");
		field.setDataTypeName("number");
		fields.add(field);
		
		field = new DbMetaField();
		field.setName("ednod");
		field.setDataTypeName("number");
		fields.add(field);
		
		field = new DbMetaField();
		field.setName("pipeid");
		field.setDataTypeName("number");
		fields.add(field);
		
		
		
		field = new DbMetaField();
		field.setName("crttime");
		field.setDataTypeName("date");
		fields.add(field);
		
		field = new DbMetaField();
		field.setName("modtime");
		field.setDataTypeName("date");
		fields.add(field);
		
		field = new DbMetaField();
		field.setName("crtuser");
		field.setDataTypeName("varchar2");
		field.setPrecision(32);
		fields.add(field);
		
		field = new DbMetaField();
		field.setName("moduser");
		field.setDataTypeName("varchar2");
		field.setPrecision(32);
		fields.add(field);
		
		field = new DbMetaField();
		field.setName("guid");
		field.setDataTypeName("varchar2");
		field.setPrecision(64);
		fields.add(field);
		
		return fields;
	}
	/**
	 * Builds the net system columns: pipeid followed by the five audit columns, with no dno entry,
	 * unlike the node and line lists.
	 */
	@Override
	protected List<DbMetaField> getNetNetSysFields() throws EcityException
	{
		List<DbMetaField> fields = new ArrayList<DbMetaField>(); 
		DbMetaField field;
		field = new DbMetaField();
		field.setName("pipeid");
		field.setDataTypeName("number");
		fields.add(field);
		
		field = new DbMetaField();
		field.setName("crttime");
		field.setDataTypeName("date");
		fields.add(field);
		
		field = new DbMetaField();
		field.setName("modtime");
		field.setDataTypeName("date");
		fields.add(field);
		
		field = new DbMetaField();
		field.setName("crtuser");
		field.setDataTypeName("varchar2");
		field.setPrecision(32);
		fields.add(field);
		
		field = new DbMetaField();
		field.setName("moduser");
		field.setDataTypeName("varchar2");
		field.setPrecision(32);
		fields.add(field);
		
		field = new DbMetaField();
		field.setName("guid");
		field.setDataTypeName("varchar2");
		field.setPrecision(64);
		fields.add(field);
		
		return fields;

	}	
	
	/**
	 * Creates newTableName with the same columns as tableName and copies its geometry
	 * registration. The DDL is rebuilt from the column metadata of an empty result set rather than
	 * copied from the source table.
	 */
	@Override
	protected void  createTableByTable(String newTableName,String tableName) throws EcityException 
	{
		// The predicate is never true, so no rows come back; the result is read only for its
		// column names and type names.
		String strSQL = "select * from "+tableName+" where 1 > 2";
		DataTable dt = objDb.executeSql(strSQL);
		String ddl = "CREATE TABLE " + newTableName + "(";
		
		DataColumnCollection dcs = dt.getColumns();
		String geomColumn="";
		for (int j = 0; j < dcs.size(); j++) {
			DataColumn dc = dcs.get(j);
			String str_fname = dc.getColumnName();
			String str_ftype = dc.getDataTypeName();
			// The match is case-sensitive. If several columns match, each overwrites geomColumn,
			// so only the last one is registered.
			if(str_ftype.contains("geometry")){
				geomColumn = str_fname;
			}
			
			String strFd = "";
			// DECIMAL keeps the source precision and scale as read; CHAR types get only a length;
			// any other type name is written bare.
			if (str_ftype.toUpperCase().indexOf("DECIMAL") >= 0)
				strFd = str_fname + " " + str_ftype + "(" + dc.getPrecision() + "," + dc.getScale() + ")";
			 else if (str_ftype.toUpperCase().indexOf("NUMBER") >= 0){
				 // NUMBER precision above 38 becomes 37, and a negative scale becomes 0. For
				 // example, precision 40 and scale -127 give "NUMBER(37,0)". A precision of 0
				 // leaves the type bare, so "NUMBER" carries no width.
				 int precsion = dc.getPrecision();
				 if(precsion > 38){
					 precsion = 37;
				 }
				 
				int scale = dc.getScale();
				 if(scale < 0){
					 scale = 0;
				 }
				strFd = str_fname + " " + str_ftype + (precsion > 0 ? "(" +precsion + "," +scale+ ")" : "");
			}
			 else 	if (str_ftype.toUpperCase().indexOf("CHAR") >= 0)				
				strFd = str_fname + " " + str_ftype + "(" + dc.getPrecision()  + ")";
			else
				strFd = str_fname + " " + str_ftype ;
			
			ddl += strFd;					
			
			// A comma is added only between columns, so the list ends without a trailing one
			// before the closing parenthesis.
			if (j < dcs.size() - 1)
				ddl += ",";
		}
		ddl+=")";
		
		// The DDL and the geometry registration share one transaction. Any exception rolls it back
		// and is rethrown as EcityException with the table name and the message.
		objDb.beginTransaction();
		try {
			objDb.executeSqlNoQuery(ddl);
			if(geomColumn.length()>0){
				// SRID, geometry type and dimension are read from the source table but registered
				// under the new name, with the source geometry column name.
				int epsg = workspace.getGeometryMeta().getSrid(tableName);
				int type = workspace.getGeometryMeta().getGeometryType(tableName);
				GEOMETRY_COLUMNS gc = new GEOMETRY_COLUMNS();
				gc.coord_dimension = workspace.getGeometryMeta().getDim(tableName);
				gc.f_geometry_column=geomColumn;
				gc.f_table_name = newTableName;
				gc.srid = epsg;
				gc.type  = type;
				workspace.getGeometryMeta().insertAGeometryMeta(gc);
			}
			objDb.commitTransaction();
		} catch (Exception ex) {
			objDb.rollbackTransaction();
			throw new EcityException("create table " + newTableName + "fail:"+ex.getMessage());
		}
	}
	
	@Override
	protected void createATable(String tableName, List<AttField> attFields) throws EcityException 
	{
		// gid is always the first column and NOT NULL. Below it becomes the primary key, and the
		// attribute fields follow it in list order.
		String sql = "CREATE TABLE " + tableName + "(gid number(11) not null,";
		objDb.beginTransaction();
		try {
			for (int j = 0; j < attFields.size(); j++) {
				AttField attField = attFields.get(j);
				String fieldName = attField.getColname();
				// Each field type is normalized before it is written. For example, "int" becomes
				// number(13,0), "varchar" with precision 50 becomes varchar2(50), and "double"
				// becomes number(18,7).
				DB_TYPES dts = normalizeDbType(attField.getDataTypeName(),attField.getPrecision(),attField.getScale());
				String dbType = dts.name;
				int precision = dts.presicion;
				int scale = dts.scale;
				String strFd = "";
				if (dbType.toUpperCase().indexOf("DECIMAL") >= 0 || dbType.toUpperCase().indexOf("NUMBER") >= 0)
					strFd = fieldName + " " + dbType + "(" + precision + "," + scale + ")";
				else if (dbType.toUpperCase().indexOf("CHAR") >= 0)
					strFd = fieldName + " " + dbType + "(" + precision + ")";
				else
					strFd = fieldName + " " + dbType;
				// A CHAR default is quoted with inner quotes doubled, so it's becomes 'it''s'. Any
				// other default is pasted unquoted, so it must already be a valid SQL expression,
				// such as a number or sysdate.
				if (attField.getDefval().length() > 0) {
					if (dbType.toUpperCase().indexOf("CHAR") >= 0)
						strFd += " default('" + attField.getDefval().replace("'", "''") + "')";
					else
						strFd += " default(" + attField.getDefval() + ")";
				}
				sql += strFd;
				if (j < attFields.size() - 1)
					sql += ",";
			}
			sql += ")";
			objDb.executeSqlNoQuery(sql);
			// Constraint and sequence names come from the table name, so table PIPE gets
			// PK_PIPE_GID and SEQ_PIPE_GID. The sequence starts at 1, steps by 1 and caches 20
			// values.
			String sql1 = "alter table " + tableName + " add constraint PK_" + tableName + "_GID " + "primary key"
					+ " " + "(gid)";
			objDb.executeSqlNoQuery(sql1);
			String strSeq = "create sequence SEQ_"+ tableName +"_GID "
					+ "minvalue 1 maxvalue 999999999999 start with 1 increment by 1 cache 20";
			objDb.executeSqlNoQuery(strSeq);
			objDb.commitTransaction();
		} catch (Exception ex) {
			objDb.rollbackTransaction();
			throw new EcityException("create table " + tableName + "fail:"+ex.getMessage());
		}
	}

	/**
	 * Inserts one row into baseName_M_MT and returns the dno it assigned, which is one above the
	 * largest dno already in that table.
	 */
	@Override
	protected int insertANetFeatureClass(String baseName,DbMetaNetFeature feature)
			throws EcityException {
		
		// dname and dalias go in as quoted literals. A null value is concatenated as the text null
		// inside the quotes, not as SQL NULL; geo_type, bs_prop and cnn_num are written unquoted.
		String dname = feature.getDname();
		String dalias = feature.getDalias();
		// quotes inside the literals are doubled so the values cannot break the statement
		String values = "'"+(dname == null ? null : dname.replace("'", "''")) + "',"+feature.getGeo_type()+",'"
				+(dalias == null ? null : dalias.replace("'", "''"))+"'," +
				feature.getBs_prop()+","+feature.getCnn_num();
		//生成dno
		String strSql = "select max(dno) dno from " + baseName + "_M_MT";
		DataTable dt = objDb.executeSql(strSql);
		int dno = dt.getRows().get(0).getInt("dno");
		dno++;
		// The new dno is prepended so that it lines up with the first name in the insert's column
		// list.
		values = dno + "," +values;
		strSql = "insert into " + baseName + "_M_MT (dno, dname,geo_type,dalias,bs_prop,cnn_num) values (" + values
				+ ")";
		// The insert runs through workspace.getDb(), and no transaction is opened here.
		workspace.getDb().executeSqlNoQuery(strSql);
		return dno;
		
	}

	/**
	 * Creates m_dbmeta only when the probe fails. There is no transaction; a creation failure is
	 * printed and then thrown as EcityException.
	 */
	@Override
	protected void createMDbMetaTable() throws EcityException
	{
		String tableName = "m_dbmeta";
		String sql = "select count(*) from " + tableName + " where 1>2";
		try {
			objDb.executeSql(sql);
		} catch (Exception ex) {
			try {
				String ddl = "CREATE TABLE " + tableName + "(";
				ddl += "LAYERNAME varchar2(60) NOT NULL,";
				ddl += "DESCRIBE varchar2(60) NULL,";
				ddl += "CODE varchar2(60) NULL,";
				ddl += "TYPE number(2) NULL,";
				ddl += "REMARK varchar2(200) NULL,";
				ddl += "DB_MODE number(2) NULL,";
				ddl += "GLNET varchar2(60) NULL,";
				ddl += "ALTRULE varchar2(1024) NULL,";
				ddl += "XH number(3) NULL";
				ddl += ")";
				objDb.executeSqlNoQuery(ddl);
			} catch (Exception ex2) {
				System.out.println("create table " + tableName + "fail:" + ex2.getMessage());
				throw new EcityException("create table " + tableName + "fail:" + ex2.getMessage());
			}
		}
	}
	
	/**
	 * Creates baseName_M_MT and baseName_M_MT_FLD, then runs the log, pipe-del and pipe-old
	 * checks. All of this happens only when the _M_MT probe fails, so if _M_MT exists those three
	 * checks are skipped here. The pipe-old check reads the node and line feature classes of
	 * baseName, so they must exist when this path runs.
	 */
	@Override
	protected void createMetaTable(String baseName) throws EcityException 
	{
		String tableName = baseName +"_M_MT";
		String sql = "select count(*) from " + tableName + " where 1>2";
		try {
			objDb.executeSql(sql);			
		} catch (Exception ex) {			
			try {				
				
				String ddl = "CREATE TABLE " + tableName + "(";
				ddl += "dno number(9) NOT NULL,";
				ddl += "major number(2) NULL,";
				ddl += "minor number(2) NULL,";
				ddl += "dname varchar2(128) NULL,";
				ddl += "dalias varchar2(128) NULL,";

				ddl += "geo_type number(2) NULL,";
				ddl += "shape_type number(2) NULL,";
				ddl += "cnn_num number(2) NULL,";
				ddl += "flag number(2) NULL,";

				ddl += "clsid number(5) NULL,";
				ddl += "clsname varchar2(128) NULL,";

				ddl += "bs_prop number(3) NULL,";
				ddl += "ext_prop blob NULL";
				ddl += ")";
				objDb.executeSqlNoQuery(ddl);				
				
				// tableName is reassigned here, so any failure from this point on, including one
				// inside the three checks, is reported under the _M_MT_FLD name.
				tableName = baseName + "_M_MT_FLD";
				ddl = "CREATE TABLE " + tableName + "(";
				ddl += "dno number(2) NULL,";
				ddl += "dname varchar2(128) NULL,";
				ddl += "name varchar2(64) NULL,";
				ddl += "alias varchar2(128) NULL,";
				ddl += "disptype number(2) NULL,";
				ddl += "defval varchar2(64) NULL,";
				ddl += "fldval varchar2(256) NULL,";
				ddl += "prop varchar2(64) NULL,";
				ddl += "visible number(2) NULL,";
				ddl += "editable number(2) NULL,";
				ddl += "nullable number(2) NULL,";
				ddl += "findex number(2) NULL";
				ddl += ")";
				objDb.executeSqlNoQuery(ddl);
				
				checkAndCreateLogTable(baseName);
				
				checkAndCreatePipeDelTable(baseName);
				
				checkAndCreatePipeOldTable(baseName);
				
			} catch (Exception ex2) {
				System.out.println("create table " + tableName + "fail:" + ex2.getMessage());
				throw new EcityException("create table " + tableName + "fail:" + ex2.getMessage());
			}
		}
	}

	/**
	 * If Feature_Attach exists, adds its creator column when that column is missing. Otherwise
	 * creates Feature_Attach with a gid key and sequence, plus Feature_AttachREL, in one
	 * transaction. Creation failures are rolled back and printed, not thrown.
	 */
	@Override
	protected void  checkAndCreateAttachTable() throws EcityException
	{
		String tableName = "Feature_Attach";
		String sql = "select count(*) from " + tableName + " where 1>2";
		try {
			objDb.executeSql(sql);
			sql = "select creator from " + tableName + " where 1>2";
			try{
				objDb.executeSql(sql);
			}catch(Exception ex){
				// Passed as "varchar", 64, scale 0, nullable and with no default; createAField
				// normalizes this to varchar2 with precision 64.
				createAField(tableName,"creator", "varchar", 64, 0, true, "");
			}
			
		} catch (Exception ex) {
			objDb.beginTransaction();

			try {
				String ddl = "CREATE TABLE " + tableName + "(";
				ddl += "gid number(12) NOT NULL,";
				ddl += "datasize number(12) NULL,";
				ddl += "name varchar2(512) NULL,";
				ddl += "data blob NULL,";

				ddl += "content_type varchar2(64) NULL,";
				ddl += "type varchar2(64) NULL,";
				ddl += "remark varchar2(256) NULL,";

				// adddate takes the database time at insert when no value is given.
				ddl += "adddate date default(sysdate),";				
				ddl += "dbtype number(2) NULL,";
				ddl += "filename varchar2(512) NULL,";
				ddl += "creator varchar2(64) NULL";
				ddl += ")";
				objDb.executeSqlNoQuery(ddl);
				String sql1 = "alter table " + tableName + " add constraint PK_" + tableName + "_GID " + "primary key"
						+ " " + "(gid)";
				objDb.executeSqlNoQuery(sql1);
				
				String strSeq = "create sequence SEQ_"+ tableName +"_GID "
						+ "minvalue 1 maxvalue 999999999999 start with 1 increment by 1 cache 20";
				objDb.executeSqlNoQuery(strSeq);
				
				// Feature_AttachREL is created only together with a new Feature_Attach. When
				// Feature_Attach already exists, this table is not checked.
				tableName = "Feature_AttachREL";
				ddl = "CREATE TABLE " + tableName + "(";
				ddl += "guid varchar2(128) NOT NULL,";
				ddl += "attachmentid number(12) NULL";
				ddl += ")";
				objDb.executeSqlNoQuery(ddl);
				
				objDb.commitTransaction();
			} catch (Exception ex2) {
				objDb.rollbackTransaction();
				System.out.println("create table " + tableName + "fail:" + ex2.getMessage());
			}
		}
		
	}
	
	/**
	 * Creates MT_FIELD_LSH with its primary key and sequence in one transaction when the probe
	 * fails. Errors are rolled back and printed, not thrown.
	 */
	@Override
	protected void  checkAndCreateLshTable() throws EcityException
	{
		String tableName = "MT_FIELD_LSH";
		String sql = "select count(*) from " + tableName + " where 1>2";
		try {
			objDb.executeSql(sql);
		} catch (Exception ex) {
			objDb.beginTransaction();

			try {
				String ddl = "CREATE TABLE " + tableName + "(";
				ddl += "gid number(9) NOT NULL,";
				ddl += "lshkey varchar2(64) NULL,";
				ddl += "lsh number(8) NULL";
				ddl += ")";
				objDb.executeSqlNoQuery(ddl);
				String sql1 = "alter table " + tableName + " add constraint PK_" + tableName + "_GID " + "primary key"
						+ " " + "(gid)";
				objDb.executeSqlNoQuery(sql1);
				
				String strSeq = "create sequence SEQ_"+ tableName +"_GID "
						+ "minvalue 1 maxvalue 999999999999 start with 1 increment by 1 cache 20";
				objDb.executeSqlNoQuery(strSeq);
				
				objDb.commitTransaction();
			} catch (Exception ex2) {
				objDb.rollbackTransaction();
				System.out.println("create table " + tableName + "fail:" + ex2.getMessage());
			}
		}
	}
	
	/**
	 * Creates the TASK feature class and the TASKFLOW and TASKSCRUTINY tables in one transaction
	 * when the TASK probe fails. Errors are rolled back and printed.
	 */
	@Override
	protected void  checkAndCreateTaskTable() throws EcityException
	{
		// The TASK SRID is taken from the first geometryMeta entry, so nothing is created while
		// that list is empty.
		if(geometryMeta.size()<=0){
			return;
		}
		String tableName = "TASK";
		String sql = "select count(*) from " + tableName + " where 1>2";
		try {
			objDb.executeSql(sql);
		} catch (Exception ex) {
			objDb.beginTransaction();

			try {
				
				GEOMETRY_COLUMNS gc = new GEOMETRY_COLUMNS();
				List<DbMetaField> fields = new ArrayList<DbMetaField>(); 
				gc.coord_dimension = 2;
				gc.f_geometry_column="geom";
				gc.f_table_name = tableName;
				gc.srid = geometryMeta.get(0).srid;
				// TASK is registered with geometry type code 6, dimension 2, and a geometry column
				// named geom.
				gc.type  = 6;
				// Each row holds name, type, precision, scale and default, in that order. The
				// numbers are parsed with Integer.valueOf, and an empty default string is passed
				// on unchanged.
				String[][] taskfields ={
					{"name","varchar2","50","0",""},
					{"type","number","2","0",""},
					{"classify","number","2","0",""},
					{"starttime","date","0","0","sysdate"},
					{"endtime","date","0","0","sysdate"},
					{"state","number","2","0",""},
					{"sqlurl","varchar2","200","0",""},
					{"des","varchar2","512","0",""},
					{"assignid","number","9","0",""},
					{"creator","number","9","0",""},
					{"createtime","date","0","0","sysdate"},
					{"xmin","number","15","6",""},
					{"xmax","number","15","6",""},
					{"ymin","number","15","6",""},
					{"ymax","number","15","6",""},
				};
				for(String[] tif : taskfields){
					DbMetaField field;
					field = new DbMetaField();
					field.setName(tif[0]);
					field.setDataTypeName(tif[1]);
					field.setPrecision(Integer.valueOf(tif[2]));
					field.setScale(Integer.valueOf(tif[3]));
					field.setDefval(tif[4]);
					fields.add(field);
				}				
				// TASK is built by createFeatureClass from gc and these fields, not by DDL written
				// in this method.
				workspace.getGeometryMeta().createFeatureClass(gc, fields);
				
				tableName = "TASKFLOW";
				String ddl = "CREATE TABLE " + tableName + "(";
				ddl += "gid number(9) NOT NULL,";
				ddl += "taskid number(9) NULL,";
				ddl += "state number(2) NULL,";
				ddl += "des varchar2(500) NULL,";
				ddl += "assignid number(9) NULL,";
				ddl += "userid number(9) NULL,";
				ddl += "createtime date default(sysdate)";
				ddl += ")";
				objDb.executeSqlNoQuery(ddl);
				String sql1 = "alter table " + tableName + " add constraint PK_" + tableName + "_GID " + "primary key"
						+ " " + "(gid)";
				objDb.executeSqlNoQuery(sql1);
				// A failure to create the sequence is swallowed, so an existing sequence does not
				// roll back the tables created before it.
				try {
					String strSeq = "create sequence SEQ_" + tableName + "_GID "
							+ "minvalue 1 maxvalue 999999999999 start with 1 increment by 1 cache 20";
					objDb.executeSqlNoQuery(strSeq);
				} catch (Exception e2) {
				}
				
				tableName = "TASKSCRUTINY";
				ddl = "CREATE TABLE " + tableName + "(";
				ddl += "gid number(9) NOT NULL,";
				ddl += "taskid number(9) NULL,";
				ddl += "flowid number(9) NULL,";
				ddl += "netname varchar2(200) NULL,";
				ddl += "dno number(9) NULL,";
				ddl += "objectid number(9) NULL,";
				ddl += "des varchar2(1000) NULL,";
				ddl += "createtime date NULL,";
				ddl += "modtime date default(sysdate),";
				ddl += "type varchar2(50) NULL";
				ddl += ")";
				objDb.executeSqlNoQuery(ddl);
				sql1 = "alter table " + tableName + " add constraint PK_" + tableName + "_GID " + "primary key"
						+ " " + "(gid)";
				objDb.executeSqlNoQuery(sql1);
				try {
					String strSeq = "create sequence SEQ_" + tableName + "_GID "
							+ "minvalue 1 maxvalue 999999999999 start with 1 increment by 1 cache 20";
					objDb.executeSqlNoQuery(strSeq);
				} catch (Exception e2) {
				}

			
				objDb.commitTransaction();
			} catch (Exception ex2) {
				objDb.rollbackTransaction();
				System.out.println("create table " + tableName + "fail: cause:"+ex2.getCause()+" message:"+ ex2.getMessage());
			}
		}
	}
	
	/**
	 * Creates the old-copy tables for node, line and net under baseName. Each step is probed and
	 * created on its own, and failures are printed, not thrown. Node and line are copied as
	 * feature classes with the live fields; net is copied with createTableByTable.
	 */
	@Override
	protected void  checkAndCreatePipeOldTable(String baseName) throws EcityException
	{
		String node = getNetXXXTabName(baseName,strNod);
		String nodOld = getNetXXXTabName(baseName,strNodOld);
		
		String lin = getNetXXXTabName(baseName,strLin);
		String linOld = getNetXXXTabName(baseName,strLinOld);
		
		String net = getNetXXXTabName(baseName,strNet);
		String netOld = getNetXXXTabName(baseName,strNetOld);
				
		
		String tableName = nodOld;
		String sql = "select count(*) from " + tableName + " where 1>2";
		GEOMETRY_COLUMNS gc = new GEOMETRY_COLUMNS();
		// The node fields and SRID are read before any probe, so the node feature class is looked
		// up even when all three old tables already exist.
		List<DbMetaField> fields = workspace.getFeatureClass(node).getFields(); 
		
		gc.coord_dimension = 2;
		gc.f_geometry_column="geom";
		gc.f_table_name = tableName;
		gc.srid = workspace.getFeatureClass(node).getSrid();
		// gc is reused for the line copy, which changes only the table name and the type (1 to 3).
		// The dimension, the geom column name and the node SRID carry over.
		gc.type  = 1;
		
		try {
			objDb.executeSql(sql);
		} catch (Exception ex) {
			
			try {	
				workspace.getGeometryMeta().createFeatureClass(gc, fields);
				
			} catch (Exception ex2) {
				System.out.println("创建表"+tableName+" 失败:"+ ex2.getMessage());
			}
		}
		
		tableName = linOld;
		sql = "select count(*) from " + tableName + " where 1>2";
		try {
			objDb.executeSql(sql);
		} catch (Exception ex) {
			
			try {
				gc.f_table_name = tableName;
				gc.type  = 3;
				fields = workspace.getFeatureClass(lin).getFields(); 
				workspace.getGeometryMeta().createFeatureClass(gc, fields);
			} catch (Exception ex2) {
				System.out.println("创建表"+tableName+" 失败:"+ ex2.getMessage());
			}
		}
		
		tableName = netOld;
		sql = "select count(*) from " + tableName + " where 1>2";
		try {
			objDb.executeSql(sql);
		} catch (Exception ex) {
			
			try {				
				// The net copy takes the columns of the live net table through an empty-result
				// query, with no separate field list.
				createTableByTable(tableName,net);
				
			} catch (Exception ex2) {
				System.out.println("创建表"+tableName+" 失败:"+ ex2.getMessage());
			}
		}
	}
	
	/**
	 * Creates baseName_log with a gid key and sequence in one transaction when the probe fails.
	 * opertime defaults to sysdate, and errors are rolled back and printed.
	 */
	@Override
	protected void  checkAndCreateLogTable(String baseName) throws EcityException
	{
		String tableName = baseName +"_log";
		String sql = "select count(*) from " + tableName + " where 1>2";
		try {
			objDb.executeSql(sql);			
		} catch (Exception ex) {			
			objDb.beginTransaction();
			try {				
				
				String ddl = "CREATE TABLE " + tableName + "(";
				ddl += "gid number(9) NOT NULL,";
				ddl += "opertype number(2),";
				ddl += "operdesc varchar2(64),";
				ddl += "operuser varchar2(64),";
				ddl += "dno number(9),";
				ddl += "dgid number(9),";
				ddl += "opertime date DEFAULT (sysdate),";
				ddl += "querytime varchar2(64)";
				ddl += ")";
				objDb.executeSqlNoQuery(ddl);
				
				String sql1 = "alter table " + tableName + " add constraint PK_" + tableName + "_GID " + "primary key"
						+ " " + "(gid)";
				objDb.executeSqlNoQuery(sql1);
				
				String strSeq = "create sequence SEQ_"+ tableName +"_GID "
						+ "minvalue 1 maxvalue 999999999999 start with 1 increment by 1 cache 20";
				objDb.executeSqlNoQuery(strSeq);
				
				objDb.commitTransaction();
				
			} catch (Exception ex2) {
				objDb.rollbackTransaction();
				System.out.println("create table " + tableName + "fail:" + ex2.getMessage());
			}
		}
	}

	/**
	 * Adds one column with a normalized type, an explicit NULL or NOT NULL, and an optional
	 * default. Unlike the create methods, it does no table probe and opens no transaction here.
	 */
	@Override
	protected void createAField(String baseName, String fName, String fType, int fPrec, int fScale, boolean isNull, String strDefval) throws EcityException
	{
		String field_name = fName;   		
		DB_TYPES dts = normalizeDbType(fType,fPrec,fScale);
		String field_type = dts.name;   
		int precision = dts.presicion;
		int scale = dts.scale;
		
		String sql = "alter table "+baseName+" add "+ field_name + " " + field_type ;      		
		// The normalized name must be known to objDb, or EcityException names the missing type.
		// The length part is appended only when the looked-up type has a positive presicion.
		DB_TYPES columnDbType = objDb.getDbTypeByTypeName(field_type);
		if (columnDbType == null) {
			String msg = String.format("DbType of %s is not exist!",field_type);
			throw new EcityException(msg);
		}
		 
		//添加字段长度
		if (columnDbType.presicion > 0) {

			// A missing precision falls back to the looked-up type's own width, and the scale is
			// written only when it is above 0. For example, number with precision 0 and scale 0
			// gives number(12) after normalizeDbType.
			if(precision <= 0)precision = columnDbType.presicion;
			
			sql += "(" + precision;

			if (scale > 0) {
				sql += "," + scale;
			}
			sql += ")";
		}
		
		if(isNull)
		{
			sql +=" NULL ";	
		}
		else{
			sql +=" NOT NULL ";	
		}	      		
				
		workspace.getDb().executeSqlNoQuery(sql);
		
		// The default is set by a separate alter statement after the column exists.
		if(strDefval!=null&&!strDefval.isEmpty()){
			alterFieldDefault(baseName,fName,field_type, strDefval);
		}
	}
	
	/**
	 * Changes a column with the same length and nullability rules as createAField. fType is used
	 * exactly as passed, without normalizeDbType, so it must already be a name objDb knows.
	 */
	@Override
	protected void alterDbField(String baseName, String fName, String fType, int fPrec, int fScale, boolean isNull,
			String strDefval) throws EcityException 
	{
		String field_name = fName;   		
		String field_type = fType;   
		int precision = fPrec;
		int scale = fScale;
		
		String sql = "alter table "+baseName+" modify column "+ field_name + " " + field_type ;      		
		DB_TYPES columnDbType = objDb.getDbTypeByTypeName(field_type);
		if (columnDbType == null) {
			throw new EcityException("type is not exist!");
		}
		 
		//添加字段长度
		if (columnDbType.presicion > 0) {

			if(precision <= 0)precision = columnDbType.presicion;
			
			sql += "(" + precision;

			if (scale > 0) {
				sql += "," + scale;
			}
			sql += ")";
		}
		
		if(isNull)
		{
			sql +=" NULL ";	
		}
		else{
			sql +=" NOT NULL ";	
		}	      		
				
		workspace.getDb().executeSqlNoQuery(sql);
		
		if(strDefval!=null&&!strDefval.isEmpty()){
			alterFieldDefault(baseName,fName,field_type, strDefval);
		}
		
	}
	
	/**
	 * Sets a column default in one alter statement and does nothing for a null or empty defVal.
	 * CHAR types are quoted with inner quotes doubled; other types use defVal as raw SQL. Any
	 * failure is wrapped in EcityException.
	 */
	@Override
	protected void alterFieldDefault(String tableName,String columnName, String type, String defVal) throws EcityException 
	{
		try {
			if(defVal!=null&&!defVal.isEmpty()){
				String strDef = (type != null && type.toUpperCase().indexOf("CHAR") >= 0) ? "'" + defVal.replace("'", "''") + "'" : defVal;
				String strSQL = "alter table " + tableName + " modify " + columnName + " default (" + strDef + ")";
				objDb.executeSqlNoQuery(strSQL);
			}
			
		} catch (Exception ex) {
			throw new EcityException(ex);
		}
	}

	/**
	 * Drops one column directly; errors propagate from executeSqlNoQuery, and no transaction is
	 * opened.
	 */
	@Override
	protected void deleteField(String tableName, String columnName) throws EcityException 
	{
		String strSQL = "alter table "+tableName+" drop ("+columnName+")";
		objDb.executeSqlNoQuery(strSQL);		
	}
	
	/**
	 * Probes MT_Att_Field and MT_Att_Field_Val independently, creating each one that is missing.
	 * There is no transaction; creation errors are printed and swallowed, so the method never
	 * throws.
	 */
	@Override
	protected  void checkAndCreateAttMeta()
	{
		String tableName = "MT_Att_Field";
		String sql = "select count(*) from " + tableName + " where 1>2";
		try {
			objDb.executeSql(sql);			
		} catch (Exception ex) {
			try {
				String ddl = "CREATE TABLE " + tableName + "(";
				ddl += "tablename varchar2(64) NOT NULL,";
				ddl += "name varchar2(64) NOT NULL,";
				ddl += "alias varchar2(64),";
				ddl += "visible number(2) DEFAULT (1),";
				ddl += "editable number(2),";
				ddl += "nullable number(2),";
				ddl += "findex number(2),";
				ddl += "disptype number(2) DEFAULT (1),";
				ddl += "defval varchar2(64),";
				ddl += "insertrule varchar2(256),";
				ddl += "updaterule varchar2(256)";
				ddl += ")";
				objDb.executeSqlNoQuery(ddl);
			} catch (Exception e) {
				System.out.println("create table "+tableName+"fail:"+e.getMessage());
			}			
		}
		String tableName1 = "MT_Att_Field_Val";
		sql = "select count(*) from " + tableName1 + " where 1>2";
		try {
			objDb.executeSql(sql);			
		} catch (Exception ex) {
			try {
				String ddl = "CREATE TABLE " + tableName1 + "(";
				ddl += "tablename varchar2(64) NOT NULL,";
				ddl += "name varchar2(64) NOT NULL,";
				ddl += "dbval varchar2(64),";
				ddl += "dispval varchar2(64)";
				ddl += ")";
				objDb.executeSqlNoQuery(ddl);
			} catch (Exception e) {
				System.out.println("create table "+tableName1+"fail:"+e.getMessage());
			}			
		}
	}
	
	/**
	 * Maps a free-form type name to an Oracle type, precision and scale. Branches are tested in
	 * order, and the first substring match wins. A name that matches no branch is returned
	 * lowercased with its precision and scale unchanged.
	 */
	private static DB_TYPES normalizeDbType(String dbType,int precision,int scale)
	{
		String strType = dbType;
		int pre = precision;
		int s = scale;
		
		strType = strType.toLowerCase();
		// The character branch is tested first, so any name containing char never reaches the int
		// test. A precision above 4000 switches the type to clob with precision and scale 0; for
		// example, varchar of 5000 gives clob(0,0), while varchar of 100 gives varchar2(100).
		if(strType.contains("varchar") || strType.contains("char") || strType.contains("text"))		
		{
			strType = "varchar2";			
			if(precision>4000){
				strType = "clob";			
				pre = s=0;
			}
		}
		else if(strType.contains("int")||strType.contains("smallint")||strType.contains("bigint"))
		{
			strType = "number";				
			pre = dbType.toLowerCase().contains("bigint") ? String.valueOf(Long.MAX_VALUE).length() : 13;
			s = 0;
		}
		
		else if(strType.contains("float") || strType.contains("double"))
		{
			strType = "number";		
			pre = 18;
			s = 7;
		}		
		
		else if (strType.contains("decimal") ) 
		{
			strType = "number";
			pre = 18;
			s = 7;
		}
		else if(strType.toLowerCase().contains("date")||strType.toLowerCase().contains("timestamp"))
		{
			strType = "date";
			s = pre = 0;
		}
		else if(strType.toLowerCase().contains("image"))
		{
			// image becomes blob, but the incoming precision and scale pass through unchanged.
			strType = "blob";		
		}	
		
		// A number type with no width left gets 12. For example, "number" with precision 0 returns
		// number(12,0).
		if(strType.equalsIgnoreCase("number") && pre <= 0){
			pre = 12;//默认number类型的宽度为12位
		}
		return new DB_TYPES(strType,pre,s);
	}
}
