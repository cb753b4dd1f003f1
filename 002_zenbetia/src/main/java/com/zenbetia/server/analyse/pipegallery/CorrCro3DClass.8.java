package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Point;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * 综合切片
 */
public class CorrCro3DClass {
	/**
	 * The shown code never creates the result lists; they must be set before the cut methods add
	 * to them.
	 */
	public IWorkspace workspace;
	public Point[] m_clipReg;
	public LinkedList<PathCollection> m_lstPegData;
	public LinkedList<PipeProfile> m_lstPoleData;
	public LinkedList<PipeProfile> m_lstPoleData2;
	public LinkedList<StyleSet> m_lstPoleData1;
	//截取桩点
	public void CutPegNew(LinkedList<String> m_lstPipeDR) throws EcityException{
		// The envelope of the clip polygon is computed once and used as the origin for every pile.
		Envelope4 env=return_RECT_crossPolygon(m_clipReg);
		IWorkspace pWS=workspace;
		IFeatureClass pFC=null;
		pFC = pWS.getFeatureClass("桩点");
		List fs= new LinkedList();
		for(int i=0;i< m_lstPipeDR.size();i++){
			// Entries equal to "0" are skipped; repeated numbers query again and add the same 桩点
			// more than once.
			if(m_lstPipeDR.get(i).equals("0")==false){
				QueryFilter qf = new QueryFilter();
				// single quotes are doubled so the value stays inside the literal
				qf.setWhere("管架编号='"+m_lstPipeDR.get(i).replace("'","''")+"'");
				List fs1 = pFC.search(qf);
				for(int j=0; j<fs1.size(); j++){
					fs.add(fs1.get(j));
				}
			}
		}
		if(pFC==null||fs.size()>0){
			for (int i=0; i<fs.size(); i++) {
		    	OrderedStringMap d=new OrderedStringMap();
		    	d = Transect.feature_return_Att((Feature)fs.get(i));
		    	String code=d.entries.get("ogid");
		        Point pPoint = return_nod_point((Feature)fs.get(i));
		        /*桩点横断面 START*/
		    	String m_Height = d.entries.get("桩顶标高");//桩顶标高
		    	String m_groundH = d.entries.get("桩长度");//桩长度
		    	String m_sectionL1 = d.entries.get("口径");//口径
		    	
		    	double m_baseH,m_sectionH,m_sectionL;
		    	m_Height.trim().equals("");
		    	// Negative values fall back to defaults, 20.1 here, 21 for the length and 0.4 for
		    	// the diameter.
		    	if(m_Height.trim().equals("")==false && Double.valueOf(m_Height)<0)
		    		m_Height="20.1";
		    	m_baseH=Double.valueOf(m_Height);
		    	
		    	m_groundH.trim().equals("");
		    	if(m_groundH.trim().equals("")==false && Double.valueOf(m_groundH)<0)
		    		m_groundH="21";
		    	m_sectionH=Double.valueOf(m_groundH);
		    	
		    	m_sectionL1.trim().equals("");
		    	if(m_sectionL1.trim().equals("")==false && Double.valueOf(m_sectionL1)<0)
		    		m_sectionL1="0.4";
		    	m_sectionL=Double.valueOf(m_sectionL1);
		    	
		    	PathCollection pPG1st=new	PathCollection();
				
				pPG1st.count=1;
				
				// This moves the returned point itself into coordinates relative to the envelope
				// corner; plan Y then becomes negated Z, and elevation goes into Y.
				pPoint.setX(pPoint.getX()-env.left);
				pPoint.setY(pPoint.getY()-env.top);
				
				//求空间点坐标
				
				Point[] l_points=new Point[2];
		       
		        
		        // Point 0 is the pile top and point 1 is the pile bottom, e.g. top 20.1 and length
		        // 21 give Y -3.9 and -24.9.
		        for(int m=0;m<2;m++){
		        	l_points[m]=new Point();
		        	l_points[m].setX(pPoint.getX());
		        	l_points[m].setZ(-pPoint.getY());
		        	if(m==1)
		        		l_points[m].setY(m_baseH-m_sectionH-24);
		        	else
		        		l_points[m].setY(m_baseH-24);
		        	}
				l_points=return_3decimalpoint(l_points);
		        for(int m=0;m<l_points.length;m++){					    		
		        	pPG1st.points.add(l_points[m]);
		        }							
		    	double o_cur_level[]=new double[2];
		    	o_cur_level[0]=1;
		    	// The second value is the radius, e.g. diameter 0.4 gives 0.2.
		    	o_cur_level[1]=m_sectionL/2;

		    	for(double cur_level:o_cur_level){
		    		pPG1st.values.add(cur_level);
		    	}	
		    	pPG1st.style=0;
		    	pPG1st.title="12566463";
		    	// The description pairs the position in the result list with the feature's ogid.
		    	pPG1st.description=i+"/"+code;
		    	
		    	m_lstPegData.add(pPG1st);		
	
		        /*桩点横断面 END*/
		    	
			}			
		}	
	}		
	
