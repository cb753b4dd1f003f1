/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.Point;

/**
 * The fused tile cache of a map description's "tiles ROWS COLS DPI FORMAT ORIGINX ORIGINY
 * RESOLUTION..." line: one level per resolution, numbered from 0. Its tiles are blank images.
 */
class TileCache implements ICacheDescriptionInfo, ITileCacheInfo, ITileImageInfo, ILODInfos {
	private final String[] words;

	TileCache(String[] words) {
		this.words = words;
	}

	public ITileCacheInfo getTileCacheInfo() {
		return this;
	}

	public int getTileRows() {
		return Integer.parseInt(words[0]);
	}

	public int getTileCols() {
		return Integer.parseInt(words[1]);
	}

	public int getDpi() {
		return Integer.parseInt(words[2]);
	}

	public String getFormat() {
		return words[3];
	}

	public int getCompressionQuality() {
		return 75;
	}

	public IPoint getOrigin() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		Point origin = new Point();
		origin.putCoords(Double.parseDouble(words[4]), Double.parseDouble(words[5]));
		return origin;
	}

	public ILODInfos getLODInfos() {
		return this;
	}

	public int getCount() {
		return words.length - 6;
	}

	public ILODInfo getElement(final int index) {
		final double resolution = Double.parseDouble(words[6 + index]);
		return new ILODInfo() {
			public int getLevelID() {
				return index;
			}

			public double getResolution() {
				return resolution;
			}

			public double getScale() {
				return resolution * getDpi() / 0.0254;
			}
		};
	}

	byte[] tile() throws java.io.IOException {
		return ImageFormats.blank(getTileCols(), getTileRows(), getFormat().toLowerCase());
	}
}
