/*
 * Converts angles among decimal degrees, radians and a packed degree-minute-second number laid out
 * as degrees*10000 + minutes*100 + seconds. dfmToRad and radToDFM go through decimal degrees, so
 * duToDFM and dfmToDu are the only places that split or join the parts.
 */
package com.zenbetia.tools.coordinateconvert.gausspro;

public class UnitConversionUtil
{
    public static final double PI = 3.141592653589793;



    /**
     * 度分秒 -> 弧度
     */
    public static double dfmToRad(double DMS)
    {
        double du = dfmToDu(DMS);
        return du *Math.PI / 180.0;
    }


    /**
     * 弧度->度分秒
     */
    public static double radToDFM(double Rad)
    {
        double du = Rad *180.0 / Math.PI;
        return duToDFM(du);
    }

    /**
     * 度->度分秒
     */
    public static double duToDFM(double du)
    {
        //度
        double temp = Math.abs(du);
        double degree = Math.floor(temp);
        double mt = (temp - degree) * 60.0;
        double minute = Math.floor(mt);
        double second = (mt - minute) * 60.0;
        // The sign is applied to the whole packed value, so -29.5 gives -293000; seconds keep
        // their fraction.
        return Math.signum(du) * (degree*10000.0 + minute*100.0 + second);
    }

    /**
     * 度分秒 -》度
     */
    public static double dfmToDu(double DMS)
    {
        double result;
        int flag = 1;
        if(DMS < 0) // 负数
        {
            flag = -1;
        }
        result = Math.abs(DMS);
        // For 293000, the floor of /10000 gives 29 degrees and the remainder 3000 /100 gives 30
        // minutes. The 0 seconds are divided by 3600 into degrees, giving 29.5.
        double degree = result / 10000.0;
        degree = Math.floor(degree);
        double minute = (result - degree * 10000.0) / 100.0;
        minute = Math.floor(minute);
        double second = (result - degree * 10000.0 - minute * 100.0) / 3600.0;
        return flag*( degree + minute / 60.0 + second);
    }
}
