/*
 * Pairs an error code with its message as plain strings; both start empty rather than null, though
 * the setters accept null.
 */
package com.renrora.api;

public class Error {
	private String mStrCode		= "";	
	private String mStrMessage	= "";

	public Error(){
	}

	public Error(String codeS, String messageS){
		this.setCode(codeS);
		this.setMessage(messageS);
	}

	public void setCode(String code){
		this.mStrCode = code;
	}

	public void setMessage(String message){
		this.mStrMessage = message;
	}

	public String getCode(){
		return this.mStrCode;
	}

	public String getMessage(){
		return this.mStrMessage;
	}
}
