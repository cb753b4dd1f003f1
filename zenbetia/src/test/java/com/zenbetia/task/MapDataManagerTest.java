/*
 * Tests a base-map update from an uploaded SQLite map on PostgreSQL. The layer gets two old points
 * at (2,2) and (50,50). The map file names the layer in metainfo, holds the extent square 0..10 in
 * extentLine, and holds one point at (5,5). After updateMapData, the point inside the extent is
 * replaced by the map's and the one outside keeps its old values.
 */
package com.zenbetia.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.PostgreWorkspaceTest;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Point;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A base-map update from an uploaded SQLite map on PostgreSQL: the layer's features inside the
 * map's extent are replaced by the map's. (Its MapUpdate_Log entry is SQL Server SQL.)
 */
class MapDataManagerTest {

	static final String LAYER = "zbmd_pt";

	/**
	 * Every field is visible, editable and nullable, with an empty dname.
	 */
	private static DbMetaField field(String name, String type, int precision) {
		DbMetaField f = new DbMetaField();
		f.setDname("");
		f.setName(name);
		f.setAlias(name);
		f.setDataTypeName(type);
		f.setPrecision(precision);
		f.setVisible(1);
		f.setEditable(1);
		f.setNullable(1);
		return f;
	}

	@Test
	void featuresInsideTheExtentAreReplaced(@TempDir File dir) throws Exception {
		IWorkspace ws = PostgreWorkspaceTest.open();
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), LAYER);
		ws.getMetaManager().init(true);
		DbMetaInfo info = new DbMetaInfo();
		info.setLayername(LAYER);
		info.setCode(LAYER.toUpperCase());
		info.setType(1);
		info.setDescripe("");
		info.setRemark("");
		info.setGlnet("");
		ws.getMetaManager().createAFeatureClass(info, PostgreWorkspaceTest.geo(LAYER, 1), Arrays.asList(
				field("color", "character varying", 20), field("blockname", "character varying", 20), field("angle", "numeric", 10)));
		IFeatureClass fc = ws.getFeatureClass(LAYER);
		// Only the point at (2,2) falls inside the 0..10 extent.
		for (double xy : new double[] { 2, 50 }) {
			Feature f = fc.createFeature();
			f.setValue("color", "old");
			f.setGeometry(new Point(xy, xy));
			fc.append(f);
		}

		File map = new File(dir, "basemap.db");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + map.getPath());
				Statement st = c.createStatement()) {
			// metainfo lists the layer to update with geometry type 1, the same type the layer was
			// created with.
			st.executeUpdate("create table metainfo(layername text, geotype integer)");
			st.executeUpdate("insert into metainfo values('" + LAYER + "',1)");
			st.executeUpdate("create table extentLine(geom blob)");
			try (PreparedStatement ps = c.prepareStatement("insert into extentLine values(?)")) {
				// The extent is built from its four corners, (0,0), (0,10), (10,10) and (10,0).
				ps.setBytes(1, TaskManagerTest.blob(0, 0, 0, 10, 10, 10, 10, 0));
				ps.executeUpdate();
			}
			// The map layer stores coordinates in x and y columns, with the same attributes as the
			// layer.
			st.executeUpdate("create table " + LAYER + "(gid integer, x real, y real, color text, blockname text, angle real)");
			st.executeUpdate("insert into " + LAYER + " values(1,5,5,'red','valve',45)");
		}

		new MapDataManager(ws).updateMapData("底图更新", 3, TaskManagerTest.dbdata(map), new File(dir, "up").getPath());

		// Ordering by gid lists the kept point at 50 before the newly inserted one. Its blockname
		// is null because it was never set.
		QueryFilter byGid = new QueryFilter();
		byGid.setOrderField("gid");
		List<String> left = new ArrayList<String>();
		for (Feature f : fc.search(byGid)) {
			Point p = (Point) f.getGeometry();
			left.add(p.getX() + " " + f.getStringValue("color") + " " + f.getStringValue("blockname"));
		}
		assertEquals(Arrays.asList("50.0 old null", "5.0 red valve"), left);
		// The rows are deleted before the feature class is removed.
		ws.getDb().executeSqlNoQuery("delete from " + LAYER);
		ws.getMetaManager().deleteAFeatureClass(LAYER);
	}
}
