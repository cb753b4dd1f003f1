/*
 * Holds one feature's attribute row, geometry and feature class, and records in updateAtts the
 * names of fields whose value setValue changes. Every setter and typed getter goes straight to the
 * DataRow, so setAttribute must come before them, and setFeatureClass before getOID, which reads
 * the column the feature class names as its OID field.
 */
package com.zenbetia.feature;

import com.zenbetia.datatable.DataRow;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Geometry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Feature {
	private DataRow attribute = null;
	private Geometry geometry = null;
	public List<String> updateAtts = new ArrayList<String>(); 
	
	private IFeatureClass featureClass = null;
	
	/**
	 * Names are compared ignoring case, so setting "Name" and then "NAME" keeps only "Name" in the
	 * list.
	 */
	private void addUpdateAtt(String att){
		boolean isexist = false;
		for(int i=0;i<updateAtts.size();i++){
			 if(updateAtts.get(i).equalsIgnoreCase(att)) 
			 {
				 isexist = true;
				 break;
			 }
		}

		if(isexist==false)
			updateAtts.add(att);
	}
	
	public long getOID() throws EcityException{
		return getLongValue(featureClass.getOIDField());
	}
	
	public void setValue(String fieldName,Object fieldValue) throws EcityException{
		
		// The new value's toString() is compared with getString of the stored value, so only a
		// difference in text is recorded as a change.
		if(fieldValue!=null && fieldValue.toString().length()>0){
			String strValue = fieldValue.toString();
			if(strValue.equals(this.attribute.getString(fieldName))==false){
				addUpdateAtt(fieldName);
			}
		}else{
			// Null and the empty string are handled alike: clearing a field that held text is
			// recorded, and an empty string is stored as null.
			String strValue = this.attribute.getString(fieldName);
			if(strValue!=null&&strValue.length()>0){
				addUpdateAtt(fieldName);
			}
			if(fieldValue != null){
				fieldValue = null;
			}
		}
		
		// A failure is rethrown with the column name added to its message.
		try{
			this.attribute.setObject(fieldName, fieldValue);
		}catch(EcityException e){
			throw new EcityException(e,"列"+fieldName+"设值失败>> "+e.getErrStr());
		}
		
	}
	
	public void setAttribute(DataRow att){
		this.attribute = att;
	}
	
	public void setGeometry(Geometry geomtry){
		this.geometry = geomtry;
	}
 	
	
	public DataRow getAttribute(){
		return this.attribute;
	}
		
	public Geometry getGeometry(){
		return this.geometry;
	}
	
	public String getStringValue(String field) throws EcityException{
		
		// Unlike the other getters, this one rejects a field missing from the row's table before
		// reading it.
		if(attribute.getTable().getColumns().contains(field)==false)
			  throw new EcityException("输出字段中没有字段:"+field);
		return attribute.getString(field);
	}
	
	public boolean getBooleanValue(String field) throws EcityException{
		return attribute.getBoolean(field);
	}
	
	public byte getByteValue(String field) throws EcityException{
		return attribute.getByte(field);
	}
	
	public byte[] getBytesValue(String field) throws EcityException{
		return attribute.getBytes(field);
	}
	
	public Date getDateValue(String field) throws EcityException{
		return attribute.getDate(field);
	}
	
	public Double getDoubleValue(String field) throws EcityException{
		// Rounds half-up to three decimals, e.g. a stored 2.71828 is returned as 2.718.
		return (new BigDecimal(attribute.getDouble(field))).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	public Float getFloatValue(String field) throws EcityException{
		// Same rounding, then narrowed to float.
		return (new BigDecimal(attribute.getDouble(field))).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
	public Integer getIntValue(String field) throws EcityException{
		return attribute.getInt(field);
	}
	
	public Long getLongValue(String field) throws EcityException{
		return attribute.getLong(field);
	}
	
	public Short getShortValue(String field) throws EcityException{
		return attribute.getShort(field);
	}
	
	public Object getObjectValue(String field) throws EcityException{
		return attribute.getObject(field);
	}

	public IFeatureClass getFeatureClass() {
		return featureClass;
	}

	public void setFeatureClass(IFeatureClass featureClass) {
		this.featureClass = featureClass;
	}
	
}
