/*
 * Exports a feature layer's dynamic labels that fall within a given area to tab-separated text
 * files in an output directory. createFile first checks that the layer displays annotation and
 * that an identify over the area returns results. For each label class that displays annotation,
 * it merges the class's where clause with the constructor's filter and turns the label expression
 * into a format string and field list with buildFormatString. It then appends the class's text
 * symbol to AnnoSymbol.sym with writeSymbolFile and one row per matching feature to the layer's
 * _dyn.anno file with writeAnnoFeatures, linked by the returned symbol ID. Both files are opened
 * for appending, so successive exports add to existing content.
 */
package com.zenbetia.map.export.data;

import com.zenbetia.exception.EcityException;
import com.esri.arcgis.carto.AnnotationJScriptEngine;
import com.esri.arcgis.carto.AnnotationPythonEngine;
import com.esri.arcgis.carto.AnnotationVBScriptEngine;
import com.esri.arcgis.carto.IAnnotateLayerProperties;
import com.esri.arcgis.carto.IAnnotateLayerPropertiesCollection;
import com.esri.arcgis.carto.IAnnotationExpressionEngine;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.IGeoFeatureLayer;
import com.esri.arcgis.carto.IIdentify;
import com.esri.arcgis.carto.ILabelEngineLayerProperties;
import com.esri.arcgis.display.IFormattedTextSymbol;
import com.esri.arcgis.display.ITextSymbol;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.ISpatialFilter;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geodatabase.esriSpatialRelEnum;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.IPointCollection;
import com.esri.arcgis.geometry.IPolygon;
import com.esri.arcgis.geometry.IPolyline;
import com.esri.arcgis.geometry.IRelationalOperator;
import com.esri.arcgis.geometry.ITopologicalOperator;
import com.esri.arcgis.geometry.Point;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.Cleaner;
import com.esri.arcgis.system.IArray;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Export dynamic labels
 */
final class DynamicLabelExporter extends ExportBase {
	/**
	 * Layer
	 */
	private IFeatureLayer layer;
	/**
	 * Expected extent
	 */
	private IGeometry     geometry;
	/**
	 * Filter statements
	 */
	private String        filterClause;

	/**
	 * Constructor
	 *
	 * @param layer        Feature layer
	 * @param geometry     Specify an area
	 * @param filterClause Filter statements
	 */
	public DynamicLabelExporter(IFeatureLayer layer, IGeometry geometry, String filterClause) {
		// The area geometry is later used as the spatial filter shape and also cast to
		// IRelationalOperator for containment tests, so it must support both.
		this.layer = layer;
		this.geometry = geometry;
		this.filterClause = filterClause;
	}

	/**
	 * @param path DIR path
	 * @param symbol
	 * File TextSymbol
	 * @return text symbol id
	 * @throws IOException on write failure
	 * @throws EcityException SymbolFile
	 */
	private int writeSymbolFile(String path, ITextSymbol symbol) throws IOException, EcityException {
		try {
			// A null symbol is rejected before the symbol file is created or touched.
			if (null == symbol) {
				throw new EcityException("TextSymbol is null!");
			}

			// A false result from ensureFile raises a RuntimeException, which the EcityException
			// handler below does not catch, so it reaches the caller unchanged.
			if (!ensureFile(path, "AnnoSymbol.sym")) {
				throw new RuntimeException("Create AnnoSym File Fail!");
			}
			File file = new File(path + "\\" + "AnnoSymbol.sym");

			// A zero line count is treated as a new file, and the header is written and closed
			// before the data writer opens.
			int nFileCount = countLines(path + "\\" + "AnnoSymbol.sym");
			if (0 == nFileCount) {
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "utf-8"));
				bw.write("SymID\tFontName\tFontSize\tAngle\tFontColor\tFontWidth\r\n");
				bw.flush();
				bw.close();
			}

