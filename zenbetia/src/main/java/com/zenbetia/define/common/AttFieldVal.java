/*
 * One candidate value of a column, pairing the stored database value with its display text and
 * tagged by table and column name; all fields start as "".
 */
package com.zenbetia.define.common;

public class AttFieldVal {
	private String tablename = "";
	private String colname = "";
	private String dbval = "";
	private String dispval = "";

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getColname() {
		return colname;
	}

	public void setColname(String colname) {
		this.colname = colname;
	}

	public String getDbval() {
		return dbval;
	}

	public void setDbval(String dbval) {
		this.dbval = dbval;
	}

	public String getDispval() {
		return dispval;
	}

	public void setDispval(String dispval) {
		this.dispval = dispval;
	}
}
