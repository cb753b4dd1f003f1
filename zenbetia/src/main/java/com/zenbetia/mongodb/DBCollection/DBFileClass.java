/*
 * Stores, fetches and removes files in a GridFS bucket named by collectionName. Each file is keyed
 * by a caller-supplied id, which becomes the file's _id. Inserting skips existing files: the id is
 * looked up first, and nothing is written when a file with that _id already exists.
 */
package com.zenbetia.mongodb.DBCollection;

import com.zenbetia.mongodb.DBCollection.bean.GridFileEntry;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBObject;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSInputFile;

import java.io.InputStream;

public class DBFileClass implements IDBFile {

	protected DB db;

	protected GridFS fsfile;

	protected String collectionName;

	public DBFileClass(DB db, String collectionName) {
		this.db = db;
		this.collectionName = collectionName;
		fsfile = new GridFS(db, collectionName);
	}

	@Override
	public void insertFile(DBObject metadata, InputStream data) {
		// The metadata must hold "id" and "name" entries. When a file with that id already exists,
		// the new stream is never read and the stored file stays as it is.
		BasicDBObject query = new BasicDBObject("_id", metadata.get("id"));
		GridFSDBFile dataFile = fsfile.findOne(query);
		// 数据库中不存在此文件
		if (null == dataFile) {

			GridFSInputFile file = fsfile.createFile(data);
			file.setId(metadata.get("id"));
			file.setFilename(metadata.get("name").toString());// 文件名
			file.save();
		}
	}

	@Override
	public void insertFile(String id, String filename, InputStream data) {
		DBObject metadata = new BasicDBObject();
		metadata.put("id", id);
		metadata.put("name", filename);
		// Builds the id and name metadata shape that the other overload reads.
		insertFile(metadata, data);
	}

	@Override
	public GridFileEntry findOneFile(String id) {
		BasicDBObject query = new BasicDBObject("_id", id);
		GridFSDBFile dataFile = fsfile.findOne(query);
		if (null == dataFile) {
			return null;
		} else {
			// The entry holds the stored file's own input stream, which the caller reads the
			// content from.
			GridFileEntry data = new GridFileEntry(dataFile.getFilename(),
					dataFile.getLength(), dataFile.getInputStream());
			return data;
		}
	}

	@Override
	public void removeFile(String id) {
		BasicDBObject query = new BasicDBObject("_id", id);
		fsfile.remove(query);
	}

}
