/*
 * Forward and inverse transverse-Mercator (Gauss) series on a given ellipsoid, with angles in
 * radians and the central meridian in degrees. gaussProj adds the meridian arc from
 * computeMeridianArc to series in the longitude difference. It writes northing to X and easting
 * plus 500000 to Y. gaussProjInvCal removes that 500000, finds the footpoint latitude by iteration
 * on the A1 to A4 coefficients, and writes latitude to X and longitude to Y. Both return 1 on
 * every path and put their results into the Point passed in.
 */
package com.zenbetia.tools.coordinateconvert.gausspro;

import com.zenbetia.geometry.Point;

/**
 * 高斯转换类
 */
public class GaussProjUtil
{

    /**
     * 由经纬度（大地坐标系）到高斯投影直角坐标系的转换
     *
     * @param ellipse
     *            转换椭球
     * @param meridian
     *            中央经线（度）
     * @param latitude
     *            纬度（弧度）
     * @param longitude
     *            经度（弧度）
     * @param gaussPoint
     *            高斯坐标(x,y)
     * @return 0 失败 1 成功
     */
    public static short gaussProj(Ellipse ellipse, double meridian, double latitude , double longitude, Point gaussPoint)
    {
        short result = 0;
        double x_coord = gaussPoint.getX();
        double y_coord = gaussPoint.getY();
        // 椭球参数
        double a = ellipse.a;
        double e2 = ellipse.e2;
        // 高斯投影经差=本身经度值-中央经线
        double D = (longitude - meridian*Math.PI/180);
        // 定义的一些常量
        double N, t, m;
        double et, et2, et4;
        double tt, t4;
        double d1, d2, d3, d4, d5, d6;
        // et is the second-eccentricity term eta = e' cos(B), and t is tan(B).
        et = Math.sqrt(e2 / (1 - e2)) * Math.cos(latitude);
        et2 = et * et;
        et4 = et2 * et2;
        t = Math.tan(latitude);
        tt = t * t;
        t4 = tt * tt;
        // d1 to d6 are powers of D*cos(B), the quantity every series term is built on.
        d1 = D * Math.cos(latitude);
        d2 = d1 * d1;
        d3 = d2 * d1;
        d4 = d3 * d1;
        d5 = d4 * d1;
        d6 = d5 * d1;
        // N is the prime-vertical radius a / sqrt(1 - e2 sin²B).
        N = a
                / Math.sqrt(1 - e2 * Math.sin(latitude) * Math.sin(latitude));
        m = computeMeridianArc(ellipse, latitude);
        x_coord = m + N * t * d2 / 2
                + N * t * (5 - tt + 9 * et2 + 4 * et4) * d4 / 24
                + N * t * (61 - 58 * tt + t4 + 270 * et2 - 330 * et2 * tt) * d6 / 720;
        // A constant 500000 is added to easting; gaussProjInvCal subtracts the same amount before
        // its own series.
        y_coord = N * d1 + N * (1 - tt + et2) * d3 / 6
                + N * (5 - 18 * tt + t4 + 14 * et2 - 58 * et2 * tt) * d5 / 120 + 500000.0;
        gaussPoint.setX(x_coord);
        gaussPoint.setY(y_coord);
        result = 1;
        return result;
    }

    /**
     * 计算子午线弧长
     */
    private static double computeMeridianArc(Ellipse ellipse, double latitude)
    {
        // Arc length from the equator to the latitude via an even-power series in ee. ee is
        // rebuilt from f here, while gaussProj takes e2 directly, so both fields must describe the
        // same ellipsoid.
        double a = ellipse.a;
        double f = ellipse.f;
        double[] coef = new double[5];
        for (int i = 0; i < 5; i++) {
            coef[i] = 0.0;
        }
        double ee = f * (2.0 - f);
        double arcFactor = a * (1.0 - ee);
        double term = 1.0;
        for (int i = 1; i <= 5; i++) {
            // term is the running product of (2i-1)(2i+1)/(4i²)*ee: 0.75ee for i=1, then
            // 0.703125ee² for i=2. Each term is added to coef[0] through coef[i-1].
            term *= (2 * i - 1.0) * (2 * i + 1.0) / (4 * i * i) * ee;
            for (int j = 0; j < i; j++) {
                coef[j] += term;
            }
        }
        // coef[0] gathers all five terms, and k1 adds each coef[i] weighted by a growing product
        // of 2i/(2i+1)*sin²B.
        double k0 = 1.0 + coef[0];
        double k1 = -coef[0];
        double sin2 = Math.sin(latitude) * Math.sin(latitude);
        double power = 1.0;
        for (int i = 1; i < 5; i++) {
            power *= 2 * i / (2 * i + 1.0) * sin2;
            k1 += -coef[i] * power;
        }
        // arcFactor a(1-ee) scales the result; at latitude 0 both parts vanish and the arc is 0.
        return arcFactor * (latitude * k0 + k1 * 0.5 * Math.sin(latitude * 2.0));
    }

