package com.zenbetia.task.define;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Outcome of a task operation, wrapped as element "rnt" by RntResponse. isSuccess defaults to
 * false.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Rnt", propOrder = { "isSuccess", "msg", "taskId" })
public class Rnt {
	protected boolean isSuccess;
	protected String msg;
	protected int taskId;

	public boolean isIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
}
