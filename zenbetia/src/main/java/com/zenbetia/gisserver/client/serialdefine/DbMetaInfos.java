/*
 * A caller walks the tree from the top down: getCount and getDbMetaInfo on the root, getCount and
 * getNetInfo on each DbMetaInfo, then getDevFieldCount and getDevField on each NetInfo. Every list
 * starts empty, so a missing child element gives a count of zero rather than null.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 地图的管网元数据：每项 <DbMetaInfo> 是一个管网，含设备类 <NetInfo>，设备类含字段 <DevField>
 */
@XmlRootElement(name = "DbMetaInfos")
public class DbMetaInfos implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 设备类；cnn_num、ext_prop、flag 以文本传回
	 */
	@XmlRootElement(name = "NetInfo")
	public static class NetInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public int clsid;
		public String clsname;
		public int major;
		public String dname;
		public String dalias;
		public int bs_prop;
		public int geo_type;
		public int layerid;
		public int shape_type;
		public String cnn_num;
		public String ext_prop;
		public String flag;
		@XmlElement(name = "DevField")
		public List<DevField> devFields = new ArrayList<DevField>();

		public int getDevFieldCount() {
			return devFields.size();
		}

		/**
		 * Reads the list directly, so i must lie between 0 and getDevFieldCount()-1. Any other
		 * index makes the list throw IndexOutOfBoundsException.
		 */
		public DevField getDevField(int i) {
			return devFields.get(i);
		}
	}

	/**
	 * 一个管网
	 */
	@XmlRootElement(name = "DbMetaInfo")
	public static class DbMetaInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public String code;
		public String layername;
		public int layerid;
		public int type;
		public String remark;
		@XmlElement(name = "NetInfo")
		public List<NetInfo> nets = new ArrayList<NetInfo>();

		public int getCount() {
			return nets.size();
		}

		public NetInfo getNetInfo(int i) {
			return nets.get(i);
		}
	}

	/**
	 * Named DbMetaInfo so that each repeated element under the root becomes one entry in infos.
	 */
	@XmlElement(name = "DbMetaInfo")
	public List<DbMetaInfo> infos = new ArrayList<DbMetaInfo>();

	public int getCount() {
		return infos.size();
	}

	public DbMetaInfo getDbMetaInfo(int i) {
		return infos.get(i);
	}
}
