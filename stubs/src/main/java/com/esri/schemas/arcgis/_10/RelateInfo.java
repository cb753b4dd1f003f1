/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class RelateInfo {
	private String vName;
	private int vRelatedTableID;
	private int vRelationshipID;

	public String getName() {
		return vName;
	}

	public void setName(String a0) {
		vName = a0;
	}

	public int getRelatedTableID() {
		return vRelatedTableID;
	}

	public void setRelatedTableID(int a0) {
		vRelatedTableID = a0;
	}

	public int getRelationshipID() {
		return vRelationshipID;
	}

	public void setRelationshipID(int a0) {
		vRelationshipID = a0;
	}
}
