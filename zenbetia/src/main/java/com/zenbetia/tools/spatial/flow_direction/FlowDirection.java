/*
 * Writes one point per pipe line into the table "<layer>_flowdirection", placed midway between the
 * line's first and last vertex and given a float "angle" heading. createFlowDirectionPoint picks
 * the line class, requires geometry type 3, and lets prepareOutputTable create the table or clear
 * matching rows. It then runs two queries: st2edExpression picks lines flowing start to end, and
 * ed2stExpression picks reversed ones whose heading is turned by 180. Extra attributes come from
 * outFields and outValues through setFeatureValues, and both helpers skip the same malformed field
 * entries so positions stay aligned.
 */
package com.zenbetia.tools.spatial.flow_direction;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.map.GEOMETRY_COLUMNS;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Point;
import com.zenbetia.util.EcityMath;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 计算管网方向，本类主要是生成方向数据
 * 生成的数据存放在 图层名称_flowdirection里面
 * 方向数据带有角度 angle属性字段
 * 生成点位的位置是在线的端点中间位置
 */
public class FlowDirection {

	private IWorkspace workspace = null;

	public FlowDirection(IWorkspace workspace) {
		this.workspace = workspace;
	}

	/**
	 * 创建一个新的flowdirection图层
	 * 
	 * @param option
	 * @throws EcityException
	 */
	public void createFlowDirectionPoint(
			FlowDirecitonOption option) throws EcityException {
	
		QueryFilter filter = new QueryFilter();
		
		IFeatureClass pipeLine = null;
	
		String strTable = option.layerName + "_flowdirection";
		
		// The output table name still comes from layerName even when a feature class is supplied.
		if (option.featureClass == null) {
			pipeLine = workspace
					.getFeatureClass(option.layerName);	
		}else{
			pipeLine =option.featureClass;
		}

		// 3 为线图层
		if (pipeLine.getGeometryType() != 3) {
			throw new EcityException("必须是线图层");
		}

		prepareOutputTable(pipeLine, strTable, option.outFields,
				option.deleteWhere);

		// Fetched only after prepareOutputTable, which may have just created the table.
		IFeatureClass pipeLineFlow = workspace.getFeatureClass(strTable);
		
		//计算正向要素按照起点指向终点的线
		filter.setReturnGeometry(true);
		
		filter.setWhere(option.st2edExpression);
		
		List<Feature> sqList = pipeLine.search(filter);
		System.out.println("正向要素共有:" + sqList.size() + " "
				+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));

		for (Feature fi : sqList) {
			// This read is outside the try, so a feature with no points ends the whole run instead
			// of being skipped.
			List<Point> pts = fi.getGeometry().getPoints();

			Point p1 = pts.get(0);
			Point p2 = pts.get(pts.size() - 1);
			Point p_mid = new Point();

			p_mid.setX((p1.getX() + p2.getX()) / 2);
			p_mid.setY((p1.getY() + p2.getY()) / 2);
			float angle = EcityMath.getAngleByPoints(p1, p2);

			// 第一象限
			if (p1.getX() <= p2.getX() && p1.getY() <= p2.getY()) {

				// 不变
			} else
			// 第二象限
			if ((p1.getX() >= p2.getX() && p1.getY() <= p2.getY())) {
				// For example, p1=(0,0) and p2=(-1,1) fall here, and a returned 45 becomes 135.
				angle = 180 - angle;
			} else
			// 第三象限
			if ((p1.getX() >= p2.getX() && p1.getY() >= p2.getY())) {
				angle = 180 + angle;
			} else
			// 第四象限
			if ((p1.getX() <= p2.getX() && p1.getY() >= p2.getY())) {
				angle = 360 - angle;
			}

			// A failure on one feature is printed with its gid and angle, and the loop goes on.
			try {
				Feature feature = pipeLineFlow.createFeature();
				
				feature.setGeometry(p_mid);

				feature.setValue("angle", angle);
				
				setFeatureValues(feature,option.outFields,option.outValues);				

				pipeLineFlow.append(feature);

			} catch (Exception e) {
				System.out.println(fi.getStringValue("gid") + ":" + angle);
			}
		}
		
		//计算反向要素按照终点指向起点的线
		filter.setReturnGeometry(true);
		
		filter.setWhere(option.ed2stExpression);
		
