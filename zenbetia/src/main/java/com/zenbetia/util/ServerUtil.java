/*
 * Parses map-service request parameters: a layers selector with its query mode and layer ids,
 * per-layer definition expressions, object id lists, and a JSON object of attribute values. A bad
 * single id or entry is silently skipped. A malformed object id list or attribute JSON raises
 * EcityException instead.
 */
package com.zenbetia.util;

import com.zenbetia.define.map.LayerExpression;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.exception.EcityException;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class ServerUtil {

	public static int parseLayers_identify(String layers, List<Integer> layerIds) {
		int queryMode = 2;// 1顶层，2全部，3可见图层
		// Text before the first colon picks the mode, and unknown keywords keep mode 2. For
		// example, "visible:3,5,3" returns 3 and adds 3 and 5 once each.
		int colonIndex = layers.indexOf(":");
		String sKey;
		if (colonIndex >= 0){
			sKey = layers.substring(0, colonIndex).trim().toLowerCase();
		}
		else{
			sKey = layers.trim().toLowerCase();
		}
		if (sKey.equals(("all"))){
			queryMode = 2;
		}	
		else if (sKey.equals(("visible"))){
			queryMode = 3;
		}	
		else if (sKey.equals(("top"))){
			queryMode = 1;
		}
		
		// With no colon, colonIndex is -1 and the whole string is split, so a bare "all" yields
		// one token that fails to parse and is skipped.
		String[] layerStrIds = layers.substring(colonIndex + 1).split(",");
		for (String layerId : layerStrIds)
		{
			try{
				// parseInt does not trim, so a token such as " 5" fails and is dropped by the
				// empty catch.
				int id = Integer.parseInt(layerId);
				int j = 0;
				while(j < layerIds.size()){
					// Comparing an Integer with an int unboxes it, so values are compared. The
					// linear scan keeps layerIds free of duplicates, including ids already present
					// before the call.
					if (layerIds.get(j) == id){
						break;
					}
					j++;
				}
				if (j == layerIds.size())
					layerIds.add(id);
			}catch (Exception ex) {
			}
		}
		return queryMode;
	}
	
	public static void parseLayerDefs(String layerDefs, List<LayerExpression> exps){
		if (layerDefs == null || layerDefs.length() == 0) return;
		if (layerDefs.trim().startsWith("{"))
		{
			// JSON maps each layer id to its expression, which may hold commas, quotes or braces.
			try {
				JSONObject json = new JSONObject(layerDefs);
				JSONArray keys = json.names();
				for (int i = 0; keys != null && i < keys.length(); i++) {
					try {
						LayerExpression exp = new LayerExpression();
						exp.layerid = Integer.parseInt(keys.getString(i));
						exp.expression = json.getString(keys.getString(i));
						exps.add(exp);
					} catch (Exception ex) {
					}
				}
				return;
			} catch (JSONException e) {
				// not strict JSON: read as id:expression pairs below
			}
			// In the fallback, braces and quotes are removed and commas become separators; for
			// example {1:a=1,2:b=2} becomes 1:a=1;2:b=2.
			layerDefs = layerDefs.replace("{", "").replace("}","").replace("\"", "").replace(",", ";");
		}
		String layerDef[] = layerDefs.split(";");
		for (String layerdefs : layerDef)
		{
			// Only the first two colon-separated parts are used, so an expression is cut at its
			// first colon. Entries with a non-numeric id or no colon are skipped.
			String[] terms = layerdefs.split(":");
			try {
				LayerExpression exp = new LayerExpression();
				exp.layerid = Integer.parseInt(terms[0]);
				exp.expression = terms[1];
				exps.add(exp);
				
			} catch (Exception ex) {
				
			}
		}
	}
	
	/** An object id list is whole numbers separated by commas; other text is refused. */
	public static String checkObjectIds(String objectIds) throws EcityException {
		// For example, "1, 2,3" passes, while "1;2" and an empty string throw.
		if (!objectIds.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)*"))
			throw new EcityException("invalid objectIds: " + objectIds);
		return objectIds;
	}

	public static List<AttributeValue> parseAttributeValue(String attributesStr) throws EcityException {
		List<AttributeValue> attrs = new ArrayList<AttributeValue>();
		try {
			// The literal text "null" is treated like empty input and yields an empty list.
			if (attributesStr == null || attributesStr.length() == 0 || "null".equals(attributesStr))
				return attrs;
			JSONObject jsonObj;
			jsonObj = new JSONObject(attributesStr);
			JSONArray keys = jsonObj.names();
			for (int i = 0; keys != null && i < keys.length(); i++) {
				String key = keys.get(i).toString();
				String value = jsonObj.getString(key);
				AttributeValue attrvalue = new AttributeValue();
				attrvalue.key = key;
				attrvalue.value = value;
				attrs.add(attrvalue);
			}
		} catch (JSONException e) {
			throw new EcityException(attributesStr + " is not json String!");
		}
		
		return attrs;
	}
}
