/*
 * Applies JSON-described adds, updates and deletes to one feature layer of a map service and
 * returns a result for each feature. applyEditsOfLayer opens one workspace edit session and
 * operation, then hands the layer to the three batch parsers. Each parser turns a JSON entry or id
 * into a call to append, update or delete, and those write through the feature class via
 * setAttValue. Failures for a single feature are caught and recorded in the result list, while
 * malformed batch JSON escapes and makes applyEditsOfLayer abort the whole operation. The
 * workspace given to the constructor is shared by the edit session, the layer rebinding and the
 * attachment check in delete.
 */
package com.zenbetia.feature;

import com.zenbetia.map.define.DbMetaSet;
import com.zenbetia.server.MapServerUtil;
import com.zenbetia.server.ServerBaseUtil;
import com.zenbetia.server.option.applyEditsOption;
import com.zenbetia.server.response.AttributeValue;
import com.zenbetia.server.response.applyEditsResponse;
import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.geodatabase.ObjectClass;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IFields;
import com.esri.arcgis.geodatabase.IQueryFilter;
import com.esri.arcgis.geodatabase.IWorkspaceEdit;
import com.esri.arcgis.geodatabase.Workspace;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.IPolygon;
import com.esri.arcgis.geometry.IPolyline;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.Cleaner;
import com.esri.schemas.arcgis._10.HttpException;

