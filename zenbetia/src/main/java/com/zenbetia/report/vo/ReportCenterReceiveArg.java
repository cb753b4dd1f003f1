package com.zenbetia.report.vo;

/**
 * One named argument of a report request; its value is bound where the report's query names it.
 */
public class ReportCenterReceiveArg {
	public String name = "";
	public String value = "";

	public ReportCenterReceiveArg(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
