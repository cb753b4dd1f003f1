package com.zenbetia.datatable.common;

import com.zenbetia.datatable.DataColumn;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.datatable.DataTypes;
import com.zenbetia.exception.EcityException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Copies a JDBC ResultSet into a DataTable: one DataColumn per result column (label, type code,
 * database type name, precision, scale), then the rows.
 */
public class JdbcAdapter {

	public static int getDataTypeFromJdbcType(int jdbcType) {
		switch (jdbcType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return DataTypes.STRING;
		case Types.BIT:
		case Types.BOOLEAN:
			return DataTypes.BOOLEAN;
		case Types.TINYINT:
		case Types.SMALLINT:
			return DataTypes.SHORT;
		case Types.INTEGER:
			return DataTypes.INT;
		case Types.BIGINT:
			return DataTypes.LONG;
		case Types.REAL:
			return DataTypes.FLOAT;
		case Types.FLOAT:
		case Types.DOUBLE:
			return DataTypes.DOUBLE;
		case Types.NUMERIC:
		case Types.DECIMAL:
			return DataTypes.DECIMAL;
		case Types.DATE:
			return DataTypes.DATE;
		case Types.TIME:
		case Types.TIME_WITH_TIMEZONE:
			return DataTypes.TIME;
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return DataTypes.TIMESTAMP;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return DataTypes.BYTES;
		default:
			return 0;
		}
	}

	public void fillDataTable(DataTable table, ResultSet rs) throws EcityException {
		fillDataTable(table, rs, 0, Integer.MAX_VALUE);
	}

	/**
	 * Skips startRow rows (the ResultSet must then be scrollable) and copies at most count rows.
	 */
	public void fillDataTable(DataTable table, ResultSet rs, int startRow, int count) throws EcityException {
		try {
			ResultSetMetaData rm = rs.getMetaData();
			int cols = rm.getColumnCount();
			DataColumnCollection dcs = table.getColumns();
			// a repeated label keeps its first column; the later ones are not copied
			int[] targets = new int[cols];
			int[] types = new int[cols];
			for (int i = 1; i <= cols; i++) {
				DataColumn dc = new DataColumn(getDataTypeFromJdbcType(rm.getColumnType(i)));
				dc.setColumnName(rm.getColumnLabel(i).trim());
				dc.setDataTypeName(rm.getColumnTypeName(i));
				dc.setPrecision(rm.getPrecision(i));
				dc.setScale(rm.getScale(i));
				targets[i - 1] = -1;
				types[i - 1] = dc.getDataType();
				if (!dcs.contains(dc.getColumnName())) {
					dcs.add(dc);
					targets[i - 1] = dcs.size() - 1;
				}
			}
			if (startRow > 0)
				rs.absolute(startRow);
			for (int n = 0; n < count && rs.next(); n++) {
				DataRow row = table.getRows().addNew();
				for (int i = 1; i <= cols; i++) {
					if (targets[i - 1] >= 0)
						row.setObject(targets[i - 1], getValue(rs, i, types[i - 1]));
				}
			}
		} catch (SQLException e) {
			throw new EcityException(e);
		}
	}

	/**
	 * Dates and binary values as java.sql dates and byte[], the way DataColumn.getString reads
	 * them; other values as the driver gives them.
	 */
	private static Object getValue(ResultSet rs, int i, int dataType) throws SQLException {
		switch (dataType) {
		case DataTypes.DATE:
			return rs.getDate(i);
		case DataTypes.TIME:
			return rs.getTime(i);
		case DataTypes.TIMESTAMP:
			return rs.getTimestamp(i);
		case DataTypes.BYTES:
			return rs.getBytes(i);
		default:
			return rs.getObject(i);
		}
	}
}
