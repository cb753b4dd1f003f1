/*
 * Holds a spatial reference as a well-known id plus WKT text, and builds one either from an
 * integer id or from a request string. The string form accepts either a JSON object with wkid and
 * wkt keys or a bare number.
 */
package com.zenbetia.define.map;

import com.esri.schemas.arcgis._10.HttpException;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SpatialReference",      propOrder = { "wkid",     "wkt" })
public class SpatialReference implements Serializable {

	// wkid starts at 0 and wkt at the empty string, which is exactly what a null or empty input
	// string returns.
	@XmlElement(required = true)
	public Integer wkid = 0;
	public String wkt = "";

	public static SpatialReference getInstance(int wkidVal) {
		SpatialReference sr = new SpatialReference();
		sr.wkid = wkidVal;
		return sr;
	}
	public static SpatialReference getInstance(String json) {
		SpatialReference sr = new SpatialReference();
		
		if(json == null || json.isEmpty())
         return sr;
		
		String value = json.trim();
		
		// After trimming, a leading brace selects JSON parsing; for example {"wkid":4326,"wkt":""}
		// gives wkid 4326 and an empty wkt.
		if(value.startsWith("{")){
			try {
				JSONObject jsonObject = new JSONObject(value);
				sr.wkid = jsonObject.getInt("wkid");
				sr.wkt = jsonObject.getString("wkt");
			} catch (JSONException e) {
				// Jettison's getInt and getString throw when a key is missing, so a JSON object
				// lacking wkid or wkt also ends here as an HttpException carrying the trimmed
				// text.
				throw new HttpException(value +" is not json string!");
			}
		}else{
			// Otherwise the whole trimmed text must be an integer such as 4326; anything else
			// makes Integer.valueOf throw NumberFormatException.
			sr.wkid = Integer.valueOf(value);
		}		
		return sr;
	}
}
