/*
 * Applies a polynomial-and-sine offset to longitude/latitude pairs and reverses it approximately.
 * transform works out an offset in metres from the point's distance to (105, 35). It converts that
 * offset to degrees with the ellipsoid curvature radii at the input latitude and adds it. Points
 * outside a fixed longitude or latitude box pass through unchanged. google2WGS has no closed-form
 * inverse, so it calls transform twice, each time subtracting the offset measured at its current
 * estimate from the source; main is a console demo of both directions.
 */
package com.zenbetia.tools.coordinateconvert;

import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Point;

import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class WGS2Google {

    public static void main(String[] args) {
        try {
            double []result = transform(120.343333,29.778222);
            System.out.println("google-x:"+result[0]+" google-y:"+result[1]);
            Point pt = new Point();
            pt.setX(result[0]);
            pt.setY(result[1]);
            pt.setX(110.293312);
            pt.setY(25.268120);
            // Inverts the fixed pair assigned just above, not the transform result printed
            // earlier.
            Point wgspt = google2WGS(pt);
            System.out.println("wgx-x:"+wgspt.getX()+" wgx-y:"+wgspt.getY());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对坐标加偏移，范围外的坐标原样返回
     * 分母 = (1 - 6.69342162296594323 * 10^-3 * sin(Lat/180*pi) * sin(Lat/180*pi)) ^ (3/2)
     * Delta(Lon, Lat) = (Lon - 105.0, Lat - 35.0)
     * ret = (
     * -100.0 + 2.0 * delta_lon + 3.0 * delta_lat + 0.2 * delta_lat * delta_lat + 0.1 * delta_lon * delta_lat + 0.2 * sqrt(abs(delta_lon))
     * + ((20.0 * sin(6.0 * delta_lon * pi) + 20.0 * sin(2.0 * delta_lon * pi)) * 2.0 / 3.0)
     * + ((20.0 * sin(delta_lat * pi) + 40.0 * sin(delta_lat / 3.0 * pi)) * 2.0 / 3.0)
     * + ((160.0 * sin(delta_lat / 12.0 * pi) + 320 * sin(delta_lat * pi / 30.0)) * 2.0 / 3.0)
     * ,
     * 300.0 + delta_lon + 2.0 * delta_lat + 0.1 * delta_lon * delta_lon + 0.1 * delta_lon * delta_lat + 0.1 * sqrt(abs(delta_lon))
     * + ((20.0 * sin(6.0 * delta_lon * pi) + 20.0 * sin(2.0 * delta_lon * pi)) * 2.0 / 3.0)
     * + ((20.0 * sin(delta_lon * pi) + 40.0 * sin(delta_lon / 3.0 * pi)) * 2.0 / 3.0)
     * + ((150.0 * sin(delta_lon / 12.0 * pi) + 300.0 * sin(delta_lon / 30.0 * pi)) * 2.0 / 3.0)
     * )
     *
     * @param lng 原始经度
     * @param lat 原始纬度
     */
    public static double[] transform(double lng, double lat) {
        // A new two-element array is returned on every path, with longitude at index 0 and
        // latitude at index 1.
        double []transform = new double[2];
        // Each axis is checked on its own; for example (140.0, 30.0) fails this longitude test and
        // comes back as [140.0, 30.0] with no offset.
        if (lng < 72.004 || lng > 137.8347) {
            transform[0] = lng;
            transform[1] = lat;
            return transform;
        }
        if (lat < 0.8293 || lat > 55.8271) {
            transform[0] = lng;
            transform[1] = lat;
            return transform;
        }
        double a = 6378245.0;//a为椭球长半轴
        double ee = 0.00669342162296594323;// ee为椭球第一偏心率平方
        // Offsets are measured from 105 east and 35 north, so an input of (120.343333, 29.778222)
        // gives x = 15.343333 and y = -5.221778.
        double x = lng - 105.0;
        double y = lat - 35.0;
        // dLat's first sine pair uses x and the other two use y, while every sine term of dLon
        // uses x.
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x));
        dLat = dLat + (20.0 * sin(6.0 * x * Math.PI) + 20.0 * sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        dLat = dLat + (20.0 * sin(y * Math.PI) + 40.0 * sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        dLat = dLat + (160.0 * sin(y / 12.0 * Math.PI) + 320 * sin(y * Math.PI / 30.0)) * 2.0 / 3.0;


        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x));
        dLon = dLon + (20.0 * sin(6.0 * x * Math.PI) + 20.0 * sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        dLon = dLon + (20.0 * sin(x * Math.PI) + 40.0 * sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        dLon = dLon + (150.0 * sin(x / 12.0 * Math.PI) + 300.0 * sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;

        // The curvature factors use the original latitude, not the shifted one; magic is 1 -
        // ee*sin²(lat) and sqrtMagic is its root.
        double radLat = lat / 180.0 * Math.PI;
        double magic = sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = sqrt(magic);


        // Dividing by the meridian radius a(1-ee)/magic^1.5 and multiplying by 180/pi turns the
        // north offset from metres into degrees.
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);//近似公式
        // The east offset is scaled by the parallel radius a/sqrtMagic*cos(lat), so the same metre
        // shift gives a larger degree change further north.
        dLon = (dLon * 180.0) / (a / sqrtMagic * cos(radLat) * Math.PI);
        transform[0] = lng + dLon;
        transform[1] = lat + dLat;

        return transform;
    }

    /**
     * Google转换到GPS
     *
     * @param source   必传
     */
    public static Point google2WGS(Point source) throws Exception {
        // A null source is rejected with EcityException before any arithmetic.
        if (null == source) {
            throw new EcityException("\u95c7\ufffd\u7455\u4f77\u7d36\u934f\u30e5\u6f57\u93cd\u56e9\u5063");
        }
        // 一次校正
        double []offset = transform(source.getX(), source.getY());
        Point google = new Point();
        google.setX(offset[0]);
        google.setY(offset[1]);
        double tempLon = google.getX() - source.getX();
        double tempLat = google.getY() - source.getY();
        google.setX(source.getX() - tempLon);
        google.setY(source.getY() - tempLat);
        // 二次校正
        double []offset2 = transform(google.getX(), google.getY());
        Point transformed2 = new Point();
        tempLon = offset2[0] - google.getX();
        tempLat = offset2[1] - google.getY();
        transformed2.setX(source.getX() - tempLon);
        transformed2.setY(source.getY() - tempLat);
        return transformed2;
    }
}
