/*
 * Exports feature query results into a new Access .mdb file and returns that file's path. Each of
 * the three export overloads copies a template .mdb into the output directory under a
 * timestamp-plus-UUID name, opens it through the database factory, and builds one or more query
 * filters from its option object. The query export builds one filter for a single layer; the find
 * and identify exports build one per layer ID. Each filter's result collection goes through
 * writeTable, which issues a CREATE TABLE from the layer metadata and then one INSERT per feature.
 * The collection is closed in a finally block even when writing fails.
 */
package com.zenbetia.map.export.data.access;

import com.zenbetia.datasource.ConnectionProperty;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.WorkspaceFactory;
import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.enums.EnumDataType;
import com.zenbetia.define.map.LayerExpression;
import com.zenbetia.define.server.option.FindOption;
import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.FeatureCollection;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.util.EsriObjectUtil;
import com.zenbetia.util.ServerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 将网络信息点导出成access mdb
 * 如果字段类型是text，字段精度大于200则使用memo
 */
public class ExportAccess {
	
	/**
	 * Directory that receives every exported copy; it is derived from the server path in the
	 * constructor.
	 */
	private String outputDir = "";
	private IWorkspace workspace = null;
	/**
	 * Holds serverPath/templates/mdbtemplate.mdb; createTemplateCopy reads it on every export, so
	 * the file must exist before any export runs.
	 */
	private String templatePath = ""; // mdb模板文件路径
	
	public ExportAccess(IWorkspace workspace, String serverPath) throws EcityException{
		outputDir = serverPath + File.separator + "output";
		this.workspace = workspace;
		this.templatePath = serverPath + File.separator + "templates" + File.separator + "mdbtemplate.mdb";	
	}
	
