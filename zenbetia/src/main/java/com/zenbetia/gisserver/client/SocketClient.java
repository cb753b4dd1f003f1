/*
 * Base socket client that sends a string, or an object serialized with JAXB, to a server and
 * returns the raw reply. It uses the same four-byte little-endian length framing as
 * LicenseServerClient and borrows that class's conversion helpers. Address, port and timeout are
 * kept per instance and apply on each call, and lastErrCode records why the latest exchange
 * returned null.
 */
package com.zenbetia.gisserver.client;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

/**
 * 传送Socket代理。此类主要用于其他传送对象的基类
 *
 */
class SocketClient
	implements Serializable
{
	/**
	 * 180 seconds becomes a 180000 ms socket read timeout.
	 */
	private int timeoutSeconds = 180;    // 等待系统回应信息的超时时间，单位：秒
	private String lastErrCode = "";     // 最近的错误代码
	private String serverAddr = "127.0.0.1";
	private int serverPort = 9999;

	/**
	 * 获取最近的错误代码
	 * @return 错误代码
	 */
	public final String getLastError() {
		return this.lastErrCode;
	}
	
	/**
	 * 构造函数
	 */
	public SocketClient() {
	}
	
	/**
	 * 设置要联接的服务器
	 */
	public final void setServer(String serverAddr, int serverPort) {
		// Takes effect from the next send; no connection is held between calls.
		this.serverAddr = serverAddr;
		this.serverPort = serverPort;
	}

	/**
	 * 发送一个业务对象到系统中去，并等待系统的回应
	 * @param obj 要发送的对象
	 * @return 系统回应后的字节数组
	 */
	public final byte[] sendObject(Object obj)
		throws FileNotFoundException, IOException, Exception
	{
		String xml = XmlSerialization.SerializerXml_JAXB(obj);
		// When JAXB marshalling throws, SerializerXml_JAXB returns an empty string, so the call
		// ends here with ErrXmlSerialize and the server is never contacted.
		if (xml == null || xml.isEmpty()) {
			lastErrCode = "ErrXmlSerialize";
			return null;
		}
		return exchange(xml);
	}	

	/**
	 * 发送一个字符串到系统中去，并等待系统的回应
	 * @param data 要发送的字符串
	 * @return 系统回应后的字符串
	 */
	public final String sendString(String data) {
		byte[] recv = exchange(data);
		if (recv == null) {
			return null;
		}
		String result = null;
		try {
			// A null from exchange is passed on; otherwise the reply bytes are decoded as GBK.
			result = new String(recv, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 发送数据到系统中，并等待系统调用结束
	 * @param data 要发送的字符串
	 * @return 系统返回的字节流 
	 */
	private byte[] exchange(String data)
	{
		byte[] outBuffer = null;
		byte[] orgBuffer = null;
		// Preset so that any null return without its own code, including one after an IOException,
		// reports ErrNull.
		lastErrCode = "ErrNull";
		// Encoded with the platform default charset; the length header counts these bytes, not
		// characters.
		orgBuffer = data.getBytes();
		int orgBufferLen = orgBuffer.length;
		OutputStream out;
		InputStream in;
		Socket sk = null;
		try
		{
			sk = new Socket(serverAddr, serverPort);
			sk.setSoTimeout(timeoutSeconds * 1000);
			if (sk.isConnected())
			{				
				out = sk.getOutputStream();
				// 1、发送字节流长度，起握手作用
				byte[] bytLen = LicenseServerClient.intToBytes(orgBufferLen);
				out.write(bytLen);
				// 2、发送XML字节流
				out.write(orgBuffer);
				// 3、接收字节流的长度，等待接收字节流
				in = sk.getInputStream();
		        byte[] inBuf = new byte[4];
		        if (in.read(inBuf) > 0)
		        {
		        	int nDataLen = LicenseServerClient.bytesToInt(inBuf);  // 所要接收的字节流的总长度
		        	if (nDataLen > 0)
		        	{
		        		outBuffer = new byte[nDataLen];
		        		in = sk.getInputStream();
						byte[] inBuffer = new byte[20480];
						int lenRecv = 0;
						int nRecvIndex = 0;
						while ((lenRecv = in.read(inBuffer)) > 0) {
							System.arraycopy(inBuffer, 0, outBuffer, nRecvIndex, lenRecv);
							nRecvIndex += lenRecv;
						}
		        	}
		        	else {
		        		lastErrCode = "ErrRecvLength";
		        		return null;
		        	}
		        }
		        else {
	        		lastErrCode = "ErrRecvLength";
	        		return null;
	        	}
				sk.shutdownInput();
				sk.shutdownOutput();
				sk.close();
				out.close();
				in.close();
			}
			else {
				lastErrCode = "ErrSocketConnect";
				sk.close();
				return null;
			}
			return outBuffer;
		}
		catch (IOException err)
		{
			System.err.println(err.getMessage());
			return null;
		}
		finally
		{
			// Runs after every return, including the early ones, so the socket is closed whichever
			// path was taken.
			if (sk != null) {
				try {
					sk.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
