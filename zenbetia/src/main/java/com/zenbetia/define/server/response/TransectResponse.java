/*
 * A serializable XML response for a transect query, bound by JAXB through its public fields: a
 * required list of ResultInfo records followed by an optional errmsg string, in that element
 * order. getCount and getResultInfo read the results list and tolerate it being null. Each
 * ResultInfo carries layer identity, point coordinates, pipe-like section measures, free-form
 * attributes and a geometry.
 */
package com.zenbetia.define.server.response;

import com.zenbetia.geometry.Geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@SuppressWarnings("restriction")
@XmlRootElement(name = "TransectResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransectResponse", propOrder = { "results", "errmsg" })
public class TransectResponse implements Serializable {
    // Starts as an empty list, so getCount is 0 until results are added; the field is public and
    // can still be set to null, which the accessors below guard against.
    @XmlElement(required = true)
    public List<ResultInfo> results = new ArrayList<ResultInfo>();

    // Not marked required, unlike results, so it may be absent from the XML and stay null.
    @XmlElement(name = "errmsg")
    public String errmsg;

    public TransectResponse() {
    }

    // A null list counts as 0 results rather than throwing.
    public int getCount() {
        if (this.results == null) {
            return 0;
        }
        return this.results.size();
    }

    // Returns null only when the list itself is null; an index outside 0..getCount()-1 still
    // throws IndexOutOfBoundsException from List.get.
    public ResultInfo getResultInfo(int index) {
        if (this.results == null) {
            return null;
        }
        return this.results.get(index);
    }

    // propOrder fixes the child element order on output, so any field added to ResultInfo must
    // also be listed there.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "ResultInfo", propOrder = { "layerId", "layerName", "code", "netName", "roadName", "x", "y",
            "z", "shape", "diam0", "diam1", "material", "groundEleva", "depth", "attributes", "geometry" })
    public static class ResultInfo implements Serializable {
        @XmlElement(required = true)
        public int layerId;
        @XmlElement(required = true)
        public String layerName;
        @XmlElement(required = true)
        public String code;
        @XmlElement(required = true)
        public String netName;
        @XmlElement(required = true)
        public String roadName;

        @XmlElement(required = true)
        public double x;
        @XmlElement(required = true)
        public double y;
        @XmlElement(required = true)
        public double z;

        @XmlElement(required = true)
        public short shape;
        @XmlElement(required = true)
        public double diam0;
        @XmlElement(required = true)
        public double diam1;
        @XmlElement(required = true)
        public String material;
        @XmlElement(required = true)
        public double groundEleva;
        @XmlElement(required = true)
        public double depth;

        // Has no XmlElement annotation; the list is converted through AttributeValueAdapter rather
        // than JAXB's default list mapping.
        @XmlJavaTypeAdapter(value = AttributeValueAdapter.class)
        public List<AttributeValue> attributes = new ArrayList<AttributeValue>();

        @XmlElement(required = true)
        public Geometry geometry;

        public ResultInfo() {
        }
    }
}
