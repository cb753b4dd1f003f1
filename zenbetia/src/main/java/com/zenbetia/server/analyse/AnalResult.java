/*
 * Collects the id lists produced by a network analysis, one list per category. The constructor and
 * the eptnodes initializer give every list an empty value, so the getters return non-null lists
 * unless setClsvals is given null. Each getter returns the field itself, so callers fill the
 * result by adding to the returned lists; eptnodes also has addEptnode for that.
 */
package com.zenbetia.server.analyse;

import java.util.ArrayList;
import java.util.List;

public class AnalResult {
	private List<Integer> clsvals = null;//现状管阀
	private List<Integer> clsdvals = null;
	private List<Integer> invalidvals = null;
	
	private List<Integer> affectedUsers = null;
	private List<Integer> eptpps = null;//气的中低压，附带分类
	/**
	 * Created at its declaration rather than in the constructor; the effect is the same.
	 */
	private List<Integer> eptnodes = new ArrayList<Integer>();//电的节点
	private List<Integer> meters = null;//水的水表
	private List<Integer> virtualMeters = null;//虚拟水表
	private List<Integer> pumps = null;//水的水泵
	private List<Integer> hydrants = null;//水的消火栓
	private List<Integer> drains = null;//水的排水口
	
	public AnalResult()
	{
		setClsvals(new ArrayList<Integer>());
		this.meters = new ArrayList<Integer>();
		this.virtualMeters = new ArrayList<Integer>();
		this.eptpps = new ArrayList<Integer>();
		this.clsdvals = new ArrayList<Integer>();
		this.invalidvals = new ArrayList<Integer>();
		this.affectedUsers = new ArrayList<Integer>();
		this.pumps = new ArrayList<Integer>();
		this.hydrants = new ArrayList<Integer>();
		this.drains = new ArrayList<Integer>();
	}
	
	/**
	 * Replaces the list outright, so a caller passing null makes getClsvals return null.
	 */
	public void setClsvals(List<Integer> clsvals) {
		this.clsvals = clsvals;
	}
	
	public List<Integer> getClsvals() {
		return clsvals;
	}

	public List<Integer> getMeters() {
		return meters;
	}

	public List<Integer> getVirtualMeters() {
		return virtualMeters;
	}

	public List<Integer> getEptpps() {
		return eptpps;
	}

	public List<Integer> getClsdvals() {
		return clsdvals;
	}

	public List<Integer> getInvalidvals() {
		return invalidvals;
	}

	public List<Integer> getPumps() {
		return pumps;
	}

	public List<Integer> getAffectedUsers() {
		return affectedUsers;
	}

	public List<Integer> getHydrants() {
		return hydrants;
	}

	public List<Integer> getDrains() {
		return drains;
	}

	public List<Integer> getEptnodes() {
		return eptnodes;
	}

	public void addEptnode(int id) {
		this.eptnodes.add(id);
	}
}
