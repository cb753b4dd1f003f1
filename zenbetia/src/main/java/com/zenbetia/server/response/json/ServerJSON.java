/*
 * Turns the server's response objects (identify, find, query, attachment and edit results,
 * attribute-field definitions and exceptions) into Jettison JSON trees for the HTTP layer. Entry
 * methods such as identify, find, query, jsonAttachmentEdit and jsonApplyEdits build a root object
 * and hand each nested list to a mapServer or json helper. Those helpers use propertySet for
 * attribute maps and GeometryJson for geometry and spatial references. The class keeps no state,
 * and every method builds fresh JSON objects from its arguments. Only jsonAttachmentInfo reads the
 * servlet request, which it uses to turn stored attachment paths into client-facing URLs.
 */
package com.zenbetia.server.response.json;

import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.AttFieldVal;
import com.zenbetia.define.enums.EnumAttachmentDbType;
import com.zenbetia.define.server.response.AttachmentEditResponse;
import com.zenbetia.define.server.response.AttachmentsInfoResponse;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.FeatureInfo;
import com.zenbetia.define.server.response.FieldInfo;
import com.zenbetia.define.server.response.FindResponse;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.server.util.HttpServletUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class ServerJSON
{
	/**
	 * Builds {"error":{"code","message","details"}} from the exception. The message takes the
	 * error string and the details take the exception message, and each is replaced by an empty
	 * string when null, so both keys get a string value.
	 */
	public static JSONObject ecityException(EcityException e) 
    {
        JSONObject json = new JSONObject();
        JSONObject error = new JSONObject();
        try
        {
        	String okErrStr = (e.getErrStr() == null) ? "" : e.getErrStr();
        	String okExpMessage = (e.getMessage() == null) ? "" : e.getMessage();
            error.put("code", e.getErrCode());
            error.put("message",okErrStr );
            error.put("details", okExpMessage);
            json.put("error", error);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return json;
    }
	
    /**
     * Wraps the identify results array under "results". A null response gives an empty array
     * there, not a missing key.
     */
    public static JSONObject identify(IdentifyResponse result) throws JSONException 
    {
        JSONObject root = new JSONObject();
        root.put("results", mapServerIdentifyResults(result));
        return root;
    }
    
    /**
     * Same shape as identify, but the find mapping also writes the foundFieldName of each hit.
     */
    public static JSONObject find(FindResponse result) throws JSONException 
    {
        JSONObject root = new JSONObject();
        root.put("results", mapServerFindResults(result));
        return root;
    }
    
    /**
     * Assembles a full query reply. The alias, field and feature helpers call size() on their
     * lists directly, so fieldAliases, fields and features must all be non-null.
     */
    public static JSONObject query(QueryResponse result) throws JSONException
    {
        JSONObject root = new JSONObject();
        root.put("displayFieldName", result.displayFieldName);
        root.put("fieldAliases", mapServerFieldAliasResults(result.fieldAliases));
        // The geometry type and spatial reference are written together, and only when a geometry
        // type is set, so a response without one leaves both keys out.
        if (result.geometryType != null)
        {
        	root.put("geometryType", result.geometryType.value());
        	root.put("spatialReference", GeometryJson.toSRJson(result.spatialReference));
        }
        root.put("fields", mapServerFieldsResults(result.fields));
        root.put("features", mapServerFeaturesResults(result));
        // The count is copied as stored and is not recomputed from the number of features written
        // above.
        root.put("count", result.count);
        return root;
    }

    /**
     * Count-only variant: nothing else is read from the response.
     */
    public static JSONObject queryCount(QueryResponse result)throws JSONException 
    {
        JSONObject root = new JSONObject();
        root.put("count", result.count);
        return root;
    }
    
    public static JSONObject queryIds(List<Integer> oids)throws JSONException 
    {
        JSONObject root = new JSONObject();
        JSONArray objectids = new JSONArray();
        // Object ids are copied in list order, and duplicates are kept.
        for(int i = 0; i < oids.size(); i ++) {
        	objectids.put(oids.get(i));
        }
        
        // The id field name is a fixed literal that does not depend on the table the ids came
        // from.
        root.put("objectIdFieldName", "OBJECTID");
        root.put("objectIds", objectids);
        return root;
    }
    
    public static final JSONArray mapServerIdentifyResults(IdentifyResponse results) throws JSONException 
    {
        // A null response gives an empty array. Each entry is otherwise mapped in order by
        // mapServerIdentifyResult.
        if (results == null)
        {
            return new JSONArray();
        }
        JSONArray array = new JSONArray();
        int resultCount = results.results.size();
        for (int i = 0; i < resultCount; i++)
        {
            array.put(ServerJSON.mapServerIdentifyResult(results.results.get(i)));
        }
        return array;
    }

    public static JSONObject mapServerIdentifyResult(IdentifyResponse.ResultInfo result) throws JSONException
    {
        // A null entry maps to null instead of an empty object.
        if (result == null)
        {
            return null;
        }
        JSONObject o = new JSONObject();
        o.put("layerId", result.layerId);
        o.put("layerName", result.layerName);
        o.put("value", result.value);
        o.put("displayFieldName", result.displayFieldName);
        o.put("attributes", propertySet(result.attributes));
        o.put("count", result.count);
        // Geometry output depends on the geometry being present. It passes true to GeometryJson,
        // while query features pass false.
        if (result.geometry != null)
        { 
            o.put("geometryType", result.geometryType.value());
            o.put("geometry", GeometryJson.toGeometryJson(result.geometry, true));
        }
        return o;
    }

    
    /**
     * Flattens the alias list into one object keyed by field name. A repeated name keeps the last
     * alias: [(ROAD,"Road"),(ROAD,"Street")] gives {"ROAD":"Street"}.
     */
    public static JSONObject mapServerFieldAliasResults(List<QueryResponse.FieldAliasesInfo>  fieldAliases) throws JSONException
    {
        JSONObject o = new JSONObject();
        int size = fieldAliases.size();
        for(int i = 0; i < size;i++){
      	    QueryResponse.FieldAliasesInfo fai = fieldAliases.get(i);
      	    o.put(fai.fieldname,fai.aliasname);
        }
        return o;
    }

    /**
     * Writes one object per field in list order. The type is the enum's value() string, so every
     * field must have a non-null type.
     */
    public static JSONArray mapServerFieldsResults(List<FieldInfo> fields) throws JSONException
    {
        JSONArray array = new JSONArray();
        int size = fields.size();
        for(int i = 0; i < size;i++){
      	    FieldInfo field = fields.get(i);
      	    JSONObject o = new JSONObject();
      	    o.put("name",field.name);        
    	    o.put("type",field.type.value());
    	    o.put("alias",field.alias);
    	    o.put("length",field.length);
      	   array.put(o);
        }
        return array;
    }
    
    /**
     * Every feature gets an attributes entry. Geometry is added only when present, and with the
     * false flag, unlike identify and find.
     */
    public static JSONArray mapServerFeaturesResults(QueryResponse results) throws JSONException
    {
        JSONArray array = new JSONArray();
        int size = results.features.size();
        for(int i = 0; i < size;i++){
        	FeatureInfo fi = results.features.get(i);
        	JSONObject o = new JSONObject();
            o.put("attributes",propertySet(fi.attributes));
            if(fi.geometry != null) {
            	o.put("geometry", GeometryJson.toGeometryJson(fi.geometry, false));
            }
            array.put(o);
        }
        return array;
    }

    public static final JSONArray mapServerFindResults(FindResponse results) throws JSONException
    {
        // Mirrors mapServerIdentifyResults: a null response gives an empty array, and each entry
        // goes through mapServerFindResult.
        if (results == null)
        {
            return new JSONArray();
        }
        JSONArray array = new JSONArray();
        int resultCount = results.results.size();
        for (int i = 0; i < resultCount; i++)
        {
            array.put(ServerJSON.mapServerFindResult(results.results.get(i)));
        }
        return array;
    }
    
    public static JSONObject mapServerFindResult(FindResponse.ResultInfo result) throws JSONException
    {
        if (result == null)
        {
            return null;
        }
        JSONObject o = new JSONObject();
        o.put("layerId", result.layerId);
        o.put("layerName", result.layerName);
        o.put("displayFieldName", result.displayFieldName); 
        o.put("foundFieldName", result.foundFieldName);
        o.put("value", result.value);
        o.put("attributes", propertySet(result.attributes));
        // Here geometry is gated on geometryType rather than on the geometry itself, so the type
        // and geometry keys appear together.
        if (result.geometryType != null)
        { 
            o.put("geometryType", result.geometryType.value());
            o.put("geometry", GeometryJson.toGeometryJson(result.geometry, true));
        }
        return o;
    }
    /**
     * Converts the key/value list into one object. A null list gives null, not {}. A repeated key
     * keeps its last value, so [(A,1),(A,2)] yields {"A":2}.
     */
    public static JSONObject propertySet(List<AttributeValue> attributes) throws JSONException
    {
        if (attributes == null)
        {
        	return null;
        }
        JSONObject o = new JSONObject();
        int size = attributes.size();
        for (int i = 0; i < size; i++)
        {
        	AttributeValue kv = attributes.get(i);
            o.put(kv.key, kv.value);
        }
        return o;
    }
    
    public static JSONArray JsonAttFieldValues(List<AttFieldVal> listFldval) throws JSONException{
    	// A null list yields an empty array, so a field's "values" entry is always an array. Each
    	// item becomes {"dbval","dispval"}.
    	if (listFldval == null)
        {
        	return new JSONArray();
        }
    	JSONArray values =new JSONArray(); 
    	for(int i= 0;i < listFldval.size();i++){
    		JSONObject val = new JSONObject();
    		val.put("dbval", listFldval.get(i).getDbval());
    		val.put("dispval", listFldval.get(i).getDispval());
    		values.put(val);
    	}
    	return values;
    }
    
    // only visible fields are output
    public static JSONArray JsonAttFields(List<AttField> listAttFld) throws JSONException{
    	// A null list gives an empty array, as in JsonAttFieldValues.
    	if (listAttFld == null)
        {
        	return new JSONArray();
        }
    	JSONArray flds =new JSONArray(); 
    	for(int i= 0;i < listAttFld.size();i++){
    		JSONObject fld = new JSONObject();
    		// A field passes only when getVisible() is greater than zero. For example, 1 is
    		// written, while 0 or -1 reaches the continue and is skipped. Output positions
    		// therefore no longer line up with input positions.
    		if(listAttFld.get(i).getVisible()>0){
    			fld.put("tablename", listAttFld.get(i).getTablename());
        		fld.put("name", listAttFld.get(i).getColname());
        		fld.put("alias", listAttFld.get(i).getAlias());
        		fld.put("defval", listAttFld.get(i).getDefval());
        		// The field type is written through its enum value(), so getEsriFieldType() must
        		// not be null for a visible field.
        		fld.put("esritype", listAttFld.get(i).getEsriFieldType().value());
        		fld.put("datatype", listAttFld.get(i).getDatatype());
        		fld.put("disptype", listAttFld.get(i).getDisptype());
        		fld.put("editable", listAttFld.get(i).getEditable());
        		fld.put("findex", listAttFld.get(i).getFindex());
        		fld.put("visible", listAttFld.get(i).getVisible());
        		fld.put("insertrule", listAttFld.get(i).getInsertRule());
        		fld.put("updaterule", listAttFld.get(i).getUpdateRule());
        		fld.put("listable", listAttFld.get(i).getListable());
        		fld.put("nullable", listAttFld.get(i).getNullable());
        		fld.put("values", JsonAttFieldValues(listAttFld.get(i).getListFldval()));
    		}else continue;
    		flds.put(fld);
    	}
    	return flds;
    }
 
    
    /**
     * Produces {"attachmentInfos":[...]}, or null when the response itself is null.
     */
    public static JSONObject jsonAttachmentInfo(HttpServletRequest request,AttachmentsInfoResponse ai) throws JSONException{
    	JSONObject root = new JSONObject();
    	if(ai == null) return null;
    	JSONArray atts = new JSONArray(); 
    	for(int i = 0; i < ai.attachmentInfos.size(); i ++){
    		AttachmentsInfoResponse.ResultInfo att = ai.attachmentInfos.get(i);
    		JSONObject a = new JSONObject();
    		a.put("id", att.id);
    		a.put("contentType", att.contentType);
    		a.put("size", att.size);
    		a.put("name", att.name);
    		a.put("type", att.type);
    		a.put("remark", att.remark);
    		a.put("adddate", att.adddate);
    		// The virurl key is written only for a non-empty stored path. Entries without one
    		// carry no URL.
    		if(att.virurl!=null && att.virurl.length()>0){
    			//附件库类型为4时使用MongoDB转发地址，否则使用普通客户端地址
    			if(att.enumAttachmentDbType == EnumAttachmentDbType.EnumAttachmentDbTypeMongo){
    				// The converted URL is written back into att.virurl, so after this call the
    				// response object holds the client URL rather than the stored path.
    				att.virurl = HttpServletUtil.getMongodbClientUrl(request, att.virurl);
    			}else{
    				att.virurl = HttpServletUtil.getClientUrl(request, att.virurl);
    			}
    			a.put("virurl", att.virurl);
    		}
    		atts.put(a);
    	}
    	root.put("attachmentInfos", atts);
    	return root;
    }
   
    /**
     * A null response gives null. Add and update results are single objects, while delete results
     * form an array that is written only when the list has at least one entry.
     */
    public static JSONObject jsonAttachmentEdit(AttachmentEditResponse aer) throws JSONException{
    	JSONObject root = new JSONObject();
    	if(aer == null) return null;
    	if(aer.addAttachmentResult != null)
    		root.put("addAttachmentResult", jsonAAttachmentEdit(aer.addAttachmentResult));
    	if(aer.updateAttachmentResult != null)
    		root.put("updateAttachmentResult", jsonAAttachmentEdit(aer.updateAttachmentResult));
    	if(aer.deleteAttachmentResults != null && aer.deleteAttachmentResults.size() > 0){
    		JSONArray rs = new JSONArray();
    		for(int i = 0; i < aer.deleteAttachmentResults.size(); i ++){
    			rs.put(jsonAAttachmentEdit(aer.deleteAttachmentResults.get(i)));
    		}
    		root.put("deleteAttachmentResults", rs);
    	}
    	return root;
    }
    
    /**
     * Maps one attachment edit outcome. The error object appears only when an error is set, and it
     * uses the literal "java.lang.nullpointer" as its description when the description is null.
     */
    public static JSONObject jsonAAttachmentEdit(AttachmentEditResponse.ResultInfo a) throws JSONException{
    	JSONObject root = new JSONObject();
    	if(a == null) return null;
    	root.put("objectId", a.objectId);
    	root.put("globalId", a.globalId);
    	root.put("success", a.success);
        if(a.error != null){
        	JSONObject error = new JSONObject();
        	error.put("code", a.error.code);
        	error.put("description", a.error.description == null ? "java.lang.nullpointer" : a.error.description);
        	root.put("error", error);
        } 
    	return root;
    }
    
    
    /**
     * Each of the three result lists is written only when it is non-null and non-empty. For
     * example, an edit with only adds yields {"addResults":[...]} and no other keys.
     */
    public static JSONObject jsonApplyEdits(applyEditsResponse r) throws JSONException{
    	JSONObject root = new JSONObject();
    	if(r == null) return null;
    	if(r.addResults != null && r.addResults.size() > 0)
    		root.put("addResults", jsonEditResults(r.addResults));
    	if(r.updateResults != null && r.updateResults.size() > 0)
    		root.put("updateResults", jsonEditResults(r.updateResults));
    	if(r.deleteResults != null && r.deleteResults.size() > 0)
    		root.put("deleteResults", jsonEditResults(r.deleteResults));
    	return root;
    }
    
    /**
     * The list must be non-null because size() is called at once. jsonApplyEdits checks this
     * before calling.
     */
    public static JSONArray jsonEditResults(List<applyEditsResponse.ResultInfo> rs) throws JSONException{
    	JSONArray root = new JSONArray();
    	for(int i = 0; i < rs.size(); i ++){
	    	applyEditsResponse.ResultInfo r = rs.get(i);
	    	
	    	JSONObject e = new JSONObject();
	    	e.put("success", r.success);
	    	e.put("objectId", r.objectId);
	    	e.put("layerId", r.layerId);
	    	// The table name is written only when non-empty, and it must be non-null because
	    	// length() is called on it directly.
	    	if(r.tablename.length() > 0)
	    		e.put("tablename", r.tablename);
	    	// An error object is added only when its description is non-empty. An error with an
	    	// empty description is therefore reported only through "success".
	    	if(r.error != null && r.error.description != null && r.error.description.length() > 0){
	        	JSONObject error = new JSONObject();
	        	error.put("code", r.error.code);
	        	error.put("description", r.error.description == null ? "java.lang.nullpointer" : r.error.description);
	        	e.put("error", error);
	        } 
	    	root.put(e);
    	}
    	return root;
    }
}
