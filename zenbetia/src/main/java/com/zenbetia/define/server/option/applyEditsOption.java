/*
 * Parameters for applying edits to one table or layer; adds, updates and deletes are text payloads
 * that start empty.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;

public class applyEditsOption implements Serializable {

	public String tablename = "";
	public int layerId = 0;
	public String adds = "";
	public String updates = "";
	public String deletes = "";

	public String gdbVersion; // arcgis版本管理
	public boolean rollbackOnFailure;
}
