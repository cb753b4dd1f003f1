/*
 * Pairs a type name with precision and scale and renders them as a column type string.
 */
package com.zenbetia.define.common;

public class DB_TYPES {
	public String name;
    public int presicion;
    public int scale;
    public DB_TYPES(String name,int precision,int scale)
    {
        this.name=name;
        this.presicion=precision;
        this.scale=scale;
    }

    @Override
    public String toString() {
        // Precision above 0 with scale above 0 gives name(p,s), such as NUMBER(10,2) for
        // ("NUMBER",10,2); scale 0 gives NUMBER(10). Precision 0 or less prints only the name,
        // even when scale is above 0.
        if (this.presicion>0)
        {
            if (this.scale>0)
                return name+"("+this.presicion+","+this.scale+")";
            else
                return name+"("+this.presicion+")";
        }
        else
            return name;
    }
}
