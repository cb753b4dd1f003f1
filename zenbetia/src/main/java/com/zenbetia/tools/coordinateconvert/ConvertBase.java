/*
 * Converts points between geodetic latitude and longitude and plane grid coordinates on three
 * built-in ellipsoids. It chains Gauss projection, seven-parameter shifts through earth-centred
 * XYZ, and four-, six- or two-parameter plane fits. The constructor reads a ConvertParams once and
 * keeps the transformation type, ellipsoid code, origin longitude, project code and axis-swap
 * flag, which every chain method then reads, so one instance serves one parameter set. CoorTrans
 * runs the forward chain for the chosen type and CoorTransConverse the matching reverse chain.
 * convert2XY and convert2BL wrap them for decimal-degree input. Static Web Mercator helpers and
 * angle-format conversions stand apart.
 */
package com.zenbetia.tools.coordinateconvert;

import com.zenbetia.geometry.Point;
import com.zenbetia.tools.coordinateconvert.define.BJ_ELLIPSE;
import com.zenbetia.tools.coordinateconvert.define.ConvertParams;
import com.zenbetia.tools.coordinateconvert.define.FOURPARAM;
import com.zenbetia.tools.coordinateconvert.define.FOURPARAM_REVERSE;
import com.zenbetia.tools.coordinateconvert.define.GPS_ELLIPSE;
import com.zenbetia.tools.coordinateconvert.define.SEVENPARAM;
import com.zenbetia.tools.coordinateconvert.define.SEVENPARAM_REVERSE;
import com.zenbetia.tools.coordinateconvert.define.SIXPARAM;
import com.zenbetia.tools.coordinateconvert.define.TWOPARAM;
import com.zenbetia.tools.coordinateconvert.define.XA_ELIPSE;
import com.zenbetia.tools.coordinateconvert.util.NNMatrix;

import java.math.BigDecimal;

public class ConvertBase {
    /**
     * Chain selector read by the constructor, CoorTrans and CoorTransConverse; any value other
     * than 1 to 6, 9 or 21 makes CoorTrans return (0, 0).
     */
    private short transType;
    /**
     * A value of 0 sends FourParamTrans and FourParamTransReverse to their matrix paths whatever
     * the parameters are; the TG variants never read it.
     */
    private short projectCode = 1;
    /**
     * Codes 1, 2 and 3 pick bjEllipse, xaEllipse and gpsEllipse in every ellipse switch below; any
     * other code leaves a and e2 at 0 in those methods.
     */
    private short ellipseType;
    /**
     * Origin longitude in degrees: GaosPrj subtracts it from the longitude and GaussProjInvCal
     * adds it back, each after multiplying by π/180.
     */
    private double middleLine;
    /**
     * Compared with 0 in most places, to decide whether X and Y are exchanged, and with 1 in
     * fourParamTransMatrix, to pick the rotation sign.
     */
    private int reverseFlag;
    private XA_ELIPSE xaEllipse = new XA_ELIPSE();
    private BJ_ELLIPSE bjEllipse = new BJ_ELLIPSE();
    private GPS_ELLIPSE gpsEllipse = new GPS_ELLIPSE();

    /**
     * The constructor fills only the parameter groups that the chosen transType needs; the others
     * stay as created here.
     */
    private SIXPARAM sixParam = new SIXPARAM();
    private FOURPARAM fourParam = new FOURPARAM();
    private SEVENPARAM sevenParam = new SEVENPARAM();
    private TWOPARAM twoParam = new TWOPARAM();
    private FOURPARAM_REVERSE fourParamReverse = new FOURPARAM_REVERSE();
    private SEVENPARAM_REVERSE sevenParamReverse = new SEVENPARAM_REVERSE();
    private ConvertParams convertParams = null;

    /**
     * Copies the scalar settings and then, per transType, the parameter groups that are needed.
     * Seven-parameter rotations arrive in arc seconds and are stored in radians, so 1″ becomes
     * about 4.848e-6 rad. Four- and six-parameter angles are copied unchanged.
     */
    public ConvertBase(ConvertParams convertparams) {
        this.transType = 0;
        this.ellipseType = 0;
        this.middleLine = 0;
        this.projectCode = 1;

        // A1..A4 are read only by GaussProjInvCal, which divides by A1. f feeds
        // MeriddianArcLength, and e2 feeds every other formula.
        bjEllipse.a = 6378245;
        bjEllipse.f = 0.003352329869259135;
        bjEllipse.e2 = 0.006693421623;
        bjEllipse.A1 = 111134.86110;
        bjEllipse.A2 = -16036.48030;
        bjEllipse.A3 = 16.828100;
        bjEllipse.A4 = -0.022000;

        xaEllipse.a = 6378140;
        xaEllipse.f = 0.0033528131778969143;
        xaEllipse.e2 = 0.0066943849995879;
        xaEllipse.A1 = 111133.00470;
        xaEllipse.A2 = -16038.52820;
        xaEllipse.A3 = 16.832600;
        xaEllipse.A4 = -0.022000;

        gpsEllipse.a = 6378137.0000000;
        gpsEllipse.f = 0.003352810552334091;
        gpsEllipse.e2 = 0.006694379989;
        gpsEllipse.A1 = 111132.95255;
        gpsEllipse.A2 = -16038.50861;
        gpsEllipse.A3 = 16.832600;
        gpsEllipse.A4 = -0.022000;


        this.convertParams = convertparams;

        // convertparams is dereferenced from here on, so a null argument throws
        // NullPointerException at this line.
        this.ellipseType = convertparams.m_ellipseType;
        this.middleLine = convertparams.m_middleLine;
        this.transType = convertparams.m_transType;
        this.projectCode = convertparams.m_projectCode;
        this.reverseFlag = convertparams.m_rev;
        // Each case copies at least the groups that CoorTrans reads for that type. For example,
        // type 5 copies only the two plane offsets.
        switch (transType) {
            case 1:
                fourParam.x_off = this.convertParams.four_param.x_off;
                fourParam.y_off = this.convertParams.four_param.y_off;
                fourParam.angle = this.convertParams.four_param.angle;
                fourParam.m = this.convertParams.four_param.m;
                break;
            case 2:
                sixParam.x0_local = this.convertParams.six_param.x0_local;
                sixParam.y0_local = this.convertParams.six_param.y0_local;
                sixParam.x0_gps = this.convertParams.six_param.x0_gps;
                sixParam.y0_gps = this.convertParams.six_param.y0_gps;
                sixParam.angle = this.convertParams.six_param.angle;
                sixParam.m = this.convertParams.six_param.m;
                break;
            case 3:
                // Type 3 takes its plane offsets from the seven-parameter group's x_off_aft and
                // y_off_aft, not from m_twoParam as types 5 and 6 do.
                twoParam.x_off = this.convertParams.seven_param.x_off_aft;
                twoParam.y_off = this.convertParams.seven_param.y_off_aft;

                sevenParam.x_off = this.convertParams.seven_param.x_off;
                sevenParam.y_off = this.convertParams.seven_param.y_off;
                sevenParam.z_off = this.convertParams.seven_param.z_off;
                // Arc seconds to radians, since 648000 is 180 × 3600.
                sevenParam.x_angle = this.convertParams.seven_param.x_angle * Math.PI / 648000;
                sevenParam.y_angle = this.convertParams.seven_param.y_angle * Math.PI / 648000;
                sevenParam.z_angle = this.convertParams.seven_param.z_angle * Math.PI / 648000;
                sevenParam.m = this.convertParams.seven_param.m;
                break;
            case 4:
                fourParam.x_off = this.convertParams.four_param.x_off;
                fourParam.y_off = this.convertParams.four_param.y_off;
                fourParam.angle = this.convertParams.four_param.angle;
                fourParam.m = this.convertParams.four_param.m;
                sevenParam.x_off = this.convertParams.seven_param.x_off;
                sevenParam.y_off = this.convertParams.seven_param.y_off;
                sevenParam.z_off = this.convertParams.seven_param.z_off;
                sevenParam.x_angle = this.convertParams.seven_param.x_angle * Math.PI / 648000;
                sevenParam.y_angle = this.convertParams.seven_param.y_angle * Math.PI / 648000;
                sevenParam.z_angle = this.convertParams.seven_param.z_angle * Math.PI / 648000;
                sevenParam.m = this.convertParams.seven_param.m;
                break;
            case 21:
                fourParam.x_off = this.convertParams.four_param.x_off;
                fourParam.y_off = this.convertParams.four_param.y_off;
                fourParam.angle = this.convertParams.four_param.angle;
                fourParam.m = this.convertParams.four_param.m;
                sevenParam.x_off = this.convertParams.seven_param.x_off;
                sevenParam.y_off = this.convertParams.seven_param.y_off;
                sevenParam.z_off = this.convertParams.seven_param.z_off;
                sevenParam.x_angle = this.convertParams.seven_param.x_angle *
                        Math.PI / 648000;
                sevenParam.y_angle = this.convertParams.seven_param.y_angle *
                        Math.PI / 648000;
                sevenParam.z_angle = this.convertParams.seven_param.z_angle *
                        Math.PI / 648000;
                sevenParam.m = this.convertParams.seven_param.m;
                // Type 21 also fills the separate reverse groups, which only CoorTransConverse
                // reads.
                fourParamReverse.x_off = this.convertParams.four_param_reverse.x_off;
                fourParamReverse.y_off = this.convertParams.four_param_reverse.y_off;
                fourParamReverse.angle = this.convertParams.four_param_reverse.angle;
                fourParamReverse.m = this.convertParams.four_param_reverse.m;
                sevenParamReverse.x_off = this.convertParams.seven_param_reverse.x_off;
                sevenParamReverse.y_off = this.convertParams.seven_param_reverse.y_off;
                sevenParamReverse.z_off = this.convertParams.seven_param_reverse.z_off;
                sevenParamReverse.x_angle =
                        this.convertParams.seven_param_reverse.x_angle * Math.PI / 648000;
                sevenParamReverse.y_angle =
                        this.convertParams.seven_param_reverse.y_angle * Math.PI / 648000;
                sevenParamReverse.z_angle =
                        this.convertParams.seven_param_reverse.z_angle * Math.PI / 648000;
                sevenParamReverse.m = this.convertParams.seven_param_reverse.m;
                break;
            case 5:
                twoParam.x_off = this.convertParams.m_twoParam.x_off;
                twoParam.y_off = this.convertParams.m_twoParam.y_off;
                break;
            case 6:
                twoParam.x_off = this.convertParams.m_twoParam.x_off;
                twoParam.y_off = this.convertParams.m_twoParam.y_off;
                sevenParam.x_off = this.convertParams.seven_param.x_off;
                sevenParam.y_off = this.convertParams.seven_param.y_off;
                sevenParam.z_off = this.convertParams.seven_param.z_off;
                sevenParam.x_angle = this.convertParams.seven_param.x_angle * Math.PI / 648000;
                sevenParam.y_angle = this.convertParams.seven_param.y_angle * Math.PI / 648000;
                sevenParam.z_angle = this.convertParams.seven_param.z_angle * Math.PI / 648000;
                sevenParam.m = this.convertParams.seven_param.m;
                break;
            case 9:
                fourParam.x_off = this.convertParams.four_param.x_off;
                fourParam.y_off = this.convertParams.four_param.y_off;
                fourParam.angle = this.convertParams.four_param.angle;
                fourParam.m = this.convertParams.four_param.m;
                break;

            default:
                break;
        }
    }


