/*
 * The catalogue is held as two lists. JAXB writes them under the DbMetaSet root, layer entries
 * before pipe classes as propOrder fixes. Field access means JAXB reads the fields, not the
 * getters.
 */
package com.zenbetia.define.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The catalogue of a service: its layers and nets (m_dbmeta rows) and pipe classes.
 */
@XmlRootElement(name = "DbMetaSet")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "listDbMetaInfo",
        "listDbMetaGWFL"
})
public class DbMetaSet {
    // Both lists start empty, and the getters return the lists themselves, so callers fill them in
    // place.
    private List<DbMetaInfo> listDbMetaInfo = new ArrayList<DbMetaInfo>();
    private List<DbMetaGWFL> listDbMetaGWFL = new ArrayList<DbMetaGWFL>();

    public List<DbMetaInfo> getListDbMetaInfo() {
        return listDbMetaInfo;
    }

    public void setListDbMetaInfo(List<DbMetaInfo> listDbMetaInfo) {
        this.listDbMetaInfo = listDbMetaInfo;
    }

    public List<DbMetaGWFL> getListDbMetaGWFL() {
        return listDbMetaGWFL;
    }

    public void setListDbMetaGWFL(List<DbMetaGWFL> listDbMetaGWFL) {
        this.listDbMetaGWFL = listDbMetaGWFL;
    }
}
