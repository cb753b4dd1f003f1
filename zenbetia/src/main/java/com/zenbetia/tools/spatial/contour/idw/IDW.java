/*
 * Interpolates scattered x/y/z points onto a regular grid by inverse distance weighting.
 * idwAnalyse finds the data bounds and lays out nodes from the minimum corner at spacing wgSize.
 * For each node, QY.Area collects input points in a square window, and QY.Px orders them nearest
 * first. The node's Z is the 1/d² weighted mean of up to 100 of them, or the value of an input
 * point lying exactly on it. The setters must run before idwAnalyse, which reads both fields.
 */
package com.zenbetia.tools.spatial.contour.idw;

import com.zenbetia.geometry.Point;

import java.util.ArrayList;
import java.util.List;

/*
 * 反距离权重法插值算法
 */
public class IDW
{
    private List<Point> points = null;// 输入点集

    private double wgSize = 1;// 插值格网的大小

    private int areaPointNum = 2;// 插值范围内至少包含的点数目


    public double get_wgsize()
    {
        return wgSize;
    }

    public void set_wgsize( double wgSize )
    {
        this.wgSize = wgSize;
    }

    public int get_areaPointNum()
    {
        return areaPointNum;
    }

    public void set_areaPointNum( int areaPointNum )
    {
        this.areaPointNum = areaPointNum;
    }

    public IDW( List<Point> points )
    {
        this.points = points;
    }

    public List<Point> idwAnalyse()
    {

        // The bounds start at 0 but are overwritten by the first point, so they still span data
        // lying away from the origin.
        double maxX = 0;
        double minX = 0;
        double maxY = 0;
        double minY = 0;
        double maxZ = 0;
        double minZ = 0;
        int tempX = 0;
        int tempY = 0;
        double s_tempX;
        double s_tempY;

        int pointnum = points.size();
        for ( int i = 0; i < pointnum; i++ )
        {
            Point tempPoint = points.get( i );

            double x = tempPoint.getX();
            double y = tempPoint.getY();
            double z = tempPoint.getZ();

            if ( i == 0 )
            {
                maxX = x;
                minX = x;
                maxY = y;
                minY = y;
                maxZ = z;
                minZ = z;
            }
            else
            {
                maxX = Math.max( maxX, x );
                minX = Math.min( minX, x );
                maxY = Math.max( maxY, y );
                minY = Math.min( minY, y );
                maxZ = Math.max( maxZ, z );
                minZ = Math.min( minZ, z );
            }
        }

        // The bounding-box area also sets the search radius sqrt(areaPointNum/2 * Area /
        // pointnum): with 2 points per window, an area of 100 and 4 points, the radius is 5.
        double Area = ( maxX - minX ) * ( maxY - minY );
        // Columns include both edges: X from 0 to 10 with wgSize 3 gives floor(3.33)+1 = 4 columns
        // at 0, 3, 6 and 9, so the last one can fall short of maxX.
        double num = Math.floor( ( maxX - minX ) / wgSize ) + 1;
        int rowCount = Double.valueOf( Math.floor( ( maxY - minY ) / wgSize ) + 1 ).intValue();
        int sizex = Double.valueOf( num ).intValue();
        // 插值格网数目
        int gridCount = rowCount * sizex;
        int k = 0;
        List<Point> rasterPoint = new ArrayList<Point>();
        // 格网中点集
        List<Point> gridPoint = new ArrayList<Point>();

        // Nodes are stored row by row: index k is column k % sizex and row k / sizex, counted from
        // (minX, minY), with Z starting at 0.
        for ( k = 0; k < gridCount; k++ )
        {

            Point tempPoint = new Point();
            tempX = k % sizex;
            tempY = k / sizex;
            s_tempX = minX + tempX * wgSize;
            s_tempY = minY + tempY * wgSize;
            tempPoint.setX( s_tempX );
            tempPoint.setY( s_tempY );
            tempPoint.setZ( 0.0 );

            gridPoint.add( tempPoint );
        }
        /*
         * 将格网的初始值保存起来
         */
        for ( k = 0; k < gridCount; k++ )
        {
            // rasterPoint gets separate copies, so the Z values written below never change
            // gridPoint.
            Point point = gridPoint.get( k );
            double xGrid = point.getX();
            double yGrid = point.getY();
            double zGrid = point.getZ();
            Point temPoint = new Point();
            temPoint.setX( xGrid );
            temPoint.setY( yGrid );
            temPoint.setZ( zGrid );
            rasterPoint.add( temPoint );
        }
        // 计算搜索半径
        double radius = Math.sqrt( ( areaPointNum / 2.0 * Area / pointnum ) );

        /*
         * 计算格网点的真实值
         */

        for ( int q = 0; q < k; q++ )
        {
            // 距离权重倒数之和
            double Wi = 0;

            // Wi sums the weights and Wi_Rio the weighted Z values; their quotient is the node
            // value.
            double Wi_Rio = 0;

            // 至少指定的范围内有几个输入点
            int w = areaPointNum;
            // 搜索区域范围内的点
            List<Point> inputPoint0 = QY.Area( radius, w, points,
                                               rasterPoint,
                                               pointnum, q,
                                               wgSize );
            // 排序
            List<Point> inputPoint = QY.Px( inputPoint0,
                                            rasterPoint,
                                            q );

            int size = inputPoint.size();

            /*
             * 只取距离点最近的100个点进行计算
             */
            for ( int i = 0; i < 100 && i < size; i++ )
            {
                Point pointi = inputPoint.get( i );
                double xi = pointi.getX();
                double yi = pointi.getY();
                double zi = pointi.getZ();
                double xg = rasterPoint.get( q ).getX();
                double yg = rasterPoint.get( q ).getY();
                double disP = Math.sqrt( ( xg - xi ) * ( xg - xi )
                        + ( yg - yi ) * ( yg - yi ) );

                // 判断输入点与格网点是否重合,不重合计算格网z值
                if ( disP != 0 )
                {
                    // The weight is the inverse squared distance: a point 2 units away weighs
                    // 0.25, and a point 1 unit away weighs 1.
                    double weight = 1 / ( disP * disP );

                    Wi += weight;

                    Wi_Rio += ( zi * weight );
                }
                else
                {
                    // A coincident input point sets the value directly and stops the weighting.
                    // Setting Wi to 1 and Wi_Rio to zi keeps the fallback below at zi.
                    rasterPoint.get( q ).setZ( zi );
                    Wi = 1;
                    Wi_Rio = zi;
                    break;
                }

            }
            // 格网点未取到重合输入点的值时，取距离权重平均值
            if ( Math.abs( rasterPoint.get( q ).getZ() ) < 0.0000001 )
            {
                // With weights 1 and 0.25 on values 10 and 20, the node gets (10 + 5) / 1.25 = 12.
                rasterPoint.get( q ).setZ( Wi_Rio / Wi );
            }

        }

        // The result holds gridCount nodes in the row-major layout built above.
        return rasterPoint;

    }

}
