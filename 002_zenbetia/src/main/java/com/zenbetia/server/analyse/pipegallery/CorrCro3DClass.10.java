package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.feature.Feature;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Point;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedList;
import java.util.List;

/**
 * Gathers the drawing data of one gallery section and appends it as text lines to the file at
 * D3fileurl. The LinkedList fields must be non-null before Generate3DFile runs, because their
 * size() is called unchecked; the array fields may be null.
 */
public class CorrCro3DClass {
	public String D3fileurl = "";
	public long g_CurDl = 1;// 管廊舱体
	public int g_Distance = 0;//偏移距离
	
	public LinkedList<PathCollection> m_lstPipeData;//绘制管线
	public SectionInfo[] m_lstDadoData;//绘制墙
	public LinkedList<PathCollection> m_lstPegData;//绘制通风口
	public SectionInfo[] m_lstGasketData;//绘制基座
	public Point[] m_clipReg;//可视区域
	
	
	public LinkedList<Object> m_lstNodData;//绘制点
	public LinkedList<NullMarker> m_lstPNodData;//绘制点
	public LinkedList<NameValue> m_lstPipeData_att;//绘制管线附加属性
	public LinkedList<PipeProfile> m_lstPoleData;//绘制立柱
	public LinkedList<StyleSet> m_lstPoleData1;//绘制H钢
	public LinkedList<PipeProfile> m_lstPoleData2;//绘制桥
	public LinkedList<PipeProfile> m_lstGirderData;//绘制桁架
	public LinkedList<PolyPair> m_lstGirderData1;//绘制双斜梁
	public LinkedList<LinePoints> m_lstCoverSteelData;//绘制网络
	public StyleSet[] m_lstChordData;//绘制弦
	public StyleSet[] m_lstSmallPoleData;//绘制小桁架
	public StyleSet[] m_lstHoriGriderData;//绘制水平梁
	public PairHolder[] m_lstSupportData;//绘制支座
	public LinkedList<PathCollection> m_lstPoleEarthData;//绘制后土
	public LinkedList<PipeProfile> m_lstHSteelPole;//绘制H钢桩
	public LinkedList<StyleSet> m_lstGirderData2;//绘制悬臂桁架


	
	

