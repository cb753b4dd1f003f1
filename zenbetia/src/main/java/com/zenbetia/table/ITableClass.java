/*
 * Declares what a table object offers over one named database table: field metadata and OID-column
 * lookup, cache clearing, counting, searching and id queries by QueryFilter or by where
 * expression, Record creation (empty or from JSON), and append, delete and update of rows. The
 * database-specific append methods in this document all return the new row's id and return 0 when
 * the OID field name is empty. Search results come back either as a list or as a RecordCollection
 * that reads rows one at a time.
 */
package com.zenbetia.table;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.common.AttField;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.QueryFilter;

import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public interface ITableClass {

    void clearCache() throws EcityException;

    List<AttField> getFields() throws EcityException;

    AttField getFieldByColname(String strColname) throws EcityException;

    boolean containsField(String name);

    String getOIDField() throws EcityException;

    String getName();

    int getTableCount(QueryFilter queryFilter) throws EcityException;

    List<Record> search(QueryFilter queryFilter) throws EcityException;

    RecordCollection searchCollection(QueryFilter queryFilter) throws EcityException;

    List<Integer> queryIds(QueryFilter queryFilter) throws EcityException;

    Record createRecord();

    Record createRecordByJSON(JSONObject attribute) throws EcityException, JSONException;

    Record getRecord(long oid) throws EcityException;

    Record getFirstRecordByExp(String whereInfo) throws EcityException;

    List<Record> getRecordsByExp(String whereInfo) throws EcityException;

    /**
     * The overrides here return the generated id, or 0 when the table has no OID field.
     */
    long append(Record record) throws EcityException;

    void delete(long oid) throws EcityException;

    void update(long searchValue, Record record) throws EcityException;

    String getOutFields(String fields) throws EcityException;

    String getWhereByFilter(QueryFilter filter) throws EcityException;

    List<Record> getRecordsByTable(DataTable table) throws EcityException;

    void updatePartAttByFilter(List<String> fields, List<Object> values, QueryFilter queryFilter) throws EcityException;


}
