/*
 * Supplies the database-specific SQL that the inherited MetaManager workflow calls. It covers the
 * fixed system-field lists for network node, line and network tables, table creation by copying
 * another table's columns or from attribute field definitions, and registration of a network
 * feature class under the next free dno. It also has check-then-create routines for the metadata,
 * attachment, serial-number, task, log and attribute-rule tables. Existence is probed with a
 * "where 1>2" select that returns no rows, and any exception from it is read as "table absent".
 * The DDL uses Transact-SQL syntax such as IDENTITY columns, the image type, getdate() and
 * sysobjects/syscolumns, and runs through the inherited objDb and workspace fields.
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

/**
 * Holds no state of its own; every override works through the objDb and workspace members
 * inherited from MetaManager, which the constructor fills through super.
 */
public class SqlMetaManager extends MetaManager {
    public SqlMetaManager(IWorkspace ws, IECityDb db) {
        super(ws, db);
    }


    /**
     * Builds a new list on each call with six fields in this order: dno, crttime, modtime,
     * crtuser, moduser, guid. For the varchar fields the precision holds the length (32, 32 and
     * 64); the int and datetime fields get none.
     */
    @Override
    protected List<DbMetaField> getNetNodSysFields() throws EcityException {
        List<DbMetaField> listF = new ArrayList<>();

        DbMetaField fld = new DbMetaField();
        fld.setName("dno");
        fld.setDataTypeName("int");
        listF.add(fld);

        fld = new DbMetaField();
        fld.setName("crttime");
        fld.setDataTypeName("datetime");
        listF.add(fld);

        fld = new DbMetaField();
        fld.setName("modtime");
        fld.setDataTypeName("datetime");
        listF.add(fld);

        fld = new DbMetaField();
        fld.setName("crtuser");
        fld.setDataTypeName("varchar");
        fld.setPrecision(32);
        listF.add(fld);

        fld = new DbMetaField();
        fld.setName("moduser");
        fld.setDataTypeName("varchar");
        fld.setPrecision(32);
        listF.add(fld);

        fld = new DbMetaField();
        fld.setName("guid");
        fld.setDataTypeName("varchar");
        fld.setPrecision(64);
        listF.add(fld);

        return listF;
    }

    /**
     * Same fields as the node list, with stnod, ednod and pipeid inserted as ints right after dno,
     * giving nine fields in all.
     */
    @Override
    protected List<DbMetaField> getNetLinSysFields() throws EcityException {
        List<DbMetaField> listF = new ArrayList<>();

        DbMetaField fld = new DbMetaField();
        fld.setName("dno");
        fld.setDataTypeName("int");
        listF.add(fld);

        fld = new DbMetaField();
        fld.setName("stnod");
        fld.setDataTypeName("int");
        listF.add(fld);

        fld = new DbMetaField();
        fld.setName("ednod");
        fld.setDataTypeName("int");
        listF.add(fld);

        fld = new DbMetaField();
        fld.setName("pipeid");
        fld.setDataTypeName("int");
        listF.add(fld);

        fld = new DbMetaField();
        fld.setName("crttime");
        fld.setDataTypeName("datetime");
        listF.add(fld);

        fld = new DbMetaField();
        fld.setName("modtime");
        fld.setDataTypeName("datetime");
        listF.add(fld);

        fld = new DbMetaField();
        fld.setName("crtuser");
        fld.setDataTypeName("varchar");
        fld.setPrecision(32);
        listF.add(fld);

        fld = new DbMetaField();
        fld.setName("moduser");
        fld.setDataTypeName("varchar");
        fld.setPrecision(32);
        listF.add(fld);

        fld = new DbMetaField();
        fld.setName("guid");
        fld.setDataTypeName("varchar");
        fld.setPrecision(64);
        listF.add(fld);

        return listF;
    }

    /**
     * The network-level list is the node list without dno: five audit fields ending with guid.
     */
    @Override
    protected List<DbMetaField> getNetNetSysFields() throws EcityException {
        List<DbMetaField> listF = new ArrayList<>();

        DbMetaField fld = new DbMetaField();
        fld.setName("crttime");
        fld.setDataTypeName("datetime");
        listF.add(fld);

        fld = new DbMetaField();
        fld.setName("modtime");
        fld.setDataTypeName("datetime");
        listF.add(fld);

        fld = new DbMetaField();
        fld.setName("crtuser");
        fld.setDataTypeName("varchar");
        fld.setPrecision(32);
        listF.add(fld);

        fld = new DbMetaField();
        fld.setName("moduser");
        fld.setDataTypeName("varchar");
        fld.setPrecision(32);
        listF.add(fld);


        fld = new DbMetaField();
        fld.setName("guid");
        fld.setDataTypeName("varchar");
        fld.setPrecision(64);
        listF.add(fld);

        return listF;
    }

