/*
 * Keeps a pool of Document instances, all opened from one path and capped at maxDocNum when
 * created on demand, and hands them out one at a time. LoadDocument pre-opens minDocNum of them.
 * GetFreeDocument and FreeDocument share the manager's monitor, using bDocUse to mark a checkout
 * and wait/notifyAll to let a caller wait for one to come back. setDocPath has to be called before
 * either method opens anything.
 */
package com.zenbetia.map;

import com.esri.arcgis.interop.AutomationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DocumentManager {
	List<Document> docList;
	private int minDocNum =5;
	private int maxDocNum =10;
	private String docPath;

	public DocumentManager(){
		docList = new ArrayList<Document>();
	}
	
	public void LoadDocument()
	{
		// Not synchronized; stops at the first document that fails to open and keeps those already
		// added.
		int count=minDocNum;
		while(count>0)
		{
			Document doc = new Document();
			try {
				if(!doc.LoadMapDocument(docPath))
				{
					return;
				}
			} catch (AutomationException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			catch (Exception e) {
				e.printStackTrace();
				return;
			}
			docList.add(doc);
			count--;
		}
	
	}
	
	void RemoveAll()
	{
		for(Document doc : docList)
		{
			doc.CloseMapDocument();	
		}
		docList.clear();
	}
	
	/**
	 * Up to 3 rounds: reuse a free document, else open one if below maxDocNum, else wait up to 1s
	 * for FreeDocument. A failed open skips the wait. Returns null when all rounds fail.
	 */
	public synchronized Document GetFreeDocument()
	{
		int count = 0;
		// count is tested after it is incremented, so the body runs with count 1 through 4 before
		// giving up.
		do {
			count++;
			for(Document doc : docList)
			{
				if(!doc.isbDocUse())
				{
					doc.setbDocUse(true);
					return doc;
				}
			}
			if(docList.size()<maxDocNum)
			{
				// The document is opened while this method holds the monitor, so other callers of
				// GetFreeDocument and FreeDocument block until it finishes.
				Document doc = new Document();
				try {
					if(!doc.LoadMapDocument(docPath))
					{
						continue;
					}
				} catch (AutomationException e) {
					e.printStackTrace();
					continue;
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}
				doc.setbDocUse(true);
				docList.add(doc);
				return doc;
			}
			try {
				// wait releases the monitor, letting FreeDocument clear a flag and notify.
				wait(1000);
			} catch (InterruptedException e)  {
				// Restores the interrupt flag and returns null at once.
				Thread.currentThread().interrupt();
				return null;
			}
		} while(count<=3);
		return null;
	}
	
	public synchronized void FreeDocument(Document doc)
	{
		// Clears the flag without checking that doc belongs to this pool.
		doc.setbDocUse(false);
		notifyAll();
	}

	public int getMinDocNum() {
		return minDocNum;
	}
	
	public void setMinDocNum(int minDocNum) {
		this.minDocNum = minDocNum;
	}

	public int getMaxDocNum() {
		return maxDocNum;
	}

	public void setMaxDocNum(int maxDocNum) {
		this.maxDocNum = maxDocNum;
	}

	public String getDocPath() {
		return docPath;
	}

	public void setDocPath(String docPath) {
		this.docPath = docPath;
	}
}
