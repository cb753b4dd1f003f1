/*
 * Applies feature edits to one layer of a map server. applyEditsOfLayer resolves the layer, binds
 * it to a feature class from the workspace, and runs adds, then updates, then deletes inside one
 * edit operation. Each helper turns its input into per-item ResultInfo entries and catches
 * exceptions from append, update and delete, so one bad feature does not stop the others. Any
 * exception that escapes a helper, such as malformed JSON rethrown as HttpException, aborts the
 * operation and discards every edit from the call. Deleting refuses features that still have
 * attachments, checked through AttachmentManager.
 */
package com.zenbetia.feature.arcgis;

import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.server.MapServerUtil;
import com.zenbetia.server.ServerBaseUtil;
import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.geodatabase.ObjectClass;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IFields;
import com.esri.arcgis.geodatabase.IQueryFilter;
import com.esri.arcgis.geodatabase.IWorkspaceEdit;
import com.esri.arcgis.geodatabase.QueryFilter;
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

public class FeatureManager
{
  /**
   * Supplies layers, and the default map's spatial reference assigned to incoming geometries.
   */
  private MapServer mapServer;
  /**
   * Only passed on to AttachmentManager, which uses it to pick the attachment table names.
   */
  private DbMetaSet dbMetaSet = null;
  /**
   * Edits run in this workspace; it is cast to IWorkspaceEdit and also handed to
   * AttachmentManager.
   */
  private Workspace workspace = null;

  public FeatureManager(MapServer mapServer, Workspace workspace, DbMetaSet dbMetaSet)
  {
    this.mapServer = mapServer;
    this.dbMetaSet = dbMetaSet;
    this.workspace = workspace;
  }

  /**
   * The response carries result lists only for sections that were given; a null or empty adds,
   * updates or deletes string skips that section.
   */
  public applyEditsResponse applyEditsOfLayer(applyEditsOption option)
    throws AutomationException, IOException
  {
    applyEditsResponse response = new applyEditsResponse();

    int layerId = option.layerId;
    FeatureLayer featureLayer = (FeatureLayer)this.mapServer.getLayer(this.mapServer.getDefaultMapName(), layerId);
    // Binds the layer to the feature class opened from this workspace, so features are created and
    // changed there.
    featureLayer.setFeatureClassByRef(this.workspace.openFeatureClass(new ObjectClass(featureLayer.getFeatureClass()).getName()));

    String addsJson = option.adds;
    String updatesJson = option.updates;
    String deletesJson = option.deletes;

    IFeatureClass fClass = featureLayer.getFeatureClass();
    IWorkspaceEdit workspaceEdit = (IWorkspaceEdit)this.workspace;
    workspaceEdit.startEditing(true);
    workspaceEdit.startEditOperation();
    // Set only after all three sections finish, so any exception leaves it false and the finally
    // block aborts the operation and stops editing without saving.
    boolean completed = false;
    try
    {
      if ((addsJson != null) && (addsJson.length() > 0)) {
        applyEditsResponse addsRep = addFeatures(featureLayer, addsJson);
        response.addResults = addsRep.addResults;
      }

      if ((updatesJson != null) && (updatesJson.length() > 0)) {
        applyEditsResponse updatesRep = updateFeatures(featureLayer, updatesJson);
        response.updateResults = updatesRep.updateResults;
      }

      if ((deletesJson != null) && (deletesJson.length() > 0)) {
        applyEditsResponse deletesRep = deleteFeatures(featureLayer, deletesJson);
        response.deleteResults = deletesRep.deleteResults;
      }
      completed = true;
    }
    finally
    {
      if (completed)
        workspaceEdit.stopEditOperation();
      else
        workspaceEdit.abortEditOperation();
      workspaceEdit.stopEditing(completed);
    }

    return response;
  }