	public void CutPole()throws EcityException
	{
		IWorkspace pWS=workspace;
		IFeatureClass pFC=null;
		pFC = pWS.getFeatureClass("管架立柱");
		QueryFilter pQF=new QueryFilter();
		pQF.setGeometry(Vsection.return_polygon(this.m_clipReg));

		// count stays -1 when nothing intersects the clip polygon, so no column is processed.
		int count = -1;		
		List fs=pFC.search(pQF);
		if(fs.size()>0)
			count=fs.size();

		if(pFC==null||count>0)
		{
			for (int i=0; i<fs.size(); i++) {
		    	OrderedStringMap d=new OrderedStringMap();
		    	d = Transect.feature_return_Att((Feature)fs.get(i));
		    	
		    	String strATT=d.entries.get("材质");	
		    	
		    	// The material picks the builder: 钢 goes to CutPole2 and 砼 to CutPole1, and a
		    	// value containing both runs both.
		    	if(strATT.trim().contains("钢")==true)//钢结构
		        	CutPole2((Feature)fs.get(i),i);
		    	if(strATT.trim().contains("砼")==true)//水泥结构
		    		CutPole1((Feature)fs.get(i),i);
			}
		} 
	}		
	
	public void CutPoleHSteel(Feature feature){
    	
    }		
	 /*管架立柱 START*/
    public Point[] return_3decimalpoint(Point [] point) {//return 3 decimal places points
    	DecimalFormat df = new DecimalFormat("#.000");
    	for(int i=0; i<point.length; i++){
    		point[i].setX(Double.valueOf(df.format(point[i].getX())));
			point[i].setY(Double.valueOf(df.format(point[i].getY())));  
			point[i].setZ(Double.valueOf(df.format(point[i].getZ())));         		
    	}    	
    	return point;
    }

