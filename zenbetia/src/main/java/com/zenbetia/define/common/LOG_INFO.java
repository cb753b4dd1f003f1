/*
 * Plain record of one logged operation with public fields and no logic; unset objects are null and
 * unset numbers zero.
 */
package com.zenbetia.define.common;

import java.util.Date;

public class LOG_INFO {
    public long gid;
    public int opertype;
    /**
     * 备注
     */
    public String operdesc;
    public String operuser;
    public Date opertime;
    /**
     * 查询条件
     */
    public String querytime;
    public int dno;
    public long dgid;
}
