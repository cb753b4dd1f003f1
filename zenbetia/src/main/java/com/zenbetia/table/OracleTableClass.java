/*
 * Inserts a Record into an Oracle table by taking the next value from the sequence seq_<table>_gid
 * first, writing it into a column literally named gid, and then appending every other column whose
 * value or default is non-empty. The statement runs without the explicit transaction the other
 * database classes use. The id returned is the sequence value fetched before the insert, or 0 when
 * the table has no OID field.
 */
package com.zenbetia.table;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.common.AttField;
import com.zenbetia.exception.EcityException;

import java.util.List;

/**
 * oracle数据库类型表分类
 */
public class OracleTableClass extends TableClass {

    /**
     *
     * @param ws IWorkspace接口
     * @param strName String 表名
     * @throws EcityException
     */
    public OracleTableClass(IWorkspace ws, String strName) throws EcityException {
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

        if (getOIDField().length() > 0) {
            // For table pipe this produces "select seq_pipe_gid.nextval gid from dual".
            String sql = new StringBuilder("select seq_").append(tableName).append("_gid.nextval gid from dual").toString();
            id = this.workspace.getDb().executeSql(sql).getRows().get(0).getInt("gid");
            // The column name is fixed as gid, whatever name getOIDField() returns.
            cols.append("gid");
            values.append(id);
        }

        List<AttField> lstFields = this.getFields();
        AttField field;
        String colname = "";
        String inputValue = "";
        // Starts true when gid was already written, so the first record column gets a leading
        // comma: "(gid,name) VALUES(42,v1)".
        boolean isUpdateCol = getOIDField().length() > 0;

        for (int i = 0; i < lstFields.size(); i++) {
            field = lstFields.get(i);
            colname = field.getColname();
            // Skipped because the OID value, when present, has already been added as gid.
            if (colname.equalsIgnoreCase(getOIDField())) {
                continue;
            }
            inputValue = objRec.getStringValue(colname);
            if ((inputValue == null || inputValue.length() == 0)
                    && (field.getDefval() == null || field.getDefval().length() == 0)) {
                continue;
            }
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
        cols.append(")");
        values.append(")");

        cols.append(values);
        String strSql = cols.toString();
        // A failure here leaves the sequence value consumed and propagates from executeSqlNoQuery
        // unchanged.
        objDb.executeSqlNoQuery(strSql);

        return id;
    }
}
