/*
 * Contract for a handle on one MongoDB database. It exposes the raw database, raw collections, and
 * the document and file wrappers built on them.
 */
package com.zenbetia.mongodb;

import com.zenbetia.mongodb.DBCollection.IDBCollectionClass;
import com.zenbetia.mongodb.DBCollection.IDBFile;
import com.mongodb.DB;
import com.mongodb.DBCollection;

public interface IMongodbWorkSpace {
    DB getMongoDb();

    DBCollection getDBCollection(String CollectionName);

    IDBCollectionClass getDBCollectionClass(String CollectionName);
    
    IDBFile getDBFileClass(String CollectionName);

}
