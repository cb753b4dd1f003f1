/*
 * A row is an ordered list of field infos, marshalled by JAXB as a rowinfo element with one
 * fldinfo child per field. add appends to the end of that list.
 */
package com.zenbetia.define.common;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "rowinfo")
public class ROW_INFO implements Serializable {
	private ArrayList<FLD_INFO> listFld = new ArrayList<FLD_INFO>(); 
	@XmlElement(name = "fldinfo")
	public ArrayList<FLD_INFO> getListFld() {
		return listFld;
	}

	public void setFieldname(ArrayList<FLD_INFO> listFld) {
		this.listFld = listFld;
	}
	public void add(FLD_INFO fld)
	{
		listFld.add(fld);
	}

}
