/*
 * Selects an altitude rule: none, depth plus ground altitude, or pipe altitude.
 */
package com.zenbetia.define.enums;

public enum EnumAltRuleMode {
	Null,
	Depth_groundAlt, 				// 埋深+地面高程
	PipeAlt;
}