  /**
   * Parses a JSON array whose objects each hold geometry and attributes, and appends one feature
   * per object.
   */
  private applyEditsResponse addFeatures(FeatureLayer featureLayer, String addsJson)
    throws AutomationException, IOException
  {
    applyEditsResponse response = new applyEditsResponse();
    IPoint pPoint;
    try
    {
      JSONArray jsonArray = new JSONArray(addsJson);
      for (int i = 0; i < jsonArray.length(); i++)
      {
        JSONObject json = jsonArray.getJSONObject(i);
        // getString throws JSONException when a key is missing; that is rethrown as HttpException
        // and fails the whole array.
        String geomeJson = json.getString("geometry");
        String attibutesJson = json.getString("attributes");
        IPolygon pPolygon = null;
        IPolyline pPolyline = null;
        pPoint = null;
        IEnvelope pEnvelope = null;
        IGeometry geometry = null;

        // The geometry kind is chosen from substrings of the JSON text: rings gives a polygon,
        // paths a polyline, xmin an envelope, and anything else a point; each kind passes its own
        // type code to parseGeometry.
        if (geomeJson.contains("rings"))
          pPolygon = (IPolygon)MapServerUtil.parseGeometry(geomeJson, 4, 0);
        else if (geomeJson.contains("paths"))
          pPolyline = (IPolyline)MapServerUtil.parseGeometry(geomeJson, 3, 0);
        else if (geomeJson.contains("xmin"))
          pEnvelope = (IEnvelope)MapServerUtil.parseGeometry(geomeJson, 5, 0);
        else {
          pPoint = (IPoint)MapServerUtil.parseGeometry(geomeJson, 1, 0);
        }

        if (pPolygon != null)
          geometry = pPolygon;
        else if (pPolyline != null)
          geometry = pPolyline;
        else if (pEnvelope != null)
          geometry = pEnvelope;
        else {
          geometry = pPoint;
        }

        // New geometry takes the spatial reference of the map server's default map.
        geometry.setSpatialReferenceByRef(this.mapServer.getMap(this.mapServer.getDefaultMapName()).getSpatialReference());

        List attributes = ServerBaseUtil.parseAttributeValue(attibutesJson);

        int oid = 0;
        applyEditsResponse.ResultInfo result = new applyEditsResponse.ResultInfo();
        // Errors from append, such as a null geometry, stay with this feature: objectId remains 0
        // and success false.
        try
        {
          oid = append(featureLayer, attributes, geometry);
        }
        catch (Exception ex)
        {
          result.error = new applyEditsResponse.error();
          result.error.description = ex.getMessage();
        }

        result.objectId = oid;
        result.success = (oid > 0);
        response.addResults.add(result);
      }
    } catch (JSONException e) {
      throw new HttpException(addsJson + " is not json String!");
    }
    return response;
  }

  /**
   * Works like addFeatures, but geometry is optional: optString gives empty text when it is
   * absent, so nothing is parsed and only attributes change.
   */
  private applyEditsResponse updateFeatures(FeatureLayer featureLayer, String updatesJson)
    throws AutomationException, IOException
  {
    applyEditsResponse response = new applyEditsResponse();
    IPoint pPoint;
    try
    {
      JSONArray jsonArray = new JSONArray(updatesJson);
      for (int i = 0; i < jsonArray.length(); i++)
      {
        JSONObject json = jsonArray.getJSONObject(i);
        String geomeJson = json.optString("geometry");
        String attibutesJson = json.getString("attributes");

        IPolygon pPolygon = null;
        IPolyline pPolyline = null;
        pPoint = null;
        IEnvelope pEnvelope = null;
        IGeometry geometry = null;

        if (geomeJson.contains("rings"))
          pPolygon = (IPolygon)MapServerUtil.parseGeometry(geomeJson, 4, 0);
        else if (geomeJson.contains("paths"))
          pPolyline = (IPolyline)MapServerUtil.parseGeometry(geomeJson, 3, 0);
        else if (geomeJson.contains("xmin"))
          pEnvelope = (IEnvelope)MapServerUtil.parseGeometry(geomeJson, 5, 0);
        else if (geomeJson.length() > 0) {
          pPoint = (IPoint)MapServerUtil.parseGeometry(geomeJson, 1, 0);
        }

        if (pPolygon != null)
          geometry = pPolygon;
        else if (pPolyline != null)
          geometry = pPolyline;
        else if (pEnvelope != null)
          geometry = pEnvelope;
        else {
          geometry = pPoint;
        }

        if (geometry != null)
          geometry.setSpatialReferenceByRef(this.mapServer.getMap(this.mapServer.getDefaultMapName()).getSpatialReference());

        List attributes = ServerBaseUtil.parseAttributeValue(attibutesJson);
        int oid = 0;
        // The target feature comes from the attribute whose key is objectid in any case, so
        // {"OBJECTID": 7, ...} updates feature 7; without one, oid stays 0 and an error entry is
        // added without calling update.
        for (int index = 0; index < attributes.size(); index++)
        {
          if (((AttributeValue)attributes.get(index)).key.equalsIgnoreCase("objectid")) {
            // A value that is not an integer throws NumberFormatException; it is not a
            // JSONException, so it escapes the method and aborts the whole edit.
            oid = Integer.valueOf(((AttributeValue)attributes.get(index)).value).intValue();
            break;
          }

        }

        applyEditsResponse.ResultInfo result = new applyEditsResponse.ResultInfo();
        result.objectId = oid;
        if (oid > 0)
        {
          try
          {
            result.success = update(featureLayer, oid, attributes, geometry);
          }
          catch (Exception ex)
          {
            result.error = new applyEditsResponse.error();
            result.error.description = ex.getMessage();
          }
        }
        else {
          result.error = new applyEditsResponse.error();
          result.error.description = "objectid is 0";
        }

        response.updateResults.add(result);
      }
    } catch (JSONException e) {
      throw new HttpException(updatesJson + " is not json String!");
    }
    return response;
  }