    /**
     * 由高斯投影直角坐标系到经纬度（大地坐标系）的转换
     *
     * @param ellipse
     *            转换椭球
     * @param meridian
     *            中央经线（度）
     * @param xCoord
     *            x坐标
     * @param yCoord
     *            y坐标
     * @param gps
     *            大地坐标系(纬度,经度)，弧度
     * @return 0 失败 1成功
     */
    public static short gaussProjInvCal(Ellipse ellipse, double meridian,
                                        double xCoord, double yCoord, Point gps)
    {

        short result = 0;
        double x_coord = gps.getX();
        double y_coord = gps.getY();
        // Removes the false easting added by gaussProj before any series use.
        yCoord = yCoord - 500000.0;
        double xval;
        double yval;
        double v1;
        double v2;
        double v3;
        double v4;
        double a1;
        double a2;
        double alfa;
        double Bf;
        double bate;
        double bf;
        double dlt;
        double zta;
        double e2;
        double ee;
        double NN;
        double tn;
        double et;
        double sf;
        double cf;
        double tf;
        double m;
        e2 = ellipse.e2;
        v1 = ellipse.A1;
        v2 = ellipse.A2;
        v3 = ellipse.A3;
        v4 = ellipse.A4;
        // The starting guess of the footpoint latitude in degrees is x/A1; with the stored A1 of
        // 111133.0047, x = 3,320,000 m gives about 29.874.
        a1 = xCoord / v1;
        // 迭代计算底点纬度（度）
        do
        {
            bf = a1;
            a2 = bf * Math.PI / 180.0;
            // 计算子午流
            xval = v2 * Math.sin(2.0 * a2);
            yval = v3 * Math.sin(4.0 * a2);
            zta = v4 * Math.sin(6.0 * a2);
            // Each pass removes the A2 to A4 sine terms at the current guess and divides by A1
            // again. For the x above, the A2 term alone adds about 13,856 m, moving the guess to
            // about 29.999.
            m = xCoord - (xval + yval + zta);
            a1 = m / v1;
        } while (Math.abs(a1 - bf) > 1e-9);

        // 底点纬度（弧度）
        a2 = a1 * Math.PI / 180.0;
        sf = Math.sin(a2);
        cf = Math.cos(a2);
        tf = Math.tan(a2);
        tn = tf * tf;
        NN = ellipse.a / Math.sqrt(1.0 - e2 * sf * sf);
        // ee is eta² at the footpoint, and et is sqrt(1 + eta²), whose square multiplies the
        // latitude correction.
        ee = cf * cf * e2 / (1.0 - e2);
        et = Math.sqrt(ee + 1);

        // bate is easting over N at the footpoint, the variable of both series.
        bate = yCoord / NN;
        alfa = meridian * Math.PI / 180.0;

        // 纬度
        Bf = a2 - (bate * bate
                - (5 + 3 * tn + ee - 9 * ee * tn) * bate * bate * bate * bate / 12.0
                + (61 + 90 * tn + 45 * tn * tn) * bate * bate * bate * bate * bate * bate / 360.0)
                * et * et * tf / 2.0;
        // 经度
        dlt = alfa + (bate - (1 + 2 * tn + ee) * bate * bate * bate / 6.0
                + (5 + 28 * tn + 24 * tn * tn + 6 * ee + 8 * ee * tn)
                * bate * bate * bate * bate * bate / 120.0) / cf;

        // Latitude goes to X and longitude to Y, both in radians; the longitude already includes
        // the meridian alfa.
        x_coord = Bf;
        y_coord = dlt;
        // 赋值
        gps.setX(x_coord);
        gps.setY(y_coord);
        result = 1;
        return result;
    }



}
