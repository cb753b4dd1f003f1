/*
 * Carries a map document's properties for JAXB, bound by field in the propOrder sequence, with
 * every element required. The six descriptive strings start null, while the two antialiasing modes
 * default to "Best" and "Force".
 */
package com.zenbetia.define.map;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MapDocumentInfo",propOrder = {"Title","Author","Comments","Subject","Category","Keywords","AntialiasingMode","TextAntialiasingMode"})
public class MapDocumentInfo implements Serializable
{
    // The propOrder entries must match these capitalised field names exactly, or JAXB rejects the
    // type.
    @XmlElement(required=true)
    public String Title;

    @XmlElement(required=true)
    public String Author;

    @XmlElement(required=true)
    public String Comments;

    @XmlElement(required=true)
    public String Subject;

    @XmlElement(required=true)
    public String Category;

    @XmlElement(required=true)
    public String Keywords;

    @XmlElement(required=true)
    public String AntialiasingMode="Best";

    @XmlElement(required=true)
    public String TextAntialiasingMode="Force";
}
