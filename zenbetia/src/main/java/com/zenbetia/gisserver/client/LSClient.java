/*
 * Public facade that forwards each call to one private LicenseServerClient. Settings such as
 * address, port and timeout therefore persist across calls, and GetLastErrCode reports the error
 * from the latest failed request.
 */
package com.zenbetia.gisserver.client;

/**
 * 许可授权客户端
 *
 */
public class LSClient {
	/**
	 * 构造函数
	 */	
	public LSClient() {
	}
	
	// 许可授权系统联接器
	private LicenseServerClient client = new LicenseServerClient();
	
	/**
	 * 获取最后一个错误代码
	 */
	public String GetLastErrCode() {
		return client.getLastErrCode();
	}
	
	/**
	 * 设置许可授权服务器所在主机地址
	 */
	public void SetServerAddr(String addr) {
		client.setServerAddr(addr);
	}

	/**
	 * 设置许可授权服务器的端口（默认12000）
	 */
	public void SetServerPort(int port) {
		client.setServerPort(port);
	}
	
	/**
	 * 设置等待服务器返回的超时时间，单位：秒
	 */
	public int SetOutTime(int sec) {
		// Returns the previous timeout in seconds; the new value applies from the next request.
		return client.setTimeout(sec);
	}
	
	/**
	 * 测试许可授权服务器是否可用，返回是否可以服务
	 */
	public boolean TestServer() {
		return client.testServer();
	}

	/**
	 * 获取授权服务器版本号
	 */
	public String GetVersion() {
		return client.getVersion();
	}
	
	/**
	 * 判断指定的应用是否已经授权
	 */
	public boolean AppIsValid(String appName) {
		return client.appIsValid(appName);
	}
	
	/**
	 * 获取应用的功能模块列表
	 */
	public String[] GetAppModel(String appName) {
		return client.getAppModel(appName);
	}

	/**
	 * 登陆
	 */
	public boolean Login(String appLic, int startMode) {
		// startMode and an optional license string are combined into a single request; see
		// LicenseServerClient.login.
		return client.login(appLic, startMode);
	}

	/**
	 * 登出
	 */
	public boolean Logout() {
		return client.logout();
	}
}
