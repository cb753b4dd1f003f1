package com.zenbetia.datatable;

import com.zenbetia.exception.EcityException;

/**
 * Rows of a query in memory. Values live in the columns, one slot per row; a row knows its slot.
 */
public class DataTable {
	private String tableName;
	private DataColumnCollection columns = new DataColumnCollection(this);
	private DataRowCollection rows = new DataRowCollection(this);
	/** slots taken in every column, by rows of the collection and by detached new rows */
	private int slots = 0;

	public DataTable() {
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public DataColumnCollection getColumns() {
		return columns;
	}

	public DataRowCollection getRows() {
		return rows;
	}

	/**
	 * A row of this table's columns, not in getRows(): it adds an empty slot to every column.
	 */
	public DataRow newRow() {
		for (int i = 0; i < columns.size(); i++) {
			columns.get(i).getDataStorage().add(null);
		}
		return new DataRow(this, slots++);
	}

	/**
	 * A new empty table with the same name and columns (name, type, type name, precision,
	 * scale, label), no rows.
	 */
	public DataTable copyTo() throws EcityException {
		DataTable copy = new DataTable();
		copy.tableName = tableName;
		for (int i = 0; i < columns.size(); i++) {
			DataColumn col = columns.get(i);
			DataColumn dc = new DataColumn(col.getColumnName(), col.getDataType());
			dc.setDataTypeName(col.getDataTypeName());
			dc.setPrecision(col.getPrecision());
			dc.setScale(col.getScale());
			dc.setLabel(col.getLabel());
			copy.columns.add(dc);
		}
		return copy;
	}
}
