/*
 * Adapts the shared database base class to PostgreSQL. It turns date strings into quoted SQL
 * literals, runs database functions through JDBC callable statements, appends limit/offset paging
 * to queries, and maps between PostgreSQL type names and the DB_TYPES list. Each call path takes a
 * connection from getConn and hands it to closeConn in a finally block, so no connection is held
 * between calls. The two list-based executeCall variants share the private call method. That
 * method binds parameters by position through SQL_TYPES and gathers OUT values and returned rows
 * into PRODUCE_RESULT entries. The type list is built once and shared by all instances.
 */
package com.zenbetia.db;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.datatable.common.JdbcAdapter;
import com.zenbetia.define.common.DB_TYPES;
import com.zenbetia.define.common.PRODUCE_PARAM;
import com.zenbetia.define.common.PRODUCE_RESULT;
import com.zenbetia.exception.EcityException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 数据库操作<p>
 */
public class EcityDbPostgres extends EcityDbBase {


    public EcityDbPostgres(ConnectionPoolDbcp cp) {
        super(cp);
    }


    @Override
    public String formatDateValue(String strDate) throws EcityException {

        // Parsing and re-formatting with one pattern normalizes the input. SimpleDateFormat parses
        // leniently by default, so out-of-range fields roll over, and text after the date part is
        // ignored, so a date-time string yields only its date. Any failure, including a null
        // strDate, becomes an EcityException whose message carries the input; the original
        // exception is not attached.
        try {
            SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date date = formator.parse(strDate);

            return "'" + formator.format(date) + "'";
        } catch (Exception e) {
            throw new EcityException("构造日期类型属性值失败：" + strDate);
        }
    }

    @Override
    public String formatDatetimeValue(String strDate) throws EcityException {

        // Same normalization as formatDateValue, keeping the time to the second; a string with no
        // time part fails to parse and is reported the same way.
        try {
            SimpleDateFormat formator = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            java.util.Date date = formator.parse(strDate);
            return "'" + formator.format(date) + "'";
        } catch (Exception e) {
            throw new EcityException("构造日期类型属性值失败：" + strDate);
        }
    }

    /**
     * Returns only OUT parameter values; rows the function returns are not collected.
     */
    @Override
    public List<PRODUCE_RESULT> executeCall(String strProcName,
                                            List<PRODUCE_PARAM> param) throws EcityException {
        return call(strProcName, param, false);
    }

    /**
     * Like executeCall, but also appends the returned rows as a final unnamed entry when the
     * driver exposes a result set.
     */
    @Override
    public List<PRODUCE_RESULT> executeCallRS(String strProcName,
                                              List<PRODUCE_PARAM> parameter) throws EcityException {
        return call(strProcName, parameter, true);
    }

