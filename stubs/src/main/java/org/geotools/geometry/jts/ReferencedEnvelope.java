/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.Envelope;

import org.geotools.referencing.CRS;
import org.opengis.geometry.BoundingBox;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.TransformException;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a JTS
 * envelope with its reference system (which may be null).
 */
public class ReferencedEnvelope extends Envelope implements BoundingBox {
	private static final long serialVersionUID = 1L;

	private final CoordinateReferenceSystem crs;

	/** An empty envelope. */
	public ReferencedEnvelope(CoordinateReferenceSystem crs) {
		this.crs = crs;
	}

	public ReferencedEnvelope(Envelope envelope, CoordinateReferenceSystem crs) {
		super(envelope);
		this.crs = crs;
	}

	public ReferencedEnvelope(double x1, double x2, double y1, double y2, CoordinateReferenceSystem crs) {
		super(x1, x2, y1, y2);
		this.crs = crs;
	}

	public CoordinateReferenceSystem getCoordinateReferenceSystem() {
		return crs;
	}

	/** The envelope of this one's corners in the target system; an empty one stays empty. */
	public ReferencedEnvelope transform(CoordinateReferenceSystem target, boolean lenient)
			throws TransformException, FactoryException {
		if (isNull()) {
			return new ReferencedEnvelope(target);
		}
		double[] xy = { getMinX(), getMinY(), getMinX(), getMaxY(), getMaxX(), getMinY(), getMaxX(), getMaxY() };
		CRS.findMathTransform(crs, target, lenient).transform(xy, 0, xy, 0, 4);
		ReferencedEnvelope result = new ReferencedEnvelope(target);
		for (int i = 0; i < xy.length; i += 2) {
			result.expandToInclude(xy[i], xy[i + 1]);
		}
		return result;
	}

	public String toString() {
		return "ReferencedEnvelope[" + getMinX() + " : " + getMaxX() + ", " + getMinY() + " : " + getMaxY() + "] " + crs;
	}
}
