/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.system.IPropertySet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Opens the in-memory workspaces: one per path for the whole program, so a workspace opened
 * again under the same path (or the DATABASE property of its connection properties) is the same.
 */
public class WorkspaceFactory implements IWorkspaceFactory, IWorkspaceFactoryStatus {
	private static final Map<String, Workspace> OPENED = new HashMap<String, Workspace>();
	final int type;

	protected WorkspaceFactory(int type) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.type = type;
	}

	public IWorkspace openFromFile(String path, int hWnd) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		synchronized (OPENED) {
			Workspace ws = OPENED.get(path);
			if (ws == null) {
				ws = new Workspace(this, path);
				OPENED.put(path, ws);
			}
			return ws;
		}
	}

	public IWorkspace open(IPropertySet properties, int hWnd) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		Object path = properties.getProperty("DATABASE");
		return openFromFile(path == null ? "" : path.toString(), hWnd);
	}

	public int getWorkspaceType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return type;
	}

	/** Every workspace this kind of factory opened, each connected (status 0). */
	public IEnumWorkspaceStatus getWorkspaceStatus() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		final List<IWorkspaceStatus> list = new ArrayList<IWorkspaceStatus>();
		synchronized (OPENED) {
			for (final Workspace ws : OPENED.values()) {
				if (ws.factory.type == type) {
					list.add(new IWorkspaceStatus() {
						public IWorkspace getWorkspace() {
							return ws;
						}

						public int getConnectionStatus() {
							return 0;
						}
					});
				}
			}
		}
		final Iterator<IWorkspaceStatus> it = list.iterator();
		return new IEnumWorkspaceStatus() {
			public IWorkspaceStatus next() {
				return it.hasNext() ? it.next() : null;
			}
		};
	}
}
