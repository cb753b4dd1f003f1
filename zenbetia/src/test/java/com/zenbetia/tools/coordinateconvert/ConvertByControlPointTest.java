/*
 * Checks that ConvertByControlPoint fits a second-order polynomial to control points and converts
 * with it, and that too few or unpaired points raise EcityException.
 */
package com.zenbetia.tools.coordinateconvert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Point;

class ConvertByControlPointTest {

	/**
	 * Nine control points paired by index, more than the six coefficients the fit needs.
	 */
	private static final float[] X = { -2f, -1f, 0f, 1f, 2f, -1.5f, 0.5f, 1.5f, -0.5f };
	private static final float[] Y = { 0f, 1.5f, -2f, 0.5f, -1f, -1f, 2f, 1.8f, 0.3f };

	// constant, x, y, x², y², xy: the order getTransPara returns and convertPoint reads
	private static double poly(double[] c, double x, double y) {
		return c[0] + c[1] * x + c[2] * y + c[3] * x * x + c[4] * y * y + c[5] * x * y;
	}

	@Test
	void fitsControlPointsAndConvertsWithTheFit() throws EcityException {
		double[] lng = { 3.0, 1.5, -2.0, 0.25, 0.5, -0.75 };
		double[] lat = { -1.0, 0.5, 0.8, -0.1, 0.05, 0.2 };
		float[] zLng = new float[X.length];
		float[] zLat = new float[X.length];
		for (int i = 0; i < X.length; i++) {
			// The targets lie exactly on the known polynomials, so a correct fit returns them
			// within float rounding.
			zLng[i] = (float) poly(lng, X[i], Y[i]);
			zLat[i] = (float) poly(lat, X[i], Y[i]);
		}
		float[] fitLng = ConvertByControlPoint.getTransPara(X, Y, zLng);
		float[] fitLat = ConvertByControlPoint.getTransPara(X, Y, zLat);
		// Only the longitude coefficients are compared directly; the latitude fit is checked
		// through convertPoint.
		assertArrayEquals(new float[] { 3.0f, 1.5f, -2.0f, 0.25f, 0.5f, -0.75f }, fitLng, 1e-4f);

		double[] p1 = new double[6];
		double[] p2 = new double[6];
		for (int i = 0; i < 6; i++) {
			p1[i] = fitLng[i];
			p2[i] = fitLat[i];
		}
		// convertPoint evaluates p1 for X and p2 for Y at a point that is not one of the controls.
		Point dest = ConvertByControlPoint.convertPoint(new Point(0.7, -0.4), p1, p2);
		assertEquals(poly(lng, 0.7, -0.4), dest.getX(), 1e-4);
		assertEquals(poly(lat, 0.7, -0.4), dest.getY(), 1e-4);
	}

	@Test
	void refusesFewerThanSixOrUnpairedPoints() {
		float[] five = { 1f, 2f, 3f, 4f, 5f };
		assertThrows(EcityException.class, () -> ConvertByControlPoint.getTransPara(five, five, five));
		assertThrows(EcityException.class,
				() -> ConvertByControlPoint.getTransPara(X, new float[] { 1f }, X));
	}
}