  /**
   * Takes a comma-separated list of object IDs rather than JSON; spaces are removed first, so "3,
   * 5" gives 3 and 5.
   */
  private applyEditsResponse deleteFeatures(FeatureLayer featureLayer, String deletesJson)
    throws AutomationException, IOException
  {
    applyEditsResponse response = new applyEditsResponse();
    deletesJson = deletesJson.replace(" ", "");
    String[] arrayids = deletesJson.split(",");
    for (int i = 0; i < arrayids.length; i++)
    {
      // A non-integer entry throws out of the method and aborts the whole apply, while zero or
      // negative IDs only get an error entry.
      int oid = Integer.valueOf(arrayids[i]).intValue();

      applyEditsResponse.ResultInfo result = new applyEditsResponse.ResultInfo();
      result.objectId = oid;
      if (oid > 0)
      {
        try
        {
          result.success = delete(featureLayer, oid);
        }
        catch (Exception ex)
        {
          result.error = new applyEditsResponse.error();
          result.error.description = ex.getMessage();
        }
      }
      else {
        result.error = new applyEditsResponse.error();
        result.error.description = "objectid is 0";
      }

      response.deleteResults.add(result);
    }
    return response;
  }

  /**
   * Creates a feature, copies matching editable attributes, sets the shape and stores it, then
   * returns the new OID, which addFeatures counts as success when positive; a null geometry throws
   * HttpException before any feature is created.
   */
  public int append(FeatureLayer featureLayer, List<AttributeValue> attributes, IGeometry geometry)
    throws AutomationException, IOException
  {
    IFeatureClass fClass = featureLayer.getFeatureClass();

    if (geometry == null) {
      throw new HttpException("图形信息为空");
    }
    IFeature feature = fClass.createFeature();

    setFeatureValues(fClass, feature, attributes);

    feature.setShapeByRef(geometry);
    feature.store();
    return feature.getOID();
  }

  /**
   * Returns false when no feature has the given objectid; otherwise sets the attributes on each
   * match, and the shape too when one is given.
   */
  public boolean update(FeatureLayer featureLayer, int oid, List<AttributeValue> attributes, IGeometry geometry)
    throws AutomationException, IOException
  {
    boolean flag = true;

    IFeatureClass featureClass = featureLayer.getFeatureClass();

    IQueryFilter queryFilter = new QueryFilter();
    queryFilter.setWhereClause("objectid=" + oid);
    // Uses a non-recycling cursor (false) because each fetched feature is modified and stored.
    IFeatureCursor feature_cursor = featureClass.search(queryFilter, false);
    try
    {
      IFeature feature = feature_cursor.nextFeature();
      if (feature == null) flag = false;
      while (feature != null) {
        setFeatureValues(featureClass, feature, attributes);
        if (geometry != null)
          feature.setShapeByRef(geometry);
        feature.store();
        feature = feature_cursor.nextFeature();
      }
    }
    finally
    {
      Cleaner.release(feature_cursor);
    }

    return flag;
  }

  /**
   * Throws HttpException for a feature that still has attachment links in this layer's feature
   * class. Otherwise it deletes the rows matching the objectid through the layer and returns true;
   * other delete errors are rethrown as HttpException carrying their message.
   */
  public boolean delete(FeatureLayer featureLayer, int oid) throws AutomationException, IOException
  {
    IFeatureClass featureClass = featureLayer.getFeatureClass();
    // Empty base path and URL are enough here, because only getAttachmentIds is called.
    AttachmentManager attachmentManager = new AttachmentManager(this.mapServer, this.workspace, featureLayer, "", "", this.dbMetaSet);

    List attachmentIds = attachmentManager.getAttachmentIds(oid);
    if (attachmentIds.size() > 0) {
      throw new HttpException("存在附件不能删除,请先删除附件!");
    }
    IQueryFilter queryFilter = new QueryFilter();
    queryFilter.setWhereClause("objectid=" + oid);
    try
    {
      featureLayer.deleteSearchedRows(queryFilter);
    } catch (Exception e) {
      throw new HttpException(e.getMessage());
    }
    return true;
  }

  // Copies each attribute onto the feature when a matching editable field exists.
  private static void setFeatureValues(IFeatureClass featureClass, IFeature feature, List<AttributeValue> attributes)
    throws AutomationException, IOException
  {
    // For each attribute, fields are scanned for a name that matches ignoring case; the first
    // match ends the scan. A non-editable match is skipped, as is an attribute with no matching
    // field, so an objectid attribute passed by updateFeatures does not fail the edit.
    IFields pFields = featureClass.getFields();

    for (int i = 0; i < attributes.size(); i++)
      for (int j = 0; j < pFields.getFieldCount(); j++)
      {
        if (!pFields.getField(j).getName().equalsIgnoreCase(attributes.get(i).key))
          continue;
        if (!pFields.getField(j).isEditable()) {
          break;
        }
        feature.setValue(featureClass.findField(attributes.get(i).key), attributes.get(i).value);
        break;
      }
  }
}
