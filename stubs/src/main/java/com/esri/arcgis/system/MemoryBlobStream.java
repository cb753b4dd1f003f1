/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

import java.io.File;
import java.nio.file.Files;

/** Bytes in memory, loaded from and saved to files. */
public class MemoryBlobStream implements IMemoryBlobStream {
	private byte[] bytes = new byte[0];

	public MemoryBlobStream() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	public int getSize() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return bytes.length;
	}

	public void loadFromFile(String path) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		bytes = Files.readAllBytes(new File(path).toPath());
	}

	public void saveToFile(String path) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		Files.write(new File(path).toPath(), bytes);
	}
}