	/**
	 * 生成3D数据数据文件
	 * 
	 * @param filepath   
	 */
	public void Generate3DFile(String filepath) {//filepath数据文件
		D3fileurl = filepath;//数据文件存放的地址
		String strtemp = "";//临时变量
		
		Envelope4 r;
		
		r = return_RECT_crossPolygon(m_clipReg);

		strtemp += r.minY + "," + r.maxY + "," + r.minX + "," + r.maxX;
		Point point3 = new Point();
		// Worked example: minX=10 and minY=4 give X=3.
		point3.setX((r.minX - r.minY) / 2);
		
		if(m_lstDadoData!=null&&m_lstDadoData.length>0)
		{
			// Y comes from the first point of the first wall, or 2 when there are no walls.
			point3.setY(this.m_lstDadoData[0].points[0].getY());
		}else
			point3.setY(2);
		point3.setZ(r.maxX - r.maxY);
		strtemp += "," + String.valueOf(point3.getX()) + ","
				+ String.valueOf(point3.getY()) + ","
				+ String.valueOf(point3.getZ());

		// The Parameter line has nine fields: g_CurDl, g_Distance, four envelope values and the
		// three coordinates of point3.
		strtemp = String.valueOf(g_CurDl) + "," + String.valueOf(g_Distance) + "," + strtemp;
		// Any I/O error ends this block with nothing reported, and the sections below still try
		// their own appends.
		try {
			File f;
			f = new File(filepath);
			// The writer appends, so when the file already exists this Parameter block follows its
			// old content instead of starting the file.
			f.createNewFile();

			FileWriter fw = new FileWriter(f, true);// 创建FileWriter对象，用来写入字符流

			BufferedWriter bw = new BufferedWriter(fw);// 将缓冲对文件的输出
			bw.write("Parameter");
			bw.newLine();
			bw.write(strtemp);// 写入文件
			bw.newLine();
			bw.flush();// 刷新该流的缓冲
			bw.close(); // 关闭此输出流并释放与此流有关的所有系统资源
			fw.close();
		} catch (Exception e) {
		}
		
	
		//管线的3D数据
		if (m_lstPipeData.size() > 0) {
			// Each section writes a "Name,count" line, then the records. The count is the number
			// of objects, not lines: StyleSet entries write up to three lines and PairHolder
			// entries up to two, and a profile skipped by getRectPipeDataRecordStr still counts.
			writedata("PipeData," + String.valueOf(m_lstPipeData.size()));// 管线个数
			for (int i = 0; i < m_lstPipeData.size(); i++) {
				getPipeDataRecordStr(m_lstPipeData.get(i));
			}
		}
		
		if (m_lstPNodData.size() > 0);
		if (m_lstNodData.size() > 0);
		
	
		//通风口的3D数据
		if (m_lstPegData.size() > 0) {
			writedata("PegData," + String.valueOf(m_lstPegData.size()));// 通风口个数
			for (int i = 0; i < m_lstPegData.size(); i++) {
				getPipeDataRecordStr(m_lstPegData.get(i));
			}
		}
		
		// 基座的3D数据
		if (m_lstGasketData!=null&&m_lstGasketData.length>0) {
			writedata("GasketData," + String.valueOf(m_lstGasketData.length));// 基座个数
			for (int i = 0; i < m_lstGasketData.length; i++) {
				getPrismDataRecordStr(m_lstGasketData[i]);
			}
		}

		if (m_lstDadoData!=null&&m_lstDadoData.length>0) {
			// 墙的3D数据
			writedata("DadoData," + String.valueOf(m_lstDadoData.length));
			for (int i = 0; i < m_lstDadoData.length; i++) {
				getPrismDataRecordStr(m_lstDadoData[i]);
			}
		}

		if (m_lstPoleData.size() > 0) {//矩形钢桩
			// 立柱的3D数据
			writedata("PoleData," + String.valueOf(m_lstPoleData.size()));// 立柱个数
			for (int i = 0; i < m_lstPoleData.size(); i++) {
				getRectPipeDataRecordStr(m_lstPoleData.get(i));
			}
		}
		
		if (m_lstHSteelPole.size() > 0) {
			// 立柱的3D数据
			writedata("HSteelPole," + String.valueOf(m_lstHSteelPole.size()));
			for (int i = 0; i < m_lstHSteelPole.size(); i++) {
				getRectPipeDataRecordStr(m_lstHSteelPole.get(i));
			}
		}
		
		if (m_lstPoleData2.size() > 0) {//钢筋混凝土桥
			// 立柱的3D数据
			writedata("PoleData2," + String.valueOf(m_lstPoleData2.size()));// 立柱个数
			for (int i = 0; i < m_lstPoleData2.size(); i++) {
				getRectPipeDataRecordStr(m_lstPoleData2.get(i));
			}
		}
		
		if (m_lstPoleEarthData.size() > 0) {//只是土的三维3D数据
			writedata("PoleEarth," + String.valueOf(m_lstPoleEarthData.size()));
			for (int i = 0; i < m_lstPoleEarthData.size(); i++) {
				getPipeDataRecordStr(m_lstPoleEarthData.get(i));
			}
		}
		
		if (m_lstPoleData1.size() > 0) {
			// 立柱1的3D数据
			writedata("PoleData1," + String.valueOf(m_lstPoleData1.size()));// 立柱个数
			for (int i = 0; i < m_lstPoleData1.size(); i++) {
				getHSteelDataRecordStr(m_lstPoleData1.get(i));
			}
			
		}
		
		if (m_lstGirderData.size() > 0) {
			// 相关梁的3D数据
			writedata("GirderData," + String.valueOf(m_lstGirderData.size()));// 相关梁个数
			for (int i = 0; i < m_lstGirderData.size(); i++) {
				getRectPipeDataRecordStr(m_lstGirderData.get(i));
			}
		}
		
		if (m_lstGirderData1.size() > 0) {
			// 相关梁的3D数据
			writedata("GirderData1," + String.valueOf(m_lstGirderData1.size()));// 相关梁个数
			for (int i = 0; i < m_lstGirderData1.size(); i++) {
				getTrapeGirderDataRecordStr(m_lstGirderData1.get(i));
			}
		}
		
		if (m_lstGirderData2.size() > 0) {
			// 相关梁的3D数据
			writedata("GirderData2," + String.valueOf(m_lstGirderData2.size()));
			for (int i = 0; i < m_lstGirderData2.size(); i++) {
				getHSteelDataRecordStr(m_lstGirderData2.get(i));
			}
		}
		
		if (m_lstCoverSteelData.size() > 0) {
			// 平面网的3D数据
			writedata("CoverSteelData," + String.valueOf(m_lstCoverSteelData.size()));
			for (int i = 0; i < m_lstCoverSteelData.size(); i++) {
				getRectangleDataRecordStr(m_lstCoverSteelData.get(i));
			}
		}
		
		if(m_lstSmallPoleData!=null&&m_lstSmallPoleData.length>0)
		{
			// 弦杆的3D数据
			writedata("SmallPoleData," + String.valueOf(m_lstSmallPoleData.length));
			for (int i = 0; i < m_lstSmallPoleData.length; i++) {
				getHSteelDataRecordStr(m_lstSmallPoleData[i]);
			}

		}

		if (m_lstHoriGriderData!=null&&m_lstHoriGriderData.length>0) {
			// 水平梁的3D数据
			writedata("HoriGriderData," + String.valueOf(m_lstHoriGriderData.length));
			for (int i = 0; i < m_lstHoriGriderData.length; i++) {
				getHSteelDataRecordStr(m_lstHoriGriderData[i]);
			}
		}

		if (m_lstChordData!=null&&m_lstChordData.length>0) {
			// 顶管的3D数据
			writedata("ChordData," + String.valueOf(m_lstChordData.length));
			for (int i = 0; i < m_lstChordData.length; i++) {
				getHSteelDataRecordStr(m_lstChordData[i]);
			}
		}
		
		if (m_lstSupportData!=null&&m_lstSupportData.length>0) {
			// 支座的3D数据
			writedata("SupportData," + String.valueOf(m_lstSupportData.length));
			for (int i = 0; i < m_lstSupportData.length; i++) {
				getLSteelDataRecordStr(m_lstSupportData[i]);
			}
		}
		
		if (m_lstPipeData_att.size() > 0) {
			this.writedata("netatt," + String.valueOf(m_lstPipeData_att.size()));
			for (int i = 0; i < m_lstPipeData_att.size(); i++) {
				getPipeData_att(m_lstPipeData_att.get(i));
			}
		}
		
		
	}

