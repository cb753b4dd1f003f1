package com.zenbetia.log;

public class LogQueryFilter {
	/**
	 * Empty means no user filter. The field is package-private, so only com.zenbetia.log classes can
	 * set it.
	 */
	String operuser="";
}
