package com.zenbetia.server.tableserver;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.common.PRODUCE_PARAM;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.Record;

import java.util.List;

/**
 * Server operations on plain tables: queries and id lists, edits, attribute replacement, deletion
 * by where clause, database function and procedure calls, building query responses, and applying
 * record rules. Every method reports failures through EcityException.
 */
public interface IEcityTableServer 
{
	/**
	 * 根据查询参数得到查询结果
	 * @param queryOption 查询参数
	 * @return
	 * @throws EcityException
	 */
	QueryResponse query(QueryOption queryOption) throws EcityException;
	
	/**
	 * 根据查询参数返回符合条件的记录的ID集合
	 * @param queryOption 查询参数
	 * @return
	 */
	List<Integer> queryIds(QueryOption queryOption) throws EcityException;
	
	/**
	 * 操作表记录
	 * @param option
	 * @return
	 * @throws EcityException
	 */
	applyEditsResponse applyEditsOfLayer(applyEditsOption option) throws EcityException;
	
	/**
	 * 更新表属性
	 * @param layername
	 * @param updatefield
	 * @param value
	 * @param oldvalue
	 * @param where
	 * @throws EcityException
	 */
	void replaceAtt(String layername, String updatefield, String value,
			String oldvalue,String where) throws EcityException;
	
	/**
	 * 删除记录集
	 * @param lockid
	 * @param where
	 * @throws EcityException
	 */
	void deleteBySelectRows(String lockid, String where) throws EcityException;
	
	/**
	 * 
	 * @param function
	 * @param owner
	 * @param params
	 * @return
	 * @throws EcityException
	 */
	QueryResponse functionQuery(String function, String owner,
			List<PRODUCE_PARAM> params) throws EcityException;

	/**
	 * 
	 * @param pck
	 * @param owner
	 * @param params
	 * @return
	 * @throws EcityException
	 */
	QueryResponse procedureQuery(String pck, String owner,
			List<PRODUCE_PARAM> params) throws EcityException;
	
	
	/**
	 * 构造查询结果
	 * @param tableClass
	 * @param whereClause
	 * @param recordList
	 * @return
	 */
	QueryResponse constructQueryResponse(ITableClass tableClass, String whereClause, List<Record> recordList) throws EcityException;
	
	
	/**
	 * 构建数据表查询结果
	 * @param tableName
	 * @param whereClause
	 * @param dataTable
	 * @return
	 * @throws EcityException
	 */
	QueryResponse constructDtQueryResponse(String tableName, String whereClause, DataTable dataTable) throws EcityException;
	
	/**
	 * 应用记录规则
	 * 
	 * @param tableClass
	 * @param record
	 * @param selectrow
	 * @throws EcityException 
	 */
	void applyRecordRule(ITableClass tableClass, Record record, int selectrow) throws EcityException;
	
}
