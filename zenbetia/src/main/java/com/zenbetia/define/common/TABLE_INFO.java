/*
 * A table is an ordered list of ROW_INFO rows, marshalled by JAXB as a tableinfo element with one
 * rowinfo child per row. add appends to the end of that list.
 */
package com.zenbetia.define.common;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "tableinfo")
public class TABLE_INFO implements Serializable {

	private ArrayList<ROW_INFO> listCol = new ArrayList<ROW_INFO>(); 
	@XmlElement(name = "rowinfo")
	public ArrayList<ROW_INFO> getListCol() {
		return listCol;
	}

	public void setListCol(ArrayList<ROW_INFO> listCol) {
		this.listCol = listCol;
	}

	public void add(ROW_INFO col)
	{
		listCol.add(col);
	}
}
