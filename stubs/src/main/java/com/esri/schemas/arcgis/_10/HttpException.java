/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

/** An error a route answers with; it carries a code. */
public class HttpException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public enum ErrorCode {
		CODE_RUNERROR
	}

	public HttpException(String message) {
		this(ErrorCode.CODE_RUNERROR, message);
	}

	public HttpException(ErrorCode code, String message) {
		super(message);
	}
}
