package com.zenbetia.server.gisserver;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.server.response.PolymerizationResponse.RESULT_DATA;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聚合分析: the features of a layer (where, geometry) are grouped by the value of groupField; in a
 * group, a feature whose first point lies in the box (half-size disLimit) of an earlier cluster
 * counts to that cluster, otherwise it starts a new one.
 */
public class PolymerizationAnalysis {
	private IWorkspace workspace;

	public PolymerizationAnalysis(IWorkspace workspace) {
		this.workspace = workspace;
	}

	public List<RESULT_DATA> analysis(int layerId, String where, double disLimit, String groupField,
			Geometry geometry) throws Exception {
		IFeatureClass fc = workspace.getFeatureClass(layerId);
		QueryFilter filter = new QueryFilter();
		filter.setWhere(where);
		filter.setGeometry(geometry);
		filter.setReturnGeometry(true);
		List<RESULT_DATA> results = new ArrayList<RESULT_DATA>();
		Map<String, List<RESULT_DATA>> groups = new HashMap<String, List<RESULT_DATA>>();
		for (Feature f : fc.search(filter)) {
			if (f.getGeometry() == null || f.getGeometry().getPoints().isEmpty())
				continue;
			Point p = f.getGeometry().getPoints().get(0);
			String key = groupField == null || groupField.isEmpty() ? "" : String.valueOf(f.getStringValue(groupField));
			List<RESULT_DATA> group = groups.get(key);
			if (group == null) {
				group = new ArrayList<RESULT_DATA>();
				groups.put(key, group);
			}
			RESULT_DATA hit = null;
			for (RESULT_DATA d : group) {
				if (p.getX() >= d.rect.xmin && p.getX() <= d.rect.xmax && p.getY() >= d.rect.ymin
						&& p.getY() <= d.rect.ymax) {
					hit = d;
					break;
				}
			}
			if (hit != null) {
				hit.num++;
			} else {
				hit = new RESULT_DATA(f.getOID(), p, disLimit);
				group.add(hit);
				results.add(hit);
			}
		}
		return results;
	}
}
