/*
 * Sends named operations to a remote GIS server over AuxConnection and turns the replies into
 * typed result objects. Each public query method fills a request's mapName and opName, then calls
 * TrySendRequest, which wraps SendRequest. SendRequest splits the reply at its first '#' into a
 * PwReturn header and an extension payload, and stores the outcome in the shared result field.
 * IsRequestSucc then decides whether the payload is parsed with XmlSerialization, often after
 * renaming tags. Init loads the operation and error description tables that the logging and
 * error-text lookups rely on. Each completed SendRequest overwrites result, operTime and oprFlish,
 * so concurrent calls on one instance overwrite each other's state.
 */
package com.zenbetia.gisserver.client;

import com.zenbetia.gisserver.client.basdefine.BaseResultInfo;
import com.zenbetia.gisserver.client.serialdefine.AccidentResponse;
import com.zenbetia.gisserver.client.serialdefine.AlongLineQueryOpr;
import com.zenbetia.gisserver.client.serialdefine.BaseSerialOper;
import com.zenbetia.gisserver.client.serialdefine.DbMetaInfos;
import com.zenbetia.gisserver.client.serialdefine.Fields;
import com.zenbetia.gisserver.client.serialdefine.FindOpr;
import com.zenbetia.gisserver.client.serialdefine.FindResponses;
import com.zenbetia.gisserver.client.serialdefine.GetOffDataOpr;
import com.zenbetia.gisserver.client.serialdefine.IdentifyOpr;
import com.zenbetia.gisserver.client.serialdefine.IdentifyResponses;
import com.zenbetia.gisserver.client.serialdefine.LayerQueryOpr;
import com.zenbetia.gisserver.client.serialdefine.LayerQueryResponse;
import com.zenbetia.gisserver.client.serialdefine.Layers;
import com.zenbetia.gisserver.client.serialdefine.LegendResponse;
import com.zenbetia.gisserver.client.serialdefine.LocDataQueryOpr;
import com.zenbetia.gisserver.client.serialdefine.MapRange;
import com.zenbetia.gisserver.client.serialdefine.PwAccidentOpr;
import com.zenbetia.gisserver.client.serialdefine.PwLayerDataOper;
import com.zenbetia.gisserver.client.serialdefine.PwMapDispOpr;
import com.zenbetia.gisserver.client.serialdefine.PwPicInfo;
import com.zenbetia.gisserver.client.serialdefine.PwPrintOpt;
import com.zenbetia.gisserver.client.serialdefine.PwReturn;
import com.zenbetia.gisserver.client.serialdefine.PwView3DOpr;
import com.zenbetia.gisserver.client.serialdefine.PwWatchHCrossOpr;
import com.zenbetia.gisserver.client.serialdefine.StatisticNetResponse;
import com.zenbetia.gisserver.client.serialdefine.TransectAnalysis;
import com.zenbetia.gisserver.client.serialdefine.TransectResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

public class GisServerClient {

	// 类成员变量,调用前必须先给这些变量赋值
	private String userIP;
	/**
	 * loginName, and userIP just above, only appear in the text of user operation log lines.
	 */
	private String loginName;
	private boolean writeUserLog;
	private boolean writeExceptionLog;
	/**
	 * Defaults apply until Init or the setters replace them; every send uses the current values.
	 */
	private String serverIP = "127.0.0.1";
	private int gisPort = 9999;
	/**
	 * Init and both log writers take the part of this path before its last backslash, so it must
	 * contain at least one backslash.
	 */
	private String mapDir; // 必须赋值
	/**
	 * Filled on first log write as the parent of mapDir plus \SysLog when left unset, and kept
	 * afterwards.
	 */
	private String logDir;
	/**
	 * The constructor sets this to an empty string; Init then derives it from mapDir unless a
	 * value was set first.
	 */
	private String errDescDir; // 可以为空

	/**
	 * Holds the BaseResultInfo from the most recent completed SendRequest; RequestMapLayerLst
	 * reads its payload from here.
	 */
	private BaseResultInfo result;
	/**
	 * Start time of the latest request; SendRequest copies it into the result as stOprTime.
	 */
	private Calendar operTime;
	/**
	 * These initial empty tables are replaced wholesale by Init; before that, every lookup falls
	 * back to the unknown-code text.
	 */
	private Hashtable<String, String> operDescs = new Hashtable<String, String>(100);
	private Hashtable<String, String> errDescs = new Hashtable<String, String>(100);

