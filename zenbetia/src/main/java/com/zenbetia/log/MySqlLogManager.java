package com.zenbetia.log;

import com.zenbetia.datasource.IWorkspace;

/**
 * Uses LogManager's SQL unchanged, with backslashes in text values doubled as MySQL needs.
 */
public class MySqlLogManager extends LogManager{
	public MySqlLogManager(IWorkspace workapce,String tablename_prefix){
		super(workapce,tablename_prefix);
	}
	
	//MySQL的字符串中反斜杠也是转义符，先将其加倍
	@Override
	protected String escapeSql(String value){
		return super.escapeSql(value==null?null:value.replace("\\","\\\\"));
	}
}