	/**
	 * Opens the file, appends one line and closes it on every call. The record writers below do
	 * the same, so lines land in call order.
	 */
	public void writedata(String strdata) {
		String filepath = D3fileurl;
		try {
			File f;
			f = new File(filepath);
			if (!f.exists()) {
				f.createNewFile();
			}
			FileWriter fw = new FileWriter(f, true);// 创建FileWriter对象，用来写入字符流
			BufferedWriter bw = new BufferedWriter(fw);// 将缓冲对文件的输出
			bw.write(strdata);// 写入文件
			bw.newLine();
			bw.flush();// 刷新该流的缓冲
			bw.close(); // 关闭此输出流并释放与此流有关的所有系统资源
			fw.close();
		} catch (Exception ex) {
		}
	}

	
	
	//L钢的三维数据
	public void getLSteelDataRecordStr(PairHolder Lsteel) {
		
		// Writes the start profile and then the end profile as two lines. A null holder writes
		// nothing.
		if(Lsteel==null)
				return;
		getRectPipeDataRecordStr(Lsteel.start);
		getRectPipeDataRecordStr(Lsteel.end);
	}
	
	
	//矩形钢的三维数据
	public void getRectPipeDataRecordStr(PipeProfile rectpile) {
		String strtemp = "";
		if(rectpile==null)
			return ;
		if(rectpile.xValues==null||rectpile.yValues==null||rectpile.points==null)
			return ;
		// xValues[0] and yValues[0] are the entry counts of each array and must be equal and at
		// least 1, or no line is written. With 3 the line starts "4.0," and holds 4 points,
		// xValues[1..3] and yValues[1..3]. points needs at least count+1 entries.
		if(rectpile.xValues[0]!=rectpile.yValues[0])
		return ;
		double height=rectpile.xValues[0];
		double widt=rectpile.yValues[0];
		if(height<1||widt<1)
			return ;
		strtemp += String.valueOf(height+1) + ",";
		
		//中线点坐标值
		for (int j = 0; j <height+1; j++) {
			String xyz = rectpile.points[j].getX() + "," + rectpile.points[j].getY()
					+ "," + rectpile.points[j].getZ();
			strtemp += xyz + ",";
		}
		
		//矩形钢桩的宽
		for(int j=1;j<height+1;j++)
		{
			String a=String.valueOf(rectpile.xValues[j]);
			strtemp += a + ",";
		}
		
		//矩形钢桩的高
		for(int j=1;j<widt+1;j++)
		{
			String a=String.valueOf(rectpile.yValues[j]);
			strtemp += a + ",";
		}
		
		//锚点符
		String anchor =rectpile.anchor.getX() + "," + rectpile.anchor.getY() + "," + rectpile.anchor.getZ() + ",";
		strtemp += anchor ;
		
		strtemp += rectpile.name + ",";
		strtemp+=String.valueOf(rectpile.code)+",";
		// The unit ends the line with no trailing comma.
		strtemp+=rectpile.unit;
		
		String filepath = D3fileurl ;
		try {
			File f;
			f = new File(filepath);
			if (!f.exists()) {
				f.createNewFile();
			}
			FileWriter fw = new FileWriter(f, true);// 创建FileWriter对象，用来写入字符流
			BufferedWriter bw = new BufferedWriter(fw);// 将缓冲对文件的输出
			bw.write(strtemp);// 写入文件

			bw.newLine();
			bw.flush();// 刷新该流的缓冲
			bw.close(); // 关闭此输出流并释放与此流有关的所有系统资源
			fw.close();
		} catch (Exception e) {
		}
	}
	
