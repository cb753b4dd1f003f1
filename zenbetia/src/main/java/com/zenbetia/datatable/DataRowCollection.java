package com.zenbetia.datatable;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a DataTable, in order.
 */
public class DataRowCollection {
	private DataTable table;
	private List<DataRow> rows = new ArrayList<DataRow>();

	public DataRowCollection(DataTable table) {
		this.table = table;
	}

	public int size() {
		return rows.size();
	}

	public DataRow get(int index) {
		return rows.get(index);
	}

	/**
	 * Appends an empty row and returns it.
	 */
	public DataRow addNew() {
		DataRow row = table.newRow();
		rows.add(row);
		return row;
	}

	/**
	 * Takes the row out of the list; later rows move up one place. Its column slots stay.
	 */
	public DataRow remove(int index) {
		return rows.remove(index);
	}
}
