/*
 * Wraps one named MongoDB collection, fetched once in the constructor from the given database, and
 * passes counts, inserts, updates, removes and lookups straight through to it. The find methods
 * read a whole cursor into an in-memory list and then close it. The paged lookup also counts every
 * match, so the returned page carries the total.
 */
package com.zenbetia.mongodb.DBCollection;

import com.zenbetia.mongodb.DBCollection.bean.PageEntry;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.WriteResult;

import java.util.ArrayList;
import java.util.List;

public class DBCollectionClass implements IDBCollectionClass {

	protected DB db;

	protected DBCollection dbcollection;

	protected String collectionName;

	public DBCollectionClass(DB db, String collectionName) {
		this.db = db;
		this.collectionName = collectionName;
		this.dbcollection = db.getCollection(collectionName);
	}

	@Override
	public long count() {
		return dbcollection.getCount();
	}

	@Override
	public WriteResult insert(DBObject document) {
		return dbcollection.insert(document);
	}

	@Override
	public WriteResult insert(List<DBObject> documents) {
		return dbcollection.insert(documents);
	}

	@Override
	public WriteResult update(DBObject query, DBObject document) {
		return dbcollection.update(query, document);
	}

	@Override
	public WriteResult remove(DBObject document) {
		return dbcollection.remove(document);
	}

	@Override
	public DBObject findOne(DBObject where) {
		return dbcollection.findOne(where);
	}

	@Override
	public List<DBObject> findList(DBObject where) {
		List<DBObject> cos = new ArrayList<DBObject>();
		DBCursor ret = dbcollection.find(where);
		while (ret.hasNext()) {
			cos.add(ret.next());
		}
		// The cursor is closed only after it has been fully read, so every matching document is
		// held in memory at once.
		ret.close();
		return  cos;
	}

	@Override
	public List<DBObject> findList() {
		List<DBObject> cos = new ArrayList<DBObject>();
		DBCursor ret = dbcollection.find();
		while (ret.hasNext()) {
			cos.add(ret.next());
		}
		ret.close();
		return cos;
	}

	@Override
	public PageEntry findPageList(DBObject where, int pagesize, int pageindex) {
		List<DBObject> cos = new ArrayList<DBObject>();
		// Pages are one-based. With pagesize 10 and pageindex 3, skip is 10 * 2 = 20, so the page
		// holds matches 21 to 30.
		int skip = pagesize * (pageindex - 1);
		// This counts every match of the filter, not just this page, so PageEntry can derive the
		// page count from it.
		long count = dbcollection.count(where);
		DBCursor ret = dbcollection.find(where).skip(skip).limit(pagesize);
		while (ret.hasNext()) {
			cos.add(ret.next());
		}
		ret.close();
		PageEntry page = new PageEntry(count, pagesize, pageindex, cos);

		return page;
	}
}