	//管线的三维数据
	public void getPipeDataRecordStr(PathCollection pipe) {
		String filepath =D3fileurl;
		try {
			File f;
			f = new File(filepath);
			if (!f.exists()) {
				f.createNewFile();
			}
			FileWriter fw = new FileWriter(f, true);// 创建FileWriter对象，用来写入字符流
			BufferedWriter bw = new BufferedWriter(fw);// 将缓冲对文件的输出
			String strtemp = String.valueOf(pipe.count) + ",";
			for (int j = 0; j < pipe.points.size(); j++) {
				String xyz = pipe.points.get(j).getX() + ","
						+ pipe.points.get(j).getY() + ","
						+ pipe.points.get(j).getZ();
				strtemp += xyz + ",";
			}

			// values is read from index 1 to count, so it needs count+1 entries and entry 0 is
			// never written. The point loop above is not tied to count. Any exception, including a
			// null pipe, leaves the whole line unwritten.
			for (int i = 1; i <=pipe.count; i++) {
				strtemp += pipe.values.get(i) + ",";
			}
			strtemp += pipe.title + "," + pipe.style+",";
			strtemp +=pipe.description;
			bw.write(strtemp);// 写入文件
			bw.newLine();
			bw.flush();// 刷新该流的缓冲
			bw.close(); // 关闭此输出流并释放与此流有关的所有系统资源
			fw.close();
		} catch (Exception e) {
		}
	}
	
