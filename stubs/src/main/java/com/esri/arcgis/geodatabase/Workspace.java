/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.system.IPropertySet;
import com.esri.arcgis.system.PropertySet;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A workspace kept in memory under the path it was opened with. A file-system (shapefile)
 * workspace also writes an empty file for each feature class made in it.
 */
public class Workspace implements IWorkspace, IFeatureWorkspace, IWorkspaceEdit {
	final WorkspaceFactory factory;
	final String path;
	final Map<String, Table> tables = new LinkedHashMap<String, Table>();
	final FeatureDataset dataset;

	Workspace(WorkspaceFactory factory, String path) {
		this.factory = factory;
		this.path = path;
		this.dataset = factory.type == esriWorkspaceType.esriFileSystemWorkspace ? null : new FeatureDataset(this);
	}

	public int getType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return factory.type;
	}

	public IPropertySet getConnectionProperties() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		PropertySet props = new PropertySet();
		props.setProperty("DATABASE", path);
		return props;
	}

	public IWorkspaceFactory getWorkspaceFactory() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return factory;
	}

	private Table find(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		Table t = tables.get(name.toLowerCase());
		if (t == null) {
			throw new com.esri.arcgis.interop.AutomationException("No table " + name + " in " + path);
		}
		return t;
	}

	public IFeatureClass openFeatureClass(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return find(name);
	}

	public ITable openTable(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return find(name);
	}

	public IFeatureClass createFeatureClass(String name, IFields fields, Object clsid, Object extClsid, int featureType,
			String shapeFieldName, String configKeyword) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		Table t = new Table(this, name, fields, shapeFieldName);
		tables.put(name.toLowerCase(), t);
		if (factory.type == esriWorkspaceType.esriFileSystemWorkspace) {
			File f = new File(path, name.toLowerCase().endsWith(".shp") ? name : name + ".shp");
			f.getAbsoluteFile().getParentFile().mkdirs();
			f.createNewFile();
		}
		return t;
	}

	public IQueryDef createQueryDef() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return new QueryDef();
	}

	private boolean editing;

	public void startEditing(boolean withUndoRedo) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		editing = true;
	}

	public void startEditOperation() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	/**
	 * Does nothing here, so edits made since startEditOperation stay in the tables; ArcObjects
	 * rolls them back.
	 */
	public void abortEditOperation() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	public void stopEditOperation() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	/**
	 * saveEdits is ignored and edits always stay, whereas ArcObjects discards unsaved edits when
	 * it is false.
	 */
	public void stopEditing(boolean saveEdits) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		editing = false;
	}

	public boolean isBeingEdited() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return editing;
	}
}
