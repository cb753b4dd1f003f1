/*
 * Oracle implementation of the database layer. It calls stored procedures through
 * CallableStatement, wraps queries in ROWNUM paging, turns date text into TO_DATE literals, and
 * maps type names onto a fixed list of Oracle types. It also caches index names per connection URL
 * and writes CLOB columns through locked locators. Each method that touches the database takes a
 * connection from getConn and hands it back through closeConn in a finally block. The type list
 * and the index-name cache are static, so every instance shares them, and one lock, cacheLock,
 * guards both.
 */
package com.zenbetia.db;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.datatable.common.JdbcAdapter;
import com.zenbetia.define.common.DB_TYPES;
import com.zenbetia.define.common.PRODUCE_PARAM;
import com.zenbetia.define.common.PRODUCE_RESULT;
import com.zenbetia.define.enums.EnumDataType;
import com.zenbetia.exception.EcityException;
import com.zenbetia.exception.EnumErrDef;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.jdbc.OracleTypes;
import oracle.sql.CLOB;

/**
 * Oracle数据库相关实现类
 */
public class EcityDbOracle extends EcityDbBase
{

    /**
     * The pool goes to the base class, which supplies the getConn, closeConn, executeSql and
     * executePreparedSql calls used below.
     */
    public EcityDbOracle(ConnectionPoolDbcp dbPool)
    {
        super(dbPool);
    }

