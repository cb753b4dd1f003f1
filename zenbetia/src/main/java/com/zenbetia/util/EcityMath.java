/*
 * Static 2D geometry helpers over Point and Envelope: coordinate rounding, distances,
 * perpendicular feet, on-segment tests, segment intersection and overlap, direction angles,
 * bounding boxes and polygon area. Several methods build on one another: the perpendicular foot
 * feeds point-to-line distance and the nearest-foot search along a polyline, pointIsOnLine backs
 * the segmentOnly filter and the polyline test, and the four-point getIntersection serves both the
 * polyline-pair version and the vertex-excluding variant. The public static tolerances are shared
 * by the intersection, parallel and angle checks, and they are not final, so changing one changes
 * the results of every method that reads it. For longitude/latitude input, area is the planar
 * shoelace area scaled by metres per degree measured across the bounding box.
 */
package com.zenbetia.util;

import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Point;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class EcityMath {
	/**
	 * Absolute tolerance read by the parallel test of getIntersectionOnAline, the shared-vertex
	 * test, the straddle test of _nIsIntersect and the vertical and slope checks of
	 * _nDotOfIntersec.
	 */
	public static  double  zero = 0.00000001;
	/**
	 * _nCalSectorsAnglePI treats a product of the two direction lengths below this value as a
	 * degenerate direction.
	 */
	public static double   MIN_FLOAT_DIST = 0.0000001;
	/**
	 * Value _nCalSectorsAnglePI returns for a degenerate direction; it lies outside -180..180, so
	 * callers can tell it apart from a real angle.
	 */
	public static double   ERR_TRN_ANGLE  =  2000;	


	/**

	* 将Point的精度设置为n位

	* @param geom

	* @param n 

	* @return

	*/

	public static Point setScalePoint(Point geom, int n) {
		double dbx = geom.getX();
		double dby = geom.getY();

		// The Point passed in is modified in place and then returned. new BigDecimal(double) keeps
		// the exact binary value, so 2.675 (stored as 2.67499...) rounds to 2.67 with n = 2, not
		// 2.68.
		BigDecimal b1 = new BigDecimal(dbx);

		dbx = b1.setScale(n, BigDecimal.ROUND_HALF_UP).doubleValue();

		BigDecimal b2 = new BigDecimal(dby);

		dby = b2.setScale(n, BigDecimal.ROUND_HALF_UP).doubleValue();

		geom.setX(dbx);
		geom.setY(dby);
		return geom;
	}

	/**

	* 将double的精度设置为n位

	* @param dTmp

	* @param n 

	* @return

	*/

	public static double setScaleDouble(double dTmp, int n) {
		// Uses the same exact-binary rounding as setScalePoint; a negative n rounds to tens,
		// hundreds and so on, e.g. 125 with n = -1 gives 130.
		BigDecimal b1 = new BigDecimal(dTmp);
		return b1.setScale(n, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**

	* 点到点的距离

	* @param p1

	* @param p2 

	* @return

	*/

	public static double getDistancePoint2Point(Point p1, Point p2) {

		double x1 = p1.getX();
		double y1 = p1.getY();
		double x2 = p2.getX();
		double y2 = p2.getY();

		double a = x1 - x2, b = y1 - y2, dist = Math.sqrt(a * a + b * b);
		return dist;
	}
	/**

	* 点到直线的距离

	* @param p1 线段外的点

	* @param p2 线段的第一个点

	*  @param p3 线段的第二个点

	* @return

	*/

	public static double getDistancePoint2Line(Point p1, Point p2, Point p3){		
		// The foot is taken without segmentOnly, so this is the distance to the infinite line
		// through p2 and p3, not to the segment. If p2 equals p3 the projection divides by zero
		// and the result is NaN.
		Point interPoint=getFootPoint2Line(p1,p2,p3,false);
		return getDistancePoint2Point(p1,interPoint);
	}

	/**
	 * The result is the foot nearest to p1 over all segments that yield one. It is null for fewer
	 * than two points, or when no segment qualifies with segmentOnly set.
	 */
	public static Point getNearFootPoint2Polyline(Point p1, List<Point> lst, boolean segmentOnly){
		Point interPoint = null;
		// Starting bound: a foot farther than this from p1 is never chosen.
		double minDistance = 99999999.0;
		for(int i = 0; i < lst.size() - 1; i++){
			Point tempPointTemp = getFootPoint2Line(p1, lst.get(i), lst.get(i + 1), segmentOnly);
			// The strict < keeps the earlier segment's foot on a tie, e.g. when two adjoining
			// segments give the same foot at their shared vertex.
			if( (tempPointTemp != null) && ( getDistancePoint2Point(p1, tempPointTemp) < minDistance))
			{
				minDistance = getDistancePoint2Point(p1, tempPointTemp);
				interPoint = tempPointTemp;
			}
		}
		return interPoint;
	}
	/**

	* 点到直线的垂足

	* @param p1 线段外的点

	* @param p2 线段的第一个点

	*  @param p3 线段的第二个点

	*  @param segmentOnly 垂直点必须在线段范围内

	* @return

	*/

	public static Point getFootPoint2Line(Point p1, Point p2, Point p3,boolean segmentOnly)
	{		
		Point p = new Point();

		double x0 = p1.getX();
		double y0 = p1.getY();

		double x1 = p2.getX();
		double y1 = p2.getY();

		double x2 = p3.getX();
		double y2 = p3.getY();

		// r is the projection parameter of p1 along p2→p3: 0 at p2 and 1 at p3. Example: p1=(1,1),
		// p2=(0,0), p3=(2,0) gives r = (1*2 + 1*0)/4 = 0.5 and the foot (1,0).
		double r = ((x0 - x1) * (x2 - x1) + (y0 - y1) * (y2 - y1))
		/ ((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		double x = x1 + r * (x2 - x1);
		double y = y1 + r * (y2 - y1);

		p.setX(x);
		p.setY(y);
		
		// With segmentOnly, the foot is kept only if it passes the 0.0005 test in pointIsOnLine,
		// so a foot just past an end of the segment can still be returned.
		if(segmentOnly){
			// 判断点是不是在线段上
			if(pointIsOnLine(p,p2,p3))
			{
				return p;
			}
			return null;
		}
		
		return p;
	}

	/**

	* @param p1 点

	* @param polyline 直线

	* @return

	*/
	public static boolean pointIsOnPolyline(Point p1, List<Point> polyline){
		// Returns true at the first segment that passes. With fewer than two points there is no
		// segment, so the result is false.
		for(int i = 0; i < polyline.size() - 1; i++){
			if(pointIsOnLine(p1,polyline.get(i),polyline.get(i+1))){
				return true;
			}
		}
		return false;
	}
	
	/**

	* @param p1 点

	* @param p2 线段起点

	* @param p3 线段终点

	* @return

	*/

	public static boolean pointIsOnLine(Point p1, Point p2, Point p3)
	{
		double x = p1.getX();
		double y = p1.getY();

		double x1 = p2.getX();
		double y1 = p2.getY();

		double x2 = p3.getX();
		double y2 = p3.getY();

		// By the triangle inequality, d(p,p2)+d(p,p3) equals d(p2,p3) only on the segment, so the
		// test compares the excess with a fixed 0.0005. The excess grows with the square of the
		// offset divided by the segment length, so the perpendicular offset that passes widens on
		// long segments: a point 0.5 off the middle of a segment of length 1000 gives an excess of
		// about 0.5²/500 = 0.0005.
		if ((Math.sqrt((x1 - x) * (x1 - x) + (y1 - y) * (y1 - y))
				+ Math.sqrt((x2 - x) * (x2 - x) + (y2 - y) * (y2 - y))
				- Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) < 0.0005))
			return true;
		else
			return false;
	}
	
	/**

	* @param p1 点

	* @param p2 线段起点

	* @param p3 线段终点

	* @param tolerance 容差

	* @return

	*/

	public static boolean pointIsOnLineBuffer(Point p1, Point p2, Point p3, double tolerance)
	{
		double x = p1.getX();
		double y = p1.getY();

		double x1 = p2.getX();
		double y1 = p2.getY();

		double x2 = p3.getX();
		double y2 = p3.getY();

		// Uses the same excess-of-distances test as pointIsOnLine; the caller's tolerance bounds
		// that excess, not the perpendicular distance.
		if ((Math.sqrt((x1 - x) * (x1 - x) + (y1 - y) * (y1 - y))
				+ Math.sqrt((x2 - x) * (x2 - x) + (y2 - y) * (y2 - y))
				- Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) < tolerance))
			return true;
		else
			return false;
	}
	/**

	* 交点

	* @param line1 

	* @param line2

	* @return

	*/

	public static List<Point> getIntersection(List<Point> line1, List<Point> line2){
		// Compares every segment of line1 with every segment of line2. A list with fewer than two
		// points yields an empty list, and a crossing exactly at a shared vertex can be reported
		// by both adjoining segments.
		List<Point> intersectionPoints = new ArrayList<Point>();
		for ( int i = 0; i < line1.size() - 1; i++){
			Point startPoint = line1.get(i);
			Point endPoint = line1.get(i+1);

			for( int j = 0; j < line2.size() - 1; j++){
				Point startPoint2 = line2.get(j);
				Point endPoint2 = line2.get(j+1);
				Point pt = EcityMath.getIntersection(startPoint, endPoint, startPoint2, endPoint2);
				if(pt != null) intersectionPoints.add(pt);
			}
		}
		return intersectionPoints;
	}
	
	/**

	* 交点 点在直线上(x- x1) * (y2 - y1) -(y -y1) * (x2 - x1)=0
	* 可以叉乘，系数为0

	* @param p1 直线起点

	* @param p2 直线终点
	* @param p3 直线起点
	* @param p4 直线终点

	* @return Point

	*/
	public static Point getIntersectionOnAline(Point p1, Point p2 , Point p3, Point p4)
	{
		double x1 = p1.getX();
		double y1 = p1.getY();
		double x2 = p2.getX();
		double y2 = p2.getY();
		
		double x3 = p3.getX();
		double y3 = p3.getY();
		double x4 = p4.getX();
		double y4 = p4.getY();
		
		// This is the denominator of the ix0 formula and, negated, of the iy0 formula. Near zero
		// the lines are parallel or a segment has zero length, and the method returns null.
		if(Math.abs((y2 - y1)*(x3 - x4) - (x2 -x1)*(y3 - y4)) < zero)
			return null;
		
		double ix0 = ((x2-x1)*(x3-x4)*(y3-y1)-x3*(x2-x1)*(y3-y4)+x1*(y2-y1)*(x3-x4))/((y2-y1)*(x3-x4)-(x2-x1)*(y3-y4));
		double iy0 = ((y2-y1)*(y3-y4)*(x3-x1)-y3*(y2-y1)*(x3-x4)+y1*(x2-x1)*(y3-y4))/((x2-x1)*(y3-y4)-(y2-y1)*(x3-x4));
		
		// Accept the point when it lies inside the x and y ranges of both segments.
		if((ix0-x1)*(ix0-x2)<=0 && (ix0-x3)*(ix0-x4)<=0 && (iy0-y1)*(iy0-y2)<=0 && (iy0-y3)*(iy0-y4)<=0)
		{
			return new Point(ix0,iy0);
		}
		
		Point p = new Point(ix0,iy0);
		
		// Otherwise the point is still returned if it is on either segment. For example, p1=(0,0),
		// p2=(2,0), p3=(1,1), p4=(1,2) give (1,0): it is on p1p2 but only on the extension of
		// p3p4.
		if(pointIsOnLine(p,p1,p2) || pointIsOnLine(p,p3,p4))
			return p;
		
		return null;
	}
	
	/**
	 * Segments whose bounding boxes do not meet are rejected first. Then the method returns true if
	 * the endpoints coincide in either order. Otherwise it needs an endpoint lying on the other
	 * segment. The d > tolerance checks stop two segments that only share one endpoint from
	 * counting as overlapping.
	 */
	public static boolean IsOverLaps(Point p1, Point p2, Point p3, Point p4,double tolerance)
	{
		// Bounding-box rejection; boxes that only touch along an edge still pass on to the tests
		// below.
		if (Math.max(p1.getX(),p2.getX()) < Math.min(p3.getX(),p4.getX()))
		{
			return false;
		}
		if (Math.max(p1.getY(),p2.getY())  < Math.min(p3.getY(),p4.getY()))
		{
			return false;
		}
		if (Math.max(p3.getX(),p4.getX()) < Math.min(p1.getX(),p2.getX()))
		{
			return false;
		}
		if (Math.max(p3.getY(),p4.getY()) < Math.min(p1.getY(),p2.getY()))
		{
			return false;
		}
		// 有交点
		// 判断特殊情况：共点  重合
		double d13 = getDistancePoint2Point(p1,p3);
		double d24 = getDistancePoint2Point(p2,p4);
		double d14 = getDistancePoint2Point(p1,p4);
		double d23 = getDistancePoint2Point(p2,p3);
		if (d13 < tolerance && d24 < tolerance)
		{
			// 基本可以说是共线！
			return true;
		}
		else if (d14 < tolerance && d23 < tolerance)
		{
			return true;
		}
		// 不完全重合，或部分重合！
		if (pointIsOnLineBuffer(p1,p3,p4,tolerance))
		{
			if (pointIsOnLineBuffer(p2,p3,p4,tolerance))
			{
				return true;
			}
			if (pointIsOnLineBuffer(p3,p1,p2,tolerance))
			{
				if (d13 > tolerance)
				{
					return true;
				}

			}
			if (pointIsOnLineBuffer(p4,p1,p2,tolerance))
			{
				if (d14 > tolerance)
				{
					return true;
				}

			}
		}
		else if (pointIsOnLineBuffer(p2,p3,p4,tolerance))
		{
			// Mirror of the branch above with p2 as the endpoint near p3p4; here p3 or p4 must not
			// coincide with p2.
			if (pointIsOnLineBuffer(p1,p3,p4,tolerance))
			{
				return true;
			}
			if (pointIsOnLineBuffer(p3,p1,p2,tolerance))
			{
				if (d23 > tolerance)
				{
					return true;
				}

			}
			if (pointIsOnLineBuffer(p4,p1,p2,tolerance))
			{
				if (d24 > tolerance)
				{
					return true;
				}

			}

		}
		else
		{
			// Neither p1 nor p2 is on p3p4, so the segments overlap only when p3p4 lies wholly
			// within p1p2.
			return pointIsOnLineBuffer(p3,p1,p2,tolerance) && pointIsOnLineBuffer(p4,p1,p2,tolerance);
		}

		// Reached when one endpoint touches the other segment but neither segment runs on along
		// the other.
		return false;
	}
	/**

	* 交点
	* 跨过节点
	* @param p1 直线起点

	* @param p2 直线终点
	* @param p3 直线起点
	* @param p4 直线终点

	* @return Point

	*/

	public static Point getIntersectionOutofVertex(Point p1, Point p2, Point p3, Point p4)
	{
		double x1 = p1.getX();
		double y1 = p1.getY();
		double x2 = p2.getX();
		double y2 = p2.getY();
		double x3 = p3.getX();
		double y3 = p3.getY();
		double x4 = p4.getX();
		double y4 = p4.getY();
		
		// Manhattan distance below zero between an endpoint of one segment and an endpoint of the
		// other counts as a shared vertex and returns null. Only p1/p2 against p3/p4 pairs are
		// compared.
		if((Math.abs(y3 - y1) + Math.abs(x3 - x1)) < zero  || 
		   (Math.abs(y4 - y1) + Math.abs(x4 - x1)) < zero ||
		   (Math.abs(y3 - y2) + Math.abs(x3 - x2)) < zero ||
		   (Math.abs(y4 - y2) + Math.abs(x4 - x2)) < zero)
		{
			return null;
		}
		
		return getIntersection(p1,p2,p3,p4);
	}
	
	/**
	 * Z component of (p1-p0)×(p2-p0): positive when p2 is counter-clockwise of p1 as seen from p0,
	 * and zero when the three points are collinear.
	 */
	private static double crossProduct(Point p1,Point p2,Point p0) //求叉乘 
	{
		return ((p1.getX() - p0.getX()) * (p2.getY() - p0.getY()) - (p2.getX() - p0.getX()) * (p1.getY()- p0.getY()));
	}

	/**

	* 交点
	*
	* @param p1 第一条线段起点

	* @param p2 第一条线段终点

	* @param p3 第二条线段起点

	* @param p4 第二条线段终点

	* @return Point

	*/
	public static Point getIntersection(Point p1, Point p2, Point p3, Point p4)
	{
		double x1 = p1.getX();
		double y1 = p1.getY();
		double x2 = p2.getX();
		double y2 = p2.getY();
		double x3 = p3.getX();
		double y3 = p3.getY();
		double x4 = p4.getX();
		double y4 = p4.getY();

		// Cheap bounding-box rejection before the cross products.
		if (Math.max(p1.getX(),p2.getX())<Math.min(p3.getX(),p4.getX()))
		{
			return null;
		}
		if (Math.max(p1.getY(),p2.getY())<Math.min(p3.getY(),p4.getY()))
		{
			return null;
		}
		if (Math.max(p3.getX(),p4.getX())<Math.min(p1.getX(),p2.getX()))
		{
			return null;
		}
		if (Math.max(p3.getY(),p4.getY())<Math.min(p1.getY(),p2.getY()))
		{
			return null;
		}
		// Straddle tests: null when p3 and p4 are strictly on the same side of line p1p2, or when
		// p1 and p2 are strictly on the same side of line p3p4. A zero product, where an endpoint
		// lies on the other line, passes.
		if(crossProduct(p3,p2,p1)*crossProduct(p2,p4,p1) < 0)    
			return null;   
		if(crossProduct(p1,p4,p3)*crossProduct(p4,p2,p3) < 0)     
			return null;   
		
		// For collinear segments the denominator is zero and the division gives NaN or an
		// infinity. The range check below then fails, because comparisons with NaN are false and
		// an infinity makes the products positive, so the method returns null.
		double ix0 = ((x2-x1)*(x3-x4)*(y3-y1)-x3*(x2-x1)*(y3-y4)+x1*(y2-y1)*(x3-x4))/((y2-y1)*(x3-x4)-(x2-x1)*(y3-y4));
		double iy0 = ((y2-y1)*(y3-y4)*(x3-x1)-y3*(y2-y1)*(x3-x4)+y1*(x2-x1)*(y3-y4))/((x2-x1)*(y3-y4)-(y2-y1)*(x3-x4));
		
		// A touch at an endpoint is returned only if rounding leaves the computed point inside
		// both ranges.
		if((ix0-x1)*(ix0-x2)<=0 && (ix0-x3)*(ix0-x4)<=0 && (iy0-y1)*(iy0-y2)<=0 && (iy0-y3)*(iy0-y4)<=0)
		{
			return new Point(ix0,iy0);
		}
		
		return null;
	}
	
	/*
	return a，b两点与x的角度，X轴正角度小于90度
	**/
	public static float getAngleByPoints(Point a, Point b)
	{
		double ax = a.getX();
		double ay = a.getY();
		double bx = b.getX();
		double by = b.getY();
		
		// The absolute differences fold every direction into the first quadrant, so the result is
		// 0..90 degrees whatever the order of a and b; (0,0)→(1,1) and (1,1)→(0,0) both give 45.
		double dx = Math.abs(ax-bx);
		double dy = Math.abs(ay-by);
		// Coincident points return 0 instead of dividing zero by zero.
		if (dx < 1e-9 && dy < 1e-9)
		{
			return 0;
		}
		return (float)(Math.asin(dy/Math.sqrt(dx*dx+dy*dy))/Math.PI*180);
	}
	
	public static float getAngleOfTwoLine(Point a, Point b,Point e,Point f)
	{
		// Both angles are folded to 0..90, so lines at 30 and 150 degrees both fold to 30 and give
		// 0; the result ranges over 0..90.
		float a1 = getAngleByPoints(a,b);
		float a2 = getAngleByPoints(e,f);
		return Math.abs(a1 - a2);
	}
	
	/*判断两条线段是否相交
	  不包括共点
	*/
	public static boolean _nIsIntersect(Point start0, Point end0, Point start1, Point end1)
	{
		// 检查线段1与线段2所在直线的位置关系
		double x10 = start0.getX();
		double y10 = start0.getY();
		double x11 = end0.getX();
		double y11 = end0.getY();
		double x12 = start1.getX();
		double y12 = start1.getY();
		double x13 = end1.getX();
		double y13 = end1.getY();
		
		// c1 and c2 are cross products that place start1 and end1 relative to the line
		// start0-end0; opposite signs mean they lie on opposite sides of it.
		double c1 = (x11 - x10) * (y12 - y10) - (x12 - x10) * (y11 - y10);
		double c2 = (x11 - x10) * (y13 - y10) - (x13 - x10) * (y11 - y10);
		
		// A product of zero (touching, collinear, or an endpoint on the line) fails the test, so
		// only strict crossings return true. The tolerance is compared against a product of two
		// areas, so its effect depends on the coordinate scale.
		if(c1 * c2 > -zero)
			return false;
		
		// 检查线段2与线段1所在直线的关系
		c1 = (x13 - x12) * (y10 - y12) - (x10 - x12) * (y13 - y12);
		c2 = (x13 - x12) * (y11 - y12) - (x11 - x12) * (y13 - y12);
		
		if (c1 * c2 > -zero)
			return false;
		
		return true;
	}

	// 求两条线段的交点，按两条直线的斜率求解；不相交或平行时返回null
	public static Point _nDotOfIntersec(Point start0, Point end0, Point start1, Point end1)
	{
		// Only strictly crossing segments reach the slope formulas, so segments that merely share
		// an endpoint give null.
		if (_nIsIntersect(start0, end0, start1, end1) == false)
		{
			return null;
		}
		if(Math.abs(end0.getX()-start0.getX()) < zero && Math.abs(start1.getX()-end1.getX()) < zero)
		{	// 两条线段都垂直于X轴
			return null;
		}
		else if(Math.abs(end0.getX()-start0.getX()) < zero)
		{	// 第一条线段垂直于X轴
			// Evaluates the line of the second segment at the x of the vertical first segment.
			double t_k = (end1.getY()-start1.getY())/(end1.getX()-start1.getX());
			double x = start0.getX();
			double y = t_k * (start0.getX() - start1.getX()) + start1.getY();
			return new Point(x,y);
		}
		else if (Math.abs(start1.getX()-end1.getX()) < zero)
		{// 第二条线段垂直于X轴，但第一条不垂直于X轴
			double t_k = (end0.getY()-start0.getY())/(end0.getX()-start0.getX());
			double x = start1.getX();
			double y = t_k * (start1.getX() - start0.getX()) + start0.getY();
			return new Point(x,y);
		}else //AB,都是斜的
		{
			double k1 = (end0.getY() - start0.getY())/(end0.getX()-start0.getX());

			double k2 = (end1.getY() - start1.getY())/(end1.getX() - start1.getX());
	
			
			if(Math.abs(k1 - k2) < zero)
			{
				return null;
			}
			else
			{
				// Solves k1(x - x0) + y0 = k2(x - x1) + y1 for x. Example: y = x through (0,0) and
				// y = -x + 2 through (0,2) give x = (0 - 0 - 0 + 2)/(1 - (-1)) = 1 and y = 1.
				double x = (k1*start0.getX() - k2*start1.getX() - start0.getY() + start1.getY()) / (k1-k2);
				double y = k1*(x - start0.getX()) + start0.getY();
				
				return new Point(x,y);
			}
		}
	}
	
	// 判断两个矩形是否相交
	public static boolean IsRectHitRect(Envelope r1, Envelope r2){
		// Rectangles are disjoint only when one lies strictly beyond the other on an axis, so
		// rectangles that share only an edge or a corner count as hitting.
		if( r1.xmin > r2.xmax || r1.ymin > r2.ymax ||
			r1.xmax < r2.xmin || r1.ymax < r2.ymin)
			return false;
		
		return true;
	}

	// 计算X轴到起始点-终点方向的角度(返回角度) 逆时针0 - 180 和顺时针 -180 - -0
	public static double _nCalSectAnglePI(Point pntStart, Point pntEnd)
	{
		// X轴为起始轴
		return _nCalSectorsAnglePI(new Point(0, 0), new Point(1, 0), pntStart, pntEnd);
	}

	// 计算两个方向之间的角度(返回角度) 逆时针0 - 180 和顺时针 -180 - -0
	public static double _nCalSectorsAnglePI(Point pntBnd0Start, Point pntBnd0End,
		                          Point pntBnd1Start, Point pntBnd1End)
	{
		Point pntBnd0 = new Point(pntBnd0End.getX() - pntBnd0Start.getX(),
					        pntBnd0End.getY() - pntBnd0Start.getY());
		Point pntBnd1 = new Point(pntBnd1End.getX() - pntBnd1Start.getX(),
						pntBnd1End.getY() - pntBnd1Start.getY());

		int nPos = 0;		
		
		// The sign of the 2D cross product picks the turn from direction 0 to direction 1.
		// Collinear directions give a cosine of ±1, which snaps below to 0 or 180, so their sign
		// is never used.
		if((pntBnd0.getX() * pntBnd1.getY() - pntBnd0.getY() * pntBnd1.getX()) > 0)
		{
			nPos = 1; // 逆时针
		}
		else
		{
			nPos = -1; // 顺时针
		}

		// 计算夹角
		
		double sum = (pntBnd0.getX()*pntBnd1.getX() + pntBnd0.getY()*pntBnd1.getY());
		double dist = (Math.sqrt(pntBnd0.getX()*pntBnd0.getX()+pntBnd0.getY()*pntBnd0.getY()) * 
			           Math.sqrt(pntBnd1.getX()*pntBnd1.getX()+pntBnd1.getY()*pntBnd1.getY()));
		double dRad = 0;

		// A zero-length direction makes the product of lengths near zero, and the ERR_TRN_ANGLE
		// value is returned instead of an angle.
		if(dist < MIN_FLOAT_DIST)
		{
			dRad = ERR_TRN_ANGLE;
		}
		else
		{
			double dbTemp = sum/dist;
			// Cosines within 1e-5 of ±1 snap to 0 or 180, which also keeps acos away from values
			// pushed past ±1 by rounding. The result is always +180, never -180.
			if(dbTemp > 0.99999)
			{
				dRad = 0;
			}
			else if(dbTemp < -0.99999)
			{
				dRad = 180;
			}
			else
			{
				// Example: direction 0 = (1,0) and direction 1 = (0,1) give a cross product of 1
				// and a cosine of 0, so the result is +90; with direction 1 = (0,-1) it is -90.
				dRad = nPos * Math.acos(dbTemp)*180/Math.PI;
			}
		}

		return dRad;
	}

	// 求取面积
	public static double getArea(List<Point> list, boolean isLngLat){
		double area = 0;
		
		// Fewer than three points enclose no area.
		if(list.size() < 3)
			return 0;
		
		if(isLngLat){ // 根据经纬度求取空间面积
			
			// Longitude/latitude path: first the planar area in square degrees, then a scale from
			// the bottom and left edges of the bounding box.
			double flatArea = getArea(list, false);
			Envelope mbr = getRectPoint(list);
			
			if(flatArea == 0)
				return 0;
			
			Point a = new Point(mbr.xmin,mbr.ymin); // 左下角
			Point b = new Point(mbr.xmax,mbr.ymin); // 右下角
			double disX = getDistanceByLngLat(a,b);
			
			Point c= new Point(mbr.xmin,mbr.ymax); // 左上角
			double disY = getDistanceByLngLat(a,c);
			double disM = disX * disY;
			
			// Square metres ≈ flatArea × (disX·disY)/(Δlon·Δlat); a single scale, taken from the
			// bottom edge and the left edge, is applied to the whole shape.
			area = flatArea * (disM / ( (mbr.xmax - mbr.xmin) * (mbr.ymax - mbr.ymin)) );
			
			
		}else{
			// Shoelace formula. j trails i and starts at the last index, so the edge from the last
			// vertex back to the first is included, and a closing point that repeats the first
			// adds a zero term.
			int noptno = list.size() - 1;
			int i=0, j=noptno;

			while (i <= noptno){
				Point t1 = list.get(i);				
				Point t2 = list.get(j);
				
				area=area+(t1.getX()*t2.getY() - t2.getX()*t1.getY());
				
				j=i;
				i++;
			}
			
			// Taking abs makes the result independent of winding. Example: square
			// (0,0),(1,0),(1,1),(0,1) sums to 0 + 0 - 1 - 1 = -2, and abs(-2/2) gives 1.
			area = Math.abs(area / 2.0);			
		}		
		
		return area;
	}

	// 经纬度两点距离
	public static  double getDistanceByLngLat(Point p1, Point p2) 
	{
		// Haversine great-circle distance in metres on a sphere, with y as latitude and x as
		// longitude, both in degrees.
		double radLat1 = p1.getY() * Math.PI/ 180;
		double radLat2 = p2.getY() * Math.PI / 180;
		double a = radLat1 - radLat2;
		double EARTH_DIAMETER = 12756274.0; // 地球直径（米）
		// s = D·asin(√(sin²(Δφ/2) + cosφ1·cosφ2·sin²(Δλ/2))); the diameter D takes the place of
		// 2R.
		double s = EARTH_DIAMETER * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin((p1.getX() - p2.getX()) * Math.PI / 180 / 2), 2)));
		return s;
	}

	public static Envelope getRectPoint(List<Point> points){
		Envelope mbr = new Envelope();
		
		// An empty list leaves every bound at 0.
		double minx = 0;
		double maxx = 0;
		double miny = 0;
		double maxy = 0;
		
		for(int i = 0; i < points.size(); i++){
			double x = points.get(i).getX();
			double y = points.get(i).getY();
			// The first point seeds both the minimum and the maximum, so the 0 starting values
			// never clamp negative coordinates.
			if(i == 0){
				minx = x;
				miny = y;
				
				maxx = x;
				maxy = y;
				continue;
			}
			
			minx = minx > x ? x : minx;
			miny = miny > y ? y : miny;
			
			maxx = maxx > x ? maxx : x;
			maxy = maxy > y ? maxy : y;
		}
		
		mbr.xmax = maxx;
		mbr.xmin = minx;
		
		mbr.ymax = maxy;
		mbr.ymin = miny;
		
		return mbr;
	}
	
	/**
	 * Demo: prints the longitude/latitude area of a closed four-vertex ring and the length in
	 * metres of its first edge.
	 */
	public static void main(String[] args){
		List<Point> points = new ArrayList<Point>();
		points.add(new Point(129.232223,28.972794));
		points.add(new Point(129.234070,28.972976));
		points.add(new Point(129.234964,28.973201));
		points.add(new Point(129.235837,28.973513));
		points.add(new Point(129.232223,28.972794));
		double a = EcityMath.getArea(points, true);
		
		System.out.println(a);
		
		System.out.println(EcityMath.getDistanceByLngLat(new Point(129.232223,28.972794), new Point(129.234070,28.972976)));
	}

}
