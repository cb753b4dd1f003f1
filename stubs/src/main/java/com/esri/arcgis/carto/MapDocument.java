/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

import com.esri.arcgis.system.IPropertySet;

/**
 * A map document read from a stand-in map description (see MapServer): its first map holds the
 * layers; its page layout holds a map frame named "layers" and a text element per "text" line.
 */
public class MapDocument implements IMapDocument {
	private String path;
	private MemoryMap map;
	private PageLayout pageLayout;
	private IPropertySet info;

	public MapDocument() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	public void open(String path, String password) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		MapDescriptionFile file = MapDescriptionFile.read(path);
		this.path = path;
		this.map = file.map;
		this.info = file.documentInfo;
		this.pageLayout = new PageLayout(map);
		for (String[] text : file.texts) {
			TextElement element = new TextElement();
			element.setName(text[0]);
			element.setText(text[1]);
			pageLayout.addElement(element, 0);
		}
	}

	/**
	 * Does nothing in this stub, so the path, map and page layout stay as they were, unlike
	 * ArcObjects, where close closes the open map document.
	 */
	public void close() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	/**
	 * Always the page layout in this stub, whereas in ArcObjects the active view is whichever view
	 * the document was saved with, which can be a data frame's map.
	 */
	public IActiveView getActiveView() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return pageLayout;
	}

	public IPageLayout getPageLayout() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return pageLayout;
	}

	/**
	 * This stub holds a single map, so any index but 0 throws, and so does index 0 before open; an
	 * ArcObjects map document gives each of its data frames by index.
	 */
	public IMap getMap(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		if (map == null || index != 0) {
			throw new com.esri.arcgis.interop.AutomationException("No map " + index);
		}
		return map;
	}

	public String getDocumentFilename() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return path;
	}

	private String info(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return info == null ? null : (String) info.getProperty(name);
	}

	public String getAuthor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return info("Author");
	}

	public String getCategory() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return info("Category");
	}

	public String getComments() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return info("Comments");
	}

	public String getKeywords() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return info("Keywords");
	}

	public String getSubject() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return info("Subject");
	}

	public String getDocumentTitle() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return info("Title");
	}
}
