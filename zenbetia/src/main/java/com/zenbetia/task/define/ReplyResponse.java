/*
 * Plain result holder: an overall success flag plus separate lists of succeeded and failed items,
 * each item carrying an opertype, a dno and a gid.
 */
package com.zenbetia.task.define;

import java.util.ArrayList;
import java.util.List;

public class ReplyResponse {
	public boolean m_IsSuccess;
	
	public List<ReplyInfo> m_succInfo = new ArrayList<ReplyResponse.ReplyInfo>();
	
	public List<ReplyInfo> m_failInfo = new ArrayList<ReplyResponse.ReplyInfo>();
	
	public static class ReplyInfo{
		public int m_opertype;
		public int m_dno;
		public long m_gid;
		
		public ReplyInfo(int opertype,int dno, long gid){
			m_opertype = opertype;
			m_dno = dno;
			m_gid = gid;
		}
	}
}
