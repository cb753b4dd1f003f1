/*
 * Turns a triangulated set of sampled values into contour lines at evenly spaced levels, and then
 * into filled polygons, one band between adjacent levels at a time. The constructor copies the
 * triangulator's triangles into an indexed mesh of deduplicated points, undirected edges and
 * triangles, and marks hull edges. CTrace_ContourLineTrace builds the level values from d_Min and
 * d_Max. For each level it walks crossing edges from triangle to triangle, first from the hull for
 * open lines and then through any triangles left for closed lines. CTrace_Fill needs the levels
 * and lines from a previous trace, and splits each mesh triangle into pieces tagged with their
 * band's lower level.
 */
package com.zenbetia.tools.spatial.contour.trace;

import com.zenbetia.tools.spatial.contour.define.Cmou_ContourLine;
import com.zenbetia.tools.spatial.contour.define.Cmou_ContourPolygon;
import com.zenbetia.tools.spatial.contour.define.Cmou_Edge;
import com.zenbetia.tools.spatial.contour.define.Cmou_Point;
import com.zenbetia.tools.spatial.contour.define.Cmou_Triangle;
import com.zenbetia.tools.spatial.contour.define.ContourLineType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class C_ContourTrace {

    /**
     * Lower bound on the number of level intervals; the trace overwrites it, so a later call never
     * uses fewer intervals than an earlier one did.
     */
    private int levelCount = 5;

    /**
     * Ascending level values, levelCount + 1 of them from d_Min to d_Max; null until
     * CTrace_ContourLineTrace runs, and CTrace_Fill indexes into it.
     */
    private double[] levels;
    private C_Trianglate trianglator = null;
    /**
     * The mesh build reads entries 1 through HowMany of this list, and each triangle's vv0, vv1
     * and vv2 index into vertex.
     */
    public List<C_Triangle> triangle;
    public List<C_Vertex> vertex;

    /**
     * Mesh points merged by coordinate; each point's ID equals its index here, and crossesLevel
     * may raise a point's V.
     */
    private List<Cmou_Point> points = new ArrayList<>();
    /**
     * Each triangle's ID equals its index here, and its point and edge slots hold indices into
     * points and edges.
     */
    private List<Cmou_Triangle> contourTriangles;
    /**
     * Undirected edges; each ID equals its index, and list_ID_Tri with iNum_TriRef records the one
     * or two triangles sharing the edge.
     */
    private List<Cmou_Edge> edges;
    /**
     * IDs of edges used by fewer than two triangles, where open contour lines must begin and end.
     */
    private List<Integer> boundaryEdgeIds;
    /**
     * Output of the last trace, cleared at the start of each one and read by CTrace_Fill.
     */
    public List<Cmou_ContourLine> list_ContourLine;
    /**
     * Nothing here assigns these bounds; the trace spreads its levels between whatever values they
     * hold when it is called.
     */
    public double d_Max = -9999999999d;
    public double d_Min = 9999999999d;

    /**
     * The mesh is built at once from the triangulator's current lists, so its triangles must
     * already be in place when this runs.
     */
    public C_ContourTrace(C_Trianglate trianglator) {
        contourTriangles = new ArrayList<>();
        edges = new ArrayList<>();
        boundaryEdgeIds = new ArrayList<>();
        list_ContourLine = new ArrayList<>();
        this.trianglator = trianglator;
        triangle = this.trianglator.triangle;
        vertex = this.trianglator.vertex;

        this.buildMesh();

    }

    /**
     * For each source triangle, looks up or creates its three points and its three edges, then
     * appends a new triangle and records it on those points and edges.
     */
    private void buildMesh() {
        Cmou_Point p_T;
        Cmou_Edge e_T;
        Cmou_Triangle tri_T;
        int count = this.trianglator.HowMany;
        // With fewer than two triangles no mesh is built, so later tracing finds no triangles and
        // no hull edges.
        if (count < 2) {
            return;
        }
        for (int i = 1; i <= count; i++) {
            p_T = null;
            C_Triangle pTri = this.triangle.get(i);
            C_Vertex v = this.vertex.get(pTri.vv0);
            // Points closer than 1e-7 in both X and Y are merged, so triangles that share a corner
            // share one Cmou_Point and one ID.
            p_T = findPoint(v.x, v.y);
            if (p_T == null) {
                p_T = new Cmou_Point();
                p_T.X = v.x;
                p_T.Y = v.y;
                p_T.V = v.z;
                p_T.ID = this.points.size();
                points.add(p_T);
            }

            Cmou_Point p2_T = null;
            v = this.vertex.get(pTri.vv1);
            p2_T = findPoint(v.x, v.y);
            if (p2_T == null) {
                p2_T = new Cmou_Point();
                p2_T.X = v.x;
                p2_T.Y = v.y;
                p2_T.V = v.z;
                p2_T.ID = this.points.size();
                points.add(p2_T);
            }

            Cmou_Point p3_T = null;
            v = this.vertex.get(pTri.vv2);
            p3_T = this.findPoint(v.x, v.y);
            if (p3_T == null) {
                p3_T = new Cmou_Point();
                p3_T.X = v.x;
                p3_T.Y = v.y;
                p3_T.V = v.z;
                p3_T.ID = this.points.size();
                points.add(p3_T);
            }
            e_T = null;
            // Edges are matched in either direction, so the edge from p1 to p2 in one triangle is
            // reused as p2 to p1 by its neighbour.
            e_T = findEdge(p_T.ID, p2_T.ID);
            if (e_T == null) {
                e_T = new Cmou_Edge();
                e_T.ID_StartPoint = p_T.ID;
                e_T.ID_EndPoint = p2_T.ID;
                e_T.ID = edges.size();
                edges.add(e_T);
            }
            // Edge IDs are appended once per triangle, so a point's list_ID_Edge can hold the same
            // edge more than once.
            p_T.list_ID_Edge.add(e_T.ID);
            p2_T.list_ID_Edge.add(e_T.ID);
            Cmou_Edge e2_T = null;
            e2_T = findEdge(p2_T.ID, p3_T.ID);
            if (e2_T == null) {
                e2_T = new Cmou_Edge();
                e2_T.ID_StartPoint = p2_T.ID;
                e2_T.ID_EndPoint = p3_T.ID;
                e2_T.ID = edges.size();
                edges.add(e2_T);
            }
            p3_T.list_ID_Edge.add(e2_T.ID);
            p2_T.list_ID_Edge.add(e2_T.ID);
            Cmou_Edge e3_T = null;
            e3_T = this.findEdge(p3_T.ID, p_T.ID);
            if (e3_T == null) {
                e3_T = new Cmou_Edge();
                e3_T.ID_StartPoint = p3_T.ID;
                e3_T.ID_EndPoint = p_T.ID;
                e3_T.ID = edges.size();
                edges.add(e3_T);
            }
            p3_T.list_ID_Edge.add(e3_T.ID);
            p_T.list_ID_Edge.add(e3_T.ID);
            tri_T = new Cmou_Triangle();
            tri_T.ID = this.contourTriangles.size();
            tri_T.iEdgeIndex[0] = e_T.ID;
            tri_T.iEdgeIndex[1] = e2_T.ID;
            tri_T.iEdgeIndex[2] = e3_T.ID;
            tri_T.iPointIndex[0] = p_T.ID;
            tri_T.iPointIndex[1] = p2_T.ID;
            tri_T.iPointIndex[2] = p3_T.ID;
            this.contourTriangles.add(tri_T);
            p_T.list_ID_Tri.add(tri_T.ID);
            p2_T.list_ID_Tri.add(tri_T.ID);
            p3_T.list_ID_Tri.add(tri_T.ID);

            e_T.list_ID_Tri.add(tri_T.ID);
            e2_T.list_ID_Tri.add(tri_T.ID);
            e3_T.list_ID_Tri.add(tri_T.ID);
            // This count ends at 1 for hull edges and 2 for shared ones; the hull test below and
            // findAdjacentTriangle both depend on it.
            e_T.iNum_TriRef++;
            e2_T.iNum_TriRef++;
            e3_T.iNum_TriRef++;
        }
        // edges used by only one triangle lie on the hull
        for (int k = 0; k < this.edges.size(); k++) {
            if (edges.get(k).iNum_TriRef < 2) {
                boundaryEdgeIds.add(edges.get(k).ID);
            }
        }
    }

    /**
     * Linear scan over all points, which makes the mesh build quadratic in the point count.
     */
    private Cmou_Point findPoint(double x, double y) {
        Cmou_Point p = null;
        for (int i = 0; i < points.size(); i++) {
            p = points.get(i);
            if (Math.abs(x - p.X) < 1e-07 && Math.abs(y - p.Y) < 1e-07) {
                return p;
            }
        }
        return null;
    }

    /**
     * Linear scan; returns the first edge joining the two point IDs in either order, or null.
     */
    private Cmou_Edge findEdge(int iStart, int iEnd) {
        Cmou_Edge edge = null;
        for (int i = 0; i < edges.size(); i++) {
            edge = edges.get(i);
            if ((iEnd == edge.ID_EndPoint && iStart == edge.ID_StartPoint)
                    || (iEnd == edge.ID_StartPoint && iStart == edge.ID_EndPoint)) {
                return edge;
            }
        }
        return null;
    }

    /**
     * Builds the levels, then traces every level in turn; each level has its own set of candidate
     * triangles that the walks consume.
     */
    public void CTrace_ContourLineTrace(double contourInterval) {
        // With d_Min 0, d_Max 100 and interval 10 this gives 10 intervals and levels 0, 10, ...
        // 100; with interval 50 the quotient 2 is below the floor of 5, so the levels are 0, 20,
        // ... 100.
        levelCount = (int) Math.max(this.levelCount, (this.d_Max - this.d_Min) / contourInterval);
        this.levels = new double[levelCount + 1];
        for (int i = 0; i <= levelCount; i++) {
            levels[i] = this.d_Min + (this.d_Max - this.d_Min) / (this.levelCount) * i;
        }

        this.list_ContourLine.clear();
        for (int levelIndex = 0; levelIndex < levels.length; levelIndex++) {
            double currentLevel = levels[levelIndex];
            // The active set is rebuilt per level and shrinks as findAdjacentTriangle takes
            // triangles from it, so each triangle joins at most one line per level.
            this.activeTriangleIds.clear();
            for (int i = 0; i < this.contourTriangles.size(); i++) {
                double a = this.points.get(this.contourTriangles.get(i).iPointIndex[0]).V;
                double b = this.points.get(this.contourTriangles.get(i).iPointIndex[1]).V;
                double c = this.points.get(this.contourTriangles.get(i).iPointIndex[2]).V;

                // A triangle is a candidate when any of its sides has end values on opposite sides
                // of the level or touching it, which the product <= 0 detects.
                if ((a - levels[levelIndex]) * (b - levels[levelIndex]) <= 0) {
                    this.activeTriangleIds.add(this.contourTriangles.get(i).ID);
                } else if ((b - levels[levelIndex]) * (c - levels[levelIndex]) <= 0) {
                    this.activeTriangleIds.add(this.contourTriangles.get(i).ID);
                } else if ((c - levels[levelIndex]) * (a - levels[levelIndex]) <= 0) {
                    this.activeTriangleIds.add(this.contourTriangles.get(i).ID);
                }
            }
            // A level that touches fewer than two triangles produces no line at all.
            if (activeTriangleIds.size() >= 2) {
                int currentEdgeId = -1;
                Cmou_ContourLine c_Line;
                // open lines start on the hull
                for (int j = 0; j < this.boundaryEdgeIds.size(); j++) {
                    currentEdgeId = this.boundaryEdgeIds.get(j);
                    // A fresh line is made for every hull edge, but only one that crosses the
                    // level is walked and possibly stored.
                    c_Line = new Cmou_ContourLine(currentLevel);
                    if (crossesLevel(currentLevel, currentEdgeId)) {
                        Cmou_Point c_Point = null;
                        c_Point = this.interpolatePoint(currentLevel,
                                this.edges.get(currentEdgeId).ID_StartPoint,
                                this.edges.get(currentEdgeId).ID_EndPoint);
                        c_Point.list_ID_Edge.add(currentEdgeId);
                        c_Line.list_Point.add(c_Point);
                        Cmou_Triangle currentTriangle;
                        // Each step moves across currentEdgeId into the next triangle, then out
                        // through another crossing edge of that triangle, adding the interpolated
                        // point on it.
                        while (activeTriangleIds.size() > 0) {
                            List<Integer> nextTriangleIds = new ArrayList<>();
                            nextTriangleIds.add(-1);
                            // On the first step currentEdgeId is a hull edge, so
                            // findAdjacentTriangle returns its single triangle even if that
                            // triangle is no longer active.
                            if (findAdjacentTriangle(currentEdgeId, nextTriangleIds)) {
                                currentTriangle = this.contourTriangles.get(nextTriangleIds.get(0));
                                List<Integer> nextEdgeIds = new ArrayList<>();
                                nextEdgeIds.add(-1);
                                if (findNextEdge(currentLevel, nextTriangleIds.get(0), currentEdgeId, nextEdgeIds)) {
                                    c_Point = null;
                                    currentEdgeId = nextEdgeIds.get(0);
                                    if (crossesLevel(currentLevel, nextEdgeIds.get(0))) {
                                        c_Point = interpolatePoint(currentLevel,
                                                edges.get(nextEdgeIds.get(0)).ID_StartPoint,
                                                edges.get(nextEdgeIds.get(0)).ID_EndPoint);
                                        c_Point.list_ID_Edge.add(nextEdgeIds.get(0));
                                        c_Line.list_Point.add(c_Point);
                                    }
                                } else {
                                    break;
                                }
                                // Reaching a second hull edge ends an open line; lines of two
                                // points or fewer are dropped.
                                if (edges.get(nextEdgeIds.get(0)).iNum_TriRef < 2) {
                                    c_Line.conType = ContourLineType.Opened;
                                    if (c_Line.list_Point.size() > 2) {
                                        this.list_ContourLine.add(c_Line);
                                    }
                                    c_Line = new Cmou_ContourLine(currentLevel);
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        // Once every candidate triangle is used, no further hull edge at this
                        // level needs walking.
                        if (activeTriangleIds.size() <= 0) {
                            break;
                        }
                    }
                }
                // remaining triangles form closed lines
                if (activeTriangleIds.size() > 2) {
                    Cmou_Triangle currentTriangle = null;
                    currentEdgeId = -1;
                    Cmou_Point c_Point;
                    // Each pass seeds a line from the first remaining candidate triangle, taking
                    // it out of the set, and starts at its first edge that crosses the level.
                    while (activeTriangleIds.size() > 0) {
                        currentTriangle = this.contourTriangles.get(activeTriangleIds.get(0));
                        activeTriangleIds.remove(0);
                        c_Line = new Cmou_ContourLine(currentLevel);
                        for (int i = 0; i < currentTriangle.iEdgeIndex.length; i++) {
                            if (crossesLevel(currentLevel, currentTriangle.iEdgeIndex[i])) {
                                currentEdgeId = currentTriangle.iEdgeIndex[i];
                                c_Point = interpolatePoint(currentLevel, edges.get(currentEdgeId).ID_StartPoint,
                                        edges.get(currentEdgeId).ID_EndPoint);
                                c_Point.list_ID_Edge.add(currentEdgeId);
                                c_Line.list_Point.add(c_Point);
                                break;
                            }
                        }
                        // The walk stops when no candidates remain or when the current edge leads
                        // to no active neighbour; either way the line is stored as closed if it
                        // has more than two points.
                        while (activeTriangleIds.size() > 0 && currentEdgeId >= 0) {
                            List<Integer> nextTriangleIds = new ArrayList<>();
                            nextTriangleIds.add(-1);
                            if (findAdjacentTriangle(currentEdgeId, nextTriangleIds)) {
                                currentTriangle = this.contourTriangles.get(nextTriangleIds.get(0));
                                List<Integer> nextEdgeIds = new ArrayList<>();
                                nextEdgeIds.add(-1);
                                if (findNextEdge(currentLevel, nextTriangleIds.get(0), currentEdgeId, nextEdgeIds)) {
                                    c_Point = null;
                                    currentEdgeId = nextEdgeIds.get(0);
                                    if (this.crossesLevel(currentLevel, nextEdgeIds.get(0))) {
                                        c_Point = interpolatePoint(currentLevel, edges.get(nextEdgeIds.get(0)).ID_StartPoint,
                                                edges.get(nextEdgeIds.get(0)).ID_EndPoint);
                                        c_Point.list_ID_Edge.add(nextEdgeIds.get(0));
                                        c_Line.list_Point.add(c_Point);
                                    }
                                }
                                if (activeTriangleIds.size() == 0) {
                                    c_Line.conType = ContourLineType.Closed;
                                    if (c_Line.list_Point.size() > 2) {
                                        this.list_ContourLine.add(c_Line);
                                    }
                                    c_Line = new Cmou_ContourLine(currentLevel);
                                    break;
                                }
                            } else {
                                c_Line.conType = ContourLineType.Closed;
                                if (c_Line.list_Point.size() > 2) {
                                    this.list_ContourLine.add(c_Line);
                                }
                                c_Line = new Cmou_ContourLine(currentLevel);
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns whether the edge's end values lie on opposite sides of the level or one of them
     * equals it.
     */
    private boolean crossesLevel(double C_Level, int C_eID) {
        Cmou_Edge edge = this.edges.get(C_eID);
        Cmou_Point p1 = this.points.get(edge.ID_StartPoint);
        Cmou_Point p2 = this.points.get(edge.ID_EndPoint);
        double answer;
        answer = ((p1.V) - C_Level) * ((p2.V) - C_Level);
        // A zero product means an end value equals the level; every point within 1e-8 of it is
        // raised by 1e-4, and this change stays in points, so later tests at every level and
        // CTrace_Fill see the raised values.
        if (answer == 0) {
            // shift every value lying on the level so it no longer touches it
            for (int i = 0; i < this.points.size(); i++) {
                if (Math.abs(this.points.get(i).V - C_Level) < 0.00000001) {
                    this.points.get(i).V = this.points.get(i).V + 0.0001;
                }
            }
            return true;
        } else if (answer < 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The new point is not added to points and gets no ID; callers record the crossed edge in its
     * list_ID_Edge, which CTrace_Fill later reads.
     */
    private Cmou_Point interpolatePoint(double ca_CurrentLevel,
            int a_ID, int b_ID) {
        Cmou_Point c = new Cmou_Point();
        Cmou_Point a = this.points.get(a_ID);
        Cmou_Point b = this.points.get(b_ID);
        c.V = ca_CurrentLevel;

        double dV = a.V;
        // Linear interpolation along the edge. For a at X=0 with V=10, b at X=4 with V=30, and
        // level 20, the fraction is 0.5 and X=2. Equal end values place the point at a.
        double t = (b.V == dV) ? 0 : (ca_CurrentLevel - dV) / (b.V - dV);
        c.X = a.X + t
                * (b.X - a.X);
        c.Y = a.Y + t
                * (b.Y - a.Y);
        return c;
    }

    /**
     * Working set of candidate triangle IDs for the level being traced, shared by the trace loops
     * and findAdjacentTriangle.
     */
    private List<Integer> activeTriangleIds = new ArrayList<>();

    /**
     * Uses a one-element list as an output slot, so the caller must put one entry in it first; set
     * replaces index 0 with the chosen triangle ID.
     */
    private boolean findAdjacentTriangle(int currentEdgeId, List<Integer> triangleId) {
        triangleId.get(0);
        Cmou_Edge edge = this.edges.get(currentEdgeId);
        // A hull edge has one triangle, which is always returned and taken out of the active set
        // if it is still there.
        if (edge.iNum_TriRef < 2) {
            triangleId.set(0, edge.list_ID_Tri.get(0));
            int i = 0;
            for (i = 0; i < this.activeTriangleIds.size(); i++) {
                if (this.contourTriangles.get(triangleId.get(0)).ID == activeTriangleIds.get(i)) {
                    activeTriangleIds.remove(i);
                    break;
                }
            }
            return true;
        } else {
            // For a shared edge, returns the first of its triangles still active and removes it,
            // so the walk never enters a triangle twice; false when both are used.
            int tid = -1;
            for (Iterator<Integer> it = edge.list_ID_Tri.iterator(); it.hasNext();) {
                tid = it.next();
                for (Iterator<Integer> iterator = activeTriangleIds.iterator(); iterator.hasNext();) {
                    if (tid == iterator.next()) {
                        triangleId.set(0, tid);
                        int i = 0;
                        for (i = 0; i < this.activeTriangleIds.size(); i++) {
                            if (this.contourTriangles.get(triangleId.get(0)).ID == activeTriangleIds.get(i)) {
                                activeTriangleIds.remove(i);
                                break;
                            }
                        }
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Checks the triangle's edges in slot order, skipping the entry edge, and returns the first
     * whose end values straddle or touch the level; with values 10, 30, 50 entering on edge 10-30
     * at level 20, the 30-50 edge fails (product 300) and the 50-10 edge is chosen.
     */
    private boolean findNextEdge(double currentLevel, int triangleId, int startEdgeId, List<Integer> nextEdgeId) {
        nextEdgeId.get(0);
        Cmou_Triangle t = this.contourTriangles.get(triangleId);
        List<Cmou_Edge> es = null;
        es = new ArrayList<>();
        es.add(edges.get(t.iEdgeIndex[0]));
        es.add(this.edges.get(t.iEdgeIndex[1]));
        es.add(this.edges.get(t.iEdgeIndex[2]));
        for (Iterator<Cmou_Edge> iterator = es.iterator(); iterator.hasNext();) {
            Cmou_Edge e;
            e = iterator.next();
            if (e.ID != startEdgeId) {
                boolean brlt = (this.points.get(e.ID_StartPoint).V - currentLevel) * (points.get(e.ID_EndPoint).V - currentLevel) <= 0;
                if (brlt) {
                    nextEdgeId.set(0, e.ID);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For each mesh triangle, gathers the contour points on its edges and the triangle's own
     * corners, sorts them by value, and cuts them into groups that fall within one band, emitting
     * a polygon for each group.
     */
    public List<Cmou_ContourPolygon> CTrace_Fill() {
        List<Cmou_ContourPolygon> p_Polygons = new ArrayList<>();
        List<Cmou_Point> p_Points = new ArrayList<>();
        for (Iterator<Cmou_Triangle> iter = contourTriangles.iterator(); iter.hasNext();) {
            Cmou_Triangle tri = iter.next();
            // The list is reused, so it is emptied for each triangle; contour points are found
            // through the edge recorded first in their list_ID_Edge, from lines of all levels.
            p_Points.clear();
            for (int edge : tri.iEdgeIndex) {
                for (Iterator<Cmou_ContourLine> iterator = list_ContourLine.iterator(); iterator.hasNext();) {
                    Cmou_ContourLine cl = iterator.next();
                    for (Iterator<Cmou_Point> iterator2 = cl.list_Point.iterator(); iterator2.hasNext();) {
                        Cmou_Point p ;
                        p = iterator2.next();
                        if (p.list_ID_Edge.get(0) == edge) {
                            p_Points.add(p);
                        }
                        // Prints the triangle ID for any contour point whose first recorded edge
                        // is -1.
                        if (p.list_ID_Edge.get(0) == -1) {
                            System.out.println(tri.ID);
                        }
                    }
                }
            }
            List<Cmou_ContourLine> list_C_T = new ArrayList<>();
            double newV_Max = 999999999999999d;
            double newV_Min = -newV_Max;
            int levelIndex = -1;
            // A triangle crossed by at least one contour line is split into bands; otherwise the
            // else branch emits it whole.
            if (p_Points.size() > 0) {
                for (int pID : tri.iPointIndex) {
                    Cmou_Point a_Point;
                    a_Point = points.get(pID);
                    p_Points.add(a_Point);
                }
                // order by value, ascending
                for (int i = 0; i < p_Points.size(); i++) {
                    for (int j = i; j < p_Points.size(); j++) {
                        if (p_Points.get(i).V > p_Points.get(j).V) {
                            Cmou_Point temp = p_Points.get(j);
                            p_Points.set(j, p_Points.get(i));
                            p_Points.set(i, temp);
                        }
                    }
                }
                List<Integer> index_Remove = new ArrayList<>();
                // Each pass takes the lowest remaining point, finds its band [levels[k],
                // levels[k+1]], and gathers following points while their values stay in that band.
                while (p_Points.size() > 0) {
                    index_Remove.clear();
                    Cmou_ContourLine list_Ployed = new Cmou_ContourLine(0);
                    for (int i = 0; i < p_Points.size(); i++) {
                        if (i == 0) {
                            levelIndex = findLevelIndex(p_Points.get(i).V);
                            list_Ployed.list_Point.add(p_Points.get(i));
                            newV_Min = levels[levelIndex];
                            if (levelIndex < levels.length - 1) {
                                newV_Max = levels[levelIndex + 1];
                            } else {
                                // Above the last level the band's top is twice the last level, so
                                // with levels ending at 100 the top band reaches 200.
                                newV_Max = levels[levels.length - 1] * 2;
                            }
                            index_Remove.add(i);
                        } else {
                            if (p_Points.get(i).V <= newV_Max && p_Points.get(i).V >= newV_Min) {
                                list_Ployed.list_Point.add(p_Points.get(i));
                                // A point exactly on the band's top is added here but stays in the
                                // list, so it also opens the next band and both pieces share that
                                // boundary.
                                if (p_Points.get(i).V < newV_Max) {
                                    index_Remove.add(i);
                                }
                            } else {
                                break;
                            }

                        }
                    }
                    list_C_T.add(list_Ployed);
                    // The first recorded index is always 0, so this drops as many points from the
                    // front of the sorted list as were recorded.
                    for (int i = 0; i < index_Remove.size(); i++) {

                        p_Points.remove(index_Remove.get(0).intValue());
                    }
                    Cmou_ContourLine tempComLine = list_Ployed;
                    // A group of three points becomes one closed triangle whose first point is
                    // repeated at the end.
                    if (list_Ployed.list_Point.size() == 3) {
                        Cmou_ContourPolygon p_Poly_T = new Cmou_ContourPolygon(levels[levelIndex]);
                        for (int i = 0; i < tempComLine.list_Point.size(); i++) {
                            p_Poly_T.list_Point.add(tempComLine.list_Point.get(i));
                        }
                        p_Poly_T.list_Point.add(tempComLine.list_Point.get(0));
                        p_Polygons.add(p_Poly_T);
                        list_Ployed = new Cmou_ContourLine(0);
                    } else {
                        // Other groups are triangulated afresh from their X, Y and V, and each
                        // resulting triangle becomes a polygon; its new points carry only X and Y.
                        List<C_Vertex> new_Vertexes = new ArrayList<>();
                        for (int i = 0; i < tempComLine.list_Point.size(); i++) {
                            C_Vertex v_temp = new C_Vertex();
                            v_temp.x = tempComLine.list_Point.get(i).X;
                            v_temp.y = tempComLine.list_Point.get(i).Y;
                            v_temp.z = tempComLine.list_Point.get(i).V;
                            new_Vertexes.add(v_temp);
                        }
                        C_Trianglate trian_Sub = new C_Trianglate(new_Vertexes);
                        trian_Sub.Triangulate();
                        for (int iC_t = 1; iC_t <= trian_Sub.HowMany; iC_t++) {
                            Cmou_Point a = new Cmou_Point();
                            Cmou_Point b = new Cmou_Point();
                            Cmou_Point c = new Cmou_Point();
                            a.X = trian_Sub.vertex.get(trian_Sub.triangle.get(iC_t).vv0).x;
                            a.Y = trian_Sub.vertex.get(trian_Sub.triangle.get(iC_t).vv0).y;
                            b.X = trian_Sub.vertex.get(trian_Sub.triangle.get(iC_t).vv1).x;
                            b.Y = trian_Sub.vertex.get(trian_Sub.triangle.get(iC_t).vv1).y;
                            c.X = trian_Sub.vertex.get(trian_Sub.triangle.get(iC_t).vv2).x;
                            c.Y = trian_Sub.vertex.get(trian_Sub.triangle.get(iC_t).vv2).y;
                            Cmou_ContourPolygon listPlo = new Cmou_ContourPolygon(levels[levelIndex]);
                            listPlo.list_Point.add(a);
                            listPlo.list_Point.add(b);
                            listPlo.list_Point.add(c);
                            listPlo.list_Point.add(a);
                            p_Polygons.add(listPlo);
                        }

                        list_Ployed = new Cmou_ContourLine(0);
                    }
                }

                for (Iterator<Cmou_ContourLine> iterator = list_C_T.iterator(); iterator.hasNext();) {
                    Cmou_ContourLine ls = iterator.next();
                }
            } else {
                // An uncrossed triangle lies within one band, found from its first corner's value,
                // and becomes a closed ring of its three corners plus the first again.
                int a = tri.iPointIndex[0];
                double V = points.get(a).V;
                levelIndex = findLevelIndex(V);
                Cmou_ContourPolygon listPlo = new Cmou_ContourPolygon(levels[levelIndex]);
                int triPt_Start = -1;
                for (int pointID : tri.iPointIndex) {
                    if (triPt_Start < 0) {
                        triPt_Start = pointID;
                    }
                    listPlo.list_Point.add(points.get(pointID));
                }
                listPlo.list_Point.add(points.get(triPt_Start));
                p_Polygons.add(listPlo);
            }
        }
        return p_Polygons;
    }

    /**
     * Returns k such that levels[k] <= value < levels[k+1], treating a value within 1e-8 of a
     * level as equal to it. Returns -1 when the value is below levels[0] beyond that tolerance; a
     * value above the last level gives the last index. With levels 0,20,40, a value of 25 gives 1
     * and a value of 40 gives 2.
     */
    private int findLevelIndex(double value) {
        int index = -1;
        for (int i = 0; i < levels.length; i++) {
            double v = levels[i];
            if (Math.abs(value - v) < 0.00000001) {
                index = i;
                break;
            } else if (value < v) {
                index = i - 1;
                break;
            }
        }
        if (index < 0 && value > levels[levels.length - 1]) {
            index = levels.length - 1;
        }
        if (index < 0) {
            System.out.println("error:-1");
        }
        return index;
    }
}
