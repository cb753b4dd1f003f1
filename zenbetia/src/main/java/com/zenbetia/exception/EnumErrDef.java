/*
 * Fixed catalog of database-layer errors, each pairing a dotted code with a Chinese message
 * template. Templates that contain [0] get their argument from the EcityException.create overloads
 * that take parameters. The other templates have nothing to fill.
 */
package com.zenbetia.exception;

public enum EnumErrDef implements IEnumError {
	
	error_db_EcityDbBase_startTrans("error.db.EcityDbBase.startTrans","启动事务失败!"),
	error_db_EcityDbBase_endTrans("error.db.EcityDbBase.endTrans","提交事务失败!"),
	error_db_EcityDbBase_rollback("error.db.EcityDbBase.rollback","回滚事务失败!"),
	error_db_EcityDbBase_statementClose("error.db.EcityDbBase.statementClose","Statement关闭失败!"),
	error_db_EcityDbBase_connClose("error.db.EcityDbBase.connClose","数据库连接关闭失败!"),
	error_db_EcityDbBase_rsClose("error.db.EcityDbBase.rsClose","ResultSet关闭失败!"),
	/**
	 * For example, create(error_db_EcityDbBase_sqlQuery, "x") gives a message that ends in x.
	 */
	error_db_EcityDbBase_sqlQuery("error.db.EcityDbBase.sqlQuery","查询失败:[0]"),
	error_db_EcityDbBase_getTableCol("error.db.EcityDbBase.getTableCol","获取表[0]的字段失败!"),
	
	error_db_EcityDbFactory_noAblePool("error.db.EcityDbFactory.noAblePool","负载均衡器判断无可用连接,请联系管理员!"),
	error_db_EcityDbFactory_cfg("error.db.EcityDbFactory.cfg","数据连接配置错误:[0]"),
	error_db_EcityDbFactory_conn("error.db.EcityDbFactory.conn","创建数据库连接失败:[0]"),
	
	/**
	 * These three constants share one message and differ only in their code, so only the code
	 * tells them apart.
	 */
	error_db_EcityDbMySql_callParam("error.db.EcityDbMySql.callParam","传入参数为空"),
	error_db_EcityDbOracleSql_callParam("error.db.EcityDbOracleSql.callParam","传入参数为空"),
	error_db_EcityDbSql_callParam("error.db.EcityDbSql.callParam","传入参数为空"),
	
	error_db_EcityDbOracleSql_formatdate("error.db.EcityDbOracleSql.formatdate","构造日期类型属性值失败:[0]"),
	error_db_EcityDbSql_formatdate("error.db.EcityDbSql.formatdate","构造日期类型属性值失败:[0]");
	
	private String errCode;
	private String errMessage;
	
	private EnumErrDef(String errCode,String errMessage){
		this.errCode = errCode;
		this.errMessage = errMessage;
	}
	
	@Override
	public final String getModelMessage(){
		return this.errMessage;
	}
	
	@Override
	public final String getModelCode(){
		return this.errCode;
	}
}