    /**
     * The select matches no rows, so only the column schema of atttab comes back, and each
     * column's name and type are replayed into a CREATE TABLE for newtab. Only name, type and size
     * are carried over; this DDL adds no identity, nullability or default clause.
     */
    @Override
    protected void createTableByTable(String newtab, String atttab) throws EcityException {
        String sql = "select * from " + atttab + " where 1 > 2";
        DataTable tb = objDb.executeSql(sql);

        sql = "CREATE TABLE " + newtab + "(";
        DataColumnCollection cols = tb.getColumns();
        // Holds the name of a geometry column if one is found; with several geometry columns the
        // last one wins, and an empty value means no geometry metadata row is written.
        String strGeoFld ="";
        for (int i = 0; i < cols.size(); i++) {
            DataColumn col = cols.get(i);

            String colName = col.getColumnName();
            String colType = col.getDataTypeName();
            if (colType.equalsIgnoreCase("geometry"))
            {
                strGeoFld = colName;
            }
            String fieldDdl;
            // The numeric test runs before the CHAR test, so these types get "(precision,scale)".
            // For example, price DECIMAL with precision 10 and scale 2 becomes "price
            // DECIMAL(10,2)", and name VARCHAR of 50 becomes "name VARCHAR(50)" through the next
            // branch, which also catches nvarchar, char and nchar.
            if (colType.toUpperCase().indexOf("DECIMAL") >= 0 ||
                    colType.toUpperCase().indexOf("NUMBER") >= 0 ||
                    colType.toUpperCase().indexOf("NUMERIC") >= 0) {
                fieldDdl = colName + " " + colType + "(" + col.getPrecision() + "," + col.getScale() + ")";
            } else if (colType.toUpperCase().indexOf("CHAR") >= 0) {
                fieldDdl = colName + " " + colType + "(" + col.getPrecision() + ")";
            } else {
                fieldDdl = colName + " " + colType;
            }

            sql += fieldDdl;
            // Commas go only between columns, so the last column is followed directly by the
            // closing parenthesis.
            if (i < cols.size() - 1)
                sql += ",";
        }
        sql += ")";

        // The CREATE TABLE and the geometry metadata insert run inside one objDb transaction and
        // commit together at the end.
        objDb.beginTransaction();
        try {
            objDb.executeSqlNoQuery(sql);


            if (strGeoFld.length() > 0) {
                // SRID, geometry type and coordinate dimension are read from the source table's
                // geometry metadata and registered under the new table name with the detected
                // column.
                int srid = workspace.getGeometryMeta().getSrid(atttab);
                int type = workspace.getGeometryMeta().getGeometryType(atttab);

                GEOMETRY_COLUMNS geoCol = new GEOMETRY_COLUMNS();
                geoCol.coord_dimension = workspace.getGeometryMeta().getDim(atttab);
                geoCol.f_table_name = newtab;
                geoCol.srid = srid;
                geoCol.type = type;
                geoCol.f_geometry_column = strGeoFld;

                workspace.getGeometryMeta().insertAGeometryMeta(geoCol);
            }
            objDb.commitTransaction();
        }
        catch(Exception ex)
        {
            // Any failure, including one from the metadata lookup, rolls back and is rethrown with
            // the table name and only the message of the original exception.
            objDb.rollbackTransaction();
            throw new EcityException("创建表" + newtab + "失败:" + ex.getMessage());
        }
    }

