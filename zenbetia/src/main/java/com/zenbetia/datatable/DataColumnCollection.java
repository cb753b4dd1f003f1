/*
 * Keeps a table's columns in order together with a map from each column name, lowercased and
 * trimmed, to its position, so name lookups ignore case and surrounding spaces. Every insert or
 * removal rebuilds the whole map, which keeps positions in step with the list.
 */
package com.zenbetia.datatable;

import com.zenbetia.exception.EcityException;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class DataColumnCollection {

	private HashMap nameIndex = new HashMap();

	private List columns = new Vector();

	public DataColumnCollection(DataTable table) {
	}

	private void rebuildIndex() {
		nameIndex.clear();
		int index = 0;
		int i = columns.size();
		for (int j = 0; j < i; j++) {
			DataColumn col = (DataColumn) columns.get(j);
			// Positions are recomputed from scratch: with columns ID and Name, removing position 0
			// moves name from 1 to 0. If two names are equal after lowercasing and trimming, the
			// later position is the one left in the map.
			nameIndex.put(col.getColumnName().toLowerCase().trim(), new Integer(
					index++));
		}
	}

	public boolean contains(String name) {
		name = name.toLowerCase().trim();
		return this.nameIndex.containsKey(name);
	}

	@SuppressWarnings("boxing")
	public int getColumnIndex(String columnName) throws EcityException {
		String key = columnName.toLowerCase().trim();
		if (nameIndex.containsKey(key)) {
			return Integer.parseInt(nameIndex.get(key).toString());
		}
		return -1;
	}

	public int size() {

		return columns.size();
	}

	public void clear() {
		columns.clear();
		nameIndex.clear();
	}

	public boolean add(DataColumn col) throws EcityException {

		// DataColumn does not override equals, so the middle branch is an identity check: adding
		// the same object again returns true without adding it, while a different column with the
		// same name returns false.
		if (get(col.getColumnName()) == null) {
			boolean info = columns.add(col);
			rebuildIndex();
			return info;
		} else if (get(col.getColumnName()).equals(col)) {
			return true;
		} else {
			return false;
		}

	}

	public void add(int index, DataColumn col) throws EcityException {

		DataColumn column = get(col.getColumnName());
		// Unlike add(DataColumn), this version ignores a duplicate name silently and returns
		// nothing to report it.
		if (column == null) {

			columns.add(index, col);
			rebuildIndex();
		} else if (column.equals(col)) {

		}

	}

	public boolean remove(DataColumn col) {
		boolean info = columns.remove(col);
		rebuildIndex();
		return info;
	}

	public DataColumn remove(int index) {
		DataColumn col = (DataColumn) columns.remove(index);
		rebuildIndex();
		return col;
	}

	@SuppressWarnings("boxing")
	public DataColumn remove(String name) throws EcityException {
		Integer index;
		// A missing name gives -1, so the method returns null rather than throwing.
		if ((index = getColumnIndex(name)) >= 0) {
			return remove(index);
		} else {
			return null;
		}
	}

	public DataColumn get(int index) {
		return (DataColumn) (columns.get(index));
	}

	public DataColumn get(String name) throws EcityException {

		Integer index;
		if ((index = getColumnIndex(name)) >= 0) {
			return get(index);
		} else {
			return null;
		}
	}

}
