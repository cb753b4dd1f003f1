/*
 * Serializes ArcGIS symbol objects into JSON objects tagged with type codes such as esriSMS,
 * esriSLS and esriTS. symbol() dispatches on the runtime class to one writer per supported kind.
 * The fill writers call back into symbol() for their outlines. Colors go through color() and
 * rgbColor(), and picture bytes go through base64Encode. Unsupported symbol or color classes map
 * to null rather than throwing.
 */
package com.zenbetia.server.response.json;

import com.esri.schemas.arcgis._10.Color;
import com.esri.schemas.arcgis._10.LineSymbol;
import com.esri.schemas.arcgis._10.PictureFillSymbol;
import com.esri.schemas.arcgis._10.PictureMarkerSymbol;
import com.esri.schemas.arcgis._10.RgbColor;
import com.esri.schemas.arcgis._10.SimpleFillSymbol;
import com.esri.schemas.arcgis._10.SimpleLineSymbol;
import com.esri.schemas.arcgis._10.SimpleMarkerSymbol;
import com.esri.schemas.arcgis._10.SimpleTextSymbol;
import com.esri.schemas.arcgis._10.Symbol;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import com.zenbetia.util.BASE64Encoder;

public class SymbolJson {
	
	/**
	 * The instanceof checks run in this order and the first match wins. Any other Symbol subclass
	 * falls through to null, so callers must expect null.
	 */
	public static JSONObject symbol(Symbol symbol) throws JSONException {
		if (symbol == null)
        {
            return null;
        }
        if (symbol instanceof SimpleMarkerSymbol) {
        	return sms((SimpleMarkerSymbol) symbol);
        }
        if (symbol instanceof SimpleLineSymbol) {
        	return sls((SimpleLineSymbol) symbol);
        }
        if (symbol instanceof SimpleFillSymbol) {
        	return sfs((SimpleFillSymbol) symbol);
        }
        if (symbol instanceof PictureMarkerSymbol) {
        	return pms((PictureMarkerSymbol) symbol);
        }
        if (symbol instanceof PictureFillSymbol) {
        	return pfs((PictureFillSymbol) symbol);
        }
        if (symbol instanceof SimpleTextSymbol) {
        	return sts((SimpleTextSymbol) symbol);
        }
        return null;
	}
	
	public static JSONObject sms(SimpleMarkerSymbol sms) throws JSONException {
		if (sms == null) {
			return null;
		}
		JSONObject o = new JSONObject();
		o.put("type", "esriSMS");
		o.put("style", sms.getStyle().value());
		o.put("color", color(sms.getColor()));
		o.put("size", sms.getSize());
		o.put("angle", sms.getAngle());
		o.put("xoffset", sms.getXOffset());
		o.put("yoffset", sms.getYOffset());

		Color outlineColor = sms.getOutlineColor();
		double outlineSize = sms.getOutlineSize();
		// An outline is written when a color exists or the width is positive. A null color with
		// size 0 adds no outline. A null color with size 1.5 adds an outline with width 1.5 and a
		// color taken from color(null).
		if (outlineColor != null || outlineSize > 0) {
			JSONObject outline = new JSONObject();
			outline.put("color", color(outlineColor));
			outline.put("width", outlineSize);
			o.put("outline", outline);
		}
		return o;
	}

	public static JSONObject sls(SimpleLineSymbol sls) throws JSONException {
		if (sls == null) {
			return null;
		}
		JSONObject o = new JSONObject();
		o.put("type", "esriSLS");
		o.put("style", sls.getStyle().value());
		o.put("color", color(sls.getColor()));
		o.put("width", sls.getWidth());
		return o;
	}

	public static JSONObject sfs(SimpleFillSymbol sfs) throws JSONException {
		if (sfs == null) {
			return null;
		}
		JSONObject o = new JSONObject();
		o.put("type", "esriSFS");
		
		o.put("style", sfs.getStyle().value());
		o.put("color", color(sfs.getColor()));
		LineSymbol outline;
		if ((outline = sfs.getOutline()) != null) {
			// The outline goes back through symbol(), so a line symbol kind that symbol() does not
			// handle gives a null outline.
			o.put("outline", symbol(outline));
		}
		return o;
	}