    public void CutPole2(Feature feature, int featurecount) throws EcityException
    {
    	String m_WheelDir;
    	double m_Height,Direction;
    	m_Height=0.0d;
    	Direction=0d;
    	Point fd_point=new Point();//起点
    	fd_point=return_nod_point((Feature)feature);
        //获取属性
    	OrderedStringMap d=new OrderedStringMap();
    	d = Transect.feature_return_Att((Feature)feature);
    	String code=d.entries.get("ogid");
    	String m_prefix,m_baseElevation,m_topElevation,m_poleLv;	
    	m_prefix=d.entries.get("预留梁高程");//预留梁高程
    	m_baseElevation=d.entries.get("柱底高程");
    	m_topElevation=d.entries.get("柱顶高程");
    	
    	m_poleLv=d.entries.get("柱规格");//柱规格
    	m_WheelDir=d.entries.get("柱方向");//柱方向(角度)
    	if(m_prefix.trim().equals("")==false)
    		m_Height=Double.valueOf(m_prefix);
    	// An empty or non-positive 柱底高程 falls back to 3.8, and 柱顶高程 falls back to 12.0 on the next
    	// check.
    	if(m_baseElevation.trim().equals("")==true||(!m_baseElevation.trim().equals("")&&(Double.valueOf(m_baseElevation)<=0)))
    		m_baseElevation="3.8";
    	if(m_topElevation.trim().equals("")==true||(!m_topElevation.trim().equals("")&&(Double.valueOf(m_topElevation)<=0)))
    		m_topElevation="12.0";

    	double[] o_cur_level;
    	if(m_poleLv.trim().equals(""))
    	{
    		o_cur_level=new double[3];
    		o_cur_level[0]=2;
        	o_cur_level[1]=0.4;
        	o_cur_level[2]=0.4;
    	}
    	else
    	{
    		// Each "×"-separated part of 柱规格 is divided by 1000, and slot 0 holds the part count,
    		// e.g. "300×300×10×15" gives [4, 0.3, 0.3, 0.01, 0.015]; an empty 柱规格 gets the default
    		// [2, 0.4, 0.4].
    		o_cur_level=new double[(m_poleLv.split("×").length)+1];
    		o_cur_level[0]=(m_poleLv.split("×").length);
    		for(int chg=0;chg<m_poleLv.split("×").length;chg++){
        		o_cur_level[chg+1]=Double.valueOf(m_poleLv.split("×")[chg])/1000;
    		}
    	}
    	if(m_WheelDir.trim().equals("")==false){
    		Direction=Double.valueOf(m_WheelDir);	   	    		 
    	}
    	
        //获取外扩区域
    	Envelope4 env=return_RECT_crossPolygon(this.m_clipReg);


    	DecimalFormat df = new DecimalFormat("#.000");//for keeping 3 decimal points
    	//计算偏距
    	double d_x_left=env.left;
    	double d_y_top=env.top;

    	fd_point.setX(fd_point.getX()-d_x_left);
    	fd_point.setY(fd_point.getY()-d_y_top);
    	PipeProfile pPG=new PipeProfile();
    	
    	pPG.points=new Point[2];
    	//求高线的坐标
    	for(int m=0;m<2;m++){
    		pPG.points[m]=new Point();
    		pPG.points[m].setX(fd_point.getX());
    		pPG.points[m].setZ(-fd_point.getY());
    		if(m==1)
    			pPG.points[m].setY(Double.valueOf(m_baseElevation)+0.2-24);
    		else
    			pPG.points[m].setY(Double.valueOf(m_baseElevation)-24);
    	}
    	
        // The base block is 0.2 larger than the column in both directions and 0.2 high, from 柱底高程
        // up.
        pPG.xValues=new double[2];
        pPG.xValues[0]=1;
        pPG.xValues[1]=o_cur_level[1]+0.2;
        pPG.yValues=new double[2];
        pPG.yValues[0]=1;
        pPG.yValues[1]=o_cur_level[2]+0.2;
        pPG.name="16711680";
        pPG.code=1;
        pPG.anchor=new Point();
        pPG.anchor.setX(1);
        pPG.anchor.setY(0);
        pPG.anchor.setZ(0);//anchor
        pPG.unit=featurecount+"/"+code;
        // featurecount is a local copy, so these increments only change the unit labels: the base
        // block gets n, the column or first member n+1, and the second and third members n+2.
        featurecount++;
        pPG.points=return_3decimalpoint(pPG.points);
        pPG.xValues[1]=Double.valueOf(df.format(pPG.xValues[1]));
        pPG.yValues[1]=Double.valueOf(df.format(pPG.yValues[1]));
        this.m_lstPoleData2.add(pPG);    	     	
        pPG=new PipeProfile();
                    
        // Fewer than four size parts draw one column box; four or more draw three members, which
        // read slots 1 to 4, so this branch needs at least four parts.
        if(o_cur_level[0]<4){
            pPG.points=new Point[2];
            for(int m=0;m<2;m++)
            {
            	pPG.points[m]=new Point();
            	pPG.points[m].setX(fd_point.getX());
            	pPG.points[m].setZ(-fd_point.getY());
            	if(m==1){
            		// The column top is the higher of 预留梁高程 and 柱顶高程.
            		if(m_Height>=Double.valueOf(m_topElevation))
            			pPG.points[m].setY(m_Height-24);
        			else
        				pPG.points[m].setY(Double.valueOf(m_topElevation)-24);
            	}
            	else
            		pPG.points[m].setY(Double.valueOf(m_baseElevation)-24);
            }
            pPG.xValues=new double[2];
            pPG.xValues[0]=1;
            pPG.xValues[1]=o_cur_level[1];
            pPG.yValues=new double[2];
            pPG.yValues[0]=1;
            pPG.yValues[1]=o_cur_level[2];
            pPG.code=1;
            pPG.anchor=new Point();
            pPG.anchor.setX(1);
            pPG.anchor.setY(0);
            pPG.anchor.setZ(0);//anchor
            pPG.name="16711680";
            pPG.unit=featurecount+"/"+code;
            pPG.points=this.return_3decimalpoint(pPG.points);

            m_lstPoleData.add(pPG);
    	}    
        else{//钢柱处理
            StyleSet PG=new StyleSet();                	

        	Point left_pt=new Point();
        	// The outer members are shifted half of slot 1 from the centre along the column
        	// direction, e.g. direction 0 and slot 1 = 0.3 give offsets x 0 and y -0.15.
        	left_pt.setX(fd_point.getX()+GetXOffset(Direction,o_cur_level[1]));
        	left_pt.setY(fd_point.getY()+GetYOffset(Direction,o_cur_level[1]));

            PG.first.points=new Point[2];//钢柱
            for(int m=0;m<2;m++){
            	PG.first.points[m]=new Point();                	
            	PG.first.points[m].setX(left_pt.getX());
            	PG.first.points[m].setZ(-left_pt.getY());
            	if(m==1)
            	{
            		if(m_Height>=Double.valueOf(m_topElevation))
            			PG.first.points[m].setY(m_Height-24);
        			else
        				PG.first.points[m].setY(Double.valueOf(m_topElevation)-24);
            	}
            	else
            		PG.first.points[m].setY(Double.valueOf(m_baseElevation)-24);
            }
            PG.first.name="";
            PG.first.xValues=new double[2];
            PG.first.yValues=new double[2];
            PG.first.xValues[0]=1;
            PG.first.yValues[0]=1;;
            // Below 90 degrees the width and thickness swap axes, so the members stay aligned with
            // the column direction.
            if(Direction<90)
            {
            	PG.first.xValues[1]=o_cur_level[4];
            	PG.first.yValues[1]=o_cur_level[2];
            }
            else
            {
            	PG.first.xValues[1]=o_cur_level[2];
            	PG.first.yValues[1]=o_cur_level[4];
            }
            PG.first.code=1;
            PG.first.anchor=new Point();
            PG.first.anchor.setX(1);
            PG.first.anchor.setY(0);
            PG.first.anchor.setZ(0);//anchor
            PG.first.name="16711680";
            PG.first.unit=featurecount+"/"+code;
            featurecount++;
        	
            PG.second.points=new Point[2];
            for(int m=0;m<2;m++){
            	PG.second.points[m]=new Point();                	
            	PG.second.points[m].setX(fd_point.getX());
            	PG.second.points[m].setZ(-fd_point.getY());
            	if(m==1)
            	{
            		if(m_Height>=Double.valueOf(m_topElevation))
            			PG.second.points[m].setY(m_Height-24);
        			else
        				PG.second.points[m].setY(Double.valueOf(m_topElevation)-24);
            	}
            	else
            		PG.second.points[m].setY(Double.valueOf(m_baseElevation)-24);
            }
            PG.second.name="";
            PG.second.xValues=new double[2];
            PG.second.yValues=new double[2];
            PG.second.xValues[0]=1;
            PG.second.yValues[0]=1;
            if(Direction<90)
            {
            	PG.second.xValues[1]=o_cur_level[1];
            	PG.second.yValues[1]=o_cur_level[3];
            }
            else
            {
            	PG.second.xValues[1]=o_cur_level[3];
            	PG.second.yValues[1]=o_cur_level[1];
            }
            PG.second.code=1;
            PG.second.anchor=new Point();
            PG.second.anchor.setX(1);
            PG.second.anchor.setY(0);
            PG.second.anchor.setZ(0);//anchor
            PG.second.name="16711680";
            PG.second.unit=featurecount+"/"+code;
            
            PG.third.points=new Point[2];
            for(int m=0;m<2;m++){
            	PG.third.points[m]=new Point();                	
            	PG.third.points[m].setX(left_pt.getX());
            	PG.third.points[m].setZ(-left_pt.getY());
            	if(m==1)
            	{
            		if(m_Height>=Double.valueOf(m_topElevation))
            			PG.third.points[m].setY(m_Height-24);
        			else
        				PG.third.points[m].setY(Double.valueOf(m_topElevation)-24);
            	}
            	else
            		PG.third.points[m].setY(Double.valueOf(m_baseElevation)-24);
            }
            PG.third.name="";
            PG.third.xValues=new double[2];
            PG.third.yValues=new double[2];
            PG.third.xValues[0]=1;
            PG.third.yValues[0]=1;;
            if(Direction<90)
            {
            	PG.third.xValues[1]=o_cur_level[4];
            	PG.third.yValues[1]=o_cur_level[2];
            }
            else
            {
            	PG.third.xValues[1]=o_cur_level[2];
            	PG.third.yValues[1]=o_cur_level[4];
            }
            PG.third.code=1;
            PG.third.anchor=new Point();
            PG.third.anchor.setX(1);
            PG.third.anchor.setY(0);
            PG.third.anchor.setZ(0);//anchor
            PG.third.name="16711680";
            PG.third.unit=featurecount+"/"+code;
            
            PG.first.points=this.return_3decimalpoint(PG.first.points);
            PG.second.points=this.return_3decimalpoint(PG.second.points);
            PG.third.points=this.return_3decimalpoint(PG.third.points);
            
            m_lstPoleData1.add(PG);
        }                
    }    	

