/*
 * Mutable record whose id is fixed at construction. The mode and altitude are filled in
 * afterwards.
 */
package com.zenbetia.network;

import com.zenbetia.define.enums.EnumAltMode;

final class AltSetting {

	public AltSetting(long id) {
		this.id = id;
	}

	public long id;
	public EnumAltMode altMode;// 添加时录入规则
	public double altitude;// 录入的地面标高
}
