/*
 * Holds one feature's attribute values in a list kept parallel to a field list, plus an optional
 * geometry and its owning feature class. setFields must run before any value access, because it
 * sizes the value list to one null slot per field. The name-based accessors resolve a column
 * through findField and then call the index-based ones. setValue by name also records in
 * updateAtts each column whose value actually changes, so callers know which attributes to write
 * back. The typed getters convert the stored object through its string form and map null to zero
 * or false.
 */
package com.zenbetia.feature;

import com.zenbetia.define.common.AttField;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Geometry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class HFeature {
	private List<AttField> fields = null;
	private List<Object> values = new ArrayList<Object>();
	private Geometry geometry = null;
	/**
	 * Column names changed through setValue(String, Object), one entry per column however often it
	 * changes; the list is public, so callers can read or clear it directly.
	 */
	public List<String> updateAtts = new ArrayList<String>();
	private IFeatureClass featureClass = null;

	private void addUpdateAtt(String att) {
		// Matching ignores case, so setting "NAME" after "name" adds nothing, although findField
		// itself compares names exactly.
		for (int i = 0; i < this.updateAtts.size(); i++) {
			if (this.updateAtts.get(i).equalsIgnoreCase(att))
				return;
		}
		this.updateAtts.add(att);
	}

	public List<AttField> getFields() {
		return this.fields;
	}

	public void setFields(List<AttField> fields) {
		this.fields = fields;
		// Clearing and refilling with nulls keeps values.size() equal to fields.size(), so index i
		// of one always matches index i of the other.
		this.values.clear();
		for (Object object : fields) {
			this.values.add(null);
		}
	}

	public int findField(String col) {
		if (this.fields == null || this.fields.size() <= 0) {
			return -1;
		}
		for (int i = 0; i < this.fields.size(); i++) {
			// This is an exact, case-sensitive match. The first matching field wins, and -1 means
			// the column is absent or there is no field list.
			if (this.fields.get(i).getColname().equals(col)) {
				return i;
			}
		}
		return -1;
	}

	public long getOID() throws EcityException {
		// Needs setFeatureClass beforehand and the OID column among the fields; a null stored id
		// reads as 0.
		return getLongValue(this.featureClass.getOIDField());
	}

	public void setValue(String col, Object value) throws EcityException {
		// Empty or null input is stored as null, and the column is marked changed only when the
		// old value was non-empty. For example, with old value "5", setting "5" marks nothing,
		// while setting "6" or "" marks the column, and "" is stored as null.
		if (value == null || value.toString().length() <= 0) {
			String tempStr = getStringValue(col);
			if ((tempStr != null) && (tempStr.length() > 0)) {
				addUpdateAtt(col);
			}
			if (value != null) {
				value = null;
			}
		} else if (!value.toString().equals(getStringValue(col))) {
			addUpdateAtt(col);
		}
		// Only the lookup and store are wrapped so the error names the column; an unknown column
		// hit by the comparison above is reported before this, without the wrapping.
		try {
			int index = findField(col);
			if (index < 0)
				throw new EcityException(col + " not exist!");
			setValue(index, value);
		} catch (EcityException ex) {
			throw new EcityException(ex, "列" + col + "设值失败>> "
					+ ex.getErrStr());
		}
	}

	public void setValue(int index, Object value) {
		// Throws IndexOutOfBoundsException when index is outside the field list, and does not
		// touch updateAtts.
		this.values.set(index, value);
	}

	public void setGeometry(Geometry g) {
		this.geometry = g;
	}

	public Geometry getGeometry() {
		return this.geometry;
	}

	public String getStringValue(int index) throws EcityException {
		Object obj = getObjectValue(index);
		return obj == null ? null : obj.toString();
	}

	public String getStringValue(String col) throws EcityException {
		int index = findField(col);
		if (index < 0)
			throw new EcityException(col + " not exist!");
		return getStringValue(index);
	}

	public boolean getBooleanValue(int index) throws EcityException {
		Object obj = getObjectValue(index);
		if ((obj instanceof Boolean)) {
			return ((Boolean) obj).booleanValue();
		}
		// Anything else is parsed as an int and is true only when positive, so "2" is true and "0"
		// or "-1" is false; non-numeric text throws NumberFormatException.
		if ((obj != null) && (Integer.valueOf(obj.toString()).intValue() > 0)) {
			return true;
		}
		return false;
	}

	public boolean getBooleanValue(String col) throws EcityException {
		int index = findField(col);
		if (index < 0)
			throw new EcityException(col + " not exist!");
		return getBooleanValue(index);
	}

	public byte getByteValue(int index) throws EcityException {
		Object obj = getObjectValue(index);
		// The cast keeps only the low eight bits, so "300" yields 44.
		return (byte) (obj == null ? 0 : Integer.valueOf(obj.toString())
				.intValue());
	}

	public byte getByteValue(String col) throws EcityException {
		int index = findField(col);
		if (index < 0)
			throw new EcityException(col + " not exist!");
		return getByteValue(index);
	}

	public double getDoubleValue(int index) throws EcityException {
		Object obj = getObjectValue(index);
		if (obj == null) {
			return 0.0D;
		}
		// Mode 4 is BigDecimal.ROUND_HALF_UP, so "2.3456" reads as 2.346 and "2.3454" as 2.345.
		return new BigDecimal(obj.toString()).setScale(3, 4).doubleValue();
	}

	public double getDoubleValue(String col) throws EcityException {
		int index = findField(col);
		if (index < 0)
			throw new EcityException(col + " not exist!");
		return getDoubleValue(index);
	}

	public float getFloatValue(int index) throws EcityException {
		Object obj = getObjectValue(index);
		if (obj == null) {
			return 0.0F;
		}
		return new BigDecimal(obj.toString()).setScale(3, 4).floatValue();
	}

	public float getFloatValue(String col) throws EcityException {
		int index = findField(col);
		if (index < 0)
			throw new EcityException(col + " not exist!");
		return getFloatValue(index);
	}

	public int getIntValue(int index) throws EcityException {
		Object obj = getObjectValue(index);
		// Booleans map to 1 or 0 here and in the long and short getters, and getBooleanValue reads
		// that 1 back as true.
		if ((obj instanceof Boolean)) {
			if (((Boolean) obj).booleanValue()) {
				return 1;
			}
			return 0;
		}
		if (obj == null) {
			return 0;
		}
		return Integer.valueOf(obj.toString()).intValue();
	}

	public int getIntValue(String col) throws EcityException {
		int index = findField(col);
		if (index < 0)
			throw new EcityException(col + " not exist!");
		return getIntValue(index);
	}

	public long getLongValue(int index) throws EcityException {
		Object obj = getObjectValue(index);
		if ((obj instanceof Boolean)) {
			if (((Boolean) obj).booleanValue()) {
				return 1L;
			}
			return 0L;
		}
		if (obj == null) {
			return 0L;
		}
		return Long.valueOf(obj.toString()).longValue();
	}

	public long getLongValue(String col) throws EcityException {
		int index = findField(col);
		if (index < 0)
			throw new EcityException(col + " not exist!");
		return getLongValue(index);
	}

	public short getShortValue(int index) throws EcityException {
		Object obj = getObjectValue(index);
		if ((obj instanceof Boolean)) {
			return (short) (((Boolean) obj).booleanValue() ? 1 : 0);
		}
		if (obj == null) {
			return 0;
		}
		return Short.valueOf(obj.toString()).shortValue();
	}

	public short getShortValue(String col) throws EcityException {
		int index = findField(col);
		if (index < 0)
			throw new EcityException(col + " not exist!");
		return getShortValue(index);
	}

	public Object getObjectValue(int index) throws EcityException {
		return this.values.get(index);
	}

	/**
	 * Unlike the typed getters, an unknown column gives null instead of an EcityException.
	 */
	public Object getObjectValue(String col) throws EcityException {
		int index = findField(col);
		if (index < 0) {
			return null;
		}
		return getObjectValue(index);
	}

	public IFeatureClass getFeatureClass() {
		return this.featureClass;
	}

	public void setFeatureClass(IFeatureClass featureClass) {
		this.featureClass = featureClass;
	}
}
