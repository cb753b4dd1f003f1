/*
 * Holds one request's outcome as plain public fields. SetBaseResultInfo sets only the code and
 * flag, so the caller must fill in the description, data and both timestamps.
 */
package com.zenbetia.gisserver.client.basdefine;

import java.util.Calendar;

/**
 * 请求执行结果：GisServerClient 对每次请求的处理结果（不做XML序列化）
 * ErrFlag 1 表示成功，0 表示失败；rtnData 是回应中第一个 # 之后的扩展数据
 */
public class BaseResultInfo {
	public int ErrFlag;
	public String RtnCode;
	/**
	 * Starts as an empty string rather than null, so it can be read before any failure is
	 * recorded.
	 */
	public String ErrDisc = "";
	public boolean unsettled;
	public byte[] rtnData;
	public Calendar stOprTime;
	public Calendar edOprTime;

	/**
	 * 设置返回代码和成功标志
	 */
	public void SetBaseResultInfo(String code, int flag) {
		this.RtnCode = code;
		this.ErrFlag = flag;
	}
}
