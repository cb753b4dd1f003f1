package com.zenbetia.server.option;

import java.io.Serializable;

/**
 * Serializable request fields for the attachment operations. Each field starts at zero, false, an
 * empty string or null instead of Java's defaults.
 */
public class AttachmentOption implements Serializable{
    public int  layerId =0;
    public int  objectId = 0;
    public String attachmentIds = "";
    public String gdbVersion = "";
    public boolean rollbackOnFailure = false;
    public String ContentType = "";
    public int attachmentId = 0;
    public String name = "";
    public String type = "";
    public String filename = "";
    public long size = 0;
    /**
     * Stays null unless a caller sets the attachment bytes; size is not kept in step with it.
     */
    public byte[] data = null;
    public String remark = "";
}
