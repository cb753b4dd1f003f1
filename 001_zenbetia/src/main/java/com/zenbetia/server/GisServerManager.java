/*
 * Keeps a pool of ArcGisServer connections that share one document path, work directory, virtual
 * directory and data-source password. The setters must supply these before LoadGisServer or
 * GetFreeGisServer starts any server. Callers borrow a server with GetFreeGisServer and hand it
 * back with FreeGisServer. Both methods synchronize on this manager, and each server's own flag
 * records whether it is in use.
 */
package com.zenbetia.server;

import java.util.ArrayList;
import java.util.List;

public class GisServerManager {
	
	/**
	 * Holds only servers whose Start returned true.
	 */
	List<GisServer>gisServerList;
	
	private int minServerNum = 5;
	private int maxServerNum = 10;
	private String docPath;
	private String workDir;
	private String virtualDirectory;
	private String dsnlogpsw;
	
	public GisServerManager()
	{
		gisServerList = new ArrayList<GisServer>();
	}
	
	/**
	 * 创建GIS连接
	 */
	public void LoadGisServer()
	{
		// Starts up to minServerNum servers and stops at the first start that fails or throws, so
		// fewer may be loaded. A value of 0 or less loads none.
		for(int i=minServerNum;i>0;i--)
		{
			GisServer server = new ArcGisServer();
			try {
				server.setDsnLogPsw(dsnlogpsw);
				if(server.Start(docPath, workDir, virtualDirectory))
				{
					gisServerList.add(server);
				}
				else break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}
	
	/**
	 * 关闭GIS连接
	 * @return void
	 */
	void RemoveAll()
	{
		for(GisServer server:gisServerList)
		{
			server.Stop();
		}
		gisServerList.clear();
	}
	
	/**
	 * 获得空闲GIS连接
	 * @return GisServer 一个GIS连接
	 */
	public synchronized GisServer GetFreeGisServer()
	{
		// Makes up to four passes: reuse an idle server, else start one while under maxServerNum,
		// else wait up to 1 s for FreeGisServer. Returns null after that.
		int count = 0;
		while (true)
		{
			//已经超时结束
			if(count++>3) return null;
			
			
			for(GisServer server:gisServerList)
			{
				if(server.isbDocUse()==false)
				{
					server.setbDocUse(true);
					return server;
				}
			}
			
			// A failed start moves on to the next pass without waiting.
			if(gisServerList.size() < maxServerNum)
			{
				GisServer server = new ArcGisServer();
				try {
					
					server.setDsnLogPsw(dsnlogpsw);
					if(!server.Start(docPath, workDir, virtualDirectory))
					{
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				server.setbDocUse(true);
				gisServerList.add(server);
				return server;
			}
				
			try {
				// wait releases this monitor, so FreeGisServer can mark a server idle and its
				// notifyAll can wake this thread before the second is up.
				wait(1000);
			} catch (InterruptedException e) {
			}
		}

	}
	
	/**
	 * 释放当前GIS连接
	 * @return void 
	 */
	public synchronized void FreeGisServer(GisServer server)
	{
		server.setbDocUse(false);
		notifyAll();
	}

	public int getMinServerNum() {
		return minServerNum;
	}

	public void setMinServerNum(int minServerNum) {
		this.minServerNum = minServerNum;
	}

	public int getMaxServerNum() {
		return maxServerNum;
	}

	public void setMaxServerNum(int maxServerNum) {
		this.maxServerNum = maxServerNum;
	}

	public String getDocPath() {
		return docPath;
	}

	public void setDocPath(String docPath) {
		this.docPath = docPath;
	}

	public String getWorkDir() {
		return workDir;
	}

	public void setWorkDir(String workDir) {
		this.workDir = workDir;
	}

	public String getVirtualDirectory() {
		return virtualDirectory;
	}

	public void setVirtualDirectory(String virtualDirectory) {
		this.virtualDirectory = virtualDirectory;
	}

	public String getDsnlogpsw() {
		return dsnlogpsw;
	}

	public void setDsnlogpsw(String dsnlogpsw) {
		this.dsnlogpsw = dsnlogpsw;
	}
	
	
	
}
