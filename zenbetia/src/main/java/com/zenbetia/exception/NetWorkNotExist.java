/*
 * Subclass of EcityException whose constructors pass straight through, so callers can catch this
 * case by its type.
 */
package com.zenbetia.exception;

public class NetWorkNotExist extends EcityException{
	
	public NetWorkNotExist() {
		super();
	}

	public NetWorkNotExist(NetWorkNotExist e) {
		super(e);
	}

	public NetWorkNotExist(String s) {
		super(s);
	}
	
	public NetWorkNotExist(Exception e) {
		super(e);
	}

	public NetWorkNotExist(Exception e,String eMsg) {
		super(e,eMsg);
	}
}
