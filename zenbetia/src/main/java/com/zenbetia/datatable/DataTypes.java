package com.zenbetia.datatable;

/**
 * Type codes of DataColumn values, as JdbcAdapter gives them and FeatureClass, TableClass and
 * EsriObjectUtil read them. 0 is any other kind (geometry, arrays, driver objects).
 */
public class DataTypes {
	public static final int STRING = 1;
	public static final int BOOLEAN = 2;
	public static final int SHORT = 3;
	public static final int INT = 4;
	public static final int LONG = 5;
	public static final int FLOAT = 6;
	public static final int DOUBLE = 7;
	public static final int DATE = 8;
	public static final int TIME = 9;
	public static final int TIMESTAMP = 10;
	public static final int BYTES = 12;
	public static final int DECIMAL = 13;

	public static String getDataTypeName(int dataType) {
		switch (dataType) {
		case STRING:
			return "String";
		case BOOLEAN:
			return "Boolean";
		case SHORT:
			return "Short";
		case INT:
			return "Integer";
		case LONG:
			return "Long";
		case FLOAT:
			return "Float";
		case DOUBLE:
			return "Double";
		case DATE:
			return "Date";
		case TIME:
			return "Time";
		case TIMESTAMP:
			return "Timestamp";
		case BYTES:
			return "Bytes";
		case DECIMAL:
			return "Decimal";
		default:
			return "Object";
		}
	}
}
