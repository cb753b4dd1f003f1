/*
 * Inserts a Record into a PostgreSQL table with one INSERT over every non-OID column whose value
 * or default is non-empty. It then reads the generated key with lastval() in the same transaction.
 * Any exception inside the try block rolls back and is rethrown as EcityException.
 */
package com.zenbetia.table;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.common.AttField;
import com.zenbetia.exception.EcityException;

import java.util.List;

public class PostgreTableClass extends TableClass{
    /**
     *
     * @param ws IWorkspace接口
     * @param strName String 表名
     * @throws EcityException
     */
    public PostgreTableClass(IWorkspace ws, String strName) throws EcityException {
        super(ws, strName);
    }

    /**
     * 添加Record对象到当前工程下的该表中
     *
     * @param objRec Record对象
     * @return long 新增后的记录ID
     * @throws EcityException
     */
    @Override
    public long append(Record objRec) throws EcityException {
        long id = 0;
        StringBuilder cols = new StringBuilder("INSERT INTO ");
        StringBuilder values = new StringBuilder();

        cols.append(tableName).append("(");
        values.append(" VALUES(");

        List<AttField> lstFields = this.getFields();
        AttField field;
        String colname = "";
        String inputValue = "";
        boolean isUpdateCol = false;

        // The transaction opens before the column loop, so failures in reading values or in value
        // conversion also roll back.
        objDb.beginTransaction();
        try {
            for (int i = 0; i < lstFields.size(); i++) {
                field = lstFields.get(i);
                colname = field.getColname();
                if (colname.equalsIgnoreCase(getOIDField())) {
                    continue;
                }
                inputValue = objRec.getStringValue(colname);
                // The include test is the positive form of the other classes' skip test: a record
                // value or a field default must be non-empty.
                if ((inputValue != null && inputValue.length() != 0)
                        || (field.getDefval() != null && field.getDefval().length() != 0)) {
                    inputValue = getValueByValueDataType(inputValue, getDefVal(objRec, colname, field.getDefval()),
                            field.getDatatype());

                    if (isUpdateCol) {
                        cols.append(",");
                        values.append(",");
                    }
                    cols.append(colname);
                    values.append(inputValue);
                    isUpdateCol = true;
                }
            }

            cols.append(")");
            values.append(")");

            cols.append(values);
            String strSql = cols.toString();
            objDb.executeSqlNoQuery(strSql);
            if (getOIDField().length() > 0) {
                // lastval() returns the most recent sequence value obtained in this session, so it
                // is read before commit, right after the insert.
                strSql = "select lastval() as gid";
                id = objDb.executeSql(strSql).getRows().get(0).getInt("gid");
            }
            objDb.commitTransaction();
        } catch (Exception e) {
            objDb.rollbackTransaction();
            throw new EcityException(e);
        }
        return id;
    }
}
