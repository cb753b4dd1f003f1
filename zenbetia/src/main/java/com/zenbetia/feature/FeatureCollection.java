/*
 * Turns the rows of a JDBC result set into Feature objects, one per next() call, using the feature
 * class to create each feature and decode its shape column. set_rs reads the column labels once
 * and next() depends on them; first and absolute move the same cursor that next() advances, and
 * close releases the database object.
 */
package com.zenbetia.feature;

import com.zenbetia.db.IECityDb;
import com.zenbetia.exception.EcityException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class FeatureCollection {

	public FeatureCollection(FeatureClass featureClass, IECityDb objDb, ResultSet rs) {
		super();
		this.featureClass = featureClass;
		this.objDb = objDb;
		this.set_rs(rs);
	}


	public IFeatureClass getFeatureClass() {
		return featureClass;
	}


	public void setFeatureClass(IFeatureClass featureClass) {
		this.featureClass = featureClass;
	}


	public ResultSet get_rs() {
		return _rs;
	}


	/**
	 * rs must not be null. Labels are trimmed; if the metadata cannot be read the error is kept
	 * and columnNames is left as it was, which is null when called from the constructor, so next()
	 * then throws with that error.
	 */
	public void set_rs(ResultSet _rs) {
		this._rs = _rs;
		try {
			ResultSetMetaData rsMeta = _rs.getMetaData();
			int colNums = rsMeta.getColumnCount();
			this.columnNames = new String[colNums];
			for(int i=1;i<=colNums;i++)
			{
			    String columnName = rsMeta.getColumnLabel(i);
			    columnName = columnName.trim();
			    this.columnNames[i - 1] = columnName;
			}
		} catch (SQLException e) {
			this.metaDataError = e;
			e.printStackTrace();
		}
	}


	public IECityDb get_objDb() {
		return objDb;
	}


	public void set_objDb(IECityDb objDb) {
		this.objDb = objDb;
	}

	private ResultSet _rs = null;
	private String[] columnNames = null;
	private SQLException metaDataError = null;
	private IFeatureClass featureClass = null ;
	private IECityDb objDb = null;
	

	public Feature next() throws EcityException {
		Feature ret = null;
		
		if(_rs==null)
			throw new EcityException("未设置ResultSet对象");
		
		if(featureClass==null)
			throw new EcityException("未设置featureClass对象");
		
		if(this.columnNames==null)
			throw new EcityException(metaDataError);
		
		try {
			// Returns null once the cursor is past the last row.
			if (_rs.next()) {
				ret = featureClass.createFeature();
				int columnCount = this.columnNames.length;
				
				String shapeField = featureClass.getShapeField();
				for(int i=0;i<columnCount;i++)
				{
					String columnName = this.columnNames[i];
					
					Object columnValue = this._rs.getObject(i+1);
					
					// The shape column is found by name ignoring case; its raw value goes to
					// getGeometryBySqlGeometry, every other column to setValue under its trimmed
					// label.
					if(shapeField.equalsIgnoreCase(columnName))
					{
						ret.setGeometry(featureClass.getGeometryBySqlGeometry(columnValue));
					}
					else
					{
						ret.setValue(columnName, columnValue);
					}
				}
			}
		} catch (SQLException e) {
			throw new EcityException(e);
		}
		return ret;
	}
	
	/**
	 * These need a scrollable result set; on a forward-only one the JDBC driver throws, which
	 * surfaces here as EcityException.
	 */
	public boolean first() throws EcityException {
		try {
			return this._rs.first();
		} catch (SQLException e) {
			throw new EcityException(e);
		}
	}
	
	public boolean absolute(int row) throws EcityException {
		try {
			return this._rs.absolute(row);
		} catch (SQLException e) {
			throw new EcityException(e);
		}
	}
	
	
	/**
	 * Calls close on the database object only; an error is printed, not thrown.
	 */
	public void close(){
	    try{
			objDb.close();  
		} 	
	    catch(EcityException ex) {
			ex.printStackTrace();
		}
	}
}