    /**
     * Calls a function as "{call name(?,...)}", one placeholder per parameter. The driver binds
     * by position only (it has no named parameters) and converts each input value to the JDBC
     * type of its EnumDataType, so "5" passes as an integer. One PRODUCE_RESULT comes back per
     * OUT parameter in list order, a cursor as a DataTable; with withRows the rows the function
     * returns follow as the last entry (none when it has OUT parameters, whose values are those
     * rows).
     */
    private List<PRODUCE_RESULT> call(String procName, List<PRODUCE_PARAM> params, boolean withRows)
            throws EcityException {
        CallableStatement stmt = null;
        Connection conn = getConn();
        JdbcAdapter adapter = new JdbcAdapter();
        List<PRODUCE_RESULT> resultList = new ArrayList<PRODUCE_RESULT>();
        try {
            String paramSQL = "";
            // One placeholder per parameter, e.g. three parameters give "?,?,?"; an empty list
            // gives "{call name()}".
            for (int i = 0; i < params.size(); i++) {
                paramSQL += i > 0 ? ",?" : "?";
            }
            stmt = conn.prepareCall("{call " + procName + "(" + paramSQL + ")}");
            for (int i = 0; i < params.size(); i++) {
                PRODUCE_PARAM param = params.get(i);
                // Placeholders are 1-based, hence i + 1; only OUT is registered for output, and
                // every other direction is bound as an input.
                if (param.getParamInOrOut() == PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT) {
                    // The type code indexes SQL_TYPES directly; a code outside 0 to 11 throws
                    // ArrayIndexOutOfBoundsException, which is not wrapped in EcityException.
                    stmt.registerOutParameter(i + 1, SQL_TYPES[param.getParamType().getValue()]);
                } else {
                    stmt.setObject(i + 1, param.getValue(), SQL_TYPES[param.getParamType().getValue()]);
                }
            }
            // OUT values can be read only after execute, and they are read at the same positions
            // they were registered at.
            stmt.execute();

            for (int i = 0; i < params.size(); i++) {
                PRODUCE_PARAM param = params.get(i);
                if (param.getParamInOrOut() == PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT) {
                    PRODUCE_RESULT ret = new PRODUCE_RESULT();
                    ret.setParamName(param.getParamName());
                    ret.setParamType(param.getParamType());
                    Object value = stmt.getObject(i + 1);
                    // A cursor OUT parameter arrives as a ResultSet and is copied into a DataTable
                    // while the statement is still open, so the caller gets data that outlives the
                    // finally block.
                    if (value instanceof ResultSet) {
                        DataTable dt = new DataTable();
                        adapter.fillDataTable(dt, (ResultSet) value);
                        value = dt;
                    }
                    ret.setResult(value);
                    resultList.add(ret);
                }
            }
            // This entry has no name or type set, so callers find it by position as the last
            // element.
            if (withRows && stmt.getResultSet() != null) {
                PRODUCE_RESULT rows = new PRODUCE_RESULT();
                DataTable dt = new DataTable();
                adapter.fillDataTable(dt, stmt.getResultSet());
                rows.setResult(dt);
                resultList.add(rows);
            }
        } catch (SQLException e) {
            // Only SQLException is wrapped; the partly filled resultList is discarded.
            throw new EcityException(e);
        } finally {
            // The nested finally makes closeConn run even if closing the statement throws.
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                // A failure to close the statement does not replace the call's own outcome.
            } finally {
                closeConn(conn);
            }
        }
        return resultList;
    }

    /**
     * JDBC types of the EnumDataType codes 0 to 11, in their order.
     */
    private static final int[] SQL_TYPES = {Types.OTHER, Types.BINARY, Types.VARCHAR, Types.SMALLINT, Types.INTEGER,
            Types.BIGINT, Types.REAL, Types.DOUBLE, Types.DATE, Types.TIMESTAMP, Types.BINARY, Types.REF_CURSOR};


    /**
     * Calls a function for its string result: procName carries the placeholders, e.g.
     * "f(?,?)", and the values are bound by position after the result slot (the driver has no
     * named parameters, so inKeys and the type names go unused).
     */
    @Override
    public String executeCall(String procName, String[] inKeys,
                              String[] inTypes, Object[] inValues, String retType)
            throws EcityException {
        CallableStatement stmt = null;
        Connection conn = getConn();
        try {
            // Slot 1 is the function's return value, registered as VARCHAR, so inValues[0] binds
            // to slot 2. procName must carry exactly inValues.length placeholders.
            stmt = conn.prepareCall("{?=call " + procName + "}");
            stmt.registerOutParameter(1, Types.VARCHAR);
            for (int i = 0; i < inValues.length; i++) {
                // setObject without a type lets the driver infer the SQL type from the Java class;
                // a null inValues throws NullPointerException before execute.
                stmt.setObject(i + 2, inValues[i]);
            }
            stmt.execute();
            // Read here, before the finally closes the statement.
            return stmt.getString(1);
        } catch (SQLException e) {
            throw new EcityException(e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                // A failure to close the statement does not replace the call's own outcome.
            } finally {
                closeConn(conn);
            }
        }
    }


    /**
     * As executeCall above, without a result: "{call procName}" with the values bound by
     * position.
     */
    @Override
    public void executeCallNoRet(String procName, String[] inKeys,
                                 String[] inTypes, Object[] inValues) throws EcityException {
        CallableStatement stmt = null;
        Connection conn = getConn();
        try {
            // There is no result slot here, so values bind from index 1.
            stmt = conn.prepareCall("{call " + procName + "}");
            for (int i = 0; i < inValues.length; i++) {
                stmt.setObject(i + 1, inValues[i]);
            }
            stmt.execute();
        } catch (SQLException e) {
            throw new EcityException(e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                // A failure to close the statement does not replace the call's own outcome.
            } finally {
                closeConn(conn);
            }
        }
    }


    /**
     * Built on first use, then returned as the same list instance to every caller and, being
     * static, to every EcityDbPostgres object.
     */
    private static List<DB_TYPES> dbTypes_cache = null;
    private static Object dbTypes_lock = new Object();

    @Override
    public List<DB_TYPES> getDbTypes() throws EcityException {

        // The lock lets only one thread create and fill the list.
        synchronized (dbTypes_lock) {
            if (dbTypes_cache == null) {
                dbTypes_cache = new ArrayList<DB_TYPES>();

                dbTypes_cache.add(new DB_TYPES("integer", 0, 0));
                dbTypes_cache.add(new DB_TYPES("smallint", 0, 0));
                dbTypes_cache.add(new DB_TYPES("timestamp without time zone", 0, 0));
                dbTypes_cache.add(new DB_TYPES("character varying", 2048, 0));
                dbTypes_cache.add(new DB_TYPES("numeric", 18, 6));
                dbTypes_cache.add(new DB_TYPES("bigint", 0, 0));
                dbTypes_cache.add(new DB_TYPES("real", 0, 0));
                dbTypes_cache.add(new DB_TYPES("double precision", 0, 0));
                dbTypes_cache.add(new DB_TYPES("money", 0, 0));
                dbTypes_cache.add(new DB_TYPES("date", 0, 0));
                dbTypes_cache.add(new DB_TYPES("serial", 0, 0));
                dbTypes_cache.add(new DB_TYPES("text", 0, 0));
                dbTypes_cache.add(new DB_TYPES("uuid", 0, 0));
                dbTypes_cache.add(new DB_TYPES("geometry", 0, 0));
                // getDbTypeByTypeName never returns this entry, because it rewrites varchar to
                // character varying before searching.
                dbTypes_cache.add(new DB_TYPES("varchar", 0, 0));


            }
        }

        return dbTypes_cache;
    }


    @Override
    public DB_TYPES getDbTypeByTypeName(String strDbTypeName)
            throws EcityException {
        List<DB_TYPES> arr = getDbTypes();
        // Aliases are rewritten to names in the list, e.g. FLOAT becomes numeric and matches the
        // numeric entry. Matching is case-insensitive, a null name throws NullPointerException,
        // and a name with no entry returns null.
        if (strDbTypeName.equalsIgnoreCase("int")) {
            strDbTypeName = "integer";
        } else if (strDbTypeName.equalsIgnoreCase("varchar")) {
            strDbTypeName = "character varying";
        } else if (strDbTypeName.equalsIgnoreCase("datetime")) {
            strDbTypeName = "timestamp without time zone";
        } else if (strDbTypeName.equalsIgnoreCase("double")
                || strDbTypeName.equalsIgnoreCase("float")) {
            strDbTypeName = "numeric";
        }
        for (int i = 0; i < arr.size(); i++) {
            if (arr.get(i).name.equalsIgnoreCase(strDbTypeName)) {
                return arr.get(i);
            }
        }
        return null;
    }

    @Override
    public String getDataTypeNameByJdbc(String typeName) throws EcityException {

        String name = typeName.toLowerCase();
        // Maps PostgreSQL internal names to the names in the type list, e.g. INT4 gives integer
        // and float8 gives double precision.
        if (name.equalsIgnoreCase("varchar"))
            return "character varying";
        else if (name.equalsIgnoreCase("int2"))
            return "smallint";
        else if (name.equalsIgnoreCase("int4"))
            return "integer";
        else if (name.equalsIgnoreCase("int8"))
            return "bigint";
        else if (name.equalsIgnoreCase("timestamp"))
            return "timestamp without time zone";
        else if (name.equalsIgnoreCase("float8"))
            return "double precision";

        // Unmatched names come back exactly as passed, not lowercased, e.g. Text stays Text.
        return typeName;
    }


    @Override
    public DataTable executePreparedSql(String sql, String[] paramKeys,
                                        Object[] paramVals) throws EcityException {


        // Delegates unchanged; executePreparedSqlForPage reaches the base behaviour through this
        // method.
        return super.executePreparedSql(sql, paramKeys, paramVals);
    }


    @Override
    public DataTable executePreparedSqlForPage(String sql, String[] paramKeys,
                                               Object[] paramVals, int pageIndex, int pageSize)
            throws EcityException {
        // pageIndex is 1-based: pageIndex 3 with pageSize 20 appends " limit 20 offset 40". The
        // clause goes at the very end, so sql must end where a limit clause can follow.
        sql += " limit " + pageSize + " offset " + (pageIndex - 1) * pageSize;
        return executePreparedSql(sql, paramKeys, paramVals);

    }


    @Override
    public DataTable executeSql(String sql) throws EcityException {

        return super.executeSql(sql);
    }


    @Override
    public int executeSqlNoQuery(String sql) throws EcityException {
        return super.executeSqlNoQuery(sql);
    }


    @Override
    public DataTable executeSqlForPage(String sql, int pageIndex, int pageSize)
            throws EcityException {
        DataTable totalCount = new DataTable();

        // Same 1-based arithmetic as executePreparedSqlForPage; pageIndex 1 gives offset 0.
        sql += " limit " + pageSize + " offset " + (pageIndex - 1) * pageSize;
        return executeSql(sql);

    }

}