	/**
	 * Set true by the constructor and after each request; no method here sets it false.
	 */
	private boolean oprFlish; // 操作是否完成标志
	public String getUserIP() {
		return userIP;
	}
	public void setUserIP(String userIP) {
		this.userIP = userIP;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public boolean isWriteUserLog() {
		return writeUserLog;
	}
	public void setWriteUserLog(boolean writeUserLog) {
		this.writeUserLog = writeUserLog;
	}
	public boolean isWriteExceptionLog() {
		return writeExceptionLog;
	}
	public void setWriteExceptionLog(boolean writeExceptionLog) {
		this.writeExceptionLog = writeExceptionLog;
	}
	public String getServerIP() {
		return serverIP;
	}
	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}
	public int getGisPort() {
		return gisPort;
	}
	public void setGisPort(int gisPort) {
		this.gisPort = gisPort;
	}
	public String getMapDir() {
		return mapDir;
	}
	public void setMapDir(String mapDir) {
		this.mapDir = mapDir;
	}
	public String getLogDir() {
		return logDir;
	}
	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}
	public String getErrDescDir() {
		return errDescDir;
	}
	public void setErrDescDir(String errDescDir) {
		this.errDescDir = errDescDir;
	}
	public BaseResultInfo getResult() {
		return result;
	}
	public void setResult(BaseResultInfo result) {
		this.result = result;
	}
	public Calendar getOperTime() {
		return operTime;
	}
	public void setOperTime(Calendar operTime) {
		this.operTime = operTime;
	}
	public boolean isOprFlish() {
		return oprFlish;
	}
	public void setOprFlish(boolean oprFlish) {
		this.oprFlish = oprFlish;
	}
	
	

	/**
	 * constructor
	 */
	public GisServerClient() {
		writeUserLog = true;
		writeExceptionLog = true;
		oprFlish = true;
		errDescDir = "";
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// 基础的字符串操作和错误信息
	// ///////////////////////////////////////////////////////////////////////////////////

	/**
	 * 对Web服务器的操作行为写日志文件,这是程序对WebGis服务器操作的日志 日志文件名为WebSvrOprLog_x.txt，
	 * 其中x是年月日
	 * 
	 * @param logLine
	 *            The msg to write in Log file.
	 */
	public void WriteUserOprLog(String logLine) {
		// Logging is skipped entirely when disabled, before any directory work.
		if (!writeUserLog)
			return;
		if (logDir == "" || logDir == null) {
			if (mapDir == "" || mapDir == null)
				return;
			// 取得服务根目录，并设置日志目录
			int intPos = mapDir.lastIndexOf('\\');
			// For example, mapDir D:\Gis\maps gives logDir D:\Gis\SysLog. Without a backslash,
			// lastIndexOf returns -1 and substring throws outside the try.
			logDir = mapDir.substring(0, intPos);
			logDir = logDir + "\\SysLog";
		}
		// Month and day are not zero-padded, so one file per calendar day is appended to.
		String logFile = "WebSvrOprLog_" + Calendar.getInstance().get(Calendar.YEAR)
				+ (Calendar.getInstance().get(Calendar.MONTH) + 1)
				+ Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + ".txt";
		File logPath = new File(logDir);
		try {
			if (!logPath.exists())
				logPath.mkdirs();
			// Any exception from creating the directory or writing the line is swallowed, so a
			// logging failure never reaches the caller.
			LicenseServerClient.writeLog(logDir + "\\" + logFile, logLine);
		} catch (Exception ex) {
			// 写日志失败时忽略
		}
	}

	/**
	 * 对Web服务器的操作行为写日志文件,这是程序对WebGis服务器操作的日志 日志文件名为WebSvrOprLog_x.txt，
	 * 其中x是年月日
	 * 
	 * @param OprResult
	 *            The operation's result.
	 * @param operDesc
	 *            The information note. is can be "map refresh 2 secs"
	 * @param errCode
	 *            If error, there we can put down operation errCode, then we
	 *            could get the error message from errDescs.
	 */
	public void WriteUserOprLog(int OprResult, String operDesc, String errCode) {
		if (!writeUserLog)
			return;
		// 构造日志消息体
		String logLine = "";
		logLine = "user:" + loginName + ",IP:" + userIP + " ";
		// OprResult comes from IsRequestSucc, so both 1 (success) and 2 (success with data) count
		// as success.
		if (OprResult > 0) {
			logLine = logLine + operDesc + " success";
		} else {
			// The error text is looked up in the table loaded by Init, keyed by the server's
			// return code.
			if (errDescs != null)
				logLine = logLine + operDesc + "fault:" + errDescs.get(errCode);
			else
				logLine = logLine + operDesc + "fault:no error message!";
		}
		// Delegates to the single-string overload, which applies the directory and file-name
		// rules.
		WriteUserOprLog(logLine);
	}

	/**
	 * 对WEB服务器异常行为写异常日志文件,日志文件名为WebSvrOprLog_x.txt，其中x是年月日
	 * 
	 * @param pos
	 *            where the exception happen.
	 * @param note
	 *            note message
	 */
	public void WriteSysExceptionLog(String pos, String note) {
		// Gated by its own flag, but it writes to the same daily WebSvrOprLog file as the user
		// log.
		if (!writeExceptionLog)
			return;
		// The same lazy logDir derivation as WriteUserOprLog; whichever writer runs first fixes
		// logDir for both.
		if (logDir == "" || logDir == null) {
			if (mapDir == "" || mapDir == null)
				return;
			// 取得服务根目录，并设置日志目录
			int intPos = mapDir.lastIndexOf('\\');
			logDir = mapDir.substring(0, intPos);
			logDir = logDir + "\\SysLog";
		}
		// Example: pos "GetMap-draw map" and note "java.net.ConnectException" give
		// "pos:GetMap-draw map,note: java.net.ConnectException".
		String log = "pos:" + pos + ",note: " + note;
		String logFile = "WebSvrOprLog_" + Calendar.getInstance().get(Calendar.YEAR)
				+ (Calendar.getInstance().get(Calendar.MONTH) + 1)
				+ Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + ".txt";
		File logPath = new File(logDir);
		try {
			if (!logPath.exists())
				logPath.mkdirs();
			LicenseServerClient.writeLog(logDir + "\\" + logFile, log);
		} catch (Exception ex) {
			// 写日志失败时忽略
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// GisServerClient主要函数
	// ///////////////////////////////////////////////////////////////////////////////////
	/**
	 * 初始化客户端
	 * 
	 * @param serverIP
	 *            The IP Address of the gisServer
	 * @param gisPort
	 *            The Port Number of the gisServer
	 * @param mapDir
	 *            The map directory
	 * @param writeUserLog
	 *            Whether write the user's operation in the log files.
	 */
	public void Init(String serverIP, int gisPort, String mapDir,
			boolean writeUserLog) {
		// The connection settings take effect on the next send; no connection is opened here.
		this.serverIP = serverIP;
		this.gisPort = gisPort;
		this.mapDir = mapDir;
		this.writeUserLog = writeUserLog;

		// 1.初始化error，operation对应的文字描述文件的路径
		String operDescfileName = "GisErrAndOper.xml";
		// A directory set through setErrDescDir before Init is kept; otherwise it becomes the
		// parent of mapDir plus \program.
		if (errDescDir == "" || errDescDir == null) {
			int intPos = this.mapDir.lastIndexOf('\\');
			// Example: mapDir D:\Gis\maps gives errDescDir D:\Gis\program and the file
			// D:\Gis\program\GisErrAndOper.xml.
			errDescDir = this.mapDir.substring(0, intPos);
			errDescDir = errDescDir + "\\program";
		}
		String errDescFile = errDescDir + "\\" + operDescfileName;
		// Reads the operation and error code tables from the description file.
		CodeTableParser parser = new CodeTableParser(errDescFile); // 读取描述文件
		// Both tables are replaced by whatever the parser returns; the lookup methods check for
		// null before use.
		operDescs = parser.getOpCodes();
		errDescs = parser.getErrCodes();
	}

	/**
	 * send a request to GisServer.Communication with remote WebGis GisServer
	 * 
	 * @param data
	 *            The request info which will send to gisServer.
	 * @return The response info from gisServer. if there is no response, it
	 *         will return an empty string.
	 */
	public String SendRequest(String data) {
		// Returns an empty string rather than null when sending fails, so callers can test length.
		String rtnData = "";
		// 1.初始化网络连接
		AuxConnection netConn = new AuxConnection();
		// The setServer call is outside the try, so only a failure in sendString is turned into an
		// empty string.
		netConn.setServer(serverIP, gisPort);
		// 2.发送请求，并等待反馈数据
		try {
			rtnData = netConn.sendString(data);
		} catch (Exception ex) {
			// 通信失败时返回空串
		}
		return rtnData;
	}

	/**
	 * 向GisServer发送请求.这个是发送请求的核心函数,底层调用的主要是AuxConnection实现
	 * 
	 * @param request
	 *            发送请求内容，包含命令名称以及相应的xml格式参数数据。
	 * @return 返回的执行指令结果
	 */
	public BaseResultInfo SendRequest(BaseSerialOper request) throws Exception {
		// 1.初始化网络连接
		AuxConnection netConn = new AuxConnection();
		// No try block here, so exceptions from setServer or sendObject propagate; TrySendRequest
		// is the wrapper that catches them.
		netConn.setServer(serverIP, gisPort);
		// 2.发送请求，并等待反馈数据
		operTime = Calendar.getInstance();
		byte[] rtnData = null;
		BaseResultInfo ret_value = new BaseResultInfo();
		// If sendObject throws, operTime is already updated but result keeps the previous call's
		// value.
		rtnData = netConn.sendObject(request);

		// 3.对反馈数据进行处理
		// 正确的返回数据,注意只对命令头进行串行化,因此要检测出命令头
		ret_value.SetBaseResultInfo("", 1);
		// Index of the first '#', which separates the serialized PwReturn header from the
		// extension payload.
		int dataPosi = 0;
		// A null reply or one shorter than 10 bytes is treated as a communication failure and
		// takes the error-code branch.
		if (rtnData != null && rtnData.length >= 10) {
			// 3.1 提取PwReturn
			BaseSerialOper pwReturn = new BaseSerialOper();
			dataPosi = 0;
			int rtnSize = rtnData.length;
			// Scans to the first '#'; with no '#', dataPosi ends at rtnSize and the whole reply is
			// parsed as the header.
			while (dataPosi < rtnSize && rtnData[dataPosi] != '#')
				dataPosi++;
			// 3.2 构建pwReturn
			byte[] data = new byte[dataPosi];
			System.arraycopy(rtnData, 0, data, 0, dataPosi);
			// No target type is passed, so the XML decides the class; a header that is not a
			// PwReturn makes the cast below throw ClassCastException, which TrySendRequest
			// catches.
			pwReturn = (BaseSerialOper) XmlSerialization
					.DeserializerXml_JAXB(data, null);
			// 3.3 看执行结果得出执行操作正确与否
			if (pwReturn == null)
				ret_value.SetBaseResultInfo("ErrXmlDeserialize", 0);
			else {
				ret_value.SetBaseResultInfo("", 1);
				PwReturn ret = (PwReturn) pwReturn;
				// Any flag other than 1 is a server-side failure; the server code becomes RtnCode,
				// and errmsg is appended to ErrDisc.
				if (ret.flag != 1) {// 操作失败
					ret_value.SetBaseResultInfo(ret.code, 0);
					ret_value.ErrDisc += ret.errmsg;
				} else {// 提取扩展数据,于第一个#之后,其后任何#都认为是数据的一部分
					// Steps past the '#'. With no '#', dataPosi becomes rtnSize + 1, so tmpLen is
					// negative and no payload is attached.
					dataPosi++;// 调整到分割符#之后
					int tmpLen = rtnSize - dataPosi;
					// Example: reply "<PwReturn .../>#<Legend>...</Legend>" attaches the bytes
					// after '#'. A payload of 0 or 1 byte is ignored, and unsettled is not set
					// here.
					if (tmpLen >= 2) {
						byte[] extData = new byte[tmpLen];
						System.arraycopy(rtnData, dataPosi, extData, 0, tmpLen);
						// unsettled marks that rtnData carries a payload; IsRequestSucc reports
						// this as 2.
						ret_value.unsettled = true;
						ret_value.rtnData = extData;
					}
				}
			}
		} else {// 失败 报错码
			String errcode = netConn.getLastError();
			// The connection's generic "ErrNull" code is reported as "ErrCommunication" so the
			// description table can explain it.
			if (errcode == "ErrNull")
				errcode = "ErrCommunication";
			ret_value.SetBaseResultInfo(errcode, 0);
		}
		result = ret_value;
		// 4.自动附加参数设置
		result.edOprTime = Calendar.getInstance();
		result.stOprTime = operTime;
		// On failure, ErrDisc is replaced by the table description for RtnCode, which overwrites
		// the server errmsg appended above.
		if (result.ErrFlag == 0)
			result.ErrDisc = GetErrDescByCode(result.RtnCode);
		// 5. Notice for flush
		this.oprFlish = true;
		return result;
	}

	/**
	 * 返回byte数组型的gis服务返回数据
	 * 
	 * @param request
	 *            发送请求内容，包含命令名称以及相应的xml格式参数数据。
	 * @return gis服务返回数据
	 */
	public byte[] SendRequest_returnbyte(BaseSerialOper request) // 返回byte数组型的gis服务返回数据
	{
		// 1.初始化网络连接
		AuxConnection netConn = new AuxConnection();
		// Unlike SendRequest, the raw reply is returned without header splitting, and result and
		// oprFlish are left untouched.
		netConn.setServer(serverIP, gisPort);
		// 2.发送请求，并等待反馈数据
		operTime = Calendar.getInstance();
		byte[] rtnData = null;
		try {
			rtnData = netConn.sendObject(request);
		} catch (Exception ex) {
			// 通信失败时返回null
		}
		// Null when sending throws or the connection returns nothing.
		return rtnData;
	}

	/**
	 * 尝试发送请求给GisServer,发送时有异常处理,上层调用用它比较好
	 * 
	 * @param request
	 *            发送请求内容，包含命令名称以及相应的xml格式参数数据。
	 * @return 返回的执行指令结果
	 */
	public BaseResultInfo TrySendRequest(BaseSerialOper request) {
		BaseResultInfo reqRlt = new BaseResultInfo();
		try {
			// On a normal return this is the same object SendRequest stored in result.
			reqRlt = SendRequest(request);
		} catch (Exception ex) { // 拦截通信产生异常
			// 1.exception输出 To write into the log file
			WriteSysExceptionLog(request.opName + "-"
					+ GetOperDescByCode(request.opName), ex.toString());
			// Any exception, including a cast or parse failure inside SendRequest, is reported as
			// ErrUnknown after being logged with the operation name and description.
			reqRlt.SetBaseResultInfo("ErrUnknown", 0);
			this.oprFlish = true;
		}
		return reqRlt;
	}

	/**
	 * 判断GisServer请求的反馈是否正确
	 * 
	 * @param ret
	 *            请求的执行结果。
	 * @return 0:有问题，1:成功执行，2:成功执行且带有返回数据
	 */
	public short IsRequestSucc(BaseResultInfo ret) {
		// A null result counts as failure, so callers can pass results without checking them
		// first.
		if (ret == null)
			return 0;
		if (ret.ErrFlag == 1) {
			if (ret.unsettled)
				return 2;
			else
				return 1; // 成功
		} else
			return 0;
	}

	/**
	 * 判断GisServer执行是否OK，并写成log文件
	 * 
	 * @param ret
	 *            请求的执行结果。
	 * @param opName
	 *            操作代码。
	 * @return 0:有问题，1:成功执行，2:成功执行且带有返回数据
	 */
	public short IsRequestSucc(BaseResultInfo ret, String opName) {
		// Logging is the only side effect; the returned code is the same as in the one-argument
		// form.
		short succ = IsRequestSucc(ret);
		String opDisc = GetOperDescByCode(opName);
		// 如果设置的是写log,则记录
		if (writeUserLog) {
			// Stays 0 when either timestamp is missing, for example on the ErrUnknown path, which
			// sets neither.
			long cursendTime = 0;
			if (ret.edOprTime != null && ret.stOprTime != null)
				cursendTime = ret.edOprTime.getTimeInMillis()
						- ret.stOprTime.getTimeInMillis();
			// Integer division truncates, so a 2500 ms request is logged as 2 sec.
			cursendTime = cursendTime / 1000; // 换成秒
			WriteUserOprLog(succ, opDisc + " Time:" + cursendTime + "sec ",
					ret.RtnCode);
		}
		return succ;
	}

	/**
	 * 根据操作代码取得操作描述
	 * 
	 * @param code
	 *            操作代码
	 * @return 相应的操作描述
	 */
	public String GetOperDescByCode(String code) {
		// Example: a code missing from the table yields "unknown-opercode:" followed by the code,
		// so log lines always contain some text.
		String disc = "";
		if (operDescs != null)
			disc = operDescs.get(code);
		if (disc == "" || disc == null)
			disc = "unknown-opercode:" + code;
		return disc;
	}

	/**
	 * 根据错误代码取得错误描述
	 * 
	 * @param code
	 *            错误代码
	 * @return 相应的错误描述
	 */
	public String GetErrDescByCode(String code) {
		// The same fallback text as GetOperDescByCode, used here for error codes.
		String disc = "";
		if (errDescs != null)
			disc = errDescs.get(code);
		if (disc == "" || disc == null)
			disc = "unknown-opercode:" + code;
		return disc;
	}

	/**
	 * 判断 GisServer 连接是否连接通
	 * 
	 * @return 大于0 : gis服务已启动，0： gis 服务连接有问题。
	 */
	public int TestGisConn() {
		// The request carries no map or operation name; any well-formed PwReturn with flag 1
		// counts as the service being up.
		BaseSerialOper baseOp = new BaseSerialOper(); // 请求参数
		BaseResultInfo ret = TrySendRequest(baseOp);
		// Returns 0, 1 or 2 from IsRequestSucc and writes a user log line with an empty operation
		// code.
		return IsRequestSucc(ret, "");
	}

	/**
	 * 取得Map所包含的图层列表,并返回结果
	 * 
	 * @param mapName
	 *            工程地图名
	 * @return 工程地图所包含的图层列表信息{@link Layers}
	 */
	public Layers RequestMapLayerLst(String mapName) {
		Layers rltLayers = null;

		// 1.获得请求数据
		BaseSerialOper request = new BaseSerialOper();
		// All map queries follow this pattern: mapName and opName select the server handler, and
		// the request goes through TrySendRequest.
		request.mapName = mapName;
		request.opName = "GVP_MapServer.GetMapLayerLst";
		// 2.发送请求，并处理返回结果
		BaseResultInfo rltInfo = TrySendRequest(request);
		if (IsRequestSucc(rltInfo) > 0) { // 解析为Layers类
			// Reads the payload from the shared result field; on a successful TrySendRequest this
			// is the same object as rltInfo.
			String data = LicenseServerClient.bytesToString(result.rtnData);
			// The payload is split again at its own first '#'; a '#' at index 0, or none at all,
			// leaves the result null.
			int intPos = data.indexOf("#");
			if (intPos > 0) { // 提取第二部分数据
				data = data.substring(intPos + 1);
				// Only the part after the '#' is kept and wrapped in a Layers root with a gbk
				// declaration so it deserializes as Layers.
				data = "<?xml version=\"1.0\" encoding=\"gbk\"?>" + "<Layers>"
						+ data + "</Layers>";
				rltLayers = (Layers) XmlSerialization.DeserializerXml_JAXB(
						data, null);
			}
		}
		return rltLayers;
	}

	/**
	 * 取得Map的Range
	 * 
	 * @param strMapName
	 *            工程地图名
	 * @return 工程地图的Range范围{@link MapRange}<br>
	 */
	public MapRange getMapRange(String strMapName) {
		// 1.初始化数据
		BaseSerialOper request = new BaseSerialOper();
		request.mapName = strMapName;
		request.opName = "GVP_MapServer.GetMapRange";
		// 2.发送请求，并处理返回结果
		BaseResultInfo rltInfo = TrySendRequest(request);
		// 3.返回结果
		MapRange mapRange = new MapRange();
		// The server may answer with a PwPicInfo, whose bounds are copied across, or with a ready
		// MapRange; any other type leaves the fresh MapRange as is.
		if (IsRequestSucc(rltInfo) > 0) {
			Object dataObj = null;
			dataObj = XmlSerialization.DeserializerXml_JAXB(rltInfo.rtnData,
					null);
			if (dataObj instanceof PwPicInfo) {
				PwPicInfo picInfo = (PwPicInfo) dataObj;
				mapRange.fullExtent.xmax = picInfo.XMax;
				mapRange.fullExtent.ymax = picInfo.YMax;
				mapRange.fullExtent.xmin = picInfo.XMin;
				mapRange.fullExtent.ymin = picInfo.YMin;
			} else if (dataObj instanceof MapRange)
				mapRange = (MapRange) dataObj;
		} else {
			// On failure, a range with all four bounds set to zero is returned instead of null.
			mapRange.fullExtent.xmax = 0;
			mapRange.fullExtent.ymax = 0;
			mapRange.fullExtent.xmin = 0;
			mapRange.fullExtent.ymin = 0;
		}
		return mapRange;
	}

	/**
	 * 获得工程地图相应的Legend结构
	 * 
	 * @param strMapName
	 *            工程地图名
	 * @return 工程地图包含的Legend树状图结构{@link LegendResponse}<br>
	 */
	public LegendResponse getLegend(String strMapName) {
		// 1.初始化数据
		BaseSerialOper request = new BaseSerialOper();
		request.mapName = strMapName;
		request.opName = "GVP_MapServer.GetLegend";
		// 2.发送请求，并处理返回结果
		BaseResultInfo rltInfo = TrySendRequest(request);
		// 3.1 解析数据
		if (IsRequestSucc(rltInfo) > 0) {
			// The payload must deserialize to a LegendResponse, otherwise the cast throws; null is
			// returned only when the request failed.
			return (LegendResponse) XmlSerialization
					.DeserializerXml_JAXB(rltInfo.rtnData, null);
		} else
			return null;
	}

	/**
	 * 根据Map画出图片并返回图片结构{@link PwPicInfo}
	 * 
	 * @param strMapName
	 *            工程地图名
	 * @param url
	 *            图片输出地址
	 * @param x1
	 *            图片显示范围xMin
	 * @param y1
	 *            图片显示范围yMin
	 * @param x2
	 *            图片显示范围xMax
	 * @param y2
	 *            图片显示范围yMax
	 * @param nWidth
	 *            图片宽度
	 * @param nHeight
	 *            图片高度
	 * @return 图片结构{@link PwPicInfo}
	 */
	public PwPicInfo getMap(String strMapName, String url, double x1,
			double y1, double x2, double y2, String strLayerState,
			String strLayerDefs, int nWidth, int nHeight, String strImgType,
			short nTransparent, int nDpi) {
		// 1.初始化数据
		PwMapDispOpr request = new PwMapDispOpr();
		// x1 and y1 become the box minimum and x2 and y2 its maximum; the other arguments are
		// forwarded unchanged.
		request.mapName = strMapName;
		request.opName = "GVP_MapServer.GetMap";
		request.url = url;
		request.rcBox.xmin = x1;
		request.rcBox.ymin = y1;
		request.rcBox.xmax = x2;
		request.rcBox.ymax = y2;
		request.strLayerState = strLayerState;
		request.strLayerDefs = strLayerDefs;
		request.nWidth = nWidth;
		request.nHeight = nHeight;
		request.strImgType = strImgType;
		request.nTransparent = nTransparent;
		request.nDpi = nDpi;
		// 2.发送请求，并处理返回结果
		BaseResultInfo rltInfo = TrySendRequest(request);
		// 3.返回结果
		if (IsRequestSucc(rltInfo) > 0) {
			// 3.1 解析数据
			return (PwPicInfo) XmlSerialization
					.DeserializerXml_JAXB(rltInfo.rtnData, null);
		} else {
			// Null covers every failure, whether in communication, a server flag, or a bad header.
			return null;
		}
	}

	/**
	 * 查询属性的结构
	 * 
	 * @param strMapName
	 *            工程地图名
	 * @param nLayIdx
	 *            对应相应的层id
	 * @return 图层的属性字段结构{@link Fields}
	 */
	public Fields GetAttStruct(String strMapName, int nLayIdx) {
		// 1.初始化数据
		PwLayerDataOper request = new PwLayerDataOper();
		request.mapName = strMapName;
		request.opName = "GVP_QueryOper.AttStruct";
		request.nLayerID = nLayIdx;
		// The IOStr value "new" is sent as part of the request; the same value is used by
		// AccidentSearch and GetMetaData.
		request.IOStr = "new";
		// 2.发送请求，并处理返回结果
		BaseResultInfo rltInfo = TrySendRequest(request);
		// 3.解析返回数据
		if (IsRequestSucc(rltInfo) > 0) {
			String data = LicenseServerClient.bytesToString(rltInfo.rtnData);
			// 1 先取出第一个字符串中的数字，看看是不是0
			int intPos = data.indexOf("#");
			// Expected payload form: "count#...<xmlDocument>...</xmlDocument>"; without a '#'
			// after position 0 the method returns null.
			if (intPos > 0) {
				// 提取数字
				String sub = data.substring(0, intPos);
				// A non-numeric count throws NumberFormatException, which is not caught here; a
				// count of 0 means the layer has no fields.
				int count = Integer.parseInt(sub);
				if (count == 0)
					return null;
				// 提取xml数据(第一个#号后面)
				sub = data.substring(intPos + 1);
				// Everything before <xmlDocument> is dropped; if the tag is absent, indexOf gives
				// -1 and substring throws.
				int xmlPos = sub.indexOf("<xmlDocument>");
				sub = sub.substring(xmlPos);// <xmlDocument>...</xmlDocument>
				// 中间一段
				sub = sub.replaceAll("xmlDocument", "Fields");
				sub = sub.replaceAll("xmlRltStr", "FieldInfo");
				sub = "<?xml version=\"1.0\" encoding=\"gbk\"?>" + sub;
				// 构造
				return (Fields) XmlSerialization.DeserializerXml_JAXB(sub,
						null);
			}
		}
		return null;
	}

	/**
	 * 查询要素执行接口
	 * 
	 * @param strMapName
	 *            工程地图名
	 * @param ioData
	 *            查询数据结构，{@link IdentifyOpr}<br>
	 * @return 查询返回值，{@link IdentifyResponses}<br>
	 */
	public IdentifyResponses Identify(String strMapName, IdentifyOpr ioData) {
		// 1.初始化数据
		ioData.mapName = strMapName;
		// The caller's ioData is changed in place: its mapName and opName are overwritten before
		// sending.
		ioData.opName = "GVP_QueryOper.Identify";
		IdentifyResponses idOut = null;
		// 2.发送请求，并处理返回结果
		BaseResultInfo rltInfo = TrySendRequest(ioData);
		// 3.解析返回数据
		if (IsRequestSucc(rltInfo) > 0) {
			String xmlDoc = LicenseServerClient.bytesToString(rltInfo.rtnData);
			if (xmlDoc.length() > 0) {
				// Only plain <att> and </att> tags are renamed to match the Attribute class; a tag
				// with attributes would not match.
				xmlDoc = xmlDoc.replaceAll("<att>", "<Attribute>");
				xmlDoc = xmlDoc.replaceAll("</att>", "</Attribute>");
				idOut = (IdentifyResponses) XmlSerialization
						.DeserializerXml_JAXB(xmlDoc, null);
			}
		}
		return idOut;
	}

	/**
	 * 查询要素
	 * 
	 * @param strMapName
	 *            工程地图名
	 * @param request
	 *            查询数据结构，{@link FindOpr}<br>
	 * @return 查询的返回属性结构{@link FindResponses}<br>
	 */
	public FindResponses Find(String strMapName, FindOpr request) {
		// 1.初始化数据
		request.mapName = strMapName;
		// Same flow as Identify but with the Find handler and FindResponses as the target type.
		request.opName = "GVP_QueryOper.Find";
		// 2.发送请求，并处理返回结果
		FindResponses findRlt = null;
		BaseResultInfo rltInfo = TrySendRequest(request);
		// 3.解析返回数据
		if (IsRequestSucc(rltInfo) > 0) {
			String xmlDoc = LicenseServerClient.bytesToString(rltInfo.rtnData);
			if (xmlDoc.length() > 0) {
				// The same att to Attribute renaming as Identify, so the reply binds to the shared
				// attribute class.
				xmlDoc = xmlDoc.replaceAll("<att>", "<Attribute>");
				xmlDoc = xmlDoc.replaceAll("</att>", "</Attribute>");
				findRlt = (FindResponses) XmlSerialization
						.DeserializerXml_JAXB(xmlDoc, null);
			}
		}
		return findRlt;
	}

	/**
	 * 执行范围选择查询功能
	 * 
	 * @param strMapName
	 *            工程地图名
	 * @param ioData
	 *            查询数据结构 {@link LayerQueryOpr}
	 * @return 属性查询的结构{@link LayerQueryResponse}
	 */
	public LayerQueryResponse LayerQuery(String strMapName, LayerQueryOpr ioData) {
		// 1.初始化数据
		ioData.mapName = strMapName;
		// The caller's ioData gets its mapName and opName overwritten.
		ioData.opName = "GVP_QueryOper.LayerQuery";

		LayerQueryResponse findOut = null;
		// 2.发送请求，并处理返回结果
		BaseResultInfo rltInfo = TrySendRequest(ioData);
		// 3.解析返回数据
		if (IsRequestSucc(rltInfo) > 0) {
			String xmlDoc = LicenseServerClient.bytesToString(rltInfo.rtnData);
			if (xmlDoc.length() > 0) {
				xmlDoc = xmlDoc.replaceAll("<att>", "<Attribute>");
				xmlDoc = xmlDoc.replaceAll("</att>", "</Attribute>");
				// Besides the attribute tags, field tags are renamed to FieldInfo because the
				// layer query reply also carries field definitions.
				xmlDoc = xmlDoc.replaceAll("<field>", "<FieldInfo>");
				xmlDoc = xmlDoc.replaceAll("</field>", "</FieldInfo>");
				findOut = (LayerQueryResponse) XmlSerialization
						.DeserializerXml_JAXB(xmlDoc, null);
			}
		}
		return findOut;
	}

	/**
	 * 事故统计分析 事故搜索
	 * 
	 * @param strMapName
	 *            工程地图名
	 * @param request
	 *            发送请求结构体。
	 * @return 事故点统计分析结构{@link AccidentResponse}
	 */
	public AccidentResponse AccidentSearch(String strMapName,
			PwAccidentOpr request) {
		// 1.初始化数据
		request.mapName = strMapName;
		request.opName = "GVP_IncidentOper.IncidentOper";
		// Sent with the same IOStr marker "new" as GetAttStruct and GetMetaData.
		request.IOStr = "new";
		// 2.发送请求，并处理返回结果
		AccidentResponse AccidentOut = null;
		BaseResultInfo rltInfo = TrySendRequest(request);

		// 3.解析返回数据
		if (IsRequestSucc(rltInfo) > 0) {
			String xmlDoc = LicenseServerClient.bytesToString(rltInfo.rtnData);
			if (xmlDoc.length() > 0) {
				xmlDoc = xmlDoc.replaceAll("<att>", "<Attribute>");
				xmlDoc = xmlDoc.replaceAll("</att>", "</Attribute>");
				AccidentOut = (AccidentResponse) XmlSerialization
						.DeserializerXml_JAXB(xmlDoc, null);
			}
		}
		// This method never returns null: failures yield an empty AccidentResponse.
		if (AccidentOut == null)
			AccidentOut = new AccidentResponse();
		// errmsg receives the return code, not its description, and is set even on success if a
		// code is present.
		if (rltInfo.RtnCode != null) {
			AccidentOut.errmsg = rltInfo.RtnCode;
		}
		return AccidentOut;
	}

	/**
	 * 获取地图Meta信息并返回
	 * 
	 * @param strMapName
	 *            工程地图名
	 * @return 工程地图包含的元数据{@link DbMetaInfos}
	 */
	public DbMetaInfos GetMetaData(String strMapName) {
		// 1.初始化数据
		BaseSerialOper request = new BaseSerialOper();
		request.mapName = strMapName;
		request.opName = "GVP_MapServer.GetMetaData";
		request.IOStr = "new";
		DbMetaInfos dbMetaInfos = null;
		// 2.发送请求，并处理返回结果
		BaseResultInfo rltInfo = TrySendRequest(request);
		if (IsRequestSucc(rltInfo) > 0) {
			// The payload is deserialized as is, with no tag renaming, and must already be
			// DbMetaInfos XML.
			String data = LicenseServerClient.bytesToString(rltInfo.rtnData);
			dbMetaInfos = (DbMetaInfos) XmlSerialization.DeserializerXml_JAXB(
					data, null);
		}
		return dbMetaInfos;
	}

	/**
	 * 执行横断面分析
	 * 
	 * @param strMapName
	 *            工程地图名。
	 * @param transectAnalysis
	 *            横断面分析
	 * @return 工程地图包含横断面分析结构{@link TransectResponse}
	 */
	public TransectResponse TranSectionAnalysis(String strMapName,
			TransectAnalysis transectAnalysis) {
		// 1.初始化数据
		transectAnalysis.mapName = strMapName;
		// The caller's transectAnalysis is changed in place before sending.
		transectAnalysis.opName = "GVP_ProfileMap.TranSectionAnalysis";
		// 2.发送请求，并处理返回结果
		TransectResponse transectOut = null;
		BaseResultInfo rltInfo = TrySendRequest(transectAnalysis);
		// 3.解析返回数据
		if (IsRequestSucc(rltInfo) > 0) {
			String xmlDoc = LicenseServerClient.bytesToString(rltInfo.rtnData);
			if (xmlDoc.length() > 0) {
				xmlDoc = xmlDoc.replaceAll("<att>", "<Attribute>");
				xmlDoc = xmlDoc.replaceAll("</att>", "</Attribute>");
				transectOut = (TransectResponse) XmlSerialization
						.DeserializerXml_JAXB(xmlDoc, null);
			}
		}
		if (transectOut == null)
			transectOut = new TransectResponse();
		// Unlike AccidentSearch, errmsg here receives the description text ErrDisc rather than the
		// return code.
		if (rltInfo.ErrDisc != null) {
			transectOut.errmsg = rltInfo.ErrDisc;
		}
		return transectOut;
	}

	/**
	 * 根据位置信息获取属性信息
	 * 
	 * @param mapName
	 *            工程地图名
	 * @param request
	 *            发送请求结构体
	 * @return 根据位置信息查询的要素{@link FindResponses}<br>
	 */
	public FindResponses LocDataQuery(String mapName, LocDataQueryOpr request) {
		// 1.初始化数据
		request.mapName = mapName;
		request.opName = "GVP_QueryOper.LocDataQuery";

		// 2.发送请求，并处理返回结果
		FindResponses findOut = null;
		BaseResultInfo rltInfo = TrySendRequest(request);
		// 3.解析返回数据
		if (IsRequestSucc(rltInfo) > 0) {
			String xmlDoc = LicenseServerClient.bytesToString(rltInfo.rtnData);
			if (xmlDoc.length() > 0) {
				xmlDoc = xmlDoc.replaceAll("<att>", "<Attribute>");
				xmlDoc = xmlDoc.replaceAll("</att>", "</Attribute>");
				findOut = (FindResponses) XmlSerialization
						.DeserializerXml_JAXB(xmlDoc, null);
			}
		}
		return findOut;
	}

	/**
	 * 根据所给的点、线要素进行缓冲区查询
	 * 
	 * @param mapName
	 *            工程地图名
	 * @param request
	 *            查询条件结构。
	 * @return 缓冲区查询结果{@link IdentifyResponses}<br>
	 */
	public IdentifyResponses AlongLineQuery(String mapName,
			AlongLineQueryOpr request) {
		// 1.初始化数据
		request.mapName = mapName;
		request.opName = "GVP_QueryOper.AlongLineQuery";
		IdentifyResponses idOut = null;
		// 2.发送请求，并处理返回结果
		BaseResultInfo rltInfo = TrySendRequest(request);
		// 3.解析返回数据
		if (IsRequestSucc(rltInfo) > 0) {
			String xmlDoc = LicenseServerClient.bytesToString(rltInfo.rtnData);
			if (xmlDoc.length() > 0) {
				xmlDoc = xmlDoc.replaceAll("<att>", "<Attribute>");
				xmlDoc = xmlDoc.replaceAll("</att>", "</Attribute>");
				idOut = (IdentifyResponses) XmlSerialization
						.DeserializerXml_JAXB(xmlDoc, null);
			}
		}
		return idOut;
	}

	/**
	 * 管网统计
	 * 
	 * @param strMapName
	 *            工程地图名
	 * @param statisticNet
	 *            管网统计参数
	 * @return GIS服务器返回的管网统计结果{@link StatisticNetResponse}<br>
	 */
	public StatisticNetResponse StatisticNet(String strMapName,
			String statisticNet) {
		// 1.初始化数据
		BaseSerialOper request = new BaseSerialOper();
		request.mapName = strMapName;
		request.opName = "GVP_StatOper.StatisticNet";
		// The statistics parameters travel as a raw string in IOStr rather than in a dedicated
		// request type.
		request.IOStr = statisticNet;
		StatisticNetResponse statNetOut = null;
		// 2.发送请求，并处理返回结果
		BaseResultInfo rltInfo = TrySendRequest(request);
		if (IsRequestSucc(rltInfo) > 0) {
			// 3.解析数据
			String xmlDoc = LicenseServerClient.bytesToString(rltInfo.rtnData);
			// An empty payload leaves the result null, the same as a failed request.
			if (xmlDoc.length() > 0) {
				statNetOut = (StatisticNetResponse) XmlSerialization
						.DeserializerXml_JAXB(xmlDoc, null);
			}
		}
		return statNetOut;
	}

	// getPrintTemplateInfo,返回的是逗号分隔的打印模板列表
	public List<String> getPrintTemplateInfo(String ioStr) {
		// 1.初始化
		BaseSerialOper request = new BaseSerialOper();
		// No mapName is set; the server selects templates from opName and IOStr alone.
		request.opName = "GVP_MapServer.GetPrintTemplateInfo";
		request.IOStr = ioStr;
		List<String> templates = null;
		// 2.发送请求，并处理返回结果
		BaseResultInfo rltInfo = TrySendRequest(request);
		if (IsRequestSucc(rltInfo) > 0) {
			// 3.获取返回结果,解析
			String data = LicenseServerClient.bytesToString(rltInfo.rtnData);
			if (data.length() > 0) {
				templates = new ArrayList<String>();
				// String.split drops trailing empty entries, so "a,b,," yields [a, b], while
				// "a,,b" keeps an empty middle entry.
				String[] templateNames = data.split(",");
				if (templateNames != null) {
					for (String templateName : templateNames) {
						templates.add(templateName);
					}
					return templates;
				}
			}
		}
		// Null when the request failed or the payload was empty.
		return templates;
	}

	/**
	 * 执行Gis服务器打印各式图片
	 * 
	 * @param mapName
	 *            工程地图名。
	 * @param printOpt
	 *            打印参数数据结构。{@link PwPrintOpt}
	 * @return 打印图片的路径
	 */
	public String Print(String mapName, PwPrintOpt printOpt) {
		// 1.初始化数据
		printOpt.mapName = mapName;
		// The caller's printOpt is changed in place before sending.
		printOpt.opName = "GVP_MapServer.Print";
		// 2.发送请求，并处理返回结果
		String url = null;
		if (IsRequestSucc(TrySendRequest(printOpt)) > 0) {
			// The returned path is the url field of printOpt itself; the reply payload is not
			// read.
			url = printOpt.url;
		}
		return url;
	}

	/**
	 * 剖面图绘制
	 * 
	 * @param mapName
	 *            工程地图名
	 * @param data
	 *            剖面图参数{@link PwWatchHCrossOpr}<br>
	 * @return 服务返回的剖面图数据串
	 */
	public String WatchHCross(String mapName, PwWatchHCrossOpr data) {
		// 1.初始化数据
		data.mapName = mapName;
		// The handler name is fixed here; only mapName and the profile parameters vary per call.
		data.opName = "GVP_ProfileMap_SHGL.CorHCrossPrj";
		String rtnData = null;
		// 2.发送请求，并处理返回结果
		BaseResultInfo rltInfo = TrySendRequest(data);
		// 3.解析返回结果包，如果成功，返回剖面图数据串
		if (IsRequestSucc(rltInfo) > 0) {
			String retValue = LicenseServerClient.bytesToString(rltInfo.rtnData);
			// The raw payload text is returned; an empty payload gives null, the same as a
			// failure.
			if (retValue.length() > 0)
				rtnData = retValue;
		}
		return rtnData;
	}

	/**
	 * 给出当前Map 三维数据片
	 * 
	 * @param mapName
	 *            地图名称
	 * @param request
	 *            请求参数
	 * @return 返回的Url地址
	 */
	public String Get3DInfo(String mapName, PwView3DOpr request) {
		request.mapName = mapName;
		// The caller's request is changed in place before sending.
		request.opName = "GVP_D3Oper.Get3DInfo";
		String rtnData = null;
		// 2.发送请求，并处理返回结果
		if (IsRequestSucc(TrySendRequest(request)) > 0) {
			// As in Print, the url comes from the request object, not from the reply payload.
			rtnData = request.url;
		}
		return rtnData;
	}

	/**
	 * 下载离线数据
	 * 
	 * @param mapname
	 *            地图名称
	 * @param getOffDataOpr
	 *            下载关联参数
	 * @return 下载路径地址
	 */
	public String GetOffData(String mapname, GetOffDataOpr getOffDataOpr) {
		getOffDataOpr.mapName = mapname;
		// The caller's getOffDataOpr is changed in place before sending.
		getOffDataOpr.opName = "GVP_OfflineEdit.GetOffData";
		String url = null;
		if (IsRequestSucc(TrySendRequest(getOffDataOpr)) > 0) {
			// The download path returned is the url already held by getOffDataOpr; success only
			// decides whether it is returned or null.
			url = getOffDataOpr.url;
		}
		return url;
	}
}
