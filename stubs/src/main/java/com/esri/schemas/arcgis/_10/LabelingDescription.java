/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class LabelingDescription {
	private ArrayOfLabelClassDescription vLabelClassDescriptions;

	public ArrayOfLabelClassDescription getLabelClassDescriptions() {
		return vLabelClassDescriptions;
	}

	public void setLabelClassDescriptions(ArrayOfLabelClassDescription a0) {
		vLabelClassDescriptions = a0;
	}
}
