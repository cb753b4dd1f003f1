/*
 * Analyses pipe networks stored as line (_lin) and node (_nod) tables. It resolves which columns
 * hold elevation, depth and diameter for a net, loads line segments with those values into LineAtt
 * records, tests pairs of lines for overlap or crossing using heights taken as elevation minus
 * depth, and searches the route with the fewest lines between two nodes. The PropFieldName that
 * getNetPropField builds and caches per net name supplies the column names getAnalysisLineData
 * selects, and the resulting LineAtt records are what LineIsOverLaps and LineIsCross compare. All
 * data access goes through the workspace given to the constructor.
 */
package com.zenbetia.network;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.enums.EnumDbType;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.FeatureClass;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.reader.IGeometryReader;
import com.zenbetia.util.EcityMath;
import com.zenbetia.util.ParseHelp;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetPublicAnalysis implements INetPublicAnalysis {
    private IWorkspace workspace = null;
    /**
     * Maps a net name to its resolved PropFieldName; only getNetPropField writes to it.
     */
    private HashMap<String, PropFieldName> propFieldCache = new HashMap();

    public NetPublicAnalysis(IWorkspace workspace) {
        this.workspace = workspace;
    }

    /**
     * Reports true only when the lines overlap in plan within a tolerance and their height
     * profiles also intersect in a vertical section.
     */
    @Override
    public boolean LineIsOverLaps(LineAtt line1, LineAtt line2) throws EcityException {
        Point sp1 = line1.start;
        Point ep1 = line1.end;
        Point sp2 = line2.start;
        Point ep2 = line2.end;
        // Tolerance for the plan overlap test: the tighter 1e-8 is used when the first start
        // point's X is below 181, otherwise 5e-3.
        double minDis = sp1.getX() < 181 ? 1e-8 : 5e-3;
        if (!EcityMath.IsOverLaps(sp1, ep1, sp2, ep2, minDis)) {
            return false;
        }
        // Height of each end is elevation minus burial depth.
        double h1 = line1.startAlt - line1.startDeep;
        double h2 = line1.endAlt - line1.endDeep;
        double h3 = line2.startAlt - line2.startDeep;
        double h4 = line2.endAlt - line2.endDeep;
        Point pp;
        // When both lines have constant X, X cannot separate points along them, so Y becomes the
        // horizontal axis of the profile; otherwise X is used. Each profile point is (plan
        // coordinate, height).
        if (Math.abs(sp1.getX() - ep1.getX()) < EcityMath.zero && Math.abs(sp2.getX() - ep2.getX()) < EcityMath.zero) {
            pp = EcityMath.getIntersectionOutofVertex(new Point(sp1.getY(), h1), new Point(ep1.getY(), h2), new Point(sp2.getY(), h3), new Point(ep2.getY(), h4));
        } else {
            pp = EcityMath.getIntersectionOutofVertex(new Point(sp1.getX(), h1), new Point(ep1.getX(), h2), new Point(sp2.getX(), h3), new Point(ep2.getX(), h4));
        }
        if (pp == null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean LineIsCross(LineAtt line1, LineAtt line2) throws EcityException {
        Point sp1 = line1.start;
        Point ep1 = line1.end;
        Point sp2 = line2.start;
        Point ep2 = line2.end;
        // Plan crossing point; when none is found the lines do not cross and heights are not
        // checked.
        Point pp = EcityMath.getIntersectionOutofVertex(sp1, ep1, sp2, ep2);
        if (pp == null) {
            return false;
        }
        double h1 = line1.startAlt - line1.startDeep;
        double h2 = line1.endAlt - line1.endDeep;
        double h3 = line2.startAlt - line2.startDeep;
        double h4 = line2.endAlt - line2.endDeep;
        double maxr = 0;
        double ph = 0;
        // maxr is the first line's extent along X, or along Y when X is constant. ph is the
        // crossing point's distance from the start along the same axis, so ph / maxr is the
        // fraction of the way from start to end.
        if (Math.abs(sp1.getX() - ep1.getX()) > EcityMath.zero) {
            maxr = Math.abs(sp1.getX() - ep1.getX());
            ph = Math.abs(sp1.getX() - pp.getX());
        } else {
            maxr = Math.abs(sp1.getY() - ep1.getY());
            ph = Math.abs(sp1.getY() - pp.getY());
        }
        double maxr2 = 0;
        double ph2 = 0;
        if (Math.abs(sp2.getX() - ep2.getX()) > EcityMath.zero) {
            maxr2 = Math.abs(sp2.getX() - ep2.getX());
            ph2 = Math.abs(sp2.getX() - pp.getX());
        } else {
            maxr2 = Math.abs(sp2.getY() - ep2.getY());
            ph2 = Math.abs(sp2.getY() - pp.getY());
        }
        // Both branches reduce to h1 + (h2 - h1) * ph / maxr, a linear interpolation of height at
        // the crossing point. Example: h1 = 10, h2 = 8 and ph / maxr = 0.5 give pipeH1 = 9.
        double pipeH1 = h1 > h2 ? h1 - (h1 - h2) * (ph / maxr) : h1 + (h2 - h1) * (ph / maxr);
        double pipeH2 = h3 > h4 ? h3 - (h3 - h4) * (ph2 / maxr2) : h3 + (h4 - h3) * (ph2 / maxr2);
        // The higher line's diameter times 0.001 is the allowed height gap. Continuing the
        // example, pipeH2 = 8.95 and line1.diameter = 100 give a gap of 0.05, which is within 0.1,
        // so the result is true. With pipeH2 = 8.8 the gap of 0.2 exceeds 0.1 and the result is
        // false.
        if (pipeH1 > pipeH2) {
            if ((pipeH1 - pipeH2 - line1.diameter * 0.001) > 0) {
                return false;
            }
        } else {
            if ((pipeH2 - pipeH1 - line2.diameter * 0.001) > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the column name of the first field whose prop equals prop ignoring case, scanning
     * only net features of the given geo type in list order, so an earlier feature wins on
     * duplicates. Throws EcityException when none matches, which stops getNetPropField before it
     * caches anything.
     */
    private static String findFieldNameByProp(DbMetaInfo netMeta, int geoType, String prop) throws EcityException {
        for (int i = 0; i < netMeta.getNet().size(); i++) {
            DbMetaNetFeature netFeature = netMeta.getNet().get(i);
            if (netFeature.getGeo_type() != geoType) {
                continue;
            }
            List<DbMetaField> listField = netFeature.getListField();
            for (int f = 0; f < listField.size(); f++) {
                if (listField.get(f).getProp().equalsIgnoreCase(prop)) {
                    return listField.get(f).getName();
                }
            }
        }
        throw new EcityException("字段:" + prop + " 不存在，请配置字段特性!");
    }

    /**
     * Returns elevation, depth and diameter column names for a net, built from metadata on first
     * request.
     */
    @Override
    public PropFieldName getNetPropField(String netname) throws EcityException {
        // Only the first call per net name reads metadata. Later calls return the same cached
        // instance, so any change to it is seen by every caller.
        if (!this.propFieldCache.containsKey(netname)) {
            DbMetaInfo netMeta = workspace.getMetaManager().getDbMeta(netname);
            PropFieldName ppf = new PropFieldName();
            ppf.netName = netname;
            // Nets whose code is ws, ys or ps, in any case, keep start and end elevation and depth
            // on the line (geo type 0). Other nets take them from geo type 1 fields, which
            // getAnalysisLineData reads from the _nod table by node id.
            boolean isPsNet = netMeta.getCode().equalsIgnoreCase("ws") || netMeta.getCode().equalsIgnoreCase("ys") || netMeta.getCode().equalsIgnoreCase("ps");
            ppf.isPsNet = isPsNet;
            if (isPsNet) {
                ppf.startAltField = findFieldNameByProp(netMeta, 0, "起点高程");
                ppf.endAltField = NetPublicAnalysis.findFieldNameByProp(netMeta, 0, "终点高程");
                ppf.startDeepField = NetPublicAnalysis.findFieldNameByProp(netMeta, 0, "起点埋深");
                ppf.endDeepField = NetPublicAnalysis.findFieldNameByProp(netMeta, 0, "终点埋深");
            } else {
                ppf.pointAltField = NetPublicAnalysis.findFieldNameByProp(netMeta, 1, "高程");
                ppf.pointDeepField = NetPublicAnalysis.findFieldNameByProp(netMeta, 1, "埋深");
            }
            // Diameter is always looked up on geo type 0, so a net lacking it throws here even
            // when the earlier lookups succeeded.
            ppf.diameterField = NetPublicAnalysis.findFieldNameByProp(netMeta, 0, "管径");
            this.propFieldCache.put(netname, ppf);

        }
        return this.propFieldCache.get(netname);
    }

    /**
     * Counts the lines in netDefine's _lin table that match netWhere and geom; pfn is not read.
     */
    @Override
    public int getAnalysisLineDataCount(DbMetaInfo netDefine, String netWhere, Geometry geom, PropFieldName pfn)
            throws Exception {
        int count = 0;
        String tb = netDefine.getLayername();
        // The filter text is appended to the query only when it is non-empty.
        String strWhere = buildNetWhereClause(netDefine, netWhere, geom);

        String hint = "";
        String indexGeom = "";
        // With a spatial filter, an index hint for the geom column goes after the table name, but
        // only when the database reports such an index.
        if (geom != null) {
            indexGeom = workspace.getDb().getColumnIndexName(tb + "_lin", "geom");
            if (indexGeom != null)
                hint = hint + " " + workspace.getDb().getWithIndexDes(indexGeom);
        }

        // The length test here is geom.STLength() > 0.5 for every database type, while
        // getAnalysisLineData picks a per-database test with a 0.000001 threshold.
        String sql = "select count(1) from " + tb + "_lin " + hint + " where stnod is not null and ednod is not null and geom.STLength() > 0.5 ";
        if (strWhere.length() > 0) {
            sql += " and " + strWhere;
        }

        // The count is the first column of the first returned row.
        count = this.workspace.getDb().executeSql(sql).getRows().get(0).getInt(0);
        return count;
    }

    /**
     * Loads each matching line as a LineAtt with plan end points, elevations, depths and diameter,
     * in gid order.
     */
    @Override
    public List<LineAtt> getAnalysisLineData(DbMetaInfo netDefine, String netWhere, Geometry geom, PropFieldName pfn)
            throws Exception {
        List<LineAtt> ret = new ArrayList<LineAtt>();
        String tb = netDefine.getLayername();
        // An empty diameterField means no diameter column is selected and every diameter stays 0.
        boolean isDiameterFieldLength = pfn.diameterField.length() > 0;
        String strWhere = buildNetWhereClause(netDefine, netWhere, geom);
        FeatureClass fc = (FeatureClass) this.workspace.getFeatureClass(tb + "_lin");
        String shapefield = fc.getShapeField();
        shapefield = fc.getShapeAsBinary(shapefield);
        String fields = "gid, stnod, ednod, " + shapefield;
        // For ws/ys/ps nets the line's own columns are selected. Otherwise correlated subqueries
        // fetch each end's value from the _nod row whose gid equals stnod or ednod. Either way,
        // the aliases stalt, edalt, stdeep and eddeep let the row loop read values by fixed names.
        if (pfn.isPsNet) {
            fields += "," + pfn.startAltField + " stalt";
            fields += "," + pfn.endAltField + " edalt";
            fields += "," + pfn.startDeepField + " stdeep";
            fields += "," + pfn.endDeepField + " eddeep";
        } else {
            // An empty point field selects the constant 0, so that part of the height used by the
            // overlap and cross tests becomes 0.
            if (pfn.pointAltField != null && pfn.pointAltField.length() > 0)
                fields += ",(select " + pfn.pointAltField + " from " + tb + "_nod where gid = stnod) stalt";
            else
                fields += ",0 stalt";
            if (pfn.pointDeepField != null && pfn.pointDeepField.length() > 0)
                fields += ",(select " + pfn.pointDeepField + " from " + tb + "_nod where gid = stnod) stdeep";
            else
                fields += ",0 stdeep";
            if (pfn.pointAltField != null && pfn.pointAltField.length() > 0)
                fields += ",(select " + pfn.pointAltField + " from " + tb + "_nod where gid = ednod) edalt";
            else
                fields += ",0 edalt";
            if (pfn.pointDeepField != null && pfn.pointDeepField.length() > 0)
                fields += ",(select " + pfn.pointDeepField + " from " + tb + "_nod where gid = ednod) eddeep";
            else
                fields += ",0 eddeep";
        }
        if (isDiameterFieldLength) {
            fields += "," + pfn.diameterField;
        }
        String hint = "";
        String indexGeom = "";
        if (geom != null) {
            indexGeom = workspace.getDb().getColumnIndexName(tb + "_lin", "geom");
            if (indexGeom != null)
                hint = hint + " " + workspace.getDb().getWithIndexDes(indexGeom);
        }

        IECityDb db = this.workspace.getDb();
        String lengthString = "geom.STLength() > 0.000001";
        // The length test depends on the database: Oracle uses sdo_geom.sdo_length with tolerance
        // 0.000001, PostgreSQL uses ST_Length, and any other type uses the geom.STLength() method
        // form.
        EnumDbType dbType = db.getDbInfo().getDatabaseType();
        if (dbType == EnumDbType.EnumDbTypeOracle) {
            lengthString = "mdsys.sdo_geom.sdo_length(geom,0.000001) > 0.000001";
        } else if (dbType == EnumDbType.EnumDbTypePostgresql) {
            lengthString = "ST_Length(geom) > 0.000001";
        }
        String sql = "select " + fields + " from " + tb + "_lin " + hint + " where stnod is not null and ednod is not null and " + lengthString;
        if (strWhere.length() > 0) {
            sql += " and " + strWhere;
        }
        sql += " order by gid";
        IGeometryReader greader = fc.getGeometryReader();
        try {
            ResultSet rs = db.executeSqlRs(sql);
            while (rs.next()) {
                long gid = rs.getInt("gid");
                long stnod = rs.getInt("stnod");
                long ednod = rs.getInt("ednod");
                // Geometry is read from the column named geom. Only its first two points become
                // start and end, so it needs at least two points and any further vertices are
                // ignored.
                Geometry g = greader.read(rs, "geom");
                List<Point> points = g.getPoints();

                double start_map_x = points.get(0).getX();
                double start_map_y = points.get(0).getY();
                double end_map_x = points.get(1).getX();
                double end_map_y = points.get(1).getY();
                double diameter = 0;
                if (isDiameterFieldLength) {
                    Object val = rs.getObject(pfn.diameterField);
                    // Text diameters go through ParseHelp.parseDiameter, which uses a single value
                    // as is and otherwise takes the second value. Other non-null values are read
                    // as double, and a null column leaves the diameter at 0.
                    if (val instanceof String) {
                        double[] dis = ParseHelp.parseDiameter(val.toString());
                        if (dis.length == 1) {
                            diameter = dis[0];
                        } else {
                            diameter = dis[1];
                        }
                    } else if (val != null) {
                        diameter = rs.getDouble(pfn.diameterField);
                    }
                }

                double stdeep = rs.getDouble("stdeep");
                double eddeep = rs.getDouble("eddeep");
                double stalt = rs.getDouble("stalt");
                double edalt = rs.getDouble("edalt");
                Point sp = new Point(start_map_x, start_map_y);
                Point ep = new Point(end_map_x, end_map_y);

                LineAtt la = new LineAtt();
                la.netName = tb;
                la.diameter = diameter;
                la.ednod = ednod;
                la.end = ep;
                la.endAlt = edalt;
                la.endDeep = eddeep;
                la.gid = gid;
                la.start = sp;
                la.startAlt = stalt;
                la.startDeep = stdeep;
                la.stnod = stnod;

                ret.add(la);
            }
        } finally {
            // The connection is closed even when reading fails, and errors from close are
            // discarded so they cannot replace an exception from the query.
            try {
                db.close();
            } catch (EcityException e) {
            }
        }
        return ret;
    }

    /**
     * Breadth-first search from st_nod to ed_nod. It returns the lines of the first route that
     * reaches ed_nod, or an empty list when none is found. Each queue entry is a route, and its
     * last line is the one to extend.
     */
    @Override
    public List<LineAtt> searchRouteMinJumpByTwoPoint(DbMetaNetFeature stf, DbMetaNetFeature etf, long st_nod, long ed_nod)
            throws EcityException {
        INetManager netmanager = this.workspace.getNetManager(stf.getNetName());
        // stNodList holds visited node ids and starts with st_nod, so st_nod itself is never
        // matched as the target. lineList holds only the starting lines' gids, and later lines are
        // skipped only when they are among those.
        List<Long> stNodList = new ArrayList();
        List<Long> lineList = new ArrayList();
        List<LineAtt> retLine = new ArrayList();
        List<List<LineAtt>> procLineList = new ArrayList();
        int st_dno = stf.getDno();
        List<Integer> outLinDnos = new ArrayList();
        List<Long> outLinGids = new ArrayList();
        // Seeds one single-line route for each line at the start node, each recording st_nod as
        // the end it was entered from.
        netmanager.getLineIdByPoint(st_dno, st_nod, outLinGids, outLinDnos, true);
        stNodList.add(st_nod);
        for (int i = 0; i < outLinGids.size(); i++) {
            lineList.add(outLinGids.get(i));
            List<LineAtt> tmpList = new ArrayList();
            LineAtt la = new LineAtt();
            la.dno = outLinDnos.get(i);
            la.gid = outLinGids.get(i);
            la.stdno = st_dno;
            la.stnod = st_nod;
            tmpList.add(la);
            procLineList.add(tmpList);
        }
        // 查找最短路径
        boolean isFind = false;
        // Routes are taken from the front and new ones appended at the back, so they are examined
        // in non-decreasing length. The first route to reach ed_nod therefore uses the fewest
        // lines.
        while (procLineList.size() > 0) {
            List<LineAtt> procList = procLineList.get(0);
            // A route longer than 1000 lines ends the search. No shorter route remains in the
            // queue, and the method returns the still empty retLine.
            if (procList.size() > 1000)
                break;
            LineAtt la = procList.get(procList.size() - 1);
            long gid = la.gid;
            List<Integer> nodDno = new ArrayList();
            List<Long> pointList = new ArrayList();
            netmanager.getPointIdByLine(la.dno, gid, pointList, nodDno, true);
            // eddno and ednod are set to the endpoint other than the one the route came from,
            // whatever order getPointIdByLine returns them in.
            if (la.stdno == nodDno.get(0))
                la.eddno = nodDno.get(1);
            else
                la.eddno = nodDno.get(0);
            if (la.stnod == pointList.get(0))
                la.ednod = pointList.get(1);
            else
                la.ednod = pointList.get(0);
            la.stdno_real = nodDno.get(0);
            la.stnod_real = pointList.get(0);
            la.eddno_real = nodDno.get(1);
            la.ednod_real = pointList.get(1);
            for (int i = 0; i < pointList.size(); i++) {
                // Each endpoint not yet visited is marked. The node the line was entered from is
                // already marked, so normally only the far end is expanded.
                if (stNodList.indexOf(pointList.get(i)) < 0) {
                    stNodList.add(pointList.get(i));
                    // Only the node id is compared with ed_nod, not its dno. The current route
                    // becomes the result, and its last line ends at the target.
                    if (pointList.get(i) == ed_nod) {
                        retLine = procList;
                        isFind = true;
                        break;
                    } else {
                        List<Integer> ddlist = new ArrayList();
                        List<Long> dlist = new ArrayList();
                        netmanager.getLineIdByPoint(nodDno.get(i), pointList.get(i), dlist, ddlist, true);
                        for (int j = 0; j < dlist.size(); j++) {
                            if (lineList.indexOf(dlist.get(j)) < 0) {
                                LineAtt tmpLine = new LineAtt();
                                tmpLine.dno = ddlist.get(j);
                                tmpLine.gid = dlist.get(j);
                                tmpLine.stdno = nodDno.get(i);
                                tmpLine.stnod = pointList.get(i);
                                // The new route copies the list but shares the earlier LineAtt
                                // objects with its parent and sibling routes.
                                List<LineAtt> route = new ArrayList();
                                for (int k = 0; k < procList.size(); k++) {
                                    route.add(procList.get(k));
                                }
                                route.add(tmpLine);
                                procLineList.add(route);
                            }
                        }
                    }
                }
            }
            if (isFind)
                break;
            procLineList.remove(0);
        }
        return retLine;
    }

    /**
     * Takes the dno of the first geo type 0 feature, or 1 when there is none, to pick the feature
     * class that renders netWhere and geom as SQL through a QueryFilter.
     */
    private String buildNetWhereClause(DbMetaInfo netDefine, String netWhere, Geometry geom) throws EcityException {
        int defaultGeo = 1;
        for (int i = 0; i < netDefine.getNet().size(); i++) {
            if (netDefine.getNet().get(i).getGeo_type() == 0) {
                defaultGeo = netDefine.getNet().get(i).getDno();
                break;
            }
        }

        IFeatureClass fc = workspace.getNetFeatureClass(netDefine.getLayername(), defaultGeo);
        QueryFilter qf = new QueryFilter();
        qf.setGeometry(geom);
        qf.setWhere(netWhere);
        return fc.getWhereByFilter(qf);
    }

    /**
     * Column names resolved for one net. The four line fields are used when isPsNet is true, and
     * the two point fields otherwise. diameterField applies to both, and an empty point or
     * diameter field makes getAnalysisLineData select 0 or skip the column.
     */
    public static class PropFieldName {
        public boolean isPsNet = false;
        public String netName = "";
        public String startAltField = "";
        public String endAltField = "";
        public String startDeepField = "";
        public String endDeepField = "";
        public String diameterField = "";
        public String pointAltField = "";
        public String pointDeepField = "";
    }

    /**
     * 管线属性
     *
     */
    public static class LineAtt {
        public String netName = "";// 网络图层名
        public long gid = 0;// 线id
        /**
         * Id of the line's own feature type, passed to getPointIdByLine during the route search.
         */
        public int dno = 0;
        public int stdno = 0; // 起点dno
        public long stnod = 0; // 起点nod
        public int eddno = 0; // 终点dno
        public long ednod = 0; // 终点nod
        public Point start = null; // 起点
        public Point end = null; // 终点
        public double startAlt = 0; // 起点高程
        public double endAlt = 0; // 终点高程
        public double startDeep = 0; // 起点埋深
        public double endDeep = 0; // 终点埋深
        public double diameter = 0; // 管径
        /**
         * The _real fields keep the endpoints in the order getPointIdByLine returns them, while
         * stdno/stnod and eddno/ednod follow the direction the route search walked. In this class
         * only searchRouteMinJumpByTwoPoint fills them.
         */
        public int stdno_real = 0; // 真实起点dno
        public long stnod_real = 0; // 真实起点nod
        public int eddno_real = 0; // 真实终点dno
        public long ednod_real = 0; // 真实终点nod
    }
}
