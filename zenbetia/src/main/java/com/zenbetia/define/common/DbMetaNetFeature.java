/*
 * Holds the metadata of one network feature class as plain fields with getters and setters, with
 * no checks or derived values. DbMetaInfo keeps a list of these in its net field, and each one
 * keeps a list of DbMetaField entries, so JAXB marshals the three levels as nested elements in
 * propOrder order. Values pass through unchanged, so callers may fill an instance field by field
 * in any order before it is marshalled or serialized.
 */
package com.zenbetia.define.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB reads the private fields directly, writing elements in propOrder order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "dno",
        "dname",
        "clsid",
        "clsname",
        "dalias",
        "geo_type",
        "shape_type",
        "cnn_num",
        "flag",
        "bs_prop",
        "ext_prop",
        "layerid",
        "layername",
        "netName",
        "geometrytype",
        "srid",
        "fsdata",
        "listField"
})
public class DbMetaNetFeature implements Serializable {
    // Int fields with no initializer start at 0, so an unset value reads the same as an explicit
    // 0.
    private  int dno;
    // JAXB leaves out String fields that are still null when marshalling. fsdata starts as an
    // empty string, so it is written as an empty element instead.
    private  String dname;
    private  String dalias;
    private  int geo_type;
    private  int shape_type;
    private  int cnn_num;
    private  int flag;
    private  int clsid;
    private  String clsname;
    private  int bs_prop;
    private  int ext_prop;
    private String layername;
    private String netName;
    // layerid starts at -1, as in DbMetaInfo, while geometrytype and srid start at 0.
    private int layerid=-1;
    private int geometrytype=0;
    private int srid=0;
    // fsdata starts as an empty string. dname, dalias, clsname, layername and netName stay null
    // until set.
    private String fsdata="";
    
    // Starts as an empty list, so getListField never returns null unless setListField is given
    // null.
    private List<DbMetaField> listField=new ArrayList<DbMetaField>();

    public int getDno() {
        return dno;
    }

    public void setDno(int dno) {
        this.dno = dno;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getDalias() {
        return dalias;
    }

    public void setDalias(String dalias) {
        this.dalias = dalias;
    }

    public int getGeo_type() {
        return geo_type;
    }

    public void setGeo_type(int geo_type) {
        this.geo_type = geo_type;
    }

    public int getShape_type() {
        return shape_type;
    }

    public void setShape_type(int shape_type) {
        this.shape_type = shape_type;
    }

    public int getCnn_num() {
        return cnn_num;
    }

    public void setCnn_num(int cnn_num) {
        this.cnn_num = cnn_num;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getClsid() {
        return clsid;
    }

    public void setClsid(int clsid) {
        this.clsid = clsid;
    }

    public String getClsname() {
        return clsname;
    }

    public void setClsname(String clsname) {
        this.clsname = clsname;
    }

    public int getBs_prop() {
        return bs_prop;
    }

    public void setBs_prop(int bs_prop) {
        this.bs_prop = bs_prop;
    }

    public int getExt_prop() {
        return ext_prop;
    }

    public void setExt_prop(int ext_prop) {
        this.ext_prop = ext_prop;
    }

    public String getLayername() {
        return layername;
    }

    public void setLayername(String layername) {
        this.layername = layername;
    }

    public String getNetName() {
        return netName;
    }

    public void setNetName(String netName) {
        this.netName = netName;
    }

    public int getLayerid() {
        return layerid;
    }

    // No range check is made, so any int replaces the -1 default, including -1 itself.
    public void setLayerid(int layerid) {
        this.layerid = layerid;
    }

    public List<DbMetaField> getListField() {
        // Returns the live list, so DbMetaField entries a caller adds here stay with this object
        // and are marshalled with it.
        return listField;
    }

    // Keeps the given list itself, so the caller and this object share it.
    public void setListField(List<DbMetaField> listField) {
        this.listField = listField;
    }

    public void setGeometrytype(int geometrytype) {
        this.geometrytype = geometrytype;
    }

    public int getGeometrytype() {
        return geometrytype;
    }

    public void setSrid(int srid) {
        this.srid = srid;
    }

    public int getSrid() {
        return srid;
    }

    public void setFsdata(String fsdata) {
        // Stores null as given, replacing the empty-string default, so getFsdata can then return
        // null.
        this.fsdata = fsdata;
    }

    public String getFsdata() {
        return fsdata;
    }
}
