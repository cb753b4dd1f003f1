/*
 * Integer codes for kinds of map document, with -1 set apart and the rest in two groups, 0 to 4
 * and 10 to 13.
 */
package com.zenbetia.map;

public class DocTypes {
	public static final int DOC_UNK = -1;
	public static final int DOC_MXD = 0;
	public static final int DOC_MSD = 1;
	public static final int DOC_TILE = 2;
	public static final int DOC_UMAP = 3;
	public static final int DOC_HMAP = 4;

	public static final int DOC_MPJ = 10;
	public static final int DOC_TILE_K9 = 11;
	public static final int DOC_MAP_K9 = 12;
	public static final int DOC_PRJ_K9 = 13;	
}
