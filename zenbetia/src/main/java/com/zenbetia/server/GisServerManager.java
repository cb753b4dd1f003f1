/*
 * Keeps a pool of ArcGisServer instances that share one document path, work directory, virtual
 * directory and connection string; these must be set through the setters before loading.
 * LoadGisServer starts the initial instances. GetFreeGisServer lends an idle instance, grows the
 * pool up to maxServerNum or waits on this object's monitor. FreeGisServer clears the busy flag
 * and wakes the waiters, and RemoveAll stops and drops every instance.
 */
package com.zenbetia.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GisServerManager {
	private List<GisServer> servers;
	private int minServerNum = 5;
	private int maxServerNum = 10;
	private String docPath;
	private String workDir;
	private String virtualDirectory;
	private String dsnlogpsw;

	public GisServerManager() {
		servers = new ArrayList<GisServer>();
	}

	// 加载所有服务
	public void LoadGisServer() {
		// Counts down from minServerNum, so the default of 5 tries five starts. At the first
		// failure it returns, and the instances already added stay in the pool.
		for (int i = this.minServerNum; i > 0; i--) {
			GisServer gisServer = new ArcGisServer();
			try {
				gisServer.setDsnLogPsw(dsnlogpsw);
				if (!gisServer.Start(docPath, workDir, virtualDirectory)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			servers.add(gisServer);
		}
	}

	// 停止并移除所有服务
	public synchronized void RemoveAll() {
		for (GisServer server : servers) {
			server.Stop();
		}
		servers.clear();
	}

	// 获取空闲接口
	public synchronized GisServer GetFreeGisServer() {
		GisServer gisServer;
		int trytime = 0;
		// Each round scans for an idle instance, then tries to add one, then waits. After the
		// fourth round it returns null.
		label0:
		do {
			if (++trytime <= 4) {
				Iterator<GisServer> iterator = servers.iterator();
				do {
					if (!iterator.hasNext())
						break;
					gisServer = iterator.next();
					if (!gisServer.isbDocUse()) {
						gisServer.setbDocUse(true);
						break label0;
					}
				} while (true);
				// A new instance is created only while the pool is below maxServerNum. For
				// example, with 10 busy instances every round goes straight to the wait.
				if (servers.size() < maxServerNum) {
					gisServer = new ArcGisServer();
					try {
						gisServer.setDsnLogPsw(dsnlogpsw);
						// A failed start skips the wait and moves on to the next round, so it
						// still uses up one of the four tries.
						if (!gisServer.Start(docPath, workDir,
								virtualDirectory))
							continue;
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
					gisServer.setbDocUse(true);
					servers.add(gisServer);
					break;
				}
				try {
					// Waits up to one second for FreeGisServer before the next round, so a caller
					// can wait about four seconds in all.
					wait(1000L);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the caller can see it, and returns null
					// instead of an instance.
					Thread.currentThread().interrupt();
					gisServer = null;
					break;
				}
				continue;
			}
			gisServer = null;
			break;
		} while (true);
		return gisServer;
	}

	// 释放接口
	public synchronized void FreeGisServer(GisServer gisServer) {
		// Only clears the busy flag and wakes the waiters; the instance stays in the pool.
		gisServer.setbDocUse(false);
		notifyAll();
	}

	public int getMinServerNum() {
		return minServerNum;
	}

	public void setMinServerNum(int minserverNum) {
		minServerNum = minserverNum;
	}

	public int getMaxServerNum() {
		return maxServerNum;
	}

	public void setMaxServerNum(int maxserverNum) {
		maxServerNum = maxserverNum;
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
