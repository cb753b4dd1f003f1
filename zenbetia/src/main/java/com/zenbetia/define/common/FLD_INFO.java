/*
 * Carries a field name with its database value and display value as the JAXB root element
 * "fldinfo". The getters map to the elements colname, dbval and dispval, not to the property
 * names.
 */
package com.zenbetia.define.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="fldinfo")
public class FLD_INFO implements Serializable {
    private String fieldname;
    private String dbvalue="";
    private String dispvalue="";
    /**
     * JAXB needs this no-argument constructor to create instances when unmarshalling; it leaves
     * all three values as "".
     */
    public FLD_INFO()
    {
        this.fieldname="";
        this.dbvalue="";
        this.dispvalue="";
    }

    /**
     * The display value is left as "" when only the database value is given.
     */
    public FLD_INFO(String _fieldname,String _dbvalue)
    {
        this.fieldname=_fieldname;
        this.dbvalue=_dbvalue;
        this.dispvalue="";
    }

    public FLD_INFO(String _fieldname,String _dbvalue,String _dispvalue)
    {
        this.fieldname=_fieldname;
        this.dbvalue=_dbvalue;
        this.dispvalue=_dispvalue;
    }

    @XmlElement(name="colname")
    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }

    @XmlElement(name="dbval")
    public String getDbvalue() {
        return dbvalue;
    }

    public void setDbvalue(String dbvalue) {
        this.dbvalue = dbvalue;
    }

    @XmlElement(name="dispval")
    public String getDispvalue() {
        return dispvalue;
    }

    public void setDispvalue(String dispvalue) {
        this.dispvalue = dispvalue;
    }
}