    /**
     * Takes decimal degrees, with x as longitude and y as latitude, and returns a plane point or
     * null. Both values are rounded to 8 decimals and turned into ddmmss numbers, because
     * CoorTrans parses that format for types below 6 and for 9 and 21.
     */
    public Point convert2XY(double x, double y) {

        // Rounding goes through new BigDecimal(double), so NaN or infinite input throws
        // NumberFormatException here, outside the try, and the exception reaches the caller.
        x = roundTo8Decimals(x);
        y = roundTo8Decimals(y);

        try {
            Point pt = null;
            if (x > 0) {
                x = DuToDFM(x);
                y = DuToDFM(y);
                // Latitude goes first and the height is fixed at 0, which only the seven-parameter
                // chains read.
                pt = CoorTrans(y, x, 0);
            }
            // for x <= 0 pt stays null and the caller gets null
            Point ept = new Point();
            // The result's axes are exchanged: X gets CoorTrans's Y and Y gets its X. This comes
            // on top of any exchange reverseFlag has already made.
            ept.setX(pt.getY());
            ept.setY(pt.getX());
            return ept;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Runs the reverse direction of convert2XY. The two plane values are exchanged before
     * CoorTransConverse, which returns X as longitude and Y as latitude in decimal degrees, or
     * null if the chain throws. There is no try block here, so NaN or infinite input makes
     * roundTo8Decimals throw NumberFormatException to the caller.
     */
    public Point convert2BL(double x, double y) {
        x = roundTo8Decimals(x);
        y = roundTo8Decimals(y);
        return CoorTransConverse(y, x);
    }

    /**
     * Gauss forward projection with dblLat and dblLon in radians and centrelLat in degrees. X is
     * the meridian arc plus the even-power series, and Y is 500000 plus the odd-power series, in
     * the units of a. The longitude difference is multiplied by cos B first, so every term uses
     * powers of l·cos B. Example: at the origin longitude l is 0, every series term vanishes, and
     * the point is (arc length to B, 500000).
     */
    public Point GaosPrj(short ellipse, double centrelLat, double dblLat,
                         double dblLon) {
        Point pt = new Point();
        double a = 0, e2 = 0;

        // Codes outside 1 to 3 leave a and e2 at 0, which makes N 0 and MeriddianArcLength return
        // 0, so the result is (0, 500000).
        switch (ellipse) {
            case 1:
                a = bjEllipse.a;
                e2 = bjEllipse.e2;
                break;
            case 2:
                a = xaEllipse.a;
                e2 = xaEllipse.e2;
                break;
            case 3:
                a = gpsEllipse.a;
                e2 = gpsEllipse.e2;
                break;
        }

        double l;

        // Difference in radians from an origin given in degrees. E.g. longitude 117° (2.0420 rad)
        // with origin 114° gives 0.05236 rad.
        l = dblLon - centrelLat * Math.PI / 180;
        double eta2, eta4, N, t, T, T2, T4, l2, l3, l4, l5, l6;
        // sqrt(e2 / (1 − e2)) is the second eccentricity, so eta2 becomes e′²·cos²B once squared
        // on the next line.
        eta2 = (Math.sqrt(e2 / (1 - e2))) * Math.cos(dblLat);
        eta2 = eta2 * eta2;
        eta4 = eta2 * eta2;
        t = Math.tan(dblLat);
        T = t;
        T2 = T * T;
        T4 = T2 * T2;
        l = (l * Math.cos(dblLat));
        l2 = l * l;
        l3 = l2 * l;
        l4 = l3 * l;
        l5 = l4 * l;
        l6 = l5 * l;
        N = a / Math.sqrt(1 - e2 * Math.sin(dblLat) * Math.sin(dblLat));
        double temp1, temp2, temp3;
        temp1 = N * T * l2 / 2;

        temp2 = N
                * T
                * (5 - T2 + 9 * eta2 + eta4 * 4)
                * l4
                / 24;
        temp3 = N * T *
                (61 - 58 * T2 + T4 + 270 * eta2 - 330 * eta2 * T2)
                * l6 / 720;
        double x;
        // The arc length uses five series terms; the three temps add the corrections in the
        // latitude direction.
        x = (MeriddianArcLength(ellipse, dblLat, 5) + temp1 + temp2 + temp3);

        temp1 = N * l;
        temp2 = N * (1 - T2 + eta2) * l3 / 6;
        temp3 = N * (5 - 18 * T2 + T4 + 14 * eta2 - 58 * eta2 * T2) * l5 / 120;

        double y;
        // The cross-meridian series gets the fixed 500000 offset, which GaussProjInvCal removes
        // first.
        y = 500000 + (temp1 + temp2 + temp3);
        pt.setX(x);
        pt.setY(y);
        return pt;
    }

    /**
     * Gauss inverse projection. x is the along-meridian value, y carries the 500000 offset, and
     * centrelLat is in degrees. X is returned as latitude and Y as longitude, both in radians. The
     * footpoint latitude comes from the A coefficients of the chosen ellipse, and the latitude and
     * longitude corrections are series in D, the offset-free y divided by N.
     */
    public Point GaussProjInvCal(short ellipse, double centrelLat, double x,
                                 double y) {
        Point pt = new Point();
        double a = 0, e2 = 0;
        double A0 = 0, A2 = 0, A4 = 0, A6 = 0;

        // Unlike the other switches, this one also loads the A1..A4 arc coefficients. With an
        // unknown code A0 stays 0, so x / A0 is infinite or NaN, the loop below ends after one
        // pass, and the result is NaN.
        switch (ellipse) {
            case 1:
                a = bjEllipse.a;
                e2 = bjEllipse.e2;
                A0 = bjEllipse.A1;
                A2 = bjEllipse.A2;
                A4 = bjEllipse.A3;
                A6 = bjEllipse.A4;
                break;
            case 2:
                a = xaEllipse.a;
                e2 = xaEllipse.e2;
                A0 = xaEllipse.A1;
                A2 = xaEllipse.A2;
                A4 = xaEllipse.A3;
                A6 = xaEllipse.A4;
                break;
            case 3:
                a = gpsEllipse.a;
                e2 = gpsEllipse.e2;
                A0 = gpsEllipse.A1;
                A2 = gpsEllipse.A2;
                A4 = gpsEllipse.A3;
                A6 = gpsEllipse.A4;
                break;

        }


        // Only y carries an offset; x goes into the footpoint solve as it is.
        y = y - 500000;

        // footpoint latitude in degrees, solved iteratively from the meridian arc
        double BfNew, Bf, BfRad;
        // Starts from the first-order guess x / A0 and then keeps removing the sin 2B, 4B and 6B
        // terms. E.g. x = 3,000,000 with the GPS A1 starts near 26.99°. The loop stops once two
        // successive values differ by at most 1e-9 degree.
        BfNew = x / A0;
        do {
            Bf = BfNew;
            BfRad = Bf * Math.PI / 180;
            BfNew = (x - (A2 * Math.sin(BfRad * 2) +
                    A4 * Math.sin(BfRad * 4) +
                    A6 * Math.sin(BfRad * 6))) / A0;

        } while (Math.abs(BfNew - Bf) > 0.000000001);

        double sinB, cosB, T, T2, N, eta2, V, D;
        // The converged value is in degrees; every formula below works in radians.
        Bf = BfNew * Math.PI / 180;
        sinB = Math.sin(Bf);
        cosB = Math.cos(Bf);
        T = Math.tan(Bf);
        T2 = T * T;
        N = a / Math.sqrt(1 - e2 * sinB * sinB);
        // eta2 is e′²·cos²Bf and V² is 1 + eta2, both taken at the footpoint rather than at the
        // final latitude.
        eta2 = cosB * cosB * e2 / (1 - e2);
        V = Math.sqrt(eta2 + 1);
        // D is the small ratio that every correction term below is a power of.
        D = y / N;
        double l_c;
        l_c = centrelLat * Math.PI / 180;
        // Latitude correction: the even powers of D, scaled by V²·tan Bf / 2, are subtracted from
        // the footpoint latitude.
        Bf = Bf - (D * D - (5 + T2 * 3 + eta2 - eta2 * 9 * T2) * D * D * D * D / 12
                + (61 + T2 * 90 + T2 * 45 * T2) * D * D * D * D * D * D / 360) * V * V
                * T / 2;
        // Longitude: the odd powers of D divided by cos Bf are added to the origin in radians, so
        // Bf near ±π/2 makes the value blow up.
        l_c = l_c + (D - (1 + T2 * 2 + eta2) * D * D * D / 6 + (5 + T2 * 28 + T2 * 24 * T2
                + eta2 * 6 + eta2 * 8 * T2) * D * D * D * D * D / 120) / cosB;
        pt.setX(Bf);
        pt.setY(l_c);
        return pt;

    }


    /**
     * Meridian arc length from the equator to dblB (radians) as a series with l terms, using a and
     * f of the chosen ellipse and recomputing e² = f(2 − f). l must be at least 1, because C[0] is
     * always read; l = 0 throws ArrayIndexOutOfBoundsException. GaosPrj passes 5.
     */
    public double MeriddianArcLength(short ellipse, double dblB, int l) {
        double f = 0, a = 0;
        // With no default case, an unknown code leaves a at 0, so the scale and the result are 0.
        switch (ellipse) {
            case 1:
                a = bjEllipse.a;
                f = bjEllipse.f;
                break;
            case 2:
                a = xaEllipse.a;
                f = xaEllipse.f;
                break;
            case 3:
                a = gpsEllipse.a;
                f = gpsEllipse.f;
        }

        double[] C = new double[l];
        for (int i = 0; i < l; i++) {
            C[i] = 0;
        }

        double e2 = f * (2 - f);
        // a(1 − e²) factors out of every term, so it multiplies the whole series once at the end.
        double scale = a * (1 - e2);

        // series coefficients of the meridian arc, l terms
        double tt = 1;
        // Term k is the running product over j ≤ k of (2j−1)(2j+1)/(4j²)·e². E.g. it is 0.75·e²
        // for k = 1 and 0.75·0.9375·e⁴ for k = 2. Each term is added to C[0] through C[k−1], so
        // C[m] sums terms m+1 to l.
        for (int k = 1; k <= l; k++) {
            tt *= (2 * k - 1.0) * (2 * k + 1.0) / (4 * k * k) * e2;
            for (int m = 0; m < k; m++) {
                C[m] += tt;
            }
        }

        // C0 multiplies dblB directly. The other coefficients, weighted by powers built from
        // 2k/(2k+1)·sin²B, form the factor of sin 2B.
        double C0 = 1 + C[0];
        double sum = -C[0];
        double sin2 = Math.sin(dblB) * Math.sin(dblB);
        double power = 1;
        for (int k = 1; k < l; k++) {
            power *= 2 * k / (2 * k + 1.0) * sin2;
            sum += -C[k] * power;
        }

        // At B = 0 both parts are 0. At B = π/2, sin 2B is about 0, so only scale·dblB·C0 remains:
        // the arc to the pole.
        return scale * (dblB * C0 + sum * 0.5 * Math.sin(dblB * 2));

    }

    /**
     * Parses a signed ddmmss.ss number into radians. The part above 10000 gives degrees, the next
     * two digits give minutes, and the rest gives seconds. Example: 1161530.5 gives 116°, 15′ and
     * 30.5″, about 116.258472° or 2.02909 rad.
     */
    public double DFMToRad(double DFM, double angle) {
        double De, Fen, Miao;
        int nSign = 0;
        // The sign is split off so that floor works on the magnitude; −1161530.5 gives −2.02909
        // rad.
        if (DFM < 0) {
            nSign = -1;
        } else {
            nSign = 1;
        }
        DFM = Math.abs(DFM);
        De = Math.floor(DFM / 10000);
        Fen = Math.floor((DFM - De * 10000) / 100);
        Miao = (DFM - De * 10000 - Fen * 100);
        angle = nSign
                * (De + Fen / 60 + Miao / 3600)
                * Math.PI
                / 180;
        return angle;
    }

    /**
     * Radians to a ddmmss.ss number. E.g. 2.02909 rad is about 116.2585°, which splits into 116,
     * 15 and about 30.5, giving about 1161530.5. Negative input recurses on its magnitude and
     * negates the result, so floor only sees values of 0 or more.
     */
    public double RadToDFM(double Rad, double angle) {
        if (Rad < 0) {
            return -RadToDFM(-Rad, angle);
        }
        double De, Fen, Miao;
        Rad = Rad * 180 / Math.PI;
        De = Math.floor(Rad);
        Fen = Math.floor((Rad - De) * 60);
        Miao = ((Rad - De) * 60 - Fen) * 60;

        angle = De * 10000 + Fen * 100 + Miao;

        return angle;

    }

    /**
     * Forward seven-parameter shift of an earth-centred XYZ point, with the angles in radians. The
     * column vector is multiplied by the 1×1 matrix holding 1 + m, then by the product z·y·x of
     * the axis rotations, and the offsets are added. With all angles and m at 0, it only adds
     * x_off, y_off and z_off.
     */
    public Point SevenParamTrans_Multi(SEVENPARAM sevenparam, double wgsx,
                                       double wgsy, double wgsz) {
        Point pt = new Point();
        NNMatrix XNew, XOld, OffSet, I, x, y, z;

        XOld = new NNMatrix(3, 1);
        XOld.Matrix[0][0] = wgsx;
        XOld.Matrix[1][0] = wgsy;
        XOld.Matrix[2][0] = wgsz;

        OffSet = new NNMatrix(3, 1);
        OffSet.Matrix[0][0] = sevenparam.x_off;
        OffSet.Matrix[1][0] = sevenparam.y_off;
        OffSet.Matrix[2][0] = sevenparam.z_off;
        XNew = new NNMatrix(3, 1);

        // The scale is a 1×1 matrix so that it can go through NNMatrix.Multiplication with the 3×1
        // point.
        I = new NNMatrix(1, 1);
        I.Matrix[0][0] = 1 + sevenparam.m;

        // Rotation about the first axis. The y and z matrices below follow the same pattern, with
        // the sine signs placed for their own axes.
        x = new NNMatrix(3, 3);
        x.Matrix[0][0] = 1;
        x.Matrix[0][1] = 0;
        x.Matrix[0][2] = 0;
        x.Matrix[1][0] = 0;
        x.Matrix[1][1] = Math.cos(sevenparam.x_angle);
        x.Matrix[1][2] = Math.sin(sevenparam.x_angle);
        x.Matrix[2][0] = 0;
        x.Matrix[2][1] = -Math.sin(sevenparam.x_angle);
        x.Matrix[2][2] = Math.cos(sevenparam.x_angle);

        y = new NNMatrix(3, 3);
        y.Matrix[0][0] = Math.cos(sevenparam.y_angle);
        y.Matrix[0][1] = 0;
        y.Matrix[0][2] = -Math.sin(sevenparam.y_angle);
        y.Matrix[1][0] = 0;
        y.Matrix[1][1] = 1;
        y.Matrix[1][2] = 0;
        y.Matrix[2][0] = Math.sin(sevenparam.y_angle);
        y.Matrix[2][1] = 0;
        y.Matrix[2][2] = Math.cos(sevenparam.y_angle);

        z = new NNMatrix(3, 3);
        z.Matrix[0][0] = Math.cos(sevenparam.z_angle);
        z.Matrix[0][1] = Math.sin(sevenparam.z_angle);
        z.Matrix[0][2] = 0;
        z.Matrix[1][0] = -Math.sin(sevenparam.z_angle);
        z.Matrix[1][1] = Math.cos(sevenparam.z_angle);
        z.Matrix[1][2] = 0;
        z.Matrix[2][0] = 0;
        z.Matrix[2][1] = 0;
        z.Matrix[2][2] = 1;

        NNMatrix R;
        R = new NNMatrix(3, 3);
        // The scaled point is multiplied by z·y·x, and the offset is added last.
        XNew = NNMatrix.Add(NNMatrix.Multiplication(
                NNMatrix.Multiplication(NNMatrix.Multiplication(z, y), x),
                NNMatrix.Multiplication(XOld, I)), OffSet);
        pt.setX(XNew.Matrix[0][0]);
        pt.setY(XNew.Matrix[1][0]);
        pt.setZ(XNew.Matrix[2][0]);
        return pt;
    }

    /**
     * Reverse of the seven-parameter shift. The offsets are subtracted first, then the rotations
     * are applied with every angle negated, keeping the z·y·x order, and the scale 1 / (1 + m) is
     * applied last. m = −1 makes that scale infinite rather than throwing.
     */
    public Point SevenParamTransReverse(SEVENPARAM sevenparam, double X54,
                                        double Y54, double Z54) {
        Point pt = new Point();
        NNMatrix XNew, XOld, OffSet, x, y, z;

        XOld = new NNMatrix(3, 1);
        XOld.Matrix[0][0] = X54;
        XOld.Matrix[1][0] = Y54;
        XOld.Matrix[2][0] = Z54;

        OffSet = new NNMatrix(3, 1);
        OffSet.Matrix[0][0] = -sevenparam.x_off;
        OffSet.Matrix[1][0] = -sevenparam.y_off;
        OffSet.Matrix[2][0] = -sevenparam.z_off;
        XNew = new NNMatrix(3, 1);

        // Reciprocal of the forward factor 1 + m; it multiplies the rotated point at the end.
        double scale = 1 / (1 + sevenparam.m);

        x = new NNMatrix(3, 3);
        x.Matrix[0][0] = 1;
        x.Matrix[0][1] = 0;
        x.Matrix[0][2] = 0;
        x.Matrix[1][0] = 0;
        x.Matrix[1][1] = Math.cos(-sevenparam.x_angle);
        x.Matrix[1][2] = Math.sin(-sevenparam.x_angle);
        x.Matrix[2][0] = 0;
        x.Matrix[2][1] = -Math.sin(-sevenparam.x_angle);
        x.Matrix[2][2] = Math.cos(-sevenparam.x_angle);

        y = new NNMatrix(3, 3);
        y.Matrix[0][0] = Math.cos(-sevenparam.y_angle);
        y.Matrix[0][1] = 0;
        y.Matrix[0][2] = -Math.sin(-sevenparam.y_angle);
        y.Matrix[1][0] = 0;
        y.Matrix[1][1] = 1;
        y.Matrix[1][2] = 0;
        y.Matrix[2][0] = Math.sin(-sevenparam.y_angle);
        y.Matrix[2][1] = 0;
        y.Matrix[2][2] = Math.cos(-sevenparam.y_angle);

        z = new NNMatrix(3, 3);
        z.Matrix[0][0] = Math.cos(-sevenparam.z_angle);
        z.Matrix[0][1] = Math.sin(-sevenparam.z_angle);
        z.Matrix[0][2] = 0;
        z.Matrix[1][0] = -Math.sin(-sevenparam.z_angle);
        z.Matrix[1][1] = Math.cos(-sevenparam.z_angle);
        z.Matrix[1][2] = 0;
        z.Matrix[2][0] = 0;
        z.Matrix[2][1] = 0;
        z.Matrix[2][2] = 1;

        NNMatrix R;
        R = new NNMatrix(3, 3);
        XNew = NNMatrix.MultiplicationValue(
                NNMatrix.Multiplication(
                        NNMatrix.Multiplication(NNMatrix.Multiplication(z, y),
                                x), NNMatrix.Add(XOld, OffSet)), scale);
        pt.setX(XNew.Matrix[0][0]);
        pt.setY(XNew.Matrix[1][0]);
        pt.setZ(XNew.Matrix[2][0]);
        return pt;

    }

    /**
     * Same arithmetic as SevenParamTransReverse but reads a SEVENPARAM_REVERSE group.
     * CoorTransConverse uses it for type 21 with the separately supplied reverse parameters.
     */
    public Point SevenParamTransReverseTG(SEVENPARAM_REVERSE sevenparam_reverse, double X54,
                                          double Y54, double Z54) {
        Point pt = new Point();
        NNMatrix XNew, XOld, OffSet, x, y, z;

        XOld = new NNMatrix(3, 1);
        XOld.Matrix[0][0] = X54;
        XOld.Matrix[1][0] = Y54;
        XOld.Matrix[2][0] = Z54;

        OffSet = new NNMatrix(3, 1);
        OffSet.Matrix[0][0] = -sevenparam_reverse.x_off;
        OffSet.Matrix[1][0] = -sevenparam_reverse.y_off;
        OffSet.Matrix[2][0] = -sevenparam_reverse.z_off;
        XNew = new NNMatrix(3, 1);

        double scale = 1 / (1 + sevenparam_reverse.m);

        x = new NNMatrix(3, 3);
        x.Matrix[0][0] = 1;
        x.Matrix[0][1] = 0;
        x.Matrix[0][2] = 0;
        x.Matrix[1][0] = 0;
        x.Matrix[1][1] = Math.cos(-sevenparam_reverse.x_angle);
        x.Matrix[1][2] = Math.sin(-sevenparam_reverse.x_angle);
        x.Matrix[2][0] = 0;
        x.Matrix[2][1] = -Math.sin(-sevenparam_reverse.x_angle);
        x.Matrix[2][2] = Math.cos(-sevenparam_reverse.x_angle);

        y = new NNMatrix(3, 3);
        y.Matrix[0][0] = Math.cos(-sevenparam_reverse.y_angle);
        y.Matrix[0][1] = 0;
        y.Matrix[0][2] = -Math.sin(-sevenparam_reverse.y_angle);
        y.Matrix[1][0] = 0;
        y.Matrix[1][1] = 1;
        y.Matrix[1][2] = 0;
        y.Matrix[2][0] = Math.sin(-sevenparam_reverse.y_angle);
        y.Matrix[2][1] = 0;
        y.Matrix[2][2] = Math.cos(-sevenparam_reverse.y_angle);

        z = new NNMatrix(3, 3);
        z.Matrix[0][0] = Math.cos(-sevenparam_reverse.z_angle);
        z.Matrix[0][1] = Math.sin(-sevenparam_reverse.z_angle);
        z.Matrix[0][2] = 0;
        z.Matrix[1][0] = -Math.sin(-sevenparam_reverse.z_angle);
        z.Matrix[1][1] = Math.cos(-sevenparam_reverse.z_angle);
        z.Matrix[1][2] = 0;
        z.Matrix[2][0] = 0;
        z.Matrix[2][1] = 0;
        z.Matrix[2][2] = 1;

        NNMatrix R;
        R = new NNMatrix(3, 3);
        XNew = NNMatrix.MultiplicationValue(
                NNMatrix.Multiplication(
                        NNMatrix.Multiplication(NNMatrix.Multiplication(z, y),
                                x), NNMatrix.Add(XOld, OffSet)), scale);
        pt.setX(XNew.Matrix[0][0]);
        pt.setY(XNew.Matrix[1][0]);
        pt.setZ(XNew.Matrix[2][0]);
        return pt;

    }

    /**
     * Plane four-parameter step used by CoorTrans types 1 and 4. With A = m·cos(angle) and B =
     * m·sin(angle), angle in radians, it solves x = x_off + A·v − B·u and y = y_off + B·v + A·u
     * for (u, v). It returns (u, v), or (v, u) when reverseFlag is not 0. Example: with offsets 0,
     * A = 0.6, B = 0.8 and input (0.4, 2.2), it gets u = 1 and v = 2.
     */
    public Point FourParamTrans(FOURPARAM fourparam, double x, double y) {
        Point pt = new Point();
        double m_XOffset = fourparam.x_off;
        double m_YOffset = fourparam.y_off;
        double m_AAngle = fourparam.m * Math.cos(fourparam.angle);
        double m_BAngle = fourparam.m * Math.sin(fourparam.angle);
        double u, v;

        // projectCode 0, or A or B within 1e-6 of zero, switches to fourParamTransMatrix. For
        // instance, angle 0 makes B 0. That path reads angle as arc seconds and scales by 1 + m
        // instead of m.
        boolean needMatrix = (projectCode == 0)
                || isNearZero(m_AAngle) || isNearZero(m_BAngle);
        if (needMatrix) {
            pt = fourParamTransMatrix(fourparam, x, y);
        } else {
            // u comes from eliminating v between the two equations, and both lines divide by A,
            // which the test above keeps away from zero.
            u = (y - m_YOffset - (x - m_XOffset) / m_AAngle * m_BAngle)
                    / ((m_AAngle * m_AAngle + m_BAngle * m_BAngle) / m_AAngle);
            v = (x - m_XOffset + u * m_BAngle) / m_AAngle;
            if (reverseFlag == 0) {
                pt.setX(u);
                pt.setY(v);
            } else {
                pt.setX(v);
                pt.setY(u);
            }
        }

        return pt;
    }

    /**
     * Same as FourParamTrans except that projectCode is ignored, so only A or B near zero selects
     * the matrix path. CoorTrans uses it for type 21.
     */
    public Point FourParamTransTG(FOURPARAM fourparam, double x, double y) {
        Point pt = new Point();
        double m_XOffset = fourparam.x_off;
        double m_YOffset = fourparam.y_off;
        double m_AAngle = fourparam.m * Math.cos(fourparam.angle);
        double m_BAngle = fourparam.m * Math.sin(fourparam.angle);
        double u, v;

        boolean needMatrix = isNearZero(m_AAngle) || isNearZero(m_BAngle);
        if (needMatrix) {
            pt = fourParamTransMatrix(fourparam, x, y);
        } else {
            u = (y - m_YOffset - (x - m_XOffset) / m_AAngle * m_BAngle)
                    / ((m_AAngle * m_AAngle + m_BAngle * m_BAngle) / m_AAngle);
            v = (x - m_XOffset + u * m_BAngle) / m_AAngle;
            if (reverseFlag == 0) {
                pt.setX(u);
                pt.setY(v);
            } else {
                pt.setX(v);
                pt.setY(u);
            }
        }

        return pt;
    }


    // angle is given in arc seconds here
    private Point fourParamTransMatrix(FOURPARAM fourparam, double x, double y) {
        // Computes rotation·(x, y)·(1 + m) + offset, with angle in arc seconds and no exchange of
        // the result. reverseFlag 1 uses the matrix with flipped sine signs, a rotation by −angle;
        // any other value rotates by +angle. E.g. 3600″ becomes π/180 rad.
        Point pt = new Point();
        NNMatrix XNew, XOld, OffSet, I, tempM;
        double dblSeta;
        OffSet = new NNMatrix(2, 1);
        OffSet.Matrix[0][0] = fourparam.x_off;
        OffSet.Matrix[1][0] = fourparam.y_off;
        I = new NNMatrix(1, 1);
        I.Matrix[0][0] = 1 + fourparam.m;
        dblSeta = fourparam.angle * Math.PI / 180 / 3600;
        tempM = new NNMatrix(2, 2);
        if (reverseFlag == 1) {
            tempM.Matrix[0][0] = Math.cos(dblSeta);
            tempM.Matrix[0][1] = Math.sin(dblSeta);
            tempM.Matrix[1][0] = -Math.sin(dblSeta);
            tempM.Matrix[1][1] = Math.cos(dblSeta);
        } else {
            tempM.Matrix[0][0] = Math.cos(dblSeta);
            tempM.Matrix[0][1] = -Math.sin(dblSeta);
            tempM.Matrix[1][0] = Math.sin(dblSeta);
            tempM.Matrix[1][1] = Math.cos(dblSeta);
        }
        XOld = new NNMatrix(2, 1);
        XOld.Matrix[0][0] = x;
        XOld.Matrix[1][0] = y;
        NNMatrix R = new NNMatrix(2, 1);
        XNew = NNMatrix.Add(
                NNMatrix.Multiplication(NNMatrix.Multiplication(tempM, XOld), I),
                OffSet);
        x = XNew.Matrix[0][0];
        y = XNew.Matrix[1][0];
        pt.setX(x);
        pt.setY(y);
        return pt;
    }

    /**
     * Reverse four-parameter step for CoorTransConverse type 1 and the default chain. It takes
     * (dblA, dblB) as x_off + A·u − B·v and y_off + B·u + A·v and solves for (u, v), with no
     * reverseFlag exchange. Example: with offsets 0, A = 0.6, B = 0.8 and input (−1.0, 2.0), it
     * gets u = 1 and v = 2. The same projectCode and near-zero test as FourParamTrans picks
     * fourParamReverseMatrix instead.
     */
    public Point FourParamTransReverse(FOURPARAM fourparam, double dblA,
                                       double dblB) {
        Point pt = new Point();
        double m_XOffset = fourparam.x_off;
        double m_YOffset = fourparam.y_off;
        double m_AAngle = fourparam.m * Math.cos(fourparam.angle);
        double m_BAngle = fourparam.m * Math.sin(fourparam.angle);
        double u, v;
        boolean needMatrix = (projectCode == 0)
                || isNearZero(m_AAngle) || isNearZero(m_BAngle);
        if (needMatrix) {
            pt = fourParamReverseMatrix(fourparam, dblA, dblB);
        } else {
            // u is the dot product of the shifted point with (A, B), divided by A² + B². v then
            // follows from the second equation, dividing by A.
            u = ((dblA - m_XOffset) * m_AAngle + (dblB - m_YOffset) * m_BAngle)
                    / (m_AAngle * m_AAngle + m_BAngle * m_BAngle);
            v = (dblB - m_YOffset - u * m_BAngle) / m_AAngle;
            pt.setX(u);
            pt.setY(v);
            return pt;
        }

        return pt;
    }

    /**
     * Same as FourParamTransReverse but with a FOURPARAM_REVERSE group and without the projectCode
     * test; used for type 21.
     */
    public Point FourParamTransReverseTG(FOURPARAM_REVERSE fourparam_reverse,
                                         double dblA, double dblB) {
        Point pt = new Point();
        double m_XOffset = fourparam_reverse.x_off;
        double m_YOffset = fourparam_reverse.y_off;
        double m_AAngle = fourparam_reverse.m * Math.cos(fourparam_reverse.angle);
        double m_BAngle = fourparam_reverse.m * Math.sin(fourparam_reverse.angle);
        double u, v;
        boolean needMatrix = isNearZero(m_AAngle) || isNearZero(m_BAngle);
        if (needMatrix) {
            pt = fourParamReverseMatrix(fourparam_reverse, dblA, dblB);
        } else {
            u = ((dblA - m_XOffset) * m_AAngle + (dblB - m_YOffset) * m_BAngle)
                    / (m_AAngle * m_AAngle + m_BAngle * m_BAngle);
            v = (dblB - m_YOffset - u * m_BAngle) / m_AAngle;
            pt.setX(u);
            pt.setY(v);
            return pt;
        }

        return pt;
    }

    /**
     * Undoes fourParamTransMatrix when reverseFlag is not 1. It subtracts the offsets, divides by
     * 1 + m, then rotates by −angle, with angle in arc seconds. With angle 0 and m 0 it only
     * subtracts x_off and y_off.
     */
    private Point fourParamReverseMatrix(FOURPARAM fourparam, double x, double y) {
        Point pt = new Point();
        NNMatrix XNew, XOld, OffSet, I, rot;
        double dblSeta;
        OffSet = new NNMatrix(2, 1);
        OffSet.Matrix[0][0] = -fourparam.x_off;
        OffSet.Matrix[1][0] = -fourparam.y_off;
        I = new NNMatrix(1, 1);
        I.Matrix[0][0] = 1 / (1 + fourparam.m);
        dblSeta = fourparam.angle * Math.PI / 180 / 3600;
        rot = new NNMatrix(2, 2);
        rot.Matrix[0][0] = Math.cos(dblSeta);
        rot.Matrix[0][1] = Math.sin(dblSeta);
        rot.Matrix[1][0] = -Math.sin(dblSeta);
        rot.Matrix[1][1] = Math.cos(dblSeta);
        XOld = new NNMatrix(2, 1);
        XOld.Matrix[0][0] = x;
        XOld.Matrix[1][0] = y;
        NNMatrix R = new NNMatrix(2, 1);
        XNew = NNMatrix.Multiplication(rot,
                NNMatrix.Multiplication(NNMatrix.Add(XOld, OffSet), I));
        x = XNew.Matrix[0][0];
        y = XNew.Matrix[1][0];
        pt.setX(x);
        pt.setY(y);
        return pt;

    }

    /**
     * Overload with identical arithmetic for a FOURPARAM_REVERSE group, reached from
     * FourParamTransReverseTG.
     */
    private Point fourParamReverseMatrix(FOURPARAM_REVERSE fourparam_reverse, double x, double y) {
        Point pt = new Point();
        NNMatrix XNew, XOld, OffSet, I, rot;
        double dblSeta;
        OffSet = new NNMatrix(2, 1);
        OffSet.Matrix[0][0] = -fourparam_reverse.x_off;
        OffSet.Matrix[1][0] = -fourparam_reverse.y_off;
        I = new NNMatrix(1, 1);
        I.Matrix[0][0] = 1 / (1 + fourparam_reverse.m);
        dblSeta = fourparam_reverse.angle * Math.PI / 180 / 3600;
        rot = new NNMatrix(2, 2);
        rot.Matrix[0][0] = Math.cos(dblSeta);
        rot.Matrix[0][1] = Math.sin(dblSeta);
        rot.Matrix[1][0] = -Math.sin(dblSeta);
        rot.Matrix[1][1] = Math.cos(dblSeta);
        XOld = new NNMatrix(2, 1);
        XOld.Matrix[0][0] = x;
        XOld.Matrix[1][0] = y;
        NNMatrix R = new NNMatrix(2, 1);
        XNew = NNMatrix.Multiplication(rot,
                NNMatrix.Multiplication(NNMatrix.Add(XOld, OffSet), I));
        x = XNew.Matrix[0][0];
        y = XNew.Matrix[1][0];
        pt.setX(x);
        pt.setY(y);
        return pt;

    }

    /**
     * Six-parameter plane transform used by CoorTrans type 2. It moves the origin to (x0_gps,
     * y0_gps), rotates by −angle in radians, scales by 1 + m and adds (x0_local, y0_local). With
     * angle 0 and m 0 it reduces to x − x0_gps + x0_local, and likewise for y.
     */
    public Point SixParamTrans(SIXPARAM sixparam, double x, double y) {
        Point pt = new Point();
        double newX, newY;
        newX = sixparam.x0_local
                + (1 + sixparam.m)
                * ((x - sixparam.x0_gps) * Math.cos(sixparam.angle) + (y - sixparam.y0_gps)
                * Math.sin(sixparam.angle));
        newY = sixparam.y0_local
                + (1 + sixparam.m)
                * ((y - sixparam.y0_gps) * Math.cos(sixparam.angle) - (x - sixparam.x0_gps)
                * Math.sin(sixparam.angle));
        pt.setX(newX);
        pt.setY(newY);
        return pt;
    }

    /**
     * Geodetic latitude and longitude in radians plus height, converted to earth-centred X, Y, Z
     * in units of a. N is the prime-vertical radius a / √(1 − e²·sin²B). Example: B = L = 0 and H
     * = 0 give (a, 0, 0). An unknown ellipse code makes a, e2 and N 0, so the point is just H
     * along the direction cosines.
     */
    public Point BLH2XYZ(short ellipse, double dblLat, double dblLon,
                         double dblH) {
        Point pt = new Point();
        double a = 0, e2 = 0, N;
        switch (ellipse) {
            case 1:
                a = bjEllipse.a;
                e2 = bjEllipse.e2;
                break;
            case 2:
                a = xaEllipse.a;
                e2 = xaEllipse.e2;
                break;
            case 3:
                a = gpsEllipse.a;
                e2 = gpsEllipse.e2;
        }
        double X, Y, Z;
        N = a / Math.sqrt(1 - e2 * Math.sin(dblLat) * Math.sin(dblLat));
        X = (N + dblH) * Math.cos(dblLat) * Math.cos(dblLon);
        Y = (N + dblH) * Math.cos(dblLat) * Math.sin(dblLon);
        Z = (N * (1 - e2) + dblH) * Math.sin(dblLat);
        pt.setX(X);
        pt.setY(Y);
        pt.setZ(Z);
        return pt;
    }

    /**
     * Earth-centred X, Y, Z back to latitude and longitude in radians, returned as X = B and Y =
     * L; no height is returned. Latitude is found by fixed-point iteration from B = 0, with N
     * taken at the previous estimate, until two estimates differ by at most 1e-9 rad. For z = 0
     * the first pass already gives B = 0 and stops.
     */
    public Point XYZ2BL(short ellipse, double x, double y, double z) {

        Point pt = new Point();
        double a = 0, e2 = 0;
        switch (ellipse) {
            case 1:
                a = bjEllipse.a;
                e2 = bjEllipse.e2;
                break;
            case 2:
                a = xaEllipse.a;
                e2 = xaEllipse.e2;
                break;
            case 3:
                a = gpsEllipse.a;
                e2 = gpsEllipse.e2;
        }
        double N, alpha, alpha0;
        alpha0 = Math.atan2(y, x);
        if (alpha0 < 0 || alpha0 > Math.PI) {
            if (alpha0 < 0) {
                alpha = Math.PI;
            } else {
                alpha = -Math.PI;
            }
        } else {
            alpha = alpha0;
        }
        double B0, B;
        B = 0;
        do {
            B0 = B;
            N = a / Math.sqrt(1 - e2 * Math.sin(B0) * Math.sin(B0));
            // Each pass adds e2·N·sin B0 to z before taking the angle against the distance from
            // the z axis.
            B = Math.atan2((z + e2 * N * Math.sin(B0)), Math.sqrt((x * x + y * y)));
        } while (Math.abs(B - B0) > 0.000000001);

        if (B < 0 || B > Math.PI) {
            if (B < 0) {
                B = alpha + Math.PI;
            } else if (B > Math.PI) {
                B = alpha - Math.PI;
            }

        }
        pt.setX(B);
        pt.setY(alpha);
        return pt;
    }

    /**
     * Reverse chains keyed by transType: they take plane coordinates and return X as longitude and
     * Y as latitude in decimal degrees, or null when the chain throws. Each chain ends with a
     * latitude and longitude pair in radians from GaussProjInvCal or XYZ2BL, which the last step
     * converts and exchanges. Every type not listed, including 2, 4 and 6, runs the default
     * four-parameter plus seven-parameter chain.
     */
    public Point CoorTransConverse(double XGS, double YGS) {

        Point pt = new Point();
        try {
            switch (transType) {
                case 1:
                    // Type 1 undoes the four-parameter fit, then the projection on ellipseType.
                    pt = FourParamTransReverse(this.fourParam, XGS, YGS);
                    pt = GaussProjInvCal(this.ellipseType, this.middleLine,
                            pt.getX(), pt.getY());
                    break;
                case 3:
                    // reverseFlag 0 undoes the exchange made by CoorTrans.
                    if (reverseFlag == 0) {
                        double temp = XGS;
                        XGS = YGS;
                        YGS = temp;
                    }
                    // The offsets are subtracted crosswise, y_off from the first value and x_off
                    // from the second, matching how CoorTrans adds them.
                    XGS = XGS - twoParam.y_off;
                    YGS = YGS - twoParam.x_off;
                    pt = GaussProjInvCal(this.ellipseType, this.middleLine, XGS, YGS);
                    // The height is set to 0 here, so any height used by CoorTrans is not carried
                    // back.
                    pt = BLH2XYZ(this.ellipseType, pt.getX(), pt.getY(), 0);
                    pt = SevenParamTransReverse(this.sevenParam, pt.getX(), pt.getY(),
                            pt.getZ());
                    pt = XYZ2BL((short) 3, pt.getX(), pt.getY(), pt.getZ());
                    break;
                case 5:
                    // CoorTrans projects type 5 on ellipse 3, so it is undone there.
                    XGS = XGS - twoParam.y_off;
                    YGS = YGS - twoParam.x_off;
                    pt = GaussProjInvCal((short) 3, this.middleLine, XGS, YGS);
                    break;
                case 9: {
                    double X, Y;
                    // reverseFlag 0 exchanges the inputs to undo the exchange fourParamForward
                    // makes for that flag.
                    if (reverseFlag == 0) {
                        X = YGS;
                        Y = XGS;
                    } else {
                        X = XGS;
                        Y = YGS;
                    }
                    // fourParamInverse divides by A = m·cos(angle) with no near-zero test, unlike
                    // FourParamTransReverse.
                    pt = fourParamInverse(this.fourParam, X, Y);
                    pt = GaussProjInvCal(this.ellipseType, this.middleLine, pt.getX(), pt.getY());
                    break;
                }
                case 21:
                    // Type 21 runs on the reverse groups filled by the constructor, through the TG
                    // variants that ignore projectCode.
                    pt = FourParamTransReverseTG(this.fourParamReverse, XGS, YGS);
                    pt = GaussProjInvCal(this.ellipseType, this.middleLine,
                            pt.getX(), pt.getY());
                    pt = BLH2XYZ(this.ellipseType, pt.getX(), pt.getY(), 0);
                    pt = SevenParamTransReverseTG(this.sevenParamReverse, pt.getX(), pt.getY(),
                            pt.getZ());
                    // Types 3, 21 and default finish on ellipse 3, where CoorTrans starts.
                    pt = XYZ2BL((short) 3, pt.getX(), pt.getY(), pt.getZ());
                    break;
                default:
                    pt = FourParamTransReverse(this.fourParam, XGS, YGS);
                    pt = GaussProjInvCal(this.ellipseType, this.middleLine,
                            pt.getX(), pt.getY());
                    pt = BLH2XYZ(this.ellipseType, pt.getX(), pt.getY(), 0);
                    pt = SevenParamTransReverse(this.sevenParam, pt.getX(), pt.getY(),
                            pt.getZ());
                    pt = XYZ2BL((short) 3, pt.getX(), pt.getY(), pt.getZ());
                    break;

            }
            // The longitude in Y becomes X in degrees and the latitude in X becomes Y; e.g. π/4
            // rad gives 45.
            double x = (pt.getY() * 180) / Math.PI;
            double y = (pt.getX() * 180) / Math.PI;
            pt.setX(x);
            pt.setY(y);
        } catch (Exception e) {
            return null;
        }
        return pt;
    }

    /**
     * Rounds half up at the eighth decimal of the exact binary value, e.g. 116.123456789 becomes
     * 116.12345679. NaN or infinity throws NumberFormatException from the BigDecimal constructor.
     */
    private static double roundTo8Decimals(double value) {
        BigDecimal bd = new BigDecimal(value);
        return bd.setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Forward chains keyed by transType. For types below 6 and for 9 and 21, dblLat and dblLon are
     * ddmmss numbers parsed by DFMToRad; other types take them as they are. Only X and Y of the
     * result are set, and an unknown type returns (0, 0). Types 1 and 9 project on ellipse 1 and
     * types 2 and 5 on ellipse 3. Types 3, 4 and 21 start in ellipse 3's XYZ and project on
     * ellipseType.
     */
    public Point CoorTrans(double dblLat, double dblLon, double dblH) {
        Point pt = new Point();
        double XGS = 0;
        double YGS = 0;
        double lat, lon;
        if (transType >= 6 && 9 != transType && 21 != transType) {
            lat = dblLat;
            lon = dblLon;
        } else {
            lat = DFMToRad(dblLat, 0);
            lon = DFMToRad(dblLon, 0);
        }
        switch (transType) {
            case 1:
                pt = GaosPrj((short) 1, this.middleLine, lat, lon);
                XGS = pt.getX();
                YGS = pt.getY();
                // Type 1 then applies the four-parameter solve to the projected point, including
                // its possible axis exchange.
                pt = FourParamTrans(this.fourParam, XGS, YGS);
                XGS = pt.getX();
                YGS = pt.getY();
                break;
            case 2:
                pt = GaosPrj((short) 3, this.middleLine, lat, lon);
                XGS = pt.getX();
                YGS = pt.getY();
                // Type 2 applies the six-parameter fit to the projection on ellipse 3.
                pt = SixParamTrans(this.sixParam, XGS, YGS);
                XGS = pt.getX();
                YGS = pt.getY();
                break;
            case 3:
                // dblH only matters in this XYZ leg: it enters the seven-parameter shift and is
                // dropped by XYZ2BL.
                pt = BLH2XYZ((short) 3, lat, lon, dblH);
                lat = pt.getX();
                lon = pt.getY();
                dblH = pt.getZ();
                pt = SevenParamTrans_Multi(this.sevenParam, lat, lon, dblH);
                lat = pt.getX();
                lon = pt.getY();
                dblH = pt.getZ();
                pt = XYZ2BL(this.ellipseType, lat, lon, dblH);
                lat = pt.getX();
                lon = pt.getY();
                pt = GaosPrj(this.ellipseType, this.middleLine, lat, lon);
                XGS = pt.getX();
                YGS = pt.getY();
                // Crosswise offsets: y_off goes to the first value and x_off to the second;
                // CoorTransConverse subtracts them the same way.
                XGS = XGS + twoParam.y_off;
                YGS = YGS + twoParam.x_off;

                // The exchange comes after the offsets, so CoorTransConverse undoes it before
                // subtracting them.
                if (reverseFlag == 0) {
                    double temp = XGS;
                    XGS = YGS;
                    YGS = temp;
                }
                break;
            case 4:
                pt = BLH2XYZ((short) 3, lat, lon, dblH);
                lat = pt.getX();
                lon = pt.getY();
                dblH = pt.getZ();
                pt = SevenParamTrans_Multi(this.sevenParam, lat, lon, dblH);
                lat = pt.getX();
                lon = pt.getY();
                dblH = pt.getZ();
                pt = XYZ2BL(this.ellipseType, lat, lon, dblH);
                lat = pt.getX();
                lon = pt.getY();
                pt = GaosPrj(this.ellipseType, this.middleLine, lat, lon);
                XGS = pt.getX();
                YGS = pt.getY();
                pt = FourParamTrans(this.fourParam, XGS, YGS);
                XGS = pt.getX();
                YGS = pt.getY();
                break;
            case 5:
                pt = GaosPrj((short) 3, this.middleLine, lat, lon);
                XGS = pt.getX();
                YGS = pt.getY();
                XGS = XGS + twoParam.y_off;
                YGS = YGS + twoParam.x_off;
                break;
            case 6: {
                // Type 6 treats the inputs as plane values. After the offsets, GaussProjInvCal on
                // ellipseType turns them into radians, which then go through ellipse 1's XYZ, the
                // seven-parameter shift, and XYZ2BL on ellipse 3.
                lat += twoParam.y_off;
                lon += twoParam.x_off;
                pt = GaussProjInvCal(this.ellipseType, this.middleLine, lat, lon);
                double midlat = pt.getX();
                double midlon = pt.getY();
                double DMLat = RadToDFM(midlat, 0);
                double DMLon = RadToDFM(midlon, 0);
                pt = BLH2XYZ((short) 1, midlat, midlon, 0);
                pt = SevenParamTrans_Multi(this.sevenParam, pt.getX(), pt.getY(),
                        pt.getZ());
                pt = XYZ2BL((short) 3, pt.getX(), pt.getY(), pt.getZ());
                // The output is ddmmss numbers, with longitude in X and latitude in Y; e.g.
                // 2.02909 rad becomes about 1161530.5.
                XGS = RadToDFM(pt.getY(), DMLat);
                YGS = RadToDFM(pt.getX(), DMLon);
                break;
            }
            case 9: {
                pt = GaosPrj((short) 1, this.middleLine, lat, lon);
                XGS = pt.getX();
                YGS = pt.getY();
                // fourParamForward applies the fit directly, with m as the full scale, and
                // exchanges the result when reverseFlag is 0.
                pt = fourParamForward(this.fourParam, XGS, YGS);
                XGS = pt.getX();
                YGS = pt.getY();
                break;
            }
            case 21:
                pt = BLH2XYZ((short) 3, lat, lon, dblH);
                lat = pt.getX();
                lon = pt.getY();
                dblH = pt.getZ();
                pt = SevenParamTrans_Multi(this.sevenParam, lat, lon, dblH);
                lat = pt.getX();
                lon = pt.getY();
                dblH = pt.getZ();
                pt = XYZ2BL(this.ellipseType, lat, lon, dblH);
                lat = pt.getX();
                lon = pt.getY();
                pt = GaosPrj(this.ellipseType, this.middleLine, lat, lon);
                XGS = pt.getX();
                YGS = pt.getY();
                pt = FourParamTransTG(this.fourParam, XGS, YGS);
                XGS = pt.getX();
                YGS = pt.getY();
                break;
            // Unknown types leave XGS and YGS at 0.
            default: {
                break;
            }
        }
        // Only X and Y are overwritten on pt, which is the last point produced by the chain, or
        // the fresh Point for an unknown type.
        pt.setX(XGS);
        pt.setY(YGS);
        return pt;
    }

    // plain four-parameter transform; the result is swapped when reverseFlag is 0
    private Point fourParamForward(FOURPARAM param, double x, double y) {
        // Example: with offsets 0, m = 1 and angle = atan(4/3), A = 0.6 and B = 0.8. Input (1, 2)
        // then gives newX = −1.0 and newY = 2.0, returned as (2.0, −1.0) when reverseFlag is 0.
        double m_fx0 = param.x_off;
        double m_fy0 = param.y_off;
        double m_fA = param.m * Math.cos(param.angle);
        double m_fB = param.m * Math.sin(param.angle);
        double newX = m_fx0 + x * m_fA - y * m_fB;
        double newY = m_fy0 + y * m_fA + x * m_fB;
        Point tmp = new Point();
        if (reverseFlag == 0) {
            tmp.setX(newY);
            tmp.setY(newX);
        } else {
            tmp.setX(newX);
            tmp.setY(newY);
        }
        return tmp;
    }

    // inverse of fourParamForward without the swap; null when no parameters are set
    private Point fourParamInverse(FOURPARAM param, double x, double y) {
        Point tmp = new Point();
        if (param == null) {
            return null;
        }
        // Solves newX = x_off + A·X − B·Y and newY = y_off + B·X + A·Y for (X, Y). Feeding back
        // (−1.0, 2.0) from the fourParamForward example gives u = 2 and X = 1, restoring (1, 2). A
        // = 0 gives infinite or NaN coordinates rather than an exception.
        double m_fx0 = param.x_off;
        double m_fy0 = param.y_off;
        double m_fA = param.m * Math.cos(param.angle);
        double m_fB = param.m * Math.sin(param.angle);
        double u = (y - m_fy0 - (x - m_fx0) / m_fA * m_fB) / ((m_fA * m_fA + m_fB * m_fB) / m_fA);
        tmp.setX((x - m_fx0 + u * m_fB) / m_fA);
        tmp.setY(u);
        return tmp;
    }

    /**
     * ddmmss number to decimal degrees, e.g. 1161530.5 gives 116 + 15/60 + 30.5/3600 ≈
     * 116.2584722. No sign is split off, so the input must be non-negative: floor moves negative
     * values away from zero.
     */
    public double DFMToRange(double dD, double dDeltD) {
        double dRange;
        double dOrderD = Math.floor(dD / 10000);
        double b_temp_D = Math.floor((dD - dOrderD * 10000) / 100);
        double double_D = b_temp_D;
        double_D = double_D / 60;
        dRange = dOrderD + double_D;
        double sec_D = dD - dOrderD * 10000;
        sec_D = sec_D - b_temp_D * 100;
        sec_D = sec_D / 3600;
        dRange = dRange + sec_D;
        return dRange;
    }

    /**
     * Decimal degrees back to ddmmss. E.g. 116.2584722 gives d = 116, c ≈ 15.50833, m = 15 and
     * seconds ≈ 30.5, so about 1161530.5. Like DFMToRange it expects a value of 0 or more, since
     * floor(−0.5) is −1.
     */
    public double RangeToDFM(double range, double dDeltD) {
        double d = Math.floor(range);
        double c = (range - d) * 60;
        double m = Math.floor((range - d) * 60);

        return d * 10000 + m * 100 + (c - m) * 60;
    }

    /**
     * Static spherical Mercator from degrees. x is linear in longitude, so longitude 180 gives
     * 20037508.342789. y takes ln(tan(45° + lat/2)), turns it into degrees and applies the same
     * scale, so latitude 0 gives 0. Latitude −90 makes the tangent 0 and y negative infinity.
     */
    public static Point lonLat2Mercator(double lon, double lat) {
        Point pt = new Point();
        double x = lon * 20037508.342789 / 180;
        double y = Math.log(Math.tan((lat + 90) * Math.PI / 360)) / (Math.PI / 180)
                * 20037508.342789 / 180;
        pt.setX(x);
        pt.setY(y);
        return pt;
    }

    /**
     * Inverse of lonLat2Mercator: y is rescaled to radians and passed through 2·atan(e^y) − π/2.
     * So y = 0 gives latitude 0, and x = 20037508.342789 gives longitude 180.
     */
    public static Point Mercator2lonLat(double x, double y) {
        Point pt = new Point();
        double lon = x / 20037508.342789 * 180;
        double lat = 180 / Math.PI * (2
                * Math.atan(Math.exp(y / 20037508.342789 * 180 * Math.PI / 180)) - Math.PI / 2);
        pt.setX(lon);
        pt.setY(lat);
        return pt;
    }

    // decimal degrees to a ddmmss.s number built by string concatenation
    public double DuToDFM(double du) {
        // Negative input is converted on its magnitude and negated, and DFMToRad reads the sign
        // back off the same way.
        if (du < 0) {
            return -DuToDFM(-du);
        }
        // E.g. 116.2584722 splits into 116, 15 and 30.49992, and "116" + "15" + "30.49992…" parses
        // to about 1161530.49992. The padding keeps minutes and seconds at two integer digits, as
        // DFMToRad expects, and the seconds are written plain (never as 3.0E-13).
        int deg = (int) Math.floor(du);
        String degStr = String.valueOf(deg);
        double minutes = (du - deg) * 60;
        int min = (int) Math.floor(minutes);
        String minStr = String.valueOf(min);
        // Minutes below 10 get a leading zero, e.g. 5.125 gives 7 minutes written as "07".
        if (minStr.length() < 2) {
            minStr = "0" + minStr;
        }
        double seconds = (minutes - min) * 60;
        String secStr = BigDecimal.valueOf(seconds).toPlainString();
        // Seconds below 10 likewise get a zero before their integer part, e.g. 0.5 becomes "00.5".
        if (seconds < 10) {
            secStr = "0" + secStr;
        }
        // Degrees are not padded, because DFMToRad takes everything above 10000 as degrees; 5.125
        // gives "5" + "07" + "30.0", that is 50730.
        return Double.parseDouble(degStr + minStr + secStr);
    }

    /**
     * Fixed absolute threshold of 1e-6, used by the four-parameter methods to pick their matrix
     * paths when A or B is that small.
     */
    private static boolean isNearZero(double value) {
        return Math.abs(value) < 1e-06;
    }
}
