package com.dalbefen.common.ws;

import android.util.Base64;

public class Auth{
	
	private String mStrLogin;
	private String mStrPassword;
	
	/**
	 * Default constructor
	 */
	public Auth() {
		
	}
	
	/**
	 * Constructor initialized with login and password
	 * @param login user name
	 * @param password user password
	 */
	public Auth(String login, String password) {
		setLogin(login);
		setPassword(password);
	}
	
	/**
	 * Test if HttpAuth parameters are valids
	 * @return true is parameters are valids, otherwise false.
	 */
	public boolean isValid() {
		
		// An empty login or password counts as missing, and then callers send no Authorization
		// header.
		return getLogin()!=null && !getLogin().equals("") &&
			   getPassword()!=null && !getPassword().equals("");
				
	}
	
	/**
	 * Return the "login:password" string used for HTTP Basic authentication
	 * @return login and password separated by a colon
	 */
	public String getHttpAuthString() {
		StringBuilder sb = new StringBuilder();
		
		// Null fields become the text "null", e.g. login "user" with no password gives
		// "user:null".
		sb.append(getLogin()+":"+getPassword());
		
		return sb.toString();
	}
	
	/**
	 * Return the HTTP Authorization parameter : HTTP Basic encoded with Base64
	 * @return Authorization parameter with Base64 encoding
	 */
	public String getHttpBasicEncoding() {
		// NO_WRAP keeps the output on one line, because a header value cannot contain line breaks.
		return Base64.encodeToString(getHttpAuthString().getBytes(),Base64.NO_WRAP);
	}
	
	
	public void setLogin(String login){
		mStrLogin= login;
	}
	
	public void setPassword(String password){
		mStrPassword= password;
	}
	
	public String getLogin(){
		return mStrLogin;
	}
	
	public String getPassword(){
		return mStrPassword;
	}
	
	
	@Override
	public String toString() {
		String msg = getLogin();
		if (msg == null) {
			msg = "";
		}
		msg += ":*****";
		return msg;
	}

}
