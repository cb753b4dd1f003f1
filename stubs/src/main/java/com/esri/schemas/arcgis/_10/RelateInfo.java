/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class RelateInfo {
	private String name;
	private int relatedTableID;
	private int relationshipID;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public int getRelatedTableID() {
		return relatedTableID;
	}

	public void setRelatedTableID(int value) {
		relatedTableID = value;
	}

	public int getRelationshipID() {
		return relationshipID;
	}

	public void setRelationshipID(int value) {
		relationshipID = value;
	}
}