		sqList = pipeLine.search(filter);
		System.out.println("反向要素共有:" + sqList.size() + " "
				+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));

		for (Feature fi : sqList) {
			List<Point> pts = fi.getGeometry().getPoints();

			Point p1 = pts.get(0);
			Point p2 = pts.get(pts.size() - 1);
			Point p_mid = new Point();

			p_mid.setX((p1.getX() + p2.getX()) / 2);
			p_mid.setY((p1.getY() + p2.getY()) / 2);
			float angle = EcityMath.getAngleByPoints(p1, p2);

			// 第一象限
			if (p1.getX() <= p2.getX() && p1.getY() <= p2.getY()) {
				// Each reverse branch gives the forward heading plus 180, modulo 360: 45 in the
				// first quadrant becomes 225, and 180+a in the third becomes a.
				angle = 180 + angle;

			} else
			// 第二象限
			if ((p1.getX() >= p2.getX() && p1.getY() <= p2.getY())) {
				angle = 360 - angle;
			} else
			// 第三象限
			if ((p1.getX() >= p2.getX() && p1.getY() >= p2.getY())) {
				// 不变
			} else
			// 第四象限
			if ((p1.getX() <= p2.getX() && p1.getY() >= p2.getY())) {
				angle = 180 - angle;
			}

			try {
				Feature feature = pipeLineFlow.createFeature();
				feature.setGeometry(p_mid);
				feature.setValue("angle", angle);
				
				setFeatureValues(feature,option.outFields,option.outValues);	
							
				pipeLineFlow.append(feature);

			} catch (Exception e) {
				System.out.println(fi.getStringValue("gid") + ":" + angle);
			}
		}

		System.out.println("方向数据生成完成:"
				+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
						.format(new Date()));
	}

	/**
	 * 赋值
	 * @param feature
	 * @param outFields
	 * @param outValues
	 * @throws EcityException
	 */
	private static void setFeatureValues(Feature feature,List<String>outFields,List<Object>outValues) throws EcityException{
		// Value i belongs to field i, so skipped entries still use up their position.
		for(int i=0;i < outFields.size();i++ ){
			String[] fs = outFields.get(i).split(":");
			
			if(fs.length < 2)continue;
			
			// If outValues is shorter than outFields this throws, and the caller's per-feature
			// catch logs and skips the feature.
			feature.setValue(fs[0], outValues.get(i));
			
		}
		
	}

	/**
	 * 构造图层，已存在时按条件删除记录
	 * 
	 * @param pipeLineClass
	 * @param f_table_name
	 * @param outfields
	 * @param deletewhere
	 * @throws EcityException
	 */
	private void prepareOutputTable(IFeatureClass pipeLineClass,
			String f_table_name, List<String> outfields, String deletewhere)
			throws EcityException {
		GEOMETRY_COLUMNS gce = new GEOMETRY_COLUMNS();//geometry_columns表
		List<DbMetaField> fields=new ArrayList<>();

		// The new table takes the source layer's spatial reference.
		int srid = pipeLineClass.getSrid();

		gce.coord_dimension = 2;
		gce.f_geometry_column = "geom";
		gce.f_table_schema = "dbo";
		gce.srid = srid;

		DbMetaField dmf = new DbMetaField();
		dmf.setName("angle");
		dmf.setDataTypeName("float");

		fields.add(dmf);
		
		// Parsed as in setFeatureValues; a field list only takes effect when the table is being
		// created.
		for (int i=0 ;i < outfields.size();i++) {
			String[] fs = outfields.get(i).split(":");
			
			if(fs.length < 2) continue;
			
			DbMetaField fms = new DbMetaField();
			fms.setName(fs[0]);
			fms.setDataTypeName(fs[1]);
			
			if(fs.length > 2){
				// A non-numeric precision or scale throws NumberFormatException before any table
				// work.
				fms.setPrecision(Integer.valueOf(fs[2]));
			}
			
			if(fs.length > 3){
				fms.setScale(Integer.valueOf(fs[3]));
			}
				
			fields.add(fms);
		}
	
		// An empty or null condition becomes "1=1", which deletes every existing row.
		if(deletewhere == null || deletewhere.length() <=0){
			deletewhere = "1=1";
		}
		
	
		try {
			// Used as an existence probe: an EcityException here is read as "table missing".
			workspace.getFeatureClass(f_table_name);

			try {
				String sql = "delete from "+f_table_name + " where " + deletewhere;
				
				workspace.getDb().executeSqlNoQuery(sql);

			} catch (Exception ex) {
				// IllegalStateException is not an EcityException, so the outer catch does not turn
				// a failed delete into a create.
				throw new IllegalStateException("删除旧记录失败:" + f_table_name, ex);
			}
		} catch (EcityException ex) {

			// Creation uses the 2-D "geom" column in schema dbo set above, with angle first and
			// then the parsed extra fields.
			gce.f_table_name = f_table_name;
			gce.type = 1;
		
			workspace.getGeometryMeta().createFeatureClass(gce, fields);
		}
	}
}