	//墙的三维数据
	public void getPrismDataRecordStr(SectionInfo secinfo) {
		String filepath =D3fileurl;
		try {
			
			File f;
			f = new File(filepath);
			if (!f.exists()) {
				f.createNewFile();
			}
			
			FileWriter fw = new FileWriter(f, true);// 创建FileWriter对象，用来写入字符流
			BufferedWriter bw = new BufferedWriter(fw);// 将缓冲对文件的输出
			// points must hold at least count entries. Only the first count are written.
			String strtemp = String.valueOf(secinfo.count) + ",";
			for (int i = 0; i < secinfo.count; i++) {
				String xyz = secinfo.points[i].getX() + ","
						+ secinfo.points[i].getY() + ","
						+ secinfo.points[i].getZ();
				strtemp += xyz + ",";
			}
			strtemp += secinfo.name + "," + secinfo.scale + ",";
			strtemp += secinfo.label;
			bw.write(strtemp);// 写入文件
			bw.newLine();
			bw.flush();// 刷新该流的缓冲
			bw.close(); // 关闭此输出流并释放与此流有关的所有系统资源
			fw.close();
		} catch (Exception e) {
		}
	}
	
	
	//H的三维数据
	public void getHSteelDataRecordStr(StyleSet hsteel) {
	
		// Writes first, second and third as up to three separate lines, in that order.
		if(hsteel==null)
			return ;
		getRectPipeDataRecordStr(hsteel.first);
    	getRectPipeDataRecordStr(hsteel.second);
    	getRectPipeDataRecordStr(hsteel.third);
	}
	
	
	//管线属性值
	public void getPipeData_att(NameValue pipedata_att) {
		String filepath = D3fileurl;
		try {
			File f;
			f = new File(filepath);
			if (!f.exists()) {
				f.createNewFile();
			}
			FileWriter fw = new FileWriter(f, true);// 创建FileWriter对象，用来写入字符流
			BufferedWriter bw = new BufferedWriter(fw);// 将缓冲对文件的输出
			String strtemp = "";
			// The line is built by concatenation with no escaping. key must not contain a double
			// quote, and value must already be comma-separated "name":value pairs. For key A and
			// value "d":100 the line is {"name":"A","attributes":{"d":100}}.
			strtemp += "{\"name\":\"" + pipedata_att.key + "\"," + "\""
					+ "attributes\":{" + pipedata_att.value + "}}";
			bw.write(strtemp);// 写入文件
			bw.newLine();
			bw.flush();// 刷新该流的缓冲
			bw.close(); // 关闭此输出流并释放与此流有关的所有系统资源
			fw.close();
		} catch (Exception e) {
		}
	}
	
	
	public void getRectangleDataRecordStr(LinePoints sec) {
		String filepath = D3fileurl;
		try {
			File f;
			f = new File(filepath);
			if (!f.exists()) {
				f.createNewFile();
			}
			FileWriter fw = new FileWriter(f, true);// 创建FileWriter对象，用来写入字符流
			BufferedWriter bw = new BufferedWriter(fw);// 将缓冲对文件的输出
			String strtemp = "";
			// A null entry adds no line, though the file is created if it is missing.
			if(sec==null)
				return ;
			for(int i=0;i<sec.points.length;i++)
			{
				String xyz=sec.points[i].getX()+","+sec.points[i].getY()+","+sec.points[i].getZ();
				strtemp+=xyz+",";
			}
			
			strtemp+=sec.name;

			strtemp += "," + sec.label;  
			bw.write(strtemp);// 写入文件
			bw.newLine();
			bw.flush();// 刷新该流的缓冲
			bw.close(); // 关闭此输出流并释放与此流有关的所有系统资源
			fw.close();
		} catch (Exception e) {
		}
	}
	
	
	//双梯形桁架的三维数据
	public void getTrapeGirderDataRecordStr(PolyPair girderdata) {
		String filepath =D3fileurl;
		try {
			File f;
			f = new File(filepath);
			if (!f.exists()) {
				f.createNewFile();
			}
			FileWriter fw = new FileWriter(f, true);// 创建FileWriter对象，用来写入字符流
			BufferedWriter bw = new BufferedWriter(fw);// 将缓冲对文件的输出
			String strtemp = "";
			if(girderdata==null)
				return ;
			//begin
			for (int i = 0; i < girderdata.startPoints.length; i++) {
				String xyz = girderdata.startPoints[i].getX() + "," + girderdata.startPoints[i].getY()
						+ "," + girderdata.startPoints[i].getZ();
				strtemp += xyz + ",";
			}
			
			//end
			for (int i = 0; i < girderdata.endPoints.length; i++) {
				String xyz = girderdata.endPoints[i].getX() + "," + girderdata.endPoints[i].getY()
						+ "," + girderdata.endPoints[i].getZ();
				strtemp += xyz + ",";
			}

		    strtemp+=girderdata.startLabel+",";
		    strtemp+=girderdata.endLabel;
			bw.write(strtemp);// 写入文件
			bw.newLine();
			bw.flush();// 刷新该流的缓冲
			bw.close(); // 关闭此输出流并释放与此流有关的所有系统资源
			fw.close();
		} catch (Exception e) {
		}
	}
	//返回点要素的第一个点
	public Point return_nod_point(Feature nod_temp) {
		Geometry nod_geo = nod_temp.getGeometry();
		List<Point> points = new LinkedList<Point>();
		points = nod_geo.getPoints();
		// An empty point list makes get(0) throw IndexOutOfBoundsException.
		return points.get(0);
	}
	
