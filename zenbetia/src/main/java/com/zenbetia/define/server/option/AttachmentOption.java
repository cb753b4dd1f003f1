/*
 * Bundles parameters for attachment operations: target table, layer and object ids, attachment
 * metadata and raw bytes. Strings start empty and numbers at zero, so unset values are not null.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;

public class AttachmentOption implements Serializable {
	public String tablename = "";
	public int layerId = 0;
	public int objectId = 0;
	public String attachmentIds = "";
	public boolean rollbackOnFailure = false;
	public String gdbVersion = "";

	public String ContentType = "";
	public int attachmentId = 0;
	public String name = "";

	public String type = "";
	public String filename = "";
	/**
	 * The only field starting as null, unlike the empty-string defaults.
	 */
	public byte[] data = null;
	public long size = 0;
	public String remark = "";
	public String creator = "";

	public int enumAttachmentDbType = 0;
	public int maxsize =2048; // 附件裁剪图片宽高

	public String tableWhere = "";
}
