/*
 * Mutable holder of dno and a type value with a degree that defaults to 2.
 */
package com.zenbetia.define.common;

public class ConnectDegree {
	public int dno=0;
    public String typeValue="";
    //type degree
    public int degree=2;
}
