/*
 * Failure details handed to listeners: a category plus the server's message and code, both null
 * for network and unknown errors. Only code in this package can construct it.
 */
package com.zenrera.soda.api.bambora;

public class BamboraRequestError {
	public enum Type {
		APIERROR,
		NETWORKERROR,
		UNKNOWNERROR
	}
	
	private Type mType;
	private String mMessage;
	private String mErrorCode;

	public Type getType() {
		return mType;
	}
	public String getMessage() {
		return mMessage;
	}
	public String getErrorCode() {
		return mErrorCode;
	}

	BamboraRequestError(Type type, String message, String errorCode) {
		mType = type;
		mMessage = message;
		mErrorCode = errorCode;
	}
}
