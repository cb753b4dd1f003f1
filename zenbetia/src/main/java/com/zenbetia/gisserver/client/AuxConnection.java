/*
 * Internal auxiliary connection that adds nothing to the inherited socket exchange.
 */
package com.zenbetia.gisserver.client;

/**
 * 系统内部用的附属联接
 *
 */
final class AuxConnection	extends SocketClient 
{
	/**
	 * 构造函数
	 */
	public AuxConnection() { 
		super();
	}
}
