/*
 * Mutable record whose id is fixed at construction. It ties a line's two end nodes to their ground
 * elevations and the line's depth, and done starts as false.
 */
package com.zenbetia.network;

import com.zenbetia.define.enums.EnumAltRuleMode;

final class AuxRecord {

	public AuxRecord(long id) {
		this.id = id;
	}

	public long id;
	public EnumAltRuleMode altRuleMode;// 添加时数据参考规则
	public long startNode;// 关联导线起点
	public long endNode;// 关联导线终点
	public double startAlt;// 起点地面标高
	public double endAlt;// 终点地面标高
	public double topDepth;// 导线埋深
	public boolean done = false;// 获取地面标高完成标志
}
