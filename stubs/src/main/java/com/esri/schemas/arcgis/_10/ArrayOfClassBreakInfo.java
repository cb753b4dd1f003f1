/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class ArrayOfClassBreakInfo {
	public java.util.List<ClassBreakInfo> classBreakInfo = new java.util.ArrayList<ClassBreakInfo>();

	public java.util.List<ClassBreakInfo> getClassBreakInfo() {
		return classBreakInfo;
	}
}
