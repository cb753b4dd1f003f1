/*
 * Builds a Delaunay triangulation of the caller's scatter points by inserting them one at a time
 * into a large enclosing triangle. The constructor makes both lists 1-based by putting a null at
 * index 0, and it changes the caller's vertex list in place. Triangulate appends three enclosing
 * vertices. For each point it removes every triangle whose circumcircle holds the point and
 * collects their edges. It cancels edges that appear in both directions and joins each edge that
 * is left to the point. At the end it drops triangles that use an enclosing vertex, and the result
 * sits in triangle slots 1..HowMany.
 */
package com.zenbetia.tools.spatial.contour.trace;

import java.util.ArrayList;
import java.util.List;

public class C_Trianglate {
	/**
	 * Number of caller points, taken before the null and the enclosing vertices are added, so real
	 * vertices are indices 1..vertexCount and enclosing ones follow them.
	 */
	private int	vertexCount = 0;
	/**
	 * Slot 0 stays null; after Triangulate only slots 1..HowMany are results, and slots past that
	 * may hold leftover triangles.
	 */
	public List<C_Triangle> triangle= new ArrayList<>();//用来存放三角形的结构
	public List<C_Vertex> vertex= null;//用了存放散点数据的结构
	public int HowMany = 0;
	
	public C_Trianglate(List<C_Vertex> vertex) {
		vertexCount=vertex.size();
		this.vertex=vertex;
		// With a null at index 0, index 0 is never a real vertex, which lets the edge pass use 0
		// as the mark for a cancelled edge; an empty input list makes get(1) below throw.
		this.vertex.add(0,null);
		this.triangle.add(null);
	}

	/**
	 * Directed edge between two vertex indices, from x to y; a 0 at either end means the edge has
	 * been cancelled.
	 */
	public static class Edge
	{
		public int x=0;
		public int y=0;
	}

