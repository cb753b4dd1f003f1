/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class ArrayOfLabelClassDescription {
	public java.util.List<LabelClassDescription> labelClassDescription = new java.util.ArrayList<LabelClassDescription>();

	public java.util.List<LabelClassDescription> getLabelClassDescription() {
		return labelClassDescription;
	}
}