	public List<Point>  feature_returnpoints(Feature nod_temp) {
		Geometry nod_geo = nod_temp.getGeometry();
		List<Point> points = new LinkedList<Point>();
		points = nod_geo.getPoints();
		return points;
	}
	//求出可视区域数组总的外接矩形
	public Envelope4 clipRegreturn_(Point[] clipt)
	{
		Envelope4 r=new Envelope4();
		
		r.minX=clipt[0].getX();
		// The names do not match the contents: minX ends as the largest X, minY the smallest X,
		// maxX the largest Y and maxY the smallest Y. For corners (0,0), (10,0), (10,5), (0,5),
		// minX=10, minY=0, maxX=5, maxY=0.
		r.minY=clipt[0].getX();
		r.maxX=clipt[0].getY();
		r.maxY=clipt[0].getY();
		for(int i=0;i<clipt.length;i++)
		{
			if(clipt[i].getX()>r.minX)
				r.minX=clipt[i].getX();
			if(clipt[i].getX()<r.minY)
				r.minY=clipt[i].getX();
			if(clipt[i].getY()>r.maxX)
				r.maxX=clipt[i].getY();
			if(clipt[i].getY()<r.maxY)
				r.maxY=clipt[i].getY();
		}
		
		return r;
	}
	/**
	 * Moves points outside the box r in place, using r as clipRegreturn_ builds it. Each
	 * replacement comes from jiaodian with the point, a neighbour and two corners of m_clipReg, so
	 * m_clipReg needs at least four points and point_t at least two.
	 */
	public void Changepoint(Point[] point_t,Envelope4 r)
	{
		// The loop runs forward from index 1, so each point is paired with its predecessor after
		// that predecessor has already been replaced.
		for(int i=1;i<point_t.length;i++)
		{
			if(point_t[i].getX()<r.minX&&point_t[i].getX()<r.minY)
			{
				if(point_t[i].getY()<r.maxX&&point_t[i].getY()>r.maxY)
					point_t[i]=jiaodian( point_t[i],point_t[i-1],m_clipReg[3],m_clipReg[0]);
				else if(point_t[i].getY()>r.maxX)
				{
					Point temp1=new Point();
					Point temp2=new Point();
					temp1=jiaodian( point_t[i],point_t[i-1],m_clipReg[3],m_clipReg[0]);
					temp2=jiaodian( point_t[i],point_t[i-1],m_clipReg[3],m_clipReg[2]);
					// When two corner pairs apply, the result with the smaller Y is kept here; in
					// the branches for points below the box the larger Y is kept.
					if(temp1.getY()<temp2.getY())
						point_t[i]=temp1;
					else
						point_t[i]=temp2;
				}
				else if(point_t[i].getY()<r.maxY)
				{
					Point temp1=new Point();
					Point temp2=new Point();
					temp1=jiaodian( point_t[i],point_t[i-1],m_clipReg[3],m_clipReg[0]);
					temp2=jiaodian( point_t[i],point_t[i-1],m_clipReg[0],m_clipReg[1]);
					if(temp1.getY()>temp2.getY())
						point_t[i]=temp1;
					else
						point_t[i]=temp2;
				}	
				
			}
			else if(point_t[i].getY()>r.maxX&&point_t[i].getX()>r.minY&&point_t[i].getX()<r.minX)
			{
				point_t[i]=jiaodian( point_t[i],point_t[i-1],m_clipReg[3],m_clipReg[2]);
			}
			else if(point_t[i].getY()>r.maxX&&point_t[i].getX()>r.minY)			{
				Point temp1=new Point();
				Point temp2=new Point();
				temp1=jiaodian( point_t[i],point_t[i-1],m_clipReg[3],m_clipReg[2]);
				temp2=jiaodian( point_t[i],point_t[i-1],m_clipReg[2],m_clipReg[1]);
				if(temp1.getY()<temp2.getY())
					point_t[i]=temp1;
				else
					point_t[i]=temp2;
			}
			else if(point_t[i].getX()>r.minX&&point_t[i].getY()<r.maxX&&point_t[i].getY()>r.maxY)
			{
				point_t[i]=jiaodian( point_t[i],point_t[i-1],m_clipReg[2],m_clipReg[1]);
			}
			else if(point_t[i].getX()>r.minX&&point_t[i].getY()<r.maxY)
			{
				Point temp1=new Point();
				Point temp2=new Point();
				temp1=jiaodian( point_t[i],point_t[i-1],m_clipReg[2],m_clipReg[1]);
				temp2=jiaodian( point_t[i],point_t[i-1],m_clipReg[0],m_clipReg[1]);
				if(temp1.getY()>temp2.getY())
					point_t[i]=temp1;
				else
					point_t[i]=temp2;
			}
			else if(point_t[i].getY()<r.maxY&&point_t[i].getX()>r.minY&&point_t[i].getX()<r.minX)  
			{
				point_t[i]=jiaodian( point_t[i],point_t[i-1],m_clipReg[0],m_clipReg[1]);
			}
		}
		// Runs only for index 0. It pairs the first point with point 1, which the loop above has
		// already moved.
		for(int i=0;i<=0;i++)
		{
			if(point_t[i].getX()<r.minX&&point_t[i].getX()<r.minY)
			{
				if(point_t[i].getY()<r.maxX&&point_t[i].getY()>r.maxY)
					point_t[i]=jiaodian( point_t[i],point_t[i+1],m_clipReg[3],m_clipReg[0]);
				else if(point_t[i].getY()>r.maxX)
				{
					Point temp1=new Point();
					Point temp2=new Point();
					temp1=jiaodian( point_t[i],point_t[i+1],m_clipReg[3],m_clipReg[0]);
					temp2=jiaodian( point_t[i],point_t[i+1],m_clipReg[3],m_clipReg[2]);
					if(temp1.getY()<temp2.getY())
						point_t[i]=temp1;
					else
						point_t[i]=temp2;
				}
				else if(point_t[i].getY()<r.maxY)
				{
					Point temp1=new Point();
					Point temp2=new Point();
					temp1=jiaodian( point_t[i],point_t[i+1],m_clipReg[3],m_clipReg[0]);
					temp2=jiaodian( point_t[i],point_t[i+1],m_clipReg[0],m_clipReg[1]);
					if(temp1.getY()>temp2.getY())
						point_t[i]=temp1;
					else
						point_t[i]=temp2;
				}	
				
			}
			else if(point_t[i].getY()>r.maxX&&point_t[i].getX()>r.minY&&point_t[i].getX()<r.minX)
			{
				point_t[i]=jiaodian( point_t[i],point_t[i+1],m_clipReg[3],m_clipReg[2]);
			}
			else if(point_t[i].getY()>r.maxX&&point_t[i].getX()>r.minY)			{
				Point temp1=new Point();
				Point temp2=new Point();
				temp1=jiaodian( point_t[i],point_t[i+1],m_clipReg[3],m_clipReg[2]);
				temp2=jiaodian( point_t[i],point_t[i+1],m_clipReg[2],m_clipReg[1]);
				if(temp1.getY()<temp2.getY())
					point_t[i]=temp1;
				else
					point_t[i]=temp2;
			}
			else if(point_t[i].getX()>r.minX&&point_t[i].getY()<r.maxX&&point_t[i].getY()>r.maxY)
			{
				point_t[i]=jiaodian( point_t[i],point_t[i+1],m_clipReg[2],m_clipReg[1]);
			}
			else if(point_t[i].getX()>r.minX&&point_t[i].getY()<r.maxY)
			{
				Point temp1=new Point();
				Point temp2=new Point();
				temp1=jiaodian( point_t[i],point_t[i+1],m_clipReg[2],m_clipReg[1]);
				temp2=jiaodian( point_t[i],point_t[i+1],m_clipReg[0],m_clipReg[1]);
				if(temp1.getY()>temp2.getY())
					point_t[i]=temp1;
				else
					point_t[i]=temp2;
			}
			else if(point_t[i].getY()<r.maxY&&point_t[i].getX()>r.minY&&point_t[i].getX()<r.minX)  
			{
				point_t[i]=jiaodian( point_t[i],point_t[i+1],m_clipReg[0],m_clipReg[1]);
			}
		}
	}
	
	
}
