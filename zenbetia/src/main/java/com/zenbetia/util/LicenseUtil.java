/*
 * Checks that the program is licensed for this machine's network hardware address up to a stored
 * date. An entry is the text ",MAC-DAY;" passed through xorTransform. license.txt in the parent of
 * the code location holds one or more such entries. checkLicense locates that file, reverses the
 * XOR and looks for the entry containing the local MAC, comparing its trailing date text with the
 * current time. getLocalMac caches its first result in a static field, so later calls skip the
 * network lookup.
 */
package com.zenbetia.util;

import com.zenbetia.exception.EcityException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenseUtil {
	/**
	 * Uppercase hex form of the MAC once computed; it is never reset, so a later change of adapter
	 * is not seen within the same run.
	 */
	private static String cachedMac = null;

	public static void main(String[] args) throws UnknownHostException, SocketException, EcityException {
		System.out.println(createLicense(getLocalMac(), ""));
		String strO = xorTransform("");
		String strM = "";
		String[] licenses = strO.split(";");
		for (int i = 0; i < licenses.length; i++) {
			if (licenses[i] != null && licenses[i].length() > 0 && licenses[i].indexOf(strM) >= 0) {
				String strTime = new SimpleDateFormat("").format(new Date());
				strTime.compareTo(licenses[i].substring(licenses[i].lastIndexOf("-") + 1));
			}
		}
	}

	/**
	 * Throws when license.txt is missing, empty or unreadable, and also when no entry matches or
	 * the matching entry has expired.
	 */
	public static void checkLicense() throws EcityException {
		String licensePath = getLicensePath();
		if (!checkLicenseFile(licensePath)) {
			throw new EcityException("软件未成功注册!");
		}
	}

	public static String createLicense(String mac, String day) throws EcityException {
		// Only the length is checked, not that the eight characters are digits.
		if (day.length() != 8) {
			throw new EcityException("请输入8位数字,如:20201010");
		}
		// For MAC "a1b2c3d4e5f6" and day "20201010", the text before XOR is
		// ",A1B2C3D4E5F6-20201010;". The trailing ";" lets several entries be concatenated and
		// later split apart.
		return xorTransform(("," + mac.toUpperCase() + "-" + day + ";"));
	}

	public static String getLicensePath() throws EcityException {
		String path = getSysRunPrePath() + "/license.txt";
		if (new File(path).exists() == false) {
			throw new EcityException("" + path + "");
		}
		return path;
	}

	/**
	 * 获取软件运行目录的上级路径
	 * 
	 * @return
	 */
	public static String getSysRunPrePath() {
		// For "/d:/app/lib/x.jar" the steps give "d:\app\lib\x.jar\", then "d:\app\lib\x.jar",
		// then "d:\app\lib\". For the directory "/d:/app/classes/" the result is "d:\app\", the
		// parent directory.
		String path = LicenseUtil.class.getProtectionDomain().getCodeSource().getLocation().getFile().toLowerCase()
				.replace("/", "\\");
		if (path.startsWith("\\"))
			path = path.substring(1, path.length());
		if (path.endsWith("\\") == false)
			path = path + "\\";

		path = path.substring(0, path.lastIndexOf("\\"));// 上级目录的工作空间
		path = path.substring(0, path.lastIndexOf("\\") + 1);
		return path;
	}

	public static boolean checkLicenseFile(String licensePath) throws EcityException {
		String str = readLicenseFile(licensePath);
		if (str == null || str.length() == 0) {
			throw new EcityException("认证文件内容为空! " + licensePath);
		}
		String strM = "";
		try {
			// Uppercased so it matches the MAC text that createLicense uppercases.
			strM = getLocalMac().toUpperCase();

		} catch (SocketException e) {
			throw new EcityException("" + e.getMessage());
		} catch (UnknownHostException e) {
			throw new EcityException("" + e.getMessage());
		}
		// XOR with the same constant is its own inverse, so this restores the text that
		// createLicense produced.
		String strO = xorTransform(str);
		String[] licenses = strO.split(";");
		for (int i = 0; i < licenses.length; i++) {
			if (licenses[i] != null && licenses[i].length() > 0 && licenses[i].indexOf(strM) >= 0) {
				String strTime = new SimpleDateFormat("").format(new Date());
				// Comparison is lexical on the text after the last "-" of the first entry that
				// contains the MAC. Only a strictly greater current value rejects, so an equal
				// value still passes.
				if (strTime.compareTo(licenses[i].substring(licenses[i].lastIndexOf("-") + 1)) > 0) {
					return false;
				} else {
					return true;
				}
			}
		}
		// Reaching here means no entry contains this MAC.
		return false;
	}

	/**
	 * 读取文件内容
	 * 
	 * @param path
	 * @return
	 * @throws EcityException
	 * 
	 */
	private static String readLicenseFile(String path) throws EcityException {
		StringBuilder sb = new StringBuilder();
		try {
			String encoding = "UTF-8";
			File file = new File(path);
			// A missing path or a directory throws inside the try, and the catch rewraps it as the
			// generic read error.
			if (file.isFile() && file.exists()) { // 判断文件是否存在
				InputStreamReader read = new InputStreamReader(new FileInputStream(file), encoding);// 考虑到编码格式
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					// Lines are appended without separators, so an entry split across lines is
					// rejoined.
					sb.append(lineTxt);
				}
				read.close();
			} else {
				throw new EcityException("找不到指定的文件");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new EcityException("读取文件内容出错");
		}

		return sb.toString();
	}

	/**
	 * 获取MAC地址
	 * 
	 * @return
	 * @throws SocketException
	 * @throws UnknownHostException
	 */
	public static String getLocalMac() throws SocketException, UnknownHostException {
		if (cachedMac != null) {
			return cachedMac;
		}
		// 获取网卡，获取地址
		byte[] mac = NetworkInterface.getByInetAddress(InetAddress.getLocalHost()).getHardwareAddress();
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < mac.length; i++) {
			// 字节转换为整数
			int temp = mac[i] & 0xff;
			String str = Integer.toHexString(temp);
			if (str.length() == 1) {
				sb.append("0" + str);
			} else {
				sb.append(str);
			}
		}
		cachedMac = sb.toString().toUpperCase();
		return cachedMac;
	}

	private static String xorTransform(String s) {// 异或加密算法

		String str = s;
		char a[] = str.toCharArray();
		for (int i = 0; i < a.length; i++) {
			// Each char is XORed with the same constant; applying the method twice returns the
			// original text.
			a[i] ^= 0x74;
		}
		str = new String(a);
		return str;
	}
}
