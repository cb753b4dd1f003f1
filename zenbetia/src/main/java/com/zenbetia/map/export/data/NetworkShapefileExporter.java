/*
 * Copies a network layer's node and line features into shapefiles, with one feature class per
 * network feature type (dno). The classes come from the workspace metadata entry of type 4 whose
 * layer name matches layerName. createFile builds those classes into dnoClasses, then copies every
 * node layer and then every line layer. The order matters because node copying records source OIDs
 * in exportedIds, which the line step checks. For each line, end node ids not yet exported are
 * gathered and fetched from the first node layer without the extent limit, so lines keep their end
 * nodes even when those lie outside the extent.
 */
package com.zenbetia.map.export.data;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.datasourcesfile.ShapefileWorkspaceFactory;
import com.esri.arcgis.geodatabase.Field;
import com.esri.arcgis.geodatabase.Fields;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IFeatureWorkspace;
import com.esri.arcgis.geodatabase.IField;
import com.esri.arcgis.geodatabase.IFieldEdit;
import com.esri.arcgis.geodatabase.IFields;
import com.esri.arcgis.geodatabase.IFieldsEdit;
import com.esri.arcgis.geodatabase.ISpatialFilter;
import com.esri.arcgis.geodatabase.IWorkspaceEdit;
import com.esri.arcgis.geodatabase.IWorkspaceFactory;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geodatabase.esriFieldType;
import com.esri.arcgis.geodatabase.esriSpatialRelEnum;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.interop.AutomationException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class NetworkShapefileExporter extends ExportBase
{
	/////////////////////与导出相关的数据
	private List<ILayer> nodeLayers;
	private List<ILayer> lineLayers;
	private String layerName;
	private IGeometry extent;
	/**
	 * nodeFilters and lineFilters are read at the same index as nodeLayers and lineLayers, so each
	 * must be at least as long as its layer list.
	 */
	private List<String> nodeFilters;
	private List<String> lineFilters;
	/////////////////////与系统相关的数据
	private IWorkspace workspace = null;
	/**
	 * OIDs of node features already written, appended by copyNodeFeatures and checked by
	 * copyLineFeatures.
	 */
	private List<Integer> exportedIds;
	private Map<Integer,String> dnoNames;
	/**
	 * Output class for each dno, filled in createFile; a feature whose dno is not a key is skipped
	 * during copying.
	 */
	private Map<Integer,IFeatureClass> dnoClasses;
	public NetworkShapefileExporter(String layerName,List<ILayer> nodeLayers,List<ILayer> lineLayers,IGeometry extent,List<String> nodeFilters,List<String> lineFilters,IWorkspace workspace)
	{
		this.exportedIds = new ArrayList<Integer>();
		this.dnoNames = new HashMap<Integer,String>();						
		this.dnoClasses = new HashMap<Integer,IFeatureClass>();							
		this.layerName = layerName;
		this.nodeLayers = nodeLayers;
		this.lineLayers = lineLayers;
		this.extent = extent;
		this.nodeFilters = nodeFilters;
		this.lineFilters = lineFilters;
		this.workspace = workspace;
	}
	//////构作字段字段
	private IFields buildFields(List<DbMetaField> fields,int type) throws UnknownHostException, IOException
	{
		// Field definitions are taken from the first node layer's class for points and the first
		// line layer's class otherwise. A metadata field that this class lacks is dropped, and OID
		// fields are left out.
		IFieldsEdit fieldsedit = (IFieldsEdit) new Fields();
		IFeatureLayer flayer = null;
		if(type == esriGeometryType.esriGeometryPoint)///节点
		{
			flayer = (IFeatureLayer) this.nodeLayers.get(0);
		}
		else//线
		{
			flayer = (IFeatureLayer) this.lineLayers.get(0);
		}
		IFields lfields = flayer.getFeatureClass().getFields();
		boolean isFind = false;
		for(int i=0;i < fields.size();i++)
		{
			String fname = fields.get(i).getName();
			if(fname.equalsIgnoreCase("angle"))
			{
				isFind = true;
			}
			int findex = lfields.findField(fname);
			if(findex >= 0)
			{
				IField field = lfields.getField(findex);
				if(field.getType() != esriFieldType.esriFieldTypeOID)
				{
					fieldsedit.addField(field);
				}
			}
		}
		////节点要加角度字段
		if(type == esriGeometryType.esriGeometryPoint && isFind == false)
		{
			// Point classes get a double angle field unless the metadata list names angle in any
			// letter case.
			Field addfield = new Field();
			IFieldEdit fieldedit = (IFieldEdit) addfield;
			fieldedit.setName("angle");
			fieldedit.setType(esriFieldType.esriFieldTypeDouble);
			fieldsedit.addField(addfield);
		}
		return fieldsedit;
	}

	/** Throws away an unfinished edit session on the output workspace (edit may be null). */
	private static void abandonEdit(IWorkspaceEdit edit)
	{
		if(edit != null)
		{
			// Each step has its own try, so stopEditing(false) still runs when the abort fails,
			// and exceptions from either step are swallowed.
			try
			{
				edit.abortEditOperation();
			}
			catch(Exception ignore)
			{
			}
			try
			{
				edit.stopEditing(false);
			}
			catch(Exception ignore)
			{
			}
		}
	}
	//////转换核心代码,生成有意义的数据文件
	private void copyNodeFeatures(ILayer slayer,String fleSql,IGeometry polygon,String outfile) throws AutomationException, IOException, EcityException
	{
		///////////////////////////////////////开始读取源文件
		IWorkspaceEdit edit = null;
		try
		{
			IFeatureLayer sflayer = null;
			IFeatureClass sfclass = null;
			IFeature	  sfeature = null;
			IFeatureCursor sfcursor = null;
			sflayer = (IFeatureLayer) slayer;
			sfclass = sflayer.getFeatureClass();
			SpatialFilter sfilter = new SpatialFilter();
			if(fleSql  != null && fleSql.length() > 0)
			{
				((ISpatialFilter)sfilter).setWhereClause(fleSql);
			}
			// polygon may be null, leaving only the where clause; copyLineFeatures uses this to
			// fetch end nodes anywhere in the layer.
			if(polygon != null)
			{
				((ISpatialFilter)sfilter).setGeometryByRef(polygon);
			}
			((ISpatialFilter)sfilter).setSpatialRel(esriSpatialRelEnum.esriSpatialRelIntersects);
			try
			{
				sfcursor = sfclass.search(sfilter, true);
				sfeature = sfcursor.nextFeature();
			}
			catch(Exception error)
			{
				error.printStackTrace();
				System.out.println(sflayer.getName());
				// A failed search is logged and the layer is skipped without an error.
				return;
			}
			if(sfeature == null)
			{
				return;
			}
			//////////////////////////////////////////////////////////////可以开始做数据了
			IWorkspaceFactory wsFactory = new ShapefileWorkspaceFactory();
			IFeatureWorkspace shapeWorkspace = (IFeatureWorkspace) wsFactory.openFromFile(outfile, 0);
			edit =  (IWorkspaceEdit)shapeWorkspace;
			// Each call opens its own edit session on the shapefile workspace and saves it at the
			// end.
			edit.startEditing(true);
			edit.startEditOperation();
			IFields fields = sfclass.getFields();
			int dnoIndex = fields.findField("dno");
			// Without a dno field no feature can be routed to an output class, so the session is
			// closed unsaved and the layer skipped.
			if(dnoIndex < 0)
			{
				edit.stopEditOperation();
				edit.stopEditing(false);
				return;
			}
			while (sfeature != null)
			{
				Object oDno = sfeature.getValue(dnoIndex);
				int in_dno = 0;
				// A null dno becomes 0, which is copied only if dnoClasses has a class for 0.
				if(oDno !=null)
				{
					in_dno = ((Integer)oDno).intValue();
				}
				if(!this.dnoClasses.containsKey(in_dno))
				{
					sfeature = sfcursor.nextFeature();
					continue;
				}
				///做要素
				IFeatureClass tfclass = null;
				tfclass = this.dnoClasses.get(in_dno);
				IFields tfields = tfclass.getFields();
				IFeature tfeature = tfclass.createFeature();
				// setShapeByRef keeps a reference, so a copy is passed instead of the geometry
				// held by the recycling cursor's feature.
				tfeature.setShapeByRef(sfeature.getShapeCopy());
				for(int i=0;i < fields.getFieldCount();i++)
				{
					IField field = fields.getField(i);
					if(field.getType() != esriFieldType.esriFieldTypeGeometry)
					{
						////补编码字段
						if(field.getType() == esriFieldType.esriFieldTypeOID)
						{
							String fname = "ogid";
							Object value = sfeature.getValue(i);
							// The source OID goes to the ogid field and into exportedIds, whether
							// or not the output has an ogid field.
							int gid = ((Integer)value).intValue();
							exportedIds.add(gid);
							int findex = tfields.findField(fname);
							// Only matches at an index above 0 are written, so an output field at
							// index 0 never gets a value.
							if(findex >  0) 
							{
								tfeature.setValue(findex, value);
							}
						}
						else
						{
							String fname = field.getName();
							// A source field literally named ogid is not copied, so ogid holds
							// only the OID.
							if(!fname.equalsIgnoreCase("ogid"))
							{
								int findex = tfields.findField(fname);
								if(findex > 0) 
								{
									tfeature.setValue(findex, sfeature.getValue(i));
								}
							}
						}
					}
				}
				tfeature.store();
				sfeature = sfcursor.nextFeature();
			}
			edit.stopEditOperation();
			edit.stopEditing(true);
		}
		catch(Exception error)
		{
			abandonEdit(edit);
			// Partial edits are discarded before the error is rethrown as EcityException.
			throw new EcityException(error.getMessage());
		}
	}
	//////转换线要素,并补充线两端未导出的节点
	private void copyLineFeatures(ILayer slayer,String fleSql,String outfile) throws AutomationException, IOException, EcityException
	{
		/////////////////////////////////////////////////////////////////////开始转线文件
		///定义需要转换的节点的id
		Map<Integer,Integer> nodeIds = new HashMap<Integer,Integer>();
		IWorkspaceEdit edit = null;
		try
		{
			IFeatureLayer sflayer = null;
			IFeatureClass sfclass = null;
			IFeature	  sfeature = null;
			IFeatureCursor sfcursor = null;
			///////////////////////////////////开始读取源文件
			sflayer = (IFeatureLayer) slayer;
			sfclass = sflayer.getFeatureClass();
			// Lines are always limited to extent, unlike the end node query at the end of this
			// method.
			SpatialFilter sfilter = new SpatialFilter();
			if(fleSql  != null && fleSql.length() > 0)
			{
				((ISpatialFilter)sfilter).setWhereClause(fleSql);
			}
			((ISpatialFilter)sfilter).setGeometryByRef(this.extent);
			((ISpatialFilter)sfilter).setSpatialRel(esriSpatialRelEnum.esriSpatialRelIntersects);
			try
			{
				sfcursor = sfclass.search(sfilter, true);
				sfeature = sfcursor.nextFeature();
			}
			catch(Exception error)
			{
				error.printStackTrace();
				System.out.println(sflayer.getName());
				return;
			}
			if(sfeature == null)
			{
				return;
			}
			//////////////////////////////////////////////////////////////可以开始做数据了
			IWorkspaceFactory wsFactory = new ShapefileWorkspaceFactory();
			IFeatureWorkspace shapeWorkspace = (IFeatureWorkspace) wsFactory.openFromFile(outfile, 0);
			edit =  (IWorkspaceEdit)shapeWorkspace;
			edit.startEditing(true);
			edit.startEditOperation();
			IFields fields = sfclass.getFields();
			int dnoIndex = fields.findField("dno");
			if(dnoIndex < 0)
			{
				edit.stopEditOperation();
				edit.stopEditing(false);
				return;
			}
			// A missing stnod or ednod field leaves that id at 0, which is then queued as an end
			// node unless 0 was exported.
			int stnodIndex = fields.findField("stnod");
			int ednodIndex = fields.findField("ednod");
			while (sfeature != null)
			{
				Object oDno = sfeature.getValue(dnoIndex);
				int in_dno = 0;
				if(oDno !=null)
				{
					in_dno = ((Integer)oDno).intValue();
				}
				if(!this.dnoClasses.containsKey(in_dno))
				{
					sfeature = sfcursor.nextFeature();
					continue;
				}
				///打节点id
				int stnod_id = 0;
				int ednod_id = 0;
				if(stnodIndex >= 0)
				{
					stnod_id = ((Integer)sfeature.getValue(stnodIndex)).intValue();
				}
				if(ednodIndex >= 0)
				{
					ednod_id = ((Integer)sfeature.getValue(ednodIndex)).intValue();
				}
				if(!this.exportedIds.contains(stnod_id))
				{
					// nodeIds acts as a set: its values are always 0 and are never read. A line
					// with stnod 12 and ednod 15, after node 12 was exported, queues only 15.
					if(!nodeIds.containsKey(stnod_id))
					{
						nodeIds.put(stnod_id, 0);
					}
				}
				if(!this.exportedIds.contains(ednod_id))
				{
					if(!nodeIds.containsKey(ednod_id))
					{
						nodeIds.put(ednod_id, 0);
					}
				}
				/////做要素
				IFeatureClass tfclass = null;
				tfclass = this.dnoClasses.get(in_dno);
				IFields tfields = tfclass.getFields();
				IFeature tfeature = tfclass.createFeature();
				tfeature.setShapeByRef(sfeature.getShapeCopy());
				for(int i=0;i < fields.getFieldCount();i++)
				{
					IField field = fields.getField(i);
					if(field.getType() != esriFieldType.esriFieldTypeGeometry)
					{
						////补编码字段
						if(field.getType() == esriFieldType.esriFieldTypeOID)
						{
							// Line OIDs go into ogid but, unlike node OIDs, are not added to
							// exportedIds.
							String fname = "ogid";
							Object value = sfeature.getValue(i);
							int findex = tfields.findField(fname);
							if(findex >  0) 
							{
								tfeature.setValue(findex, value);
							}
						}
						else
						{
							String fname = field.getName();
							if(!fname.equalsIgnoreCase("ogid"))
							{
								int findex = tfields.findField(fname);
								if(findex > 0) 
								{
									tfeature.setValue(findex, sfeature.getValue(i));
								}	
							}
						}
					}
				}
				tfeature.store();
				sfeature = sfcursor.nextFeature();
			}
			edit.stopEditOperation();
			edit.stopEditing(true);
		}
		catch(Exception error)
		{
			abandonEdit(edit);
			throw new EcityException(error.getMessage());
		}
		////////////////导出有意义的节点记录
		if(nodeIds.size() > 0)
		{
			// Runs after the line session is saved, since copyNodeFeatures opens its own. Queued
			// ids 15 and 27 give gid in (15,27), in HashMap order, matched against the first node
			// layer with no geometry limit. Their OIDs then also enter exportedIds.
			StringBuilder filterbuf = new StringBuilder();
			filterbuf.append("gid in (");
			for(Integer id : nodeIds.keySet())
			{
				filterbuf.append(id);
				filterbuf.append(",");
			}
			// Removes the trailing comma; this block runs only with at least one queued id, so a
			// comma is always there.
			filterbuf.deleteCharAt(filterbuf.length()-1);
			filterbuf.append(")");
			this.copyNodeFeatures(this.nodeLayers.get(0), filterbuf.toString(), null, outfile);
		}
	}
	//////导出节点图层与线图层到shapefile
	public final void createFile(String outfile) throws AutomationException, IOException, EcityException
	{
		// Both layer lists must be non-empty, otherwise EcityException is thrown before anything
		// is opened.
		if(this.nodeLayers.size() >0 && this.lineLayers.size() >0)
		{		
			IFeatureWorkspace fws = null;
			IWorkspaceFactory fwf = new ShapefileWorkspaceFactory();
			fws = (IFeatureWorkspace)fwf.openFromFile(outfile, 0);
			////查询到相应的meta文件,构作字段
			List<DbMetaInfo> dbMetas = this.workspace.getMetaManager().getMetas().getListDbMetaInfo();
			for(int i=0;i < dbMetas.size();i++)
			{
				DbMetaInfo dbmeta = dbMetas.get(i);
				// Only type 4 entries for this layer name define output classes; if none match,
				// dnoClasses stays empty and every feature is skipped.
				if(dbmeta.getType() == 4 && dbmeta.getLayername().equals(this.layerName))
				{
					/////////////遍历网络要素定义
					List<DbMetaNetFeature> netmetas = dbmeta.getNet();
					for(int k=0;k < netmetas.size();k++)
					{
						DbMetaNetFeature netfeature = netmetas.get(k);
						if(netfeature != null)
						{
							int dno = netfeature.getDno();
							String dname = this.layerName + "_" + netfeature.getDname();
							this.dnoNames.put(dno, dname);//self,not using
							int geotype = esriGeometryType.esriGeometryPoint;
							// geo_type 0 gives a polyline class, and any other value gives a point
							// class.
							if(netfeature.getGeo_type() == 0)
							{
								geotype = esriGeometryType.esriGeometryPolyline;
							}
							IFields dnoFields = this.buildFields(netfeature.getListField(), geotype);
							// Each class is named layerName_dname.shp and uses the extent's
							// spatial reference.
							IFeatureClass dnofclass = ShapefileExporter.createShapefileClass(dname + ".shp",dnoFields , this.extent.getSpatialReference(), geotype, fws);
							// A repeated dno replaces the earlier class in the map.
							this.dnoClasses.put(dno, dnofclass);
						}
					}
				}
			}
			//节点
			for(int i=0;i < this.nodeLayers.size();i++)
			{
				ILayer layer = this.nodeLayers.get(i);
				String fle = this.nodeFilters.get(i);
				// Node layers go first so exportedIds holds their OIDs before lines look up their
				// end nodes.
				this.copyNodeFeatures(layer, fle,this.extent, outfile);
			}
			//线
			for(int i=0;i < this.lineLayers.size();i++)
			{
				ILayer layer = this.lineLayers.get(i);
				String fle = this.lineFilters.get(i);
				this.copyLineFeatures(layer, fle, outfile);
			}
		}
		else
		{
			throw new EcityException("NodLayer or LinLayer is null!");
		}
	}
}
