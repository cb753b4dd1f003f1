/*
 * Supported database kinds. toString renders each as a lowercase name, and getEnum maps a name or
 * a prefix of one back to its constant.
 */
package com.zenbetia.define.enums;

/*
 * 
 * 数据库枚举类型
 */
public  enum EnumDbType{
	  EnumDbTypeNull,
	  EnumDbTypeSql,		//SQL SERVER
	  EnumDbTypeOracle,		//ORACLE
	  EnumDbTypePostgresql,	//POSTGRESQL
	  EnumDbTypeMysql,		//MYSQL
	  EnumDbTypeSqlite,		//SQLITE
	  EnumDbTypeAccess;		//ACCESS
	  
	  @Override
	  public final String toString() {  
			 if(this == EnumDbTypeSql)
			 {
				 return "sqlserver";
			 }
			 else if(this == EnumDbTypeOracle)
			 {
				 return "oracle";
			 }
			 else if(this == EnumDbTypePostgresql)
			 {
				 return "postgresql";
			 }
			 else if(this == EnumDbTypeMysql)
			 {
				 return "mysql";
			 }
			 else if(this == EnumDbTypeSqlite)
			 {
				 return "sqlite";
			 }
			 else if(this == EnumDbTypeAccess)
			 {
				 return "access";
			 }
			 {
				 return "";
			 }
		  }
		  
		  /**
		   * Returns the first constant, in declaration order, whose lowercase name starts with
		   * val, so getEnum("my") gives EnumDbTypeMysql. The match is case-sensitive, and no match
		   * throws IndexOutOfBoundsException.
		   */
		  public static EnumDbType getEnum(String val)
		  {
			  for(EnumDbType e : values())
			  {
				  if(e.toString().startsWith(val))
				  {
					  return e;
				  }
			  }
			  throw (new IndexOutOfBoundsException("Invalid enum const"));
		  }
}