    /*
     * 调用存储过程，返回各输出参数的值
     */
    @Override
    public List<PRODUCE_RESULT> executeCall(String procName, List<PRODUCE_PARAM> params) throws EcityException
    {
        CallableStatement stmt = null;
        // The connection is taken before the try, so the finally block returns it to closeConn on
        // every exit path, including the empty-parameter exception thrown inside the try.
        Connection conn = getConn();
        JdbcAdapter adapter = new JdbcAdapter();
        List<PRODUCE_RESULT> resultList = new ArrayList<PRODUCE_RESULT>();
        try
        {

            // An empty list is rejected before any SQL is built. Because EcityException is not a
            // SQLException, it passes the catch and goes straight to the caller, and the finally
            // block still closes the connection.
            if (params.size() <= 0)
            {
                throw EcityException.create(EnumErrDef.error_db_EcityDbOracleSql_callParam);
            }
            // Builds one placeholder per parameter, with commas between them. For three parameters
            // the loop runs for i=0 and i=1, giving "?,?,", and the final "?" makes "?,?,?". The
            // call string is then "{call procName(?,?,?) }".
            String paramSQL = "";
            for (int i = 0; i < params.size() - 1; i++)
            {
                paramSQL = paramSQL + "?,";
            }
            paramSQL += "?";
            String sql = "{call " + procName + "(" + paramSQL + ") }";
            stmt = conn.prepareCall(sql);
            //参数赋值和注册
            for (int i = 0; i < params.size(); i++)
            {
                // Each parameter is either registered as OUT or bound as input. Any direction
                // other than enumParam_OUT is treated as input, so the value is set and never read
                // back.
                PRODUCE_PARAM param = params.get(i);
                if (param.getParamInOrOut() == PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT)
                {
                    //输出参数
                    //注册
                    if (param.getParamType() == EnumDataType.enumDATA_CHAR)//字符串
                    {
                        // A non-empty name selects named binding. A null or empty name falls back
                        // to the 1-based position i+1, which matches the parameter's place in the
                        // list and in the placeholder string.
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            stmt.registerOutParameter(param.getParamName(), Types.VARCHAR);
                        }
                        else
                        {
                            stmt.registerOutParameter(i + 1, Types.VARCHAR);
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_INT)//int
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            stmt.registerOutParameter(param.getParamName(), Types.INTEGER);
                        }
                        else
                        {
                            stmt.registerOutParameter(i + 1, Types.INTEGER);
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_DATE)//Date
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            stmt.registerOutParameter(param.getParamName(), Types.DATE);
                        }
                        else
                        {
                            stmt.registerOutParameter(i + 1, Types.DATE);
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_DOUBLE)//double
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            stmt.registerOutParameter(param.getParamName(), Types.DOUBLE);
                        }
                        else
                        {
                            stmt.registerOutParameter(i + 1, Types.DOUBLE);
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_FLOAT)//float
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            stmt.registerOutParameter(param.getParamName(), Types.FLOAT);
                        }
                        else
                        {
                            stmt.registerOutParameter(i + 1, Types.FLOAT);
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_BLOB)//blob
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            stmt.registerOutParameter(param.getParamName(), Types.BLOB);
                        }
                        else
                        {
                            stmt.registerOutParameter(i + 1, Types.BLOB);
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_LONG)//long
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            stmt.registerOutParameter(param.getParamName(), Types.BIGINT);
                        }
                        else
                        {
                            stmt.registerOutParameter(i + 1, Types.BIGINT);
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_BYTE)//byte
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            stmt.registerOutParameter(param.getParamName(), Types.BINARY);
                        }
                        else
                        {
                            stmt.registerOutParameter(i + 1, Types.BINARY);
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_CURSOR)//cursor
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            // OracleTypes.CURSOR is the driver-specific type code that lets a REF
                            // CURSOR output come back as a ResultSet, which the result loop reads
                            // further down.
                            stmt.registerOutParameter(param.getParamName(), OracleTypes.CURSOR);
                        }
                        else
                        {
                            stmt.registerOutParameter(i + 1, OracleTypes.CURSOR);
                        }
                    }
                }
                else
                {
                    // Input values are cast to the boxed type that matches the declared enum. A
                    // value of another class throws ClassCastException, and a null value for int,
                    // double, float or long fails when it is unboxed.
                    if (param.getParamType() == EnumDataType.enumDATA_CHAR)//字符串
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            stmt.setString(param.getParamName(), (String)param.getValue());
                        }
                        else
                        {
                            stmt.setString(i + 1, (String)param.getValue());
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_INT)//int
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            // The cast to Integer followed by unboxing means getValue must return
                            // a non-null Integer for an enumDATA_INT input.
                            stmt.setInt(param.getParamName(), (Integer)param.getValue());
                        }
                        else
                        {
                            stmt.setInt(i + 1, (Integer)param.getValue());
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_DATE)//Date
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            stmt.setDate(param.getParamName(), (Date)param.getValue());
                        }
                        else
                        {
                            stmt.setDate(i + 1, (Date)param.getValue());
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_DOUBLE)//double
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            stmt.setDouble(param.getParamName(), (Double)param.getValue());
                        }
                        else
                        {
                            stmt.setDouble(i + 1, (Double)param.getValue());
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_FLOAT)//float
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            stmt.setFloat(param.getParamName(), (Float)param.getValue());
                        }
                        else
                        {
                            stmt.setFloat(i + 1, (Float)param.getValue());
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_LONG)//long
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            stmt.setLong(param.getParamName(), (Long)param.getValue());
                        }
                        else
                        {
                            stmt.setLong(i + 1, (Long)param.getValue());
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_BYTE)//byte
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            stmt.setBytes(param.getParamName(), (byte[])param.getValue());
                        }
                        else
                        {
                            stmt.setBytes(i + 1, (byte[])param.getValue());
                        }
                    }
                }
            }
            //执行
            stmt.execute();

            //取得输出参数
            for (int i = 0; i < params.size(); i++)
            {
                // The second pass runs after execute, because OUT values exist only then. It keeps
                // the original list order, so the results hold only the OUT parameters, in the
                // order they were declared.
                PRODUCE_PARAM param = params.get(i);
                if (param.getParamInOrOut() == PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT)
                {
                    //输出参数
                    PRODUCE_RESULT ret = new PRODUCE_RESULT();
                    // Each result carries the caller's name and type, so callers can match results
                    // to parameters. For an unnamed parameter the name stays null or empty.
                    ret.setParamName(param.getParamName());
                    ret.setParamType(param.getParamType());
                    // Each read uses the same name-or-position rule as the registration above, so
                    // an OUT parameter is read from the slot it was registered in.
                    if (param.getParamType() == EnumDataType.enumDATA_CHAR)//字符串
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            ret.setResult(stmt.getString(param.getParamName()));
                        }
                        else
                        {
                            ret.setResult(stmt.getString(i + 1));
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_INT)//int
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            ret.setResult(stmt.getInt(param.getParamName()));
                        }
                        else
                        {
                            ret.setResult(stmt.getInt(i + 1));
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_DATE)//Date
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            ret.setResult(stmt.getDate(param.getParamName()));
                        }
                        else
                        {
                            ret.setResult(stmt.getDate(i + 1));
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_DOUBLE)//double
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            ret.setResult(stmt.getDouble(param.getParamName()));
                        }
                        else
                        {
                            ret.setResult(stmt.getDouble(i + 1));
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_FLOAT)//float
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            ret.setResult(stmt.getFloat(param.getParamName()));
                        }
                        else
                        {
                            ret.setResult(stmt.getFloat(i + 1));
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_BLOB)//blob
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            ret.setResult(stmt.getBlob(param.getParamName()));
                        }
                        else
                        {
                            ret.setResult(stmt.getBlob(i + 1));
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_LONG)//long
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            ret.setResult(stmt.getLong(param.getParamName()));
                        }
                        else
                        {
                            ret.setResult(stmt.getLong(i + 1));
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_BYTE)//byte
                    {
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            ret.setResult(stmt.getBytes(param.getParamName()));
                        }
                        else
                        {
                            ret.setResult(stmt.getBytes(i + 1));
                        }
                    }
                    else if (param.getParamType() == EnumDataType.enumDATA_CURSOR)//cursor
                    {
                        // The cursor's rows are copied into a DataTable here, while the statement
                        // is still open. Closing the statement in the finally block also closes
                        // result sets obtained from it.
                        DataTable dt = new DataTable();
                        ResultSet rs = null;
                        if (param.getParamName() != null && param.getParamName().length() > 0)
                        {
                            rs = (ResultSet) (stmt.getObject(param.getParamName()));
                        }
                        else
                        {
                            rs = (ResultSet) (stmt.getObject(i + 1));
                        }
                        // JdbcAdapter reads the cursor's rows into dt, so the caller gets a
                        // detached table rather than a live ResultSet.
                        adapter.fillDataTable(dt, rs);
                        ret.setResult(dt);
                    }

                    // An OUT parameter is added to the list even when no type branch matched. In
                    // that case the result is left unset.
                    resultList.add(ret);
                }
            }
        }
        catch (SQLException e)
        {
            // Driver errors are wrapped in EcityException, so callers deal with a single exception
            // type.
            throw new EcityException(e);
        }
        finally
        {
            // The statement is closed before the connection is released. A failure to close it is
            // swallowed, so it cannot hide the call's result or its original exception.
            try
            {
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (SQLException e)
            {
                // A failure to close the statement does not replace the call's own outcome.
            }
            // closeConn runs after the statement cleanup, whether the call succeeded or threw.
            closeConn(conn);
        }
        // The list is returned only if nothing threw. It holds one entry per OUT parameter and is
        // empty when there are none.
        return resultList;
    }

    @Override
    public List<PRODUCE_RESULT> executeCallRS(String procName, List<PRODUCE_PARAM> params) throws EcityException
    {
        return null;
    }

    /**
     * 调用存储过程获取字符串的输出参数,不能用于其他类型的数据
     * @param procName 存储过程语句
     * @param paramName 参数名
     * @param paramType 参数类型
     * @param paramValue 参数值
     * @param outParamName 输出参数
     */
    @Override
    public String executeCall(String procName, String[] paramName, String[] paramType, Object[] paramValue,
            String outParamName) throws EcityException
    {
        // The connection is acquired outside the try so the finally block can always release it.
        CallableStatement stmt = null;
        Connection conn = getConn();
        try
        {

            // procName is used as the whole callee text, so any argument list and placeholders
            // must already be inside it, in the form the named bindings below expect.
            String sql = "{?=call " + procName + "}";
            stmt = conn.prepareCall(sql);
            //注册输出参数
            stmt.registerOutParameter(outParamName, Types.VARCHAR);

            //参数赋值
            for (int i = 0; i < paramName.length; i++)
            {
                // paramName, paramType and paramValue are parallel arrays indexed by i. paramType
                // and paramValue must be at least as long as paramName. Type strings are compared
                // case-insensitively against "string", "int", "double", "float", "date", "long"
                // and "byte", and any other string leaves that parameter unset.
                if (paramType[i].equalsIgnoreCase("string"))//字符串
                {
                    stmt.setString(paramName[i], (String) paramValue[i]);
                }
                else if (paramType[i].equalsIgnoreCase("int"))//int
                {
                    stmt.setInt(paramName[i], (Integer) paramValue[i]);
                }
                else if (paramType[i].equalsIgnoreCase("double"))//double
                {
                    stmt.setDouble(paramName[i], (Double) paramValue[i]);
                }
                else if (paramType[i].equalsIgnoreCase("float"))//float
                {
                    stmt.setFloat(paramName[i], (Float) paramValue[i]);
                }
                else if (paramType[i].equalsIgnoreCase("date"))//Date
                {
                    stmt.setDate(paramName[i], (Date) paramValue[i]);
                }
                else if (paramType[i].equalsIgnoreCase("long"))//long
                {
                    stmt.setLong(paramName[i], (Long) paramValue[i]);
                }
                else if (paramType[i].equalsIgnoreCase("byte"))//byte
                {
                    stmt.setBytes(paramName[i], (byte[]) paramValue[i]);
                }
            }

            //执行应该没有返回数据集
            stmt.execute();

            //取得输出参数
            return stmt.getString(outParamName);

        }
        catch (SQLException e)
        {
            throw new EcityException(e);
        }
        finally
        {
            try
            {
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (SQLException e)
            {
                // A failure to close the statement does not replace the call's own outcome.
            }
            closeConn(conn);
        }
    }

    /**
     * 调用存储过程，无输出参数
     * @param procName 存储过程名
     * @param paramName  各个参数的名字
     * @param paramType  各个参数的类型
     * @param paramValue 各个参数的值
     */
    @Override
    public void executeCallNoRet(String procName, String[] paramName, String[] paramType, Object[] paramValue)
            throws EcityException
    {
        // The connection is taken before the try, so closeConn in the finally block releases it on
        // every path.
        CallableStatement stmt = null;
        Connection conn = getConn();
        try
        {
            String sql = "{?=call " + procName + "}";
            stmt = conn.prepareCall(sql);
            //参数赋值
            for (int i = 0; i < paramName.length; i++)
            {
                // Uses the same parallel-array and type-string rules as the string-returning
                // overload. Nothing is registered or read back here.
                if (paramType[i].equalsIgnoreCase("string"))//字符串
                {
                    stmt.setString(paramName[i], (String) paramValue[i]);
                }
                else if (paramType[i].equalsIgnoreCase("int"))//int
                {
                    stmt.setInt(paramName[i], (Integer) paramValue[i]);
                }
                else if (paramType[i].equalsIgnoreCase("double"))//double
                {
                    stmt.setDouble(paramName[i], (Double) paramValue[i]);
                }
                else if (paramType[i].equalsIgnoreCase("float"))//float
                {
                    stmt.setFloat(paramName[i], (Float) paramValue[i]);
                }
                else if (paramType[i].equalsIgnoreCase("date"))//Date
                {
                    stmt.setDate(paramName[i], (Date) paramValue[i]);
                }
                else if (paramType[i].equalsIgnoreCase("long"))//long
                {
                    stmt.setLong(paramName[i], (Long) paramValue[i]);
                }
                else if (paramType[i].equalsIgnoreCase("byte"))//byte
                {
                    stmt.setBytes(paramName[i], (byte[]) paramValue[i]);
                }
            }

            //执行应该没有返回数据集
            stmt.execute();
        }
        catch (SQLException e)
        {
            throw new EcityException(e);
        }
        finally
        {
            try
            {
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (SQLException e)
            {
                // A failure to close the statement does not replace the call's own outcome.
            }
            closeConn(conn);
        }
    }

    //预处理语句查询,带有分页
    @Override
    public DataTable executePreparedSqlForPage(String sql, String[] paramName, Object[] paramValue, int pageIndex,
            int pageSize) throws EcityException
    {
        DataTable dt = new DataTable();
        // pageIndex is 1-based. For pageIndex=3 and pageSize=10 the inner filter keeps rownum <=
        // 30, and the outer filter keeps rn > 20, giving rows 21 to 30. The cap must sit in the
        // inner query because ROWNUM is assigned as rows pass the filter, so a plain "rownum > 20"
        // would match nothing. The numbering is captured as rn for the outer filter.
        sql = "select * from(select rownum rn,t.* from(" + sql + ")t where rownum <="
                + (pageIndex * pageSize) + ")where rn>" + ((pageIndex - 1) * pageSize);
        // Named parameters go unchanged to executePreparedSql, since the wrapper adds no
        // placeholders of its own.
        return executePreparedSql(sql, paramName, paramValue);
    }

    @Override
    public DataTable executeSqlForPage(String sql, int pageIndex, int pageSize) throws EcityException
    {
        DataTable dt = new DataTable();
        // Uses the same 1-based paging arithmetic as executePreparedSqlForPage. Here rn is the
        // last column of each row, not the first.
        sql = "select * from(select t.*,rownum rn from(" + sql + ")t where rownum <="
                + (pageIndex * pageSize) + ")where rn>" + ((pageIndex - 1) * pageSize);
        return executeSql(sql);
    }

    @Override
    public String formatDateValue(String value) throws EcityException
    {
        try
        {
            // The text is parsed and then formatted again with the same pattern. This makes it
            // pass through SimpleDateFormat, whose default lenient parsing accepts forms such as
            // single-digit fields and rolls out-of-range fields over. The result is written back
            // with two-digit fields.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The normalized text goes into a TO_DATE call whose mask matches the Java pattern,
            // giving a literal that can be placed directly in SQL.
            return "TO_DATE('" + dateFormat.format(dateFormat.parse(value)) + "','YYYY-MM-DD')";
        }
        catch (Exception e)
        {
            // Any failure, including a null value or unparsable text, is wrapped with the
            // format-date error code and the original text.
            throw EcityException.create(e, EnumErrDef.error_db_EcityDbOracleSql_formatdate, value);
        }
    }

    @Override
    public String formatDatetimeValue(String value) throws EcityException
    {
        try
        {
            // Uses the same parse-then-format round trip as formatDateValue, with a 24-hour time
            // part. The Oracle mask HH24:MI:SS corresponds to the Java HH:mm:ss.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return "TO_DATE('" + dateFormat.format(dateFormat.parse(value))
                    + "','YYYY-MM-DD HH24:MI:SS')";
        }
        catch (Exception e)
        {
            throw EcityException.create(e, EnumErrDef.error_db_EcityDbOracleSql_formatdate, value);
        }
    }

    @Override
    public byte[] executeSqlPic(String sqlStr, String fieldName) throws EcityException
    {
        return null;
    }

    @Override
    public DB_TYPES getDbTypeByTypeName(String typeName) throws EcityException
    {
        DB_TYPES result = null;
        // Generic names are first mapped to Oracle ones: int, double and float become number,
        // "character varying" becomes varchar2, and datetime becomes date. The result is then
        // looked up case-insensitively in the shared type list. For example, "FLOAT" becomes
        // "number" and matches the entry with size 18 and scale 10.
        List<DB_TYPES> typeList = getDbTypes();
        if (typeName.equalsIgnoreCase("int"))
        {
            typeName = "number";
        }
        else if (typeName.equalsIgnoreCase("character varying"))
        {
            typeName = "varchar2";
        }
        else if (typeName.equalsIgnoreCase("datetime"))
        {
            typeName = "date";
        }
        else if (typeName.equalsIgnoreCase("double") || typeName.equalsIgnoreCase("float"))
        {
            typeName = "number";
        }
        // Returns the first entry whose name matches. A name with no match, such as "text", leaves
        // result null, and null is returned.
        for (int i = 0; i < typeList.size(); i++)
        {
            if (typeList.get(i) == null || typeList.get(i).name == null)
            {
                continue;
            }
            if (typeList.get(i).name.equalsIgnoreCase(typeName))
            {
                result = typeList.get(i);
                return result;
            }
        }
        return result;
    }

    /**
     * Filled once by getDbTypes and shared by every instance. Its entries are listed in
     * alphabetical order of type name.
     */
    private static List<DB_TYPES> dbTypeCache = null;

    /**
     * One lock serializes both static caches, so a type lookup waits while another thread fills
     * the index-name cache.
     */
    private static Object cacheLock = new Object();

    @Override
    public List<DB_TYPES> getDbTypes() throws EcityException
    {
        // The check and the fill happen under the lock, so the list is built only once even when
        // several threads call this at the same time.
        synchronized (cacheLock)
        {
            // After the first call, the same list object is returned to every caller.
            if (dbTypeCache != null)
            {
                return dbTypeCache;
            }
            // Each entry is a type name with two numbers, which are non-zero only for char,
            // number, nvarchar2, raw and varchar2.
            dbTypeCache = new ArrayList<DB_TYPES>();
            dbTypeCache.add(new DB_TYPES("binary_double", 0, 0));
            dbTypeCache.add(new DB_TYPES("binary_float", 0, 0));
            dbTypeCache.add(new DB_TYPES("blob", 0, 0));
            dbTypeCache.add(new DB_TYPES("clob", 0, 0));
            dbTypeCache.add(new DB_TYPES("char", 10, 0));
            dbTypeCache.add(new DB_TYPES("date", 0, 0));
            dbTypeCache.add(new DB_TYPES("interval day to second", 0, 0));
            dbTypeCache.add(new DB_TYPES("interval year to month", 0, 0));
            dbTypeCache.add(new DB_TYPES("long", 0, 0));
            dbTypeCache.add(new DB_TYPES("long raw", 0, 0));
            dbTypeCache.add(new DB_TYPES("nclob", 0, 0));
            dbTypeCache.add(new DB_TYPES("number", 18, 10));
            dbTypeCache.add(new DB_TYPES("nvarchar2", 50, 0));
            dbTypeCache.add(new DB_TYPES("raw", 20, 0));
            dbTypeCache.add(new DB_TYPES("timestamp", 0, 0));
            dbTypeCache.add(new DB_TYPES("timestamp with local time zone", 0, 0));
            dbTypeCache.add(new DB_TYPES("timestamp with time zone", 0, 0));
            dbTypeCache.add(new DB_TYPES("varchar2", 50, 0));
        }
        return dbTypeCache;
    }

    /**
     * Maps a connection URL to a map from "TABLE_COLUMN" keys to index names. Each URL is loaded
     * once, and nothing in this class clears or refreshes it.
     */
    private static HashMap<String, HashMap<String, String>> indexNameCache = null;

    @Override
    public String getColumnIndexName(String tableName, String colName) throws EcityException
    {
        // The whole load and lookup runs under cacheLock, including the dictionary query for a URL
        // that has not been seen yet.
        synchronized (cacheLock)
        {
            if (indexNameCache == null)
            {
                indexNameCache = new HashMap<String, HashMap<String, String>>();
            }
            // The first call for a database URL reads every row of user_ind_columns for the
            // connected schema and caches them. Later calls for that URL make no query.
            if (!indexNameCache.containsKey(m_dbInfo.getUrl()))
            {
                StringBuilder sql = new StringBuilder();
                sql.append("select * from user_ind_columns");
                DataTable dt = executeSql(sql.toString());
                HashMap<String, String> currentTableData = new HashMap<String, String>();
                for (int i = 0; i < dt.getRows().size(); i++)
                {
                    String currentTableName = dt.getRows().get(i).getString("table_name");
                    String currentColName = dt.getRows().get(i).getString("column_name");
                    String currentIndexName = dt.getRows().get(i).getString("index_name");
                    // Keys join table and column with an underscore and are compared
                    // case-sensitively, so callers must pass names in the case the dictionary
                    // stores them. A column that appears in several indexes keeps the index name
                    // from the last row read.
                    currentTableData.put(currentTableName + "_" + currentColName, currentIndexName);
                }
                indexNameCache.put(m_dbInfo.getUrl(), currentTableData);
            }
            // Returns null when the column has no cached index.
            if (indexNameCache.get(m_dbInfo.getUrl()).containsKey(tableName + "_" + colName))
            {
                return indexNameCache.get(m_dbInfo.getUrl()).get(tableName + "_" + colName);
            }
            return null;
        }
    }

    @Override
    public String getWithIndexDes(String idx) throws EcityException
    {
        return "";
    }

    @Override
    public void updateClobByGID(String tableName, long gid, String columnName, String contents) throws EcityException
    {
        Connection connection = null;
        PreparedStatement pstmt = null;
        String sqlText = "";
        try
        {
            //生成数据库连接
            connection = getConn();
            //设置为不自动提交
            connection.setAutoCommit(false);
            // Auto-commit is off, so the reset, the lock and the write form one transaction.
            // Resetting the column to empty_clob() guarantees a writable locator exists, because a
            // NULL column has none to stream into.
            sqlText = "update " + tableName + " set " + columnName + "=empty_clob() where gid=" + gid;
            pstmt = connection.prepareStatement(sqlText);
            pstmt.executeUpdate();
            // The update statement is closed here because pstmt is about to be reassigned. The
            // finally block closes only the second statement.
            pstmt.close();

            // FOR UPDATE locks the row and returns a locator that accepts writes within this
            // transaction.
            sqlText = "select " + columnName + " from " + tableName + " where gid=" + gid
                    + " for update";
            pstmt = connection.prepareStatement(sqlText);
            ResultSet rss = pstmt.executeQuery();
            // Every row with this gid is written. If no row matches, the loop does not run and the
            // commit succeeds without writing anything.
            while (rss.next())
            {
                // The cast to oracle.sql.CLOB needs the driver's own Clob implementation. The text
                // is streamed through the character output stream, and closing the writer
                // completes the write into the locator.
                CLOB cc = (CLOB)rss.getClob(1);
                BufferedWriter wr = new BufferedWriter(cc.getCharacterOutputStream());
                wr.write(contents, 0, contents.length());
                wr.flush();
                wr.close();
            }
            // Committing releases the lock and makes the empty-clob reset and the written text
            // visible together.
            connection.commit();
        }
        catch (SQLException sqle)
        {
            // Any SQL or write error rolls back both the reset and the partial write. The failing
            // SQL text is printed before the error is wrapped and rethrown.
            try
            {
                connection.rollback();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }

            System.out.println(sqlText);
            throw new EcityException(sqle);
        }
        catch (IOException ioe)
        {
            try
            {
                connection.rollback();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }

            System.out.println(sqlText);
            throw new EcityException(ioe);
        }
        finally
        {
            // The second statement and the connection are released here. A close failure is
            // rethrown with the statement-close error code.
            try
            {
                if (pstmt != null)
                {
                    pstmt.close();
                }

                closeConn(connection);
            }
            catch (SQLException e)
            {
                throw EcityException.create(e, EnumErrDef.error_db_EcityDbBase_statementClose);
            }
        }
    }

    @Override
    public void updateClobByGID(String tableName, long gid, String[] columnName, String[] contents) throws EcityException
    {
        // An empty column array is rejected before a connection is taken.
        if(columnName.length == 0)
        {
            throw new EcityException("请传入数据!");
        }
        // Each column needs exactly one content string, paired by index.
        if(columnName.length != contents.length)
        {
            throw new EcityException("传入的列数目和值的数目不一致!");
        }
        Connection connection = null;
        PreparedStatement pstmt = null;
        String sqlText = "";
        try
        {
            //生成数据库连接
            connection = getConn();
            //设置为不自动提交
            connection.setAutoCommit(false);
            String setTxt = "";
            String columnTxt = "";
            // Builds both lists in one pass and then removes the trailing comma. For columns A and
            // B this gives "A=empty_clob(),B=empty_clob()" and "A,B".
            for(int i=0; i<columnName.length; i++)
            {
                setTxt += columnName[i] + "=empty_clob(),";
                columnTxt += columnName[i] + ",";
            }
            setTxt = setTxt.substring(0, setTxt.length()-1);
            columnTxt = columnTxt.substring(0, columnTxt.length()-1);
            // All named columns are reset in a single update, so each gets a writable locator.
            sqlText = "update " + tableName + " set " + setTxt + " where gid=" + gid;
            pstmt = connection.prepareStatement(sqlText);
            pstmt.executeUpdate();
            pstmt.close();

            // The select lists the columns in array order, so column i+1 of the result set
            // corresponds to contents[i].
            sqlText = "select " + columnTxt + " from " + tableName + " where gid=" + gid
                    + " for update";
            pstmt = connection.prepareStatement(sqlText);
            ResultSet rss = pstmt.executeQuery();
            while (rss.next())
            {
                //逐个字段写入
                for(int i=0; i<contents.length; i++)
                {
                    String content = contents[i];
                    // contents[i] is written into the locator at select position i+1, one writer
                    // per column, and each writer is closed before the next column is written.
                    CLOB cc = (CLOB)rss.getClob(i+1);
                    BufferedWriter wr = new BufferedWriter(cc.getCharacterOutputStream());
                    wr.write(content, 0, content.length());
                    wr.flush();
                    wr.close();
                }
            }
            // A single commit covers the reset and the writes for every column.
            connection.commit();
        }
        catch (SQLException sqle)
        {
            // A failure in any column rolls back every column, so none keep the empty value or
            // partial text.
            try
            {
                connection.rollback();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }

            System.out.println(sqlText);
            throw new EcityException(sqle);
        }
        catch (IOException ioe)
        {
            try
            {
                connection.rollback();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }

            System.out.println(sqlText);
            throw new EcityException(ioe);
        }
        finally
        {
            try
            {
                if (pstmt != null)
                {
                    pstmt.close();
                }

                closeConn(connection);
            }
            catch (SQLException e)
            {
                throw EcityException.create(e, EnumErrDef.error_db_EcityDbBase_statementClose);
            }
        }
    }
}
