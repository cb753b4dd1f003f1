/*
 * Builds the workspace of an ArcGisServer from its colon-separated connection string, then loads
 * its net names, writing both into the server's fields. A string with fewer than six fields, or a
 * failure to create the workspace, ends run with an HttpException that carries the reason.
 */
package com.zenbetia.server;

import com.zenbetia.datasource.ConnectionProperty;
import com.zenbetia.datasource.WorkspaceFactory;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.exception.EcityException;
import com.esri.schemas.arcgis._10.HttpException;

final class ServerWorkspaceTask implements Runnable {
	private ArcGisServer server;

	ServerWorkspaceTask(ArcGisServer gisserver) {
		this.server = gisserver;
	}

	@Override
	public final void run() {
		// For example, "t:a:b:i:u:p" gives type t, connection "a:b:i", user u and password p. Any
		// fields after the sixth are ignored.
		String[] newdbinfopsw = this.server.dsnLogPsw.split(":");
		// 判断用户输入的参数
		if (newdbinfopsw.length < 6) {
			throw new HttpException("dbInfo is error");
		}
		String dbtype = newdbinfopsw[0];
		String dbserver1 = newdbinfopsw[1];
		String dbserver2 = newdbinfopsw[2];
		String dbinstance = newdbinfopsw[3];
		String user = newdbinfopsw[4];
		String psw = newdbinfopsw[5];

		String connection = dbserver1 + ":" + dbserver2+ ":" + dbinstance;
		ConnectionProperty conp = new ConnectionProperty();
		conp.connectionmode = "gdb";
		conp.dbInfo = new DB_INFO(dbtype, connection, user, psw, 1, 3);
		try {
			this.server.ecityWorkspace = WorkspaceFactory.getWorkspace(conp);			
			// Must follow the assignment above, so the net names are loaded from the new
			// workspace.
			this.server.loadNetNames();			
			System.out.println("create ecity worksapce");
		} catch (EcityException e) {
			e.printStackTrace();
			throw new HttpException("create ecity workspace failed: " + e.getMessage());
		}
	}
}
