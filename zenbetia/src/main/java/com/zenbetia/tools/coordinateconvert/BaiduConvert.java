/*
 * Converts points between standard GPS coordinates and Baidu's shifted coordinates in two ways.
 * Local band tables turn longitude/latitude into Baidu Mercator values and back, and HTTP calls to
 * Baidu's conversion services shift GPS points into Baidu coordinates. For the reverse direction,
 * baidu2GpsOfWeb and getGpsPointByBaiduGps send the Baidu point forward and subtract the offset
 * the service adds. Batches go from getBaiduPointByGps into queryBaiduConvert, and single points
 * go through fetchConvertResponse; both read bodies with readBody and wrap failures in
 * EcityException. Both band methods evaluate one coefficient row through convertWithCoefficients.
 */
package com.zenbetia.tools.coordinateconvert;

import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Point;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

import java.util.Base64;

/**
 * 1)GPS<--->百度
 * 2）百度<--->GPS
 */
public class BaiduConvert {

	/**
	 * Round-trip demo: one point goes GPS to Baidu through the batch service, then back through
	 * baidu2GpsOfWeb, and both results are printed; any failure only prints the stack trace.
	 */
	public static void main(String[] args) {

		List<Point> ppList = new ArrayList<Point>();

		Point pp = new Point();
		pp.setX(120.163256d);
		pp.setY(30.133156d);
		ppList.add(pp);
		try {
			List<Point> baidu_ppList = getBaiduPointByGps(ppList);
			System.out.println("gps2baidu:" + baidu_ppList.get(0).getX() + "--"
					+ baidu_ppList.get(0).getY());
			
			List<Point> gps_ppList = baidu2GpsOfWeb(baidu_ppList);
			System.out.println("baidu2gps:" + gps_ppList.get(0).getX() + "--"
					+ gps_ppList.get(0).getY());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	// Baidu MC conversion data
	private static double[] mcBandLimits = new double[] { 12890594.86, 8362377.87, 5591021, 3481989.83, 1678043.12, 0 };
	/**
	 * Latitude limits in degrees, scanned from the top; row i of llToMcCoefficients serves
	 * latitudes from llBandLimits[i] up to the previous limit.
	 */
	private static double[] llBandLimits = new double[] { 75, 60, 45, 30, 15, 0 };
	// {x offset, x scale, y polynomial terms (power 0..6), y divisor}
	private static double[][] mcToLlCoefficients = new double[][] {
			{ 1.410526172116255e-8, 0.00000898305509648872, -1.9939833816331, 200.9824383106796, -187.2403703815547,
					91.6087516669843, -23.38765649603339, 2.57121317296198, -0.03801003308653, 1.73379812E7 },
			{ -7.435856389565537e-9, 0.000008983055097726239, -0.78625201886289, 96.32687599759846,
					-1.85204757529826, -59.36935905485877, 47.40033549296737, -16.50741931063887, 2.28786674699375,
					1.026014486E7 },
			{ -3.030883460898826e-8, 0.00000898305509983578, 0.30071316287616, 59.74293618442277, 7.357984074871,
					-25.38371002664745, 13.45380521110908, -3.29883767235584, 0.32710905363475, 6.85681737E6 },
			{ -1.981981304930552e-8, 0.000008983055099779535, 0.03278182852591, 40.31678527705744, 0.65659298677277,
					-4.44255534477492, 0.85341911805263, 0.12923347998204, -0.04625736007561, 4.48277706E6 },
			{ 3.09191371068437e-9, 0.000008983055096812155, 6.995724062e-5, 23.10934304144901, -0.00023663490511,
					-0.6321817810242, -0.00663494467273, 0.03430082397953, -0.00466043876332, 2.5551644E6 },
			{ 2.890871144776878e-9, 0.000008983055095805407, -3.068298e-8, 7.47137025468032, -3.53937994e-6,
					-0.02145144861037, -0.00001234426596, 0.00010322952773, -0.00000323890364, 826088.5 } };
	// {x offset, x scale, y polynomial terms (power 0..6), y divisor}
	private static double[][] llToMcCoefficients = new double[][] {
			{ -0.0015702102444, 111320.7020616939, 1.704480524535203E15, -1.033898737604234E16, 2.611266785660388E16,
					-3.51496691766537E16, 2.659570071840392E16, -1.072501245418824E16, 1.800819912950474E15, 82.5 },
			{ 0.0008277824516172526, 111320.7020463578, 6.477955746671607E8, -4.082003173641316E9,
					1.077490566351142E10, -1.517187553151559E10, 1.205306533862167E10, -5.124939663577472E9,
					9.133119359512032E8, 67.5 },
			{ 0.00337398766765, 111320.7020202162, 4.481351045890365E6, -2.339375119931662E7, 7.968221547186455E7,
					-1.159649932797253E8, 9.723671115602145E7, -4.366194633752821E7, 8.477230501135234E6, 52.5 },
			{ 0.00220636496208, 111320.7020209128, 51751.86112841131, 3.796837749470245E6, 992013.7397791013,
					-1.22195221711287E6, 1.340652697009075E6, -620943.6990984312, 144416.9293806241, 37.5 },
			{ -0.0003441963504368392, 111320.7020576856, 278.2353980772752, 2.485758690035394E6, 6070.750963243378,
					54821.18345352118, 9540.606633304236, -2710.55326746645, 1405.483844121726, 22.5 },
			{ -0.0003218135878613132, 111320.7020701615, 0.00369383431289, 823725.6402795718, 0.46104986909093,
					2351.343141331292, 1.58060784298199, 8.77738589078284, 0.37238884252424, 7.45 } };

	/**
	 * Takes the first row whose Y limit is at or below the point's Y, e.g. Y=3500000 first passes
	 * 3481989.83 at index 3. A negative Y matches no limit, so coefficients stay null and the
	 * result is null; the input point is left unchanged.
	 */
	public static Point convertMC2LL(Point point) {
		double[] coefficients = null;
		for (int i = 0; i < mcBandLimits.length; i++) {
			if (point.getY() >= mcBandLimits[i]) {
				coefficients = mcToLlCoefficients[i];
				break;
			}
		}
		return convertWithCoefficients(point, coefficients);
	}

	/**
	 * The input point is modified in place: X is wrapped into [-180, 180] and Y clamped to [-74,
	 * 74] before the band lookup. For example, X=540 becomes 180 and X=-200 becomes 160.
	 */
	public static Point convertLL2MC(Point point) {

		double[] coefficients = null;
		double lon = point.getX();
		while (lon > 180)
			lon -= 360;
		while (lon < -180)
			lon += 360;
		point.setX(lon);
		point.setY(Math.min(Math.max(point.getY(), -74), 74));

		for (int i = 0; i < llBandLimits.length; i++) {
			// For Y=30 the first limit met is 30 at index 3; for Y=74 it is 60 at index 1.
			if (point.getY() >= llBandLimits[i]) {
				coefficients = llToMcCoefficients[i];
				break;
			}
		}
		// Negative latitudes fail every test above because the lowest limit is 0. This scan starts
		// at limit 0, and Y <= -0 holds for any negative Y, so a southern point takes the last
		// row.
		if (coefficients == null) {
			for (int i = llBandLimits.length - 1; i >= 0; i--) {
				if (point.getY() <= -llBandLimits[i]) {
					coefficients = llToMcCoefficients[i];
					break;
				}
			}
		}
		return convertWithCoefficients(point, coefficients);
	}

	/**
	 * 通过百度的转换接口，把标准的gps转换成百度坐标
	 * 
	 * @param jzPoint
	 * @return
	 * @throws Exception
	 */
	public static Point getBaiduGpsPointByGps(Point jzPoint) throws Exception {
		// Returns the decoded shifted point as is, unlike getGpsPointByBaiduGps, which corrects
		// it. The response's x and y are Base64 text of decimal numbers.
		String jsonStr = fetchConvertResponse(jzPoint.getX(), jzPoint.getY());
		JSONObject jsonRet = new JSONObject(jsonStr);
		// A missing error key counts as success; only a positive code aborts.
		if (jsonRet.has("error") && jsonRet.getInt("error") > 0) {// 出错
			throw new EcityException("\u9366\u3127\u568e\u7487\u950b\u7730\u9367\u612d\u7223\u675e\ue101\u5d32\u9351\u6d2a\u654a");
		}
		String x = jsonRet.getString("x");
		String y = jsonRet.getString("y");
		x = decodeBase64(x);
		y = decodeBase64(y);
		double newX = Double.valueOf(x).doubleValue();
		double newY = Double.valueOf(y).doubleValue();

		Point ll = new Point();
		ll.setX(newX);
		ll.setY(newY);
		return ll;
	}

	/**
	 * 通过【百度】的转换接口，把标准的GPS转换成百度地图的GPS
	 * 
	 * @param gpsPointList
	 * @return
	 * @throws Exception
	 */
	public static List<Point> getBaiduPointByGps(List<Point> gpsPointList) throws Exception {
		// Empty input is rejected. Results are appended in request order, so output index i
		// matches input index i as long as the service answers one point per coordinate.
		List<Point> ptList = new ArrayList<Point>();
		if (gpsPointList.size() == 0) {
			throw new EcityException("\u9410\u89c4\u669f\u95b2\u5fd3\u76ac\u6d5c\ufffd1");
		}
		String reqStr = gpsPointList.get(0).getX() + "," + gpsPointList.get(0).getY();
		for (int i = 1; i < gpsPointList.size(); i++) {
			// Index 0 opens the first batch, and each index that is a multiple of 98 flushes the
			// batch and starts a new one with its own point. For example, 200 points go out as
			// requests of 98 (0–97), 98 (98–195) and 4 (196–199).
			if (i % 98 == 0) {
				ptList.addAll(queryBaiduConvert(reqStr));
				reqStr = gpsPointList.get(i).getX() + "," + gpsPointList.get(i).getY();
			} else {
				reqStr = reqStr + ";" + gpsPointList.get(i).getX() + "," + gpsPointList.get(i).getY();
			}
		}
		// Always true, since reqStr holds at least one point; this sends the last batch.
		if (reqStr.length() > 0) {
			ptList.addAll(queryBaiduConvert(reqStr));
		}

		return ptList;
	}

	/**
	 * 百度坐标转成gps
	 * 
	 * @param baidu_ppList
	 * @return
	 * @throws Exception
	 */
	public static List<Point> baidu2GpsOfWeb(List<Point> baidu_ppList) throws Exception {

		// Inverts the forward service by iteration. The offset d(p)=f(p)-p changes slowly, so
		// b-d(b) approximates the GPS point, and measuring d again at that estimate refines it.
		// Example: b=(120.170,30.140) and f(b)=(120.180,30.144) give l1=(120.160,30.136); if
		// f(l1)=(120.1698,30.1399), then l2=(120.1602,30.1361).
		List<Point> retList = new ArrayList<Point>();
		if (baidu_ppList.size() <= 0) {
			throw new EcityException("\u95c7\ufffd\u7455\u4f77\u7d36\u934f\u30e5\u6f57\u93cd\u56e9\u5063");
		}
		List<Point> l1_ppList = getBaiduPointByGps(baidu_ppList);

		// 纠正第一次
		for (int i = 0; i < baidu_ppList.size(); i++) {
			Point pt = baidu_ppList.get(i);
			Point l1_pt = l1_ppList.get(i);
			double dx = l1_pt.getX() - pt.getX();
			double dy = l1_pt.getY() - pt.getY();
			// Overwrites the service result in place, so l1_ppList holds the first estimate that
			// the second call sends. Both loops index the service lists by the input size and rely
			// on one returned point per input.
			l1_pt.setX(pt.getX() - dx);
			l1_pt.setY(pt.getY() - dy);
		}

		List<Point> l2_ppList = getBaiduPointByGps(l1_ppList);

		// 纠正第二次
		for (int i = 0; i < baidu_ppList.size(); i++) {
			Point pt = baidu_ppList.get(i);
			Point l1_pt = l1_ppList.get(i);
			Point l2_pt = l2_ppList.get(i);
			// The offset is measured at the first estimate but subtracted from the original Baidu
			// point.
			double dx = l2_pt.getX() - l1_pt.getX();
			double dy = l2_pt.getY() - l1_pt.getY();
			l2_pt.setX(pt.getX() - dx);
			l2_pt.setY(pt.getY() - dy);
		}

		return l2_ppList;
	}

	/**
	 * 把偏移的百度转换成标准的gps
	 * 
	 * @param gps_pt
	 * @return
	 * @throws Exception
	 */
	public static Point getGpsPointByBaiduGps(Point gps_pt) throws Exception {
		// One-step form of the inversion in baidu2GpsOfWeb, using the single-point service.
		String jsonStr = fetchConvertResponse(gps_pt.getX(), gps_pt.getY());
		JSONObject jsonRet = new JSONObject(jsonStr);
		if (jsonRet.has("error") && jsonRet.getInt("error") > 0) {// 出错
			throw new EcityException("\u9366\u3127\u568e\u7487\u950b\u7730\u9367\u612d\u7223\u675e\ue101\u5d32\u9351\u6d2a\u654a");
		}
		String x = jsonRet.getString("x");
		String y = jsonRet.getString("y");
		x = decodeBase64(x);
		y = decodeBase64(y);
		double newX = Double.valueOf(x).doubleValue();
		double newY = Double.valueOf(y).doubleValue();

		// 校正
		newX = gps_pt.getX() * 2 - newX;
		newY = gps_pt.getY() * 2 - newY;

		Point ll = new Point();
		ll.setX(newX);
		ll.setY(newY);
		return ll;
	}

	/**
	 * The MIME decoder skips line breaks and other characters outside the Base64 alphabet, and the
	 * bytes become a String in the platform default charset. Any decoding failure yields null.
	 */
	private static String decodeBase64(String input) {
		try {
			return new String(Base64.getMimeDecoder().decode(input));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads the whole response body and closes the connection, also when reading fails. Lines are
	 * joined without separators, so a JSON body must not depend on line breaks.
	 */
	private static String readBody(HttpURLConnection hc) throws IOException {
		String result = "";
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(hc.getInputStream()));

			String line;
			while ((line = in.readLine()) != null) {
				result += line;
			}
		} finally {
			if (in != null) {
				in.close();
			}
			hc.disconnect();
		}
		return result;
	}

	/**
	 * 百度地图转换接口<br>
	 * 使用百度接口，返回一批点的百度地图的gps点
	 * 
	 * @param reqStr
	 * @return
	 * @throws EcityException
	 */
	private static List<Point> queryBaiduConvert(String reqStr) throws EcityException {
		// The from and to parameters select the conversion, and reqStr is appended unencoded as
		// ";"-separated "x,y" pairs.
		String url_path = "http://api.map.baidu.com/geoconv/v1/?from=1&to=5&coords=" + reqStr + "&ak="
				+ BAIDU_KEY + "&output=json";
		String result = "";
		List<Point> ret_ppList = new ArrayList<Point>();

		URL url_path_url;
		try {

			url_path_url = new URL(url_path);
			HttpURLConnection hc = (HttpURLConnection) url_path_url.openConnection();
			hc.setDoOutput(true);
			hc.setRequestMethod("GET");
			hc.setRequestProperty(
					"Cookie",
					"YOUR_BAIDU_COOKIE");
			hc.setRequestProperty(
					"User-Agent",
					"Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.1; WOW64; Trident/6.0)");
			hc.setRequestProperty("Referer",
					"http://developer.baidu.com/map/index.php?title=webapi/guide/changeposition");

			result = readBody(hc);
			JSONObject jsonRet = new JSONObject(result);
			// Status is read as text and compared to "0"; any other value raises an exception that
			// carries the whole body.
			if (jsonRet.getString("status").equalsIgnoreCase("0")) {
				JSONArray resultArray = jsonRet.getJSONArray("result");
				for (int i = 0; i < resultArray.length(); i++) {
					Point baidu_pp = new Point();
					JSONObject point = resultArray.getJSONObject(i);
					baidu_pp.setX(point.getDouble("x"));
					baidu_pp.setY(point.getDouble("y"));
					ret_ppList.add(baidu_pp);
				}
			} else
				throw new EcityException("\u9367\u612d\u7223\u675e\ue101\u5d32\u9351\u6d2a\u654a!" + result);

		} catch (Exception e) {
			// This also catches the EcityException thrown above, so callers get only this outer
			// exception, whose message embeds the inner one.
			throw new EcityException("\u9367\u612d\u7223\u675e\ue101\u5d32:" + e.getMessage());
		}

		return ret_ppList;
	}

	/**
	 * 百度地图转换<br>
	 * 使用百度坐标转换接口，把标准GPS转换成偏移的百度坐标，返回原始应答
	 * 
	 * @param diff_X
	 * @param diff_Y
	 * @return
	 * @throws EcityException
	 */
	private static String fetchConvertResponse(double diff_X, double diff_Y) throws EcityException {
		// Single-point request; x and y are appended as Java's default double text, and the raw
		// body is returned for the callers to parse.
		String url = "http://api.map.baidu.com/ag/coord/convert?from=0&to=4";

		url += "&x=" + diff_X;
		url += "&y=" + diff_Y;

		String result = "";

		URL url_path_url;
		try {

			url_path_url = new URL(url);
			HttpURLConnection hc = (HttpURLConnection) url_path_url.openConnection();
			hc.setDoOutput(true);
			hc.setRequestMethod("GET");
			hc.connect();

			result = readBody(hc);
		} catch (Exception e) {
			throw new EcityException("\u9367\u612d\u7223\u675e\ue101\u5d32:" + e.getMessage());
		}

		return result;
	}

	private static Point convertWithCoefficients(Point point, double[] coefficients) {
		if ((point == null) || (coefficients == null))
			return null;
		Point result = new Point();

		// X maps linearly on its magnitude, while Y is divided by the row's divisor and fed into a
		// degree-6 polynomial. With the 30° LL-to-MC row, X=120 gives 0.00220636 +
		// 111320.70202·120 ≈ 13358484.24.
		double k = coefficients[0] + coefficients[1] * Math.abs(point.getX());
		double q_abs = Math.abs(point.getY());
		double divisor = coefficients[9];

		double m = q_abs / divisor;

		double m2 = coefficients[2] + coefficients[3] * m + coefficients[4] * m * m + coefficients[5] * m * m * m + coefficients[6] * m * m * m * m
				+ coefficients[7] * m * m * m * m * m + coefficients[8] * m * m * m * m * m * m;

		// Input signs are restored afterwards, so both halves of each axis share one row; an input
		// of 0 keeps sign +1.
		k *= (point.getX() < 0 ? -1 : 1);
		m2 *= (point.getY() < 0 ? -1 : 1);

		result.setX(k);
		result.setY(m2);

		return result;
	}

	/**
	 * Sent as ak on every queryBaiduConvert request; fetchConvertResponse sends no key.
	 */
	private static final String BAIDU_KEY = "YOUR_BAIDU_AK";
}
