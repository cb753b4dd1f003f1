package com.zenbetia.engine.carto;

/**
 * 识别范围：all layers, the visible layers, or the topmost layer that has a hit.
 */
public enum IdentifyType {
	ALL,
	VISIBLE,
	TOP
}
