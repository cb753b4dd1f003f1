package com.zenbetia.define.analyse;

/**
 * 节点属性定义
 */
public enum enumBaseProp {
	/** 未定义 */
	UNDEFINED(0),
	/** 开关 */
	NODTYPE_PROP_SWITCH(0x0000001),
	/** 开关影响 */
	NODTYPE_PROP_SWIEFFECT(0x0000002),
	/** 设备设施要素 */
	NODTYPE_PROP_RESCENTER(0x0000004),
	/** 市政设施要素 */
	NODTYPE_PROP_ATTACH(0x0000008),
	/** 停水范围要素 */
	NODTYPE_PROP_RESSTOP(0x0000010),
	/** 消火栓 */
	NODTYPE_PROP_HYDRANT(0x0000020),
	/** 增压设施 */
	NODTYPE_PROP_BOOSTER(0x0000040),
	/** 测点设施 */
	NODTYPE_PROP_MONITOR(0x0000080),

	/** 泵站影响 */
	NODTYPE_PROP_PUMP(0x0000020),
	/** 加药 */
	NODTYPE_PROP_DEAL(0x0000040),
	/** 用户 */
	NODTYPE_PROP_USER(0x0000080),
	/**
	 * Each constant below holds a single bit, up to 0x800.
	 */
	NODTYPE_PROP_YLF(0x0000100),
	NODTYPE_PROP_YSK(0x0000200),
	/** 检查井 */
	NODTYPE_PROP_JCJ(0x0000400),
	/** 出户管线 */
	NODTYPE_PROP_OUT(0x0000800);


	private int iVal;

	private enumBaseProp(int iVal) {
		this.iVal = iVal;
	}

	/**
	 * Get the integer value of this enum value.
	 */
	public final int getValue() {
		return iVal;
	}

	/**
	 * Return the enum type for an int, or throw an IndexOutOfBoundsException for an invalid value.
	 */
	public static enumBaseProp getEnum(int value) {
		// The first match in declaration order wins. Since HYDRANT and PUMP share 0x20, for
		// example, 0x20 always returns NODTYPE_PROP_HYDRANT.
		enumBaseProp[] props = values();
		for (int i = 0; i < props.length; i++) {
			if (props[i].getValue() == value)
				return props[i];
		}
		// A combined mask such as 0x3 matches no constant and ends up here.
		throw new IndexOutOfBoundsException("Invalid enum const");
	}

}
