/*
 * Contract for storing, fetching and removing files by a string id, with an overload that takes
 * the id and name inside a metadata object.
 */
package com.zenbetia.mongodb.DBCollection;

import com.zenbetia.mongodb.DBCollection.bean.GridFileEntry;
import com.mongodb.DBObject;

import java.io.InputStream;

public interface IDBFile {
	
	void insertFile(DBObject metadata, InputStream data);

	void insertFile(String id, String filename,InputStream data);

	GridFileEntry findOneFile(String id);

	void removeFile(String id);

}