	public static JSONObject pms(PictureMarkerSymbol pms) throws JSONException {
		if (pms == null) {
			return null;
		}
		JSONObject o = new JSONObject();
		o.put("type", "esriPMS");
		o.put("url", pms.getPictureUri());
		// The picture bytes are sent inline as base64 beside the URL. Null bytes give null.
		o.put("imageData", base64Encode(pms.getPicture()));
		// The content type is fixed as image/png whatever the bytes hold.
		o.put("contentType", "image/png");
		o.put("color", color(pms.getColor()));
		o.put("width", pms.getWidth());
		o.put("height", pms.getHeight());
		o.put("size", pms.getSize());
		o.put("angle", pms.getAngle());
		o.put("xoffset", pms.getXOffset());
		o.put("yoffset", pms.getYOffset());
		return o;
	}

	public static JSONObject pfs(PictureFillSymbol pfs) throws JSONException {
		if (pfs == null) {
			return null;
		}
		JSONObject o = new JSONObject();
		o.put("type", "esriPFS");
		o.put("url", pfs.getPictureUri());
		o.put("imageData", base64Encode(pfs.getPicture()));
		o.put("contentType", "image/png");
		o.put("color", color(pfs.getColor()));
		LineSymbol outline;
		if ((outline = pfs.getOutline()) != null) {
			o.put("outline", symbol(outline));
		}
		o.put("width", pfs.getWidth());
		o.put("height", pfs.getHeight());
		o.put("angle", pfs.getAngle());
		o.put("xoffset", pfs.getXOffset());
		o.put("yoffset", pfs.getYOffset());
		o.put("xscale", pfs.getXScale());
		o.put("yscale", pfs.getYScale());
		return o;
	}

	public static JSONObject sts(SimpleTextSymbol sts) throws JSONException {
		if (sts == null) {
			return null;
		}
		JSONObject o = new JSONObject();
		o.put("type", "esriTS");
		o.put("color", color(sts.getColor()));
		o.put("backgroundColor", color(sts.getBackgroundColor()));
		o.put("borderLineColor", color(sts.getOutlineColor()));
		// The alignment and font style, weight and decoration getters are dereferenced directly,
		// so each must be set on the text symbol.
		o.put("verticalAlignment", sts.getVerticalAlignment().value());
		o.put("horizontalAlignment", sts.getHorizontalAlignment().value());
		o.put("rightToLeft", sts.isRightToLeft());
		o.put("angle", sts.getAngle());
		o.put("xoffset", sts.getXOffset());
		o.put("yoffset", sts.getYOffset());

		// Font properties are grouped under a nested "font" object, separate from the color and
		// offset keys above.
		JSONObject font = new JSONObject();
		font.put("family", sts.getFontFamilyName());
		font.put("size", sts.getSize());
		font.put("style", sts.getFontStyle().value());
		font.put("weight", sts.getFontWeight().value());
		font.put("decoration", sts.getFontDecoration().value());
		o.put("font", font);
		return o;
	}

	public static JSONArray color(Color c) {
		if (c == null) {
			return null;
		}
		// Only RgbColor is converted. Any other Color subclass returns null, the same as a null
		// input.
		if (c instanceof RgbColor) {
			return rgbColor((RgbColor) c);
		}
		return null;
	}

	public static JSONArray rgbColor(RgbColor c) {
		if (c == null) {
			return null;
		}
		JSONArray a = new JSONArray();
		// The array order is red, green, blue, alpha. For example, opaque red with an alpha value
		// of 255 gives [255,0,0,255].
		a.put(c.getRed());
		a.put(c.getGreen());
		a.put(c.getBlue());
		a.put(c.getAlphaValue());
		return a;
	}


	/**
	 * A null array gives null.
	 */
	public static String base64Encode(byte[] bytes) {
		BASE64Encoder base64Encoder = new BASE64Encoder();
		if (bytes != null) {
			return base64Encoder.encode(bytes);
		} else {
			return null;
		}
	}
}
