package com.zenbetia.task.define;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Rnt of insertTask: id holds the new TASK gid as text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InsertRnt", propOrder = { "id" })
public class InsertRnt extends Rnt {
	protected String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
