package com.zenbetia.engine.geometry;

import com.zenbetia.engine.spatialreference.SpatialReferenceManager;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import org.geotools.geometry.jts.JTS;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.referencing.CRS;
import org.opengis.referencing.operation.MathTransform;

/**
 * 几何工具: projects geometries and envelopes between the reference systems named by wkids
 * (through SpatialReferenceManager), and buffers in a chosen system.
 */
public class GeometryToolkit {

	/** Points per envelope side when an envelope is projected, so curved edges are followed. */
	private static final int ENVELOPE_DENSITY = 10;

	/**
	 * A projected copy of the geometry, with the target wkid as SRID. Equal wkids give the geometry
	 * itself.
	 */
	public static Geometry project(Geometry geometry, String sourceWkid, String targetWkid) throws Exception {
		if (geometry == null || sourceWkid == null || sourceWkid.equals(targetWkid)) {
			return geometry;
		}
		MathTransform transform = CRS.findMathTransform(SpatialReferenceManager.wkidToCRS(sourceWkid, true),
				SpatialReferenceManager.wkidToCRS(targetWkid, true), true);
		Geometry result = JTS.transform(geometry, transform);
		try {
			result.setSRID(Integer.parseInt(targetWkid.trim()));
		} catch (NumberFormatException e) {
			// the SRID stays as it was
		}
		return result;
	}

	/**
	 * The envelope of the projected envelope (its sides are projected point by point).
	 */
	public static Envelope project(Envelope envelope, String sourceWkid, String targetWkid) throws Exception {
		if (envelope == null || sourceWkid == null || sourceWkid.equals(targetWkid)) {
			return envelope;
		}
		double x0 = envelope.getMinX(), y0 = envelope.getMinY(), w = envelope.getWidth(), h = envelope.getHeight();
		Coordinate[] ring = new Coordinate[4 * ENVELOPE_DENSITY + 1];
		for (int i = 0; i < ENVELOPE_DENSITY; i++) {
			double t = (double) i / ENVELOPE_DENSITY;
			ring[i] = new Coordinate(x0 + w * t, y0);
			ring[ENVELOPE_DENSITY + i] = new Coordinate(x0 + w, y0 + h * t);
			ring[2 * ENVELOPE_DENSITY + i] = new Coordinate(x0 + w * (1 - t), y0 + h);
			ring[3 * ENVELOPE_DENSITY + i] = new Coordinate(x0, y0 + h * (1 - t));
		}
		ring[4 * ENVELOPE_DENSITY] = ring[0];
		Geometry outline = new GeometryFactory().createLineString(ring);
		return project(outline, sourceWkid, targetWkid).getEnvelopeInternal();
	}

	/**
	 * The envelope projected from its own reference system into the target one.
	 */
	public static ReferencedEnvelope project(ReferencedEnvelope envelope, String targetWkid) throws Exception {
		String sourceWkid = SpatialReferenceManager.crsToWkid(envelope.getCoordinateReferenceSystem());
		Envelope projected = project((Envelope) envelope, sourceWkid, targetWkid);
		return new ReferencedEnvelope(projected, SpatialReferenceManager.wkidToCRS(targetWkid, true));
	}

	/**
	 * Buffers the geometry by distance measured in the buffer wkid's system, and returns the
	 * result in the result wkid's system.
	 */
	public static Geometry buffer(Geometry geometry, String geometryWkid, String bufferWkid, String resultWkid, double distance)
			throws Exception {
		Geometry inBufferSystem = project(geometry, geometryWkid, bufferWkid);
		return project(inBufferSystem.buffer(distance), bufferWkid, resultWkid);
	}
}