    /**
     * Builds the table from attribute field definitions with an identity column gid always first.
     * attfList must hold at least one field, because the gid clause already ends in a comma.
     */
    @Override
    protected void createATable(String tableName, List<AttField> attfList) throws EcityException {
        String ddl = "CREATE TABLE " + tableName + "(";
        ddl += "gid int IDENTITY(1,1) NOT NULL,";

        objDb.beginTransaction();
        try {
            for (int i = 0; i < attfList.size(); i++) {
                AttField attf = attfList.get(i);

                String colname = attf.getColname();

                String colType = attf.getDataTypeName();
                String fieldDdl;
                // Unlike createTableByTable, NUMERIC is not matched here, so such a type falls
                // through to the bare-type branch and gets no precision or scale.
                if (colType.toUpperCase().indexOf("DECIMAL") >= 0 ||
                        colType.toUpperCase().indexOf("NUMBER") >= 0) {
                    fieldDdl = colname + " " + colType + "(" + attf.getPrecision() + "," + attf.getScale() + ")";
                } else if (colType.toUpperCase().indexOf("CHAR") >= 0) {
                    fieldDdl = colname + " " + colType + "(" + attf.getPrecision() + ")";
                } else {
                    fieldDdl = colname + " " + colType;
                }

                // getDefval() must not be null, since its length is read. A default is quoted only
                // for CHAR-like types: code varchar(20) with default A becomes "code varchar(20)
                // default('A')", while status int with default 0 becomes "status int default(0)".
                if (attf.getDefval().length() > 0) {
                    if (colType.toUpperCase().indexOf("CHAR") >= 0) {
                        fieldDdl += " default('" + attf.getDefval() + "')";
                    } else {
                        fieldDdl += " default(" + attf.getDefval() + ")";
                    }
                }

                ddl += fieldDdl;
                if (i < attfList.size() - 1)
                    ddl += ",";
            }

            ddl += ")";

            // The whole statement is sent once, after every field has been appended; a failure
            // rolls back the transaction and is rethrown with the table name.
            objDb.executeSqlNoQuery(ddl);

            objDb.commitTransaction();
        }
        catch(Exception ex)
        {
            objDb.rollbackTransaction();
            throw new EcityException("创建表" + tableName + "失败:" + ex.getMessage());
        }
    }