    /**
     * Returns half of vlength projected on x, using a different formula in each quadrant; angles
     * outside 0 to 360 return 0.
     */
    public double GetXOffset(double angle,double vlength)
    {
    	double return_value=0;
    	if(((angle<90)&&(angle>=0)))
    	{
    		return_value=(vlength/2)*Math.sin((angle)*Math.PI/180);
    	}
    	if(((angle>=90)&&(angle<=180)))
    	{
    		return_value=-(vlength/2)*Math.cos((angle)*Math.PI/180);
    	}
    	if(((angle>180)&&(angle<=270)))
    	{
    		return_value=(vlength/2)*Math.cos((angle)*Math.PI/180);
    	}
    	if(((angle>270)&&(angle<=360)))
    	{
    		return_value=(vlength/2)*Math.cos((angle)*Math.PI/180);
    	}               		
    	return return_value;
    }
    
    /**
     * Companion of GetXOffset for y; angle 0 with vlength 0.3 gives -0.15, and angles outside 0 to
     * 360 return 0.
     */
    public double GetYOffset(double angle,double vlength)
    {
    	double return_value=0;    	
    	if(((angle<90)&&(angle>=0)))
    	{
    		return_value=-(vlength/2)*Math.cos((angle)*Math.PI/180);
    	}
    	if(((angle>=90)&&(angle<=180)))
    	{
    		return_value=-(vlength/2)*Math.sin((angle)*Math.PI/180);
    	}
    	if(((angle>180)&&(angle<=270)))
    	{
    		return_value=(vlength/2)*Math.sin((angle)*Math.PI/180);
    	}
    	if(((angle>270)&&(angle<=360)))
    	{
    		return_value=(vlength/2)*Math.sin((angle)*Math.PI/180);
    	}
    	return return_value;
    }   
    /*管架立柱 END*/
}
