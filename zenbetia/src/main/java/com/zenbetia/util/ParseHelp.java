/*
 * Parses diameter text into numbers. A pair with a separator such as "width*height" gives a
 * two-element array, a single number gives a one-element array, and null or empty input gives {0}.
 */
package com.zenbetia.util;

public class ParseHelp {
	public static double[] parseDiameter(String diamStr)
	{
		if (diamStr == null || diamStr.length() == 0)
			return new double[]{0};
		double diam = 0;
		// The separator must not be at position 0. For "600*400" the parts are "600" and "400",
		// giving {600.0, 400.0}. Parts after the second are ignored, and a non-numeric part throws
		// NumberFormatException to the caller.
		if (diamStr.indexOf("*") > 0){
			String[] words = diamStr.split("\\*");
			double width = Double.parseDouble(words[0].trim());
			double height = Double.parseDouble(words[1].trim());
			return new double[]{width,height};
		}else if (diamStr.indexOf("") > 0){
			String[] words = diamStr.split("");
			double width = Double.parseDouble(words[0].trim());
			double height = Double.parseDouble(words[1].trim());
			return new double[]{width,height};
		} else if (diamStr.indexOf("") > 0){
			String[] words = diamStr.split("");
			double width = Double.parseDouble(words[0].trim());
			double height = Double.parseDouble(words[1].trim());
			return new double[]{width,height};
		} else if (diamStr.indexOf("") > 0){
			String[] words = diamStr.split("");
			double width = Double.parseDouble(words[0].trim());
			double height = Double.parseDouble(words[1].trim());
			return new double[]{width,height};
		} else if (diamStr.indexOf(",") > 0){
			String[] words = diamStr.split(",");
			double width = Double.parseDouble(words[0].trim());
			double height = Double.parseDouble(words[1].trim());
			return new double[]{width,height};
		} else{
			try {
				diam = Double.parseDouble(diamStr.trim());
			} catch (Exception ex) {
				System.out.println("error! diamStr is invalid value, diamStr is: " + diamStr);			
			}
			
			return new double[]{diam};
		}
	}
}
