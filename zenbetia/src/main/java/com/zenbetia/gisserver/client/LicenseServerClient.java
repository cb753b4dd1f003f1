/*
 * Talks to a license server with short text commands, each sent by exchange over a new socket as a
 * four-byte little-endian length header followed by the command bytes, with the reply read back
 * the same way. Every public query builds a command from a three-digit code plus arguments and
 * passes it to sendCommand. A reply starting with "000" counts as success. The text after the
 * first 13 characters is the payload on success and is stored in lastErrCode on failure. Address,
 * port and timeout are plain fields read at each exchange.
 */
package com.zenbetia.gisserver.client;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Calendar;

final class LicenseServerClient
{
	/**
	 * Converted to milliseconds for the socket read timeout, so 60 means a 60000 ms wait.
	 */
	private int timeoutSeconds = 60;    // 等待系统回应信息的超时时间，单位：秒
	private String lastErrCode = "";    // 最近发生的错误代码
	private String serverAddr = "127.0.0.1";
	private int serverPort = 12000;
	
	/**
	 * 构造函数
	 */
	public LicenseServerClient() {
	}

	/**
	 * 获取最后发生的错误代码
	 * @return 错误代码
	 */
	public final String getLastErrCode() {
		return this.lastErrCode;
	}
	
	/**
	 * 设置要联接的服务器地址
	 */
	public final void setServerAddr(String addr) {
		this.serverAddr = addr;
	}

	/**
	 * 设置要联接的服务器端口
	 */
	public final void setServerPort(int port) {
		this.serverPort = port;
	}
	
	/**
	 * 设置网络信息超时时间，返回原先的超时时间，单位：秒
	 */
	public final int setTimeout(int sec) {
		int ret = this.timeoutSeconds;
		this.timeoutSeconds = sec;
		return ret;
	}
	
	/**
	 * 测试服务器是否可用
	 * @return 服务器是否可用
	 */
	public final boolean testServer() {
		String resp = sendCommand("000");
		if (resp.startsWith("000")) {
			return true;
		} else {
			// substring(13) expects replies of at least 13 characters; a local failure from
			// sendCommand has exactly a 13-character prefix, so this yields the code set by
			// exchange.
			lastErrCode = resp.substring(13, resp.length()); 
			return false;
		}
	}
	
	/**
	 * 获取服务器版本号
	 * @return 服务器版本号
	 */
	public final String getVersion() {
		String resp = sendCommand("001");
		if (resp.startsWith("000")) {
			return resp.substring(13, resp.length());
		} else {
			lastErrCode = resp.substring(13, resp.length()); 
			return "";
		}
	}
	
	/**
	 * 应用程序授权是否有效
	 * @param appName 应用程序标识名
	 * @return 应用程序是否有效
	 */
	public final boolean appIsValid(String appName) {
		String resp = sendCommand("006" + appName);
		if (resp.startsWith("000")) {
			return true;
		} else {
			lastErrCode = resp.substring(13, resp.length()); 
			return false;
		}
	}
	
	/**
	 * 获取应用程序的授权模块列表
	 * @param appName 应用程序标识名
	 * @return 模块名称列表，并用分号分隔
	 */
	public final String[] getAppModel(String appName) {
		String resp = sendCommand("007" + appName);
		if (resp.startsWith("000")) {
			String cmdParams = resp.substring(13, resp.length());
			// A payload of "A;B" gives {"A", "B"}; an empty payload gives one empty string.
			String[] modList = cmdParams.split(";");
			return modList;
		} else {
			lastErrCode = resp.substring(13, resp.length()); 
			return null;
		}
	}

	/**
	 * 成功登录
	 * @param appLic 应用程序标识名
	 * @param startMode 应用程序启动模式
	 * @return 登录是否成功
	 */
	public final boolean login(String appLic, int startMode) {
		// startMode 2 with appLic "abc" builds "0082-abc"; a null or empty appLic sends just
		// "0082".
		String cmdReq = "008" + startMode;
		if (appLic != null && !appLic.isEmpty()) {
			cmdReq += "-" + appLic;
		}
		String resp = sendCommand(cmdReq);
		if (resp.startsWith("000")) {
			return true;
		} else {
			lastErrCode = resp.substring(13, resp.length()); 
			return false;
		}
	}
	
	/**
	 * 注销到登录
	 * @return 操作调用是否成功
	 */
	public final boolean logout() {
		String resp = sendCommand("009");
		if (resp.startsWith("000")) {
			return true;
		} else {
			lastErrCode = resp.substring(13, resp.length()); 
			return false;
		}
	}
	
