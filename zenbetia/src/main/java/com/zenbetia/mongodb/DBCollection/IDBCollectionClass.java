/*
 * Contract for access to one collection's documents. It covers counting, inserting one or many,
 * updating, removing, single and list lookups, and a one-based paged lookup that returns a
 * PageEntry.
 */
package com.zenbetia.mongodb.DBCollection;

import com.zenbetia.mongodb.DBCollection.bean.PageEntry;
import com.mongodb.DBObject;
import com.mongodb.WriteResult;

import java.util.List;

public interface IDBCollectionClass {
	
	long count();

	WriteResult insert(DBObject document);

	WriteResult insert(List<DBObject> documents);

	WriteResult update(DBObject query, DBObject document);

	WriteResult remove(DBObject document);

	DBObject findOne(DBObject where);

	List<DBObject> findList();

	List<DBObject> findList(DBObject where);

	PageEntry findPageList(DBObject where, int pagesize, int pageindex);

}
