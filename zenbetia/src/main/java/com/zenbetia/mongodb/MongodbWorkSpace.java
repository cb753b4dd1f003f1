/*
 * Gives access to one MongoDB database: the raw DB, a raw collection, or document and file
 * wrappers. A new wrapper is built on every call. The config passed to the constructor is not
 * stored.
 */
package com.zenbetia.mongodb;

import com.zenbetia.mongodb.DBCollection.DBCollectionClass;
import com.zenbetia.mongodb.DBCollection.DBFileClass;
import com.zenbetia.mongodb.DBCollection.IDBCollectionClass;
import com.zenbetia.mongodb.DBCollection.IDBFile;
import com.zenbetia.mongodb.config.MongoDBConfig;
import com.mongodb.DB;
import com.mongodb.DBCollection;

public class MongodbWorkSpace implements IMongodbWorkSpace {

	protected DB db;

	public MongodbWorkSpace(DB db,MongoDBConfig config) {
		this.db = db;
	}
	
	@Override
	public DB getMongoDb()
	{
		return this.db;
	}	
	
	@Override
	public DBCollection getDBCollection(String CollectionName){
		// Only this getter checks for a null database. The wrapper getters pass db on unchanged,
		// and their constructors call methods on it.
		if (db != null) {
			return db.getCollection(CollectionName);
		}
		return null;
	}
	
	@Override
	public IDBCollectionClass getDBCollectionClass(String CollectionName){
		return new DBCollectionClass(db, CollectionName);
	}
	
	@Override
	public IDBFile getDBFileClass(String CollectionName){
		return new DBFileClass(db, CollectionName);
	}
}
