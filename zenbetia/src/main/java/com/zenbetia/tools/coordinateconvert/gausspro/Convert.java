/*
 * Converts between degree coordinates and Gauss projection plane coordinates for a given central
 * meridian, using one lazily built ellipsoid shared by both directions. gps2Local turns degrees
 * into radians through the packed degree-minute-second form. It then calls GaussProjUtil.gaussProj
 * and swaps the axes so local X is easting and Y is northing. local2gps swaps them back, calls
 * gaussProjInvCal and converts radians back to degrees; main prints a round trip and the plane
 * offset between two nearby points.
 */
package com.zenbetia.tools.coordinateconvert.gausspro;

import com.zenbetia.geometry.Point;

/**
 * gauss转换
 */
public class Convert
{
    public static void main(String[] args) {
        Point src = new Point(121.74248410117642,29.974963126824670);
        System.out.println("src:"+src.getX()+","+src.getY());

        // main uses the stored default meridian of 121.95 degrees for every call.
        double middleline = MiddleLine_NbPort;
        Point local = gps2Local(src, middleline);
        System.out.println("local:"+local.getX()+","+local.getY());

        Point gps = local2gps(local, middleline);
        System.out.println("gps:"+gps.getX()+","+gps.getY());
        System.out.println("143005.23580214137_-3199684.570831937");
        System.out.println("143342.23395871196_-3199937.122670547");

        Point source2 = gps2Local(new Point(121.7413, 29.9796), middleline);
        System.out.println("local:"+source2.getX()+","+source2.getY());
        Point source3 = gps2Local(new Point(121.7407, 29.9792), middleline);
        System.out.println("local:"+source3.getX()+","+source3.getY());
        System.out.println((source3.getX()-source2.getX())+"_"+(source3.getY()-source2.getY()));
    }

    /**
     * 中央经线
     */
    public static double MiddleLine_NbPort = 121.95;

    /**
     * Shared by gps2Local and local2gps; it is null until initEllipse runs and is filled only once
     * after that.
     */
    private static Ellipse cachedEllipse = null;

    /**
     * Builds the ellipsoid only when none is cached, so every later call returns at once.
     */
    private static void initEllipse()
    {
        if (cachedEllipse == null)
        {
            //椭球参数
            Ellipse ellipse = new Ellipse();
            ellipse.a = 6378140.000;//椭球长轴
            ellipse.f = 0.0033528131778969143;//扁率
            ellipse.e2 = 0.0066943849995879;//偏心率的平方
            //转换系数
            ellipse.A1 = 111133.0047;
            ellipse.A2 = -16038.5282;
            ellipse.A3 = 16.8326;
            ellipse.A4 = -0.022;
            cachedEllipse = ellipse;

        }
    }

    /**
     * gps坐标-》local(高斯投影)坐标
     *
     * @param middleline : 中央经线
     */
    public static Point gps2Local(Point gps,double middleline)
    {
        Point localPoint = new Point();
        initEllipse();
        double projLon = gps.getX();
        double projLat = gps.getY();
        // Degrees go to the packed form and straight back inside dfmToRad, so the net effect is
        // degrees to radians; 29.5 becomes 293000 and then about 0.5149 radians.
        projLon = UnitConversionUtil.duToDFM(projLon);
        projLat = UnitConversionUtil.duToDFM(projLat);
        double radXCoord = UnitConversionUtil.dfmToRad(projLat);
        double radYCoord = UnitConversionUtil.dfmToRad(projLon);
        Point result = new Point();
        // gaussProj takes latitude before longitude, writes northing into X, and writes easting,
        // with 500000 added, into Y.
        GaussProjUtil.gaussProj(cachedEllipse,middleline,radXCoord,radYCoord,result);
        // Axes are swapped so the returned X is easting and Y is northing.
        localPoint.setX(result.getY() );
        localPoint.setY(result.getX());
        // Height is copied through untouched by the projection.
        localPoint.setZ(gps.getZ());
        return localPoint;
    }

    /**
     * local->gps
     */
    public static Point local2gps(Point local,double middleline)
    {
        initEllipse();
        Point gps = new Point();
        double discoordx = local.getX();
        double discoordy = local.getY();
        // Northing (local Y) is passed as xCoord and easting (local X) as yCoord, matching the
        // swap in gps2Local; gps then holds latitude in X and longitude in Y, in radians.
        GaussProjUtil.gaussProjInvCal(cachedEllipse,middleline,discoordy,discoordx,gps);
        double xCoord = gps.getX();
        double yCoord = gps.getY();
        yCoord = UnitConversionUtil.radToDFM(yCoord);
        xCoord = UnitConversionUtil.radToDFM(xCoord);

        yCoord = UnitConversionUtil.dfmToDu(yCoord);
        xCoord = UnitConversionUtil.dfmToDu(xCoord);
        // Swaps back so the result has longitude in X and latitude in Y, in degrees.
        return new Point(yCoord,xCoord);
    }
}
