/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class LabelingDescription {
	private ArrayOfLabelClassDescription labelClassDescriptions;

	public ArrayOfLabelClassDescription getLabelClassDescriptions() {
		return labelClassDescriptions;
	}

	public void setLabelClassDescriptions(ArrayOfLabelClassDescription value) {
		labelClassDescriptions = value;
	}
}
