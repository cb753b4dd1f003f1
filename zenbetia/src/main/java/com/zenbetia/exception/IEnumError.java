/*
 * Contract for error definitions: a message template and its code, both read by
 * EcityException.create.
 */
package com.zenbetia.exception;

public interface IEnumError {
	public String getModelMessage();
	public String getModelCode();
	
}
