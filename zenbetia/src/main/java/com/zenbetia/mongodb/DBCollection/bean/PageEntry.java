/*
 * Holds one page of query results together with the total match count, the derived number of pages
 * and the one-based index of this page.
 */
package com.zenbetia.mongodb.DBCollection.bean;

import com.mongodb.DBObject;

import java.util.List;

public class PageEntry {

	private long count;
	private int pageCount;
	private int pageIndex;
	private List<DBObject> rows;

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public List<DBObject> getRows() {
		return rows;
	}

	public void setRows(List<DBObject> rows) {
		this.rows = rows;
	}

	public PageEntry(long count, int pagesize, int pageindex,List<DBObject> rows)
	{
		this.count = count;
		// Rounds up. For example, 25 matches at 10 per page gives ceil(2.5) = 3 pages, and 0
		// matches gives 0 pages. The page size itself is not kept.
		this.pageCount =(int) Math.ceil((double) count/pagesize);
		this.pageIndex = pageindex;
		this.rows = rows;
	}
	
}
