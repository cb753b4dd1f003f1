/*
 * Concrete exception, mostly built through the static create factories. These take the code and
 * the message template from an IEnumError and fill numbered placeholders such as [0] and [1] with
 * the text of the arguments. getMessage joins the stored error text to the Throwable message when
 * the two differ, so a wrapped cause stays visible.
 */
package com.zenbetia.exception;

public class EcityException extends EcityAbstractException{
	
	public EcityException() {
		super();
	}

	public EcityException(EcityException e) {
		super(e);
	}

	public EcityException(String s) {
		super(s);
	}
	
	public EcityException(Exception e) {
		super(e);
	}
	@Override
	public String getMessage(){
		String s = super.getMessage();
		String estr = this.getErrStr();
		if(estr!=null && estr.length()>0 && !estr.equalsIgnoreCase(s)){
			return estr+":"+s;
		}
		return s;
	}
	public EcityException(Exception e,String eMsg) {
		super(e,eMsg);
	}
	
	public EcityException(String ecode,String emsg) {
		super(ecode,emsg);
	}
	
	public EcityException(Exception e,String ecode,String emsg) {
		super(e,ecode,emsg);
	}
	
	public static EcityException create(Exception e,IEnumError err){
		String eMsg = err.getModelMessage();
		String eCode = err.getModelCode();
		return new EcityException(e,eCode,eMsg);
	}
	
	public static EcityException create(IEnumError err){
		String eMsg = err.getModelMessage();
		String eCode = err.getModelCode();
		return new EcityException(eCode,eMsg);
	}
	
	
	public static EcityException create(Exception e,IEnumError err,Object p1){
		String eMsg = err.getModelMessage();
		String eCode = err.getModelCode();
		// Every occurrence of [0] is replaced, and a null argument prints as the word null.
		eMsg = eMsg.replace("[0]", p1==null?"null":p1.toString());
		return new EcityException(e,eCode,eMsg);
	}
	
	public static EcityException create(IEnumError err,Object p1){
		String eMsg = err.getModelMessage();
		String eCode = err.getModelCode();
		eMsg = eMsg.replace("[0]", p1==null?"null":p1.toString());
		return new EcityException(eCode,eMsg);
	}
	
	public static EcityException create(IEnumError err,Object p1,Object p2){
		String eMsg = err.getModelMessage();
		String eCode = err.getModelCode();
		eMsg = eMsg.replace("[0]", p1==null?"null":p1.toString()).replace("[1]", p2==null?"null":p2.toString());
		return new EcityException(eCode,eMsg);
	}
	
	public static EcityException create(Exception e,IEnumError err,Object p1,Object p2){
		String eMsg = err.getModelMessage();
		String eCode = err.getModelCode();
		eMsg = eMsg.replace("[0]", p1==null?"null":p1.toString()).replace("[1]", p2==null?"null":p2.toString());
		return new EcityException(e,eCode,eMsg);
	}
	public static EcityException create(IEnumError err,Object p[]){
		String eMsg = err.getModelMessage();
		String eCode = err.getModelCode();
		// Index i fills [i], so p[0] fills [0] and p[1] fills [1]. Placeholders with no matching
		// array element stay literal.
		for(int i=0;i<p.length;i++){
		    eMsg = eMsg.replace("["+i+"]", p[i]==null?"null":p[i].toString());
		}
		return new EcityException(eCode,eMsg);
	}
	public static EcityException create(Exception e,IEnumError err,Object p[]){
		String eMsg = err.getModelMessage();
		String eCode = err.getModelCode();
		for(int i=0;i<p.length;i++){
            eMsg = eMsg.replace("["+i+"]", p[i]==null?"null":p[i].toString());
        }
		return new EcityException(e,eCode,eMsg);
	}
	
}