			// The symbol ID is the reported line count plus one, e.g. 0 lines gives header then ID
			// 1.
			++nFileCount;
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "utf-8"));

			// Size and angle use two decimals, e.g. size 10 becomes "10.00" followed by a tab.
			String fontSize = String.format("%.2f\t", symbol.getSize());
			String angle = String.format("%.2f\t", symbol.getAngle());

			// SymID FontName FontSize Angle FontColor FontWidth
			bw.append(nFileCount + "\t");
			bw.append(symbol.getFont().getName() + "\t");
			bw.append(fontSize);
			bw.append(angle);
			bw.append(symbol.getColor().getRGB() + "\t");
			// Only formatted text symbols report a character width (one decimal); others get
			// "100.0". This is the last column, so no tab follows.
			if (symbol instanceof IFormattedTextSymbol) {
				IFormattedTextSymbol fTextSym = (IFormattedTextSymbol) symbol;
				bw.append(String.format("%.1f", fTextSym.getCharacterWidth()));
			} else {
				bw.append("100.0");
			}
			bw.append("\r\n");
			bw.flush();
			bw.close();

			return nFileCount;
		} catch (EcityException e) {
			// Only EcityException is rewrapped here; IOException from writing propagates as is.
			throw new EcityException(e.getMessage());
		}
	}

	/**
	 * Export dynamic labels
	 *
	 * @param path
	 * Output directory
	 * @param filterClause
	 * Filter statements
	 * @param labelFormat
	 * Format string
	 * @param fields
	 * List of fields
	 * @param symID
	 * Text symbol ID
	 * @throws IOException file system
	 */
	private void writeAnnoFeatures(String path, String filterClause, String labelFormat, List<String> fields, int symID)
			throws IOException, EcityException {

		try {
			// The file name depends only on the layer name, so every label class of the layer
			// appends to the same file.
			String fileName = this.layer.getName() + "_dyn.anno";

			if (!ensureFile(path, fileName)) {
				throw new RuntimeException("Create dynAnno File Fail!");
			}
			File file = new File(path + "\\" + fileName);

			int nFileCount = countLines(path + "\\" + fileName);

			if (0 == nFileCount) {
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "utf-8"));
				// Polyline rows carry a fifth value, the angle, after the Symbol column, which
				// this header does not name.
				bw.write("OID\tShape\tTextString\tSymbol\t\r\n");
				bw.flush();
				bw.close();
			}

			// Feature type
			int featureType = this.layer.getFeatureClass().getShapeType();
			// This cast is done once and reused for every polyline's containment checks.
			IRelationalOperator relOperator = (IRelationalOperator) this.geometry;

			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "utf-8"));
			IFeatureCursor cursor = null;
			try {

			// Spatial filter on the expected extent
			ISpatialFilter spFilter = new SpatialFilter();
			spFilter.setGeometryByRef(this.geometry);
			spFilter.setSpatialRel(esriSpatialRelEnum.esriSpatialRelIntersects);

			// A null or empty clause leaves the filter purely spatial.
			if ((null != filterClause) && !filterClause.isEmpty()) {
				spFilter.setWhereClause(filterClause);
			}

			// A non-recycling cursor (false) returns a separate feature object on each fetch.
			cursor = this.layer.getFeatureClass().search(spFilter, false);
			this.layer.getFeatureClass().featureCount(spFilter);

			IFeature feature = null;

			// Limits stack-trace printing to the first format failure in this call; later failures
			// fall back silently.
			boolean isErrorFormat = false;

			while ((feature = cursor.nextFeature()) != null) {
				Double angle = null;
				String labelText = "";

				try {
					List<String> arg = new ArrayList<String>();
					// Iterate over all labeled fields
					for (String field : fields) {
						// Any exception while reading a field's value lands in the outer catch
						// below and leaves the label empty.
						int index = feature.getFields().findField(field);

						String valueStr = feature.getValue(index) == null ? "" : feature.getValue(index).toString();

						// Remove <CRLF>
						if (valueStr.indexOf("\n") >= 0 || valueStr.indexOf("\r") >= 0) {
							valueStr = valueStr.replace("\r", "").replace("\n", "");
						}

						// Trailing zeros are trimmed only when a dot appears after the first
						// character, e.g. "12.500" becomes "12.5" and "3.000" becomes "3." then
						// "3"; "100" is left intact.
						if (valueStr.indexOf(".") > 0) {
							// Remove end 0
							valueStr = valueStr.replaceAll("0+?$", "");
							// Remove the end.
							valueStr = valueStr.replaceAll("[.]$", "");
						}

						arg.add(valueStr);
					}

					try {
						// If formatting fails, e.g. fewer values than placeholders, the values are
						// joined with commas, so ["A","B"] yields "A,B".
						labelText = String.format(labelFormat, arg.toArray());
					} catch (Exception e) {
						if (isErrorFormat == false) {
							isErrorFormat = true;
							e.printStackTrace();
						}
						labelText = arg.get(0);
						for (int m = 1; m < arg.size(); ++m) {
							labelText = labelText + "," + arg.get(m);
						}
					}

				} catch (Exception e) {
					// Reached on a field-reading failure or when there are no fields, since
					// arg.get(0) then throws.
					System.out.println(fileName + "'s " + fields + "'value is null");
					labelText = "";
				}

				String position = "";

				// Point labels sit at the point itself, written as "x,y" through formatValue.
				if (featureType == esriGeometryType.esriGeometryPoint) {
					IPoint point = (IPoint) feature.getShapeCopy();
					position = String.format("%s,%s", formatValue(point.getX()), formatValue(point.getY()));
				} else if (featureType == esriGeometryType.esriGeometryPolyline) {
					IPolyline polyline = (IPolyline) feature.getShapeCopy();

					// If the line length is less than 1.5, then ignore it
					if (polyline.getLength() < 1.5) {
						continue;
					}

					IPoint ptStart = polyline.getFromPoint();
					IPoint ptEnd = polyline.getToPoint();

					boolean isNegate = false;

					// Direction from start to end in degrees, normalised to [0,360). E.g. start
					// (0,0), end (-1,1) gives 135, which falls in (90,270), so it becomes -45 with
					// isNegate set, keeping text upright.
					angle = Math.atan2((ptEnd.getY() - ptStart.getY()), (ptEnd.getX() - ptStart.getX())) * (180 / Math.PI);
					if (angle < 0) {
						angle += 360.0;
					}

					if ((angle > 90.0) && (angle < 270.0)) {
						angle -= 180.0;
						isNegate = true;
					}

					// Label placed in the point of 40% between the two lines
					double factor = 0.4;
					// The label sits 40% along the line, measured from the end when negated, e.g.
					// (0,0) to (10,0) gives (4,0).
					double pointX = ptStart.getX() + (ptEnd.getX() - ptStart.getX()) * factor;
					double pointY = ptStart.getY() + (ptEnd.getY() - ptStart.getY()) * factor;
					if (isNegate) {
						pointX = ptEnd.getX() + (ptStart.getX() - ptEnd.getX()) * factor;
						pointY = ptEnd.getY() + (ptStart.getY() - ptEnd.getY()) * factor;
					}

					// Judge 40% of the position is in the region
					IPoint factorPt = new Point();
					factorPt.setX(pointX);
					factorPt.setY(pointY);
					factorPt.setSpatialReferenceByRef(polyline.getSpatialReference());

					// If included, not processed
					if (relOperator.contains(factorPt)) {
						// x y keep unchanged
					} else {
						// Judgment starting point
						boolean isStart = relOperator.contains(ptStart);

						if (isStart) { // Includes the starting point
							pointX = ptStart.getX();
							pointY = ptStart.getY();
						} else {
							if (relOperator.contains(ptEnd)) { // Includes the end point
								pointX = ptEnd.getX();
								pointY = ptEnd.getY();
							} else {
								continue;
							}
						}

						// Judgment intersection point
						IGeometry intersect = ((ITopologicalOperator) polyline).intersect(this.geometry, 2);
						// With one intersection point, the label moves to its midpoint with the
						// chosen endpoint, e.g. (2,2) and (4,6) give (3,4). With two or more, it
						// goes 40% between the first two points in reading order.
						if (!intersect.isEmpty()) {
							IPointCollection multiPoints = (IPointCollection) intersect;
							int count = multiPoints.getPointCount();

							// If only one intersection point
							if (count == 1) {
								IPoint newFactorPt = multiPoints.getPoint(0);
								pointX = (pointX + newFactorPt.getX()) / 2;
								pointY = (pointY + newFactorPt.getY()) / 2;
							} else {
								IPoint firstFactorPt = multiPoints.getPoint(0);
								IPoint secondFactorPt = multiPoints.getPoint(1);

								if (isNegate) {
									pointX = secondFactorPt.getX() + (firstFactorPt.getX() - secondFactorPt.getX()) * factor;
									pointY = secondFactorPt.getY() + (firstFactorPt.getY() - secondFactorPt.getY()) * factor;
								} else {
									pointX = firstFactorPt.getX() + (secondFactorPt.getX() - firstFactorPt.getX()) * factor;
									pointY = firstFactorPt.getY() + (secondFactorPt.getY() - firstFactorPt.getY()) * factor;
								}
							}
						}
					}

					position = String.format("%s,%s", formatValue(pointX), formatValue(pointY));

				} else if (featureType == esriGeometryType.esriGeometryPolygon) {
					IPolygon polygon = (IPolygon) feature.getShapeCopy();
					// Polygon labels sit at the envelope centre, e.g. X 0..10 and Y 0..4 give
					// (5,2). Other geometry types keep an empty position but still get a row.
					double pointX = (polygon.getEnvelope().getXMin() + polygon.getEnvelope().getXMax()) / 2;
					double pointY = (polygon.getEnvelope().getYMin() + polygon.getEnvelope().getYMax()) / 2;
					position = String.format("%s,%s", formatValue(pointX), formatValue(pointY));
				}

				bw.append(feature.getOID() + "\t");
				bw.append(position + "\t");
				bw.append(labelText + "\t");
				bw.append(symID + "\t");

				// Only polylines set an angle; other rows end right after the symbol column's tab.
				if (null == angle) {
					bw.append("\r\n");
				} else {
					bw.append(String.format("%.2f\r\n", angle));
				}
			}

			bw.flush();
			} finally {
				// The finally block releases the cursor and closes the writer even when a feature
				// fails partway.
				if (null != cursor) {
					Cleaner.release(cursor);
				}
				bw.close();
			}
		} catch (Exception e) {
			// Every exception here, including IOException and RuntimeException, is rethrown as
			// EcityException carrying only the message.
			e.printStackTrace();
			throw new EcityException(e.getMessage());
		}
	}

	public final boolean createFile(String path) throws AutomationException, IOException, EcityException {
		try {
			// A layer that is not an IGeoFeatureLayer fails on this cast; the null check only
			// catches a null layer.
			IGeoFeatureLayer geoLayer = (IGeoFeatureLayer) this.layer;

			if (geoLayer == null)
				return false;

			if (!geoLayer.isDisplayAnnotation())
				return false;

			IIdentify ident = (IIdentify) this.layer;

			// The identify result only gates the export and is printed; rows come from the spatial
			// search in writeAnnoFeatures.
			IArray array = ident.identify(this.geometry);
			if ((array == null) || (array.getCount() == 0))
				return false;

			System.out.println("DynLabel count : " + array.getCount());

			IAnnotateLayerPropertiesCollection annoPropColl = geoLayer.getAnnotationProperties();
			for (int i = 0; i < annoPropColl.getCount(); ++i) {
				IAnnotateLayerProperties[] annoPop = new IAnnotateLayerProperties[10];
				// queryItem fills the first slot of the out array, and only that element is read.
				annoPropColl.queryItem(i, annoPop, null, null);

				if (!annoPop[0].isDisplayAnnotation())
					continue;

				// The minimum label and maximum scale
				double minScale = annoPop[0].getAnnotationMinimumScale();
				double maxScale = annoPop[0].getAnnotationMaximumScale();

				// If both label scales are 0, take the layer's visible range
				if ((minScale == 0) && (maxScale == 0)) {
					minScale = this.layer.getMinimumScale();
					maxScale = this.layer.getMaximumScale();
				}
				
				String filterClause = annoPop[0].getWhereClause();
				if (null != this.filterClause && this.filterClause.length() > 0) {
					if (null != filterClause && filterClause.length() > 0) {
						// Both clauses are kept, e.g. "TYPE=1" and "AREA>5" give "(TYPE=1) and
						// (AREA>5)".
						filterClause = String.format("(%s) and (%s)", filterClause, this.filterClause);
					} else {
						filterClause = this.filterClause;
					}
				}

				ILabelEngineLayerProperties labelLayerProp = (ILabelEngineLayerProperties) annoPop[0];

				String expression = labelLayerProp.getExpression(); // Get the expression string

				ITextSymbol symbol = labelLayerProp.getSymbol();

				IAnnotationExpressionEngine excpressionEng = null;
				ArrayList<String> fields = new ArrayList<String>();

				// A parser is fetched only for non-simple expressions; the null engine otherwise
				// selects the simple path in buildFormatString.
				if (!labelLayerProp.isExpressionSimple()) {
					excpressionEng = labelLayerProp.getExpressionParser();
				}

				String format = DynamicLabelExporter.buildFormatString(excpressionEng, expression, fields);
				// Each displayed label class appends its own symbol row, and feature rows are
				// written under that ID.
				int symID = writeSymbolFile(path, symbol);
				if (symID > 0) {
					writeAnnoFeatures(path, filterClause, format, fields, symID);
				}
			}

			// Returns true even if no label class displayed annotation.
			return true;
		} catch (EcityException e) {
			e.printStackTrace();
			throw new EcityException(e.getMessage());
		}
	}

	/**
	 * Build text string format
	 *
	 * @param annoExpressionEngine expression engine, null for a simple expression
	 * @param expression label expression
	 * @param valueFields receives the field names used by the expression
	 * @return format string with one %s per field
	 */
	private static String buildFormatString(IAnnotationExpressionEngine annoExpressionEngine, String expression, List<String> valueFields) {
		String formatString = "";
		// The parenthesis positions are used only for advanced expressions. The argument text runs
		// from after the first "(" up to but excluding the character just before the first ")".
		int first = expression.indexOf('(');
		int last = expression.indexOf(')');

		String str = "";
		if (null == annoExpressionEngine) {
			// A simple "[NAME]" yields the field "NAME" with format "%s".
			str = expression.replace("[", "").replace("]", "");
		} else {
			// E.g. "FindLabel ( [NAME], [CODE] )" gives " [NAME], [CODE]", so the fields are NAME
			// and CODE after trimming.
			str = expression.substring(first + 1, last - 1);
			str = str.replace("[", "").replace("]", "");
		}

		String[] values = str.split(",");
		for (String val : values) {
			valueFields.add(val.trim());
		}

		try {
			if (null == annoExpressionEngine) {
				formatString = "%s";
			} else if (annoExpressionEngine instanceof AnnotationJScriptEngine) {
				// Takes the text after "return", dropping the character just before the first ";".
				// Brackets, plus signs, spaces and quotes are then stripped, and each field name
				// is replaced by %s. E.g. "return [NAME] + '-' + [CODE];" becomes "NAME-CODE",
				// then "%s-%s".
				formatString = expression.substring(expression.indexOf("return") + 6, expression.indexOf(';') - 1);
				formatString = formatString.replace("[", "").replace("]", "").replace("+", "").replace(" ", "").replace("'", "")
						.replace("\"", "");
				for (final String val : valueFields) {
					if (formatString.contains(val)) {
						formatString = formatString.replace(val, "%s");
					}
				}
			} else if (annoExpressionEngine instanceof AnnotationPythonEngine) {
				// The Python body runs from after "return" to the expression's next-to-last
				// character.
				formatString = expression.substring(expression.indexOf("return") + 6, expression.length() - 1);
				formatString = formatString.replace("[", "").replace("]", "").replace("+", "").replace(" ", "").replace("'", "")
						.replace("\"", "");
				for (final String val : valueFields) {
					if (formatString.contains(val)) {
						formatString = formatString.replace(val, "%s");
					}
				}
			} else if (annoExpressionEngine instanceof AnnotationVBScriptEngine) {
				// The VBScript body runs from after the first "=" to just before the character
				// preceding "End Function"; quotes and "&" are stripped too.
				formatString = expression.substring(expression.indexOf("=") + 1, expression.indexOf("End Function") - 1);
				formatString = formatString.replace("[", "").replace("]", "").replace("+", "").replace(" ", "").replace("\"", "")
						.replace("&", "");
				for (final String val : valueFields) {
					if (formatString.contains(val)) {
						formatString = formatString.replace(val, "%s");
					}
				}
			}
		} catch (Exception e) {
			// Expression could not be parsed: append one placeholder per field
			for (final String val : valueFields) {
				// A parse failure, e.g. a missing "return" making substring throw, yields one %s
				// per field with no separators, e.g. "%s%s" for two fields.
				formatString += "%s";
			}
		}

		return formatString;
	}

}