    /**
     * Registers a feature class row in mt + "_M_MT" and returns its new dno. The text fields dname
     * and dalias are quote-escaped and wrapped in quotes, while geo_type, bs_prop and cnn_num are
     * written as raw numbers.
     */
    @Override
    protected int insertANetFeatureClass(String mt, DbMetaNetFeature fcls) throws EcityException{
        String dname = fcls.getDname();
        String dalias = fcls.getDalias();
        String strValue = "'" + escapeLiteral(dname) + "'"+"," +fcls.getGeo_type() + ",'" + escapeLiteral(dalias) +"'," +fcls.getBs_prop()+","+fcls.getCnn_num();

        // The new dno is the current maximum plus one; if the largest dno is 5, this row gets 6.
        // The read and the insert are two separate statements.
        String sql = "select max(dno) dno from " + mt + "_M_MT";
        DataTable tb = objDb.executeSql(sql);
        int dno = tb.getRows().get(0).getInt("dno")+1;

        strValue = dno+","+strValue;
        // The column order here must match strValue: dno, dname, geo_type, dalias, bs_prop,
        // cnn_num. The insert goes through workspace.getDb() rather than objDb.
        sql = "insert into " + mt + "_M_MT (dno, dname,geo_type,dalias,bs_prop,cnn_num) values (" + strValue + ")";
        workspace.getDb().executeSqlNoQuery(sql);

        return dno;
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, so it's becomes
     * it''s. A null comes back as null, and string concatenation then writes it as the text null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 创建元数据表
     * @throws EcityException
     */
    @Override
    protected void createMDbMetaTable() throws EcityException {
        // Any exception from the probe is taken to mean m_dbmeta is missing. A failure of the
        // CREATE TABLE itself is not caught here and propagates to the caller.
        String strTabName = "m_dbmeta";

        String sql = "select count(*) from " + strTabName + " where 1>2";
        try {
            objDb.executeSql(sql);
        } catch (Exception ex) {
            sql = "CREATE TABLE " + strTabName + "(";
            sql += "LAYERNAME varchar(60) NOT NULL,";
            sql += "DESCRIBE varchar(60) NULL,";
            sql += "CODE varchar(60) NULL,";
            sql += "TYPE int NULL,";
            sql += "REMARK varchar(200) NULL,";
            sql += "DB_MODE int NULL,";
            sql += "GLNET varchar(60) NULL,";
            sql += "ALTRULE varchar(1024) NULL,";
            sql += "XH int NULL";
            sql += ")";

            objDb.executeSqlNoQuery(sql);
        }
    }

    @Override
    protected void createMetaTable(String strTabName) throws EcityException {
        // Creates the pair strTabName_M_MT and strTabName_M_MT_FLD, then the log, deleted-pipe and
        // original-pipe tables; for WS these would include WS_M_MT, WS_M_MT_FLD and WS_log. All of
        // this runs only when _M_MT is missing: if it exists, none of the other tables are
        // checked.
        String tabName = strTabName+"_M_MT";
        String sql = "select count(*) from " + tabName + " where 1>2";
        try {
            objDb.executeSql(sql);
        } catch (Exception ex) {
            try {
                sql = "CREATE TABLE " + tabName + "(";
                sql += "dno int NOT NULL,";
                sql += "major int NULL,";
                sql += "minor int NULL,";
                sql += "dname varchar(128) NULL,";
                sql += "dalias varchar(128) NULL,";
                sql += "geo_type int NULL,";
                sql += "shape_type int NULL,";
                sql += "cnn_num int NULL,";
                sql += "flag int NULL,";
                sql += "clsid int NULL,";
                sql += "clsname varchar(128) NULL,";
                sql += "bs_prop int NULL,";
                sql += "ext_prop image NULL";
                sql += ")";

                objDb.executeSqlNoQuery(sql);

                // From here on, tabName names the field table, so a failure in it or in any of the
                // three check calls below is reported under that name.
                tabName = strTabName+"_M_MT_FLD";
                sql = "CREATE TABLE " + tabName + "(";
                sql += "dno int NULL,";
                sql += "dname varchar(128) NULL,";
                sql += "name varchar(64) NULL,";
                sql += "alias varchar(128) NULL,";
                sql += "disptype int NULL,";
                sql += "defval varchar(64) NULL,";
                sql += "fldval varchar(256) NULL,";
                sql += "prop varchar(64) NULL,";
                sql += "visible int NULL,";
                sql += "editable int NULL,";
                sql += "nullable int NULL,";
                sql += "findex int NULL";
                sql += ")";

                objDb.executeSqlNoQuery(sql);

                //创建日志表
                checkAndCreateLogTable(strTabName);

                //创建删除管点表
                checkAndCreatePipeDelTable(strTabName);

                //创建原始管点表
                checkAndCreatePipeOldTable(strTabName);
            } catch (Exception ex2) {
                // Wraps every failure after the probe in an EcityException, keeping only the
                // cause's message.
                throw new EcityException("创建表" + tabName + "失败:" + ex2.getMessage());
            }
        }
    }

    /**
     * When Feature_Attach exists, the method checks for its creator column and adds it if missing.
     * When the table is absent, it creates Feature_Attach together with the link table
     * Feature_AttachREL, which maps a guid to an attachmentid. The freshly created table has no
     * creator column, so the column is added on a later call, when this probe succeeds and the
     * creator probe fails.
     */
    @Override
    protected void checkAndCreateAttachTable() throws EcityException {

        String strTabName = "Feature_Attach";
        String sql = "select count(*) from " + strTabName + " where 1>2";
        try {
            objDb.executeSql(sql);

            sql = "select creator from " + strTabName + " where 1>2";
            try
            {
                objDb.executeSql(sql);
            }
            catch(Exception ex)
            {
                // Reached only when the table exists but selecting creator fails; the column is
                // added through createAField.
                createAField(strTabName, "creator", "varchar", 64, 0, true, "");
            }
        } catch (Exception ex) {
            try {
                sql = "CREATE TABLE " + strTabName + "(";
                sql += "gid int IDENTITY(1,1) NOT NULL,";
                sql += "datasize int NULL,";
                sql += "name varchar(64) NULL,";
                sql += "data image NULL,";
                sql += "content_type varchar(64) NULL,";
                sql += "type varchar(64) NULL,";
                sql += "remark varchar(128) NULL,";
                sql += "adddate datetime NULL,";
                sql += "dbtype int NULL,";
                sql += "filename varchar(128) NULL";
                sql += ")";

                // Creation failures in this branch are only printed, not thrown, so callers
                // continue even if the tables were not made.
                objDb.executeSqlNoQuery(sql);

                //创建关联表
                strTabName = "Feature_AttachREL";
                sql = "CREATE TABLE " + strTabName + "(";
                sql += "guid varchar(128) NOT NULL,";
                sql += "attachmentid int NULL";
                sql += ")";

                objDb.executeSqlNoQuery(sql);

            } catch (Exception ex2) {
                System.out.println("创建表" + strTabName + "失败:" + ex2.getMessage());
            }
        }
    }

    /**
     * Creates MT_FIELD_LSH, a table of lshkey strings with integer lsh values keyed by an identity
     * gid, when the probe fails. A creation error is printed rather than thrown.
     */
    @Override
    protected void checkAndCreateLshTable()  throws EcityException {

        String strTabName = "MT_FIELD_LSH";
        String sql = "select count(*) from " + strTabName + " where 1>2";
        try {
            objDb.executeSql(sql);

        } catch (Exception ex) {
            try {
                sql = "CREATE TABLE " + strTabName + "(";
                sql += "gid int IDENTITY(1,1) NOT NULL,";
                sql += "lshkey varchar(64) NULL,";
                sql += "lsh int NULL";
                sql += ")";

                objDb.executeSqlNoQuery(sql);

            } catch (Exception ex2) {
                System.out.println("创建表" + strTabName + "失败:" + ex2.getMessage());
            }
        }
    }

    @Override
    protected void checkAndCreateTaskTable() throws EcityException{
        // Creates TASK, TASKFLOW and TASKSCRUTINY in sequence, but only when TASK is missing. A
        // failure stops the remaining statements and prints the name of the table being created at
        // that point, because strTabName is reassigned before each statement.
        String strTabName = "TASK";
        String sql = "select count(*) from " + strTabName + " where 1>2";
        try {
            objDb.executeSql(sql);

        } catch (Exception ex) {
            try {
                sql = "CREATE TABLE " + strTabName + "(";
                sql += "gid int IDENTITY(1,1) NOT NULL,";
                sql += "name varchar(50) NOT NULL,";   //任务名称
                sql += "type int NOT NULL,";           //任务类型
                sql += "classify int NOT NULL,";        //任务分类
                // geom uses the geometry column type, while xmin, xmax, ymin and ymax store the
                // task's extent as separate float columns.
                sql += "geom geometry NULL,";      //任务空间位置
                sql += "starttime datetime NULL,";     //开始时间
                sql += "endtime datetime NULL,";       //结束时间
                sql += "state int NOT NULL,";          //任务状态
                sql += "sqlurl varchar(200) NULL,";     //任务查询sql或URL
                sql += "des varchar(2000) NULL,";         //任务描述
                sql += "assignid int NULL,";
                sql += "creator int NULL,";
                sql += "createtime datetime NULL,";
                sql += "xmin float NULL,";
                sql += "xmax float NULL,";
                sql += "ymin float NULL,";
                sql += "ymax float NULL";
                sql += ")";

                objDb.executeSqlNoQuery(sql);

                strTabName = "TASKFLOW";
                sql = "CREATE TABLE " + strTabName + "(";
                sql += "gid int IDENTITY(1,1) NOT NULL,";
                sql += "taskid int NULL,";
                sql += "state int NULL,";
                sql += "des varchar(500) NULL,";
                sql += "assignid int NULL,";
                sql += "userid int NULL,";
                sql += "createtime datetime NULL";
                sql += ")";

                objDb.executeSqlNoQuery(sql);

                strTabName = "TASKSCRUTINY";
                sql = "CREATE TABLE " + strTabName + "(";
                sql += "gid int IDENTITY(1,1) NOT NULL,";
                sql += "taskid int NULL,";
                sql += "flowid int NULL,";
                sql += "netname varchar(200) NULL,";
                sql += "dno int NULL,";
                sql += "objectid int NULL,";
                sql += "des varchar(1000) NULL,";
                sql += "createtime datetime NULL,";
                sql += "modtime datetime NULL,";
                sql += "type varchar(50) NULL";
                sql += ")";

                objDb.executeSqlNoQuery(sql);
            } catch (Exception ex2) {
                System.out.println("创建表" + strTabName + "失败:" + ex2.getMessage());
            }
        }
    }

    @Override
    protected void checkAndCreateLogTable(String strTabName) throws EcityException {
        // Creates strTabName_log when missing; createMetaTable calls it for each newly created
        // metadata set. Creation errors are printed, not thrown.
        String tabName = strTabName+"_log";
        String sql = "select count(*) from " + tabName + " where 1>2";
        try {
            objDb.executeSql(sql);
        } catch (Exception ex) {
            try {
                sql = "CREATE TABLE " + tabName + "(";
                sql += "gid int IDENTITY(1,1) NOT NULL,";
                sql += "opertype int,";
                sql += "operdesc varchar(64),";
                sql += "operuser varchar(64),";
                sql += "dno int,";
                sql += "dgid int,";
                // opertime is a date column, so the getdate() default keeps only the calendar day.
                sql += "opertime date NOT NULL DEFAULT (getdate()),";
                sql += "querytime varchar(64)";
                sql += ")";

                objDb.executeSqlNoQuery(sql);
            } catch (Exception ex2) {
                System.out.println("创建表" + tabName + "失败:" + ex2.getMessage());
            }
        }
    }

    /**
     * Replaces a column's default inside a workspace edit session, and does nothing for a null or
     * empty default. A column can carry only one default constraint, so any existing one is looked
     * up and dropped before the new one is added.
     */
    @Override
    protected void alterFieldDefault(String tabName, String fldName, String fldType, String strDefault) throws EcityException {
        if (strDefault == null || strDefault.isEmpty())
            return;

        try {

            workspace.startEdit();

            // Finds the name of the default constraint bound to the column through the cdefault
            // entry in syscolumns. When the column has no default, no row comes back and the drop
            // is skipped.
            String sql = "select name from sysobjects t where id = (select cdefault from syscolumns where id = object_id(N'"+ escapeLiteral(tabName)+"') and name='" + escapeLiteral(fldName) + "')";

            DataTable dmeTab = objDb.executeSql(sql);

            if (dmeTab.getRows().size() > 0) {
                String bz_def = "alter table " + tabName + " drop constraint " + dmeTab.getRows().get(0).getString(0);
                objDb.executeSqlNoQuery(bz_def);
            }

            // Only char-like types get quotes. For example, table pipe, field mat, type varchar
            // and default PE produce "ALTER TABLE pipe add DEFAULT('PE') FOR mat", while an int
            // default stays bare.
            if (fldType.toLowerCase().contains("char"))
                strDefault = "'" + strDefault + "'";

            sql = "ALTER TABLE " + tabName + " add DEFAULT(" + strDefault + ") FOR " + fldName;

            objDb.executeSqlNoQuery(sql);

            workspace.endEdit();

        }
        catch(Exception ex)
        {
            // Any failure rolls back the edit session, including after the old constraint was
            // dropped, and is rethrown with only the original message.
            workspace.rollbackEdit();
            throw new EcityException(ex.getMessage());
        }
    }

    /**
     * Drops the column with a single statement, outside any transaction or edit session; an error
     * from executeSqlNoQuery goes straight to the caller.
     */
    @Override
    protected void deleteField(String tabName, String fldName) throws EcityException{
        String sql = "alter table " + tabName + " drop COLUMN " + fldName;
        objDb.executeSqlNoQuery(sql);
    }

    /**
     * 创建属性规则相关表
     */
    @Override
    protected void checkAndCreateAttMeta() {
        // The two tables are probed and created independently, so either one can be created while
        // the other already exists. Creation errors are printed, and nothing is thrown from this
        // method.
        String strTabName = "MT_Att_Field";
        String sql = "select count(*) from " + strTabName + " where 1>2";
        try {
            objDb.executeSql(sql);

        } catch (Exception ex) {
            try {
                sql = "CREATE TABLE " + strTabName + "(";
                sql += "tablename varchar(64) NOT NULL,"; //表名称
                sql += "name varchar(64) NOT NULL,"; //字段名称
                sql += "alias varchar(64),"; //别名
                sql += "visible int,"; //是否可见
                sql += "editable int,"; //是否可编辑
                sql += "nullable int,"; //是否可为空
                sql += "findex int,"; //顺序
                // disptype is NOT NULL with a default of 1, so rows inserted without it get
                // display type 1.
                sql += "disptype int NOT NULL DEFAULT (1),"; //显示类型，缺省为1
                sql += "defval varchar(64),"; //缺省值
                sql += "insertrule varchar(256),"; //插入规则
                sql += "updaterule varchar(256)"; //更新规则
                sql += ")";
                objDb.executeSqlNoQuery(sql);
            } catch (Exception ex2) {
                System.out.println("创建表" + strTabName + "失败:" + ex2.getMessage());
            }
        }

        // MT_Att_Field_Val maps a stored dbval string to an integer dispval per table and field
        // name.
        strTabName = "MT_Att_Field_Val";
        sql = "select count(*) from " + strTabName + " where 1>2";
        try {
            objDb.executeSql(sql);

        } catch (Exception ex) {
            try {
                sql = "CREATE TABLE " + strTabName + "(";
                sql += "tablename varchar(64) NOT NULL,"; //表名称
                sql += "name varchar(64) NOT NULL,"; //字段名称
                sql += "dbval varchar(64),"; // DB值
                sql += "dispval int"; //显示值
                sql += ")";
                objDb.executeSqlNoQuery(sql);
            } catch (Exception ex2) {
                System.out.println("创建表" + strTabName + "失败:" + ex2.getMessage());
            }
        }
    }
}
