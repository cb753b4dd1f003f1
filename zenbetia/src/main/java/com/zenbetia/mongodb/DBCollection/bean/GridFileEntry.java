/*
 * Holds a stored file's name, its length in bytes and its content stream, as returned by a file
 * lookup. It is a plain mutable holder.
 */
package com.zenbetia.mongodb.DBCollection.bean;

import java.io.InputStream;

public class GridFileEntry {
	
	private String filename;
	private long length;
	private InputStream inputStream;

	public GridFileEntry(String filename,long length,InputStream inputStream) {
		this.filename = filename;
		this.length = length;
		this.inputStream = inputStream;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	/**
	 * The stream's getter and setter are named getIsrteam and setIsrteam, not after the field, so
	 * callers must use these names.
	 */
	public InputStream getIsrteam() {
		return inputStream;
	}

	public void setIsrteam(InputStream isrteam) {
		this.inputStream = isrteam;
	}

	

}
