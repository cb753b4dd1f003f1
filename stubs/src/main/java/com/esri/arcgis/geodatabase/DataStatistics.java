/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

/** Statistics of one numeric field over the rows left in a cursor (walked once). */
public class DataStatistics implements IDataStatistics {
	private String field;
	private ICursor cursor;
	private Results results;

	public DataStatistics() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	public void setField(String field) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.field = field;
	}

	public void setCursorByRef(ICursor cursor) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.cursor = cursor;
	}

	public IStatisticsResults getStatistics() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		if (results == null) {
			results = new Results();
			int idx = cursor.getFields().findField(field);
			for (IRow row = cursor.nextRow(); row != null; row = cursor.nextRow()) {
				Object v = idx < 0 ? null : row.getValue(idx);
				if (v == null) {
					continue;
				}
				double d = v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString());
				results.min = results.count == 0 ? d : Math.min(results.min, d);
				results.max = results.count == 0 ? d : Math.max(results.max, d);
				results.sum += d;
				results.count++;
			}
		}
		return results;
	}

	/**
	 * This results class reports only minimum, maximum, mean, sum and count; ArcObjects statistics
	 * results also give a standard deviation.
	 */
	private static class Results implements IStatisticsResults {
		double min, max, sum;
		int count;

		public double getMaximum() {
			return max;
		}

		public double getMinimum() {
			return min;
		}

		public double getMean() {
			return count == 0 ? 0 : sum / count;
		}

		public double getSum() {
			return sum;
		}

		public int getCount() {
			return count;
		}
	}
}
