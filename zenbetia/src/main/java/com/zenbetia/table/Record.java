package com.zenbetia.table;

import com.zenbetia.datatable.DataRow;
import com.zenbetia.exception.EcityException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 记录对象
 */
public class Record {
    private DataRow attribute = null;
    /**
     * 需要更新的字段名
     */
    public List<String> updateAtts = new ArrayList<String>();
    private ITableClass tableClass = null;

    /**
     * 返回Record对象的OID值
     *
     * @return long OID值
     * @throws EcityException
     */
    public long getOID() throws EcityException {
        return this.getLongValue(this.tableClass.getOIDField());
    }

    /**
     * 给Record对象的某个属性设置相应值，同时将该属性名记录到updateAtts中
     * @param name  对象属性名
     * @param value 属性值
     * @throws EcityException
     */
    public void setValue(String name, Object value) throws EcityException {
        //设置属性值时自动将该属性名称添加到updateAtts集合中
        int j = 0;
        String updateName = name;
        for (; j < this.updateAtts.size(); j++) {
            if (this.updateAtts.get(j).equalsIgnoreCase(updateName)) {
                break;
            }
        }
        if (j >= this.updateAtts.size()) {
            this.updateAtts.add(updateName);
        }
        //处理空字符串情况，自动转为null存储
        if (value != null && value.toString().length() == 0){
            value = null;
        }
        try {
            this.attribute.setObject(name, value);
        }catch (EcityException e){
            e.setErrStr("列" + name+ "设值失败>> " +e.getErrStr());
            throw e;
        }
    }

    /**
     * 给Record对象设置属性对象
     *
     * @param row 属性对象
     */
    public void setAttribute(DataRow row) {
        this.attribute = row;
    }

    /**
     * 获取Record对象的属性对象
     *
     * @return Record对象的属性对象
     */
    public DataRow getAttribute() {
        return attribute;
    }

    /**
     * 获取Record对象指定名称的String类型的属性值
     *
     * @param name 列名
     * @return Record对象指定名称的String类型的属性值
     * @throws EcityException
     */
    public String getStringValue(String name) throws EcityException {
        return attribute.getString(name);
    }

    /**
     * 获取Record对象指定名称的Boolean类型的属性值
     *
     * @param name 列名
     * @return Record对象指定名称的Boolean类型的属性值
     * @throws EcityException
     */
    public boolean getBooleanValue(String name) throws EcityException {
        return attribute.getBoolean(name);
    }

    /**
     * 获取Record对象指定名称的Byte类型的属性值
     *
     * @param columnIndex 列名
     * @return Record对象指定名称的Byte类型的属性值
     * @throws EcityException
     */
    public byte getByteValue(String columnIndex) throws EcityException {
        return attribute.getByte(columnIndex);
    }

    /**
     * 获取Record对象指定名称的byte型数组属性值
     *
     * @param columnIndex 列名
     * @return 指定名称的byte型数组属性值
     * @throws EcityException
     */
    public byte[] getBytesValue(String columnIndex) throws EcityException {
        return attribute.getBytes(columnIndex);
    }

    /**
     * 获取Record对象指定名称的Date类型的属性值
     *
     * @param name 列名
     * @return Record对象指定名称的Date类型的属性值
     * @throws EcityException
     */
    public Date getDateValue(String name) throws EcityException {
        return attribute.getDate(name);
    }

    /**
     * 获取Record对象指定列的Double类型的属性值，保留3位小数
     *
     * @param name 列名
     * @return Record对象指定列的Double类型的属性值
     * @throws EcityException
     */
    public Double getDoubleValue(String name) throws EcityException {
        return new BigDecimal(attribute.getDouble(name)).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 获取Record对象指定列的Float类型的属性值，保留3位小数
     *
     * @param name 列名
     * @return Record对象指定列的Float类型的属性值
     * @throws EcityException
     */
    public Float getFloatValue(String name) throws EcityException {
        return new BigDecimal(attribute.getDouble(name)).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 获取Record对象指定列的Integer类型的属性值
     *
     * @param name 列名
     * @return Record对象指定列的Integer类型的属性值
     * @throws EcityException
     */
    public Integer getIntValue(String name) throws EcityException {
        return attribute.getInt(name);
    }

    /**
     * 获取Record对象指定列的Long类型的属性值
     *
     * @param name 列名
     * @return Record对象指定列的Long类型的属性值
     * @throws EcityException
     */
    public Long getLongValue(String name) throws EcityException {
        return attribute.getLong(name);
    }

    /**
     * 获取Record对象指定列的Short类型的属性值
     * @param name 列名
     * @return Record对象指定列的Short类型的属性值
     * @throws EcityException
     */
    public Short getShortValue(String name) throws EcityException {
        return attribute.getShort(name);
    }

    /**
     * 获取Object对象
     *
     * @param columnIndex 列名
     * @return Object对象
     * @throws EcityException
     */
    public Object getObjectValue(String columnIndex) throws EcityException {
        return attribute.getObject(columnIndex);
    }

    /**
     * 获取Record对象的ITableClass接口
     *
     * @return Record对象的ITableClass接口
     */
    public ITableClass getTableClass() {
        return tableClass;
    }

    /**
     * 给Record对象设置ITableClass接口
     *
     * @param tbCls ITableClass对象
     */
    public void setTableClass(ITableClass tbCls) {
        tableClass = tbCls;
    }
}