	/**
	 * 发送请求字符串到系统中去，并等待系统的回应
	 * @param command 要发送的字符串
	 * @return 系统回应后的字符串
	 */
	private String sendCommand(String command) {
		byte[] recv = exchange(command);    // 向系统发送信息
		if (recv == null) {
			// Builds a failure reply locally: the 13-character prefix does not start with "000",
			// and callers cut it off with substring(13), leaving the error code from exchange.
			return "0010123456789" + lastErrCode;
		}
		String result = null;
		try {
			// Replies are decoded as GBK, while exchange encodes commands with the platform
			// default charset.
			result = new String(recv, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 发送数据到系统中，并等待系统的回应
	 * @param cmd 要发送的字符串
	 * @return 系统调用的返回值 
	 */
	private byte[] exchange(String cmd)
	{
		byte[] outBuffer = null;
		byte[] orgBuffer = null;
		// Cleared first so that a code left here belongs to this call; IOException paths return
		// null with it still empty.
		lastErrCode = "";
		orgBuffer = cmd.getBytes();
		int orgBufferLen = orgBuffer.length;
		OutputStream out;
		InputStream in;
		try
		{
			Socket sk = new Socket(serverAddr, serverPort);
			sk.setSoTimeout(timeoutSeconds * 1000);
			if (sk.isConnected())
			{				
				out = sk.getOutputStream();
				// 1、发送字节流长度，起握手作用
				byte[] bytLen = intToBytes(orgBufferLen);
				out.write(bytLen);
				// 2、发送XML字节流
				out.write(orgBuffer);
				// 3、接收字节流的长度，等待接收字节流
				in = sk.getInputStream();
		        byte[] inBuf = new byte[4];
		        // The first read takes the four-byte length header; if it reads no data, or the
		        // length is zero or below, the result is ErrRecvLength.
		        if (in.read(inBuf) > 0)
		        {
		        	int nDataLen = bytesToInt(inBuf);  // 所要接收的字节流的总长度
		        	if (nDataLen > 0)
		        	{
		        		outBuffer = new byte[nDataLen];
		        		in = sk.getInputStream();
						byte[] inBuffer = new byte[20480];
						int lenRecv = 0;
						int nRecvIndex = 0;
						// Keeps reading into the preallocated buffer until the server ends the
						// stream; a read timeout throws IOException, and the method then returns
						// null.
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
	}
	
	/**
	 * 写入日志文件
	 */
	public static void writeLog(String file, String log) {
		try {
			// Prefixes the line with the current time in brackets and appends it, creating the
			// file if needed; any failure is silently dropped.
			log = "[" + Calendar.getInstance().getTime().toString() + "]" + log;
			File dest = new File(file);
			if (!dest.exists())
				dest.createNewFile();
			BufferedWriter writer = new BufferedWriter(new FileWriter(dest, true));
			writer.write(log);
			writer.newLine();
			writer.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 将整型数变为字节流
	 * @param value 表示一个整型数值
	 * @return 由比表示变换后的字节流表示
	 */
	public static byte[] intToBytes( int value ) { 
        // Little-endian: 300 gives {0x2C, 0x01, 0, 0}.
        byte[] src = new byte[4];
        src[0] = (byte)( value);
        src[1] = (byte)( value>>8);
        src[2] = (byte)( value>>16);
        src[3] = (byte)( value>>24);
        return src; 
    }   
    
	/**
	 * 将字节流变为整型数
	 * @param src 一段表示为整型数据的字节流
	 * @return 变换后的实际整型数
	 */
    public static int bytesToInt(byte[] src) { 
        int value; 
        int temp;
        value = 0;
        for (int i = 0; i < 4; i++) {
        	// Masking with 0xFF prevents sign extension, so {0x2C, 0x01, 0, 0} decodes back to 44
        	// + 256 = 300.
        	temp = (int)(src[i]&0xFF);
        	temp = temp << (8 * i);
            value += temp; 
        }
        return value; 
    }
    
    /**
     * 将字节流转换为字符串
     * @param src 字节流表示的字符串
     * @return 变换后的实际字符串
     */
    public static String bytesToString(byte[] src) {
    	String ret = "";
    	try {
    		// If decoding fails the result stays empty; trim then removes surrounding whitespace
    		// and control characters.
    		ret = new String(src, "GBK");
    	} catch (Exception err) {}
    	ret = ret.trim();
    	return ret;
    }
}
