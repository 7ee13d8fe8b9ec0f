/*
 * An unchecked exception for update failures that carries an integer code: the message-only
 * constructor sets code 1, and the two-argument constructor keeps the caller's code.
 */
package com.welnotor.update.exception;

public class UpdateException extends RuntimeException {
	private static final long serialVersionUID = -2249558780348029919L;
	private int code;
	public UpdateException(String msg){
		super(msg);
		code = 1;
	}
	
	public UpdateException(int code, String msg){
		super(msg); 
		this.code = code;
	}
	
	public void setCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
