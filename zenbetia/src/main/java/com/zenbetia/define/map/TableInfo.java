/*
 * Binds an int id and a String name to XML through field access, making both elements required in
 * the generated schema.
 */
package com.zenbetia.define.map;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Anonymous schema type like LayerInfo, written as id then name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="",propOrder = {"id","name"})
public class TableInfo implements Serializable
{
    // An id that is never set is written as 0.
    @XmlElement(required=true)
    public int id;

    // Unlike id, name has no default and starts null.
    @XmlElement(required=true)
    public String name;
}
