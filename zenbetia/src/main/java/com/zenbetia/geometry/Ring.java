/*
 * JAXB type named Ring that adds nothing to Path, inheriting its fields and XML content.
 */
package com.zenbetia.geometry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Ring")
public class Ring extends Path {
	
}
