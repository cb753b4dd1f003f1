package com.zenbetia.report.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * A report request: the position of the report in its config file and the arguments of its
 * queries.
 */
public class ReportCenterReceiveInfo {
	public int reportIndex;
	public List<ReportCenterReceiveArg> rcReceiveArgs = new ArrayList<ReportCenterReceiveArg>();
}
