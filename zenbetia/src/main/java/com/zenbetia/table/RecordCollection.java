/*
 * Wraps a JDBC ResultSet together with its table object and database handle, turning rows into
 * Record objects one at a time. Setting the result set caches its column labels, and next() then
 * creates a Record through the table object and fills it by those labels. first and absolute move
 * the cursor, and close shuts the database object.
 */
package com.zenbetia.table;

import com.zenbetia.db.IECityDb;
import com.zenbetia.exception.EcityException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * 记录集合类
 */
public class RecordCollection {

    private ResultSet resultSet = null;
    private String[] columnNames = null;
    private ITableClass tableClass = null;

    public ITableClass getTableClass() {
        return tableClass;
    }

    public void setTableClass(ITableClass tableClass) {
        this.tableClass = tableClass;
    }

    /**
     * rs must be non-null, since set_rs reads its metadata at once and would throw
     * NullPointerException.
     */
    public RecordCollection(ITableClass tableClass, IECityDb objDb, ResultSet rs) throws EcityException {
        this.tableClass = tableClass;
        this.objDb = objDb;

        this.set_rs(rs);
    }

    public ResultSet get_rs() {
        return resultSet;
    }

    public void set_rs(ResultSet rs) throws EcityException {
        this.resultSet = rs;
        try {
            ResultSetMetaData meta = rs.getMetaData();
            int columnCount = meta.getColumnCount();
            this.columnNames = new String[columnCount];
            // JDBC columns are 1-based while columnNames is 0-based; labels are trimmed and keep
            // their case.
            for (int k = 1; k <= columnCount; k++) {
                String lowerCase = meta.getColumnLabel(k);
                lowerCase = lowerCase.trim();
                this.columnNames[k - 1] = lowerCase;
            }
        } catch (SQLException e) {
            throw new EcityException(e);
        }
    }

    public IECityDb get_objDb() {
        return objDb;
    }

    public void set_objDb(IECityDb objDb) {
        this.objDb = objDb;
    }

    /**
     * Set by the constructor or set_objDb, and used only by close.
     */
    private IECityDb objDb = null;

    /**
     * 获取记录集合中的下一个记录
     *
     * @return Record对象
     */
    public Record next() throws EcityException {
        Record record = null;
        if (this.resultSet == null) {
            throw new EcityException("未设置ResultSet对象");
        }
        if (this.tableClass == null) {
            throw new EcityException("未设置tableClass对象");
        }
        try {
            // Returns null once the result set is exhausted, which is how callers detect the end.
            if (this.resultSet.next()) {
                record = tableClass.createRecord();
                for (int j = 0, len = this.columnNames.length; j < len; j++) {
                    // Record.setValue also adds each label to the record's updateAtts and turns
                    // empty strings into null.
                    record.setValue(this.columnNames[j], this.resultSet.getObject(j + 1));
                }
            }
        } catch (SQLException e) {
            throw new EcityException(e);
        }
        return record;
    }

    /**
     * 将指针移到起始行
     *
     * @return true or false
     */
    public boolean first() throws EcityException {
        try {
            // first and absolute need a scrollable result set; on a forward-only one JDBC throws
            // SQLException, which is wrapped here.
            return this.resultSet.first();
        } catch (SQLException e) {
            throw new EcityException(e);
        }
    }

    /**
     * 将指针移到指定行
     *
     * @param index int型
     * @return true or false
     * @throws EcityException
     */
    public boolean absolute(int index) throws EcityException {
        try {
            return this.resultSet.absolute(index);
        } catch (SQLException e) {
            throw new EcityException(e);
        }
    }

    /**
     * 关闭数据库连接
     */
    public void close() {
        try {
            // Closes the database object rather than the result set, and prints and swallows any
            // failure.
            this.objDb.close();
        } catch (EcityException e) {
            e.printStackTrace();
        }
    }
}
