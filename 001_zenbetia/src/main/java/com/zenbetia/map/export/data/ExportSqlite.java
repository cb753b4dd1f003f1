/*
 * Copies selected network layers from a workspace into a new SQLite database, limited to the
 * features that a spatial search against a stored geometry returns. The constructor opens the
 * SQLite file. ExportSQLiteDB checks the shared state and then runs CreateSysTable, CreateNetTable
 * and, unless a template is requested, ConvertNetData, each in its own transaction. CreateNetTable
 * writes per-network metadata and builds node and line tables whose extra columns come from field
 * metadata that is not already a system column. ConvertNetData fills those tables, renumbering
 * node gids from 1 and rewriting each line's end-node references to the new numbers.
 */
package com.zenbetia.map.export.data;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.structs.DbMetaField;
import com.zenbetia.define.structs.DbMetaInfo;
import com.zenbetia.define.structs.DbMetaNetFeature;
import com.zenbetia.define.structs.DbMetaSet;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polyline;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExportSqlite {
    private IWorkspace m_Workspace=null;
    private IECityDb m_SQLiteDb=null;
    private Geometry m_Geom=null;
    /**
     * Names of the networks to export. Each name is used to look up workspace metadata and as the
     * prefix of its tables: name_mt, name_mt_fld, name_updatelog, name_nod and name_lin.
     */
    private List<String> m_expportNets=null;

    /**
     * Fixed node columns, each with a leading comma. A field counts as a system column when
     * ","+name occurs anywhere in this string, so the test is a substring match. For example "an"
     * matches inside ",angle" and is skipped like "angle" itself.
     */
    private String m_strNodSysFlds=",gid,x,y,angle,sid,ogid,dno,delflag,modtime";
    /**
     * Fixed line columns, used for the same substring test as the node list.
     */
    private String m_strLinSysFlds=",gid,geom,xmin,ymin,xmax,ymax,stnod,ednod,sid,ogid,dno,delflag,modtime";

    /**
     * If createDb throws, the stack trace is printed and m_SQLiteDb stays null. ExportSQLiteDB
     * then rejects the export with "SQLiteDb is null".
     */
    public ExportSqlite(IWorkspace pWorkspace,String strDbPath,List<String> expportNets,Geometry geom){
        m_expportNets=expportNets;
        m_Geom=geom;
        m_Workspace=pWorkspace;
        try {
            m_SQLiteDb = EcityDbFactory.createDb("sqlite", strDbPath, "",  "", 1, 5);
        }catch(EcityException e){
            e.printStackTrace();
        }
    }

    /**
     * Creates the task, grpdata, lsymbol, metainfo and psymbol tables and stores the task name,
     * all in one transaction. A failed step rolls back and throws. The outer catch rolls back
     * again and rethrows only the message.
     */
    private void CreateSysTable(String strTaskName) throws EcityException {
        try {
            int rtn=0;
            String strSql="";

            m_SQLiteDb.beginTransaction();
            //创建task表
            strSql="Create table task(taskname TEXT PRIMARY KEY);";
            // CREATE statements change no rows, so only a negative result counts as failure. The
            // INSERT below must report at least one row.
            rtn=m_SQLiteDb.executeSqlNoQuery(strSql);
            if(rtn<0){
                m_SQLiteDb.rollbackTransaction();
                throw  new EcityException("Creat task Table fail!");
            }
            // escapeSqlText doubles any single quotes so the task name cannot end the SQL string
            // literal early.
            strSql="Insert into task (taskname) values ('"+escapeSqlText(strTaskName)+"')";
            rtn=m_SQLiteDb.executeSqlNoQuery(strSql);
            if(rtn<1){
                m_SQLiteDb.rollbackTransaction();
                throw new EcityException("Insert task fail!");
            }

            //创建grpdata表
            strSql="Create table grpdata(grpid INTEGER PRIMARY KEY AUTOINCREMENT ,grpdata BLOB, type INTEGER  NOT NULL,oldid INTEGER);";
            rtn=m_SQLiteDb.executeSqlNoQuery(strSql);
            if(rtn<0){
                m_SQLiteDb.rollbackTransaction();
                throw  new EcityException("Creat grpdata Table fail!");
            }

            //创建lines的sysbol表lsymbol
            strSql="CREATE TABLE lsymbol(sid INTEGER PRIMARY KEY AUTOINCREMENT ,linw REAL, r INTEGER, g INTEGER, b INTEGER);";
            rtn=m_SQLiteDb.executeSqlNoQuery(strSql);
            if(rtn<0){
                m_SQLiteDb.rollbackTransaction();
                throw  new EcityException("Creat lsymbol Table fail!");
            }

            //创建元数据信息表metainfo
            strSql="CREATE TABLE metainfo(layername TEXT PRIMARY KEY,describe TEXT, geotype INTEGER, code TEXT);";
            rtn=m_SQLiteDb.executeSqlNoQuery(strSql);
            if(rtn<0){
                m_SQLiteDb.rollbackTransaction();
                throw  new EcityException("Creat metainfo Table fail!");
            }

            //创建点符号表psymbol
            strSql="CREATE TABLE psymbol(sid INTEGER PRIMARY KEY AUTOINCREMENT ,size REAL, r INTEGER, g INTEGER, b INTEGER,grpid INTEGER);";
            rtn=m_SQLiteDb.executeSqlNoQuery(strSql);
            if(rtn<0){
                m_SQLiteDb.rollbackTransaction();
                throw  new EcityException("Creat psymbol Table fail!");
            }

            // Nothing is durable until this commit, so a failure in any table above leaves none of
            // the system tables behind.
            m_SQLiteDb.commitTransaction();
        }catch (EcityException e){
            // This also catches the exceptions thrown just after an inner rollback, so the
            // rollback may run twice. Only the message text survives the rethrow.
            m_SQLiteDb.rollbackTransaction();
            throw new EcityException(e.getMessage());
        }
    }

    /**
     * Builds one INSERT row for <net>_mt_fld. The value order must match the column order of that
     * table's CREATE TABLE in CreateNetTable. Returns "" when the network name is empty or the
     * field is null.
     */
    private String BulidSqlByDbMetaField(String netname,DbMetaField fldInfo) {
        if ("".equals(netname)||fldInfo==null) {
            return "";
        }
        String strSql="";
        String fldMtTblName=netname+"_mt_fld";
        long dno=fldInfo.getDno();
        String dname=fldInfo.getDname();
        String name=fldInfo.getName();
        String alias=fldInfo.getAlias();
        int disptype=fldInfo.getDisptype();
        String defval=fldInfo.getDefval();
        List<String> fldvalList=fldInfo.getListFldval();
        String prop=fldInfo.getProp();
        int visible=fldInfo.getVisible();
        int editable=fldInfo.getEditable();
        int fldindex=fldInfo.getFindex();
        String fldval="";
        // Joins the allowed values with commas, for example ["A","B","C"] becomes "A,B,C,". A null
        // or empty list leaves fldval as "".
        if(fldvalList!=null) {
            for (int i = 0; i < fldvalList.size(); i++) {
                fldval += fldvalList.get(i) + ",";
            }
        }
        // Drops the trailing comma that the join loop always leaves.
        if(!"".equals(fldval)) {
                fldval = fldval.substring(0, fldval.length() - 1);
        }
        // Text values go through escapeSqlText. Numeric values are concatenated as they are.
        strSql="INSERT INTO " + fldMtTblName + " VALUES("+dno+",'"+escapeSqlText(dname)+"','"+escapeSqlText(name)+"','"+escapeSqlText(alias)+"',"+disptype+",'"+escapeSqlText(defval)+"','";
        strSql+=escapeSqlText(fldval)+"','"+escapeSqlText(prop)+"',"+visible+","+editable+","+fldindex+");";
        return strSql;
    }

    /**
     * String.valueOf turns null into the text "null", so a missing metadata value is stored as
     * that four-letter string rather than SQL NULL. Quotes are doubled, for example it's becomes
     * it''s.
     */
    private static String escapeSqlText(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Matches only on getName() with case-sensitive equals, scanning the list linearly. When two
     * feature classes define the same field name with different types, the first one seen decides
     * the column type.
     */
    private boolean IsContainFld(List<DbMetaField> FldList,DbMetaField fldInfo){
        String fldname=fldInfo.getName();
        for(int i=0;i<FldList.size();i++){
            DbMetaField fld=FldList.get(i);
            String name=fld.getName();
            if(name.equals(fldname))return true;
        }
        return false;
    }

    /**
     * Runs two passes over the export list inside a single transaction. The first pass records
     * each network in metainfo and creates its _mt, _mt_fld and _updatelog tables. The second pass
     * fills those metadata tables from the workspace metadata and then creates the _nod and _lin
     * data tables.
     */
    private void CreateNetTable() throws  EcityException{
        try {
            int rtn = 0;
            String strSql = "";

            m_SQLiteDb.beginTransaction();
            for(int i=0;i<m_expportNets.size();i++) {
                //插入导出图层元数据到meteinfo
                String strNetName=m_expportNets.get(i);

                // getDbMeta is called once per property. A network name unknown to the meta
                // manager fails here, before any insert for that network.
                String describe=m_Workspace.getMetaManager().getDbMeta(strNetName).getDescripe();
                String code=m_Workspace.getMetaManager().getDbMeta(strNetName).getCode();
                int type=m_Workspace.getMetaManager().getDbMeta(strNetName).getType();
                strSql="INSERT INTO metainfo VALUES('"+escapeSqlText(strNetName)+"','"+escapeSqlText(describe)+"',"+type+",'"+escapeSqlText(code)+"');";
                rtn=m_SQLiteDb.executeSqlNoQuery(strSql);
                if(rtn<1){
                    m_SQLiteDb.rollbackTransaction();
                    throw new EcityException("Insert NetName fail!");
                }
                //创建导出网络的mt表
                strSql="CREATE TABLE "+ strNetName+"_mt(dno INTEGER PRIMARY KEY ,dname TEXT, dalias TEXT, geo_type INTEGER, bs_prop INTEGER, sid INTEGER,cnn_num INTEGER);";
                // The results of these three CREATE statements are ignored, so a failed creation
                // only shows up when a later insert into the table fails.
                m_SQLiteDb.executeSqlNoQuery(strSql);
                strSql="CREATE TABLE "+ strNetName+"_mt_fld(dno INTEGER ,dname TEXT, name  TEXT, alias  TEXT, disptype INTEGER, defval TEXT, fldval TEXT, prop TEXT, visible INTEGER, editable INTEGER, findex INTEGER);";
                m_SQLiteDb.executeSqlNoQuery(strSql);
                strSql="CREATE TABLE "+ strNetName+"_updatelog(uid INTEGER PRIMARY KEY AUTOINCREMENT ,dno INTEGER, newgeo TEXT, oldgeo TEXT, newatt TEXT, oldatt TEXT, gid INTEGER, ogid INTEGER);";
                m_SQLiteDb.executeSqlNoQuery(strSql);
            }
            // Both lists are declared outside the network loop, so they accumulate across
            // networks. A later network's _nod and _lin tables also get the extra columns of every
            // earlier network.
            List<DbMetaField> linFldList=new ArrayList<DbMetaField>();
            List<DbMetaField> nodFldList=new ArrayList<DbMetaField>();
            for(int i=0;i<m_expportNets.size();i++) {
                String strNetName = m_expportNets.get(i);
                // The full metadata set is fetched again for each network and scanned for the
                // matching entry.
                DbMetaSet dbSet = m_Workspace.getMetaManager().getMetas();
                List<DbMetaInfo> dbMtInfoList = dbSet.getListDbMetaInfo();
                for (int j = 0; j < dbMtInfoList.size(); j++) {
                    DbMetaInfo dbMtInf = dbMtInfoList.get(j);
                    // Only entries whose type is 4 and whose layer name equals the current network
                    // contribute feature classes.
                    if(dbMtInf.getType()==4&&dbMtInf.getLayername().equals(strNetName)) {
                        List<DbMetaNetFeature> metaList=dbMtInf.getNet();
                        for(int k=0;k<metaList.size();k++){
                            DbMetaNetFeature meta=metaList.get(k);
                            int dno=meta.getDno();
                            String dname=meta.getDname();
                            String dalias=meta.getDalias();
                            int geotype=meta.getGeo_type();
                            int bs_brop=meta.getBs_prop();
                            int srid=meta.getSrid();
                            int cnn_num=meta.getCnn_num();
                            List<DbMetaField> fldList=meta.getListField();
                            for(int q=0;q<fldList.size();q++){
                                DbMetaField fldInfo=fldList.get(q);
                                // Fields with findex 10000 or datatype 11 or 12 are left out.
                                // BuildInsertNodSQL and ConvertNetData apply the same test, so the
                                // table columns and the inserted columns stay aligned. Changing
                                // one test means changing all three.
                                if(fldInfo.getFindex()==10000||fldInfo.getDatatype()==11||fldInfo.getDatatype()==12)
                                    continue;
                                int index=-1;
                                //0为线要素
                                if(geotype==0){
                                    index=m_strLinSysFlds.indexOf(","+fldInfo.getName());
                                }
                                //1为点要素
                                else if(geotype==1){
                                    index=m_strNodSysFlds.indexOf(","+fldInfo.getName());
                                }
                               if(index>-1)continue;
                                // Each non-system field gets its own _mt_fld row per feature
                                // class, even when the same name already appeared in another
                                // class.
                                strSql=BulidSqlByDbMetaField(strNetName,fldInfo);
                                rtn=m_SQLiteDb.executeSqlNoQuery(strSql);
                                if(rtn<1){
                                    m_SQLiteDb.rollbackTransaction();
                                    throw new EcityException("Insert FieldInfo fail!");
                                }
                                if(geotype==0){
                                    if(IsContainFld(linFldList,fldInfo)==false)
                                        linFldList.add(fldInfo);
                                }
                                else if(geotype==1){
                                    if(IsContainFld(nodFldList,fldInfo)==false)
                                        nodFldList.add(fldInfo);
                                }
                            }
                            // One _mt row per feature class is written after its fields. The srid
                            // value goes into the sid column.
                            strSql = "INSERT INTO " + strNetName + "_mt VALUES(" + dno + ",'" + escapeSqlText(dname) + "','" + escapeSqlText(dalias) + "'," +
                                    geotype + "," + bs_brop + "," + srid + "," + cnn_num + ");";
                            rtn = m_SQLiteDb.executeSqlNoQuery(strSql);
                            if (rtn < 1) {
                                m_SQLiteDb.rollbackTransaction();
                                throw new EcityException("Insert NetMtInfo fail!");
                            }
                        }
                    }
                }
                //创建点表 gid必须设置自增长
                strSql="CREATE TABLE "+strNetName+"_nod(gid INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "x REAL, y REAL, angle REAL DEFAULT 0.0, sid INTEGER, ogid INTEGER, dno INTEGER, delflag INTEGER DEFAULT 0,modtime DATETIME,";
                // Maps datatype to SQLite type: 1 to TEXT, 2–5 to INTEGER, 6, 7 and 13 to REAL,
                // 8–10 to datetime, unknown types to TEXT. The BLOB cases 11 and 12 are never
                // reached, because those fields were skipped above.
                for(int j=0;j<nodFldList.size();j++){
                    DbMetaField fldInfo=nodFldList.get(j);
                    int type=fldInfo.getDatatype();
                    switch (type) {
                        case 1:
                            strSql+=fldInfo.getName()+" TEXT,";
                            break;
                        case 2:
                            strSql+=fldInfo.getName()+" INTEGER,";
                            break;
                        case 3:
                            strSql += fldInfo.getName() + " INTEGER,";
                            break;
                        case 4:
                            strSql += fldInfo.getName() + " INTEGER,";
                            break;
                        case 5:
                            strSql += fldInfo.getName() + " INTEGER,";
                            break;
                        case 6:
                            strSql += fldInfo.getName() + " REAL,";
                            break;
                        case 7:
                            strSql += fldInfo.getName() + " REAL,";
                            break;
                        case 8:
                            strSql += fldInfo.getName() + " datetime,";
                            break;
                        case 9:
                            strSql += fldInfo.getName() + " datetime,";
                            break;
                        case 10:
                            strSql += fldInfo.getName() + " datetime,";
                            break;
                        case 11:
                            strSql += fldInfo.getName() + " BLOB,";
                            break;
                        case 12:
                            strSql += fldInfo.getName() + " BLOB,";
                            break;
                        case 13:
                            strSql += fldInfo.getName() + " REAL,";
                            break;
                        default:
                            strSql += fldInfo.getName() + " TEXT,";
                            break;
                    }
                }
                // The fixed column part already ends in a comma, so cutting the last character and
                // adding ");" is correct even when no extra fields exist.
                strSql=strSql.substring(0,strSql.length()-1)+");";
                rtn=m_SQLiteDb.executeSqlNoQuery(strSql);
                if(rtn<0){
                    m_SQLiteDb.rollbackTransaction();
                    throw new EcityException("Create Net_nod fail!");
                }
                //创建线表
                strSql="CREATE TABLE "+strNetName+"_lin(gid INTEGER PRIMARY KEY AUTOINCREMENT,geom BLOB, xmin REAL, ymin REAL, xmax REAL, ymax REAL, " +
                        "stnod INTEGER, ednod INTEGER, sid INTEGER, ogid INTEGER, dno INTEGER, delflag INTEGER DEFAULT 0,modtime DATETIME,";
                // Uses the same datatype mapping as the node table, so a field has the same column
                // type in both tables.
                for(int j=0;j<linFldList.size();j++){
                    DbMetaField fldInfo=linFldList.get(j);
                    int type=fldInfo.getDatatype();
                    switch (type) {
                        case 1:
                            strSql+=fldInfo.getName()+" TEXT,";
                            break;
                        case 2:
                            strSql+=fldInfo.getName()+" INTEGER,";
                            break;
                        case 3:
                            strSql += fldInfo.getName() + " INTEGER,";
                            break;
                        case 4:
                            strSql += fldInfo.getName() + " INTEGER,";
                            break;
                        case 5:
                            strSql += fldInfo.getName() + " INTEGER,";
                            break;
                        case 6:
                            strSql += fldInfo.getName() + " REAL,";
                            break;
                        case 7:
                            strSql += fldInfo.getName() + " REAL,";
                            break;
                        case 8:
                            strSql += fldInfo.getName() + " datetime,";
                            break;
                        case 9:
                            strSql += fldInfo.getName() + " datetime,";
                            break;
                        case 10:
                            strSql += fldInfo.getName() + " datetime,";
                            break;
                        case 11:
                            strSql += fldInfo.getName() + " BLOB,";
                            break;
                        case 12:
                            strSql += fldInfo.getName() + " BLOB,";
                            break;
                        case 13:
                            strSql += fldInfo.getName() + " REAL,";
                            break;
                        default:
                            strSql += fldInfo.getName() + " TEXT,";
                            break;
                    }
                }
                strSql=strSql.substring(0,strSql.length()-1)+");";
                rtn=m_SQLiteDb.executeSqlNoQuery(strSql);
                if(rtn<0){
                    m_SQLiteDb.rollbackTransaction();
                    throw new EcityException("Create Net_lin fail!");
                }
            }
            m_SQLiteDb.commitTransaction();
        }catch (EcityException e){
            m_SQLiteDb.rollbackTransaction();
            throw new EcityException(e.getMessage());
        }
    }

    /**
     * Packs each point as X then Y, 8 bytes each, so 3 points give 48 bytes. An empty list returns
     * null, which is then bound as the line's geom value.
     */
    private  byte[] doublePointListToBytes(List<Point> dPnts){
        if(dPnts.size() == 0){
            return null;
        }
        byte[] bytes = new byte[dPnts.size() * 2 * 8];
        int cursor = 0;

        for(Point temp:dPnts){
            byte[] byteX = doubleToByte(temp.getX());
            byte[] byteY = doubleToByte(temp.getY());
            for(int i = 0;i < 8;i++){
                bytes[cursor++] = byteX[i];
            }
            for(int i = 0;i < 8;i++){
                bytes[cursor++] = byteY[i];
            }

        }
        return  bytes;
    }

    /**
     * Writes the lowest byte of the IEEE 754 bits first and shifts right by 8 each round, giving
     * little-endian order. For 1.0 (bits 0x3FF0000000000000), b[6]=0xF0, b[7]=0x3F and the rest
     * are 0.
     */
    private byte[] doubleToByte(double d){
        byte[] b = new byte[8];
        long l = Double.doubleToLongBits(d);
        for(int i = 0;i < 8;i++){
            b[i] = new Long(l).byteValue();
            l = l >> 8;
        }
        return b;
    }

    /**
     * Builds the INSERT for one node. gid is left out so SQLite's AUTOINCREMENT assigns it, the
     * original gid goes into ogid, and sid is fixed at 0. The extra columns come from the
     * workspace feature class for the feature's dno, filtered exactly as in CreateNetTable. Any
     * EcityException yields "", and callers treat a result below 1 as failure.
     */
    private String BuildInsertNodSQL(String strNetName,String strNodName,Feature f){
        String strSql="";
        String strFldVal="";
        try {
            long ogid = f.getLongValue("gid");
            int dno = f.getIntValue("dno");
            float angle = f.getFloatValue("angle");
            Point pnt = (Point) f.getGeometry();

            strSql = "INSERT INTO " + strNodName + "(x,y,angle,sid,ogid,dno,";
            strFldVal = ") VALUES (" + pnt.getX() + "," + pnt.getY() + "," + angle + ",0," + ogid + "," + dno + ",";
            IFeatureClass fc = m_Workspace.getNetManager(strNetName).getNetFeatureClass((int) dno);
            List<DbMetaField> nodFldList = fc.getFields();
            for (int k = 0; k < nodFldList.size(); k++) {
                DbMetaField fld = nodFldList.get(k);
                int type = fld.getDatatype();
                if (fld.getFindex() == 10000 || type == 11 || type == 12)
                    continue;
                int index = m_strNodSysFlds.indexOf("," + fld.getName());
                if (index > -1) continue;
                String fldname = fld.getName();
                strSql += fldname + ",";
                String fldval = "";
                /**按Feature获取时，没有分辨字符，数字，NULL*/
                if (type == 6 || type == 7 || type == 13) {
                    double d = f.getDoubleValue(fldname);
                    // Locale.ROOT forces '.' as the decimal separator, and %f gives six decimals,
                    // so 2.5 becomes 2.500000.
                    fldval = String.format(Locale.ROOT, "%f", d);
                    strFldVal += fldval + ",";
                } else if (type == 8 || type == 9 || type == 10) {
                    // Dates are written as quoted 'yyyy-MM-dd HH:mm:ss' text. A null date becomes
                    // an unquoted SQL null.
                    SimpleDateFormat simple = new SimpleDateFormat();
                    simple.applyPattern("yyyy-MM-dd HH:mm:ss");
                    Date d = f.getDateValue(fldname);
                    if (d == null) {
                        fldval = "null";
                        strFldVal += fldval + ",";
                    } else {
                        fldval = simple.format(d);
                        strFldVal += "'" + fldval + "',";
                    }
                } else {
                    // All remaining types are read as strings and quoted after escaping.
                    fldval = f.getStringValue(fldname);
                    strFldVal += "'" + escapeSqlText(fldval) + "',";
                }
            }
            // Joins the column list and the value list, dropping each one's trailing comma. Both
            // fixed prefixes end in a comma, so this works even with no extra fields.
            strSql = strSql.substring(0, strSql.length() - 1) + strFldVal.substring(0, strFldVal.length() - 1) + ");";
        }catch(EcityException e){
            strSql="";
        }
        return strSql;
    }

    /**
     * Returns {xmin, ymin, xmax, ymax}, seeded from the first point. Points (2,5), (-1,7) and
     * (4,3) give {-1, 3, 4, 7}. An empty list gives all zeros.
     */
    private double[] GetEnvople(List<Point> dPnts){
        double []env=new double[4];
        double xmin=0,ymin=0,xmax=0,ymax=0;
        for(int i=0;i<dPnts.size();i++){
            Point pnt=dPnts.get(i);
            double x=pnt.getX(),y=pnt.getY();
            if(i==0) {
                xmin=x;
                xmax=x;
                ymin=y;
                ymax=y;
            }
            else{
                xmin=(xmin>x?x:xmin);
                xmax=(xmax<x?x:xmax);
                ymin=(ymin>y?y:ymin);
                ymax=(ymax<y?y:ymax);
            }
        }
        env[0]=xmin;
        env[1]=ymin;
        env[2]=xmax;
        env[3]=ymax;
        return env;
    }

    /**
     * For each network, copies the nodes found by the spatial search, then the lines, remapping
     * each line's stnod and ednod to the new node gids. Everything runs in one transaction, and
     * any failed insert rolls the whole transaction back.
     */
    private void ConvertNetData() throws EcityException{
        try {
            int rtn = 0;
            String strSql = "";
            String strFldVal = "";

            m_SQLiteDb.beginTransaction();
            for (int i = 0; i < m_expportNets.size(); i++) {
                String strNetName = m_expportNets.get(i);
                String strLinName=strNetName+"_lin";
                String strNodName=strNetName+"_nod";
                // Starts at 1 for each network to track the AUTOINCREMENT gid of the freshly
                // created _nod table. The invariant is that each successful node insert advances
                // gid exactly once, so the stored mapping equals the gid SQLite assigned.
                long gid=1;
                //导出点表数据 生成原始ID与新ID对照表
                QueryFilter qf=new QueryFilter();
                qf.setGeometry(m_Geom);
                qf.setSpatialRel(1);
                List<Feature> features = m_Workspace.getFeatureClass(strNodName).search(qf);
                Map<Long,Long> mapGid=new HashMap<Long,Long>();
                for (int j = 0; j < features.size(); j++) {
                    Feature f = features.get(j);
                    long ogid = f.getLongValue("gid");
                    strSql=BuildInsertNodSQL(strNetName,strNodName,f);
                    rtn=m_SQLiteDb.executeSqlNoQuery(strSql);
                    if(rtn<1){
                        m_SQLiteDb.rollbackTransaction();
                        throw new EcityException("Insert Net_nod fail!");
                    }
                    // Original gids 42 and 17, inserted in that order, map to 1 and 2.
                    mapGid.put(ogid,gid++);
                }
                //导出线表数据 使用mapGid保存的新ID值
                qf.setGeometry(m_Geom);
                qf.setSpatialRel(1);
                features = m_Workspace.getFeatureClass(strLinName).search(qf);
                for (int j = 0; j < features.size(); j++) {
                    Feature f = features.get(j);
                    long ogid = f.getLongValue("gid");
                    int dno = f.getIntValue("dno");
                    long stnod = f.getLongValue("stnod");
                    long ednod = f.getLongValue("ednod");
                    Polyline lin = (Polyline) f.getGeometry();
                    // The same point list feeds both the geometry blob and the bounding box
                    // columns.
                    byte[] buf=doublePointListToBytes(lin.getPoints());
                    double[] env=GetEnvople(lin.getPoints());
                    strSql = "INSERT INTO " + strLinName + "(geom,xmin,ymin,xmax,ymax,sid,ogid,dno,stnod,ednod,";
                    // The ? placeholder stands for the geometry blob, which is bound as a
                    // parameter below instead of being written into the SQL text.
                    strFldVal = ") VALUES (?,"+env[0]+","+env[1]+","+env[2]+","+env[3]+",0," + ogid + "," + dno +",";
                    // An end node outside the search result is fetched by its original gid,
                    // inserted, and added to the map, so the line still points to a copied node.
                    // If no such node exists, 0 is stored.
                    if(mapGid.containsKey(stnod)){
                        strFldVal+=mapGid.get(stnod)+",";
                    }
                    else{
                        //需添加与线配对但不在查询范围内的点
                        QueryFilter q=new QueryFilter();
                        // stnod is a long, so the filter contains only digits and an optional
                        // minus sign.
                        q.setWhere("gid="+stnod);
                        List<Feature> fs = m_Workspace.getFeatureClass(strNodName).search(q);
                        if(fs.size()>0){
                            String strInsert =BuildInsertNodSQL(strNetName,strNodName,fs.get(0));
                            rtn=m_SQLiteDb.executeSqlNoQuery(strInsert);
                            if(rtn<1){
                                m_SQLiteDb.rollbackTransaction();
                                throw new EcityException("Insert Net_nod fail!");
                            }
                            strFldVal+=gid+",";
                            mapGid.put(stnod,gid++);
                        }else
                            strFldVal+="0,";
                    }
                    // When stnod equals ednod, the stnod branch has already mapped the node, so
                    // this lookup hits the map and no second copy is inserted.
                    if(mapGid.containsKey(ednod)){
                        strFldVal+=mapGid.get(ednod)+",";
                    }
                    else {
                        QueryFilter q = new QueryFilter();
                        q.setWhere("gid=" + ednod);
                        List<Feature> fs = m_Workspace.getFeatureClass(strNodName).search(q);
                        if(fs.size()>0){
                            String strInsert =BuildInsertNodSQL(strNetName,strNodName,fs.get(0));
                            rtn=m_SQLiteDb.executeSqlNoQuery(strInsert);
                            if(rtn<1){
                                m_SQLiteDb.rollbackTransaction();
                                throw new EcityException("Insert Net_nod fail!");
                            }
                            strFldVal+=gid+",";
                            mapGid.put(ednod,gid++);
                        }
                        else
                            strFldVal+="0,";
                    }
                    // Extra columns come from the feature class for this line's dno. Because the
                    // columns are named explicitly, the order may differ from the table's column
                    // order.
                    IFeatureClass fc=m_Workspace.getNetManager(strNetName).getNetFeatureClass((int)dno);
                    List<DbMetaField> linFldList=fc.getFields();
                    for(int k=0;k<linFldList.size();k++){
                        DbMetaField fld=linFldList.get(k);
                        int type=fld.getDatatype();
                        if(fld.getFindex()==10000||type==11||type==12)continue;
                        int index=m_strLinSysFlds.indexOf(","+fld.getName());
                        if(index>-1)continue;
                        String fldname=fld.getName();
                        strSql+=fldname+",";
                        String fldval = "";
                        if (type == 6 || type == 7||type == 13) {
                            double d = f.getDoubleValue(fldname);
                            fldval = String.format(Locale.ROOT, "%f", d);
                            strFldVal += fldval + ",";
                        }
                        else if (type == 8 || type == 9||type == 10) {
                            SimpleDateFormat simple = new SimpleDateFormat();
                            simple.applyPattern("yyyy-MM-dd HH:mm:ss");
                            Date d = f.getDateValue(fldname);
                            if (d == null) {
                                fldval = "null";
                                strFldVal += fldval + ",";
                            }
                            else {
                                fldval = simple.format(d);
                                strFldVal += "'" + fldval + "',";
                            }
                        }
                        else {
                            fldval = f.getStringValue(fldname);
                            strFldVal += "'" + escapeSqlText(fldval) + "',";
                        }
                    }
                    strSql = strSql.substring(0, strSql.length() - 1) + strFldVal.substring(0, strFldVal.length() - 1) + ");";
                    // One type entry matches the single ? placeholder. The blob bytes are the only
                    // bound value, and every other value is already in the SQL text.
                    String types[]={"byte"};
                    Object[] values={(Object)buf};
                    rtn=m_SQLiteDb.executePreparedSqlNoQuery(strSql,types,values);
                    if(rtn<1){
                        m_SQLiteDb.rollbackTransaction();
                        throw new EcityException("Insert Net_lin fail!");
                    }
                }
            }
            m_SQLiteDb.commitTransaction();
        }catch (EcityException e){
            m_SQLiteDb.rollbackTransaction();
            throw new EcityException(e.getMessage());
        }
    }

    /**
     * Checks the geometry, database, workspace and export list before doing any work. When
     * bIsTemplate is true, only the schema and metadata are created and no features are copied.
     * Each stage commits separately, so a failure in a later stage leaves the earlier stages'
     * tables in the file.
     */
    public void ExportSQLiteDB(String strTaskName,boolean bIsTemplate) throws EcityException{
        if(m_Geom==null){
            throw new EcityException("Geomtry is null !");
        }
        if(m_SQLiteDb==null) {
            throw new EcityException("SQLiteDb is null !");
        }
        if(m_Workspace==null){
            throw new EcityException("Workspace is null !");
        }
        if(m_expportNets==null||m_expportNets.size()==0){
            throw new EcityException("ExportNets is null or ExportNets' Count is Zero!");
        }
        try {
            CreateSysTable(strTaskName);
            CreateNetTable();
            if(bIsTemplate==false) {
                ConvertNetData();
            }
        }catch (EcityException e){
            // Rethrows with only the message. The original exception's stack trace is not kept.
            throw new EcityException(e.getMessage());
        }
    }
}
