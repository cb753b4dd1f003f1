/*
 * Opens one map document and flattens its layer tree into two parallel views. One is a
 * MetadataInfo record of layers, extents and document properties; the other is a list of
 * ExportLayer entries, each holding a live layer. Ids are handed out in depth-first order from a
 * counter shared across the recursive addLayer calls. The static helpers make the ArcObjects
 * classes loadable and initialize a license, which the MapDocument created in the constructor
 * relies on. DocumentManager reads and writes the bDocUse flag to mark the instance as handed out
 * from its pool.
 */
package com.zenbetia.map;

import com.zenbetia.map.define.ExportLayer;
import com.zenbetia.map.define.LayerInfo;
import com.zenbetia.map.define.MetadataInfo;
import com.esri.arcgis.carto.IActiveView;
import com.esri.arcgis.carto.ICompositeLayer;
import com.esri.arcgis.carto.IGroupLayer;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.IMap;
import com.esri.arcgis.carto.MapDocument;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.ISpatialReference;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.AoInitialize;
import com.esri.arcgis.system.EngineInitializer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class Document {	
	/**
	 * Null if construction failed, in which case every later call on it throws.
	 */
	private MapDocument mapDcument;
	private String mxPath ;
	private MetadataInfo mInfo;
	/**
	 * Next layer id to hand out; starts at 0 and advances once per layer, whether group or leaf.
	 */
	private int nLayerID=0;
	/**
	 * Every layer in depth-first order, groups included, each with its id and its top-level index.
	 */
	private List<ExportLayer> allLayers ;
	private ISpatialReference spatialReference;
	private double mapscale = 0.0;
	/**
	 * True while DocumentManager has handed this instance out.
	 */
	private boolean bDocUse = false;

	public boolean isbDocUse() {
		return bDocUse;
	}

	public void setbDocUse(boolean bUse) {
		this.bDocUse = bUse;
	}	
	
	public Document(){
		allLayers = new ArrayList<ExportLayer>();		
		setbDocUse(false);
		mInfo = new MetadataInfo();
		try {
			// Creation errors are only printed, which leaves mapDcument null.
			mapDcument = new MapDocument();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 2 when the ArcObjects classes already load, 1 when arcobjects.jar was added to the
	 * context class loader, and 0 on any failure, with the reason printed to standard error.
	 */
	public static int bootstrapArcobjectsJar() {
		// Get the value of AGSENGINEJAVA if it exists.
		String arcObjectsHome = System.getenv("AGSENGINEJAVA");
		if (arcObjectsHome == null) {
			// Get the value of AGSDESKTOPJAVA if it exists.
			arcObjectsHome = System.getenv("AGSDESKTOPJAVA");
		}
		// Neither AGSENGINEJAVA nor AGSDESKTOPJAVA is set.
		if (arcObjectsHome == null) {
			// Check if the OS is Windows (all ArcGIS products are supported) or NOT Windows (only ArcGIS Runtime is supported).
			if (System.getProperty("os.name").toLowerCase().indexOf("win") > -1) {
				System.err.println("You must have ArcGIS Engine Runtime or ArcGIS Desktop installed in order to execute ServiceEngine.");
				System.err.println("Install one of the products above, then re-run ServiceEngine.");
				return 0;
			} else {
				System.err.println("You must have ArcGIS Engine Runtime installed in order to ServiceEngine.");
				System.err.println("Install the product above, then re-run ServiceEngine.");
				return 0;
			}
		}
		// Build the system jar path based on where the product is installed.
		String jarPath = arcObjectsHome + "java" + File.separator + "lib" + File.separator + "arcobjects.jar";
		try {
			// Try to load arcobjects.jar class.
			Class.forName("com.esri.arcgis.system.EngineInitializer");
			return 2;
		} catch (Throwable e) {
			// Class failed to load now try adding arcobject.jar into system class loader.
			File jarFile = new File(jarPath);
			if (!jarFile.exists()) {
				// arcobjects.jar file not found in the specified location.
				System.err.println("The arcobjects.jar was not found in the following location: " + jarFile.getParent());
				System.err.println("Verify that arcobjects.jar can be located in the specified folder.");
				System.err.println("If not present, try uninstalling your ArcGIS software and reinstalling it.");
				return 0;
			}

			// Using reflection to access the original class loader so we can add arcobjects.jar into it.
			URLClassLoader sysloader = (URLClassLoader) Thread.currentThread().getContextClassLoader();
			Class<URLClassLoader> sysclass = URLClassLoader.class;
			try {
				// Getting the signature at run time and making it accessible.
				Method method = sysclass.getDeclaredMethod("addURL", new Class[] { URL.class });
				method.setAccessible(true);
				// Add the jar URL to the existing class loader.
				method.invoke(sysloader, new Object[] { jarFile.toURI().toURL() });
				return 1;
			} catch (Throwable t) {
				// Exception raised.
				t.printStackTrace();
				System.err.println("Could not add arcobjects.jar to system classloader");
				return 0;
			}
		}
	}
	
	/**
	 * Every outcome is only printed; nothing is returned or thrown, so callers cannot tell failure
	 * from success. Initialization is attempted only when the availability check returns 10, and
	 * any initialize result other than 70 counts as failure.
	 */
	public static void initializeArcGISLicenses(){
		EngineInitializer.initializeEngine();
		try{
			AoInitialize aoLiceseInitialize = new AoInitialize();
			int licenseStatus = aoLiceseInitialize.isProductCodeAvailable(20);
			if (licenseStatus == 10) {
				licenseStatus = aoLiceseInitialize.initialize(20);
				if (licenseStatus != 70) {
					System.out.println("init arcgis license fail!");	    
					return;
				}
			} else {
				System.out.println("init arcgis license fail!");
				return;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
		System.out.println("init arcgis license success!");
	}
		
	
	
	/**
	 * Open failures are printed, not rethrown, and the method then returns false. Only the first
	 * map is read. nLayerID is never reset, so loading twice on one instance keeps counting ids.
	 */
	public boolean LoadMapDocument(String mxpath) throws AutomationException, IOException {
		try {
			mapDcument.open(mxpath, "") ;
			// Recorded only after open succeeds.
			mxPath = mxpath;
		} catch (AutomationException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		//init doc to map document		
		IMap pMap = mapDcument.getMap(0);
		mInfo.serviceDescription = "mapservice";
		mInfo.description = "Acme mapservice";
		mInfo.mapName = pMap.getName();
		mInfo.description = pMap.getDescription();
		mInfo.copyrightText = "Acme 2013";
		mInfo.capabilities ="Map,Query,Data";
		
		//doc
		mInfo.documentInfo.Author = mapDcument.getAuthor();
    	mInfo.documentInfo.Category = mapDcument.getCategory();
    	mInfo.documentInfo.Comments = mapDcument.getComments();
    	mInfo.documentInfo.Keywords = mapDcument.getKeywords();
    	mInfo.documentInfo.Subject = mapDcument.getSubject();
    	mInfo.documentInfo.Title = mapDcument.getDocumentTitle();
		for(int j = 0;j<pMap.getLayerCount();j++)
		{
			ILayer pLayer = pMap.getLayer(j);
			
			// Top-level layers get parent -1 and their position j as layerIndex. Their ids come
			// from the shared counter, so they differ from j once a group has children.
			addLayer(pLayer,nLayerID,-1,j);
		}
		
		spatialReference = pMap.getSpatialReference();
		
		// The map's spatial reference is exposed by its factory code.
		mInfo.spatialReference.wkid =  spatialReference.getFactoryCode();
		IActiveView pAV = (IActiveView) pMap;
		// The initial extent is the active view's current extent, while the full extent below
		// comes from getFullExtent. The full extent reuses the initial extent's wkid, since both
		// belong to the same map.
		IEnvelope envelope = (IEnvelope) pAV.getExtent();
		
		mInfo.initialExtent.xmin = envelope.getXMin();
		mInfo.initialExtent.xmax = envelope.getXMax();
		mInfo.initialExtent.ymin = envelope.getYMin();
		mInfo.initialExtent.ymax = envelope.getYMax();
		
		mInfo.initialExtent.spatialReference.wkid = pMap.getSpatialReference().getFactoryCode();
		
		//full extent
		envelope = (IEnvelope) pAV.getFullExtent();
		
		mInfo.fullExtent.xmin = envelope.getXMin();
		mInfo.fullExtent.xmax = envelope.getXMax();
		mInfo.fullExtent.ymin = envelope.getYMin();
		mInfo.fullExtent.ymax = envelope.getYMax();
		
		mInfo.fullExtent.spatialReference.wkid = mInfo.initialExtent.spatialReference.wkid;
		
		mInfo.units = pMap.getMapUnits();
		
		return true;
	}
	
	private void addLayer(ILayer pLayer,int layerID,int parentLayerId,int layerIndex) throws AutomationException, IOException {
		LayerInfo layerStuct = new LayerInfo();
		// Groups and composite layers recurse into their children; anything else is a leaf whose
		// subLayerIds is null rather than empty. Example: a top-level group G with children A and
		// B, then a layer C, gives G=0, A=1, B=2, C=3. G.subLayerIds is [1,2], A and B have parent
		// 0 and share G's layerIndex 0, and C has parent -1 and layerIndex 1.
		if(pLayer instanceof IGroupLayer || pLayer instanceof ICompositeLayer)
		{
			layerStuct.id = layerID;
			layerStuct.name = pLayer.getName();
			layerStuct.parentLayerId = parentLayerId;
			layerStuct.defaultVisibility = pLayer.isVisible();
			ExportLayer el = new ExportLayer();
			el.layerId = layerID;
			el.layerIndex = layerIndex;
			el.name = pLayer.getName();
			el.isGroupLayer = true;
			el.bVisible = layerStuct.defaultVisibility;
			el.defaultVisibility = layerStuct.defaultVisibility;
			el.pLayer = pLayer;
			allLayers.add(el);
			
			ICompositeLayer IgroupLayer = (ICompositeLayer) pLayer;			
			layerStuct.subLayerIds = new ArrayList<Integer>();
			// The group entry is added before its children, so in both lists a parent always
			// precedes its descendants.
			mInfo.layers.add(layerStuct);
			// Advancing the counter before the loop makes the first child's id follow the group's.
			nLayerID++;
			for(int i=0;i<IgroupLayer.getCount();i++)
			{
				ILayer pTempLayer = IgroupLayer.getLayer(i);
				// The child's id is read before the recursive call, which advances the counter
				// once for every layer under that child. So this records direct children only,
				// even when a child is itself a group.
				layerStuct.subLayerIds.add(nLayerID);
				this.addLayer(pTempLayer, nLayerID,layerStuct.id,layerIndex);
			}			
		}
		else
		{
			layerStuct.id = layerID;
			layerStuct.name = pLayer.getName();
			layerStuct.parentLayerId = parentLayerId;
			layerStuct.defaultVisibility = pLayer.isVisible();
			layerStuct.subLayerIds = null;
			nLayerID++;
			mInfo.layers.add(layerStuct);
			
			ExportLayer el = new ExportLayer();
			el.layerId = layerID;
			el.name = pLayer.getName();
			el.layerIndex = layerIndex;
			el.bVisible = layerStuct.defaultVisibility;
			el.defaultVisibility = layerStuct.defaultVisibility;
			el.pLayer = pLayer;
			allLayers.add(el);
		}	
		
	}

	public void CloseMapDocument() {
		try {
			mapDcument.close();
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public MapDocument getMapDcument() {
		return mapDcument;
	}
	
	public MetadataInfo GetMetadataInfo()
	{
		return mInfo;
	}

	/**
	 * Returns an empty string when the call fails.
	 */
	public String GetDocumentFilename() {
		String rtn = "";
		try 
		{
			rtn = mapDcument.getDocumentFilename();
		}
		catch (AutomationException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}
		return rtn;
	}

}
