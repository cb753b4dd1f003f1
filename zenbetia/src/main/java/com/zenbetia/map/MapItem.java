package com.zenbetia.map;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

//Map.Config配置文件中的节点定义
@XmlRootElement(name = "MapItem")
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name="MapItem",propOrder = {"name","desc","mapdoc","enable","port","minInstance","maxInstance","dsnlogpsw","processPath","editable"})
public class MapItem implements Serializable {
    //地图名称
    @XmlElement(required=true)
    public String name="";

	//地图描述
    @XmlElement(required=true)
    public String desc="";

    //地图文档
    @XmlElement(required=true)
    public String mapdoc="";

    //文档类型定义: 0:.mxd;1:.msd;10:.mpj;2:.cdi;3:.umap;4:.hmap;11:.hdf;12:.map;13:.civproj;-1未知类型
    public int docType=DocTypes.DOC_UNK;

    //地图服务是否启动
    @XmlElement(required=true)
    public boolean enable=false;

	//地图服务导出的IP地址
	public String addr = "";
    //地图服务导出的端口号
    @XmlElement(required=true)
    public int port=9999;

    //地图服务池初始进程实例数
    @XmlElement(required=true)
    public int minInstance=1;

    //地图服务池最大进程实例数
    @XmlElement(required=true)
    public int maxInstance=2;

    //数据库登录信息
    @XmlElement(required=true)
    public String dsnlogpsw;

    //外部处理程序路径
    @XmlElement(required=true)
    public String processPath;

    //文档是否可编辑
    @XmlElement(required=true)
    public boolean editable=false;
}
