package com.zenbetia.map;

public class DocTypes 
{
	/**
	 * Codes are not contiguous: 7 to 9 are unassigned. Do not use them as array indexes.
	 */
	public static final int DOC_UNK	=		-1;			//未知文件类型
	public static final int DOC_MXD	=		0;			//AO MXD文件
	public static final int DOC_MSD	=		1;			//AO MSD文件
	public static final int DOC_TILE =      2;          //切片切图数据文件
	public static final int DOC_UMAP =		3;			//超图U-MAP文件
	public static final int DOC_HMAP =		4;			//超图H-MAP文件
	public static final int DOC_QGIS =		5;			//超图QGCD文件
	public static final int DOC_HGIS =		6;			//超图HGIS文件
	public static final int DOC_MPJ  =      10;         //AO MPJ文件
	public static final int DOC_TILE_K9 =   11;         //井筒切片切图数据文件
	public static final int DOC_MAP_K9  =   12;         //井筒mxd文件
	public static final int DOC_PRJ_K9  =   13;         //井筒prj文件
}
