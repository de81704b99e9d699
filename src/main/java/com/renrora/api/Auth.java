/*
 * Holds a login and password for HTTP Basic authentication; Http adds the header only when isValid
 * finds both set and non-empty, and toString masks the password for logging.
 */
package com.renrora.api;

import net.iharder.Base64;

public class Auth {
	private String mStrLogin;
	private String mStrPassword;

	public Auth(){
	}

	public Auth(String loginS, String passwordS){
		this.setLogin(loginS);
		this.setPassword(passwordS);
	}

	public boolean isValid(){
		return ((this.getLogin() != null && !this.getLogin().equals("")) &&
				(this.getPassword() != null && !this.getPassword().equals("")));
	}

	public String getHttpAuthString(){
		return this.getLogin() + ":" + this.getPassword();
	}

	/**
	 * Base64 of the login:password text, bytes taken in the platform default charset; e.g. user:pw
	 * becomes dXNlcjpwdw==.
	 */
	public String getHttpBasicEncoding(){
		return Base64.encodeBytes(this.getHttpAuthString().getBytes());
	}

	@Override
	public String toString(){
		String loginS = this.getLogin();
		return (loginS == null ? "" : loginS) + ":*****";
	}

	public void setLogin(String login){
		this.mStrLogin = login;
	}

	public void setPassword(String password){
		this.mStrPassword = password;
	}

	public String getLogin(){
		return this.mStrLogin;
	}

	public String getPassword(){
		return this.mStrPassword;
	}

}