import java.io.IOException;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class FeatureManager {
	/**
	 * Supplies the layer by id and the default map's spatial reference, which each parsed geometry
	 * is given before it is stored.
	 */
	private MapServer mapServer;
	/**
	 * Only passed on to AttachmentManager when delete checks for attachments.
	 */
	private DbMetaSet dbMetaSet = null;
	/**
	 * Workspace whose edit session wraps all edits; the layer's feature class is reopened from it.
	 */
	private Workspace _workspace = null;
	public FeatureManager(MapServer mapServer,Workspace workspace,DbMetaSet dbMetaSet)
	{
		this.mapServer = mapServer;
		this.dbMetaSet = dbMetaSet;	
		this._workspace = workspace;
	}	
	/**
	 * Adds run before updates, and updates before deletes, all in one edit operation. If any input
	 * is not JSON, an HttpException is thrown and the edit operation is aborted, so features
	 * already stored are not kept.
	 */
	public applyEditsResponse applyEditsOfLayer(applyEditsOption opt) throws AutomationException, IOException
	{
		applyEditsResponse response = new applyEditsResponse();
        // The layer is looked up in the default map by opt.layerId, and the cast below fails if
        // that layer is not a FeatureLayer.
        ILayer layer = mapServer.getLayer(mapServer.getDefaultMapName(), opt.layerId);
        FeatureLayer featureLayer = (FeatureLayer) layer;
        // Rebinds the layer to the class of the same name opened from _workspace, so the
        // edits fall inside that workspace's edit session.
        featureLayer.setFeatureClassByRef(this._workspace.openFeatureClass(new ObjectClass(featureLayer.getFeatureClass()).getName()));
        
		String adds = opt.adds;
		String updates = opt.updates;
		String deletes = opt.deletes;	
		featureLayer.getFeatureClass();
		IWorkspaceEdit workspaceEdit = (IWorkspaceEdit) this._workspace;
		workspaceEdit.startEditing(true);
		workspaceEdit.startEditOperation();
		// completed is set only after all three batches return, so any exception thrown from them
		// leaves it false. That includes a NumberFormatException from a non-numeric delete id.
		boolean completed = false;
		try {
			//新增
			if(adds != null && adds.length()>0)
			{
				response.addResults = addFeatures1(featureLayer,adds).addResults;
			}
			//修改
			if(updates != null && updates.length()>0)
			{
				response.updateResults = updateFeatures1(featureLayer,updates).updateResults;
			}
			//删除 
			if(deletes != null && deletes.length()>0)
			{
				response.deleteResults = deleteFeatures1(featureLayer,deletes).deleteResults;
			}
			completed = true;
		} finally {
			if (completed)
				workspaceEdit.stopEditOperation();
			else
				workspaceEdit.abortEditOperation();
			// Saves the session's edits only when completed is true; otherwise they are discarded.
			workspaceEdit.stopEditing(completed);
		}
		return response;
	}		

	private applyEditsResponse addFeatures1(FeatureLayer featureLayer,String adds) throws AutomationException, java.io.IOException {
		applyEditsResponse response = new applyEditsResponse();
		try {
			// A batch must be a JSON array of objects that each have "geometry" and "attributes".
			// getString throws JSONException when either key is missing, which fails the whole
			// batch rather than one entry.
			JSONArray jsonArr = new JSONArray(adds);
			 //解析每条属性和几何数据	
			 for(int i=0;i<jsonArr.length();i++)
			 {
				
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				String geo = jsonObj.getString("geometry");
				String attributes = jsonObj.getString("attributes");
				//解析图形
				IGeometry geometry = null;
				// The geometry kind is chosen by substring tests on the raw JSON text, in this
				// order. A string containing "rings" is parsed as a polygon even if it also
				// contains "xmin", and one with none of the keys, such as {"x":1,"y":2}, falls
				// through to a point. The cast in each branch must match what parseGeometry
				// returns for the code passed.
				if(geo.contains("rings")){
					geometry = (IPolygon) MapServerUtil.parseGeometry(geo,4,0);
				}
				else if(geo.contains("paths"))
				{
					geometry = (IPolyline) MapServerUtil.parseGeometry(geo,3,0);
				}
				else if(geo.contains("xmin"))
				{
					geometry = (IEnvelope) MapServerUtil.parseGeometry(geo,5,0);
				}
				else
				{
					geometry = (IPoint) MapServerUtil.parseGeometry(geo,1,0);
				}
				// Only assigns the map's spatial reference to the geometry; nothing here projects
				// the coordinates.
				geometry.setSpatialReferenceByRef(mapServer.getMap(mapServer.getDefaultMapName()).getSpatialReference());
				
				//属性数据
				List<AttributeValue> attValue = ServerBaseUtil.parseAttributeValue(attributes);
				// objectid stays 0 when append throws, so that entry is marked unsuccessful while
				// later entries still run; any id above zero counts as success.
				int objectid =0;
				applyEditsResponse.ResultInfo resultInfo = new applyEditsResponse.ResultInfo();
				try
				{
					//新增数据！！返回objectid
					objectid = append(featureLayer,attValue,geometry);					
				}
				catch(Exception e)
				{
					resultInfo.error = new applyEditsResponse.error();
					resultInfo.error.description = e.getMessage();
				}
				//构造返回值
				resultInfo.objectId = objectid;
				resultInfo.success = (objectid>0)?true:false;
				
				response.addResults.add(resultInfo);
			 }
		} catch (JSONException e) {
			// The message carries the whole batch text, not just the failing entry.
			throw new HttpException(adds + " is not json String!");
		}
		return response;
	}
	private applyEditsResponse updateFeatures1(FeatureLayer featureLayer,String updates) throws AutomationException, java.io.IOException {
		applyEditsResponse response = new applyEditsResponse();
		try {
			JSONArray jsonArr = new JSONArray(updates);
			 //解析每条属性和几何数据	
			 for(int i=0;i<jsonArr.length();i++)
			 {				
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				String geo = jsonObj.getString("geometry");
				String attributes = jsonObj.getString("attributes");
				IGeometry geometry = null;
				//解析图形
				if(geo.contains("rings")){
					geometry = (IPolygon) MapServerUtil.parseGeometry(geo,4,0);
				}
				else if(geo.contains("paths"))
				{
					geometry = (IPolyline) MapServerUtil.parseGeometry(geo,3,0);
				}
				else if(geo.contains("xmin"))
				{
					geometry = (IEnvelope) MapServerUtil.parseGeometry(geo,5,0);
				}
				else
				{
					geometry = (IPoint) MapServerUtil.parseGeometry(geo,1,0);
				}
				geometry.setSpatialReferenceByRef(mapServer.getMap(mapServer.getDefaultMapName()).getSpatialReference());
				//属性数据
				List<AttributeValue> attValue = ServerBaseUtil.parseAttributeValue(attributes);
				int objectid =0;
				// The target feature is named by an attribute whose key matches "objectid"
				// ignoring case, and the first match wins. A non-numeric value makes
				// Integer.valueOf throw, which is not caught here. A missing key leaves 0, and the
				// entry is reported as an error without touching the layer.
				for (int j = 0; j < attValue.size(); j++) {
					if(attValue.get(j).key.equalsIgnoreCase("objectid")) {
						objectid = Integer.valueOf(attValue.get(j).value);
						break;
					}
				}
				//结果 
				applyEditsResponse.ResultInfo resultInfo = new applyEditsResponse.ResultInfo();
				resultInfo.objectId = objectid;
				if (objectid>0){
					try {
						// The objectid attribute stays in attValue; setAttValue writes it only if
						// that field is editable.
						resultInfo.success = update(featureLayer ,objectid,attValue,geometry );
					} catch (Exception e) {
						resultInfo.error = new applyEditsResponse.error();
						resultInfo.error.description = e.getMessage();
					}
				}
				else{
					resultInfo.error = new applyEditsResponse.error();
					resultInfo.error.description = "objectid is 0";
				}
				response.updateResults.add(resultInfo);
			 }
		} catch (JSONException e) {
			throw new HttpException(updates + " is not json String!");
		}
		
		return response;
	}
	private applyEditsResponse deleteFeatures1(FeatureLayer featureLayer,String deletes) throws AutomationException, java.io.IOException {
		applyEditsResponse response = new applyEditsResponse();
		// Spaces are stripped before splitting, so "1, 2,3" yields ids 1, 2 and 3. An empty piece,
		// as in "1,,2", makes Integer.valueOf throw and ends the batch.
		deletes = deletes.replace(" ", "");
		String[] ids =  deletes.split(",");
		for (int i = 0; i < ids.length; i++) {
			int objectid =Integer.valueOf(ids[i]);
			applyEditsResponse.ResultInfo resultInfo = new applyEditsResponse.ResultInfo();
			
			resultInfo.objectId = objectid;
			// Ids of zero or below are reported as errors without calling delete.
			if (objectid>0){
				try {
					resultInfo.success = delete(featureLayer ,objectid);
				} catch (Exception e) {
					resultInfo.error = new applyEditsResponse.error();
					resultInfo.error.description = e.getMessage();
				}
			}
			else{
				resultInfo.error = new applyEditsResponse.error();
				resultInfo.error.description = "objectid is 0";
			}
			response.deleteResults.add(resultInfo);			
		}
		return response;
	}
	
	//新增
	public int append(FeatureLayer featureLayer,List<AttributeValue> attValue,IGeometry geometry) throws AutomationException, IOException	
	{
		IFeatureClass featureClass = featureLayer.getFeatureClass();
		int objectId =0;
		// Null geometry is rejected before createFeature, so no feature is created for it.
		if (geometry==null)
		{				
			throw new HttpException("图形信息为空");
		} 
		// Attributes and shape are set on the new feature and written by store; the id read
		// afterwards is what addFeatures1 reports as objectId.
		IFeature featureBuffer = featureClass.createFeature();	
		//属性赋值 
		setAttValue(featureClass, featureBuffer,attValue);
		//图形赋值
		featureBuffer.setShapeByRef(geometry);
		//图形保存 
		featureBuffer.store();
		//返回结果  objectId
		objectId = featureBuffer.getOID();
		return objectId;
	}
	//修改
	public boolean update(FeatureLayer featureLayer,int objectId,List<AttributeValue> attValue,IGeometry geometry) throws AutomationException, IOException	
	{		
		IFeatureClass featureClass = featureLayer.getFeatureClass();		
		 boolean bOk = true;
		IQueryFilter queryFilter = new com.esri.arcgis.geodatabase.QueryFilter();
		// Every row the filter matches is updated. When none matches, the method returns false and
		// nothing is written.
		queryFilter.setWhereClause("objectid=" + objectId);
		IFeatureCursor updateCursor = null;
		// A non-recycling cursor (false) returns a separate feature object per row, so each can be
		// changed and stored on its own.
		updateCursor = featureClass.search(queryFilter, false);
		try {
		IFeature feature = updateCursor.nextFeature();
		if(feature == null) {
			bOk = false;
		}
		for (; feature != null; feature = updateCursor.nextFeature()) {
			//属性赋值
			setAttValue(featureClass,feature ,attValue);
			//图形赋值
			if (geometry != null) {
				feature.setShapeByRef(geometry );
			}
			//图形保存
			feature.store();
		}		
		} finally {
			// The cursor is released even when setAttValue or store throws.
			Cleaner.release(updateCursor);
		}
		return bOk;		
	}
	//删除
	public boolean delete(FeatureLayer featureLayer,int objectId) throws AutomationException, IOException
	{
		featureLayer.getFeatureClass();
		boolean bOk = true;
		// Any attachment on the feature makes the delete fail with an HttpException, which
		// deleteFeatures1 records as that id's error.
		AttachmentManager  attachmentMng = new  AttachmentManager(mapServer,this._workspace,featureLayer,	"","",dbMetaSet);
		List<Integer> listNo =  attachmentMng.getAttachmentIds(objectId);
		if (listNo.size()>0){
			throw new HttpException("存在附件不能删除,请先删除附件!");
		}
		IQueryFilter queryFilter = new com.esri.arcgis.geodatabase.QueryFilter();
		queryFilter.setWhereClause("objectid=" + objectId);
		try{
			// Deletes every row matching the where clause. Matching zero rows is not detected, so
			// the method returns true whenever nothing throws.
			featureLayer.deleteSearchedRows(queryFilter);
			}
		catch(Exception e)
			{
			// Wraps any failure so that only its message reaches the caller's result.
			throw new HttpException(e.getMessage());
			}	
		return bOk; 
	}
	
	private void setAttValue(IFeatureClass featureClass,IFeature feature,List<AttributeValue> attValue) throws AutomationException, IOException
	{
		IFields fields = featureClass.getFields();
		// For each incoming attribute, the fields are scanned for a case-insensitive name match.
		// Names with no field, and fields that are not editable, are skipped silently. The value
		// is written as its String form, at the index findField gives for the incoming key.
		for(int i =0;i<attValue.size();i++)
		{
			for(int j =0;j<fields.getFieldCount();j++)
			{
				if(fields.getField(j).getName().equalsIgnoreCase(attValue.get(i).key))
				{
					if(fields.getField(j).isEditable())
						feature.setValue(featureClass.findField(attValue.get(i).key),(Object)attValue.get(i).value);
					break;
				}
			}
		}
	}
}
