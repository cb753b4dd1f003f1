/*
 * Static helpers for map display. They fit an envelope to an output aspect ratio, and derive scale
 * and resolution from an extent, a pixel size and DPI. They also convert between scale numbers and
 * "1:n" strings.
 */
package com.zenbetia.engine.carto;

import com.zenbetia.engine.geometry.GeometryToolkit;
import com.zenbetia.engine.spatialreference.SpatialReferenceManager;
import com.vividsolutions.jts.geom.Envelope;

import java.text.DecimalFormat;

import org.geotools.geometry.jts.ReferencedEnvelope;

public class MapUtil {

	/**
	 * 按输出尺寸的宽高比扩展范围
	 */
	public static ReferencedEnvelope adjustEnvelopeToSize(ReferencedEnvelope envelope, int width, int height) {
		// env is the caller's envelope: expandBy changes it in place and returns that same object.
		ReferencedEnvelope env = envelope;

		double insetWidth = envelope.getMaxX() - envelope.getMinX();
		double insetHeight = envelope.getMaxY() - envelope.getMinY();
		double ratio = insetWidth / insetHeight;
		double ratio2 = 1.0 * width / height;
		// Example: a 100×50 extent drawn at 100×100 px gives ratio 2 > 1, so each side in Y grows
		// by (100 − 50) / 2 = 25.
		if (ratio > ratio2) {
			double addedInset = (insetWidth / ratio2 - insetHeight) / 2.0;
			env.expandBy(0, addedInset);

		} else if (ratio < ratio2) {
			double addedInset = (insetHeight * ratio2 - insetWidth) / 2.0;
			env.expandBy(addedInset, 0);
		}

		return env;
	}

	/**
	 * 屏幕比例尺计算 1 in = 2.54 Centimeters (cm)
	 */
	public static double computeScale(ReferencedEnvelope envelope, String wkid, int width, int height, int dpi) {
		String strCrsWkid = null;
		try {
			strCrsWkid = SpatialReferenceManager.crsToWkid(envelope.getCoordinateReferenceSystem());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (wkid == null || wkid.isEmpty()) {
			wkid = strCrsWkid;
		}

		double mapWidth = 0.0;// unit M
		// When the envelope's CRS differs from wkid, its width is projected first. A projection
		// failure returns 0.
		if (strCrsWkid != null && !strCrsWkid.equals(wkid)) {
			Envelope envProject = null;

			try {
				envProject = GeometryToolkit.project(envelope, strCrsWkid, wkid);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			mapWidth = envProject.getWidth();
		} else {
			mapWidth = envelope.getWidth();
		}
		// 4326 为地理坐标系，将宽度由度换算为米
		if (wkid != null && wkid.equals("4326")) {
			mapWidth = mapWidth * 111194.6462427292;
		}
		// Example: 1000 m across 1000 px at 96 dpi gives 1 × 96 / 0.0254 ≈ 3780.
		return (mapWidth / width * dpi) / 0.02539999918;
	}

	/**
	 * 解析 "1:1,000" 形式的比例尺字符串
	 */
	public static double getScaleByString(String strScale) {
		double scale = 0;
		strScale = strScale.replace(",", "");
		String[] strs = strScale.split(":");
		if (strs.length == 2) {
			try {
				// "1:1,000" loses its comma, then gives 1000 / 1 = 1000. Without exactly one
				// colon, the result is 0.
				scale = Double.parseDouble(strs[1]) / Double.parseDouble(strs[0]);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return scale;
	}

	/**
	 * 生成 "1:1,000" 或 "10:1" 形式的比例尺字符串
	 */
	public static String getScaleString(double nScale) {
		String strScale = "";
		if (nScale < 1) {
			// Example: 0.1 gives (int)(10 + 0.5) = 10, written as "10:1". 1000 gives "1:1,000".
			int nTemp = (int) (1 / nScale + 0.5);
			strScale = String.format("%d:1", nTemp);
		} else {
			int num = (int) (nScale + 0.5);
			DecimalFormat nf = new DecimalFormat(",###");
			strScale = String.format("1:%s", nf.format(num));
		}
		return strScale;
	}

	/**
	 * Uses the axis that would be padded by adjustEnvelopeToSize. Example: a 1000×1000 extent at
	 * 200×100 px gives 1000 / 100 = 10 units per pixel.
	 */
	public static double computeResolution(ReferencedEnvelope envelope, int width, int height) {
		double insetWidth = envelope.getMaxX() - envelope.getMinX();
		double insetHeight = envelope.getMaxY() - envelope.getMinY();
		double ratio = insetWidth / insetHeight;
		double ratio2 = 1.0 * width / height;

		double resolution;
		if (ratio > ratio2) {
			resolution = insetWidth / width;
		} else {
			resolution = insetHeight / height;
		}
		return resolution;
	}

}