	public int Triangulate() {
		int TempNs=vertexCount;
		double Xmin,Xmax,Ymin,Ymax,Dx,Dy,DMax;
		double Xmid,Ymid;
		C_Vertex p1,p2,p3;
		C_Triangle Triangle1;
		int TempTCount =0;
		int K;
		List<Edge> Edges;
		List<Boolean> Toped = new ArrayList<>();//三角形是否已处理的标记
		Toped.add(false);
		Xmin=this.vertex.get(1).x;
		Ymin=this.vertex.get(1).y;
		Xmax=Xmin;
		Ymax=Ymin;
		//////////////////求得初始三角形的三个顶点///////////////////////////////////////
		for(int i=1;i<=TempNs;i++)
		{
			Xmin=Math.min(Xmin,this.vertex.get(i).x);
			Xmax=Math.max(Xmax,this.vertex.get(i).x);
	
			Ymin=Math.min(Ymin,this.vertex.get(i).y);
			Ymax=Math.max(Ymax,this.vertex.get(i).y);
		} 
		Dx=Xmax-Xmin; 
		Dy=Ymax-Ymin; 
		// The enclosing triangle is sized from the larger extent: for points spanning x 0..10 and
		// y 0..4, DMax=10 and mid=(5,2), giving (-15,-8), (5,22) and (25,-8).
		if(Dx>Dy)
			DMax=Dx; 
		else 
			DMax=Dy; 
		Xmid=(Xmax+Xmin)/2; 
		Ymid=(Ymax+Ymin)/2;
		p1=new C_Vertex();
		p2=new C_Vertex();
		p3=new C_Vertex();
		p1.x=Xmid-2*DMax; p1.y=Ymid-DMax; 
		p2.x=Xmid;        p2.y=Ymid+2*DMax;
		p3.x=Xmid+2*DMax; p3.y=Ymid-DMax;
	
	
		//////////////////在vertex[]中加入三个顶点///////////////////////////////////////////
		this.vertex.add(p1);
		this.vertex.add(p2);
		this.vertex.add(p3);
	
		////////////////在triangle[]中加入三角形/////////////////////////////////////////////////////////////
		Triangle1=new C_Triangle();
		// The enclosing vertices land at indices TempNs+1..TempNs+3, which is how the final pass
		// recognises them.
		Triangle1.vv0=TempNs+1;
		Triangle1.vv1=TempNs+2;
		Triangle1.vv2=TempNs+3;
		this.triangle.add(Triangle1);
	
//////////采用逐点插入法,向超三角形中插入结点//////////
		double xp,yp,x1,y1,x2,y2,x3,y3;
		double m1,m2,mx1,mx2,my1,my2,xc,yc,dx,dy,rsqr,dr,drx,dry;
		boolean inCircle;
		C_Vertex _t_v,_t_v1,_t_v2,_t_v3;
		C_Triangle _t_t;
		// TempTCount counts the active triangles, kept packed in slots 1..TempTCount.
		TempTCount=1;
		Toped.add(false);
		for(int i=1;i<=TempNs;i++){
			Edges = new ArrayList<>();
			Edges.add(null);
			K=0;
			do
			{
				K=K+1;
				if(Toped.get(K))
					continue;
				_t_v=this.vertex.get(i);
				_t_v1=this.vertex.get(this.triangle.get(K).vv0); 
				_t_v2=this.vertex.get(this.triangle.get(K).vv1); 
				_t_v3=this.vertex.get(this.triangle.get(K).vv2); 
				xp=_t_v.x;   yp=_t_v.y;
				x1=_t_v1.x;  y1=_t_v1.y; 
				x2=_t_v2.x;  y2=_t_v2.y; 
				x3=_t_v3.x;  y3=_t_v3.y; 
	
				//三个顶点的y值都相同时没有外接圆
				if(Math.abs(y1-y2)<0.0000001&&Math.abs(y2-y3)<0.0000001)
				{
					// Three points at one height are collinear and have no circumcircle, so the
					// triangle is never split by this point.
					inCircle=false;
				}
				else
				{
					if(Math.abs(y2-y1)<0.0000001)                                                                                //p1,p2等高,用p2p3的中垂线
					{
						// The bisector of p1p2 is vertical here. For example (0,0),(2,0),(0,2)
						// gives m2=1, mid (1,1), xc=1, yc=1, and from p2 rsqr=2.
						m2=-(x3-x2)/(y3-y2); 
						mx2=(x2+x3)*0.5;
						my2=(y2+y3)*0.5;  
						xc=(x2+x1)*0.5;
						yc=m2*(xc-mx2)+my2;
					}else 
					{
						if(Math.abs(y3-y2)<0.0000001)                                                                //p2,p3等高,用p1p2的中垂线
						{                    
							m1=-(x2-x1)/(y2-y1); 
							mx1=(x1+x2)*0.5;
							my1=(y1+y2)*0.5;  
							xc=(x3+x2)*0.5;
							yc=m1*(xc-mx1)+my1; 
						}else                                                                                                                //两条中垂线求交点
						{ 
							m1=-(x2-x1)/(y2-y1);
							m2=-(x3-x2)/(y3-y2); 
							mx1=(x1+x2)*0.5; 
							mx2=(x2+x3)*0.5; 
							my1=(y1+y2)*0.5;  
							my2=(y2+y3)*0.5; 
	
							xc=(m1*mx1-m2*mx2+my2-my1)/(m1-m2);
							yc=m1*(xc-mx1)+my1; 
						} 
					}
					//外接圆半径的平方
					dx=x2-xc; 
					dy=y2-yc; 
					rsqr=dx*dx+dy*dy;
					dr=Math.sqrt(rsqr);
					drx=xp-xc; 
					dry=yp-yc; 
					// A point exactly on the circle counts as inside.
					inCircle=drx*drx+dry*dry<=rsqr;
				}
				if(inCircle)	        //插入点在外接圆内,拆分该三角形的三条边
				{ 
					_t_t=this.triangle.get(K);
					Edge e1=new Edge(),e2=new Edge(),e3=new Edge();
					e1.x =_t_t.vv0; e1.y=_t_t.vv1;
					e2.x=_t_t.vv1; e2.y=_t_t.vv2; 
					e3.x=_t_t.vv2; e3.y=_t_t.vv0; 
					Edges.add(e1); 
					Edges.add(e2); 
					Edges.add(e3); 
					// Removal copies the last active triangle into slot K and shrinks the count; K
					// is stepped back so the moved triangle is tested next, and slot order is not
					// kept.
					this.triangle.get(K).vv0=this.triangle.get(TempTCount).vv0; 
					this.triangle.get(K).vv1=this.triangle.get(TempTCount).vv1; 
					this.triangle.get(K).vv2=this.triangle.get(TempTCount).vv2; 
					Toped.set(K,Toped.get(TempTCount));                            
					K=K-1;
					TempTCount=TempTCount-1;  
				}                                                                                              
			}while(!(K>=TempTCount||K>=this.triangle.size()));                                                                                        
	//////////////删除边数组中方向相反的公共边//////////////
			for( int II = 1;II<Edges.size();II++)
			{ 
				if(Edges.get(II).x==0||Edges.get(II).y==0)
					continue; 
				for(int J=II+1;J<Edges.size();J++)
				{ 
					if(Edges.get(J).x==0||Edges.get(J).y==0)
					continue; 
					// An edge listed as a->b by one removed triangle and b->a by another is
					// shared, so both copies are zeroed; the edges left over bound the cavity.
					if((Edges.get(II).x==Edges.get(J).y)&&(Edges.get(II).y==Edges.get(J).x))
					{ 
						Edges.get(II).x=0;  Edges.get(II).y=0; 
						Edges.get(J).x=0;   Edges.get(J).y=0; 
	
					}
				} 
			} 	
			for(int II=1;II<Edges.size();II++) 
			{ 
				if(Edges.get(II).x==0||Edges.get(II).y==0)
					continue; 
				// New triangles go right after the active ones, reusing an old slot when one
				// exists and growing both lists otherwise.
				TempTCount=TempTCount+1;
				if(TempTCount>=this.triangle.size())
				{
					this.triangle.add(new C_Triangle());
					Toped.add(false);
				}
				else 
				{
					this.triangle.set(TempTCount,new C_Triangle());
					Toped.set(TempTCount,false);
				}
				this.triangle.get(TempTCount).vv0=Edges.get(II).x; 
				this.triangle.get(TempTCount).vv1=Edges.get(II).y; 
				// Each new triangle is a remaining edge plus the inserted point i.
				this.triangle.get(TempTCount).vv2=i;
			}
		}
	/////////////删除含有超三角形顶点的三角形/////////////////////
		K=0;
		do
		{
			K=K+1;
			// Any index above TempNs is an enclosing vertex; these triangles are removed with the
			// same swap-with-last step as above.
			if(this.triangle.get(K).vv0>TempNs||this.triangle.get(K).vv1>TempNs||this.triangle.get(K).vv2>TempNs)
			{
				this.triangle.get(K).vv0=this.triangle.get(TempTCount).vv0; 
				this.triangle.get(K).vv1=this.triangle.get(TempTCount).vv1; 
				this.triangle.get(K).vv2=this.triangle.get(TempTCount).vv2; 
			
				K=K-1;
				TempTCount=TempTCount-1;  
			}                                                                              
		} while(!(K>=TempTCount||K>=this.triangle.size()));
		// Also kept in HowMany so callers can read the count later.
		HowMany=TempTCount;
		return TempTCount;
	}


}
