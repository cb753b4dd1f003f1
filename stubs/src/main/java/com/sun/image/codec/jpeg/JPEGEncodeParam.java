/* Small replacement for JAI and the old Sun image codecs, written from this project's calls: encoding goes to javax.imageio. */
package com.sun.image.codec.jpeg;

/**
 * Small replacement for the old Sun JPEG codec class of the same name, written from this project's
 * calls: the JFIF density the encoder writes.
 */
public class JPEGEncodeParam {
	public static final int DENSITY_UNIT_ASPECT_RATIO = 0;
	public static final int DENSITY_UNIT_DOTS_INCH = 1;
	public static final int DENSITY_UNIT_DOTS_CM = 2;

	private int xDensity = 1;
	private int yDensity = 1;
	private int densityUnit = DENSITY_UNIT_ASPECT_RATIO;

	public int getXDensity() {
		return xDensity;
	}

	public void setXDensity(int xDensity) {
		this.xDensity = xDensity;
	}

	public int getYDensity() {
		return yDensity;
	}

	public void setYDensity(int yDensity) {
		this.yDensity = yDensity;
	}

	public int getDensityUnit() {
		return densityUnit;
	}

	public void setDensityUnit(int densityUnit) {
		this.densityUnit = densityUnit;
	}
}
