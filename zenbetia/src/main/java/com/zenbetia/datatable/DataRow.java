/*
 * Reads and writes one slot of a DataTable's column storage. Each accessor finds a column through
 * table.getColumns(), by name or position, then reads or writes the value at this row's index.
 * Typed getters turn the stored object into the wanted type through toNumber, and getBoolean,
 * getDate and getBytes first check for their own type. Rows come from DataTable.newRow, which
 * grows every column by one slot before the row is built.
 */
package com.zenbetia.datatable;

import com.zenbetia.exception.EcityException;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One row of a DataTable: reads and writes its slot in each column, by column index or by
 * column name (case and surrounding spaces ignored).
 */
public class DataRow {
	private DataTable table;
	/**
	 * Slot in each column's storage, fixed at creation; removing a row from DataRowCollection
	 * changes its list position but not this slot.
	 */
	private int index;

	DataRow(DataTable table, int index) {
		this.table = table;
		this.index = index;
	}

	public DataTable getTable() {
		return table;
	}

	private DataColumn column(String name) throws EcityException {
		// A null lookup means the name is missing, which is thrown; the by-position accessors do
		// not make this check.
		DataColumn col = table.getColumns().get(name);
		if (col == null)
			throw new EcityException("没有字段:" + name);
		return col;
	}

	/**
	 * Numbers as they are; null gives 0, true 1, false 0, text is parsed.
	 */
	private static Number toNumber(Object value) throws EcityException {
		if (value == null)
			return 0;
		if (value instanceof Number)
			return (Number) value;
		if (value instanceof Boolean)
			return ((Boolean) value) ? 1 : 0;
		try {
			// BigDecimal keeps the fraction, so each caller's narrowing decides: "12.7" gives 12
			// from getInt, and 70000 gives 4464 from getShort because shortValue wraps.
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new EcityException(e, "不是数值:" + value);
		}
	}

	public Object getObject(int columnIndex) throws EcityException {
		return table.getColumns().get(columnIndex).getValue(index);
	}

	public Object getObject(String name) throws EcityException {
		return column(name).getValue(index);
	}

	public String getString(int columnIndex) throws EcityException {
		return table.getColumns().get(columnIndex).getString(index);
	}

	public String getString(String name) throws EcityException {
		return column(name).getString(index);
	}

	/**
	 * Like getString, but null when the table has no such column.
	 */
	public String getStringNull(String name) throws EcityException {
		DataColumn col = table.getColumns().get(name);
		return col == null ? null : col.getString(index);
	}

	public int getInt(int columnIndex) throws EcityException {
		return toNumber(getObject(columnIndex)).intValue();
	}

	public int getInt(String name) throws EcityException {
		return toNumber(getObject(name)).intValue();
	}

	public long getLong(int columnIndex) throws EcityException {
		return toNumber(getObject(columnIndex)).longValue();
	}

	public long getLong(String name) throws EcityException {
		return toNumber(getObject(name)).longValue();
	}

	public double getDouble(int columnIndex) throws EcityException {
		return toNumber(getObject(columnIndex)).doubleValue();
	}

	public double getDouble(String name) throws EcityException {
		return toNumber(getObject(name)).doubleValue();
	}

	public short getShort(String name) throws EcityException {
		return toNumber(getObject(name)).shortValue();
	}

	public byte getByte(String name) throws EcityException {
		return toNumber(getObject(name)).byteValue();
	}

	/**
	 * Non-Boolean values go through intValue first, so "0" gives false, 2.5 gives true, and 0.5
	 * gives false because it truncates to 0.
	 */
	public boolean getBoolean(String name) throws EcityException {
		Object value = getObject(name);
		if (value instanceof Boolean)
			return (Boolean) value;
		return toNumber(value).intValue() != 0;
	}

	public Date getDate(String name) throws EcityException {
		Object value = getObject(name);
		// A java.sql.Timestamp passes as a Date; a date held as text is thrown, not parsed.
		if (value == null || value instanceof Date)
			return (Date) value;
		throw new EcityException("字段" + name + "不是日期:" + value);
	}

	public byte[] getBytes(String name) throws EcityException {
		Object value = getObject(name);
		if (value == null || value instanceof byte[])
			return (byte[]) value;
		// The value is non-null here, so naming its class is possible.
		throw new EcityException("字段" + name + "不是二进制值:" + value.getClass().getName());
	}

	public void setObject(int columnIndex, Object value) throws EcityException {
		table.getColumns().get(columnIndex).setValue(index, value);
	}

	public void setObject(String name, Object value) throws EcityException {
		column(name).setValue(index, value);
	}

	public void setString(int columnIndex, String value) throws EcityException {
		table.getColumns().get(columnIndex).setString(index, value);
	}

	public void setString(String name, String value) throws EcityException {
		column(name).setString(index, value);
	}

	public void setInt(String name, int value) throws EcityException {
		// The int is stored boxed as an Integer; no conversion to the column's declared type
		// happens in this class.
		column(name).setValue(index, value);
	}

	public void setInt(int columnIndex, int value) throws EcityException {
		table.getColumns().get(columnIndex).setValue(index, value);
	}
}
