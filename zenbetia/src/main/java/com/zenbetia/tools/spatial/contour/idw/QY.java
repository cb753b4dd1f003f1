/*
 * Selects and orders the input points used for one IDW grid node q. Area copies every input point
 * whose x and y offsets from the node both lie within radius. It widens that square window by half
 * a grid cell per pass until enough points are inside. Px orders those copies by distance to the
 * same node and returns copies of the nearest 100.
 */
package com.zenbetia.tools.spatial.contour.idw;

import com.zenbetia.geometry.Point;

import java.util.ArrayList;
import java.util.List;

/*
 * idw 根据参数选择满足条件的点并排序
 */

public class QY
{

    // 输入的方形范围的外接矩形包括的点
    public static List<Point> Area( double radius, double pointNum,
                                    List<Point> InputPoint,
                                    List<Point> rasterPoint, int BaseIndex,
                                    int q, double wgSize )
    {
        double dX = 0;
        double dY = 0;
        while ( true )
        {
            // The window is rebuilt on each pass, so points found at a smaller radius are not
            // added twice.
            List<Point> pointsInWindow = new ArrayList<Point>();

            // BaseIndex is how many input points are scanned; IDW passes the full count.
            for ( int k =0; k < BaseIndex; k++ )
            {
            	  Point point2 = InputPoint.get( k );

                  dX = Math.abs( rasterPoint.get( q ).getX()
                          - point2.getX() );
                  dY = Math
                          .abs( rasterPoint.get( q ).getY()
                                  - point2.getY() );

                // The window is a square: radius 5 accepts offset (4, 4), although its true
                // distance is about 5.66.
                if ( dX <= radius && dY <= radius )
                {
                    // Copies are added, so Px can rewrite their coordinates without touching the
                    // input list.
                    Point inputPoint = new Point();

                    inputPoint.setX( point2.getX() );
                    inputPoint.setY( point2.getY() );
                    inputPoint.setZ( point2.getZ() );


                    pointsInWindow.add( inputPoint );
                }
            }
            // Returns once at least pointNum points fall inside the window, or once the window
            // already holds every scanned point or cannot grow any further.
            if ( pointsInWindow.size() < pointNum && pointsInWindow.size() < BaseIndex && wgSize > 0 )
            {   // 半径加0.5个格网的大小
                // Radius 5 with grid size 2 grows to 6, then to 7.
                radius = radius + wgSize / 2;
            }
            else
            {
                return pointsInWindow;
            }
        }

    }

    // 对满足条件的点按距离排序
    public static List<Point> Px( List<Point> inputPoint,
                                  List<Point> rasterPoint, int q )
    {
        int size = inputPoint.size();
        double[] dx = new double[ size];
        double[] dy = new double[  size];
        double[] distance = new double[  size];

        // 计算指定范围的点到格网点的距离
        for ( int i = 0; i < size; i++ )
        {// rasterPoint.get( q ) 插值获得的点 inputPoint.get( i ) 原始点
            dx[i] = ( ( inputPoint.get( i ).getX() )
                    - rasterPoint.get( q ).getX() );
            dy[i] = ( ( inputPoint.get( i ).getY() ) - rasterPoint
                    .get( q ).getY() );
            distance[i] = Math.sqrt( ( dy[i] * dy[i] + dx[i] * dx[i] ) );
        }
        // 距离排序
        for ( int i = 0; i < size; i++ )
        {

            // Swapping whenever distance[i] <= distance[j] over every pair leaves the list in
            // ascending distance order, nearest first, at quadratic cost.
            for ( int j = 0; j < size; j++ )
            {
                if ( distance[i] <= distance[j] )
                {
                    // Points are swapped by exchanging X, Y and Z values, which rewrites the
                    // objects in the list that was passed in.
                    double temp = inputPoint.get( j ).getX();
                    inputPoint.get( j ).setX(
                                              inputPoint.get( i ).getX() );

                    inputPoint.get( i ).setX( temp );

                    temp = inputPoint.get( j ).getY();
                    inputPoint.get( j ).setY(
                                              inputPoint.get( i ).getY() );

                    inputPoint.get( i ).setY( temp );

                    temp = inputPoint.get( j ).getZ();
                    inputPoint.get( j ).setZ(
                                              inputPoint.get( i ).getZ() );
                    inputPoint.get( i ).setZ( temp );

                    // 距离随点一起交换
                    temp = distance[j];
                    // The distances must move with the points, or later comparisons would use the
                    // wrong point's distance.
                    distance[j] = distance[i];
                    distance[i] = temp;

                }
            }

        }
        // 只返回最近的100个点
        List<Point> newpoint = new ArrayList<>();

        // Returns fresh copies of at most the first 100 points, or fewer when the window held
        // fewer.
        for ( int i = 0; i < 100 && i < inputPoint.size(); i++ )
        {
            Point point2=new Point();
            point2.setX( inputPoint.get( i ).getX() );
            point2.setY( inputPoint.get( i ).getY() );
            point2.setZ( inputPoint.get( i ).getZ() );

            newpoint.add( point2);
        }

        return newpoint;
    }

}