	/**
	 * Copies the template byte for byte with a channel transfer and returns the new file's full
	 * path. The name looks like 20240101120000_<uuid>.mdb, so parallel exports within the same
	 * second still get distinct files.
	 */
	private String createTemplateCopy() throws EcityException{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String dirname = sdf.format(new Date()) + "_" + UUID.randomUUID().toString();
		dirname = dirname + ".mdb";
		String dstFileName = this.outputDir + File.separator + dirname;
		File srcFile = new File(this.templatePath);
		File dstFile = new File(dstFileName);
		FileInputStream fi = null;
		FileOutputStream fo = null;
		FileChannel fileIn = null;
		FileChannel fileOut = null;
		// Set only after transferTo returns, so the finally block can tell a finished copy from a
		// partial one.
		boolean copied = false;
		try {
			fi = new FileInputStream(srcFile);
			fo = new FileOutputStream(dstFile);
			fileIn = fi.getChannel();
			fileOut = fo.getChannel();
			fileIn.transferTo(0, fileIn.size(), fileOut);
			copied = true;
		} catch (IOException e) {
			throw new EcityException(e, "copy mdb template fail");
		} finally{
			// Both streams and both channels are closed here on success and on failure. A close
			// error is only printed, so it cannot hide an IOException thrown earlier.
			try {
				if(fi != null) fi.close();
				if(fileIn != null) fileIn.close();
				if(fo != null) fo.close();
				if(fileOut != null) fileOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Removes a half-written or empty destination file when the copy did not finish, then
			// the wrapped EcityException propagates.
			if(!copied) dstFile.delete();
		}
		return dstFileName;
	}
	
	/**
	 * Wraps the copied file path in a DB_INFO of type "access" with empty user and password and
	 * lets the factory create the connection used for all DDL and inserts.
	 */
	private static IECityDb openAccessDb(String dbfile) throws EcityException{
		DB_INFO accessdb = new DB_INFO("access", dbfile, "", "", 1, 1);
		return EcityDbFactory.createDb1(accessdb);
	}
	
	
	/**
	 * Exports one layer's query result. Distinct values, geometry return, order fields and paging
	 * come from the option; the where clause and the output field list are assembled here before
	 * one call to writeTable.
	 */
	public String export(QueryOption option) throws EcityException{
		String dbfile = createTemplateCopy();
		IECityDb db = openAccessDb(dbfile);
		
		IFeatureClass clas = workspace.getFeatureClass(option.layerId);
		QueryFilter filter = new QueryFilter();
		// A null where becomes "" so the object-ID clause below can simply test isEmpty.
		String where = option.where == null ? "" : option.where;
		filter.setReturnDistinctValues(option.isReturnDistinctValues);
		// A spatial filter is set only when a non-empty geometry string is supplied; its type
		// string is parsed through EsriObjectUtil and it uses the option's input spatial
		// reference.
		if(option.geometry != null && option.geometry.length() > 0){
			filter.setGeometry(Geometry.getInstance(option.geometry, EsriObjectUtil.parseEsriGeometryType(option.geometryType), option.inSR));
			filter.setSpatialRel(1);
		}
		filter.setReturnGeometry(option.returnGeometry);
		// The object-ID restriction is ANDed onto any existing where, for example "a=1" becomes
		// "a=1 and <oid field> in (<checked ids>)". With no prior where it stands alone.
		if(option.objectIds != null && !option.objectIds.isEmpty()){
			if(where.isEmpty()){
				where = clas.getOIDField() + " in (" + ServerUtil.checkObjectIds(option.objectIds) + ")";
			}else{
				where += " and " + clas.getOIDField() + " in (" + ServerUtil.checkObjectIds(option.objectIds) + ")";
			}
		}
		if(!where.isEmpty()){
			filter.setWhere(where);
		}
		if(option.orderByFields != null && !option.orderByFields.isEmpty()){
			filter.setOrderField(option.orderByFields);
		}
		String outFields = option.outFields;
		// For 3D output, a null or "*" field list becomes every visible field plus texture and
		// model3d. Each visible field is prepended, so visible fields a then b yield
		// "b,a,texture,model3d".
		if(option.return3D){
			if(outFields == null){
				outFields = "*";
			}
			// 三维查询时输出所有可见字段及贴图、模型字段
			if(outFields.trim().equalsIgnoreCase("*")){
				outFields = "texture,model3d";
				List<DbMetaField> fields = clas.getFields();
				for(int i = 0; i < fields.size(); i++){
					if(fields.get(i).getVisible() > 0){
						outFields = fields.get(i).getName() + "," + outFields;
					}
				}
			}
			// An explicit list without model3d gets both 3D fields appended; "name" becomes
			// "name,texture,model3d". The test is a substring match on "model3d".
			if(!outFields.contains("model3d")){
				if(outFields.length() > 0){
					outFields += ",";
				}
				outFields += "texture,model3d";
			}
		}
		filter.setOutFields(outFields);
		// Paging from the option is used only when both pageno and pagesize are positive;
		// otherwise the filter asks for page 1 with 3000 rows.
		if(option.pageno > 0 && option.pagesize > 0){
			filter.setPageno(option.pageno);
			filter.setPagesize(option.pagesize);
		}else{
			filter.setPageno(1);
			filter.setPagesize(3000);
		}
		// The layer's metadata supplies the output table name and its column definitions in
		// writeTable.
		DbMetaNetFeature meta = workspace.getMetaManager().getNetFeatureMeta(option.layerId);
		FeatureCollection feas = clas.searchCollection(filter);
		try {
			// A null field list is passed as "", which makes writeTable export every metadata
			// field.
			writeTable(meta, db, feas, outFields == null ? "" : outFields);
		} finally{
			feas.close();
		}	
		
		return dbfile;
	}
	
	/**
	 *  导出find查询结果
	 * @return 导出的mdb文件路径
	 * @throws EcityException 
	 */
	public String export(FindOption option) throws EcityException{
		// Exports a find search over several layers into one .mdb, one table per layer ID. Each
		// layer's where combines its layer definitions with a LIKE search across the requested
		// fields.
		String dbfile = createTemplateCopy();
		IECityDb db = openAccessDb(dbfile);
        
		if (option.searchFields == null)
			option.searchFields = "";
		
        List<Integer> lids = new ArrayList<Integer>();
        List<LayerExpression> exps = new ArrayList<LayerExpression>();
        ServerUtil.parseLayerDefs(option.layerDefs, exps);
        // Layer IDs that do not parse as integers are skipped silently, so "11,x,12" searches
        // layers 11 and 12.
        String[] tmpLayers = option.layers.split(",");
        for(String id : tmpLayers){
            int tmpid = -1;
            try{
                tmpid = Integer.parseInt(id);
                lids.add(tmpid);
            }catch(Exception ex){
                
            }
        }
        
		// Single quotes in the search text are doubled so it can sit inside the quoted LIKE
		// pattern.
		String searchText = option.searchText == null ? null : option.searchText.replace("'", "''");
		String[] searchFields = option.searchFields.split(",");
		String findFields = "";
		for(int i = 0; i < searchFields.length; i++){
			String searchField = searchFields[i].trim();
			if (searchField.length() == 0) {
				continue;
			}
			// Each search field must consist only of letters, digits, underscore or dot. Anything
			// else aborts the whole export before any table is written.
			if (!searchField.matches("[\\p{L}\\p{N}_.]+")) {
				throw new EcityException("invalid search field:" + searchField);
			}
			// The LIKE terms are ORed: fields name and code with text ab give "name like '%ab%' or
			// code like '%ab%'".
			if(findFields.length() == 0)
				findFields = searchField + " like '%" + searchText + "%'";
			else{
				findFields += " or " + searchField + " like '%" + searchText + "%'";
			}
		}
        for(int i = 0; i < lids.size();i++){
        	String where = "";
            int layerid = lids.get(i);
            // All layer definitions for the same layer ID are ORed together; definitions for other
            // layers are ignored.
            for(int j = 0; j < exps.size(); j++){
                int layeriduse = exps.get(j).layerid;
                String expression = exps.get(j).expression;
                if(layerid == layeriduse && expression != null && expression.length() > 0){
                    if(where.length() == 0){
                        where = expression;
                    }else{
                        where += " or " + expression;
                    }
                }
            }
            // With both parts present the result is "(search terms) and (definitions)". With no
            // search fields the definitions alone are used, so "11:1=1" gives a where of "1=1".
            if(findFields.length() > 0){
                where = where.length() == 0 ? findFields : "(" + findFields + ") and (" + where + ")";
            }
            IFeatureClass clas = workspace.getFeatureClass(layerid);
            DbMetaNetFeature meta = workspace.getMetaManager().getNetFeatureMeta(layerid);
            QueryFilter filter = new QueryFilter();
            filter.setReturnGeometry(option.returnGeometry);
            filter.setWhere(where);
            FeatureCollection feas = clas.searchCollection(filter);
            try {
				writeTable(meta, db, feas ,"");
			} finally{
				feas.close();
			}
        }
        return dbfile;
	}
	
	/**
	 * 导出identify查询结果
	 * @return 导出的mdb文件路径
	 * @throws EcityException 
	 */
	public String export(IdentifyOption option) throws EcityException{
		// Exports an identify result over the layer set chosen by the option's layers string.
		// Every layer is filtered by the same optional geometry and by its own ORed layer
		// definitions.
		String dbfile = createTemplateCopy();
		IECityDb db = openAccessDb(dbfile);
        Geometry geometry = null;
        // A geometry is built only when both the type and the geometry string are non-empty;
        // otherwise null is passed to every filter.
        if(option.geometryType != null && option.geometryType.length() > 0 && option.geometry != null && option.geometry.length() > 0){
            int geoType = EsriObjectUtil.parseEsriGeometryType(option.geometryType);
            geometry = Geometry.getInstance(option.geometry, geoType,option.sr);
        } 
        
        List<Integer> lids = new ArrayList<Integer>();
        List<LayerExpression> exps = new ArrayList<LayerExpression>();
        // The parser fills lids and returns a mode code; collectLayerIds then validates or
        // replaces the list according to that code.
        int type = ServerUtil.parseLayers_identify(option.layers, lids);
        ServerUtil.parseLayerDefs(option.layerDefs, exps);
        collectLayerIds(type, lids);
     	for(int i = 0; i < lids.size(); i++){
    		int layerid = lids.get(i);
			IFeatureClass clas = workspace.getFeatureClass(layerid);
			DbMetaNetFeature meta = workspace.getMetaManager().getNetFeatureMeta(layerid);
    		String where = "";
    		for(int j = 0; j < exps.size(); j++){
    			int layeriduse = exps.get(j).layerid;
    			String expression = exps.get(j).expression;
    			if(layerid == layeriduse && expression != null && expression.length() > 0){
    				if(where.length() == 0){
    					where = expression;
    				}else{
    					where += " or " + expression;
    				}
    			}
    		}
    		QueryFilter filter = new QueryFilter();
    		filter.setReturnGeometry(option.returnGeometry);
    		filter.setWhere(where);
    		filter.setGeometry(geometry);
    		FeatureCollection feas = clas.searchCollection(filter);
    		try {
				writeTable(meta,db,feas,"");
			} finally{
				feas.close();
			}
    		
    	}
     	
        return dbfile;
	}
	
    /**
     * Creates one Access table named after the metadata's display name and inserts every feature
     * from the collection. The selected fields fix the column order of both the DDL and each
     * INSERT.
     */
    private static void writeTable(DbMetaNetFeature meta,IECityDb db,FeatureCollection feas,String outFields) throws EcityException{
        String tablename = meta.getDname();
        List<DbMetaField> fields = meta.getListField();
        String sql = "create table %s (";
        sql = String.format(sql, tablename);
        //表建完后，再处理插入语句
        List<DbMetaField> handleFields = new ArrayList<DbMetaField>();
        for(int i = 0; i < fields.size(); i++){
			DbMetaField field = fields.get(i);
			String fielddb = field.getName();  
            // A field list of one character or less, such as "" or "*", keeps every metadata
            // field. Otherwise a field is kept only when containsField finds its name in the list,
            // ignoring case.
            if(outFields.length() > 1){
                if(containsField(outFields, fielddb)){
                	handleFields.add(field);
                }
            }
            else{
            	handleFields.add(field);
            }
		}        
        if(handleFields.size() == 0){
        	throw new EcityException("没有可以导出的字段!");
        }
        String insertSql_Fields = "";//如 src,null,srcid
        for(int i = 0; i < handleFields.size(); i++){
        	DbMetaField field = handleFields.get(i);
        	String fielddb = field.getName();  
        	int dataType = field.getDatatype();
        	int digit = field.getPrecision();
            
        	// A column named guid is created and inserted as guid0, while the value is still read
        	// from the feature under the original name.
        	if(fielddb.equalsIgnoreCase("guid")){
                fielddb = "guid0";
            }
        	
        	insertSql_Fields += fielddb;
            if(i < handleFields.size() - 1){
            	insertSql_Fields += ",";
            }
            
        	String typeStr = "int";
			if(dataType == EnumDataType.enumDATA_INT.getValue() ||
					 dataType == EnumDataType.enumDATA_SHORT.getValue() || 
					 dataType == EnumDataType.enumDATA_LONG.getValue()){
				typeStr = "long";
			}else if(dataType == EnumDataType.enumDATA_DOUBLE.getValue() || 
					dataType == EnumDataType.enumDATA_FLOAT.getValue()){
				typeStr = "double";
			}else if(dataType == EnumDataType.enumDATA_DATE.getValue() || 
					dataType == EnumDataType.enumDATA_DATETIME.getValue()){
				typeStr = "time";
			}else{
				
				// Any type not mapped to a number or date becomes text, at least 32 characters
				// wide. A precision of 10 gives text(32), 150 gives text(150), and 250 gives memo.
				if(digit < 32) digit = 32;
				
				if(digit > 200){
					typeStr = "memo";
				}else{
					typeStr = "text(" + digit + ")" ;
				}
			}
			sql += fielddb + " " + typeStr;
			if(i < handleFields.size() - 1){
				sql += ",";
			}
        }
        sql += ")";
        //建表完成，开始插入数据
        db.executeSqlNoQuery(sql);
		String sqlValue = "";  
        
        String insertSql = "insert into %s (%s) values (%s)";
        // The first format fills in the table and column list and leaves a literal %s, which the
        // per-feature format below replaces with the value list.
        insertSql = String.format(insertSql, tablename,insertSql_Fields,"%s");
        Feature fea = feas.next();
        while(fea != null){
        	sqlValue = "";
        	for(int j = 0; j < handleFields.size(); j++){
				DbMetaField field = handleFields.get(j);
				String fielddb = field.getName();
            	int datatype = field.getDatatype();
            	// Values are read as strings and converted by toSqlValue according to the field's
            	// datatype code. The column order matches insertSql_Fields because both loops walk
            	// handleFields.
            	String value = fea.getStringValue(fielddb);
            	sqlValue += toSqlValue(value, datatype);
                if(j < handleFields.size() - 1){
                	sqlValue += ",";
                }
			}
            sql = String.format(insertSql,sqlValue);
            db.executeSqlNoQuery(sql);   
            fea = feas.next();
        }
        
    }

    /**
     * 构建sql语句values括号中的内容，如（7,'测试名称', 763718.465）中间不含括号
     * @param value
     * @param datatype
     * @return
     * @throws EcityException
     */
    private static String toSqlValue(String value,int datatype) throws EcityException{
        // Codes 3, 4 and 5 pass the string through unquoted, and null becomes 0. Codes 6 and 7
        // round to three decimals, so "12.34567" becomes 12.346. Code 13 rounds to six decimals.
        // Code 1 and every other code are quoted with inner quotes doubled, so it's becomes
        // 'it''s', and null becomes ''.
        try{
            switch(datatype){
            case 1:
                //修改控制，空要从null修改为“”
                value = value == null ? "" : value;
                value = "'" + value.replace("'", "''") + "'";
                break;
            case 3:
            case 4:
            case 5:
                value = value == null ? "0" : value;
                break;
            case 6:
            case 7:
                value = value == null ? "0.000" : value;
                value = new BigDecimal(value).setScale(3, BigDecimal.ROUND_HALF_UP).toString();
                break;
            case 13:
                value = value == null ? "0.000" : new BigDecimal(value).setScale(6, BigDecimal.ROUND_HALF_UP).toString();
                break;
            default:
                //修改控制，空要从null修改为“”
                value = value == null ? "" : value;
                value = "'" + value.replace("'", "''") + "'";
                break;
            }
        }catch(Exception ex){
            // A value BigDecimal cannot parse, such as "abc" under code 6, surfaces here as an
            // EcityException carrying the parser's message.
            throw new EcityException("construct sql value fail:" + ex.getMessage());
        }
        return value;
    }
	
    /**
     * Splits the comma list and compares trimmed entries without regard to case, so " Name "
     * matches name. Partial names do not match.
     */
    private static boolean containsField(String outFields, String name){
        for(String f : outFields.split(",")){
            if(f.trim().equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    private DbMetaSet getMetaSet(){
		return workspace.getMetaManager().getMetas();
    }
	/**
	 * Type 3 only requires a non-empty list. Type 2 keeps a non-empty list, and otherwise fills an
	 * empty one with every net feature layer of each metadata entry, or the entry's own layer ID
	 * when it has no net layers and its type is not 7. Type 1 clears the list and keeps only the
	 * first such ID. Other codes leave the list as parsed.
	 */
	private void collectLayerIds(int type, List<Integer> layerids) throws EcityException{
		if(type == 3){
            if(layerids.size() == 0){
		        throw new EcityException("visible layer's number is zero!");
            }
		} else if(type == 2){
	        if(layerids.size() > 0){
	            return;
	        }
	        List<DbMetaInfo> metas = getMetaSet().getListDbMetaInfo();
	        for(int i = 0; i < metas.size(); i++){
				if(metas.get(i).getNet().size() > 0){
                    List<DbMetaNetFeature> mets = metas.get(i).getNet();
                    for(int j = 0; j < mets.size(); j++){
                        layerids.add(mets.get(j).getLayerid());
                    }
                }else{
                	if(metas.get(i).getType() != 7){
                		layerids.add(metas.get(i).getLayerid());
                	}
                }
	        }
	    }
		else if(type == 1){
	        List<DbMetaInfo> metas = getMetaSet().getListDbMetaInfo();
	        layerids.clear();
	        for(int i = 0; i < metas.size(); i++){
				if(metas.get(i).getNet().size() > 0){
                    List<DbMetaNetFeature> mets = metas.get(i).getNet();
                    if(mets.size() > 0){
                        layerids.add(mets.get(0).getLayerid());
                        return;
                    }
                }else{
                	if(metas.get(i).getType() != 7){
                		layerids.add(metas.get(i).getLayerid());
                		return;
                	}
                }
	        }
	    }
	}
	
	// 测试
	public static void main(String[] args) {
		// Connects to a gdb workspace and runs only the find export for layers 11 through 20.
		// Empty search fields leave each layer's where as its "1=1" definition. The resulting .mdb
		// path is printed.
		ConnectionProperty property = new ConnectionProperty();
		property.connectionmode = "gdb";
		property.dbInfo = new DB_INFO("sql", "192.168.1.103:1433:cszls", "sa", "password", 1, 2);
		try {
			String serverPath = "E:\\00code\\CityServer\\Jetty\\webapps\\map";
			IWorkspace workspace = WorkspaceFactory.getWorkspace(property);
			ExportAccess ea = new ExportAccess(workspace, serverPath);
			QueryOption option = new QueryOption();
			option.layerId = 11;
			FindOption foption = new FindOption();
			foption.layers = "11,12,13,14,15,16,17,18,19,20";
			foption.layerDefs = "11:1=1;12:1=1;13:1=1;14:1=1;15:1=1;16:1=1;17:1=1;18:1=1;19:1=1;20:1=1";
			foption.searchText = "";
			foption.searchFields = "";
			IdentifyOption ioption = new IdentifyOption();
			String path = ea.export(foption);
			System.out.println(path);
		} catch (EcityException e) {
			e.printStackTrace();
		}
	}
}
