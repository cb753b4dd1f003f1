/*
 * Holds no state: the XML conversions, get, the data type queries and getDefaultValue all return
 * null, isNull returns false for any index, and copy, set, clearData and expandArray have empty
 * bodies.
 */
package com.zenbetia.datatable.common.storage;

public class ShortSotrage
{

	public String convertObjectToXml( Object value )
	{
		return null;
	}

	public Object convertXmlToObject( String data )
	{
		return null;
	}

	public void copy( int index, int targetIndex )
	{
	}

	public Object get( int index ) throws Exception
	{
		return null;
	}

	public boolean isNull( int dataTableIndex )
	{
		return false;
	}

	public void set( int index, Object value )
	{
	}

	public Class getDataType()
	{
		return null;
	}

	public String getDataTypeName()
	{
		return null;
	}

	public Object getDefaultValue()
	{
		return null;
	}

	public void clearData()
	{
	}

	public ShortSotrage()
	{
	}

	public void expandArray( int newSize )
	{
	}

}
