/*
 * Holds one column of a table: its type code and type name, precision, scale, label, default value
 * and owning table, plus the column's cell values in a list indexed by row. Values are written
 * through setValue or setString, which store null for a null input or for any value whose text is
 * null in any letter case. They are read back through getValue, isNull or getString. getString
 * renders a cell as text, first by the value's runtime class and then by the column's type code.
 */
package com.zenbetia.datatable;

import com.zenbetia.exception.EcityException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Method;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import com.zenbetia.util.BASE64Encoder;

public class DataColumn {
	private int dataType;//列字段的类型编号
	private String dataTypeName;//列字段的类型名
	private int precision;
	private int scale;

	private String columnName; // 列字段名（属性名）
	private String label; // 属性名的标签
	private Object defaultValue; // 列的默认值
	private DataTable table; // 元表
	/**
	 * Starts empty; the 200 is only the initial capacity. setValue and setString use set, which
	 * replaces an existing slot and never grows the list, so a row's slot must already be present.
	 */
	private List<Object> dataStorage = new ArrayList<Object>(200);
	private boolean readOnly;

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getDataTypeName() {
		return dataTypeName;
	}

	public void setDataTypeName(String dataTypeName) {
		this.dataTypeName = dataTypeName;
	}

	/**
	 * 列字段的类型编号
	 * @return int
	 */
	public int getDataType() {
		return dataType;
	}

	/**
	 * 设置列字段的类型编号
	 * @param dataType : int
	 */
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}


	/**
	 * The shorter constructors delegate to the two-argument one, filling in the column name
	 * default1 and the type code 0 where none is given.
	 */
	public DataColumn() {
		this("default1", 0);
	}

	public DataColumn(int dataType) {
		this("default1", dataType);
	}

	public DataColumn(String columnName) {
		this(columnName, 0);
	}

	/**
	 * dataTypeName is derived from the type code only here; a later setDataType changes the code
	 * without refreshing the name.
	 */
	public DataColumn(String columnName, int columnType) {
		dataType = columnType;
		dataTypeName=DataTypes.getDataTypeName(columnType);
		this.columnName= columnName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName= columnName;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public DataTable getTable() {
		return table;
	}

	public void setTable(DataTable table) {
		this.table = table;
	}

	public List<Object> getDataStorage() {
		return dataStorage;
	}

	/**
	 * @param index
	 * @param defaultVal
	 * @throws EcityException
	 */
	@SuppressWarnings("boxing")
	final void setValue(int index, Object defaultVal) throws EcityException {

		// The text test also catches values such as the string NULL or Null, which are stored as a
		// real null so that isNull reports them.
		if (defaultVal != null && !defaultVal.toString().equalsIgnoreCase("null")) {
			dataStorage.set(index, defaultVal);
		} else{
			dataStorage.set(index, null);
		}

	}

	final Object getValue(int index) throws EcityException {
		return dataStorage.get(index);
	}

	@SuppressWarnings("boxing")
	final void setString(int index, String defaultVal) throws EcityException {
		try {
			if (defaultVal == null || defaultVal.toString().equalsIgnoreCase("null")) {
				dataStorage.set(index, null);
				return;
			} else {
				dataStorage.set(index, defaultVal);
				return;
			}
		} catch (Exception e) {
			// Reached when storing fails, for instance for an index with no existing slot. The
			// message is chosen by dataTypeName: NUMBER, DATE and VARCHAR2 map to fixed words, and
			// any other type name is appended as is.
			System.out.println("第" + index + "列转换出错" + dataTypeName);
			String message = ":请填写";
			if(dataTypeName.equalsIgnoreCase("NUMBER")){message+="数字";}
			else if(dataTypeName.equalsIgnoreCase("DATE")){message+="时间";}
			else if(dataTypeName.equalsIgnoreCase("VARCHAR2")){message+="字符";}
			else {message+=dataTypeName;}
			message+="类型！";
			throw new EcityException(message);
		}
	}

	/**
	 * @param index
	 * @throws EcityException
	 */
	public String getString(int index) throws EcityException {

		try {
			Object value = this.getValue(index);

			if (value == null) {
				return null;
			} else if (value instanceof String) {
				return value.toString();

			} else if (value instanceof Clob) {
				// readLine strips line terminators, so the lines are joined with nothing between
				// them: a CLOB holding a, a newline and b comes back as ab. The finally block
				// closes the reader even if reading fails.
				Reader clobReader = ((Clob) value).getCharacterStream();
				BufferedReader br = new BufferedReader(clobReader);
				try {
				String s = br.readLine();
				StringBuffer sb = new StringBuffer();
				while (s != null) {
					sb.append(s);
					s = br.readLine();
				}

				return sb.toString();
				} finally {
					br.close();
				}
			} else if (value instanceof Date) {

				// This branch matches java.sql.Date only; Time and Timestamp are not subclasses of
				// it, so they fall through to their own branches.
				java.sql.Date dt = (java.sql.Date) value;

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				return sdf.format(dt);
			} else if(value instanceof Time){
				Time tm=(Time)value;
				SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");
				return sdf.format(tm);
			}
			else if(value instanceof Timestamp){
				Timestamp ts=(Timestamp)value;
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				return sdf.format(ts);
			}
			else if (value instanceof byte[]) {
				byte[] buf = (byte[]) value;
				BASE64Encoder encoder = new BASE64Encoder();
				return encoder.encode(buf);
			}

			// Reached only for a non-null value of none of the classes above, so the column's type
			// code decides how to render it.
			switch (dataType) {
			case DataTypes.DATE:{
				java.sql.Date dt = (java.sql.Date) value;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				return sdf.format(dt);
			}
			case DataTypes.TIME:
				{
					Time tm=(Time)value;
					SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");
					return sdf.format(tm);
				}
			case DataTypes.TIMESTAMP:
			{
				Timestamp ts;
				Class cls=value.getClass();
				try
				{
					// A value that offers a public timestampValue method is converted through it;
					// if the lookup or the call fails for any reason, the value is cast to
					// Timestamp directly.
					Method timestampValue=cls.getMethod("timestampValue");
					ts=	(Timestamp)timestampValue.invoke(value);
				}catch(Exception e)
				{
					ts=(Timestamp) value;
				}
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				return sdf.format(ts);

			}
			case DataTypes.BYTES:
				{
					byte[] buf = (byte[]) value;
					BASE64Encoder encoder = new BASE64Encoder();
					return encoder.encode(buf);
				}
			default:
				// Any other type is rendered through toString, so an Integer 42 gives the text 42.
				return value.toString();
			}
		} catch (EcityException e) {
			throw new EcityException(e);
		} catch (SQLException e) {
			throw new EcityException(e);
		} catch (IOException e) {
			throw new EcityException(e);
		}
	}

	/**
	 * True for a slot holding null, which includes values that setValue or setString normalized
	 * from the text null.
	 */
	final boolean isNull(int index) {
		if (dataStorage.get(index) == null) {
			return true;
		} else {
			return false;
		}
	}
}
