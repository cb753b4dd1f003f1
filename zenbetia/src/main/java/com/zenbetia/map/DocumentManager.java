/*
 * Pools Document instances opened on the same docPath and lends each one to one caller at a time.
 * LoadDocument preloads documents; GetFreeDocument marks one in use, opens another up to
 * maxDocNum, or waits on this monitor; FreeDocument clears the flag and wakes waiters. docPath
 * must be set before loading.
 */
package com.zenbetia.map;

import com.esri.arcgis.interop.AutomationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DocumentManager {
	
	private List<Document> documents;
	
	private int minDocNum=5;
	private int maxDocNum=10;
	
	private String docPath;//地图服务 地址
	
	public DocumentManager()
	{
		this.documents = new ArrayList<Document>();
	}
	
	public void LoadDocument()
	{
		// Loads minDocNum documents without checking maxDocNum, stopping at the first failure and
		// keeping those already added.
		for (int i = minDocNum; i>0; i--)
		{
			Document pDoc = new Document();
			try {
				if (pDoc.LoadMapDocument(docPath) == false)
				{			
					return;
				}
			} catch (AutomationException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			this.documents.add(pDoc);
		}
	}
	
	/**
	 * Reuses a free document first. If none is free, it opens one while below maxDocNum. Otherwise
	 * it waits up to one second for FreeDocument and retries.
	 */
	public synchronized Document GetFreeDocument()
	{
		int cycles = 0;
		// The loop makes at most four passes; a failed load's continue goes to the condition, so
		// it uses up a pass without waiting.
		do
		{
			cycles ++;
			for (Document pDoc : documents)
			{
				if (!pDoc.isbDocUse())
				{
					pDoc.setbDocUse(true);
					return pDoc;
				}
			}
			
			if (documents.size() < maxDocNum)
			{
				Document pDoc = new Document();
				
				try {
					if (pDoc.LoadMapDocument(docPath))
					{
						pDoc.setbDocUse(true);
						documents.add(pDoc);
						return pDoc;
					}
				} catch (AutomationException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				//加载失败时不等待，直接重试
				continue;
			}
			
			try {
				// wait releases the monitor so FreeDocument can run, and its notifyAll ends the
				// wait early; an interrupt restores the flag and returns null.
				wait(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
			
		}while (cycles <= 3);
		
		return null;
	}
	
	public synchronized void FreeDocument(Document _pDoc)
	{
		_pDoc.setbDocUse(false);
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
	/**
	 * 地图服务地址设置
	 * @param docPath
	 */
	public void setDocPath(String docPath) {
		this.docPath = docPath;
	}	
}
