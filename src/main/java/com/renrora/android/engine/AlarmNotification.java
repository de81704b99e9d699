/*
 * Holds one notification's fields, parsed from a semicolon-separated string; toString writes back
 * only createdAt, which that same constructor reads again.
 */
package com.renrora.android.engine;

import java.io.Serializable;

public class AlarmNotification implements Serializable {

	private static final long serialVersionUID = 2L;

	public String createdAt = "";
	public String message = "";
	public String title = "";
	public String body = "";
	public String uri = "";

	public AlarmNotification(){
		
	}
	/**
	 * Positions map to createdAt;message;title;body;uri, and missing ones stay empty; createdAt is
	 * kept only if it is longer than 7 characters, so "abcdefgh;hi" sets it while "abc;hi" leaves
	 * it empty but still sets message to "hi".
	 */
	public AlarmNotification(String init){
		if (init != null && !init.equals("")){
			String[] tab = init.split(";");
			System.out.println("Tab length"+tab.length);
			
			if (tab.length > 0 && tab[0].length()>7) createdAt = tab[0];
			if (tab.length > 1) message = tab[1];
			if (tab.length > 2) title = tab[2];
			if (tab.length > 3) body = tab[3];
			if (tab.length > 4) uri = tab[4];
		}
		
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(createdAt+";");
		return sb.toString();
	}
}
