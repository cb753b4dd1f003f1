/*
 * Mutable holder for an error result: an enum return code, a numeric error code, a message and a
 * stack text. Every constructor except the copy constructor ends in the three-argument form, so
 * retCode stays null until it is set. 10001 is the code used when none is given.
 */
package com.zenbetia.exception;

import java.util.Arrays;

import com.zenbetia.define.enums.EnumRetCode;

public class EcityErrorProc
{

    private EnumRetCode retCode;
    private int          errCode;
    private String       errStr;
    private String       errStack;

    public EnumRetCode getM_nRetCode()
    {
        return this.retCode;
    }

    public void setM_nRetCode(EnumRetCode retCode)
    {
        this.retCode = retCode;
    }

    public EcityErrorProc()
    {
        this(10001, "", "");
    }

    /**
     * The message is stored both as the error text and as the stack text.
     */
    public EcityErrorProc(String strMsg)
    {
        this(10001, strMsg, strMsg);
    }

    public EcityErrorProc(int errCode)
    {
        this(errCode, "", "");
    }

    public EcityErrorProc(Exception e)
    {
        this(10001, e);
    }

    /**
     * The stack text is the array form of the trace frames, such as "[a.B.c(B.java:5), ...]". e
     * must be non-null.
     */
    public EcityErrorProc(int errCode, Exception e)
    {
        this(errCode, e.getMessage(), Arrays.toString(e.getStackTrace()));
    }

    public EcityErrorProc(int errCode, String strMsg)
    {
        this(errCode, strMsg, strMsg);
    }

    public EcityErrorProc(int errCode, String strMsg, String strStack)
    {
        this.errCode = errCode;
        this.errStr = strMsg;
        this.errStack = strStack;
    }

    public EcityErrorProc(EcityErrorProc proc)
    {
        this.retCode = proc.getM_nRetCode();
        this.errCode = proc.getM_nErrCode();
        this.errStr = proc.getM_strErrStr();
        this.errStack = proc.getM_strErrStack();
    }

    public int getM_nErrCode()
    {
        return errCode;
    }

    public void setM_nErrCode(int errCode)
    {
        this.errCode = errCode;
    }

    public String getM_strErrStr()
    {
        return errStr;
    }

    public void setM_strErrStr(String errStr)
    {
        this.errStr = errStr;
    }

    public String getM_strErrStack()
    {
        return errStack;
    }

    public void setM_strErrStack(String errStack)
    {
        this.errStack = errStack;
    }

    /**
     * Marks success with an OK return code, code 0 and empty text.
     */
    public void Reset()
    {
        this.retCode = EnumRetCode.enumRET_CODE_OK;
        this.errCode = 0;
        this.errStr = "";
    }

}
