/*
 * Builds a PostGIS point layer sampling a plane and runs ContourAnalyse on it. It then checks the
 * saved interpolation grid, the contour lines and the bands, each written under a name built from
 * outLayerName.
 */
package com.zenbetia.tools.spatial.contour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.PostgreWorkspaceTest;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Point;
import com.zenbetia.tools.spatial.contour.define.ContourAnalyseOption;

/**
 * Contours of values sampled on PostGIS points, written back as line and band layers.
 */
class ContourAnalyseTest {

	static IWorkspace ws;

	@BeforeAll
	static void samplePoints() throws EcityException {
		ws = PostgreWorkspaceTest.open();
		// Output tables are named from outLayerName plus _contourLin, _contourGon and _idw; they
		// are dropped with the input so each run starts empty.
		for (String t : new String[] { "zbct_pts", "zbct_out_contourLin", "zbct_out_contourGon", "zbct_out_idw" }) {
			ws.getDb().executeSqlNoQuery("drop table if exists " + t + " cascade");
		}
		DbMetaField val = new DbMetaField();
		val.setName("val");
		val.setDataTypeName("float");
		ws.getGeometryMeta().createFeatureClass(PostgreWorkspaceTest.geo("zbct_pts", 1), Arrays.asList(val));
		IFeatureClass fc = ws.getFeatureClass("zbct_pts");
		// the plane val = x + 2y sampled on a 100 x 100 square
		for (int i = 0; i <= 5; i++) {
			for (int j = 0; j <= 5; j++) {
				Feature f = fc.createFeature();
				// j*20 is x and i*20 is y, so the values run from 0 at (0,0) to 300 at (100,100).
				f.setValue("val", j * 20 + 2 * i * 20.0);
				f.setGeometry(new Point(j * 20, i * 20));
				fc.append(f);
			}
		}
	}

	@Test
	void contourLinesAndBandsAtTheAskedLevels() throws EcityException {
		ContourAnalyseOption option = new ContourAnalyseOption();
		option.layerName = "zbct_pts";
		option.valueField = "val";
		option.outLayerName = "zbct_out";
		option.lineValues = new double[] { 50, 150, 250 };
		option.idw_pointNumber = 4;
		option.idw_wgLength = 5;
		// Keeps the interpolated grid as zbct_out_idw, which the first checks read.
		option.bSaveIdwPoint = true;
		new ContourAnalyse(ws).analyse(option);

		// the interpolated grid: 21 x 21 nodes over the square, each at its node with its value
		assertEquals(441, ws.getDb().executeSql("select count(*) from zbct_out_idw").getRows().get(0).getInt(0));
		// The corner node sits on a sample, so the grid returns its value of 300 exactly.
		assertEquals(300, ws.getDb().executeSql("select val from zbct_out_idw where st_x(geom) = 100 and st_y(geom) = 100")
				.getRows().get(0).getDouble(0), 1e-9);

		QueryFilter all = new QueryFilter();
		all.setOutFields("val");
		all.setReturnGeometry(true);
		List<Feature> lines = ws.getFeatureClass("zbct_out_contourLin").search(all);
		TreeSet<Double> levels = new TreeSet<Double>();
		for (Feature line : lines) {
			levels.add(line.getDoubleValue("val"));
			assertFalse(line.getGeometry().getPoints().isEmpty());
		}
		// All three asked levels fall inside the 0 to 300 range, and each yields at least one
		// line.
		assertEquals(Arrays.asList(50.0, 150.0, 250.0), new ArrayList<Double>(levels));

		// bands below, between and above the levels, each from its lower level
		TreeSet<Double> bands = new TreeSet<Double>();
		for (Feature band : ws.getFeatureClass("zbct_out_contourGon").search(all)) {
			bands.add(band.getDoubleValue("val"));
		}
		// The lowest band is labelled 0, the smallest sampled value, since no level lies below 50.
		assertEquals(Arrays.asList(0.0, 50.0, 150.0, 250.0), new ArrayList<Double>(bands));
		// together the bands cover the square once
		assertEquals(10000, ws.getDb().executeSql("select sum(st_area(geom)) from zbct_out_contourGon").getRows()
				.get(0).getDouble(0), 1e-6);
	}
}
