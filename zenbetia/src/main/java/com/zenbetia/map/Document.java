/*
 * Wraps one ArcGIS MapDocument. Static helpers put arcobjects.jar on the class path and check out
 * a license; LoadMapDocument then opens a file, reads its first map, and fills MetadataInfo plus a
 * flat ExportLayer list. addLayer numbers layers depth-first from the shared layerCounter and
 * appends to both lists in the same order, so on a first load position k of each list holds the
 * layer with id k. docUse marks the instance as lent out; DocumentManager sets and clears it under
 * that class's lock.
 */
package com.zenbetia.map;

import com.zenbetia.define.map.ExportLayer;
import com.zenbetia.define.map.LayerInfo;
import com.zenbetia.define.map.MetadataInfo;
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

public class Document 
{
	private MapDocument mapDocument;
	private MetadataInfo metadata;
	/**
	 * Next layer id to hand out; it advances once per visited layer, groups included.
	 */
	private int layerCounter = 0;
	private List<ExportLayer> exportLayers;
	private ISpatialReference spatialReference;
	
	private boolean docUse=false;
	
	public boolean isbDocUse() {
		return docUse;
	}

	public void setbDocUse(boolean bDocUse) {
		this.docUse = bDocUse;
	}

	/**
	 * If MapDocument cannot be created, the error is only printed and mapDocument stays null.
	 */
	public Document()
	{
		this.exportLayers = new ArrayList<ExportLayer>();
		this.setbDocUse(false);
		this.metadata = new MetadataInfo();
		try {
			mapDocument = new MapDocument();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * bootstrap/configure ArcGIS API jar
	 * 
	 * @return 0: fail, 1: success, 2: already loaded
	 */
	public static int bootstrapArcobjectsJar() {

		String installPath = System.getenv("AGSENGINEJAVA");

		// check for ArcGIS Engine Runtime or ArcGIS Desktop
		if (installPath == null) {
			installPath = System.getenv("AGSDESKTOPJAVA");
		}

		// Ensure the environment to locate the required Engine or Desktop
		// products
		if (installPath == null) {
			if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
				System.err
						.println("You must have ArcGIS Engine Runtime or ArcGIS Desktop installed in order to execute ServiceEngine.");
				System.err
						.println("Install one of the products above, then re-run ServiceEngine.");
			} else {
				System.err
						.println("You must have ArcGIS Engine Runtime installed in order to ServiceEngine.");
				System.err
						.println("Install the product above, then re-run ServiceEngine.");
			}

			return 0;
		}

		// check for arcobjects.jar file
		String jarPath = installPath + "java" + File.separator + "lib"
				+ File.separator + "arcobjects.jar";

		// check if arcobjects.jar file is available
		try {
			// The class probe runs before the file check, so ArcObjects already on the class path
			// returns 2 even when the install folder lacks the jar.
			Class.forName("com.esri.arcgis.system.EngineInitializer");
			return 2;
		} catch (Throwable e) {
			// not on the classpath yet
		}

		// jarPath is the install path with java/lib/arcobjects.jar appended directly, so that path
		// must end with a separator: /opt/ags/ gives /opt/ags/java/lib/arcobjects.jar.
		File file = new File(jarPath);
		if (!file.exists()) {
			System.err
					.println("The arcobjects.jar was not found in the following location: "
							+ file.getParent());
			System.err
					.println("Verify that arcobjects.jar can be located in the specified folder.");
			System.err
					.println("If not present, try uninstalling your ArcGIS software and reinstalling it.");
			return 0;
		}

		// dynamically load arcobjects.jar to classpath
		URLClassLoader sysLoader = (URLClassLoader) Thread.currentThread()
				.getContextClassLoader();
		// addURL is protected, so reflection with setAccessible appends the jar to the context
		// class loader, which must be a URLClassLoader for the earlier cast to work.
		Class sysClass = URLClassLoader.class;
		try {
			Method method = sysClass.getDeclaredMethod("addURL", URL.class);
			method.setAccessible(true);
			method.invoke(sysLoader, file.toURI().toURL());
			return 1;
		} catch (Throwable e) {
			e.printStackTrace();
			System.err
					.println("Could not add arcobjects.jar to system classloader");
		}
		return 0;
	}
	
	/**
	 * Names for the license codes tried by initializeArcGISLicenses, used only in log lines; any
	 * other code yields an empty string.
	 */
	private static String getProductName(int productCode){
		String prdName="";
		switch(productCode){
		case 10:
			prdName="ArcEngine";
			break;
		case 20:
			prdName="EngineGeoDB";
			break;
		case 30:
			prdName="ArcServer";
			break;
		case 40:
			prdName="ArcDesktop Basic";
			break;
		case 60:
			prdName="ArcDesktop Advanced";
			break;
		case 50:
			prdName="ArcDesktop Standard";
			break;
		}
		
		return prdName;
	}
	
	/**
	 * True only when the product reports available and initialize then returns the checked-out
	 * status; an unavailable product returns false silently, while a failed initialize logs first.
	 */
	private static boolean initializeProduct(AoInitialize ao_init,int productCode) throws AutomationException, IOException{
		//10: 许可可用, 70: 许可已签出
		if (ao_init.isProductCodeAvailable(productCode)==10){
			if (ao_init.initialize(productCode)==70){
				System.out.println(String.format("init arcgis license success!(Product:%s)", 
						getProductName(productCode)));
				return true;
			}else{
				System.out.println(String.format("init arcgis license fail!(Product:%s)", 
						getProductName(productCode)));
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Starts the engine, then tries codes 50, 60, 40, 10, 20 and 30 (Standard, Advanced, Basic,
	 * ArcEngine, EngineGeoDB, ArcServer) and stops at the first success. Any exception ends the
	 * attempts with a printed message, and nothing is returned, so failure is visible only in the
	 * log.
	 */
	public static void initializeArcGISLicenses() {
		EngineInitializer.initializeEngine();
		try {
			AoInitialize ao_init = new AoInitialize();
			if (!initializeProduct(ao_init,50)){
				if(!initializeProduct(ao_init,60)){
					if (!initializeProduct(ao_init,40)){
						if (!initializeProduct(ao_init,10)){
							if (!initializeProduct(ao_init,20)){
								initializeProduct(ao_init,30);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("init arcgis license fail!");
			e.printStackTrace();
		}
	}
	
	/**
	 * After a successful open, failures while reading the map propagate as exceptions instead of
	 * returning false. Only map 0 is read, and nothing is cleared first, so loading again into the
	 * same instance appends layers and keeps counting ids.
	 */
	public boolean LoadMapDocument(String _strDocPath) throws AutomationException, IOException
	{
		boolean success = false;
	    try
	    {
	    	// Errors from open are printed, not rethrown, and the method then returns false.
	    	mapDocument.open(_strDocPath, "");
	    }
	    catch (AutomationException e)
	    {
	      e.printStackTrace();
	      return success;
	    }
	    catch (IOException e2)
	    {
	      e2.printStackTrace();
	      return success;
	    }
	    catch (Exception e3)
	    {
	      e3.printStackTrace();
	      return success;
	    }
	    
	    
	    IMap map = mapDocument.getMap(0);
	    
	    	this.metadata.serviceDescription = "mapservice"; 
	    	this.metadata.description = "e-city mapservice"; 
	    	this.metadata.mapName=map.getName();
	    	this.metadata.description= map.getDescription();
	    	this.metadata.copyrightText = "e-city 2013";
	    	this.metadata.capabilities = "Map,Query,Data"; 
	    	
	    	{
	    		this.metadata.documentInfo.Author=mapDocument.getAuthor();
	    		this.metadata.documentInfo.Category=mapDocument.getCategory();
	    		this.metadata.documentInfo.Comments=mapDocument.getComments();
	    		this.metadata.documentInfo.Keywords=mapDocument.getKeywords();
	    		this.metadata.documentInfo.Subject=mapDocument.getSubject();
	    		this.metadata.documentInfo.Title=mapDocument.getDocumentTitle();
	    	}
	    	
	    	// Each top-level layer gets the current counter as its id, parent -1 and its own index
	    	// i, which addLayer passes unchanged to all of its descendants.
	    	for (int i = 0; i < map.getLayerCount(); i++) 
	    	{
	    		ILayer pLayer = map.getLayer(i);
	    		addLayer(pLayer,layerCounter,-1,i);
	    	}
	    	
	    		spatialReference=map.getSpatialReference();
	    		
	    		this.metadata.spatialReference.wkid = spatialReference.getFactoryCode(); 
	    		
	    		 IActiveView mapActiveView = (IActiveView)map ;
	    		// The view's current extent becomes initialExtent, and getFullExtent below fills
	    		// fullExtent; both carry the same wkid.
	    		IEnvelope extent = mapActiveView.getExtent();
	    		
	    		this.metadata.initialExtent.xmin = extent.getXMin();
	    		this.metadata.initialExtent.xmax = extent.getXMax();
	    		this.metadata.initialExtent.ymin = extent.getYMin();
	    		this.metadata.initialExtent.ymax = extent.getYMax();
	    		this.metadata.initialExtent.spatialReference.wkid = map.getSpatialReference().getFactoryCode();
	    		
	    		extent= mapActiveView.getFullExtent();
	    		
	    		this.metadata.fullExtent.xmin = extent.getXMin();
	    		this.metadata.fullExtent.xmax = extent.getXMax();
	    		this.metadata.fullExtent.ymin = extent.getYMin();
	    		this.metadata.fullExtent.ymax = extent.getYMax();
	    		this.metadata.fullExtent.spatialReference.wkid = metadata.initialExtent.spatialReference.wkid;
	    		
	    		this.metadata.units=map.getMapUnits();
	    	
	    	success = true;
	    
	    return success;
	}
	
	/**
	 * Registers one layer in metadata.layers and exportLayers, then recurses into the children of
	 * group or composite layers. A group takes _nID and advances layerCounter, and each child
	 * receives the counter value at that moment. E.g. top layers G{A,B} then C: G=0, A=1, B=2,
	 * G.subLayerIds=[1,2], then C=3 with layerIndex 1, while A and B keep G's layerIndex 0.
	 */
	private void addLayer(ILayer _pLayer,int _nID,int _nParentID,int _nLayerIndex) throws AutomationException, IOException
	{
		LayerInfo pLayerInfo = new LayerInfo();
		//GroupLayer
		if (_pLayer instanceof IGroupLayer||_pLayer instanceof ICompositeLayer) 
		{
			pLayerInfo.id=_nID;
			pLayerInfo.name = _pLayer.getName();
			pLayerInfo.parentLayerId = _nParentID;
			pLayerInfo.defaultVisibility = _pLayer.isVisible();
			
			ExportLayer pSubLayer = new ExportLayer();
			pSubLayer.layerId = _nID;
			pSubLayer.layerIndex = _nLayerIndex;
			pSubLayer.name = _pLayer.getName();
			pSubLayer.isGroupLayer = true;
			pSubLayer.bVisible = pLayerInfo.defaultVisibility;
			pSubLayer.defaultVisibility = pLayerInfo.defaultVisibility;
			pSubLayer.pLayer = _pLayer;
			
			this.exportLayers.add(pSubLayer);
					
			ICompositeLayer pComLayer =(ICompositeLayer) _pLayer;
			
			// A group with no children keeps this empty list while leaves get null, so consumers
			// can tell the two apart.
			pLayerInfo.subLayerIds = new ArrayList<Integer>();
			
			this.metadata.layers.add(pLayerInfo);
			layerCounter +=1;
			
			for(int i=0;i<pComLayer.getCount();i++)
			{
				ILayer pSubILayer = pComLayer.getLayer(i);
				
				// The id is recorded before the recursive call advances the counter, so it equals
				// the id the child receives.
				pLayerInfo.subLayerIds.add(layerCounter);
				
				addLayer(pSubILayer,layerCounter,pLayerInfo.id,_nLayerIndex);
			}
		} 
		else 
		{
			pLayerInfo.id=_nID;
			pLayerInfo.name = _pLayer.getName();
			pLayerInfo.parentLayerId = _nParentID;
			pLayerInfo.defaultVisibility = _pLayer.isVisible();
			pLayerInfo.subLayerIds = null;
			layerCounter +=1;
			
			this.metadata.layers.add(pLayerInfo);
			
			ExportLayer pSubLayer = new ExportLayer();
			pSubLayer.layerId = _nID;
			pSubLayer.name = _pLayer.getName();
			pSubLayer.layerIndex = _nLayerIndex;
			pSubLayer.bVisible = pLayerInfo.defaultVisibility;
			pSubLayer.defaultVisibility = pLayerInfo.defaultVisibility;
			pSubLayer.pLayer = _pLayer;
			
			this.exportLayers.add(pSubLayer);
		}

	}
	
	/**
	 * Close errors are printed and swallowed; docUse and the collected metadata stay as they were.
	 */
	public void CloseMapDocument()
	{
	    try 
	    {
			mapDocument.close();
		} 
	    catch (AutomationException e) 
	    {
			e.printStackTrace();
		} 
	    catch (IOException e) 
	    {
			e.printStackTrace();
		}
	}
	
	public MapDocument getMapDcument()
	{
		return mapDocument;
	}
	
	/**
	 * The same MetadataInfo object that LoadMapDocument fills, not a copy.
	 */
	public MetadataInfo GetMetadataInfo()
	{
		return metadata;
	}
	
	public String GetDocumentFilename()
	{
		String strDocumentFilename="";
		try {
			strDocumentFilename = mapDocument.getDocumentFilename();
		} catch (AutomationException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return strDocumentFilename;
	}

}
